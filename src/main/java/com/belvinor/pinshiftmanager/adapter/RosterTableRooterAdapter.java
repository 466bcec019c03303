/*
 * Fills one summary cell per employee row of the roster table with that employee's work, overtime,
 * leave and 418 totals. Each bind takes the row's day cells from the paired RosterTableAdaptor and
 * adds their rosters onto the employee's Balance. It then writes the lines the BalanceSetting
 * enables as small HTML strings and sizes every line so that the shown ones share a fixed height.
 * Data comes in through the constructor or setTeamRosterResultItems, and the setting through the
 * constructor or setBalanceSetting. Both setters rebind every row.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.model.Balance;
import com.belvinor.pinshiftmanager.model.BalanceSetting;
import com.belvinor.pinshiftmanager.model.Employee;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.TeamRosterResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RosterTableRooterAdapter extends RecyclerView.Adapter<RosterTableRooterAdapter.ViewHolder> {
    /**
     * Keyed by employee id. Its size also sets the row count, and binding indexes the employee
     * list by the same position, so the two must hold one entry per row in the same order.
     */
    private HashMap<Integer, Balance> employeeBalances;
    private List<Employee> employees;
    /**
     * Leave types are scanned on each bind only to pick the code shown as the title of the annual,
     * sick, rest and statutory lines.
     */
    private ArrayList<LeaveType> leaves;
    /**
     * Decides which lines show and whether each shows days or hours. setTeamRosterResultItems does
     * not replace it; only the constructor and setBalanceSetting set it.
     */
    private BalanceSetting balanceSetting;// roster setting

    /**
     * Kept only to read the screen density when row heights are set during binding.
     */
    private final Context context;
    /**
     * Supplies the per-day roster cells for the same row position that this adapter binds, so the
     * totals follow whatever that adapter currently holds.
     */
    private final RosterTableAdaptor tableAdaptor;

    public RosterTableRooterAdapter(Activity context,TeamRosterResult teamRosterResult, RosterTableAdaptor tableAdaptor) {
        this.context = context.getBaseContext();
        this.tableAdaptor = tableAdaptor;
        // With a null result every data field stays null, and getItemCount returns 0 until
        // setTeamRosterResultItems is called.
        if (teamRosterResult!=null) {
            this.leaves = teamRosterResult.getLeaves();
            this.employeeBalances = teamRosterResult.getEmployeeBalances();
            this.employees = teamRosterResult.getRostersEmployees();
            this.balanceSetting = teamRosterResult.getBalanceSetting();
        }
    }

    @NonNull
    @Override
    public RosterTableRooterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, because the RecyclerView
        // attaches the views it gets from this method itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_row_footer_layout,
                parent,
                false);
        return new RosterTableRooterAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RosterTableRooterAdapter.ViewHolder holder, int position) {
        // get employee data by current position
        Employee employee = this.employees.get(position);
        // The job nature picks the branch in every later step. Leave is summed only for
        // "full_time", 418 weeks only for "part_time", and any value other than "full_time" is
        // displayed with the part-time lines.
        String job_timing = employee.getCurrent_job().getJob_nature();
        // get employee balance data by employee id
        Balance balance = this.employeeBalances.get(employee.getId());
        // get   confirmed and pending roster list by binding position(employee row)
        List<HashMap<String, ArrayList<Roster>>> rostersList = this.tableAdaptor.getCellRowItems(position);
        // Both lists stay null when the table gives no cells for the row, and then no totals or
        // 418 weeks are counted.
        List<ArrayList<Roster>> confirmedRosterList = null;
        List<ArrayList<Roster>> pendingRosterList = null;
        if (rostersList != null) {
            confirmedRosterList = new ArrayList<>();
            pendingRosterList = new ArrayList<>();
            for (HashMap<String, ArrayList<Roster>> rosters : rostersList) {
                // Either value may be null when the map lacks the key. The null is still added so
                // that index i in both lists keeps pointing at the same day.
                ArrayList<Roster> confirmed = rosters.get("confirmed");
                ArrayList<Roster> pending = rosters.get("pending");

                confirmedRosterList.add(confirmed);
                pendingRosterList.add(pending);
            }
        }

        // get roster balance data
        TextView[] viewHolderTvs=holder.getTextViews();
        // leave titles are filled in from the configured leave types
        String[] titles=new String[]{
                "W","OT ",
                null,null,null,null,
                "418: ",
        };
        // Each flag writes its own slot, so when several leave types carry the same flag the last
        // one wins. If none carries a flag, its slot stays null and StringBuilder.append writes
        // the text "null".
        for (int j=0;j<this.leaves.size();j++) {
            LeaveType leave=this.leaves.get(j);
            if (leave.isIs_annual_leave()) {
                titles[2]=leave.getCode()+" ";
            }
            if (leave.isIs_sick_leave()) {
                titles[3]=leave.getCode()+" ";
            }
            if (leave.isIs_rest_day()) {
                titles[4]=leave.getCode()+" ";
            }
            if (leave.isIs_statutory_leave()) {
                titles[5]=leave.getCode()+" ";
            }

        }
        if (balance != null) {
            // The sums below add onto whatever actual values the Balance holds after this call.
            // That Balance is the same object on every bind of this employee.
            balance.initializeActualDayHour();
            if (confirmedRosterList != null) {
                for (int i = 0; i < confirmedRosterList.size(); i++) {
                    ArrayList<Roster> confirmedRosters = confirmedRosterList.get(i);
                    ArrayList<Roster> pendingRosters = pendingRosterList.get(i);
                    // For each day, confirmed rosters are used when there are any. Pending rosters
                    // count only when the confirmed list is null or empty, so a day is never
                    // counted twice.
                    if (confirmedRosters != null && confirmedRosters.size() > 0) {
                        for (int j = 0; j < confirmedRosters.size(); j++) {
                            Roster roster = confirmedRosters.get(j);
                            // A shift adds its hours and one working day only when its duration is
                            // set. Overtime is added separately, so a shift with overtime but no
                            // duration adds to overtime alone.
                            if (roster.getType() == Roster.Type.shift) {
                                if (roster.getDuration_hrs() != null) {
                                    balance.setActualWorkingHour(balance.getActualWorkingHour() + roster.getDuration_hrs());
                                    balance.setActualWorkingDay(balance.getActualWorkingDay() + 1.0);
                                }

                                if (roster.getOt_hrs() != null) {
                                    balance.setActualOt(balance.getActualOt() + roster.getOt_hrs());
                                }
                            } else if (roster.getType() == Roster.Type.leave) {
                                if(roster.getLeave_type() != null && job_timing.equals("full_time")) {
                                    LeaveType leaveType = roster.getLeave_type();

                                    if (leaveType.isIs_annual_leave()) {
                                        // The hour figure is recomputed from the running day total
                                        // rather than added to. For example, two one-day leaves
                                        // with 8 work hours per day give 2 days and then 16 hours.
                                        balance.setActualAlDay(balance.getActualAlDay() + roster.getLeave_count());
                                        balance.setActualAlHour(balance.getActualAlDay() * employee.getCurrent_job().getWork_hr_per_day());
                                    } else if (leaveType.isIs_sick_leave()) {
                                        balance.setActualSlDay(balance.getActualSlDay() + roster.getLeave_count());
                                        balance.setActualSlHour(balance.getActualSlDay() * employee.getCurrent_job().getWork_hr_per_day());
                                    } else if (leaveType.isIs_rest_day()) {
                                        // Rest and statutory leave, unlike annual and sick leave,
                                        // add the roster's own duration as hours. They assume that
                                        // duration is set on leave rosters.
                                        balance.setActualRHour(balance.getActualRHour() + roster.getDuration_hrs());
                                        balance.setActualRDay(balance.getActualRDay() + roster.getLeave_count());
                                    } else if (leaveType.isIs_statutory_leave()) {
                                        balance.setActualPlHour(balance.getActualPlHour() + roster.getDuration_hrs());
                                        balance.setActualPlDay(balance.getActualPlDay() + roster.getLeave_count());
                                    }
                                }
                            }
                        }
                    } else if (pendingRosters != null) {
                        for (int j = 0; j < pendingRosters.size(); j++) {
                            Roster roster = pendingRosters.get(j);
                            if (roster.getType() == Roster.Type.shift) {
                                if (roster.getDuration_hrs() != null) {
                                    balance.setActualWorkingHour(balance.getActualWorkingHour() + roster.getDuration_hrs());
                                    balance.setActualWorkingDay(balance.getActualWorkingDay() + 1.0);
                                }

                                if (roster.getOt_hrs() != null) {
                                    balance.setActualOt(balance.getActualOt() + roster.getOt_hrs());
                                }
                            } else if (roster.getType() == Roster.Type.leave) {
                                if(roster.getLeave_type() != null && job_timing.equals("full_time")) {
                                    LeaveType leaveType = roster.getLeave_type();
                                    if (leaveType.isIs_annual_leave()) {
                                        balance.setActualAlDay(balance.getActualAlDay() + roster.getLeave_count());
                                        balance.setActualAlHour(balance.getActualAlDay() * employee.getCurrent_job().getWork_hr_per_day());
                                    } else if (leaveType.isIs_sick_leave()) {
                                        balance.setActualSlDay(balance.getActualSlDay() + roster.getLeave_count());
                                        balance.setActualSlHour(balance.getActualSlDay() * employee.getCurrent_job().getWork_hr_per_day());

                                    } else if (leaveType.isIs_rest_day()) {
                                        balance.setActualRHour(balance.getActualRHour() + roster.getDuration_hrs());
                                        balance.setActualRDay(balance.getActualRDay() + roster.getLeave_count());
                                    } else if (leaveType.isIs_statutory_leave()) {
                                        balance.setActualPlHour(balance.getActualPlHour() + roster.getDuration_hrs());
                                        balance.setActualPlDay(balance.getActualPlDay() + roster.getLeave_count());
                                    }


                                }
                            }
                        }
                    }
                }

                // The 418 count is the number of whole 7-day blocks in which shift hours reach 18.
                // Integer division drops a partial last block, so 31 days give 4 blocks and days
                // 29 to 31 are not checked.
                if (job_timing.equals("part_time")) {
                    // count the weeks with at least 18 working hours
                    for (int i = 0; i < confirmedRosterList.size() / 7; i++) {
                        double workingHour = 0.0;
                        // The label lets the first point at which a week reaches 18 hours count
                        // that week once and move on to the next block. For example, shifts of 8,
                        // 8 and 4 hours reach 20 on the third shift and add 1.
                        week:
                        for (int j = i * 7; j < (i + 1) * 7; j++) {
                            if (j < confirmedRosterList.size()) {
                                ArrayList<Roster> confirmedRosters = confirmedRosterList.get(j);
                                ArrayList<Roster> pendingRosters = pendingRosterList.get(j);
                                // Within a week the same confirmed-else-pending choice is made per
                                // day, and only shifts with a duration add hours.
                                if (confirmedRosters != null && confirmedRosters.size() > 0) {
                                    for (int k = 0; k < confirmedRosters.size(); k++) {
                                        Roster roster = confirmedRosters.get(k);
                                        if (roster.getType() == Roster.Type.shift && roster.getDuration_hrs() != null) {
                                            workingHour += roster.getDuration_hrs();
                                            if (workingHour >= 18.0) {
                                                balance.setActual418(balance.getActual418() + 1.0);
                                                break week;
                                            }
                                        }
                                    }
                                } else if (pendingRosters != null) {
                                    for (int k = 0; k < pendingRosters.size(); k++) {
                                        Roster roster = pendingRosters.get(k);
                                        if (roster.getType() == Roster.Type.shift && roster.getDuration_hrs() != null) {
                                            workingHour += roster.getDuration_hrs();
                                            if (workingHour >= 18.0) {
                                                balance.setActual418(balance.getActual418() + 1.0);
                                                break week;
                                            }
                                        }
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
        // set cell item data
        int shownLineCount=0;
        // With no balance or no setting, every line is hidden and shownLineCount stays 0.
        if (balance != null && balanceSetting!=null) {
            if (job_timing.equals("full_time")) {
                // The order of the flags matches the ViewHolder's text views: work, OT, AL, SL,
                // rest, PL, 418. Full-time rows never show the 418 line.
                Boolean[] enables=new Boolean[]{
                        balanceSetting.getIs_enable_ft_working_hr_day(),//work
                        balanceSetting.getIs_enable_ft_working_ot_hr(),//ot
                        balanceSetting.getIs_enable_ft_al_hr_day(),//al
                        balanceSetting.getIs_enable_ft_sl_hr_day(),//sl
                        balanceSetting.getIs_enable_ft_r_hr_day(),//r
                        balanceSetting.getIs_enable_ft_pl_hr_day(),//pl
                        false,//418
                };
                holder.setVisibilities(enables);
                //work
                if (enables[0]) {
                    shownLineCount++;
                    StringBuilder workBalStr = new StringBuilder();
                    // The work line joins the "W" title with a "D " or "H " mode marker. Actual
                    // 5.0 against planned 6.0 in day mode becomes "WD <b>5</b> / 6" after
                    // removeDecimal.
                    if (balanceSetting.getIs_ft_working_day_mode()) {
                        workBalStr.append(titles[0]);
                        workBalStr.append("D ").append("<b>").append(balance.getActualWorkingDay()).append("</b>").append(" / ").append(balance.getPlannedWorkingDay());
                    } else {
                        workBalStr.append(titles[0]);
                        workBalStr.append("H ").append("<b>").append(balance.getActualWorkingHour()).append("</b>").append(" / ").append(balance.getPlannedWorkingHour());
                    }
                    holder.getTv_work_bal().setText(Html.fromHtml(removeDecimal(workBalStr).toString()));
                }


                //ot
                if (enables[1]) {
                    shownLineCount++;
                    // Overtime has no planned value, so only the actual hours are shown in bold.
                    StringBuilder ot_bal = new StringBuilder().append(titles[1]).append("<b>").append(balance.getActualOt()).append("</b>").append(" Hr(s)");
                    holder.getTv_ot_bal().setText(Html.fromHtml(removeDecimal(ot_bal).toString()));
                }

                //al
                if (enables[2]) {
                    shownLineCount++;
                    StringBuilder al_bal = new StringBuilder();
                    al_bal.append(titles[2]);
                    // Each leave line picks between its day figures and its hour figures from its
                    // own mode flag in the setting. Its title is the code found in the leave-type
                    // scan.
                    if (balanceSetting.getIs_ft_al_day_mode()) {
                        al_bal.append("<b>").append(balance.getActualAlDay()).append("</b>").append(" / ").append(balance.getPlannedAlDay()).append(" D(s)");
                    } else {
                        al_bal.append("<b>").append(balance.getActualAlHour()).append("</b>").append(" / ").append(balance.getPlannedAlHour()).append(" Hr(s)");
                    }
                    holder.getTv_al_bal().setText(Html.fromHtml(removeDecimal(al_bal).toString()));
                }
                //sl
                if (enables[3]) {
                    shownLineCount++;
                    StringBuilder sl_bal = new StringBuilder();
                    sl_bal.append(titles[3]);
                    if (balanceSetting.getIs_ft_sl_day_mode()) {
                        sl_bal.append("<b>").append(balance.getActualSlDay()).append("</b>").append(" / ").append(balance.getPlannedSlDay()).append(" D(s)");
                    } else {
                        sl_bal.append("<b>").append(balance.getActualSlHour()).append("</b>").append(" / ").append(balance.getPlannedSlHour()).append(" Hr(s)");
                    }
                    holder.getTv_sl_bal().setText(Html.fromHtml(removeDecimal(sl_bal).toString()));
                }

                //r
                if (enables[4]) {
                    shownLineCount++;
                    StringBuilder r_bal = new StringBuilder();
                    r_bal.append(titles[4]);
                    if (balanceSetting.getIs_ft_r_day_mode()) {
                        r_bal.append("<b>").append(balance.getActualRDay()).append("</b>").append(" / ").append(balance.getPlannedRDay()).append(" D(s)");
                    } else {
                        r_bal.append("<b>").append(balance.getActualRHour()).append("</b>").append(" / ").append(balance.getPlannedRHour()).append(" Hr(s)");
                    }
                    holder.getTv_rest_bal().setText(Html.fromHtml(removeDecimal(r_bal).toString()));
                }

                //pl
                if (enables[5]) {
                    shownLineCount++;
                    StringBuilder pl_bal = new StringBuilder();
                    pl_bal.append(titles[5]);
                    if (balanceSetting.getIs_ft_pl_day_mode()) {
                        pl_bal.append("<b>").append(balance.getActualPlDay()).append("</b>").append(" / ").append(balance.getPlannedPlDay()).append(" D(s)");
                    } else {
                        pl_bal.append("<b>").append(balance.getActualPlHour()).append("</b>").append(" / ").append(balance.getPlannedPlHour()).append(" Hr(s)");
                    }
                    holder.getTv_pl_bal().setText(Html.fromHtml(removeDecimal(pl_bal).toString()));
                }
            } else {
                // Part-time rows can show only the work, OT and 418 lines. The four leave lines
                // are always hidden here even though leave codes were gathered.
                Boolean[] enables=new Boolean[]{
                        balanceSetting.getIs_enable_pt_working_hr_day(),//work
                        balanceSetting.getIs_enable_pt_working_ot_hr(),//ot
                        false,//al
                        false,//sl
                        false,//r
                        false,//pl
                        balanceSetting.getIs_enable_pt_418(),//418
                };
                holder.setVisibilities(enables);
                //work
                if (enables[0]) {
                    shownLineCount++;
                    StringBuilder workBalStr = new StringBuilder();
                    if (balanceSetting.getIs_pt_working_day_mode()) {
                        workBalStr.append(titles[0]);
                        workBalStr.append("D ").append("<b>").append(balance.getActualWorkingDay()).append("</b>").append(" / ").append(balance.getPlannedWorkingDay());
                    } else {
                        workBalStr.append(titles[0]);
                        workBalStr.append("H ").append("<b>").append(balance.getActualWorkingHour()).append("</b>").append(" / ").append(balance.getPlannedWorkingHour());
                    }
                    holder.getTv_work_bal().setText(Html.fromHtml(removeDecimal(workBalStr).toString()));
                }


                //ot
                if (enables[1]) {
                    shownLineCount++;
                    StringBuilder ot_bal = new StringBuilder().append(titles[1]).append("<b>").append(balance.getActualOt()).append("</b>").append(" Hr(s)");
                    holder.getTv_ot_bal().setText(Html.fromHtml(removeDecimal(ot_bal).toString()));
                }
                //418
                if (enables[6]) {
                    shownLineCount++;
                    // The 418 count is the number of qualifying weeks found in the part-time pass.
                    // It is shown with a "Wk(s)" suffix.
                    StringBuilder four_one_eight_bal = new StringBuilder().append(titles[6]).append("<b>").append(balance.getActual418()).append("</b>").append(" Wk(s)");
                    holder.getTv_418_bal().setText(Html.fromHtml(removeDecimal(four_one_eight_bal).toString()));
                }
            }
        } else {
            // The array holds seven entries so that setVisibilities, which ignores arrays of any
            // other length, actually hides all views.
            holder.setVisibilities(new Boolean[]{false, false, false, false, false, false, false});
        }

        // A height of 8 raw pixels is kept when no line is shown.
        int boxHeight=8;
        //用50来算高度
        if (shownLineCount>0)boxHeight=(int) (50/shownLineCount * context.getResources().getDisplayMetrics().density);
        // Every one of the seven views gets the height, including hidden ones, so a later bind
        // that shows them again finds it already set.
        for (TextView tv :viewHolderTvs) {
            ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
            layoutParams.height=boxHeight;
            tv.setLayoutParams(layoutParams);
        }


    }// onBindViewHolder
    /**
     * Removes each ".0" that is not followed by a digit. For example "W D <b>5.0</b> / 6.0"
     * becomes "W D <b>5</b> / 6". The loop ends once no such ".0" is left in the builder, which
     * is changed in place and returned.
     */
    public StringBuilder removeDecimal(StringBuilder sb){
        int indexA = sb.indexOf(".0");
        while (indexA!=-1){
            // A digit right after ".0" means the zero is part of a longer fraction, such as
            // "2.06". That text is kept, and the search resumes after it.
            if (indexA + 2 < sb.length() && Character.isDigit(sb.charAt(indexA + 2))) {
                indexA = sb.indexOf(".0", indexA + 2);
            } else {
                // After the two characters are removed, the following text shifts left, so the
                // next search starts from the same index.
                sb.replace(indexA, indexA + 2,"");// 删除小时前面.0
                indexA = sb.indexOf(".0", indexA);
            }
        }
        return sb;
    }
    @Override
    public int getItemCount() {
        // The row count follows the balance map, not the employee list. A null map gives no rows.
        return this.employeeBalances == null ? 0 : this.employeeBalances.size();
    }

    /**
     * Data and leave types are replaced together while the current BalanceSetting is kept, and
     * every row is rebound.
     */
    public void setTeamRosterResultItems(TeamRosterResult data) {
        this.employeeBalances = data.getEmployeeBalances();
        this.employees = data.getRostersEmployees();
        this.leaves = data.getLeaves();
        notifyDataSetChanged();
    }

    /**
     * A new setting can change which lines show, their modes and their heights, so all rows are
     * rebound.
     */
    public void setBalanceSetting(BalanceSetting balanceSetting) {
        this.balanceSetting=balanceSetting;
        notifyDataSetChanged();
    }

    /**
     * Holds the seven summary lines of one row. Their array order is the index order used by the
     * visibility arrays built during binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_work_bal;
        private final TextView tv_ot_bal;
        private final TextView tv_al_bal;
        private final TextView tv_sl_bal;
        private final TextView tv_rest_bal;
        private final TextView tv_pl_bal;
        private final TextView tv_418_bal;
        private final TextView[] textViews;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_work_bal = itemView.findViewById(R.id.tv_work_bal);
            tv_ot_bal = itemView.findViewById(R.id.tv_ot_bal);
            tv_al_bal = itemView.findViewById(R.id.tv_al_bal);
            tv_sl_bal = itemView.findViewById(R.id.tv_sl_bal);
            tv_rest_bal = itemView.findViewById(R.id.tv_rest_bal);
            tv_pl_bal = itemView.findViewById(R.id.tv_pl_bal);
            tv_418_bal = itemView.findViewById(R.id.tv_418_bal);
            this.textViews=new TextView[]{
                    tv_work_bal,
                    tv_ot_bal,
                    tv_al_bal,
                    tv_sl_bal,
                    tv_rest_bal,
                    tv_pl_bal,
                    tv_418_bal,
            };
        }

        /**
         * Arrays of any other length are ignored and visibility stays as it was. A null entry
         * would fail when unboxed.
         */
        public void setVisibilities(Boolean[] visibilities) {
            if (visibilities.length==textViews.length) {
                for (int i=0;i<visibilities.length;i++) {
                    // Hidden lines use GONE rather than INVISIBLE, so they take no space in the
                    // row.
                    if (visibilities[i]){
                        textViews[i].setVisibility(View.VISIBLE);
                    }else{
                        textViews[i].setVisibility(View.GONE);
                    }
                }
            }
        }

        public int getViewCount() {
            return textViews.length;
        }

        public TextView getTv_work_bal() {
            return tv_work_bal;
        }

        public TextView getTv_ot_bal() {
            return tv_ot_bal;
        }

        public TextView getTv_al_bal() {
            return tv_al_bal;
        }

        public TextView getTv_sl_bal() {
            return tv_sl_bal;
        }

        public TextView getTv_rest_bal() {
            return tv_rest_bal;
        }

        public TextView getTv_pl_bal() {
            return tv_pl_bal;
        }

        public TextView getTv_418_bal() {
            return tv_418_bal;
        }

        public TextView[] getTextViews() {
            return textViews;
        }
    }
}
