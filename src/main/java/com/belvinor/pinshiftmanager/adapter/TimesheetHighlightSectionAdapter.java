/*
 * Renders one date's timesheet entries for an employee as a section of a sectioned RecyclerView.
 * The header shows the date and an optional add button, and sizes an inner list; each item shows
 * one TimesheetRoster. Items take one of two paths: shift-like entries show store, shift code and
 * scheduled, actual and adjusted times, while leave entries show leave names and day counts. Both
 * paths end with a coloured status chip. setPermission and setOnClickListener must be called
 * before binding, because the bind methods read the permission flags and invoke the shared
 * listener before opening the editor in the owning TimesheetEmployeeFragment.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.fragment.TimesheetEmployeeFragment;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.TimesheetRoster;
import com.belvinor.pinshiftmanager.viewHolder.TimesheetHighlightContentViewHolder;
import com.belvinor.pinshiftmanager.viewHolder.TimesheetHighlightHeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The bind methods read fields set by the constructor: arrTimesheetRoster drives the item count
 * and item positions, while date and currentEmployee drive the header.
 */
public class TimesheetHighlightSectionAdapter extends Section {

    /**
     * Both flags stay false until setPermission runs, which hides the header's add button and each
     * item's more icon, and attaches no add or edit click handlers.
     */
    private boolean canCreateTimesheet;
    private boolean canEditTimesheet;

    FragmentActivity activity;
    ArrayList<TimesheetRoster> arrTimesheetRoster;
    String date;
    EmployeeSearch currentEmployee;
    ArrayList<Store> stores;
    String today;

    TimesheetEmployeeFragment timesheetEmployeeFragment;

    /**
     * Shared listener called first on every add or edit click, before the fragment's editor opens;
     * it is dereferenced directly, so it must be set whenever either permission is granted.
     */
    View.OnClickListener onClickListener;

    public TimesheetHighlightSectionAdapter(FragmentActivity activity, String date,
                                            ArrayList<TimesheetRoster> arrTimesheetRoster, EmployeeSearch currentEmployee,
                                            ArrayList<Store> stores, String today, TimesheetEmployeeFragment timesheetEmployeeFragment) {
        // The item layout is the card and the header layout is the date row; the Section base
        // inflates these for getItemViewHolder and getHeaderViewHolder.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.view_holder_timesheet_highlight_by_date_content_cardview)
                .headerResourceId(R.layout.view_holder_timesheet_highlight_by_date_content)
                .build());

        this.activity = activity;
        this.arrTimesheetRoster = arrTimesheetRoster;
        this.date = date;
        this.currentEmployee = currentEmployee;
        this.stores = stores;
        this.today = today;

        this.timesheetEmployeeFragment = timesheetEmployeeFragment;
    }

    public void setPermission(boolean canCreateTimesheet, boolean canEditTimesheet) {
        this.canCreateTimesheet = canCreateTimesheet;
        this.canEditTimesheet = canEditTimesheet;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getContentItemsTotal() {
        // The list is held by reference, not copied, so the count follows whatever the caller
        // keeps in it; an empty list leaves the section with only its header.
        return this.arrTimesheetRoster.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new TimesheetHighlightContentViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimesheetHighlightContentViewHolder itemHolder = (TimesheetHighlightContentViewHolder) holder;

        TimesheetRoster currentTimesheetRoster = arrTimesheetRoster.get(position);
        View view = itemHolder.itemView;

        TextView tvTimesheetStore = itemHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_store_name);
        TextView tvTimesheetShiftCode = itemHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_shift_code);
        TextView tvTimesheetScheduled = itemHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_scheduled);
        TextView tvTimesheetActual = itemHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_actual);
        TextView tvTimesheetAdjusted = itemHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_adjusted);
        TextView tvTimesheetTotal = itemHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_total);
        TextView tvTimesheetStatus = itemHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_status);
        ImageView ivTimesheetMore = itemHolder.itemView.findViewById(R.id.iv_view_holder_timesheet_highlight_by_date_content_more);

        if(currentTimesheetRoster != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // editing is allowed.
            ivTimesheetMore.setVisibility(canEditTimesheet ? View.VISIBLE : View.INVISIBLE);
            if(canEditTimesheet) {
                // The click passes this very roster instance, not a copy, together with the
                // clicked view, and asks for "edit" mode.
                view.setOnClickListener(v -> {
                    onClickListener.onClick(v);
                    timesheetEmployeeFragment.showTimesheetEditor("edit", currentTimesheetRoster, v);
                });
            }

            // Visibility is reset first because a recycled row may have hidden the store line for
            // an earlier entry.
            tvTimesheetStore.setVisibility(View.VISIBLE);
            // Shift entries (or entries adjusted to a shift) show times; everything else is shown as leave
            if((currentTimesheetRoster.getType() != null && currentTimesheetRoster.getType().equalsIgnoreCase("shift"))
                    || currentTimesheetRoster.getAdj_store_shift() != null) {
                if(currentTimesheetRoster.getStore() != null) {
                    tvTimesheetStore.setText(currentTimesheetRoster.getStore().getNameMustHave());
                } else {
                    tvTimesheetStore.setVisibility(View.GONE);
                }

                // An adjusted shift wins over the planned shift type, for both the code text and
                // its colour.
                if(currentTimesheetRoster.getAdj_store_shift() != null) {
                    tvTimesheetShiftCode.setVisibility(View.VISIBLE);
                    tvTimesheetShiftCode.setText(currentTimesheetRoster.getAdj_store_shift().getCode());
                    tvTimesheetShiftCode.setTextColor(currentTimesheetRoster.getAdj_store_shift().getColor());
                } else if(currentTimesheetRoster.getShift_type() != null) {
                    tvTimesheetShiftCode.setVisibility(View.VISIBLE);
                    tvTimesheetShiftCode.setText(currentTimesheetRoster.getShift_type().getCode());
                    tvTimesheetShiftCode.setTextColor(currentTimesheetRoster.getShift_type().getColor());
                } else {
                    tvTimesheetShiftCode.setVisibility(View.GONE);
                }

                // Scheduled column: the strings are assigned only after both parse calls succeed,
                // so one ParseException leaves both empty. A start whose time part is 09:30:00
                // shows as 09:30, joined to the end time by the dummy_short string.
                String startTime = "";
                String endTime = "";
                String timestampPattern = "yyyy-MM-dd HH:mm:ss";
                String timePattern = "HH:mm";
                // Locale.US fixes digits and parsing whatever the device locale is.
                SimpleDateFormat timestampFormatter = new SimpleDateFormat(timestampPattern, Locale.US);
                SimpleDateFormat timeFormatter = new SimpleDateFormat(timePattern, Locale.US);

                try {
                    Date start = currentTimesheetRoster.getStart() == null ? null : timestampFormatter.parse(currentTimesheetRoster.getStart());
                    Date end = currentTimesheetRoster.getEnd() == null ? null : timestampFormatter.parse(currentTimesheetRoster.getEnd());
                    startTime = start != null ? timeFormatter.format(start) : "";
                    endTime = end != null ? timeFormatter.format(end) : "";
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvTimesheetScheduled.setText(startTime + activity.getResources().getString(R.string.dummy_short) + endTime);

                String actualStartTime = "";
                String actualEndTime = "";
                try {
                    // Actual times come from the clock-in and clock-out records. Each datetime is
                    // first copied into the roster's actual_start or actual_end field, which
                    // changes the shared model object, and is then parsed. A bad end leaves an
                    // already formatted start in place.
                    if(currentTimesheetRoster.getStart_timeclock() != null && currentTimesheetRoster.getStart_timeclock().getDatetime() != null) {
                        currentTimesheetRoster.setActual_start(currentTimesheetRoster.getStart_timeclock().getDatetime());
                        Date start = timestampFormatter.parse(currentTimesheetRoster.getActual_start());
                        actualStartTime = start != null ? timeFormatter.format(start) : "";
                    }
                    if(currentTimesheetRoster.getEnd_timeclock() != null && currentTimesheetRoster.getEnd_timeclock().getDatetime() != null) {
                        currentTimesheetRoster.setActual_end(currentTimesheetRoster.getEnd_timeclock().getDatetime());
                        Date end = timestampFormatter.parse(currentTimesheetRoster.getActual_end());
                        actualEndTime = end != null ? timeFormatter.format(end) : "";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvTimesheetActual.setText(actualStartTime + activity.getResources().getString(R.string.dummy_short) + actualEndTime);

                // An unplanned leave with an adjusted leave type replaces times with the leave
                // code and a day total.
                if(currentTimesheetRoster.getShift_status() != null
                        && currentTimesheetRoster.getShift_status().toLowerCase().equalsIgnoreCase("unplanned_leave")
                        && currentTimesheetRoster.getAdj_leave_type() != null) {
                    tvTimesheetAdjusted.setText(currentTimesheetRoster.getAdj_leave_type().getCode());
                    String timesheetTotal = "";
                    // Example: an adjusted count of 1 with meridiem pm gives 1, the days string
                    // and (PM). A meridiem other than am or pm adds nothing, and a null count
                    // leaves only the meridiem part.
                    timesheetTotal += currentTimesheetRoster.getAdj_leave_count() != null ? currentTimesheetRoster.getAdj_leave_count() + " "+ activity.getResources().getString(R.string.days) : "";
                    timesheetTotal += currentTimesheetRoster.getAdj_leave_meridiem() != null ?
                            currentTimesheetRoster.getAdj_leave_meridiem().toLowerCase().equalsIgnoreCase("am") ? " (AM)" : currentTimesheetRoster.getAdj_leave_meridiem().toLowerCase().equalsIgnoreCase("pm") ? " (PM)" : ""
                            : "";
                    tvTimesheetTotal.setText(timesheetTotal);
                } else {
                    // Otherwise the adjusted column shows adjusted times; the start is formatted
                    // before the end is parsed, so a failed end parse keeps the start.
                    String adjStartTime = "";
                    String adjEndTime = "";
                    try {
                        Date adjStart = currentTimesheetRoster.getAdj_start() == null ? null : timestampFormatter.parse(currentTimesheetRoster.getAdj_start());
                        adjStartTime = adjStart != null ? timeFormatter.format(adjStart) : "";
                        Date adjEnd = currentTimesheetRoster.getAdj_end() == null ? null : timestampFormatter.parse(currentTimesheetRoster.getAdj_end());
                        adjEndTime = adjEnd != null ? timeFormatter.format(adjEnd) : "";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvTimesheetAdjusted.setText(adjStartTime + activity.getResources().getString(R.string.dummy_short) + adjEndTime);

                    // Overtime comes from the first non-null of adjusted, actual and planned OT
                    // hours. With an adjusted total of 8 and adjusted OT of 2, the text is 8 and
                    // the hour string, followed by the ot string, 2 and the hour string in
                    // parentheses. totalHr is shown only when the adjusted total exists; otherwise
                    // the row shows just the OT part, or dummy_short when there is no OT.
                    String totalHr = currentTimesheetRoster.getAdj_total_hrs() + " " + activity.getResources().getString(R.string.hour);
                    String otHr = " (" +  activity.getBaseContext().getResources().getString(R.string.ot) + " ";
                    if(currentTimesheetRoster.getAdj_ot_hrs() != null) {
                        otHr += currentTimesheetRoster.getAdj_ot_hrs() + " " + activity.getBaseContext().getResources().getString(R.string.hour) + ")";
                    } else if(currentTimesheetRoster.getActual_ot_hrs() != null) {
                        otHr += currentTimesheetRoster.getActual_ot_hrs() + " " + activity.getBaseContext().getResources().getString(R.string.hour) + ")";
                    } else if(currentTimesheetRoster.getOt_hrs() != null) {
                        otHr += currentTimesheetRoster.getOt_hrs() + " " + activity.getBaseContext().getResources().getString(R.string.hour) + ")";
                    } else {
                        otHr = "";
                    }
                    totalHr += otHr;

                    if(currentTimesheetRoster.getAdj_total_hrs() != null) {
                        tvTimesheetTotal.setText(totalHr);
                    } else {
                        tvTimesheetTotal.setText(otHr.equals("") ? activity.getResources().getString(R.string.dummy_short) : otHr);
                    }
                }
            } else {
                // Leave entries reuse the store line for the leave type name, preferring the
                // adjusted type over the planned one, and show no shift code.
                if(currentTimesheetRoster.getAdj_leave_type() != null) {
                    tvTimesheetStore.setText(currentTimesheetRoster.getAdj_leave_type().getLocalized_name());
                } else if(currentTimesheetRoster.getLeave_type() != null) {
                    tvTimesheetStore.setText(currentTimesheetRoster.getLeave_type().getLocalized_name());
                } else {
                    tvTimesheetStore.setVisibility(View.GONE);
                }
                tvTimesheetShiftCode.setVisibility(View.GONE);

                // The scheduled column holds the planned leave days, or dummy_short when no count
                // is set.
                if(currentTimesheetRoster.getLeave_count() != null) {
                    tvTimesheetScheduled.setText(currentTimesheetRoster.getLeave_count().toString() + " " + activity.getResources().getString(R.string.days));
                } else {
                    tvTimesheetScheduled.setText(activity.getResources().getString(R.string.dummy_short));
                }

                String timesheetActual = "";
                // The actual column is only filled when an adjusted leave count exists; otherwise
                // it is cleared.
                if(currentTimesheetRoster.getAdj_leave_count() != null) {
                    timesheetActual += currentTimesheetRoster.getAdj_leave_count() != null ? currentTimesheetRoster.getAdj_leave_count() + " "+ activity.getResources().getString(R.string.days) : "";
                    timesheetActual += currentTimesheetRoster.getAdj_leave_meridiem() != null ?
                            currentTimesheetRoster.getAdj_leave_meridiem().toLowerCase().equalsIgnoreCase("am") ? " (AM)" : currentTimesheetRoster.getAdj_leave_meridiem().toLowerCase().equalsIgnoreCase("pm") ? " (PM)" : ""
                            : "";
                }
                tvTimesheetActual.setText(timesheetActual);

                // An unplanned shift recorded on a leave entry shows its adjusted times and
                // adjusted total hours; here too the start is formatted before the end is parsed.
                if(currentTimesheetRoster.getShift_status() != null && currentTimesheetRoster.getShift_status().toLowerCase().equalsIgnoreCase("unplanned_shift")) {
                    String startTime = "";
                    String endTime = "";
                    String timestampPattern = "yyyy-MM-dd HH:mm:ss";
                    String timePattern = "HH:mm";
                    SimpleDateFormat timestampFormatter = new SimpleDateFormat(timestampPattern, Locale.US);
                    SimpleDateFormat timeFormatter = new SimpleDateFormat(timePattern, Locale.US);

                    try {
                        Date adjStart = currentTimesheetRoster.getAdj_start() == null ? null : timestampFormatter.parse(currentTimesheetRoster.getAdj_start());
                        startTime = adjStart != null ? timeFormatter.format(adjStart) : "";
                        Date adjEnd = currentTimesheetRoster.getAdj_end() == null ? null : timestampFormatter.parse(currentTimesheetRoster.getAdj_end());
                        endTime = adjEnd != null ? timeFormatter.format(adjEnd) : "";
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvTimesheetAdjusted.setText(startTime + activity.getResources().getString(R.string.dummy_short) + endTime);

                    if(currentTimesheetRoster.getAdj_total_hrs() != null) {
                        tvTimesheetTotal.setText(currentTimesheetRoster.getAdj_total_hrs() + " " + activity.getResources().getString(R.string.hour));
                    } else {
                        tvTimesheetTotal.setText(activity.getResources().getString(R.string.dummy_short));
                    }
                } else {
                    // Any other leave status has no adjusted times or total, so both columns show
                    // dummy_short.
                    tvTimesheetAdjusted.setText(activity.getResources().getString(R.string.dummy_short));
                    tvTimesheetTotal.setText(activity.getResources().getString(R.string.dummy_short));
                }
            }

            // The chip text comes from the localized status lookup and its tint from the entry's
            // status colour, falling back to #FFFFFF. With no status, the text and tint are
            // cleared so a recycled chip drops the old colour.
            if(currentTimesheetRoster.getShift_status() != null) {
                String statusText = Utils.getLocalizedTimesheetStatus(activity, currentTimesheetRoster.getShift_status());
                int color = (Color.parseColor(currentTimesheetRoster.getShift_status_color() != null ? currentTimesheetRoster.getShift_status_color() : "#FFFFFF"));
                tvTimesheetStatus.setText(statusText);
                tvTimesheetStatus.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                tvTimesheetStatus.setText("");
                tvTimesheetStatus.setBackgroundTintList(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new TimesheetHighlightHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        TimesheetHighlightHeaderViewHolder headerHolder = (TimesheetHighlightHeaderViewHolder) holder;

        TextView tvTimesheetDate = headerHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_date);
        TextView tvTimesheetAdd = headerHolder.itemView.findViewById(R.id.tv_view_holder_timesheet_highlight_by_date_content_add);
        RecyclerView rvTimesheet = headerHolder.itemView.findViewById(R.id.rv_view_holder_timesheet_highlight_by_date_content);

        if(date != null) {
            // A fresh roster carrying only the employee id and the date is what the editor
            // receives in "add" mode.
            TimesheetRoster highlight = new TimesheetRoster();
            highlight.setEmpl_id(currentEmployee.getId());
            highlight.setDate(date);

            tvTimesheetDate.setText(Utils.codeDateStringToReadDateString(activity, date));

            tvTimesheetAdd.setVisibility(canCreateTimesheet ? View.VISIBLE : View.GONE);
            if(canCreateTimesheet) {
                tvTimesheetAdd.setOnClickListener(v -> {
                    onClickListener.onClick(v);
                    timesheetEmployeeFragment.showTimesheetEditor("add", highlight, v);
                });
            }

            // The inner list gets a new vertical layout manager on every bind, and its height is
            // then scaled by the entry count.
            rvTimesheet.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            // The height from the inflated layout is stored once in a view tag keyed by the list's
            // own id. Rebinding a recycled header therefore multiplies the original height, not
            // one already scaled. Example: a base of 120 px with 3 entries gives 360 px, and a
            // later bind with 2 entries gives 240 px, not 720.
            Object baseHeight = rvTimesheet.getTag(R.id.rv_view_holder_timesheet_highlight_by_date_content);
            if(baseHeight == null) {
                baseHeight = rvTimesheet.getLayoutParams().height;
                rvTimesheet.setTag(R.id.rv_view_holder_timesheet_highlight_by_date_content, baseHeight);
            }
            // Only a positive fixed height is scaled; MATCH_PARENT and WRAP_CONTENT are negative
            // constants, so those heights are left as they are.
            if((Integer) baseHeight > 0) {
                rvTimesheet.getLayoutParams().height = (Integer) baseHeight * this.arrTimesheetRoster.size();
            }
        }
    }

}
