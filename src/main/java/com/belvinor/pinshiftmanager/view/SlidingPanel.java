/*
 * Runs the roster screen's bottom sliding panel. It wraps the panel's views, lets the user pick
 * shift, leave and unavailability cards plus overtime and time-off hours, and turns that selection
 * into roster objects. The constructor only looks views up. setUpPanel must run next, because it
 * receives the three card adapters, builds the remove dialog and wires the listeners, and most
 * other methods read those adapters. Card clicks, picker touches and the bottom-sheet pickers all
 * update the shared mode flags and the adapters' selections, which getCurrentChosenRosters reads
 * later. Drag releases snap the panel to quarter positions of its travel.
 */
package com.belvinor.pinshiftmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.kyleduo.switchbutton.SwitchButton;
import com.shawnlin.numberpicker.NumberPicker;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.adapter.DialogCardAdapter;
import com.belvinor.pinshiftmanager.adapter.SlidingPanelCardAdapter;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.model.RosterType;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.ShiftLeave;
import com.belvinor.pinshiftmanager.model.ShiftTimeOff;
import com.belvinor.pinshiftmanager.model.TeamRosterResult;
import com.belvinor.pinshiftmanager.model.TimeOff;
import com.belvinor.pinshiftmanager.model.UnavaType;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import jarvis.com.library.NestedTouchScrollingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Holds the panel's views, mode flags and selection logic. Callers must use setUpPanel before any
 * method that touches the card adapters, since those fields stay null until then.
 */
public class SlidingPanel {

    final RelativeLayout sliding_rl;

    /**
     * The draggable container of the whole panel. Its scrollable flag is switched off while a
     * number picker is being touched, so a vertical drag spins the picker instead of moving the
     * panel.
     */
    final MyPanel nestedTouchScrollingLayout;

    final CardView sliding_background;
    final View slidingContent;
    final RelativeLayout sliding_tab_button;

    final LinearLayout adview_container;

    final RelativeLayout rl_normal_panel ;
    final RelativeLayout rl_modes_panel ;
    final CardView sw_roster_mode;
    final SwitchCompat sw_multi_shift_mode;
    final SwitchCompat sw_balance_on;

    final RelativeLayout rl_shifts_panel;
    final RelativeLayout rl_leaves_panel;
    final RelativeLayout rl_unavas_panel;

    final RelativeLayout btn_editShift;
    final ImageView btn_editShift_icon;
    final TextView btn_editLeave;
    /**
     * Wraps a raw view in the TrashButton helper; its on state is read by isTrashMode and turned
     * off on every card click.
     */
    final TrashButton btn_trash;
    final TextView tv_editunava;

    final com.yanzhenjie.recyclerview.SwipeRecyclerView rv_shifts;
    final com.yanzhenjie.recyclerview.SwipeRecyclerView rv_leaves;
    final com.yanzhenjie.recyclerview.SwipeRecyclerView rv_unavas;


    /**
     * Overtime hours picker (range 0 to 6). Its active state and value feed the shift time-off
     * duration in getCurrentChosenRosters.
     */
    final HourPickerType2 hourPickerOT ;
    /**
     * Time-off hours picker (range 1 to 3), shown only when a time-off leave card is chosen with a
     * single shift.
     */
    final HourPickerType2 leaveHourPicker ;
    /**
     * Three-position picker whose values 0, 1 and 2 map to "fd", "am" and "pm" in getMeridiem.
     */
    final LeaveMeridiemPicker toggleSwitch_leave1 ;
    /**
     * Two-position picker whose values 0 and 1 map to "am" and "pm" in getMeridiem.
     */
    final LeaveMeridiemPicker toggleSwitch_leave2 ;


    final Button btn_confirm_rosters ;
    final ExportButton btn_export ;
    final com.belvinor.pinshiftmanager.view.CopyButton btn_copy ;

    final RelativeLayout rl_confirm_panel;
    final Button btn_back;
    final SwitchCompat sw_direct_confirm_mode;
    final TextView tv_confirm_content;
    final RelativeLayout rl_batch_update_panel;
    final Button btn_confirm_shifts;
    final Button btn_confirm_leaves;
    final Button btn_confirm_all;

    /**
     * Peek height in pixels, read from the peekHeight dimension in setUpPanel and passed to
     * setLockBottom.
     */
    private int bottom ;
    /**
     * Distance the panel can travel, which is its measured height minus bottom. It stays 0 until
     * the first scroll release computes it, so aboveHalf is false and collapse peeks to 0 before
     * that.
     */
    private int totalYRange ;
    /**
     * Panel Y captured on ACTION_DOWN; moveY is the current Y minus this value during ACTION_MOVE.
     */
    private int startY ;
    private int moveY ;
    private boolean isExpanded;
    private boolean isCollapsed;
    /**
     * True while the panel's offset is under half of totalYRange. It decides both the tab button's
     * flip and whether tapping the tab collapses or expands.
     */
    private boolean aboveHalf = false;
    /**
     * These three flags record which picker last received ACTION_DOWN. The panel's touch listener
     * reads them to forward ACTION_MOVE events to that picker while panel scrolling is off.
     */
    private boolean isHourPickerOTFocus = false;
    private boolean isLeaveMeridiemPickerFocus = false;
    private boolean isLeaveHourPickerFocus = false;
    private final MainRosterActivity activity ;

    AdView adview;

    Dialog dl_remove_panel ;
    Button btn_remove_shifts ;
    Button btn_remove_leaves ;
    Button btn_remove_unava ;
    Button btn_remove_ava ;
    Button btn_remove_all ;
    Button btn_dismiss ;

    /**
     * When set, shift and unavailability cards allow several selections and the other card group
     * is not cleared on click.
     */
    private boolean isMultiShiftMode ;
    /**
     * Switches the panel between the leave cards and the unavailability cards; refreshLayout
     * applies it to the views.
     */
    private boolean isAvailabilityMode ;
    /**
     * True while the confirm sub-panel replaces the normal panel, between the confirm button and
     * the back button.
     */
    private boolean isConfirmMode;
    /**
     * Stored under the preference key "isDirectConfirmMode" (default true). The on-screen switch
     * shows the opposite value.
     */
    private boolean isDirectConfirmMode;


    SlidingPanelCardAdapter shiftCardsAdapter;
    SlidingPanelCardAdapter leaveCardsAdapter;
    SlidingPanelCardAdapter unavaCardsAdapter;

    Context context;

    /**
     * Only resolves views and wraps some of them in helper classes. No listener, adapter or dialog
     * exists until setUpPanel runs.
     */
    public SlidingPanel(MainRosterActivity activity, View rootView) {
        this.activity = activity;
        this.context = activity;


        sliding_rl = rootView.findViewById(R.id.main_sliding_rl);

        nestedTouchScrollingLayout = rootView.findViewById(R.id.main_sliding_nestedScroll);

        sliding_background = rootView.findViewById(R.id.sliding_cardView);
        slidingContent = rootView.findViewById(R.id.sliding_content);
        sliding_tab_button = rootView.findViewById(R.id.sliding_tab_button);

        adview_container  = rootView.findViewById(R.id.sliding_adView);

         rl_normal_panel = rootView.findViewById(R.id.sliding_layout_normal);
         rl_modes_panel = rootView.findViewById(R.id.sliding_layout_modes);
         sw_roster_mode= rootView.findViewById(R.id.cv_roster_mode);
         sw_multi_shift_mode = rootView.findViewById(R.id.sw_multi_shift_mode);
         sw_balance_on = rootView.findViewById(R.id.sw_balance_on);

         rl_shifts_panel = rootView.findViewById(R.id.sliding_layout_shifts);
         rl_leaves_panel = rootView.findViewById(R.id.sliding_layout_leaves);
         rl_unavas_panel = rootView.findViewById(R.id.sliding_layout_unavas);

         btn_editShift= rootView.findViewById(R.id.sliding_btn_edit_shifts_rl);
         btn_editShift_icon= rootView.findViewById(R.id.sliding_btn_edit_shifts_icon);
         btn_editLeave= rootView.findViewById(R.id.sliding_btn_editLeaves);
         // The helper wrappers built here (trash, pickers, export, copy) receive the raw views
         // found by id.
         btn_trash = new TrashButton(rootView.findViewById(R.id.sliding_btn_trash));
         tv_editunava= rootView.findViewById(R.id.sliding_btn_editUnavas);

         rv_shifts= rootView.findViewById(R.id.sliding_rv_shifts);
         rv_leaves= rootView.findViewById(R.id.sliding_rv_leaves);
         rv_unavas= rootView.findViewById(R.id.sliding_rv_unavas);

         hourPickerOT = new HourPickerType2(rootView.findViewById(R.id.sliding_hourPicker_ot)) ;
         leaveHourPicker = new HourPickerType2(rootView.findViewById(R.id.sliding_hourPicker_to)) ;
         toggleSwitch_leave1 = new LeaveMeridiemPicker(rootView.findViewById(R.id.sliding_toggleSwitch_fdampm)) ;
         toggleSwitch_leave2 = new LeaveMeridiemPicker(rootView.findViewById(R.id.sliding_toggleSwitch_ampm)) ;

         btn_confirm_rosters = rootView.findViewById(R.id.button_confirm_rosters);
        btn_export = new ExportButton(rootView.findViewById(R.id.button_export));
         btn_copy = new com.belvinor.pinshiftmanager.view.CopyButton(rootView.findViewById(R.id.button_copy));

        rl_confirm_panel = rootView.findViewById(R.id.sliding_layout_confirm);
        btn_back = rootView.findViewById(R.id.sliding_layout_confirm_back);
        sw_direct_confirm_mode = rootView.findViewById(R.id.sw_sliding_layout_confirm_direct_confirm_mode);
        tv_confirm_content = rootView.findViewById(R.id.sliding_layout_confirm_content);
        rl_batch_update_panel = rootView.findViewById(R.id.rl_sliding_layout_confirm_batch_update);
        btn_confirm_shifts = rootView.findViewById(R.id.sliding_layout_confirm_shift_only);
        btn_confirm_leaves= rootView.findViewById(R.id.sliding_layout_confirm_leave_only);
        btn_confirm_all= rootView.findViewById(R.id.sliding_layout_remove_all);

    }

    public View getRootView(){
        return getNestedTouchScrollingLayout();
    }

    /**
     * Takes ownership of the three adapters, resets the mode flags, sizes the panel, configures
     * the four pickers, wires drag snapping and card clicks, and ends with everything unchecked.
     * Run it once after construction and before the setOn...Listener calls for the remove buttons,
     * since those buttons only exist after setUpRemoveDialog below.
     */
    public void setUpPanel(SlidingPanelCardAdapter shiftCardsAdapter,
                           SlidingPanelCardAdapter leaveCardsAdapter,
                           SlidingPanelCardAdapter unavaCardsAdapter
                           ){
        this.shiftCardsAdapter = shiftCardsAdapter;
        this.leaveCardsAdapter = leaveCardsAdapter;
        this.unavaCardsAdapter = unavaCardsAdapter;

        isAvailabilityMode = false;
        isMultiShiftMode = false;

        isConfirmMode = false;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);


        // Ads are shown unless the "isAd" preference is explicitly false.
        boolean hasAd = sp.getBoolean("isAd",true);
        isDirectConfirmMode = sp.getBoolean("isDirectConfirmMode",true);



        if (hasAd) {
            loadAd();
        } else {
            adview_container.setVisibility(View.GONE);
        }


        rl_normal_panel.setVisibility(View.VISIBLE);
        rl_confirm_panel.setVisibility(View.GONE);


        // Measures the content at the exact screen width with unbounded height to learn its
        // natural height. The container is then set to that height plus 12dp. For example, 900px
        // measured at density 3 gives 900 + 36 = 936px.
        sliding_rl.findViewById(R.id.sliding_content).measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = sliding_rl.findViewById(R.id.sliding_content).getMeasuredHeight();
        ConstraintLayout.LayoutParams llparams = (ConstraintLayout.LayoutParams) sliding_rl.getLayoutParams();
        llparams .height = (int) (height + context.getResources().getDisplayMetrics().density *12);
        sliding_rl.setLayoutParams(llparams);

        // The overtime picker runs 0 to 6 without wrapping, so 0 means "no overtime".
        NumberPicker hourPickerOT_hourPicker = hourPickerOT.getNumberPicker();
        hourPickerOT_hourPicker.setMaxValue(6);
        hourPickerOT_hourPicker.setMinValue(0);
        hourPickerOT_hourPicker.setFadingEdgeEnabled(true);
        hourPickerOT_hourPicker.setScrollerEnabled(true);
        hourPickerOT_hourPicker.setWrapSelectorWheel(false);
        hourPickerOT_hourPicker.setAccessibilityDescriptionEnabled(true);
        // Changes the colour only when crossing zero. A move from 0 to 2 activates the colour, 2
        // to 0 deactivates it, and 2 to 3 leaves it alone.
        hourPickerOT_hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                Log.d(getClass().toString(), oldVal + " " + newVal);
                if(newVal > 0 && oldVal ==0)
                    hourPickerOT.setActiveColor();
                else if(newVal == 0 && oldVal > 0 )
                    hourPickerOT.setDeactiveColor();

            }
        });

        // Consumes DOWN, UP and CANCEL itself and returns false for other actions, so MOVE events
        // still reach the picker. Disabling panel scroll on DOWN and restoring it on UP or CANCEL
        // keeps the panel still while the picker spins.
        hourPickerOT_hourPicker.setOnTouchListener((v, event) -> {
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    nestedTouchScrollingLayout.setScrollable(false);

                    Log.d(getClass().toString(), "disable scroll ");
                    isHourPickerOTFocus = true;
                    isLeaveMeridiemPickerFocus = false;
                    isLeaveHourPickerFocus = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    nestedTouchScrollingLayout.setScrollable(true);
                    Log.d(getClass().toString(), "enable scroll ");
                    isHourPickerOTFocus = false;
                    break;
                default:
                    return false;
            }

            return true;
        });

        // The picker starts inactive; a shift card click activates it with the shift's colour.
        hourPickerOT.setActive(false, null) ;



        NumberPicker leaveHourPicker_NP = leaveHourPicker.getNumberPicker();
        // Time off is limited to 1 to 3 hours, so a shown time-off picker never reports 0.
        leaveHourPicker_NP.setMaxValue(3);
        leaveHourPicker_NP.setMinValue(1);
        leaveHourPicker_NP.setFadingEdgeEnabled(true);
        leaveHourPicker_NP.setScrollerEnabled(true);
        leaveHourPicker_NP.setWrapSelectorWheel(false);
        leaveHourPicker_NP.setAccessibilityDescriptionEnabled(true);

        // Same scroll lock pattern as the overtime picker, but it marks the leave hour picker as
        // focused.
        leaveHourPicker_NP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        nestedTouchScrollingLayout.setScrollable(false);
                        Log.d(getClass().toString(), "disable scroll ");
                        isHourPickerOTFocus = false;
                        isLeaveMeridiemPickerFocus = false;
                        isLeaveHourPickerFocus = true;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        nestedTouchScrollingLayout.setScrollable(true);

                        Log.d(getClass().toString(), "enable scroll ");
                        isLeaveHourPickerFocus = false;
                        break;

                    default:
                        return false;
                }

                return true;
            }

        });

        leaveHourPicker.setTimeOffActive(false, null) ;
        leaveHourPicker.getTextView().setText(context.getString(R.string.time_off));
        leaveHourPicker.getTextView().setMaxLines(1);

        NumberPicker toggleSwitch_leave1_NP = toggleSwitch_leave1.getNumberPicker();
        // Values 0, 1 and 2 stand for full day, am and pm, matching getMeridiem.
        toggleSwitch_leave1_NP.setMaxValue(2);
        toggleSwitch_leave1_NP.setMinValue(0);
        toggleSwitch_leave1_NP.setFadingEdgeEnabled(true);
        toggleSwitch_leave1_NP.setScrollerEnabled(true);
        toggleSwitch_leave1_NP.setWrapSelectorWheel(false);
        toggleSwitch_leave1_NP.setAccessibilityDescriptionEnabled(true);


        // Marks the meridiem focus flag. Forwarded MOVE events for that flag always go to this
        // picker's NumberPicker.
        toggleSwitch_leave1_NP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        nestedTouchScrollingLayout.setScrollable(false);
                        Log.d(getClass().toString(), "disable scroll ");
                        isHourPickerOTFocus = false;
                        isLeaveMeridiemPickerFocus = true;
                        isLeaveHourPickerFocus = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        nestedTouchScrollingLayout.setScrollable(true);

                        Log.d(getClass().toString(), "enable scroll ");
                        isLeaveMeridiemPickerFocus = false;
                        break;

                    default:
                        return false;
                }

                return true;
            }


        });

        toggleSwitch_leave1.setActive(false, null) ;


        NumberPicker toggleSwitch_leave2_NP = toggleSwitch_leave2.getNumberPicker();
        toggleSwitch_leave2_NP.setMaxValue(1);
        toggleSwitch_leave2_NP.setMinValue(0);
        toggleSwitch_leave2_NP.setFadingEdgeEnabled(true);
        toggleSwitch_leave2_NP.setScrollerEnabled(true);
        toggleSwitch_leave2_NP.setWrapSelectorWheel(false);
        toggleSwitch_leave2_NP.setAccessibilityDescriptionEnabled(true);

        // Sets the same meridiem focus flag as the first meridiem picker, so the panel's MOVE
        // forwarding also targets toggleSwitch_leave1 while this one is touched.
        toggleSwitch_leave2_NP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        nestedTouchScrollingLayout.setScrollable(false);
                        Log.d(getClass().toString(), "disable scroll ");
                        isHourPickerOTFocus = false;
                        isLeaveMeridiemPickerFocus = true;
                        isLeaveHourPickerFocus = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        nestedTouchScrollingLayout.setScrollable(true);

                        Log.d(getClass().toString(), "enable scroll ");
                        isLeaveMeridiemPickerFocus = false;
                        break;

                    default:
                        return false;
                }

                return true;
            }


        });

        toggleSwitch_leave2.setActive(false, null) ;




        // Direction value 2 is passed to the scrolling layout as its sheet direction.
        nestedTouchScrollingLayout.setSheetDirection(2);

        bottom = (int) context.getResources().getDimension(R.dimen.peekHeight);


        // Locks the panel's lowest position at the peek height so it cannot be dragged fully off
        // screen.
        nestedTouchScrollingLayout.setLockBottom( true, bottom);


        // Flips the tab button icon vertically (scaleY -1) when the panel's X is under half of
        // totalYRange.
        nestedTouchScrollingLayout.setOnTouchListener((v, event) -> {

            sliding_tab_button.setScaleY((int) nestedTouchScrollingLayout.getX() < (totalYRange / 2) ? -1 : 1);

            return false;
        });


        // Scroll callbacks: releases snap the panel, and scroll changes keep aboveHalf and the tab
        // icon in step.
        nestedTouchScrollingLayout.registerNestScrollChildCallback(new NestedTouchScrollingLayout.INestChildScrollChange() {

            @Override
            public void onNestChildHorizationScroll(MotionEvent e1, float distanceX, float distanceY) {
            }

            // x is the panel's offset from fully expanded (0) toward collapsed (totalYRange), and
            // a negative velocityY means an upward fling. Example: measured height 1000 and bottom
            // 200 give totalYRange 800 and snap points 200, 400, 600 and 800.
            @Override
            public void onNestChildScrollRelease(float x, int velocityY) {
                totalYRange = nestedTouchScrollingLayout.getMeasuredHeight() - bottom;
                Log.d(getClass().toString(), "" + totalYRange);


                // the panel's travel is split into four regions to snap to
                double quarterRange = totalYRange / 4.0;
                int singleRange = (int) quarterRange;
                int doubleRange = (int) (quarterRange * 2);
                int threeRange = (int) (quarterRange * 3);
                int fullRange = totalYRange;

                int velocity = velocityY;


                // Regions are half-open. x equal to fullRange falls in none of them, so no peek
                // happens there.
                boolean isInRegion1 = x >= 0 && x < singleRange;
                boolean isInRegion2 = x >= singleRange && x < doubleRange;
                boolean isInRegion3 = x >= doubleRange && x < threeRange;
                boolean isInRegion4 = x >= threeRange && x < fullRange;



                // Upward flings need velocity below -1500 to snap and below -3000 to fully expand.
                // Downward flings need more than 1500 to snap and more than 3000 to collapse.
                // Slower releases in either direction trigger no snap.
                boolean isMovingUp = velocity < 0;
                boolean isMovingUpFast = velocity < -1500;
                boolean isMovingDown = velocity > 1500;
                boolean isMovingUpVeryFast = velocity < -3000;
                boolean isMovingDownVeryFast = velocity > 3000;
                Log.d(getClass().toString(), "" + x);
                Log.d(getClass().toString(), "" + velocity);
                if (isMovingUp) {
                    if(isMovingUpVeryFast){
                        Log.d(getClass().toString(), "fast moving up");
                        expand();
                    }else  if(isMovingUpFast){
                        Log.d(getClass().toString(), "moving up");
                        // An upward fling moves one snap point up. For example, x=450 with
                        // velocity -2000 lies in region 3 and peeks to 400, and region 1 expands
                        // fully.
                        if(isInRegion4){
                            Log.d(getClass().toString(), "in region4");
                            nestedTouchScrollingLayout.peek(threeRange);
                        }
                        if(isInRegion3){
                            Log.d(getClass().toString(), "in region3");
                            nestedTouchScrollingLayout.peek(doubleRange);
                        }
                        if(isInRegion2){
                            Log.d(getClass().toString(), "in region2");
                            nestedTouchScrollingLayout.peek(singleRange);

                        }
                        if(isInRegion1){
                            Log.d(getClass().toString(), "in region1");
                            nestedTouchScrollingLayout.expand();

                        }
                    }

                } else  if (isMovingDown){
                    if(isMovingDownVeryFast){
                        Log.d(getClass().toString(), "fast moving down");
                        collapse();
                    }else {
                        Log.d(getClass().toString(), "moving down");
                        // A downward fling moves to the lower edge of the current region. For
                        // example, x=450 with velocity 2000 lies in region 3 and peeks to 600, and
                        // region 4 goes to fullRange, which is collapsed.
                        if (isInRegion1)   {
                            Log.d(getClass().toString(), "in region1");
                            nestedTouchScrollingLayout.peek(singleRange);
                        }
                        if(isInRegion2)   {
                            Log.d(getClass().toString(), "in region2");
                            nestedTouchScrollingLayout.peek(doubleRange);
                        }
                        if (isInRegion3) {
                            Log.d(getClass().toString(), "in region3");
                            nestedTouchScrollingLayout.peek(threeRange);
                        }
                        if(isInRegion4){
                            Log.d(getClass().toString(), "in region4");
                            nestedTouchScrollingLayout.peek(fullRange);

                        }
                    }

                }


                // Both flags come from the release position, not the snapped one, and expand() or
                // collapse() do not change them.
                isExpanded = x == 0;
                isCollapsed = x == totalYRange;



            }

            @Override
            public void onNestChildScrollChange(float x, float a) {
                // The cast truncates x. With totalYRange 800, x=399 counts as above half and flips
                // the icon, while x=400 does not.
                aboveHalf = ((int) x) < (totalYRange / 2);
                sliding_tab_button.setScaleY(aboveHalf ? -1 : 1);
            }

            @Override
            public void onFingerUp(float finalY) {
                sliding_tab_button.setScaleY(aboveHalf ? -1 : 1);
            }

            @Override
            public void onNestScrollingState(int state) {
                sliding_tab_button.setScaleY(aboveHalf ? -1 : 1);

            }
        });


        // Replaces the touch listener set above. It returns false so the scrolling layout still
        // handles its own touches, except for moves forwarded to a focused picker.
        nestedTouchScrollingLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Records the panel's Y at the start of a gesture so moveY can be measured
                    // during ACTION_MOVE.
                    startY = (int) nestedTouchScrollingLayout.getY();
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A picker's ACTION_DOWN turned panel scrolling off, so later moves are passed
                    // to that picker's NumberPicker and its result is returned.
                    if(!nestedTouchScrollingLayout.isScrollable()) {// while scrolling is disabled, forward the move to the focused picker
                        if (isHourPickerOTFocus) {
                            return (hourPickerOT.getNumberPicker().onTouchEvent(event));
                        }else if (isLeaveMeridiemPickerFocus){
                            return(toggleSwitch_leave1.getNumberPicker().onTouchEvent(event));
                        }else  if (isLeaveHourPickerFocus) {
                            return (leaveHourPicker.getNumberPicker().onTouchEvent(event));
                        }
                    }
                    moveY = (int) (nestedTouchScrollingLayout.getY() - startY);


                    if (moveY > 0) {
                        Log.d(getClass().toString(), "moving down" + " , current Y :" + moveY);
                    } else {
                        Log.d(getClass().toString(), "moving up" + " , current Y :" + moveY);
                    }

                }

                return false;
            }

        });


        // Shift cards scroll horizontally in a single row.
        rv_shifts.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv_shifts.setOnItemClickListener((view, position) -> {

            // Any card click leaves trash mode.
            btn_trash.toggle(false);


            if(!isMultiShiftMode) // outside multi-shift mode, uncheck the unavailability cards first
                unavaCardsAdapter.deactivateAll();


            rv_shifts.scrollToPosition(position);

            // Multi-shift mode lets this click add to the selection instead of replacing it.
            shiftCardsAdapter.choose(view , position, isMultiShiftMode);


            // getCurrentActive gives the single active shift. When it is null, the code falls back
            // to the list of actives, which the multi-shift path fills.
            RosterType shift = shiftCardsAdapter.getCurrentActive();
            LeaveType leave = (LeaveType) leaveCardsAdapter.getCurrentActive();


            if(shift == null ){

                List<RosterType> shifts = shiftCardsAdapter.getCurrentActives();

                if(shifts != null && shifts.size() > 0){

                    // The overtime picker takes the colour of the last shift in the active list.
                    // In availability mode it is set inactive.
                    RosterType s = shifts.get(shifts.size()-1);


                    hourPickerOT.setActive(!isAvailabilityMode, s.getColor());
                }else{
                    hourPickerOT.setActive(false, null) ;
                }

                if (leave != null){

                    // A time-off leave needs one single active shift, so without one the leave
                    // selection and its pickers are cleared.
                    if(leave.getType() == LeaveType.Type.time_off){


                        leaveCardsAdapter.deactivateAll();
                        leaveTypeShow(0);
                    }
                }
            }
            else{

                // The same shift-then-leave reconciliation appears in both shift picker dismiss
                // listeners, so edit all three together.
                hourPickerOT.setActive(!isAvailabilityMode, shift.getColor());


                //leave card is checked and this leave card is full_day type, then uncheck it
                if(leave != null && leave.getType() == LeaveType.Type.full_day){
                    leaveCardsAdapter.deactivateAll();
                }


                // Meridiem value 0 means full day, which cannot coexist with a chosen shift, so it
                // moves to 1 (am).
                if(toggleSwitch_leave1.getNumberPicker().getValue() == 0)
                    toggleSwitch_leave1.getNumberPicker().setValue(1);


            }

        });

        // A long press opens the grid bottom sheet for picking shifts.
        rv_shifts.setOnItemLongClickListener((view, position) -> {

            showBottomSheetShiftsPicker();
        });


        rv_shifts.setAdapter(shiftCardsAdapter);

        rv_leaves.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv_leaves.setOnItemClickListener((view, position) -> {

            btn_trash.toggle(false);

            // The adapter's leave list is indexed by the clicked position; the cast assumes every
            // entry is a LeaveType.
            LeaveType leave = (LeaveType) leaveCardsAdapter.getLeaves().get(position);


            // Any leave that is not exactly a TimeOff turns the multi-shift switch off and clears
            // both card groups. Only the switch changes here; the isMultiShiftMode field itself
            // changes through setMultiShiftMode.
            if(leave.getClass() != TimeOff.class) {
                if(isMultiShiftMode){
                    sw_multi_shift_mode.setChecked(false);
                    shiftCardsAdapter.deactivateAll();
                    leaveCardsAdapter.deactivateAll();

                }
            }


            rv_leaves.scrollToPosition(position);



            if(leave.isTimeOff()){



                RosterType shift = shiftCardsAdapter.getCurrentActive();



                // Time off attaches to a shift. Without one, an error dialog appears and the
                // method returns before choose, so the leave card stays unselected.
                if(shift == null ){

                    DialogHelper.ErrorMessageAlert(activity,null, activity.getString(R.string.selectShiftFirstTimeOff));
                    return;

                }else {



                    leaveTypeShow(3);
                    // Uses the leave's colour, or the default leave colour when the leave has
                    // none.
                    leaveHourPicker.setTimeOffActive(true, leave.getColor() != null ? leave.getColor() : context.getResources().getColor(R.color.default_leave_color));
                    // When the time-off picker already holds a before value above 0, its switch is
                    // checked; otherwise the overtime switch is unchecked. The switch listeners
                    // below then keep the two switches opposite.
                    if (leaveHourPicker.isBefore() && leaveHourPicker.getValue() > 0)
                        leaveHourPicker.getSwitchButton().setChecked(true);
                    else
                        hourPickerOT.getSwitchButton().setChecked(false);
                }


            }
            else if(leave.getType() == LeaveType.Type.full_day){//uncheck the shift if the user click full_day
                // A full-day leave excludes shifts, so the shift cards and overtime are cleared
                // and no leave picker is shown.
                leaveTypeShow(0);
                shiftCardsAdapter.deactivateAll();
                hourPickerOT.setActive(false, null) ;

            }
            else if(leave.getType() == LeaveType.Type.full_or_half_day  ){

                leaveTypeShow(1);

                // The picker starts at 0 (full day) when no shift is active, and at 1 (am) when a
                // shift is active.
                toggleSwitch_leave1.getNumberPicker().setValue(shiftCardsAdapter.getCurrentActive() == null? 0 : 1);
                toggleSwitch_leave1.setActive(true, leave.getColor() != null ? leave.getColor() : context.getResources().getColor(R.color.default_leave_color));

            }


            // Leaves are always single-select, whatever the multi-shift mode.
            leaveCardsAdapter.choose(view , position, false);

            // Hides the leave pickers if this click left no leave active. Leave types that match
            // none of the branches above keep whatever pickers were already showing.
            if(leaveCardsAdapter.getCurrentActive()== null)
                leaveTypeShow(0);

        });

        rv_leaves.setAdapter(leaveCardsAdapter);



        rv_unavas.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv_unavas.setOnItemClickListener((view, position) -> {

            btn_trash.toggle(false);


            // The unavailability click mirrors the shift click: outside multi-shift mode the other
            // card group is cleared before choosing.
            if(!isMultiShiftMode) // outside multi-shift mode, uncheck the shift cards first
                shiftCardsAdapter.deactivateAll();


            //unavailability card and leave card cannot be selected at the same time
            leaveCardsAdapter.deactivateAll();

            UnavaType ava = (UnavaType) unavaCardsAdapter.getUnavas().get(position);


            rv_unavas.scrollToPosition(position);

            unavaCardsAdapter.choose(view , position, isMultiShiftMode);



        });

        // A long press opens the grid bottom sheet for picking unavailabilities.
        rv_unavas.setOnItemLongClickListener((view, position) -> showBottomSheetUnavasPicker());




        rv_unavas.setAdapter(unavaCardsAdapter);




        // Moving the meridiem picker to 0 (full day) drops the active shift and turns overtime
        // off, keeping full-day leave and shifts exclusive.
        toggleSwitch_leave1.getNumberPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

                if (newVal == 0) {// select fullday leave , uncheck the shift and its overtime

                    if (shiftCardsAdapter.getCurrentActive() != null) {
                        shiftCardsAdapter.deactivateAll();
                        hourPickerOT.setActive(false, null);
                    }
                }
            }
        });


        // The tab toggles on the aboveHalf flag that the scroll callbacks keep up to date.
        sliding_tab_button.setOnClickListener(view -> {
            if (aboveHalf) {
                collapse();
            } else {
                expand();
            }


        });

        // Turning trash mode on clears every selection. Turning it off leaves the selections empty
        // until the next card click.
        btn_trash.setOnClickListener(view -> {
            btn_trash.toggle(!btn_trash.getIsON());

            if(btn_trash.getIsON()){
                uncheckEverything();
            }

        });




        // A long press clears selections and opens the remove dialog built by setUpRemoveDialog.
        // Returning false leaves the event unconsumed.
        btn_trash.setOnLongPressListener(view -> {
            uncheckEverything();


            dl_remove_panel.show();
            return false;
        });





        // Must run before the setOnRemove...ClickListener setters are useful, since it creates the
        // dialog's buttons.
        setUpRemoveDialog();

        SwitchButton leave1_switch = hourPickerOT.getSwitchButton();
        SwitchButton leave2_switch = leaveHourPicker.getSwitchButton();

        // The thumb shows ic_a when checked and ic_b otherwise. While both pickers are active,
        // each switch sets the other to its opposite, so their checked states disagree.
        leave1_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            leave1_switch.setThumbDrawableRes(isChecked ? R.drawable.ic_a : R.drawable.ic_b);

            if(hourPickerOT.isActive() && leaveHourPicker.isActive())
                leave2_switch.setChecked(!isChecked);

        });


        leave2_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {


            leave2_switch.setThumbDrawableRes(isChecked ? R.drawable.ic_a : R.drawable.ic_b);


            if(hourPickerOT.isActive() && leaveHourPicker.isActive())
                leave1_switch.setChecked(!isChecked);

        });

        //change confirm button position if availability mode is on

        RelativeLayout.LayoutParams confirmBTN_params = (RelativeLayout.LayoutParams) btn_confirm_rosters.getLayoutParams();
        // isAvailabilityMode was reset to false at the top of this method, so the confirm button
        // is placed below the leaves panel here. refreshLayout repeats this choice and also
        // applies the params.
        if(isAvailabilityMode) {
            // prevent double layout rule error
            confirmBTN_params.removeRule(RelativeLayout.BELOW);

            confirmBTN_params.addRule(RelativeLayout.BELOW, rl_unavas_panel.getId());

        }else {

            // prevent double layout rule error
            confirmBTN_params.removeRule(RelativeLayout.BELOW);

            confirmBTN_params.addRule(RelativeLayout.BELOW, rl_leaves_panel.getId());
        }

        // Swaps the normal panel for the confirm panel. The back button reverses both visibilities
        // and the flag.
        btn_confirm_rosters.setOnClickListener(view -> {
            rl_normal_panel.setVisibility(View.GONE);
            rl_confirm_panel.setVisibility(View.VISIBLE);
            isConfirmMode = true ;
        });



        btn_back.setOnClickListener(view -> {
            rl_normal_panel.setVisibility(View.VISIBLE);
            rl_confirm_panel.setVisibility(View.GONE);
            isConfirmMode = false ;
        });

        // A checked switch means direct confirm is off. The inverted value is saved to preferences
        // at once, so it carries over to the next setUpPanel.
        sw_direct_confirm_mode.setOnCheckedChangeListener((compoundButton, b) -> {
            isDirectConfirmMode = !b;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isDirectConfirmMode",isDirectConfirmMode).apply();
            if(isDirectConfirmMode) { // remove batch button confirm panel
                rl_batch_update_panel.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = tv_confirm_content.getLayoutParams();
                // Direct mode hides the batch buttons and gives the text 70dp of height; the other
                // mode uses 46dp beside the batch panel. At density 2 these are 140px and 92px.
                params.height = (int) (70 * context.getResources().getDisplayMetrics().density);
                tv_confirm_content.setLayoutParams(params);

                tv_confirm_content.setText(R.string.no_pending_status_dashed_roster_all_rosters_will_be_automatically_confirmed_upon_assignment);
                tv_confirm_content.setTextColor(context.getResources().getColor(R.color.gray_600));
            } else {
                tv_confirm_content.setText(R.string.roster_confirm_mode_content);
                tv_confirm_content.setTextColor(context.getResources().getColor(R.color.colorDarkGray));

                ViewGroup.LayoutParams params = tv_confirm_content.getLayoutParams();
                params.height = (int) (46 * context.getResources().getDisplayMetrics().density);
                tv_confirm_content.setLayoutParams(params);
                rl_batch_update_panel.setVisibility(View.VISIBLE);
            } // show batch button confirm panel
        });
        // Set after the listener is attached, so a change of checked state here runs the layout
        // branch above and the panel matches the saved preference.
        sw_direct_confirm_mode.setChecked(!isDirectConfirmMode);


        // Starts with nothing selected and every leave picker hidden; the adapters must already be
        // assigned above.
        uncheckEverything();



    }

    /**
     * Non-admins lose the multi-shift switch and its title, the shift and leave card panels, and
     * the confirm, copy and export buttons. The export card's anchor is also moved between the
     * leaves panel and the modes panel.
     */
    public void setPermission(boolean isAdmin){
        int visibility = isAdmin ? View.VISIBLE : View.GONE;
        slidingContent.findViewById(R.id.tv_sliding_switch_title_multi_shifts).setVisibility(visibility); // multi shifts switch
        slidingContent.findViewById(R.id.sw_multi_shift_mode).setVisibility(visibility); // multi shifts switch

        rl_shifts_panel .setVisibility(visibility); //shifts card view
        rl_leaves_panel.setVisibility(visibility); // leaves card view

        btn_confirm_rosters.setVisibility(visibility); // confirm btn
        slidingContent.findViewById(R.id.button_copy).setVisibility(visibility); // copy btn
        slidingContent.findViewById(R.id.button_export).setVisibility(visibility); // export btn




        CardView export_card = btn_export.getCardView();
        RelativeLayout.LayoutParams export_params = (RelativeLayout.LayoutParams) export_card.getLayoutParams();
        if(isAdmin) {
            // prevent double layout rule error
            export_params.removeRule(RelativeLayout.ALIGN_BOTTOM);

            export_params.addRule(RelativeLayout.BELOW, rl_leaves_panel.getId());
        }else {

            // prevent double layout rule error
            export_params.removeRule(RelativeLayout.BELOW);

            export_params.addRule(RelativeLayout.ALIGN_BOTTOM, rl_modes_panel.getId());
        }

        export_card.setLayoutParams(export_params);

        ViewGroup.MarginLayoutParams export_marginParams = (ViewGroup.MarginLayoutParams) export_card.getLayoutParams();
        // Admins get a bottom margin equal to the top margin; non-admins get none.
        if(isAdmin)
            export_marginParams.bottomMargin = export_marginParams.topMargin;
        else
            export_marginParams.bottomMargin = 0;
        export_card.setLayoutParams(export_marginParams);


    }




    /**
     * Builds the full-width, bottom-aligned remove dialog once and keeps its buttons in fields.
     * Only the dismiss button is wired here; the remove actions come from the
     * setOnRemove...ClickListener setters.
     */
    private void setUpRemoveDialog() {



        dl_remove_panel = new Dialog(context);

        Window window = dl_remove_panel.getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature must come before setContentView, or the Android framework throws.
        dl_remove_panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dl_remove_panel.setCanceledOnTouchOutside(true);
        dl_remove_panel.setContentView(R.layout.dialog_bottom_remove_options);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);



        btn_dismiss = dl_remove_panel.findViewById(R.id.btn_bottom_remove_dialog_dismiss);
        btn_remove_shifts = dl_remove_panel.findViewById(R.id.btn_bottom_remove_dialog_options_remove_shift_only);
        btn_remove_leaves = dl_remove_panel.findViewById(R.id.btn_bottom_remove_dialog_options_remove_leave_only);
        btn_remove_ava = dl_remove_panel.findViewById(R.id.btn_bottom_remove_dialog_options_remove_ava_only);
        btn_remove_unava = dl_remove_panel.findViewById(R.id.btn_bottom_remove_dialog_options_remove_unava_only);
        btn_remove_all = dl_remove_panel.findViewById(R.id.btn_bottom_remove_dialog_options_remove_all);

        btn_dismiss.setOnClickListener(view -> dl_remove_panel.dismiss());




    }

    /**
     * Computes the adaptive banner width in dp from the real screen width minus padding on both
     * sides. Example: 1080px, 48px padding and density 3 give (1080 - 96) / 3 = 328dp. The
     * container width is only logged.
     */
    private AdSize getAdSize(View view) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);

        float widthPixels = (float) view.getWidth();
        float density = (float) outMetrics.density;
        float adPadding = activity.getResources().getDimension(R.dimen.ad_horizontal_padding);

        int adWidth = (int) ((outMetrics.widthPixels - (adPadding*2))/density);

        Log.d(getClass().toString()," adWidth  : "+adWidth+" | containerWidth : " + widthPixels);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.context, adWidth);


    }
    /**
     * Clears the container and destroys any previous AdView before adding a new one, so repeated
     * calls never stack banners or keep old ones loading.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        adview_container.removeAllViews();
        if(adview!= null)
            adview.destroy();
        adview = new AdView(this.context);
        adview.setAdSize(getAdSize(adview_container));
        adview.setAdUnitId(activity.getString(R.string.ad_id));
        adview_container.addView(adview);
        adview.loadAd(adRequest);
    }


    /**
     * Each tap flips isAvailabilityMode, highlights the selected label white and greys the other,
     * then calls the caller's listener. The panel layout itself changes only when refreshLayout
     * runs.
     */
    public void setOnRosterModeChangedListener(View.OnClickListener l){
        if(sw_roster_mode!= null)
            sw_roster_mode.setOnClickListener(view -> {
                this.isAvailabilityMode =!(this.isAvailabilityMode);

                int gray_100_color = context.getResources().getColor(R.color.gray_100);
                int colorWhite = context.getResources().getColor(R.color.colorWhite);
                TextView tv_roster_mode_roster = view.findViewById(R.id.tv_roster_mode_roster);
                TextView tv_roster_mode_avail = view.findViewById(R.id.tv_roster_mode_avail);
                tv_roster_mode_roster.setBackgroundColor(isAvailabilityMode ? gray_100_color: colorWhite);
                tv_roster_mode_avail.setBackgroundColor(isAvailabilityMode ? colorWhite : gray_100_color);



                l.onClick(view);
            });
    }

    public void setOnMultiShiftModeChangeListener(CompoundButton.OnCheckedChangeListener l){
        if(sw_multi_shift_mode != null)
            sw_multi_shift_mode .setOnCheckedChangeListener(l);
    }

    public void setOnShowBalanceCheckedChangeListener(CompoundButton.OnCheckedChangeListener l){
        if(sw_balance_on!= null)
            sw_balance_on.setOnCheckedChangeListener(l);
    }

    public void setOnEditShiftClickListener(View.OnClickListener l){
        if(btn_editShift!= null)
            btn_editShift.setOnClickListener(l);
    }

    public void setOnConfirmAllClickListener(View.OnClickListener l){
        if(btn_confirm_all!= null)
            btn_confirm_all.setOnClickListener(l);
    }
    public void setOnConfirmShiftsClickListener(View.OnClickListener l){
        if(btn_confirm_shifts != null)
            btn_confirm_shifts.setOnClickListener(l);
    }
    public void setOnConfirmLeavesClickListener(View.OnClickListener l){
        if(btn_confirm_leaves != null)
            btn_confirm_leaves.setOnClickListener(l);
    }


    /**
     * The remove buttons are null until setUpPanel has built the dialog; before that these setters
     * do nothing.
     */
    public void setOnRemoveAllClickListener(View.OnClickListener l){
        if(btn_remove_all!= null)
            btn_remove_all.setOnClickListener(l);
    }

    public void setOnRemoveShiftsClickListener(View.OnClickListener l){
        if(btn_remove_shifts != null)
            btn_remove_shifts.setOnClickListener(l);
    }
    public void setOnRemoveLeavesClickListener(View.OnClickListener l){
        if(btn_remove_leaves != null)
            btn_remove_leaves.setOnClickListener(l);
    }
    public void setOnRemoveAvailabilitiesClickListener(View.OnClickListener l){
        if(btn_remove_ava != null)
            btn_remove_ava.setOnClickListener(l);
    }
    public void setOnRemoveUnvailabilitiesClickListener(View.OnClickListener l){
        if(btn_remove_unava != null)
            btn_remove_unava.setOnClickListener(l);
    }




    public void setOnCopyClickListener(View.OnClickListener l){
        if(btn_copy!= null)
            btn_copy.setOnClickListener(l);
    }

    public void setOnExportClickListener(View.OnClickListener l){
        if(btn_export != null)
            btn_export.setOnClickListener(l);
    }


    /**
     * Updates the field before the switch, so any listener the switch fires already sees the new
     * mode.
     */
    public void setMultiShiftMode(boolean isMultiShiftMode) {
        this.isMultiShiftMode = isMultiShiftMode;

        sw_multi_shift_mode.setChecked(isMultiShiftMode);
    }

    public boolean isAvailabilityMode() {
        return isAvailabilityMode;
    }

    /**
     * Only sets the flag; refreshLayout or refreshPanel must run for the panels to follow.
     */
    public void setAvailabilityMode(boolean availabilityMode) {
        isAvailabilityMode = availabilityMode;
    }

    public boolean isConfirmMode() {
        return isConfirmMode;
    }

    public boolean isDirectConfirmMode() {
        return isDirectConfirmMode;
    }

    /**
     * Builds the rosters from the current selection in a fixed order. Multi-shift mode adds one
     * entry per chosen shift, sorted by start time and then end time. Next comes the single shift
     * (plain or with a leave) or a standalone leave, and then every chosen unavailability.
     * Example: in multi mode with 09:00-17:00 and 07:00-15:00 chosen, the 07:00 shift comes first.
     */
    public ArrayList<RosterType> getCurrentChosenRosters(){
        ArrayList<RosterType> rosters = new ArrayList<>();

        ShiftTimeOff shift_to = null;


        // The cast assumes the single active shift card is a Shift; it is null when no single
        // shift is active.
        Shift shift = (Shift) shiftCardsAdapter.getCurrentActive();


        List<RosterType> rosterTypes = shiftCardsAdapter.getCurrentActives();
        List<Shift> chosen_shifts = new ArrayList<>();

        if(rosterTypes!= null ) {


            for (RosterType r : rosterTypes)
                chosen_shifts.add((Shift) r);
            Collections.sort(chosen_shifts, (s1, s2) ->  {
                if(!s1.getStartTime().equals(s2.getStartTime()))
                    return s1.getStartTime().compareTo(s2.getStartTime());
                else
                    return s1.getEndTime().compareTo(s2.getEndTime());
            });

        }


        // The overtime picker's isBefore choice decides whether shiftTO goes into the before slot
        // or the after slot of ShiftTimeOff.
        boolean isShiftTOBefore = hourPickerOT.isActive()
                && hourPickerOT.isBefore();

        // A zero overtime value gives a null duration rather than zero hours. For example, a value
        // of 2 gives PT2H.
        Duration shiftTO = (hourPickerOT.isActive() && hourPickerOT.getValue()!= 0) ? Duration.of(hourPickerOT.getValue(), ChronoUnit.HOURS) : null;



        TimeOff leave_to = null;
        LeaveType leave =(LeaveType) leaveCardsAdapter.getCurrentActive();


        // Only an exact TimeOff class with an active hour picker gets a duration. setDuration's
        // return value becomes leave_to.
        if(leave != null && leaveHourPicker.isActive() && leave.getClass() == TimeOff.class)
            leave_to = ((TimeOff)leave).setDuration(Duration.of(leaveHourPicker.getValue(), ChronoUnit.HOURS));


        if(chosen_shifts.size()!=0 && isMultiShiftMode) {// flush multi-shifts


            boolean isLeaveTOBefore= leaveHourPicker.isActive()
                    && leaveHourPicker.isBefore();

            boolean isShiftTOBefore_ = hourPickerOT.isActive()
                    && hourPickerOT.isBefore();



            for( int idx = 0 ; idx  < chosen_shifts.size() ; idx++) {

                Shift chosen_shift = chosen_shifts.get(idx);



                // Only the shift that is the same object as the single active shift receives the
                // overtime and time-off durations; every other chosen shift gets all four slots
                // null. The reference comparison means an equal but distinct object counts as
                // different.
                ShiftTimeOff shift_TO =
                        new ShiftTimeOff( chosen_shift != shift ? chosen_shift:shift,
                                chosen_shift != shift ? null : isShiftTOBefore_ ? shiftTO :null,
                                chosen_shift != shift ? null :isShiftTOBefore_ ? null : shiftTO,
                                chosen_shift != shift ? null : isLeaveTOBefore? leave_to : null,
                                chosen_shift != shift ? null :isLeaveTOBefore? null: (leave_to)) ;

                            rosters.add(shift_TO);
            }
        }

        // The fourth and fifth arguments receive leave_to in the before or after slot depending on
        // the time-off picker's isBefore.
        if(shift!= null)
            shift_to =  new ShiftTimeOff(shift,
                    isShiftTOBefore ? shiftTO: null,
                    isShiftTOBefore ? null :shiftTO,
                    ((leaveHourPicker.isActive() && leaveHourPicker.isBefore()) ? leave_to : null),
                    (leaveHourPicker.isActive() && leaveHourPicker.isBefore()) ? null: (leave_to));


        // In multi-shift mode shift_to is not added here; shift entries come only from the loop
        // above.
        if(shift_to != null && !isMultiShiftMode){ // unique shift rosters

            // A time-off leave is already inside shift_to, so only other leave types are wrapped
            // with the shift and the current meridiem.
            if(leave != null && (leave.getType() != LeaveType.Type.time_off)) {

                 ShiftLeave shift_leave = new ShiftLeave(shift_to,leave, getMeridiem());
                 rosters.add(shift_leave);
            }else{
                 rosters.add(shift_to);

            }

        } else {// multi-shifts or leave-only rosters



            // With no single shift, or in multi mode, a non-time-off leave is added on its own; a
            // time-off leave without a shift adds nothing.
            if(leave != null && (leave.getType() != LeaveType.Type.time_off)) {

                rosters.add(leave);

            }

        }



        List<RosterType> unavas = unavaCardsAdapter.getCurrentActives();

        List<UnavaType> chosen_unavas = new ArrayList<>();

        if(unavas != null) {


            for (RosterType r : unavas)
                chosen_unavas.add((UnavaType) r);

        }

        // Unavailabilities are appended last, in the adapter's active order.
        if(chosen_unavas.size() > 0) {


            for (int n = 0; n < chosen_unavas.size(); n++) {
                UnavaType unava = chosen_unavas.get(n);
                rosters.add(unava);

            }
        }
        return rosters;


    }

    /**
     * Applies the current mode to the layout, then reloads all three card lists, each of which
     * clears its selection.
     */
    public void refreshPanel(TeamRosterResult teamRosterResult){

        refreshLayout();
        refreshShiftCards(teamRosterResult);
        refreshLeaveCards(teamRosterResult);
        refreshUnavaCards(teamRosterResult);


    }

    /**
     * Shows either the leaves panel or the unavailability panel, places the confirm button below
     * the visible one, and turns trash mode off.
     */
    public void refreshLayout(){

        rl_leaves_panel.setVisibility(isAvailabilityMode ? View.GONE: View.VISIBLE);
        rl_unavas_panel.setVisibility(isAvailabilityMode ? View.VISIBLE: View.GONE);

        RelativeLayout.LayoutParams confirmBTN_params = (RelativeLayout.LayoutParams) btn_confirm_rosters.getLayoutParams();
        if(isAvailabilityMode) {
            confirmBTN_params.removeRule(RelativeLayout.BELOW); //prevent double layout rule error
            confirmBTN_params.addRule(RelativeLayout.BELOW, rl_unavas_panel.getId());

        }
        else {
            confirmBTN_params.removeRule(RelativeLayout.BELOW); //prevent double layout rule error

            confirmBTN_params.addRule(RelativeLayout.BELOW, rl_leaves_panel.getId());
        }

        btn_confirm_rosters.setLayoutParams(confirmBTN_params);
        btn_trash.toggle(false);

    }

    /**
     * New data invalidates old selections, so each refresh also clears the active cards and resets
     * the related picker.
     */
    private void refreshShiftCards(TeamRosterResult teamRosterResult){
        shiftCardsAdapter.setShifts(teamRosterResult.getShifts());
        shiftCardsAdapter.deactivateAll();
        hourPickerOT.setActive(false, null) ;
    }

    private void refreshLeaveCards(TeamRosterResult teamRosterResult){
        leaveCardsAdapter.setLeaves(teamRosterResult.getLeaves());
        leaveCardsAdapter.deactivateAll();
        leaveTypeShow(0);
    }

    private void refreshUnavaCards(TeamRosterResult teamRosterResult){
        unavaCardsAdapter.setUnavas(teamRosterResult.getUnavas());
        unavaCardsAdapter.deactivateAll();
    }

    /**
     * Dialog version of the shift picker. It shows the shift cards in a grid and copies the grid's
     * selection back into shiftCardsAdapter when dismissed.
     */
    private void showDialogShiftsPicker(){

        Dialog dl_shifts_picker = new Dialog(activity);

        Window window = dl_shifts_picker.getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        dl_shifts_picker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dl_shifts_picker.setCanceledOnTouchOutside(true);
        dl_shifts_picker.setContentView(R.layout.dialog_sliding_panel_shifts);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        float density = this.context.getResources().getDisplayMetrics().density;
        int window_width = this.context.getResources().getDisplayMetrics().widthPixels;

        int container_padding = (int) (0 * density);
        int list_padding = (int) (10 * density);
        int card_margin = (int) (5 * density);

        int card_size = (int) (40 * density);

        // number of cards that fit in one row
        int maxColumn = (window_width - container_padding * 2 - list_padding * 2) / (card_size + card_margin *2);



        Context context = this.context;
        SlidingPanelCardAdapter rosterTypeAdapter = shiftCardsAdapter;
        // The dialog adapter is built from the panel's shift adapter, and its active positions are
        // copied back to that adapter on dismiss.
        DialogCardAdapter dialogCardAdapter = new DialogCardAdapter(context,rosterTypeAdapter);



        final SwitchCompat multi_shift_switch = dl_shifts_picker.findViewById(R.id.sc_dialog_shifts_multi);

        multi_shift_switch.setChecked(isMultiShiftMode);
        // Turning multi mode off clears the grid's selection. Either way the panel-wide mode
        // follows the switch through setMultiShiftMode.
        multi_shift_switch.setOnCheckedChangeListener((compoundButton, b) -> {

            if(!b){

                dialogCardAdapter.deactivateAll();

                dialogCardAdapter.notifyDataSetChanged();

            }


            setMultiShiftMode(b);



        });

        SwipeRecyclerView rv_dialog_shifts = dl_shifts_picker.findViewById(R.id.rv_dialog_shifts);
        rv_dialog_shifts.setLayoutManager(new GridLayoutManager(this.context, maxColumn, GridLayoutManager.VERTICAL, false));
        rv_dialog_shifts.setOnItemClickListener((view, position) -> {
            btn_trash.toggle(false);
            dialogCardAdapter.choose (position, isMultiShiftMode);


        });
        rv_dialog_shifts.setAdapter(dialogCardAdapter);


        dialogCardAdapter.notifyDataSetChanged();



        Button btn_dialog_shifts_confirm = dl_shifts_picker.findViewById(R.id.btn_dialog_shifts_confirm);
        btn_dialog_shifts_confirm.setOnClickListener(view -> {

            dl_shifts_picker.dismiss();



        });

        // Any dismissal copies the selection, whether it comes from the confirm button, a back
        // press or an outside touch. The panel selection is cleared and rebuilt from the dialog's
        // positions with the current multi mode.
        dl_shifts_picker.setOnDismissListener(dialogInterface ->{


           shiftCardsAdapter.deactivateAll();


            ArrayList<Integer> list = dialogCardAdapter.getActivePositions();
            for (int i = 0; i< list.size(); i++) {
                Integer pos = list.get(i);

                shiftCardsAdapter .choose (pos, isMultiShiftMode);
            }

            // sync the panel's shift cards with the dialog's selection
            shiftCardsAdapter.notifyDataSetChanged();



            RosterType shift = shiftCardsAdapter.getCurrentActive();
            LeaveType leave = (LeaveType) leaveCardsAdapter.getCurrentActive();


            if(shift == null ){

                List<RosterType> shifts = shiftCardsAdapter.getCurrentActives();

                if(shifts != null && shifts.size() > 0){

                    RosterType s = shifts.get(shifts.size()-1);


                    hourPickerOT.setActive(!isAvailabilityMode, s.getColor());
                }else{
                    hourPickerOT.setActive(false, null) ;
                }

                if (leave != null){

                    if(leave.getType() == LeaveType.Type.time_off){


                        leaveCardsAdapter.deactivateAll();
                        leaveTypeShow(0);
                    }
                }
            }
            else{

                hourPickerOT.setActive(!isAvailabilityMode, shift.getColor());


                //leave card is checked and this leave card is full_day type, then uncheck it
                if(leave != null && leave.getType() == LeaveType.Type.full_day){
                    leaveCardsAdapter.deactivateAll();
                }


                if(toggleSwitch_leave1.getNumberPicker().getValue() == 0)
                    toggleSwitch_leave1.getNumberPicker().setValue(1);


            }

        });

        dl_shifts_picker.show();




    }


    /**
     * Bottom-sheet version of the shift picker, opened by a long press on the shift cards. Its
     * dismissal also clears the unavailability cards before copying the selection back.
     */
    private void showBottomSheetShiftsPicker(){

        float density = context.getResources().getDisplayMetrics().density;
        int window_width = context.getResources().getDisplayMetrics().widthPixels;

        int card_margin = (int) (5 * density);

        int card_size = (int) (40 * density);

        SlidingPanelCardAdapter rosterTypeAdapter = shiftCardsAdapter;
        DialogCardAdapter dialogCardAdapter = new DialogCardAdapter(context,rosterTypeAdapter);

        new BottomCustomSheetBuilder(context)
                .setHowToInflate((dialog, rootLayout, context) -> {
                    rootLayout.setClickable(true);
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);



                    View sheet_view = LayoutInflater.from(context).inflate(R.layout.dialog_sliding_panel_shifts, rootLayout,false);
                    sheet_view.setBackgroundColor(context.getResources().getColor(R.color.gray_02));
                    final SwitchCompat multi_shift_switch = sheet_view.findViewById(R.id.sc_dialog_shifts_multi);
                    // Removes every space from the switch label's text, which the layout shares
                    // with the dialog version.
                    multi_shift_switch.setText(multi_shift_switch.getText().toString().replace(" ",""));

                    multi_shift_switch.setChecked(isMultiShiftMode);
                    multi_shift_switch.setOnCheckedChangeListener((compoundButton, b) -> {

                        if(!b){

                            dialogCardAdapter.deactivateAll();

                            dialogCardAdapter.notifyDataSetChanged();

                        }


                        setMultiShiftMode(b);



                    });

                    SwipeRecyclerView rv_dialog_shifts = sheet_view.findViewById(R.id.rv_dialog_shifts);
                    // Columns are width divided by card size plus both margins, with no padding
                    // subtracted. Example: 1080px at density 3 gives 1080 / 150 = 7.
                    rv_dialog_shifts.setLayoutManager(new GridLayoutManager(this.context,  window_width/ (card_size + card_margin *2), GridLayoutManager.VERTICAL, false));
                    rv_dialog_shifts.setOnItemClickListener((view, position) -> {
                        btn_trash.toggle(false);
                        dialogCardAdapter.choose (position, isMultiShiftMode);


                    });
                    rv_dialog_shifts.setAdapter(dialogCardAdapter);


                    dialogCardAdapter.notifyDataSetChanged();

                    Button btn_dialog_shifts_confirm = sheet_view.findViewById(R.id.btn_dialog_shifts_confirm);
                    btn_dialog_shifts_confirm.setOnClickListener(view -> dialog.dismiss());
                  return sheet_view;
                })

                .setOnBottomDialogDismissListener(dialog-> {


                    // Shifts and unavailabilities are cleared together, so the sheet's selection
                    // fully replaces both groups.
                    unavaCardsAdapter.deactivateAll();
                    shiftCardsAdapter.deactivateAll();


                    ArrayList<Integer> list = dialogCardAdapter.getActivePositions();
                    for (int i = 0; i< list.size(); i++) {
                        Integer pos = list.get(i);

                        shiftCardsAdapter .choose (pos, isMultiShiftMode);
                    }

                    // sync the panel's shift cards with the sheet's selection
                    shiftCardsAdapter.notifyDataSetChanged();



                    RosterType shift = shiftCardsAdapter.getCurrentActive();
                    LeaveType leave = (LeaveType) leaveCardsAdapter.getCurrentActive();


                    if(shift == null ){

                        List<RosterType> shifts = shiftCardsAdapter.getCurrentActives();

                        if(shifts != null && shifts.size() > 0){

                            RosterType s = shifts.get(shifts.size()-1);


                            hourPickerOT.setActive(!isAvailabilityMode, s.getColor());
                        }else{
                            hourPickerOT.setActive(false, null) ;
                        }

                        if (leave != null){

                            if(leave.getType() == LeaveType.Type.time_off){


                                leaveCardsAdapter.deactivateAll();
                                leaveTypeShow(0);
                            }
                        }
                    }
                    else{

                        hourPickerOT.setActive(!isAvailabilityMode, shift.getColor());


                        //leave card is checked and this leave card is full_day type, then uncheck it
                        if(leave != null && leave.getType() == LeaveType.Type.full_day){
                            leaveCardsAdapter.deactivateAll();
                        }


                        if(toggleSwitch_leave1.getNumberPicker().getValue() == 0)
                            toggleSwitch_leave1.getNumberPicker().setValue(1);


                    }



                })
                .setAllowDrag(true)
                .build()
                .show();



    }

    /**
     * Bottom-sheet picker for unavailabilities. Its dismissal clears shifts, leaves and
     * unavailabilities, then reapplies the sheet's chosen unavailability positions.
     */
    private void showBottomSheetUnavasPicker(){

        float density = context.getResources().getDisplayMetrics().density;
        int window_width = context.getResources().getDisplayMetrics().widthPixels;

        int card_margin = (int) (5 * density);

        int card_size = (int) (40 * density);

        SlidingPanelCardAdapter rosterTypeAdapter = unavaCardsAdapter;
        DialogCardAdapter dialogCardAdapter = new DialogCardAdapter(context,rosterTypeAdapter);

        new BottomCustomSheetBuilder(context)
                .setHowToInflate((dialog, rootLayout, context) -> {
                    rootLayout.setClickable(true);
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);



                    View sheet_view = LayoutInflater.from(context).inflate(R.layout.dialog_sliding_panel_unavas, rootLayout,false);
                    sheet_view.setBackgroundColor(context.getResources().getColor(R.color.gray_02));
                    final SwitchCompat multi_shift_switch = sheet_view.findViewById(R.id.sc_dialog_unavas_multi);
                    multi_shift_switch.setText(multi_shift_switch.getText().toString().replace(" ",""));

                    // Shares the panel-wide multi-shift mode, so toggling it here also changes
                    // shift selection behaviour.
                    multi_shift_switch.setChecked(isMultiShiftMode);
                    multi_shift_switch.setOnCheckedChangeListener((compoundButton, b) -> {

                        if(!b){

                            dialogCardAdapter.deactivateAll();

                            dialogCardAdapter.notifyDataSetChanged();

                        }


                        setMultiShiftMode(b);



                    });

                    SwipeRecyclerView rv_dialog_unavas = sheet_view.findViewById(R.id.rv_dialog_unavas);
                    rv_dialog_unavas.setLayoutManager(new GridLayoutManager(this.context,  window_width/ (card_size + card_margin *2), GridLayoutManager.VERTICAL, false));
                    rv_dialog_unavas.setOnItemClickListener((view, position) -> {
                        btn_trash.toggle(false);
                        dialogCardAdapter.choose (position, isMultiShiftMode);


                    });
                    rv_dialog_unavas.setAdapter(dialogCardAdapter);


                    dialogCardAdapter.notifyDataSetChanged();

                    Button btn_dialog_unavas_confirm = sheet_view.findViewById(R.id.btn_dialog_unavas_confirm);
                    btn_dialog_unavas_confirm.setOnClickListener(view -> dialog.dismiss());
                    return sheet_view;
                })

                .setOnBottomDialogDismissListener(dialog-> {

                    //unavailability card and leave card cannot be selected at the same time
                    unavaCardsAdapter.deactivateAll();
                    shiftCardsAdapter.deactivateAll();
                    leaveCardsAdapter.deactivateAll();


                    ArrayList<Integer> list = dialogCardAdapter.getActivePositions();

                    for (int i = 0; i< list.size(); i++) {
                        Integer pos = list.get(i);

                        // Each position is chosen with the current multi mode, so outside multi
                        // mode only one position from the sheet stays active.
                        unavaCardsAdapter .choose (pos, isMultiShiftMode);
                    }

                    // sync the panel's unavailability cards with the sheet's selection
                    unavaCardsAdapter.notifyDataSetChanged();

                })
                .setAllowDrag(true)
                .build()
                .show();



    }


    /**
     * Checks the pickers in a fixed priority: the full-day/am/pm picker, then the am/pm picker,
     * then the time-off hour holder. With none visible the result is "fd". For example, the first
     * picker visible at value 2 gives "pm".
     */
    public String getMeridiem() {


        if(toggleSwitch_leave1.getVisibility() == View.VISIBLE){
            int switchValue = toggleSwitch_leave1.getValue();
            if (switchValue == 0)
                return ("fd");
            else if (switchValue == 1)
                return ("am");
            else
                return ("pm");
        }else if(toggleSwitch_leave2.getVisibility() == View.VISIBLE){
            int switchValue = toggleSwitch_leave2.getValue();
            if (switchValue == 0)
                return ("am");
            else
                return ("pm");
        }else if (leaveHourPicker.getHolder().getVisibility() == View.VISIBLE){ // hour holder
                return ("time_off");
        }else
            return ("fd");



    }


    public SlidingPanelCardAdapter getShiftCardsAdapter() {
        return shiftCardsAdapter;
    }


    public SlidingPanelCardAdapter getLeaveCardsAdapter() {
        return leaveCardsAdapter;
    }

    public SlidingPanelCardAdapter getUnavaCardsAdapter() {
        return unavaCardsAdapter;
    }

    /**
     * Reads the trash button's on flag directly.
     */
    public boolean isTrashMode(){
        return (btn_trash.isOn);
    }

    /**
     * Peek height in pixels, as loaded in setUpPanel.
     */
    public int getBottom() {
        return bottom;
    }

    public int getTotalYRange() {
        return totalYRange;
    }

    /**
     * Clears all three card groups, deactivates every picker and hides the three leave pickers.
     * The overtime picker is only deactivated, not hidden.
     */
    public void uncheckEverything(){
        shiftCardsAdapter.deactivateAll();


        leaveCardsAdapter.deactivateAll();


        unavaCardsAdapter.deactivateAll();

        hourPickerOT.setActive(false, null) ;
        leaveHourPicker.setTimeOffActive(false, null);
        leaveHourPicker.show(false);
        toggleSwitch_leave1.setActive(false, null);
        toggleSwitch_leave1.show(false);
        toggleSwitch_leave2.setActive(false, null);
        toggleSwitch_leave2.show(false);
    }

    /**
     * At most one leave picker is visible afterwards; 0 or any other value hides all three.
     */
    public void leaveTypeShow(int type){

        // 0 none, 1 full/half-day picker, 2 am/pm picker, 3 time-off hour picker

        toggleSwitch_leave1.show(type == 1);
        toggleSwitch_leave2.show(type == 2);
        leaveHourPicker.show(type == 3) ;

    }

    public void expand(){
        nestedTouchScrollingLayout.expand();
    }
    /**
     * Peeks to totalYRange, which is the collapsed end of the panel's travel once a scroll release
     * has measured it.
     */
    public void collapse(){
        nestedTouchScrollingLayout.peek(totalYRange);
    }

    /**
     * Reflects the position at the last scroll release only.
     */
    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public RelativeLayout getSliding_rl() {
        return sliding_rl;
    }

    public jarvis.com.library.NestedTouchScrollingLayout getNestedTouchScrollingLayout() {
        return nestedTouchScrollingLayout;
    }


    public CardView getSliding_background() {
        return sliding_background;

    }
    public View getSlidingContent() {
        return slidingContent;
    }


    public RelativeLayout getSliding_tab_button() {
        return sliding_tab_button;
    }

    public CardView getSw_roster_mode() {
        return sw_roster_mode;
    }


    public SwitchCompat getSw_multi_shift_mode() {
        return sw_multi_shift_mode;
    }

    public SwitchCompat getSw_balance_on() {
        return sw_balance_on;
    }

    public RelativeLayout getBtn_editShift() {
        return btn_editShift;
    }
    public ImageView getBtn_editShift_icon() {
        return btn_editShift_icon;
    }

    public TextView getBtn_editLeave() {
        return btn_editLeave;
    }

    public TrashButton getBtn_trash() {
        return btn_trash;
    }

    public com.yanzhenjie.recyclerview.SwipeRecyclerView getRv_shifts() {
        return rv_shifts;
    }

    public com.yanzhenjie.recyclerview.SwipeRecyclerView getRv_leaves() {
        return rv_leaves;
    }

    public HourPickerType2 getHourPickerOT() {
        return hourPickerOT;
    }

    public HourPickerType2 getLeaveHourPicker() {
        return leaveHourPicker;
    }

    public LeaveMeridiemPicker getToggleSwitch_leave1() {
        return toggleSwitch_leave1;
    }

    public LeaveMeridiemPicker getToggleSwitch_leave2() {
        return toggleSwitch_leave2;
    }

    public Dialog getDl_remove_panel() {
        return dl_remove_panel;
    }

    public Button getBtn_confirm_rosters() {
        return btn_confirm_rosters;
    }

    public ExportButton getBtn_export() {
        return btn_export;
    }
}
