/*
 * Shows a five-page onboarding pager with a row of indicator dots and a page title, plus buttons
 * that open login or registration and a toggle between English and Chinese. Page changes from
 * ViewPager2 call updatePage, which moves the selected dot and records currentPage, and the
 * callback then sets the matching title. IntroFragment, created with a section number, fills one
 * page with two texts and an image picked by that number.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.adapter.IntroPagerAdapter;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.helper.Utils;

public class OnBoardActivity extends BaseActivity {

    IntroPagerAdapter introPagerAdapter;
    ImageView imgind1, imgind2, imgind3, imgind4, imgind5;

    /**
     * Indexed by page position; its 5 slots mean updatePage accepts only positions 0 to 4.
     */
    ImageView[] indicators;

    TextView tvTitle;

    /**
     * The dot currently marked selected; updatePage reads it to clear the old dot before marking
     * the new one.
     */
    int currentPage = 0;
    String currentLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), getLifecycle());

        imgind1 = findViewById(R.id.img_intro_indicator_0);
        imgind2 = findViewById(R.id.img_intro_indicator_1);
        imgind3 = findViewById(R.id.img_intro_indicator_2);
        imgind4 = findViewById(R.id.img_intro_indicator_3);
        imgind5 = findViewById(R.id.img_intro_indicator_4);
        tvTitle = findViewById(R.id.tv_page_title);


        indicators = new ImageView[5];
        indicators[0] = imgind1;
        indicators[1] = imgind2;
        indicators[2] = imgind3;
        indicators[3] = imgind4;
        indicators[4] = imgind5;



        ViewPager2 viewPager  = findViewById(R.id.page_container);
        viewPager.setAdapter(introPagerAdapter);
        viewPager.setCurrentItem(currentPage);

        // Run once with page 0 so the first dot starts selected before any swipe.
        updatePage(currentPage);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updatePage(position);
                // Titles map one-to-one to positions 0 to 4; any other position is only logged.
                switch (position) {
                    case 0:
                        tvTitle.setText(getString(R.string.intro_title1));
                        break;
                    case 1:
                        tvTitle.setText(getString(R.string.intro_title2));
                        break;
                    case 2:
                        tvTitle.setText(getString(R.string.intro_title3));
                        break;
                    case 3:
                        tvTitle.setText(getString(R.string.intro_title4));
                        break;
                    case 4:
                        tvTitle.setText(getString(R.string.intro_title5));
                        break;
                    default:
                        Log.e(this.getClass().getName(), "no such page" + position);
                        break;
                }
            }
        });

        QMUIRoundButton btn_login = findViewById(R.id.btn_login);
        QMUIRoundButton btn_register = findViewById(R.id.btn_register);

        btn_login.setOnClickListener(v -> {
            // SINGLE_TOP reuses LoginActivity if it is already on top instead of stacking a second
            // copy.
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        });

        btn_register.setOnClickListener(v -> {
            startActivity(new Intent(this, RegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

        });

        btn_login.setChangeAlphaWhenPress(true);
        btn_register.setChangeAlphaWhenPress(true);

        Button button = findViewById(R.id.btn_lang);
        currentLang = LocaleManager.getLanguagePref(this);
        // The button is labelled with the language it will switch to, not the current one.
        button.setText(currentLang.equals("en") ? "中文" : "English");
        button.setOnClickListener(v -> {
            // Any stored language other than "en" switches back to "en"; "en" switches to
            // "zh-rHK".
            String newLang = currentLang.equals("en") ? "zh-rHK" : "en";
            LocaleManager.setNewLocale(this, newLang);
            // Restarting onboarding and closing the task's activities below it rebuilds the
            // screens under the new locale.
            startActivity(new Intent(this, OnBoardActivity.class));
            finishAffinity();
        });

        Utils.checkInternetConnection(this);
    }

    /**
     * The old dot must be cleared before the new one is set; when page equals currentPage, the dot
     * ends up selected.
     */
    void updatePage(int page) {
        // change the last page to unselected
        indicators[currentPage].setBackgroundResource(R.drawable.img_indicator_unselected);

        // update page
        indicators[page].setBackgroundResource(R.drawable.img_indicator_selected);
        currentPage = page;
    }

    public static class IntroFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        ImageView img;

        int[] bgs = {R.drawable.intro_roster, R.drawable.intro_panel, R.drawable.intro_setup,
                                    R.drawable.intro_export, R.drawable.intro_free};

        /**
         * The section number goes into the fragment's arguments, which are kept when the fragment
         * is recreated.
         */
        public static IntroFragment newInstance(int sectionNumber) {
            IntroFragment fragment = new IntroFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_intro, container, false);
            TextView tv1 = rootView.findViewById(R.id.tv_intro_text1);
            TextView tv2 = rootView.findViewById(R.id.tv_intro_text2);
            // Out-of-range pages fall back to page 0's texts, but bgs is indexed with the same
            // number, so only 0 to 4 work.
            int page = getArguments().getInt(ARG_SECTION_NUMBER);
            switch (page) {
                case 0:
                    tv1.setText(getString(R.string.onboard_1_text_1));
                    tv2.setText(getString(R.string.onboard_1_text_2));
                    break;
                case 1:
                    tv1.setText(getString(R.string.onboard_2_text_1));
                    tv2.setText(getString(R.string.onboard_2_text_2));
                    break;
                case 2:
                    tv1.setText(getString(R.string.onboard_3_text_1));
                    tv2.setText(getString(R.string.onboard_3_text_2));
                    break;
                case 3:
                    tv1.setText(getString(R.string.onboard_4_text_1));
                    tv2.setText(getString(R.string.onboard_4_text_2));

                    break;
                case 4:
                    tv1.setText(getString(R.string.onboard_5_text_1));
                    tv2.setText(getString(R.string.onboard_5_text_2));

                    break;
                default:
                    tv1.setText(getString(R.string.onboard_1_text_1));
                    tv2.setText(getString(R.string.onboard_1_text_2));
                    break;
            }

            img = rootView.findViewById(R.id.img_intro);
            img.setImageResource(bgs[page]);
            return rootView;
        }
    }
}
