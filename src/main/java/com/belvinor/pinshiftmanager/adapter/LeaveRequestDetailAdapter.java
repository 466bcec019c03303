/*
 * Binds leave requests to list rows: an employee photo or initial, localized name and leave type,
 * date range, amount taken, reference number and a colored status card. Tapping a row whose status
 * is not "cancelled" opens a dialog whose approve, reject and cancel buttons follow the flags from
 * setPermission. Each button posts the request id to a leave endpoint through Volley and then
 * dismisses the dialog. A successful reply makes the owning LeaveFragment reload through
 * onRefresh. Failures close the hosting TabBarActivity's progress bar and show an error dialog.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.fragment.LeaveFragment;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.LeaveDetail;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LeaveRequestDetailAdapter extends RecyclerView.Adapter<LeaveRequestDetailAdapter.ViewHolder> {
    /**
     * Rows read straight from this reference, which setAll replaces with a filtered list;
     * getItemCount and onBindViewHolder always use the current one.
     */
    ArrayList<LeaveDetail> dataLeaveRequests;
    Context context;

    /**
     * The listeners cast this to TabBarActivity to close its progress bar, so the adapter must be
     * hosted by that activity.
     */
    FragmentActivity activity;
    View view;
    /**
     * The constructor types it as LeaveFragment but setAll accepts any Fragment; the success
     * branches cast it back to LeaveFragment, so only a LeaveFragment works here.
     */
    Fragment fragment;

    /**
     * All three start false, so until setPermission is called every button is hidden and tapping a
     * row shows nothing.
     */
    boolean canApproveLeave, canRejectLeave, canCancelLeave;
    /**
     * Holds the adapter position of the last row tapped, written inside the click listener before
     * the dialog is built.
     */
    private int position;

    public LeaveRequestDetailAdapter(ArrayList<LeaveDetail> dataLeaveRequests, Context context, LeaveFragment fragment, FragmentActivity activity, View view) {
        this.dataLeaveRequests = dataLeaveRequests;
        this.context = context;
        this.activity = activity;
        this.view = view;
        this.fragment = fragment;
    }

    /**
     * Only swaps the list and fragment references; the caller must notify the adapter afterwards
     * for rows to redraw.
     */
    public void setAll(Fragment fragment, ArrayList<LeaveDetail> leaveDetailList) {
        this.dataLeaveRequests = leaveDetailList;
        this.fragment = fragment;
    }

    /**
     * The flags are read when a row is tapped, not when it is bound, so new values apply to the
     * next tap without rebinding.
     */
    public void setPermission(boolean canApproveLeave, boolean canRejectLeave, boolean canCancelLeave) {
        this.canApproveLeave = canApproveLeave;
        this.canRejectLeave = canRejectLeave;
        this.canCancelLeave = canCancelLeave;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_leave_detail, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A null entry skips all binding below, so the reused holder keeps whatever the previous
        // row showed.
        LeaveDetail leaveDetail = dataLeaveRequests.get(position);

        if (leaveDetail != null) {

            // The fallback avatar is the first character of the display name, so the name must be
            // non-empty or charAt(0) throws.
            String IconName = (leaveDetail.getEmployee().getDisplay_name()).charAt(0) + "";

            // get image
            String imageServerURL = leaveDetail.getEmployee().getPhoto();
            // Both views get an explicit visibility on every bind because holders are reused;
            // INVISIBLE keeps the hidden view's space in the layout.
            if (imageServerURL != null) {
                holder.staffIcon.setVisibility(View.VISIBLE);
                holder.iconStaffName.setVisibility(View.INVISIBLE);
                VolleyController.getInstance(context).loadPhotoToView(context, false, imageServerURL, holder.staffIcon);
            } else {
                holder.iconStaffName.setVisibility(View.VISIBLE);
                holder.staffIcon.setVisibility(View.INVISIBLE);
                holder.iconStaffName.setText(IconName);
            }

            holder.txtStaffName.setText(leaveDetail.getEmployee().getLocalized_name());
            holder.txtLeaveName.setText(leaveDetail.getLeave_type().getLocalized_name());

            String dateTextFr = leaveDetail.getFr_date();
            String dateTextTo = leaveDetail.getTo_date();
            // A same-day leave collapses to one formatted date and null is used as the "single
            // date" marker; a different end date formats both ends. When the start date is null,
            // both raw values pass through unformatted.
            if (dateTextFr != null)
                if (!dateTextFr.equals(dateTextTo)) {
                    dateTextFr = Utils.codeDateStringToReadDateString(context, dateTextFr);
                    dateTextTo = Utils.codeDateStringToReadDateString(context, dateTextTo);
                } else {
                    dateTextFr = Utils.codeDateStringToReadDateString(context, dateTextFr);
                    dateTextTo = null;
                }

            String dateTextFrTo;
            if (dateTextTo != null) {
                // A range is joined as "from <dummy_short> to"; a single date is shown alone.
                dateTextFrTo = dateTextFr + " " + context.getResources().getString(R.string.dummy_short) + " " + dateTextTo;
            } else {
                dateTextFrTo = dateTextFr;
            }
            holder.txtLeaveDateRange.setText(dateTextFrTo);

            String txtLeaveCount;
            // Time-off types show hours plus a late-in or early-out label; other types show days.
            // For example, total_hrs 2 with "before" gives take, "2", unit_hours, dummy_short and
            // late_in joined by spaces.
            if (leaveDetail.getLeave_type().isTimeOff()) {
                // timeOff
                txtLeaveCount = context.getResources().getString(R.string.take) + " " + leaveDetail.getTotal_hrs().toString() + " " + context.getResources().getString(R.string.unit_hours) + " " + context.getResources().getString(R.string.dummy_short) + " ";

                // For time-off types the before/after value must be non-null; any value other than
                // "before" or "after" appends the x_recycler_data_empty text.
                if (leaveDetail.getTimeoff_before_after().equals("before")) {
                    txtLeaveCount += context.getResources().getString(R.string.late_in);
                } else if (leaveDetail.getTimeoff_before_after().equals("after")) {
                    txtLeaveCount += context.getResources().getString(R.string.early_out);
                } else {
                    txtLeaveCount += context.getResources().getString(R.string.x_recycler_data_empty);
                }

            } else {
                // Leave
                txtLeaveCount = context.getResources().getString(R.string.take) + " " + leaveDetail.getTotal_days().toString() + " " + context.getResources().getString(R.string.days);
            }
            holder.txtLeaveCount.setText(txtLeaveCount);

            holder.txtLeaveRequestCode.setText(String.valueOf(leaveDetail.getRef_num()));
            holder.txtLeaveStatus.setText(leaveDetail.getLocalized_status());

            // status_color must be a string Color.parseColor accepts, such as "#RRGGBB", or it
            // throws IllegalArgumentException.
            holder.cvStatus.setCardBackgroundColor(Color.parseColor(leaveDetail.getStatus_color()));

            // The listener is set again on every bind and captures this bind's leaveDetail and
            // position.
            holder.itemView.setOnClickListener(v -> {

                // Cancelled requests ignore taps entirely.
                if (!leaveDetail.getStatus().equals("cancelled")) {

                    setPosition(position);

                    final Dialog dialog = new Dialog(activity);
                    // The transparent window background lets the layout's own shape show. The
                    // title feature is requested before setContentView because Android requires
                    // window features to be set before content is added.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_leave_request_detail_approval);

                    Button btn_approve = dialog.findViewById(R.id.btn_dialog_leave_request_detail_approval_approve);
                    Button btn_reject = dialog.findViewById(R.id.btn_dialog_leave_request_detail_approval_reject);
                    Button btn_cancel = dialog.findViewById(R.id.btn_dialog_leave_request_detail_approval_cancel);

                    // settings edit
                    btn_approve.setVisibility(canApproveLeave ? View.VISIBLE : View.GONE);
                    btn_reject.setVisibility(canRejectLeave ? View.VISIBLE : View.GONE);
                    btn_cancel.setVisibility(canCancelLeave ? View.VISIBLE : View.GONE);

                    // For an already approved or rejected request, approve and reject are hidden
                    // whatever the permissions, which leaves at most cancel.
                    if (leaveDetail.getStatus().equals("approved") || leaveDetail.getStatus().equals("rejected")) {
                        btn_approve.setVisibility(View.GONE);
                        btn_reject.setVisibility(View.GONE);
                    }

                    // on click listener
                    btn_approve.setOnClickListener(view -> {
                        // api approve
                        leave_approve(leaveDetail);

                        // The request runs asynchronously, so the dialog closes at once and the
                        // outcome arrives later through the listeners in leave_approve.
                        dialog.dismiss();
                    });
                    btn_reject.setOnClickListener(view -> {
                        // api reject
                        leave_reject(leaveDetail);

                        dialog.dismiss();
                    });
                    btn_cancel.setOnClickListener(view -> {
                        // api cancel
                        leave_cancel(leaveDetail);

                        dialog.dismiss();
                    });

                    // The dialog appears only when at least one action is visible, so a tap with
                    // no permitted action does nothing.
                    if (btn_approve.getVisibility() == View.VISIBLE || btn_reject.getVisibility() == View.VISIBLE || btn_cancel.getVisibility() == View.VISIBLE) {
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which after filtering may be shorter than the full leave list.
        return dataLeaveRequests.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {

        //remove longClickEvent
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView staffIcon;
        TextView txtLeaveDateRange, txtLeaveCount, txtLeaveRequestCode, txtLeaveStatus, iconStaffName, txtStaffName, txtLeaveName;
        CardView cvStatus;

        public ViewHolder(View v) {
            super(v);

            staffIcon = v.findViewById(R.id.ic_viewHolder_leave_detail_icon);
            iconStaffName = v.findViewById(R.id.tv_viewHolder_leave_detail_icon_staff_name);
            // name
            txtStaffName = v.findViewById(R.id.tv_viewHolder_leave_detail_staff_name);
            txtLeaveName = v.findViewById(R.id.tv_viewHolder_leave_detail_name);
            txtLeaveCount = v.findViewById(R.id.tv_viewHolder_leave_detail_count);

            // date
            txtLeaveDateRange = v.findViewById(R.id.tv_viewHolder_leave_detail_date_range);

            txtLeaveRequestCode = v.findViewById(R.id.tv_viewHolder_leave_detail_ref_number);
            txtLeaveStatus = v.findViewById(R.id.tv_viewHolder_leave_detail_detail_status);

            cvStatus = v.findViewById(R.id.cv_viewHolder_leave_detail_status);
        }
    }

    /**
     * Posts {"id": id} to the company base URL plus "leave/approve". A reply counts as success
     * only when status equals "ok" ignoring case and data is present and non-null; the list is
     * then refreshed and a toast shown. If status is "ok" but data is missing, nothing visible
     * happens. An "error" status with a message opens an error dialog built from the reply.
     */
    public void leave_approve(LeaveDetail leaveDetail) {

        Response.Listener<JSONObject> responseListener = response -> {

            if (response == null) {

                ((TabBarActivity) activity).closeProgressBar();
                DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
                return;
            }

            try {

                if (response.has("status") && !response.isNull("status") && response.getString("status").equalsIgnoreCase("ok")) {

                    if (response.has("data") && !response.isNull("data")) {

                        // The result is discarded, but the call throws if data is not a JSON
                        // object, which sends the reply to the generic error in the catch block.
                        response.getJSONObject("data");

                        // reload the leave list
                        ((LeaveFragment) fragment).onRefresh();
                        FancyToast.makeText(context, context.getResources().getString(R.string.approve_succeeded), 50000, FancyToast.SUCCESS, false).show();
                    }

                } else {

                    if (Utils.checkJsonNotNull(response, "status")) {

                        if (response.getString("status").equalsIgnoreCase("error")) {

                            if (response.has("message") && !response.isNull("message")) {

                                ((TabBarActivity) activity).closeProgressBar();
                                DialogHelper.ErrorMessageAlert(activity, response, null);
                            }
                        }
                    }
                }
            } catch (Exception e) {

                ((TabBarActivity) activity).closeProgressBar();
                // Any exception in the branches above ends here with the generic system error,
                // whether it is a JSON type mismatch or a failed cast of fragment or activity.
                DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
            }
        };

        // Covers network failures, HTTP error codes and timeouts after the retry is used up.
        Response.ErrorListener errorListener = error -> {


            ((TabBarActivity) activity).closeProgressBar();
            DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
        };

        Map<String, Object> params = new HashMap<>();
        params.put("id", leaveDetail.getId());

        JSONObject json_params = new JSONObject(params);

        // getHeaders is overridden so every attempt, the retry included, carries the auth header
        // from VolleyController.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, VolleyController.getCompanyBaseUrl(context) + "leave/approve", json_params, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyController.getAuthHeader(activity);
            }
        };

        // Volley's DefaultRetryPolicy grows the timeout by timeout times the multiplier on each
        // retry. With 10000 ms, one retry and the default multiplier of 1, the attempts wait 10000
        // ms and then 20000 ms, about 30 seconds at worst.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyController.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Works exactly like leave_approve but posts to "leave/reject" and shows the reject_succeeded
     * toast on success.
     */
    public void leave_reject(LeaveDetail leaveDetail) {

        Response.Listener<JSONObject> responseListener = response -> {

            if (response == null) {

                ((TabBarActivity) activity).closeProgressBar();
                DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
                return;
            }

            try {

                if (response.has("status") && !response.isNull("status") && response.getString("status").equalsIgnoreCase("ok")) {

                    if (response.has("data") && !response.isNull("data")) {

                        response.getJSONObject("data");

                        // reload the leave list
                        ((LeaveFragment) fragment).onRefresh();
                        // Reached only when status is "ok" and data is a non-null JSON object; the
                        // refresh reloads the list so the rejected request shows its new status.
                        FancyToast.makeText(context, context.getResources().getString(R.string.reject_succeeded), 50000, FancyToast.SUCCESS, false).show();
                    }

                } else {

                    if (Utils.checkJsonNotNull(response, "status")) {

                        if (response.getString("status").equalsIgnoreCase("error")) {

                            if (response.has("message") && !response.isNull("message")) {

                                ((TabBarActivity) activity).closeProgressBar();
                                DialogHelper.ErrorMessageAlert(activity, response, null);
                            }
                        }
                    }
                }
            } catch (Exception e) {

                ((TabBarActivity) activity).closeProgressBar();
                DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
            }
        };

        Response.ErrorListener errorListener = error -> {


            ((TabBarActivity) activity).closeProgressBar();
            DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
        };

        Map<String, Object> params = new HashMap<>();
        params.put("id", leaveDetail.getId());

        JSONObject json_params = new JSONObject(params);

        // The body carries only the request id; the server picks the action from the endpoint
        // path.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, VolleyController.getCompanyBaseUrl(context) + "leave/reject", json_params, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyController.getAuthHeader(activity);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyController.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Works exactly like leave_approve but posts to "leave/cancel". The row dialog offers this
     * action even for approved or rejected requests.
     */
    public void leave_cancel(LeaveDetail leaveDetail) {

        Response.Listener<JSONObject> responseListener = response -> {

            if (response == null) {

                ((TabBarActivity) activity).closeProgressBar();
                DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
                return;
            }

            try {

                if (response.has("status") && !response.isNull("status") && response.getString("status").equalsIgnoreCase("ok")) {

                    if (response.has("data") && !response.isNull("data")) {

                        response.getJSONObject("data");

                        // reload the leave list
                        ((LeaveFragment) fragment).onRefresh();
                        // After a successful cancel the refreshed list shows the request as
                        // cancelled, and from then on tapping its row does nothing.
                        FancyToast.makeText(context, context.getResources().getString(R.string.cancel_succeeded), 50000, FancyToast.SUCCESS, false).show();
                    }

                } else {

                    if (Utils.checkJsonNotNull(response, "status")) {

                        if (response.getString("status").equalsIgnoreCase("error")) {

                            if (response.has("message") && !response.isNull("message")) {

                                ((TabBarActivity) activity).closeProgressBar();
                                DialogHelper.ErrorMessageAlert(activity, response, null);
                            }
                        }
                    }
                }
            } catch (Exception e) {

                ((TabBarActivity) activity).closeProgressBar();
                DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
            }
        };

        Response.ErrorListener errorListener = error -> {


            ((TabBarActivity) activity).closeProgressBar();
            DialogHelper.ErrorMessageAlert(activity, null, activity.getResources().getString(R.string.system_error_try_later));
        };

        Map<String, Object> params = new HashMap<>();
        params.put("id", leaveDetail.getId());

        JSONObject json_params = new JSONObject(params);

        // The same 10000 ms, one-retry policy as the other two actions applies below.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, VolleyController.getCompanyBaseUrl(context) + "leave/cancel", json_params, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyController.getAuthHeader(activity);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyController.getInstance(context).addToRequestQueue(request);
    }
}
