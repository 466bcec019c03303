/*
 * Runs a bottom-navigation screen whose tabs are fragments gated by four permission flags read
 * from default shared preferences. onCreate builds and adds every fragment hidden, removes menu
 * items the user may not see, then shows a starting tab picked by a fixed precedence. Tab taps,
 * "fragment" intent extras and delayed callbacks all swap content by hiding the fragment in
 * activeFragment and showing another, then updating that field. The roster tab opens a separate
 * activity and then routes back to a fallback tab. The timesheet tab flips between a store view
 * and an employee view through click listeners those fragments expose.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.fragment.AccountFragment;
import com.belvinor.pinshiftmanager.fragment.EmployeeFragment;
import com.belvinor.pinshiftmanager.fragment.LeaveFragment;
import com.belvinor.pinshiftmanager.fragment.TimesheetEmployeeFragment;
import com.belvinor.pinshiftmanager.fragment.TimesheetStoreFragment;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.Utils;

import java.util.HashMap;

/**
 * Hosts the tab fragments in one container and keeps only one visible at a time through the shared
 * FragmentManager.
 */
public class TabBarActivity extends BaseActivity {
    // UI references
    BottomNavigationView navigation;
    ActionBar topActionBar;

    // Fragment references
    private Fragment activeFragment;
    private Fragment fragmentEmployee, fragmentLeave, fragmentRoster, fragmentTimesheetStore, fragmentTimesheetEmployee, fragmentAccount;
    /**
     * Tab the roster tap falls back to after launching the roster activity, set in
     * setFragmentContent.
     */
    private Fragment autoRoutingFragment;
    FragmentManager fm;

    /**
     * Menu item id paired with autoRoutingFragment, so the bottom bar and the content move
     * together.
     */
    private int autoRoutingMenuId;

    /**
     * Caps how far the header alpha can go before the title is fully hidden. Title alpha is 1 -
     * min(headerAlpha, 0.5) / 0.5, so a header alpha of 0 gives 1, 0.25 gives 0.5, and 0.5 or more
     * gives 0.
     */
    public final float TITLE_ALPHA_SHIFT = 0.5f;
    private ActionBarHelper actionBarHelper;

    /**
     * Each permission flag is read once in onCreate and defaults to false when its key is absent,
     * so a change in preferences only applies after the activity is recreated.
     */
    private boolean canViewEmployee;
    private boolean canViewLeave;
    private boolean canViewRoster;
    private boolean canViewTimesheet;
    // Helper to track if the current view in timesheet is from employee or store
    private boolean isTimesheetEmployee = false;

    public ActionBar getTopActionBar() {
        return topActionBar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_bar);

        // These four flags decide which fragments are built and added, which menu items survive,
        // and which tab opens first.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        canViewEmployee = sharedPreferences.getBoolean("mobile-manager-employee-search", false);
        canViewLeave = sharedPreferences.getBoolean("mobile-manager-leave-search", false);
        canViewRoster = sharedPreferences.getBoolean("mobile-manager-roster-view", false);
        canViewTimesheet = sharedPreferences.getBoolean("mobile-manager-timesheet-view", false);

        topActionBar = getSupportActionBar();
        if (topActionBar != null) {
            actionBarHelper = new ActionBarHelper(topActionBar);
            actionBarHelper.clearActionBar();
            // The cover view stays visible until the first tab selection is handled by the
            // listener below, which sets it to GONE.
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.VISIBLE);
        }

        // The fragment manager must be assigned before setFragmentContent, which adds every
        // fragment through it.
        fm = getSupportFragmentManager();
        setFragmentContent();

        navigation = findViewById(R.id.navigation);
        // Items are removed here after the fragments exist, so every item left in the menu has a
        // real fragment behind it.
        setNavigationContent();

        navigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.nav_employee:
                    ((EmployeeFragment) fragmentEmployee).setupActionBar();
                    changeFragmentContent(R.string.tab_employee, fragmentEmployee);
                    break;
                case R.id.nav_leave:
                    ((LeaveFragment) fragmentLeave).setupActionBar();
                    changeFragmentContent(R.string.tab_leave, fragmentLeave);
                    break;
                case R.id.nav_roster:
                    // Roster has no in-place content: it opens MainRosterActivity, then after a
                    // one second delay reselects the fallback tab so the bar does not stay on
                    // roster.
                    goToRosterActivity();
                    changeFragmentWithNavigation(autoRoutingMenuId, autoRoutingFragment);
                    break;
                case R.id.nav_timesheet:
                    // Reuses whichever timesheet view the user last switched to, tracked by
                    // isTimesheetEmployee.
                    Fragment timesheetFragment = isTimesheetEmployee ? fragmentTimesheetEmployee : fragmentTimesheetStore;
                    if (isTimesheetEmployee) {
                        ((TimesheetEmployeeFragment) fragmentTimesheetEmployee).setupActionBar();
                    } else {
                        ((TimesheetStoreFragment) fragmentTimesheetStore).setupActionBar();
                    }
                    changeFragmentContent(R.string.tab_timesheet, timesheetFragment);
                    break;
                case R.id.nav_account:
                    ((AccountFragment) fragmentAccount).setupActionBar();
                    changeFragmentContent(R.string.tab_account, fragmentAccount);
                    break;
                // Returning false tells the bottom bar not to mark the item as selected.
                default:
                    // Unknown navigation item
                    return false;
            }
            // Reached only for handled items, so the cover disappears on the first real tab
            // change.
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);
            return true;
        });

        // Set default fragment based on permissions
        activeFragment = canViewEmployee ? fragmentEmployee
                : canViewLeave ? fragmentLeave
                : canViewTimesheet ? (isTimesheetEmployee ? fragmentTimesheetEmployee : fragmentTimesheetStore)
                : canViewRoster ? fragmentRoster
                : fragmentAccount;

        // The starting fragment is shown at once, while the matching menu selection is applied
        // later by the delayed call below.
        fm.beginTransaction().show(activeFragment).commit();
        // Uses the same precedence as activeFragment: employee, then leave, then timesheet, then
        // roster, then account. For example, with only leave and roster allowed, leave is both
        // shown and selected.
        changeFragmentWithNavigation(
                canViewEmployee ? R.id.nav_employee
                        : canViewLeave ? R.id.nav_leave
                        : canViewTimesheet ? R.id.nav_timesheet
                        : canViewRoster ? R.id.nav_roster
                        : R.id.nav_account,
                activeFragment
        );

        // re-apply the initial selection after a delay
        new Handler().postDelayed(() -> {
            // check if the selected item is still the initial page
            if (navigation.getSelectedItemId() == (canViewEmployee ? R.id.nav_employee
                    : canViewLeave ? R.id.nav_leave
                    : canViewTimesheet ? R.id.nav_timesheet
                    : canViewRoster ? R.id.nav_roster
                    : R.id.nav_account)) {
                // This check runs just after the delayed selection queued above, since both wait
                // one second and that one was queued first. It applies the initial selection once
                // more only if the user has not moved to another tab.
                changeFragmentWithNavigation(
                        canViewEmployee ? R.id.nav_employee
                                : canViewLeave ? R.id.nav_leave
                                : canViewTimesheet ? R.id.nav_timesheet
                                : canViewRoster ? R.id.nav_roster
                                : R.id.nav_account,
                        activeFragment
                );
            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a "fragment" extra causes a switch. Unrecognised values fall through the switch and
        // leave the current tab unchanged.
        if (intent.hasExtra("fragment")) {
            switch (intent.getStringExtra("fragment")) {
                case "employee":
                    changeFragmentWithNavigation(R.id.nav_employee, fragmentEmployee);
                    break;
                case "leave":
                    changeFragmentWithNavigation(R.id.nav_leave, fragmentLeave);
                    break;
                case "roster":
                    changeFragmentWithNavigation(R.id.nav_roster, fragmentRoster);
                    break;
                case "timesheet":
                    // Opens whichever timesheet view was last active, matching the tab listener.
                    if (isTimesheetEmployee) {
                        changeFragmentWithNavigation(R.id.nav_timesheet, fragmentTimesheetEmployee);
                    } else {
                        changeFragmentWithNavigation(R.id.nav_timesheet, fragmentTimesheetStore);
                    }
                    break;
                case "account":
                    changeFragmentWithNavigation(R.id.nav_account, fragmentAccount);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the loading indicator that goToRosterActivity opens, since starting the roster
        // activity pauses this one.
        closeProgressBar();
    }

    /**
     * Builds every tab fragment and adds each permitted one, hidden, with tags "1" to "5". Tabs
     * without permission get a plain Fragment, so the fields are never null. The fallback for the
     * roster tap ends on the last permitted tab in the order employee, leave, timesheet, else
     * account. For example, with employee and timesheet allowed it becomes the timesheet tab.
     */
    private void setFragmentContent() {
        fragmentEmployee = canViewEmployee ? new EmployeeFragment() : new Fragment();
        fragmentLeave = canViewLeave ? new LeaveFragment() : new Fragment();
        // Roster content lives in MainRosterActivity, so this placeholder is only a target for
        // fragment transactions.
        fragmentRoster = new Fragment();
        fragmentTimesheetStore = canViewTimesheet ? new TimesheetStoreFragment() : new Fragment();
        fragmentTimesheetEmployee = canViewTimesheet ? new TimesheetEmployeeFragment() : new Fragment();
        // Account is always built and always added at the end, so every user has at least one real
        // tab.
        fragmentAccount = new AccountFragment();
        // Falls back to the account tab when no other tab can take the auto-routing.
        autoRoutingMenuId = R.id.nav_account;
        autoRoutingFragment = fragmentAccount;

        if (canViewEmployee) {
            fm.beginTransaction().add(R.id.activity_tabbar_content_container, fragmentEmployee, "1").hide(fragmentEmployee).commit();
            autoRoutingMenuId = R.id.nav_employee;
            autoRoutingFragment = fragmentEmployee;
        }
        if (canViewLeave) {
            fm.beginTransaction().add(R.id.activity_tabbar_content_container, fragmentLeave, "2").hide(fragmentLeave).commit();
            autoRoutingMenuId = R.id.nav_leave;
            autoRoutingFragment = fragmentLeave;
        }
        if (canViewRoster) {
            fm.beginTransaction().add(R.id.activity_tabbar_content_container, fragmentRoster, "3").hide(fragmentRoster).commit();
        }
        if (canViewTimesheet) {
            fm.beginTransaction().add(R.id.activity_tabbar_content_container, fragmentTimesheetStore, "4.1").hide(fragmentTimesheetStore).commit();
            fm.beginTransaction().add(R.id.activity_tabbar_content_container, fragmentTimesheetEmployee, "4.2").hide(fragmentTimesheetEmployee).commit();
            autoRoutingMenuId = R.id.nav_timesheet;
            // isTimesheetEmployee is still false while onCreate runs, so this resolves to the
            // store view.
            autoRoutingFragment = isTimesheetEmployee ? fragmentTimesheetEmployee : fragmentTimesheetStore;

            ((TimesheetStoreFragment) fragmentTimesheetStore).setViewChangeOnClickListener(v -> {
                // Switching from store to employee updates the flag first, so later tab taps and
                // intents reopen the employee view.
                isTimesheetEmployee = true;
                // Hides whatever is currently active rather than naming the store fragment, then
                // records the new fragment so the next swap hides the right one.
                fm.beginTransaction().hide(activeFragment).show(fragmentTimesheetEmployee).commit();
                activeFragment = fragmentTimesheetEmployee;
                ((TimesheetEmployeeFragment) fragmentTimesheetEmployee).setupActionBar();
                // A tag on the clicked view carries a JSON map with employee_id, store_id and
                // current_date, which are passed on to load that employee. Without a tag, the
                // employee view just refreshes.
                if (v.getTag() != null) {
                    HashMap idMap = Utils.gson.fromJson(String.valueOf(v.getTag()), HashMap.class);
                    Integer employeeId = Integer.valueOf(String.valueOf(idMap.get("employee_id")));
                    Integer storeId = Integer.valueOf(String.valueOf(idMap.get("store_id")));
                    String currentDate = String.valueOf(idMap.get("current_date"));
                    ((TimesheetEmployeeFragment) fragmentTimesheetEmployee).loadEmployeeFromStore(currentDate, storeId, employeeId);
                } else {
                    ((TimesheetEmployeeFragment) fragmentTimesheetEmployee).onRefresh();
                }
            });
            ((TimesheetEmployeeFragment) fragmentTimesheetEmployee).setViewChangeOnClickListener(v -> {
                // The reverse switch always refreshes the store view, because it carries no
                // selection.
                isTimesheetEmployee = false;
                fm.beginTransaction().hide(activeFragment).show(fragmentTimesheetStore).commit();
                activeFragment = fragmentTimesheetStore;
                ((TimesheetStoreFragment) fragmentTimesheetStore).setupActionBar();
                ((TimesheetStoreFragment) fragmentTimesheetStore).onRefresh();
            });
        }

        // Added last, after any timesheet fragments, in its own transaction.
        fm.beginTransaction().add(R.id.activity_tabbar_content_container, fragmentAccount, "5").hide(fragmentAccount).commit();
    }

    /**
     * Only the four gated items are ever removed, and account always stays, so the menu is never
     * empty.
     */
    private void setNavigationContent() {
        // Remove tabs if not accessible
        if (!canViewEmployee) {
            navigation.getMenu().removeItem(R.id.nav_employee);
        }
        if (!canViewLeave) {
            navigation.getMenu().removeItem(R.id.nav_leave);
        }
        if (!canViewRoster) {
            navigation.getMenu().removeItem(R.id.nav_roster);
        }
        if (!canViewTimesheet) {
            navigation.getMenu().removeItem(R.id.nav_timesheet);
        }
    }

    /**
     * Navigates to the MainRosterActivity.
     */
    private void goToRosterActivity() {
        // Clears the custom action bar before leaving, then shows a loading indicator that a
        // delayed call closes after one second. onPause also closes it.
        actionBarHelper.clearActionBar();
        Intent intent = new Intent(this, MainRosterActivity.class);
        showLoadingProgressBar(this, false, getString(R.string.loading));
        startActivity(intent);
        new Handler().postDelayed(this::closeProgressBar, 1000);
    }

    /**
     * Changes the displayed fragment and updates the title.
     *
     * @param titleId  The resource ID of the title string.
     * @param fragment The fragment to display.
     */
    private void changeFragmentContent(int titleId, Fragment fragment) {
        // change the fragment
        fm.beginTransaction().hide(activeFragment).show(fragment).commitAllowingStateLoss();
        // Must be updated after the transaction so the next hide() targets the fragment now on
        // screen.
        activeFragment = fragment;

        // change the title in the custom action bar
        TextView customTitle = topActionBar.getCustomView().findViewById(R.id.tv_action_bar_title);
        // Title starts invisible and only reappears when the fragment's view has a scroll view
        // tagged "nsv". Its alpha then comes from the first child of that scroll view's first
        // LinearLayout, mapped through TITLE_ALPHA_SHIFT.
        customTitle.setText(titleId);
        customTitle.setAlpha(0f);
        if (fragment.getView() != null && fragment.getView().findViewWithTag("nsv") != null) {
            NestedScrollView nestedScrollView = fragment.getView().findViewWithTag("nsv");
            if (nestedScrollView != null) {
                float alpha = ((LinearLayout) nestedScrollView.getChildAt(0)).getChildAt(0).getAlpha();
                alpha = (Math.min(alpha, TITLE_ALPHA_SHIFT) / -TITLE_ALPHA_SHIFT) + 1f;
                customTitle.setAlpha(Math.min(alpha, 1f));
            }
        }
        // Hide and show do not drive the fragment lifecycle, so onResume is called directly so the
        // fragment refreshes on each tab switch.
        fragment.onResume();
    }

    /**
     * Changes the displayed fragment with a delay and updates the navigation selection.
     *
     * @param menuId   The menu ID of the navigation item.
     * @param fragment The fragment to display.
     */
    private void changeFragmentWithNavigation(int menuId, Fragment fragment) {
        // applied after a one second delay
        new Handler().postDelayed(() -> {
            // Any exception from the delayed swap is printed and swallowed, so a late callback
            // cannot crash the activity.
            try {
                // Updates the bottom bar first and then the content, so both point at the same tab
                // after the one second delay.
                navigation.setSelectedItemId(menuId);
                // commitAllowingStateLoss lets the delayed transaction run even if the activity's
                // state has already been saved by then.
                fm.beginTransaction().hide(activeFragment).show(fragment).commitAllowingStateLoss();
                activeFragment = fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);
    }
}
