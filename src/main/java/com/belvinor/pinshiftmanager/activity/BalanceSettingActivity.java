/*
 * Lets the user edit one BalanceSetting object passed in through the intent, then sends it back to
 * MainRosterActivity. Each check box and switch is first filled from one boolean of the object,
 * and its listener writes later changes straight back into that same object. Nothing leaves the
 * screen until the confirm button is pressed: leaving by back discards the edits, because the
 * object is held only by this screen's listeners.
 */
package com.belvinor.pinshiftmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.model.BalanceSetting;

public class BalanceSettingActivity extends BaseActivity {

    /**
     * Nine check boxes mirror the object's is_enable flags and six switches mirror its day_mode
     * flags. Each widget is tied to exactly one getter and one setter.
     */
    CheckBox          cb_ft_work;
    CheckBox          cb_ft_ot;
    CheckBox          cb_ft_al;
    CheckBox          cb_ft_sl;
    CheckBox          cb_ft_pl;
    CheckBox          cb_ft_rest;
    CheckBox          cb_pt_work;
    CheckBox          cb_pt_ot;
    SwitchCompat      sw_ft_work;
    SwitchCompat      sw_ft_al;
    SwitchCompat      sw_ft_sl;
    SwitchCompat      sw_ft_pl;
    SwitchCompat      sw_ft_rest;
    SwitchCompat      sw_pt_work;
    CheckBox          cb_pt_418;
    Button            btn_confirm;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_setting);

        FirebaseAnalytics firebase_analytics = FirebaseAnalytics.getInstance(this);

        // The caller must put a BalanceSetting under "balance_setting". If that extra is missing,
        // this is null and the first getter call below throws a NullPointerException.
        BalanceSetting balance_setting = (BalanceSetting) getIntent().getSerializableExtra("balance_setting");

        // These lookups only work after setContentView has inflated the layout; before that they
        // return null.
        cb_ft_work = this.findViewById(R.id.cb_ft_work);
        cb_ft_ot = this.findViewById(R.id.cb_ft_ot);
        cb_ft_al = this.findViewById(R.id.cb_ft_al);
        cb_ft_sl = this.findViewById(R.id.cb_ft_sl);
        cb_ft_pl = this.findViewById(R.id.cb_ft_pl);
        cb_ft_rest = this.findViewById(R.id.cb_ft_rest);
        cb_pt_work = this.findViewById(R.id.cb_pt_work);
        cb_pt_ot = this.findViewById(R.id.cb_pt_ot);
        cb_pt_418 = this.findViewById(R.id.cb_pt_418);

        sw_ft_work = findViewById(R.id.sw_ft_work);
        sw_ft_al = findViewById(R.id.sw_ft_al);
        sw_ft_sl = findViewById(R.id.sw_ft_sl);
        sw_ft_pl = findViewById(R.id.sw_ft_pl);
        sw_ft_rest = findViewById(R.id.sw_ft_rest);
        sw_pt_work = findViewById(R.id.sw_pt_work);

        btn_confirm = findViewById(R.id.balance_setting_btn_confirm);

        // Widgets are filled before any listener is attached, so this initial fill does not call
        // the setters. If a listener is added above this block, its setter runs once with the
        // value it just read.
        cb_ft_work.setChecked(balance_setting.getIs_enable_ft_working_hr_day());
        cb_ft_ot.setChecked(balance_setting.getIs_enable_ft_working_ot_hr());
        cb_ft_al.setChecked(balance_setting.getIs_enable_ft_al_hr_day());
        cb_ft_sl.setChecked(balance_setting.getIs_enable_ft_sl_hr_day());
        cb_ft_pl.setChecked(balance_setting.getIs_enable_ft_pl_hr_day());
        cb_ft_rest.setChecked(balance_setting.getIs_enable_ft_r_hr_day());
        cb_pt_work.setChecked(balance_setting.getIs_enable_pt_working_hr_day());
        cb_pt_ot.setChecked(balance_setting.getIs_enable_pt_working_ot_hr());
        cb_pt_418.setChecked(balance_setting.getIs_enable_pt_418());
        sw_ft_work.setChecked(balance_setting.getIs_ft_working_day_mode());
        sw_ft_al.setChecked(balance_setting.getIs_ft_al_day_mode());
        sw_ft_sl.setChecked(balance_setting.getIs_ft_sl_day_mode());
        sw_ft_pl.setChecked(balance_setting.getIs_ft_pl_day_mode());
        sw_ft_rest.setChecked(balance_setting.getIs_ft_r_day_mode());
        sw_pt_work.setChecked(balance_setting.getIs_pt_working_day_mode());

        // Each listener writes the new state into the object at once, so the object always matches
        // the widgets while the screen is open.
        cb_ft_work.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_ft_working_hr_day(isChecked));

        cb_ft_ot.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_ft_working_ot_hr(isChecked));

        cb_ft_al.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_ft_al_hr_day(isChecked));

        cb_ft_sl.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_ft_sl_hr_day(isChecked));

        cb_ft_pl.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_ft_pl_hr_day(isChecked));

        cb_ft_rest.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_ft_r_hr_day(isChecked));

        cb_pt_work.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_pt_working_hr_day(isChecked));

        cb_pt_ot.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_pt_working_ot_hr(isChecked));

        cb_pt_418.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_enable_pt_418(isChecked));

        sw_ft_work.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_ft_working_day_mode(isChecked));

        sw_ft_al.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_ft_al_day_mode(isChecked));

        sw_ft_sl.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_ft_sl_day_mode(isChecked));

        sw_ft_pl.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_ft_pl_day_mode(isChecked));

        sw_ft_rest.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_ft_r_day_mode(isChecked));

        sw_pt_work.setOnCheckedChangeListener((buttonView, isChecked) -> balance_setting.setIs_pt_working_day_mode(isChecked));

        // Confirm sends the whole edited object back, together with this class's simple name under
        // "source_name", so the receiver can tell which screen the intent came from.
        btn_confirm.setOnClickListener(v -> {
            Intent intent_01 = new Intent(BalanceSettingActivity.this, MainRosterActivity.class);
            intent_01.putExtra("source_name", getClass().getSimpleName());
            intent_01.putExtra("balance_setting", balance_setting);
            // If MainRosterActivity is already in the task, CLEAR_TOP finishes the activities
            // above it, including this one, and SINGLE_TOP delivers the intent to that existing
            // instance instead of creating a new one. For that reason no finish() call follows.
            intent_01.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent_01);

        });
    }

}
