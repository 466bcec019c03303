/*
 * Feeds a RecyclerView of selectable cards from one of three lists: shifts, leave types or
 * unavailability types. The Roster.Type given at construction picks the list. Selection lives in
 * activePositions, a list of adapter positions that choose and deactivateAll rewrite and
 * onBindViewHolder reads to highlight cards. getCurrentActives maps those positions back to items.
 * The list setters and the add, remove and edit methods change the data and send the matching
 * RecyclerView notification, so a list changed directly is not redrawn. Only the shift list is
 * ever sorted, by start time and then end time.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.RosterType;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.UnavaType;
import com.belvinor.pinshiftmanager.viewHolder.SlidingPanelCardViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalTime;

public class DialogCardAdapter extends RecyclerView.Adapter<SlidingPanelCardViewHolder> {

    Context context;

    /**
     * Fixed for the adapter's lifetime. It selects which of the three lists the count, binding and
     * selection code read; the other two may be null.
     */
    Roster.Type type;
    ArrayList<Shift> shifts;
    ArrayList<LeaveType> leaves;
    ArrayList<UnavaType> unavas;
    /**
     * Adapter positions of the selected cards, in the order they were chosen. Single-choice
     * binding highlights only the last entry. choose and deactivateAll assign a new list in some
     * paths, so a reference taken earlier through getActivePositions can stop reflecting the
     * selection.
     */
    ArrayList<Integer> activePositions = new ArrayList<>();
    /**
     * Decides how activePositions is drawn: true highlights every stored position, false only the
     * last one. choose overwrites it on each call.
     */
    Boolean isMultiShiftMode = false;

    /**
     * Takes the lists, selection and mode returned by the getters of an existing
     * SlidingPanelCardAdapter. No copy is made here, and unlike the other constructors the shift
     * list is not sorted.
     */
    public DialogCardAdapter(Context context, SlidingPanelCardAdapter pcAdapter) {
        this.context = context;
        this.type = pcAdapter.getType();
        this.shifts = pcAdapter.getShifts();
        this.leaves = pcAdapter.getLeaves();
        this.unavas = pcAdapter.getUnavas();
        this.activePositions = pcAdapter.getActivePositions();
        this.isMultiShiftMode = pcAdapter.getMultiShiftMode();
    }

    /**
     * Only the list for the given type gets an empty default when null. The other two keep what
     * was passed, possibly null, and getItemCount and onBindViewHolder never read them.
     */
    public DialogCardAdapter(Context context, Roster.Type type, ArrayList<Shift> shifts, ArrayList<LeaveType> leaves, ArrayList<UnavaType> unavas) {
        this.context = context;
        this.type = type;
        this.shifts = shifts == null && type == Roster.Type.shift ? new ArrayList<>() : shifts;
        this.leaves = leaves == null && type == Roster.Type.leave ? new ArrayList<>() : leaves;
        this.unavas = unavas == null && type == Roster.Type.unava ? new ArrayList<>() : unavas;
        // Sorts the stored shift list in place, so the list the caller passed is reordered too.
        sort();
    }

    /**
     * Starts with an empty list for the chosen type and null for the other two.
     */
    public DialogCardAdapter(Context context, Roster.Type type) {
        this(context, type,
                type == Roster.Type.shift ? new ArrayList<Shift>() : null,
                type == Roster.Type.leave ? new ArrayList<LeaveType>() : null,
                type == Roster.Type.unava ? new ArrayList<UnavaType>() : null);
    }

    @NonNull
    @Override
    public SlidingPanelCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_sliding_panel_cardview, parent, false);
        return new SlidingPanelCardViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull SlidingPanelCardViewHolder holder, int position) {
        // Holders are recycled, so the highlight is cleared before deciding afresh; otherwise a
        // card that was once active would stay highlighted at another position.
        holder.setActive(false);
        if (isMultiShiftMode) // for multi select
        {
            if (this.activePositions.contains(position)) {
                holder.setActive(true);
            }
        } else {
            // if more than one selected, show last one
            if (this.activePositions.size() > 0) {
                // For activePositions [2, 5], only position 5 is highlighted. equals compares the
                // stored Integer with the autoboxed position by value.
                if (this.activePositions.get(this.activePositions.size() - 1).equals(position)) {
                    holder.setActive(true);
                }
            }
        }
        if (type == Roster.Type.shift) {
            Shift shift = shifts.get(position);
            LocalTime startTime = shift.getStartTime();
            LocalTime endTime = shift.getEndTime();

            holder.startTime.setText(startTime.format(Roster.timeFormatter));
            holder.endTime.setText(endTime.format(Roster.timeFormatter));
            holder.cardCode.setText(shift.getCode());
            holder.setColor(shift.getColor());
        } else if (type == Roster.Type.leave) {
            LeaveType leave = leaves.get(position);

            // Any language preference other than "en" shows the name_tc text.
            holder.startTime.setText(
                    LocaleManager.getLanguagePref(context).equals("en") ?
                            leave.getName_en() : leave.getName_tc());
            // Leave cards show a single name line, so the end time view is hidden while still
            // taking its space.
            holder.endTime.setVisibility(View.INVISIBLE);
            holder.cardCode.setText(leave.getCode());
            holder.cardCode.setMaxLines(1);
            // A leave type without its own colour falls back to the default_leave_color resource.
            holder.setColor(
                    leave.getColor() == null ?
                            context.getResources().getColor(R.color.default_leave_color) :
                            leave.getColor());
        } else if (type == Roster.Type.unava) {
            UnavaType unava = unavas.get(position);

            // Unavailability cards swap the time and code views for the unava code and description
            // views.
            holder.startTime.setVisibility(View.INVISIBLE);
            holder.endTime.setVisibility(View.INVISIBLE);
            holder.cardCode.setVisibility(View.INVISIBLE);
            holder.unavaCode.setVisibility(View.VISIBLE);
            holder.unavaDescription.setVisibility(View.VISIBLE);

            holder.unavaDescription.setText(
                    LocaleManager.getLanguagePref(context).equals("en") ?
                            unava.getName_en() : unava.getName_tc());
            holder.unavaCode.setText(unava.getCode());
            holder.unavaCode.setMaxLines(1);
            // Black is the fallback when the unavailability type has no colour.
            holder.setColor(
                    unava.getColor() == null ?
                            context.getResources().getColor(R.color.black) :
                            unava.getColor());
        }
    }

    /**
     * Orders shifts by start time, and by end time when starts are equal, e.g. 09:00–13:00, then
     * 09:00–17:00, then 10:00–14:00. Leave and unavailability lists keep their given order.
     */
    private void sort() {
        if (shifts != null)
            Collections.sort(shifts, (o1, o2) -> {
                if (o1.getStartTime().equals(o2.getStartTime())) {
                    return o1.getEndTime().compareTo(o2.getEndTime());
                } else {
                    return o1.getStartTime().compareTo(o2.getStartTime());
                }
            });
    }

    /**
     * Toggles one position and then redraws every card. In multi mode only that position is added
     * or removed. In single mode, a new position discards all others, while a position already
     * stored is just removed. For example, with [1, 3] in single mode, choosing 3 leaves [1], so
     * card 1 becomes highlighted.
     */
    public void choose(int posAtAdapter, boolean isMultiShift) {
        this.isMultiShiftMode = isMultiShift;

        if (isMultiShift) {
            // Integer.valueOf makes remove drop the element equal to the position; remove(int)
            // would drop the element at that index instead.
            if (activePositions.contains(posAtAdapter))
                activePositions.remove(Integer.valueOf(posAtAdapter));
            else
                activePositions.add(posAtAdapter);
        } else {
            if (activePositions.contains(posAtAdapter)) {
                activePositions.remove(Integer.valueOf(posAtAdapter));
            } else {
                activePositions = new ArrayList<>();
                activePositions.add(posAtAdapter);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the selection by assigning a fresh list, then redraws every card.
     */
    public void deactivateAll() {
        activePositions = new ArrayList<>();
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getActivePositions() {
        return activePositions;
    }

    /**
     * Returns the selected items in selection order, or null rather than an empty list when
     * nothing is selected. An unavailability adapter throws, and so does a stored position outside
     * the list's range.
     */
    public List<RosterType> getCurrentActives() {
        if (activePositions.isEmpty()) {
            return null;
        }
        if (type == Roster.Type.shift) {
            ArrayList<RosterType> actives = new ArrayList<>();
            for (int i = 0; i < activePositions.size(); i++) {
                int position = activePositions.get(i);
                Shift shift = shifts.get(position);
                actives.add(shift);
            }
            return actives;
        } else if (type == Roster.Type.leave) {
            ArrayList<RosterType> actives = new ArrayList<>();
            for (int i = 0; i < activePositions.size(); i++) {
                int position = activePositions.get(i);
                LeaveType leave = leaves.get(position);
                actives.add(leave);
            }
            return actives;
        } else {
            throw new RuntimeException("no such type ");
        }
    }

    public ArrayList<Shift> getShifts() {
        return shifts;
    }

    /**
     * A null argument becomes an empty list. The shift list is then sorted and every card redrawn.
     */
    public void setShifts(ArrayList<Shift> shifts) {
        this.shifts = shifts == null ? new ArrayList<>() : shifts;
        sort();
        notifyDataSetChanged();
    }

    public ArrayList<LeaveType> getLeaves() {
        return leaves;
    }

    /**
     * sort still orders only the shift list, so leave types keep the order given here.
     */
    public void setLeaves(ArrayList<LeaveType> leaves) {
        this.leaves = leaves == null ? new ArrayList<>() : leaves;
        sort();
        notifyDataSetChanged();
    }

    public ArrayList<UnavaType> getUnavas() {
        return unavas;
    }

    public void setUnavas(ArrayList<UnavaType> unavas) {
        this.unavas = unavas == null ? new ArrayList<>() : unavas;
        sort();
        notifyDataSetChanged();
    }

    public void addShift(Shift shift) {
        // The shift is appended without sorting, so it stays last until setShifts runs. The
        // inserted index comes from getItemCount, which counts the list of the adapter's own type.
        shifts.add(shift);
        notifyItemInserted(getItemCount() - 1);
    }

    public void addLeaves(LeaveType leave) {
        leaves.add(leave);
        notifyItemInserted(getItemCount() - 1);
    }

    public void addUnava(UnavaType unava) {
        unavas.add(unava);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeShift(Shift shift) {
        // The index is looked up before removal because the item can no longer be found
        // afterwards. It then serves both SlidingPanelCardAdapter.removePosition on the selection
        // and the remove notification. Lookup and removal both match by equals, and the first
        // match wins.
        int pos = shifts.indexOf(shift);
        shifts.remove(shift);
        SlidingPanelCardAdapter.removePosition(activePositions, pos);
        notifyItemRemoved(pos);
    }

    public void removeLeave(LeaveType leave) {
        int pos = leaves.indexOf(leave);
        leaves.remove(leave);
        SlidingPanelCardAdapter.removePosition(activePositions, pos);
        notifyItemRemoved(pos);
    }

    public void removeUnava(UnavaType unava) {
        int pos = unavas.indexOf(unava);
        unavas.remove(unava);
        SlidingPanelCardAdapter.removePosition(activePositions, pos);
        notifyItemRemoved(pos);
    }

    public void editShift(Shift shift) {
        // Redraws the card whose list entry equals the given shift. The list is not re-sorted even
        // if the shift's times changed.
        notifyItemChanged(
                shifts.indexOf(shift)
        );
    }

    public void editLeave(LeaveType leave) {
        notifyItemChanged(
                leaves.indexOf(leave)
        );
    }

    public void editUnava(UnavaType unava) {
        notifyItemChanged(
                unavas.indexOf(unava)
        );
    }

    @Override
    public int getItemCount() {
        // Any other type value throws instead of reporting zero items.
        if (type == Roster.Type.shift) {
            return shifts.size();
        } else if (type == Roster.Type.leave) {
            return leaves.size();
        } else if (type == Roster.Type.unava) {
            return unavas.size();
        } else {
            throw new RuntimeException("no such type ");
        }
    }
}
