/*
 * Runs a paged tutorial screen. onCreate reads the "tutorial_num" extra and builds one to four
 * pages, each with a localized title, a line-broken description and a video id string. It splits
 * them into title and id lists for TutorialAdaptor, shown in a horizontal RecyclerView. updatePage
 * moves the list, repaints the dot indicators, sets the Back/Next buttons and stores the page in
 * the adapter, and the button handlers read it back from there. A scroll listener turns each swipe
 * into a single page step, and pressing Next on the last page saves a preference flag and returns
 * to MainRosterActivity.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.adapter.TutorialAdaptor;
import com.belvinor.pinshiftmanager.helper.Utils;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity {

    RecyclerView rvTutorial;
    View vIndicators;
    /**
     * Holds the five indicator dots in page order, so index i marks page i; updatePage indexes it
     * directly with the page number.
     */
    ImageView vpiIndicators[];
    Button btnBack;
    Button btnNext;

    /**
     * Each entry is ((title, description), video id), filled in page order by the switch in
     * onCreate before being split into the two parallel lists below.
     */
    ArrayList<Pair<Pair<String, String>, String>> tutorialInfo = new ArrayList<>();
    /**
     * The size of this list is the page count; the Next handler and updatePage both use
     * titles.size() - 1 as the index of the last page.
     */
    ArrayList<Pair<String, String>> titles = new ArrayList<>();
    /**
     * Kept index-aligned with titles by the loop in onCreate, so position i in the adapter pairs
     * titles[i] with youTubeId[i].
     */
    ArrayList<String> youTubeId = new ArrayList<>();

    TutorialAdaptor tutorialAdapter;
    RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_tutorial );
        // A missing extra yields -1, which matches no case and falls through to the default
        // three-page set.
        int tutorial_num = getIntent().getIntExtra( "tutorial_num", -1 );

        rvTutorial = findViewById( R.id.rv_tutorial );
        vIndicators = findViewById( R.id.vpi_tutorial_indicator );
        vpiIndicators = new ImageView[]{
                vIndicators.findViewById( R.id.img_intro_indicator_0 ),
                vIndicators.findViewById( R.id.img_intro_indicator_1 ),
                vIndicators.findViewById( R.id.img_intro_indicator_2 ),
                vIndicators.findViewById( R.id.img_intro_indicator_3 ),
                vIndicators.findViewById( R.id.img_intro_indicator_4 )
        };
        // Gives every dot a gray background tint before any page is chosen; updatePage later tints
        // only the image, not this background.
        for ( ImageView vpiIndicator : vpiIndicators ) {
            vpiIndicator.setBackgroundTintList( ColorStateList.valueOf( getResources().getColor( R.color.gray_400 ) ) );
        }

        btnBack = findViewById( R.id.tutorial_btn_back );
        // Steps back one page only when not on page 0, so the page passed to updatePage never goes
        // negative.
        btnBack.setOnClickListener( v -> {
            if ( tutorialAdapter.getCurrentPage() > 0 )
                updatePage( tutorialAdapter.getCurrentPage() - 1 );
        } );
        btnNext = findViewById( R.id.tutorial_btn_next );
        btnNext.setOnClickListener( v -> {
            // Before the last page this advances by one; on the last page (e.g. page 3 of 4) the
            // same button finishes the tutorial instead.
            if ( tutorialAdapter.getCurrentPage() < titles.size() - 1 )
                updatePage( tutorialAdapter.getCurrentPage() + 1 );
            else {
                // Records that the tutorial was completed in default shared preferences; apply()
                // writes asynchronously, so the flag may land after the activity has finished.
                SharedPreferences.Editor sEditor = PreferenceManager.getDefaultSharedPreferences( this ).edit();
                sEditor.putBoolean( "hasQuickTutor", true );
                sEditor.apply();

                Intent intent = new Intent( this, MainRosterActivity.class );
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainRosterActivity on the back
                // stack and removes the activities above it, rather than stacking a new copy.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                startActivity( intent );
                finish();
            }
        } );

        switch ( tutorial_num ) {
            case 0: {
                //setup pages of assigning shifts
                setUpIndicators( 4 );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning a Shift", "分派員工更期" ),
                                localString( "Select a shift from the control panel and tap to assign roster on the roster grid", "從下方控制版面中選擇更期，再在日曆中點擊以分配更期" ) ),
                        "_2773od9c9w" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning Multiple Shifts in a Day for a Staff", "分派一日多更期給員工" ),
                                localString( "Select and assign multiple shifts to employee", "使用多更模式，點選多個更期並在日曆中點擊以分配" ) ),
                        "vxFrp7sFErQ" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning Shift(s) with Over-time Work", "分派超時工作給員工" ),
                                localString( "Tap on OT panel from bottom control panel to assign shift with OT", "選擇更期後，點選超時工作一欄，選擇超時時數，再在日曆中點擊以分配" ) ),
                        "16mvB2bja50" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning Shifts for a Staff in Multiple Days", "連續分派員工更期" ),
                                localString( "Select shift from bottom panel Long press on the grid and single tap on other grid in the same row to assign shifts in multiple days", "選擇更期後，在日曆中長按要開始分配的格，待出現彈出視窗後，選擇連續派更，再點選要結束多項分配的日期" ) ),
                        "5vAmySkknKI" ) );
            }
            break;
            case 1: {
                //setup pages of assigning leave to a staff
                setUpIndicators( 4 );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning a Leave to a Staff", "分派假期給員工" ),
                                localString( "Select leave from the control panel and tap to assign leave on the roster grid", "從下方控制版面中選擇假期種類，再在日曆中點擊以分配假期至員工" ) ),
                        "WHPmBMgXKFs" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning Half-day Leave to a Staff", "分派半日上班及半日假期給員工" ),
                                localString( "Select leave and adjust the picker from the control panel to assign half day leave", "從下方控制版面中選擇假期種類，某些假期容許半日假，在右方時段中選取上晝/下晝，再在日曆中點擊以分配假期至員工" ) ),
                        "w55un7UBN34" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning Time-off to Staff", "分派員工早走/拎鐘紀錄" ),
                                localString( "Select leave and adjust the picker from the control panel to assign Time-off leave", "從下方控制版面中選擇假期種類，某些假期是鐘假，在右方時段中選取更前或更後的鐘假時數，配合更期選擇，再在日曆中點擊以分配假期至員工" ) ),
                        "PZnRFXC5k68" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning Leave to a Staff in Multiple Days", "連續分派員工假期" ),
                                localString( "Select leave from bottom panelLong press on the grid and single tap on other grid in the same row to assign leave in multiple days", "選擇假期後，在日曆中長按要開始分配的格，待出現彈出視窗後，選擇連續派更，再點選要結束多項分配的日期" ) ),
                        "--pR1RkWF4w" ) );
            }
            break;
            case 2: {
                //setup pages of copying rosters
                setUpIndicators( 1 );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Copying Roster(s)", "複製更期" ),
                                localString( "Click the \"Copy\" icon from the bottom control panel. Then select the date range. Put tick(s) on the rosters to be copied and confirm to proceed.", "從下方控制台中選取「複製」圖示按鈕。選擇要複製更期的日期。勾選要複製的更期，然後確認複製的操作。" ) ),
                        "rcZpCMIUi1I" ) );
            }
            break;
            case 3: {
                //setup pages of conf rosters
                setUpIndicators( 4 );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Confirming Roster(s) - Enabling Pending Mode / Change Tracking", "開啟或閉關變更模式" ),
                                localString( "Click \"Confirm Roster\" button from the control panel. Toggle on the \"Change Tracking Mode\". Then tapping on the roster grid will assign roster(s) in pending status (dashed border) first.", "點選控制台中的「確定更期」按鈕，開啟「變更管理模式」。之後在更表中點擊分派的更期會先處於「未確定」狀態(虛線邊框)。" ) ),
                        "KCdVsu6RD8k" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Confirming Roster(s) - Difference for Enabling Change Tracking", "變更模式/直接確認模式 " ),
                                localString( "When the change tracking mode is enabled, click \"Confirm Roster\" button in the bottom control panel, then tap on the cell with pending roster(s) in the roster grid to change the roster status from \"pending\" to \"confirmed\".", "當「變更管理模式」啟用時，在下方控制台點選「確定更期」按鈕，再在更表中點擊「未確定」(虛線)的更期。該更期的狀態便由「未確定」轉為「已確定」。" ) ),
                        "s2yMN_0aGmY" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Confirming Roster(s) - Roster(s) in Transition", "確認變更中的更期 " ),
                                localString( "If users select a shift and tap on a cell with confirmed roster (solid background cell), the roster of the day for the staff will be in transition mode. On the left hand side, solid background roster is confirmed and viewable by staff. On the right side, roster with dashed border is shown in pending state.", "在「變更管理模式」啟用時，如員工在當天已經被確認一個更期(實色背景、沒有虛線邊框)，用家點選另一更期並點擊在該方格中，該天該員工的更期會分開左右兩邊及處於變更中狀態。左方實色背景為「已確認」更期(員工能夠看到)，右方虛線邊框的為「未確認」的更期(員工不能看見)。" ) ),
                        "pYROxaf6Apc" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Confirming Roster(s) - Assign roster(s) with Change Tracking Disabled", "直接確認更期 " ),
                                localString( "Click the \"Confirm Roster\" button in the control panel, toggle OFF the \"Change Tracking Mode\". When assigning shift to the roster grid, the roster will be automatically in confirmed state replacing existing rosters in the cell.", "點選控制台中的「確定更期」按鈕，關閉「變更管理模式」。選擇更期並分派更期或假期，該更期/假期會直接取代原有更期，並直接處於「已確定」狀態，員工可以即時看到最新更期。" ) ),
                        "gaB-aJEl7_M" ) );
            }
            break;
            case 4: {
                //setup pages of availability mode
                setUpIndicators( 3 );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Availability Mode", "報更模式" ),
                                localString( "Switching the segmented control from bottom panel to toggle between roster mode and availability mode.", "在模式中點選「報更」，頁面會顯示員工報更情況" ) ),
                        "KCdVsu6RD8k" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning Availabilities to Staff", "記錄員工可上班時段/報更" ),
                                localString( "Manager can mark staff availability inside availability mode", "用家亦可替員工記錄報更，點選更期，再在日曆中點擊以報更" ) ),
                        "LkzE6K-IvVE" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Viewing Roster(s) & Availabilities", "查看更期及可上班時段" ),
                                localString( "Staff availability records are still visible on empty cell in roster mode", "在「更表」模式中，可同時查看更期及報更情況" ) ),
                        "3JqieLcUgsI" ) );
            }
            break;
            case 5: {
                //setup pages of removing rosters and availabilities
                setUpIndicators( 3 );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Removing Roster(s)", "移除更期" ),
                                localString( "Select trash and tap on the grid to remove roster", "從下方控制版面中選擇右邊的垃圾桶，再在日曆中點選要刪除的更期。" ) ),
                        "WQ6Qi2WQX5k" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Removing Roster(s) in Transition", "移除變更中的更期" ),
                                localString( "Select trash and tap on grid of multiple state will remove pending shift first", "選擇垃圾桶後，在日曆中長按要開始分配的格，待出現彈出視窗後，選擇連續派更，再點選要結束多項分配的日期" ) ),
                        "yWKoVfXOyDE" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Removing Availabilities", "移除可工作時段/報更紀錄" ),
                                localString( "Select \"Availability\" mode in the control panel, then click to select the \"trash\" icon to enable the trash mode. Tap on the cell to remove the availabilities on that day for the employee.", "在模式中，點選擇「報更」，然後點擊「垃圾桶」圖示。在日曆中點擊在要移除報更紀錄的格中。" ) ),
                        "MkgVF1bE3ZY" ) );
            }
            break;
            default: {
                //setup combined pages of assigning shift, leave and exporting
                setUpIndicators( 3 );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning a Shift", "分派員工更期" ),
                                localString( "Select a shift from the control panel and tap to assign roster on the roster grid", "從下方控制版面中選擇更期，再在日曆中點擊以分配更期" ) ),
                        "_2773od9c9w" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Assigning a Leave to a Staff", "分派假期給員工" ),
                                localString( "Select leave from the control panel and tap to assign leave on the roster grid", "從下方控制版面中選擇假期種類，再在日曆中點擊以分配假期至員工" ) ),
                        "WHPmBMgXKFs" ) );

                tutorialInfo.add( new Pair<>(
                        adjustedTitles( localString( "Export Roster", "匯出更表" ),
                                localString( "Click the \"Export\" icon on the bottom sheet. Preview the roster output in the frame. Then click \"Share\" button to select the channel to share.", "點擊「匯出」按鈕，然後在視窗中可預覽要匯出的更表，再按「分享」並選擇分享給其他同事的渠道。" ) ),
                        "i3F7XN_tjxQ" ) );
            }
            break;
        }

        // Splits each entry into the two parallel lists the adapter takes; the order of
        // tutorialInfo becomes the page order.
        for ( int i = 0; i < tutorialInfo.size(); i++ ) {
            titles.add( tutorialInfo.get( i ).first );
            youTubeId.add( tutorialInfo.get( i ).second );
        }

        tutorialAdapter = new TutorialAdaptor( this, titles, youTubeId );
        scrollListener = new RecyclerView.OnScrollListener() {
            // Shared between both callbacks: 0 means no direction has been seen in the current
            // swipe, 1 means toward later pages, -1 toward earlier ones.
            int direction = 0;

            @Override
            public void onScrollStateChanged( @NonNull RecyclerView recyclerView, int newState ) {
                super.onScrollStateChanged( recyclerView, newState );

                // Once scrolling stops after a swipe that set a direction, the listener picks the
                // target page from the items now on screen.
                if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rvTutorial.getLayoutManager();

                    if ( layoutManager != null && direction != 0 ) {
                        // A forward swipe takes the last visible item and a backward one takes the
                        // first. For example, after a short forward nudge from page 1, items 1 and
                        // 2 are both partly visible, so page 2 is chosen.
                        int page = direction > 0
                                ? layoutManager.findLastVisibleItemPosition()
                                : layoutManager.findFirstVisibleItemPosition();
                        // updatePage snaps the list to that position and updates the dots and
                        // buttons, so a partial swipe still lands on a whole page.
                        updatePage( page );

                        // Resetting here lets the next swipe record a new direction; without it,
                        // later onScrolled calls would keep stopping the scroll.
                        direction = 0;
                    }
                } else if ( newState == RecyclerView.SCROLL_STATE_DRAGGING ) {
                    // Stops the scroll as soon as a drag begins, which keeps each gesture from
                    // moving the list freely across pages.
                    recyclerView.stopScroll();
                }
            }

            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
                super.onScrolled( recyclerView, dx, dy );

                // Only the first nonzero dx of a swipe is kept as the direction; every later
                // scroll event, or one with no horizontal movement, stops the scroll. The list
                // therefore moves just enough to reveal the neighbouring page.
                if ( direction != 0 || dx == 0 )
                    recyclerView.stopScroll();
                else
                    direction = dx > 0 ? 1 : -1;
            }
        };


        rvTutorial.setLayoutManager( new LinearLayoutManager( this, RecyclerView.HORIZONTAL, false ) );
        rvTutorial.setAdapter( tutorialAdapter );
        rvTutorial.addOnScrollListener( scrollListener );
        // Runs once at start-up to select the adapter's current page, which sets the dot
        // highlight, hides Back and picks the Next image before the user interacts.
        updatePage( tutorialAdapter.getCurrentPage() );

    }

    /**
     * Wraps text in an HTML font tag using a color resource.
     */
    private String colorText( String string, int color ) {
        // ContextCompat.getColor returns an ARGB int. toHexString renders it, and substring(2)
        // drops the first two hex digits, the alpha byte. For example, 0xFF2196F3 becomes
        // "ff2196f3" and then "#2196f3".
        String s = "#" + Integer.toHexString( ContextCompat.getColor( this, color ) ).substring( 2 );
        return "<font color='" + s + "'>" + string + "</font>";
    }

    /**
     * Same HTML wrapping as above, but the caller supplies the color string as is.
     */
    private String colorText( String string, String hexColor ) {
        return "<font color='" + hexColor + "'>" + string + "</font>";
    }

    /**
     * Precondition: page must lie in 0..titles.size() - 1. It is also used as an index into the
     * five-element indicator array.
     */
    private void updatePage( int page ) {
        // scrollToPosition only brings the item into view without animation; the scroll listener
        // relies on this to snap after a short swipe.
        rvTutorial.scrollToPosition( page );

        // Resets every dot, hidden ones included, so that only the one set below ends up
        // highlighted.
        for ( ImageView vpiIndicator : vpiIndicators ) {
            vpiIndicator.setImageResource( R.drawable.img_indicator_unselected );
            vpiIndicator.setImageTintList( ColorStateList.valueOf( getResources().getColor( R.color.gray_400 ) ) );
        }

        vpiIndicators[ page ].setImageResource( R.drawable.img_indicator_selected );
        vpiIndicators[ page ].setImageTintList( ColorStateList.valueOf( getResources().getColor( R.color.colorPrimary ) ) );
        // Stores the page in the adapter, because the Back and Next handlers read the current page
        // from there rather than from this activity.
        tutorialAdapter.setCurrentPage( page );

        if ( page == 0 ) {
            // INVISIBLE keeps the button's space in the layout, so the Next button does not shift
            // when Back appears on page 1.
            btnBack.setVisibility( View.INVISIBLE );
        } else
            btnBack.setVisibility( View.VISIBLE );

        // On the last page Next switches to the finished background, matching the handler that
        // saves the flag and leaves on this same page.
        if ( page == titles.size() - 1 ) {
            btnNext.setBackgroundResource( R.drawable.img_next_finished );
        } else {
            btnNext.setBackgroundResource( R.drawable.img_next_unfinished );
        }
    }

    /**
     * The argument is the number of dots to keep visible. For example, 3 hides indices 3 and 4 of
     * the five. Values of 5 or more hide nothing.
     */
    private void setUpIndicators( int iIndicatorNeedToHide ) {
        for ( int i = iIndicatorNeedToHide; i < vpiIndicators.length; i++ ) {
            vpiIndicators[ i ].setVisibility( View.GONE );
        }
    }

    /**
     * Despite the parameter names, callers pass the already localized title first and the
     * localized description second. Only the description goes through Utils.stringBreakLine, with
     * a limit of 10, the period characters "." and "。" and the "<br>" separator.
     */
    private Pair<String, String> adjustedTitles( String eng, String chi ) {
        return new Pair<>( eng, Utils.stringBreakLine( chi, 10, new String[]{ "." , "。" }, "<br>" ) );
    }

    /**
     * Delegates to Utils with this activity as the context, which chooses between the English and
     * Chinese text.
     */
    private String localString( String eng, String chi ) {
        return Utils.localizedStringEng_Zh( this, eng, chi );
    }
}
