/*
 * Shows a paged, searchable employee list inside a TabBarActivity tab. Pages are fetched through
 * VolleyController.searchEmployee, and the parsed EmployeeSearch rows go to
 * EmployeeContentAdapter. onCreateView wires the views and listeners, then calls onRefresh, which
 * starts an empty search from page -1. One shared callback parses every response into
 * employeeContents and redraws the list. currentPage, lastPage and isLast are shared by that
 * parser and the scroll listener, which asks for the next page two seconds after the scroll view
 * reaches its bottom.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.CreateEmployeeActivity;
import com.belvinor.pinshiftmanager.activity.EditEmployeeActivity;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.adapter.EmployeeContentAdapter;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View vActionBar;
    TextView tvActionBarLeft, tvActionBarTitle, tvActionBarRight;
    SwipeRefreshLayout srlEmployee;
    RecyclerView rvEmployee;
    NestedScrollView nsvEmployee;
    EditText etSearch;
    EditText etSearchTemp;
    LinearLayout llSearchTemp;
    private EmployeeContentAdapter employeeContentAdapter;
    private ArrayList<EmployeeSearch> employeeContents;
    /**
     * The paging request resends this text, so later pages follow the last query entered with
     * Enter; onRefresh resets it to empty.
     */
    private String searchText = "";
    private Context context;
    private TabBarActivity activity;
    private ActionBarHelper actionBarHelper;
    private boolean canCreateEmployee, canEditEmployee;
    /**
     * Both come from the response's current_page and last_page. currentPage is -1 after onRefresh
     * until a response reports a page, and paging only runs while it is above -1 and below
     * lastPage.
     */
    private int currentPage, lastPage;
    private boolean isLast = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the delayed paging runnable touches views on that thread.
     */
    private final Handler pagingHandler = new Handler();

    /**
     * Page 1 replaces the list, even when it is empty, and later pages append to it.
     */
    private void doSomethingOnResponseSuccess(JSONObject response) {
        try {
            if (response.has("data") && !response.isNull("data")) {
                JSONObject data = response.getJSONObject("data");
                if (data.has("current_page") && !data.isNull("current_page")) {
                    currentPage = data.getInt("current_page");
                }
                if (data.has("last_page") && !data.isNull("last_page")) {
                    lastPage = data.getInt("last_page");
                }
                if (data.has("data") && !data.isNull("data")) {
                    JSONArray jsonArray = data.getJSONArray("data");
                    // An empty later page adds nothing and leaves the list as it is, while an
                    // empty page 1 still replaces it with an empty list.
                    if (jsonArray.length() > 0 || currentPage == 1) {
                        if (currentPage == 1) {
                            employeeContents = new ArrayList<>();
                            // Reserves 100dp per row of the first page: 15 rows at density 2.0
                            // give a minimum height of 15 * 100 * 2 = 3000 px.
                            rvEmployee.setMinimumHeight((int) (jsonArray.length() * 100 * context.getResources().getDisplayMetrics().density));
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject employeeObject = jsonArray.getJSONObject(i);
                            EmployeeSearch employee = new EmployeeSearch(employeeObject);
                            employeeContents.add(employee);
                        }
                    }
                }
                if (data.has("last_page") && !data.isNull("last_page")) {
                    lastPage = data.getInt("last_page");
                }
                // The list stays null until a page-1 response has arrived, and in that case the
                // adapter is not touched.
                if (employeeContents != null) {
                    employeeContentAdapter.setEmployees(employeeContents);
                    employeeContentAdapter.notifyDataSetChanged();
                }
                activity.closeProgressBarWithDialog();
            }
        } catch (Exception e) {
            DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.system_error_try_later));
            e.printStackTrace();
        }
    }

    /**
     * The spinner is stopped first, whatever the status, so paging and the key listeners can start
     * another request.
     */
    private VolleyController.MyCallBack searchEmployeeCallBack = (status, response) -> {
        if (srlEmployee != null) {
            srlEmployee.setRefreshing(false);
        }
        if (status == VolleyController.MyCallBack.Status.success) {
            doSomethingOnResponseSuccess(response);
        } else if (status == VolleyController.MyCallBack.Status.fail) {
            // Retry goes through onRefresh, which restarts from page -1 with empty search text
            // rather than the last query.
            DialogHelper.ErrorMessageAlert(activity, response, null, v -> onRefresh());
            activity.closeProgressBarWithDialog();
        } else {
            DialogHelper.ErrorMessageAlert(activity, null, getActivity().getResources().getString(R.string.system_error_try_later), v -> onRefresh());
            activity.closeProgressBarWithDialog();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_employee, container, false);
        onPause();
        activity = getActivity() != null ? (TabBarActivity) getActivity() : (TabBarActivity) requireActivity();
        context = activity;
        actionBarHelper = new ActionBarHelper(activity.getTopActionBar());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The same keys are read again in onRefresh; the edit flag also decides below whether rows
        // react to clicks.
        canCreateEmployee = preferences.getBoolean("mobile-manager-employee-create", false);
        canEditEmployee = preferences.getBoolean("mobile-manager-employee-edit", false);

        vActionBar = actionBarHelper.getActionBarView();
        tvActionBarLeft = vActionBar.findViewById(R.id.tv_action_bar_left_action);
        tvActionBarTitle = vActionBar.findViewById(R.id.tv_action_bar_title);
        tvActionBarRight = vActionBar.findViewById(R.id.tv_action_bar_right_action);
        srlEmployee = view.findViewById(R.id.srl_fragment_employee);
        srlEmployee.setOnRefreshListener(this);
        nsvEmployee = view.findViewById(R.id.nsv_fragment_employee);
        // Fades the header text into the action bar title, swaps between the inline and pinned
        // search boxes, and starts paging at the bottom of the scroll range.
        nsvEmployee.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            TextView tv = (TextView) ((LinearLayout) v.getChildAt(0)).getChildAt(0);
            // With a header 100 px tall, scrollY 25 gives alpha 0.75 and a title alpha of 0, and
            // scrollY 75 gives 0.25 and 0.5. From 100 px on, the header is invisible and the title
            // fully shown.
            float alpha = Math.max((tv.getMeasuredHeight() - scrollY) * 1.0f / tv.getMeasuredHeight(), 0);
            Objects.requireNonNull(activity);
            float tempA = Math.min(alpha, 0.5f);
            float alphaTitle = Math.min(-1 / 0.5f * tempA + 1, 1);
            tv.setAlpha(alpha);
            tvActionBarTitle.setAlpha(alphaTitle);
            // Only a scroll that crosses the header height switches boxes. Text, focus and a
            // cursor at the end move along with it, so typing carries on in whichever box is
            // visible.
            if (scrollY >= tv.getMeasuredHeight() && oldScrollY <= tv.getMeasuredHeight()) {
                llSearchTemp.setVisibility(View.VISIBLE);
                etSearchTemp.setText(etSearch.getText());
                etSearchTemp.requestFocus();
                etSearchTemp.setSelection(etSearchTemp.getText().length());
            } else if (scrollY <= tv.getMeasuredHeight() && oldScrollY >= tv.getMeasuredHeight()) {
                llSearchTemp.setVisibility(View.GONE);
                etSearch.setText(etSearchTemp.getText());
                etSearch.requestFocus();
                etSearch.setSelection(etSearch.getText().length());
            }
            // Equality means the content is scrolled exactly to its last pixel: the child height
            // minus the viewport height.
            if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                // Setting the spinner on at once makes any further bottom hits during the
                // two-second wait fail this check, so only one page request is queued.
                if (!srlEmployee.isRefreshing() && !isLast) {
                    srlEmployee.setRefreshing(true);
                    rvEmployee.scrollToPosition(employeeContents.size() - 1);
                    pagingHandler.postDelayed(() -> {
                        // With currentPage 2 and lastPage 3, page 3 is requested. When page 3
                        // arrives, 3 < 3 fails and the last-item toast is shown instead.
                        if (currentPage > -1 && currentPage < lastPage) {
                            isLast = false;
                            activity.showLoadingProgressBarWithDialog(activity, true, context.getResources().getString(R.string.loading));
                            VolleyController.getInstance(getContext()).searchEmployee(searchText, currentPage + 1, searchEmployeeCallBack, false);
                        } else {
                            // Once set, isLast blocks further paging until onRefresh or a new
                            // search clears it.
                            isLast = true;
                            FancyToast.makeText(getActivity(), getString(R.string.this_is_the_last_) + getString(R.string.employee), 50000, FancyToast.INFO, false).show();
                            srlEmployee.setRefreshing(false);
                        }
                    }, 2000);
                }
            }
        });
        etSearch = view.findViewById(R.id.et_fragment_employee_search);
        etSearch.setOnClickListener(v -> etSearch.requestFocus());
        // Enter on key-up runs a new search from page -1, which may page again. The response
        // handler clears the list only when it reports current_page 1.
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                searchText = String.valueOf(etSearch.getText());
                isLast = false;
                srlEmployee.setRefreshing(true);
                activity.showLoadingProgressBarWithDialog(activity, true, getActivity().getResources().getString(R.string.loading));
                VolleyController.getInstance(context).searchEmployee(searchText, -1, searchEmployeeCallBack, false);
                return true;
            }
            return false;
        });
        etSearchTemp = view.findViewById(R.id.et_fragment_employee_search_temp);
        etSearchTemp.setOnClickListener(v -> etSearchTemp.requestFocus());
        // Mirrors the inline box's Enter handling, reading the query from the pinned copy instead.
        etSearchTemp.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                searchText = String.valueOf(etSearchTemp.getText());
                isLast = false;
                srlEmployee.setRefreshing(true);
                activity.showLoadingProgressBarWithDialog(activity, true, getActivity().getResources().getString(R.string.loading));
                VolleyController.getInstance(context).searchEmployee(searchText, -1, searchEmployeeCallBack, false);
                return true;
            }
            return false;
        });
        llSearchTemp = view.findViewById(R.id.ll_fragment_employee_search_temp);
        // Starts hidden; the scroll listener shows it once the header has scrolled out of view.
        llSearchTemp.setVisibility(View.GONE);

        rvEmployee = view.findViewById(R.id.rv_fragment_employee);
        employeeContentAdapter = new EmployeeContentAdapter(activity);
        employeeContentAdapter.setPermission(canEditEmployee);
        // Rows get a click listener only when editing is allowed, and this flag is read once per
        // view creation, so onRefresh does not change the adapter's behaviour.
        if (canEditEmployee) {
            employeeContentAdapter.setOnItemClickListener(v -> {
                int position = -1;
                if (v.getTag() != null) {
                    // The tag must hold an Integer row index into employeeContents; a view without
                    // a tag falls to the error alert below.
                    position = (int) v.getTag();
                }
                if (position != -1) {
                    EmployeeSearch employee = employeeContents.get(position);
                    Intent intent = new Intent(context, EditEmployeeActivity.class);
                    intent.putExtra("employeeId", employee.getId());
                    startActivity(intent);
                } else {
                    DialogHelper.ErrorMessageAlert(activity, null, getActivity().getResources().getString(R.string.system_error_try_later));
                }
            });
        }

        rvEmployee.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvEmployee.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        rvEmployee.setAdapter(employeeContentAdapter);
        // Sends the first request, so the list loads as soon as the view is built.
        onRefresh();

        return view;
    }

    /**
     * Called on every refresh; it does nothing until onCreateView has built the helper. The right
     * action appears only when canCreateEmployee is set and opens CreateEmployeeActivity.
     */
    public void setupActionBar() {
        if (actionBarHelper != null) {
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, false);
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true,
                    R.string.tab_employee, R.color.colorDarkGray, null);
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, canCreateEmployee,
                    R.string.create_employee, R.color.project_main_color, v -> {
                        Intent intent = new Intent(context, CreateEmployeeActivity.class);
                        startActivity(intent);
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** A page still waiting to be asked for is dropped with the view: the tab has closed. */
    @Override
    public void onDestroyView() {
        pagingHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The action bar is set up before the preference flags are re-read below, so this call
        // uses the flag values from the previous read.
        setupActionBar();
        try {
            TabBarActivity subActivity = (TabBarActivity) getActivity();
            // A detached fragment or an offline activity skips the request and falls through to
            // the connectivity alert below.
            if (subActivity != null && subActivity.isConnected()) {
                if (srlEmployee != null) {
                    srlEmployee.setRefreshing(true);
                }
                searchText = "";
                currentPage = -1;
                isLast = false;
                canCreateEmployee = preferences.getBoolean("mobile-manager-employee-create", false);
                canEditEmployee = preferences.getBoolean("mobile-manager-employee-edit", false);
                subActivity.showLoadingProgressBarWithDialog(subActivity, true, getActivity().getResources().getString(R.string.loading));
                // The first request always asks for page -1 with empty text, and the response's
                // current_page then drives paging.
                VolleyController.getInstance(getContext()).searchEmployee(searchText, currentPage, searchEmployeeCallBack, false);
                return;
            }
        } catch (InterruptedException | IOException e) {
            DialogHelper.ErrorMessageAlert(activity, null, getActivity().getResources().getString(R.string.system_error_try_later));
            e.printStackTrace();
        }
        // Reached only when no request was sent, so the spinner and the progress dialog are
        // cleared here instead of by the callback.
        activity.closeProgressBarWithDialog();
        DialogHelper.ErrorMessageAlert(activity, null, getActivity().getResources().getString(R.string.make_sure_connect_to_internet), v -> onRefresh());
        if (srlEmployee != null) {
            srlEmployee.setRefreshing(false);
        }
    }
}
