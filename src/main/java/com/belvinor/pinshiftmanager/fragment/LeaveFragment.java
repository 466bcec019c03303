/*
 * Shows the leave tab: a horizontal row of pending-request summaries, a horizontal row of leave
 * statuses, and a vertical, paged list of leave requests, all filled from the company server
 * through Volley. onCreateView builds the three adapters over the fragment's own lists and then
 * calls onRefresh. onRefresh clears the request list and sends the first leave page and the
 * summary request together. Later pages come from loadMoreLeaves, which follows the server's
 * next_page_url. The swipe spinner doubles as the "page in flight" flag, and isLast marks that no
 * page is left.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.adapter.LeavePendingRequestAdapter;
import com.belvinor.pinshiftmanager.adapter.LeaveRequestDetailAdapter;
import com.belvinor.pinshiftmanager.adapter.LeaveRequestStatusAdapter;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.LeaveDetail;
import com.belvinor.pinshiftmanager.model.LeaveStatus;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private TabBarActivity activity;

    private ActionBarHelper actionBarHelper;
    View vActionBar;
    TextView tvActionBarLeft, tvActionBarTitle, tvActionBarRight;

    // Request Permissions
    private boolean canApproveLeave, canRejectLeave, canCancelLeave;

    // Data source
    private final ArrayList<LeaveType> dataLeavePendingRequests = new ArrayList<>();
    /**
     * The same list instance goes to both the detail adapter and the status adapter, so both see
     * every page as it is appended; only onRefresh empties it.
     */
    private final ArrayList<LeaveDetail> dataLeaveRequests = new ArrayList<>();
    /**
     * Replaced as a whole whenever a response carries a non-empty statuses array, and used to fill
     * in a missing localized status on each request.
     */
    private final ArrayList<LeaveStatus> dataLeaveStatus = new ArrayList<>();

    // Adapter
    RecyclerView rvLeavePendingRequests, rvLeaveDetail, rvLeaveStatus;
    private LeavePendingRequestAdapter leavePendingRequestAdapter ;
    private LeaveRequestDetailAdapter leaveRequestDetailAdapter ;
    private LeaveRequestStatusAdapter leaveRequestStatusAdapter;

    // SwipeRefreshLayout

    SwipeRefreshLayout srlLeave;
    NestedScrollView nsvLeave;

    private JSONArray leavePendingRequestsArr = new JSONArray(), searchLeaveRequestStatus = new JSONArray();
    /**
     * The latest "leaves" page object, whose next_page_url drives paging; it starts empty, so a
     * load-more before any response finds no URL and marks the list as last.
     */
    private JSONObject searchLeaveRequestResults = new JSONObject();
    /**
     * Set true once a load-more finds no next_page_url or the status listener finds none; cleared
     * by onRefresh, by the status listener and by any page that still has a next URL.
     */
    private boolean isLast = false ;
    /**
     * Carries the delayed page requests of loadMoreLeaves, so onDestroyView can drop them all with
     * one call.
     */
    private final Handler pagingHandler = new Handler();

    @Override
    public void onRefresh() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        setupActionBar();
        try {
            TabBarActivity myAct = ((TabBarActivity) getActivity());
            // isConnected can throw; both a false result and an exception fall through to the
            // error alert below.
            if (null != myAct && myAct.isConnected()) {
                // The spinner is turned on before any request, so loadMoreLeaves, which returns
                // early while refreshing, cannot start a page during the reload.
                if (null != srlLeave)
                    srlLeave.setRefreshing(true);
                // Needed because loadLeaves appends to this list; without the clear, a refresh
                // would show every request twice.
                dataLeaveRequests.clear();
                isLast = false ;

                canApproveLeave = preferences.getBoolean("mobile-manager-leave-approve",false);
                canRejectLeave  = preferences.getBoolean("mobile-manager-leave-reject",false);
                canCancelLeave  = preferences.getBoolean("mobile-manager-leave-cancel",false);
                // Both requests run in parallel and each response turns the spinner off, so the
                // spinner stops when the first of the two answers.
                loadLeaves(null);
                loadLeavePendingRequests();
                return;
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        // Reached only when there is no connection or the connection check threw.
        activity.closeProgressBarWithDialog();
        DialogHelper.ErrorMessageAlert(getActivity(), null, activity.getResources().getString(R.string.make_sure_connect_to_internet));
        if (null != srlLeave)
            srlLeave.setRefreshing(false);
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

    public LeaveFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leave, container, false);
        // requireActivity throws when the fragment is not attached, so this line needs an attached
        // TabBarActivity host or it fails.
        activity = (TabBarActivity) (getActivity() != null ? getActivity() : requireActivity()) ;
        context = activity;

        // Action Bar
        actionBarHelper = new ActionBarHelper(activity.getTopActionBar());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key reads as false, so a manager without these flags gets no approve, reject
        // or cancel rights.
        canApproveLeave = preferences.getBoolean("mobile-manager-leave-approve",false);
        canRejectLeave  = preferences.getBoolean("mobile-manager-leave-reject",false);
        canCancelLeave  = preferences.getBoolean("mobile-manager-leave-cancel",false);
        vActionBar = actionBarHelper.getActionBarView();
        tvActionBarLeft     = vActionBar.findViewById(R.id.tv_action_bar_left_action);
        tvActionBarTitle    = vActionBar.findViewById(R.id.tv_action_bar_title);
        tvActionBarRight    = vActionBar.findViewById(R.id.tv_action_bar_right_action);

        srlLeave = view.findViewById(R.id.srl_fragment_leave);
        srlLeave.setOnRefreshListener(this);

        nsvLeave = view.findViewById(R.id.nsv_fragment_leave);
        nsvLeave.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, x, y, oldX, oldY) -> {
        // Assumes the layout's scroll child is a LinearLayout whose first child is the in-page
        // title TextView; any other layout breaks these casts.
        LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
        TextView titleView = (TextView)linearLayout.getChildAt(0);
        float titleHeight = titleView.getMeasuredHeight();
        float offset = titleHeight - y;
        // Fade the in-page title out and the action bar title in while scrolling
        float alpha = Math.max(offset / titleHeight, 0.0f);

        // Maps alpha 1 or 0.5 to 0, alpha 0.25 to 0.5, and alpha 0 to 1, so the bar title stays
        // hidden while the first half of the title scrolls away, then fades in over the second
        // half.
        float alpha_opp = Math.min(alpha, 0.5f) / (-0.5f) + 1f;

        titleView.setAlpha(alpha);
        tvActionBarTitle.setAlpha(Math.min(alpha_opp,1f));

        // Equals the largest scroll offset, so paging starts only when the view sits exactly at
        // the bottom.
        if (y == linearLayout.getMeasuredHeight() - scrollView.getMeasuredHeight()) {
            loadMoreLeaves();
        }
        });

        // Recycler Adapters
        rvLeavePendingRequests      = view.findViewById(R.id.rv_fragment_leave_pending_requests);
        leavePendingRequestAdapter = new LeavePendingRequestAdapter(dataLeavePendingRequests);
        // The pending summaries scroll sideways, unlike the vertical request list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvLeavePendingRequests.setAdapter(leavePendingRequestAdapter);
        rvLeavePendingRequests.setLayoutManager(layoutManager);
        rvLeavePendingRequests.setHasFixedSize(false);
        rvLeavePendingRequests.setNestedScrollingEnabled(true);
        rvLeavePendingRequests.setFocusable(false);

        leaveRequestDetailAdapter = new LeaveRequestDetailAdapter(dataLeaveRequests, getContext(), this, getActivity(), view);
        // The rights are handed over only here, when the view is built; values read again in
        // onRefresh reach this adapter only when the view is built anew.
        leaveRequestDetailAdapter.setPermission(canApproveLeave, canRejectLeave, canCancelLeave);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvLeaveDetail = view.findViewById(R.id.rv_fragment_leave_detail);

        rvLeaveDetail.setAdapter(leaveRequestDetailAdapter);
        rvLeaveDetail.setLayoutManager(linearLayoutManager);
        rvLeaveDetail.setHasFixedSize(false);
        rvLeaveDetail.setNestedScrollingEnabled(true);
        rvLeaveDetail.setFocusable(false);

        // Gets the request list and the detail adapter as well as its own statuses, so filtering
        // by status can act on the shown requests.
        leaveRequestStatusAdapter = new LeaveRequestStatusAdapter(dataLeaveStatus,getContext(), dataLeaveRequests, leaveRequestDetailAdapter, this );
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvLeaveStatus = view.findViewById(R.id.rv_fragment_leave_status);

        leaveRequestStatusAdapter.setOnStatusChangeListener( view1 -> {
            // A status change can leave the filtered list short, so paging is reopened and the
            // next page is pulled if the server still offers one.
            isLast = false ;
            if (Utils.checkJsonNotNull(searchLeaveRequestResults,"next_page_url")){
                loadMoreLeaves();
            }else{
                isLast = true ;
                srlLeave.setRefreshing(false);
            }
        });

        rvLeaveStatus.setAdapter(leaveRequestStatusAdapter);
        rvLeaveStatus.setLayoutManager(layoutManager);
        rvLeaveStatus.setHasFixedSize(false);
        rvLeaveStatus.setNestedScrollingEnabled(true);
        rvLeaveStatus.setFocusable(false);

        // Get Leave Requests

        onRefresh();

        return view;
    }

//     Get Leave Requests
    private void loadLeaves(String url){
        // A null url asks for the first page at the base URL plus "leave/get"; otherwise the given
        // next_page_url is fetched, and each page's requests are appended.
        activity.showLoadingProgressBarWithDialog(getActivity(), true, activity.getResources().getString(R.string.loading));

        Response.Listener responseListener = (Response.Listener<JSONObject>) response -> {
            if (null == response) {
                activity.closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(getActivity(), null, activity.getResources().getString(R.string.system_error_try_later));
            } else {
                // Compile Search Results
                try {
                    // Only a status of "ok", in any letter case, counts as success; an "error"
                    // with a message shows that message, and any other reply shows nothing.
                    if (Utils.checkJsonNotNull(response,"status") && response.getString("status").equalsIgnoreCase("ok")) {
                        if (response.has("data") && !response.isNull("data")) {
                            searchLeaveRequestResults = response.getJSONObject("data").getJSONObject("leaves");
                            searchLeaveRequestStatus = response.getJSONObject("data").getJSONArray("statuses");

                            // An empty statuses array keeps the previous status list, so filters
                            // survive a page that omits it.
                            if (searchLeaveRequestStatus.length() > 0){
                                dataLeaveStatus.clear();
                                for ( int i = 0 ; i < searchLeaveRequestStatus.length() ; i++){
                                    JSONObject leaveStatus = searchLeaveRequestStatus.getJSONObject(i);
                                    LeaveStatus leaveStatusItem = new LeaveStatus(leaveStatus);
                                    dataLeaveStatus.add(leaveStatusItem);
                                }
                                leaveRequestStatusAdapter.notifyDataSetChanged();
                            }

                            // Only clears isLast; reaching the last page is detected later, in
                            // loadMoreLeaves, when no URL is found.
                            if (Utils.checkJsonNotNull(searchLeaveRequestResults,"next_page_url")){
                                isLast = false;
                            }

                            if (Utils.checkJsonNotNull(searchLeaveRequestResults,"data")){
                                JSONArray employeesArray = searchLeaveRequestResults.getJSONArray("data");
                                if (employeesArray.length() > 0) {
                                    for (int i = 0; i < employeesArray.length() ; i++) {
                                        JSONObject searchResultInfo = employeesArray.getJSONObject(i);
                                        LeaveDetail leaveDetail = new LeaveDetail(searchResultInfo);
                                        // The loop does not stop at a match, so if two statuses
                                        // share a value, the display text of the last one wins.
                                        if ( leaveDetail.getLocalized_status() == null){
                                            for ( int k = 0 ; k < dataLeaveStatus.size(); k++)
                                                if ( dataLeaveStatus.get(k).getValue().equals(leaveDetail.getStatus())){
                                                    leaveDetail.setLocalized_status(dataLeaveStatus.get(k).getDisplay());
                                                }
                                        }
                                        dataLeaveRequests.add(leaveDetail);
                                    }
                                    leaveRequestDetailAdapter.notifyDataSetChanged();
                                    // Run after each appended page so the status filter also
                                    // covers the new requests.
                                    leaveRequestStatusAdapter.filterLeaveDetailList();

                                    // Posted, so it runs after the spinner of this page has
                                    // stopped below and loadMoreLeaves does not take it for a
                                    // page in flight.
                                    if ( leaveRequestDetailAdapter.getItemCount()<5 && Utils.checkJsonNotNull(searchLeaveRequestResults,"next_page_url"))
                                        srlLeave.post(this::loadMoreLeaves);
                                }
                            }
                            // The progress dialog is closed only when the reply has data; an "ok"
                            // reply without data leaves it to be closed elsewhere.
                            activity.closeProgressBarWithDialog();
                        }
                    } else if (Utils.checkJsonNotNull(response,"status") && response.getString("status").equalsIgnoreCase("error") && response.has("message") && !response.isNull("message")) {
                        activity.closeProgressBarWithDialog();
                        DialogHelper.ErrorMessageAlert(getActivity(), response, null);
                    }
                } catch (Exception e) {
                    activity.closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(getActivity(), null, activity.getResources().getString(R.string.system_error_try_later));
                }
                // Runs for every non-null reply, including error replies and exceptions, which
                // lets the posted load-more above pass its refreshing guard.
                srlLeave.setRefreshing(false);
            }
        };

        Response.ErrorListener errorListener = error -> {
            activity.closeProgressBarWithDialog();
            // Here the spinner stops only when DialogHelper invokes the callback given with the
            // alert, not at once.
            DialogHelper.ErrorMessageAlert(getActivity(), null, activity.getResources().getString(R.string.system_error_try_later), v -> srlLeave.setRefreshing(false));
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url == null ? VolleyController.getCompanyBaseUrl(getContext()) + "leave/get" : url, null, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyController.getAuthHeader(getContext());
            }
        };
        // 10 s timeout with one retry; with a multiplier of 1.0, Volley doubles the timeout to 20
        // s for the retry, so a failing page can take about 30 s to reach the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        VolleyController.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    //    Load More Leaves
    private void loadMoreLeaves(){
        // A page in flight (spinner on) or an exhausted list makes this a no-op; this is what
        // stops the scroll listener from firing duplicate requests.
        if (srlLeave.isRefreshing() || isLast) {
            return;
        }

        srlLeave.setRefreshing(true);
        // Shows the last loaded row while the next page is awaited.
        rvLeaveDetail.scrollToPosition(dataLeaveRequests.size() - 1);

        // The URL is read only after the 2 s delay, so it comes from whatever page object is
        // current at that point.
        pagingHandler.postDelayed(() -> {
        String url = null;
        try {
            // update Url
            if (searchLeaveRequestResults.has("next_page_url") && !searchLeaveRequestResults.isNull("next_page_url"))
                url = searchLeaveRequestResults.getString("next_page_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (url != null) {
            loadLeaves(url);
        } else {
            // Tells the user the end is reached and then closes paging, so later scrolls to the
            // bottom return at once.
            FancyToast.makeText(getContext(), activity.getResources().getString(R.string.this_is_the_last_) + activity.getResources().getString(R.string.leave_request), 50000, FancyToast.INFO, false).show();
            isLast = true ;
            srlLeave.setRefreshing(false);
        }
    }, 2000);

    }

    // Get Leave Pending Requests
    private void loadLeavePendingRequests(){

        // The summary endpoint answers with a plain array of pending items per leave type, not
        // with a paged object.
        activity.showLoadingProgressBarWithDialog(getActivity(), true, getString(R.string.loading));

        Response.Listener responseListener = (Response.Listener<JSONObject>) response -> {
            if (null == response) {
                activity.closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(getActivity(), null, activity.getResources().getString(R.string.system_error_try_later));
            } else {
                // Compile Search Results
                try {
                    if (Utils.checkJsonNotNull(response,"status") && response.getString("status").equalsIgnoreCase("ok")) {
                        if (response.has("data") && !response.isNull("data")) {
                            leavePendingRequestsArr = response.getJSONArray("data");
                            // An empty array keeps the previous summaries, yet the adapter is
                            // still notified below.
                            if (leavePendingRequestsArr.length() > 0) {
                                dataLeavePendingRequests.clear();
                                for (int i = 0; i < leavePendingRequestsArr.length(); i++) {
                                    JSONObject searchResultInfo = leavePendingRequestsArr.getJSONObject(i);
                                    LeaveType leaveSummary = new LeaveType(searchResultInfo);
                                    dataLeavePendingRequests.add(leaveSummary);
                                }
                            }
                            leavePendingRequestAdapter.notifyDataSetChanged();
                            activity.closeProgressBarWithDialog();
                        }
                    } else if (Utils.checkJsonNotNull(response,"status") && response.getString("status").equalsIgnoreCase("error") && response.has("message") && !response.isNull("message")) {
                        activity.closeProgressBarWithDialog();
                        DialogHelper.ErrorMessageAlert(getActivity(), response, null);
                    }
                } catch (Exception e) {
                    activity.closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(getActivity(), null, activity.getResources().getString(R.string.system_error_try_later));
                }
                srlLeave.setRefreshing(false);
            }
        };

        Response.ErrorListener errorListener = error -> {
            activity.closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(getActivity(), null, activity.getResources().getString(R.string.system_error_try_later));
            // Unlike the leave-page error path, the spinner stops right away here.
            srlLeave.setRefreshing(false);
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, VolleyController.getCompanyBaseUrl(getContext()) + "leave/summary", null, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyController.getAuthHeader(getContext());
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        VolleyController.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    public void setupActionBar() {
        // Lets the method be called before onCreateView has built the helper; the title item alone
        // gets the leave tab text and dark gray color, and both side items are passed false.
        if (null != actionBarHelper) {
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, false);
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true, R.string.tab_leave, R.color.colorDarkGray, null);
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, false);
        }
    }
}
