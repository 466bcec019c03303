/*
 * Shows one of three kinds of cards (shifts, leave types or unavailability types), chosen by the
 * roster type, and tracks which cards are selected. Selection is kept twice. Positions
 * (activePosition, activePositions) survive recycling and are read back in onBindViewHolder. Bound
 * holders (currentActiveHolder, currentActiveHolders) are highlighted or dimmed directly by choose
 * and deactivateAll, and the holders and holdersByPosition maps lead choose from a tapped view or
 * a position to the holder bound there. The add, remove and edit methods change a list and notify
 * RecyclerView; removal also moves the selected positions after it, and getCurrentActive and
 * getCurrentActives turn the selected positions back into model objects.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import java.util.HashMap;
import java.util.List;

import org.threeten.bp.LocalTime;

public class SlidingPanelCardAdapter extends RecyclerView.Adapter<SlidingPanelCardViewHolder> {
    /**
     * Maps each bound item view to the holder bound to it, so choose(View, ...) can find the
     * holder from a click; entries are overwritten on rebind, never removed.
     */
    HashMap<View, SlidingPanelCardViewHolder> holders = new HashMap<>();
    /**
     * Holds the last holder bound at each position; after recycling it may show another position,
     * which choose(int, ...) checks.
     */
    HashMap<Integer, SlidingPanelCardViewHolder> holdersByPosition = new HashMap<>();
    /**
     * Holds the position of the most recently chosen card, or null; in single mode it is the whole
     * selection.
     */
    Integer activePosition;
    SlidingPanelCardViewHolder currentActiveHolder;
    /**
     * Lists the selected positions in the order they were chosen, and getCurrentActives returns
     * items in that order.
     */
    ArrayList<Integer> activePositions = new ArrayList<>();
    /**
     * Lists the holders that are highlighted now, so they can be dimmed without a rebind.
     */
    ArrayList<SlidingPanelCardViewHolder> currentActiveHolders = new ArrayList<>();
    Boolean isMultiShiftMode = false;
    Context c;
    Roster.Type type;
    ArrayList<Shift> shifts;
    ArrayList<LeaveType> leaves;
    ArrayList<UnavaType> unavas;

    public SlidingPanelCardAdapter(Context c, Roster.Type type) {
        // Only the list matching type gets an empty list and the other two stay null, so binding
        // and counting must only touch the list for type.
        this(c, type, (type == Roster.Type.shift ? new ArrayList<>() : null), (type == Roster.Type.leave ? new ArrayList<>() : null), (type == Roster.Type.unava ? new ArrayList<>() : null));
    }

    public SlidingPanelCardAdapter(Context c, Roster.Type type, ArrayList<Shift> shifts, ArrayList<LeaveType> leaves, ArrayList<UnavaType> unavas) {
        this.c = c;
        this.type = type;
        // A null list is replaced only when it is the list for this adapter's type.
        this.shifts = shifts==null && type== Roster.Type.shift ? new ArrayList<>() : shifts;
        this.leaves= leaves== null && type == Roster.Type.leave ? new ArrayList<>() : leaves;
        this.unavas= unavas== null && type == Roster.Type.unava ? new ArrayList<>() : unavas;
        // sort orders the shifts by start time, then by end time; for example 09:00–13:00 comes
        // before 09:00–17:00, which comes before 10:00–12:00.
        sort();
    }

    /**
     * Takes the lists and selection as given, without null checks or sorting, and starts with
     * empty holder maps because no holder has been bound for this instance yet.
     */
    public SlidingPanelCardAdapter(Context c, Roster.Type type, ArrayList<Shift> shifts, ArrayList<LeaveType> leaves, ArrayList<UnavaType> unavas, Integer activePosition, ArrayList<Integer> activePositions, Boolean isMultiShiftMode) {
        this.c = c;
        this.type = type;
        this.shifts = shifts;
        this.leaves = leaves;
        this.unavas = unavas;
        holders = new HashMap<>();
        holdersByPosition = new HashMap<>();
        this.activePosition = activePosition;
        currentActiveHolder = null;
        this.activePositions = activePositions;
        currentActiveHolders = new ArrayList<>();
        this.isMultiShiftMode = isMultiShiftMode;
    }

    @Override
    public SlidingPanelCardAdapter clone() {
        // The same list objects are passed on, so the clone and this adapter share data lists and
        // activePositions, and a change made through one shows in the other.
        return new SlidingPanelCardAdapter(c, type, shifts, leaves, unavas, activePosition, activePositions, isMultiShiftMode);
    }

    @Override
    public SlidingPanelCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = R.layout.view_holder_sliding_panel_cardview;
        View view = inflater.inflate(resId, parent, false);
        return new SlidingPanelCardViewHolder(view, c);
    }

    @Override
    public void onBindViewHolder(SlidingPanelCardViewHolder holder, int position) {
        // Holders are recycled, so the highlight is reset first; a holder last used for a selected
        // card would otherwise stay highlighted on an unselected one.
        holder.setActive(false);
        if (isMultiShiftMode) {
            // In multi mode the highlight comes back on rebind when this position is selected.
            if (activePositions != null) {
                for (int i = 0; i < activePositions.size(); i++) {
                    if (activePositions.contains(position)) {
                        holder.setActive(true);
                        // This check keeps a holder from being listed twice when the same position
                        // is bound again.
                        if (!currentActiveHolders.contains(holder)) {
                            currentActiveHolders.add(holder);
                        }
                        // currentActiveHolder follows the last chosen card, so a second tap in
                        // choose can dim it.
                        if (activePosition != null && activePosition == position) {
                            currentActiveHolder = holder;
                        }
                    }
                }
            }
        } else if (activePosition != null) {
            if (activePosition == position) {
                holder.setActive(true);
                currentActiveHolder = holder;
                if (!currentActiveHolders.contains(holder)) {
                    currentActiveHolders.add(holder);
                }
            }
        }
        // Recorded after every bind, so both maps point at the newest holder for each view and
        // position.
        holders.put(holder.itemView, holder);
        holdersByPosition.put(position, holder);


        if (type == Roster.Type.shift) {
            Shift s = shifts.get(position);

            LocalTime startTime = s.getStartTime();
            LocalTime endTime = s.getEndTime();
            holder.startTime.setText(startTime.format(Roster.timeFormatter));
            holder.endTime.setText(endTime.format(Roster.timeFormatter));
            holder.cardCode.setText(s.getCode());
            holder.setColor(s.getColor());
        } else if (type == Roster.Type.leave) {
            LeaveType l = leaves.get(position);
            // Any language preference other than "en" shows the tc name.
            holder.startTime.setText(LocaleManager.getLanguagePref(c).equals("en") ? l.getName_en() : l.getName_tc());
            holder.endTime.setVisibility(View.INVISIBLE);
            holder.cardCode.setText(l.getCode());
            holder.cardCode.setMaxLines(1);
            // A leave type without a colour uses the default leave colour resource.
            holder.setColor(l.getColor()==null ? c.getResources().getColor(R.color.default_leave_color) : l.getColor());
        } else if (type == Roster.Type.unava) {
            UnavaType u = unavas.get(position);
            holder.startTime.setVisibility(View.INVISIBLE);
            holder.endTime.setVisibility(View.INVISIBLE);
            holder.cardCode.setVisibility(View.INVISIBLE);
            holder.unavaCode.setVisibility(View.VISIBLE);
            holder.unavaDescription.setVisibility(View.VISIBLE);
            holder.unavaDescription.setText(LocaleManager.getLanguagePref(c).equals("en") ? u.getName_en() : u.getName_tc());
            holder.unavaCode.setText(u.getCode());
            holder.unavaCode.setMaxLines(1);
            // An unavailability type without a colour is drawn in black.
            holder.setColor(u.getColor()==null ? c.getResources().getColor(R.color.black) : u.getColor());
        }
    }

    private void sort() {
        if (shifts != null) {
            // Shifts with equal start and end times compare as 0, and Collections.sort is stable,
            // so such shifts keep their input order. Only the shift list is sorted.
            Collections.sort(shifts, (o1, o2) -> {
                if (o1.getStartTime().equals(o2.getStartTime())) {
                    return o1.getEndTime().compareTo(o2.getEndTime());
                }
                return o1.getStartTime().compareTo(o2.getStartTime());
            });
        }

    }

    public void choose(View v, int position, boolean isMultiShiftMode) {
        // holder is null when v has never been bound by this adapter; the selection lists still
        // change, and the highlight appears on the next bind.
        SlidingPanelCardViewHolder holder = (holders.get(v));
        this.isMultiShiftMode = isMultiShiftMode;
        if (isMultiShiftMode) {
            // In multi mode, tapping a selected card deselects it only when it is also
            // activePosition. With [1, 3] and activePosition 3, a tap on 1 changes nothing but the
            // final step, which makes 1 active; a second tap on 1 removes it.
            if (activePositions.contains(position)) {
                if (activePosition != null && activePosition == position) {
                    activePositions.remove(Integer.valueOf(position));
                    if (currentActiveHolder != null && holder != null) {
                        if (currentActiveHolder == holder) {
                            holder.setActive(false);
                            currentActiveHolders.remove(holder);
                        } else if (currentActiveHolder.getLayoutPosition() == holder.getLayoutPosition()) {
                            holder.setActive(false);
                            currentActiveHolders.remove(currentActiveHolder);
                        }
                    }
                }
            } else {
                activePositions.add(position);
                if (holder != null) {
                    holder.setActive(true);
                    currentActiveHolders.add(holder);
                }
            }
        } else {
            // When multi mode is left with several cards selected, the selection is cleared before
            // the tap is handled, so single mode starts from at most one card.
            if (activePositions.size() > 1) {
                activePositions.clear();
                if (currentActiveHolders.size() > 1) {
                    for (int i = 0; i < currentActiveHolders.size(); i++) {
                        currentActiveHolders.get(i).setActive(false);
                    }
                    currentActiveHolders.clear();
                }
            }
            // A tap on the selected card toggles it off: [2] tapped at 2 becomes [], and
            // activePosition becomes null below.
            if (activePositions.contains(position)) {
                activePositions.remove(Integer.valueOf(position));
                if (holder != null) {
                    holder.setActive(false);
                    currentActiveHolders.remove(holder);
                }
            } else {
                // Any other tap replaces the selection: [2] tapped at 5 becomes [5], every listed
                // holder is dimmed, and only the tapped one is highlighted.
                activePositions.clear();
                activePositions.add(position);
                for (int i = 0; i < currentActiveHolders.size(); i++) {
                    currentActiveHolders.get(i).setActive(false);
                }
                currentActiveHolders.clear();
                if (holder != null) {
                    holder.setActive(true);
                    currentActiveHolders.add(holder);
                }
            }
        }

        // activePosition becomes the tapped position when it is still selected, otherwise null,
        // even when other positions stay selected in multi mode.
        if (activePositions.isEmpty() || !activePositions.contains(position)) {
            this.activePosition = null;
            currentActiveHolder = null;
        } else {
            this.activePosition = position;
            currentActiveHolder = holder;
        }
    }

    /**
     * Runs the same steps as choose(View, ...) but finds the holder by position, for callers that
     * have no view.
     */
    public void choose(int position, boolean isMultiShiftMode) {
        SlidingPanelCardViewHolder holder = (holdersByPosition.get(position));
        // A holder recycled to another position would highlight the wrong card, so it is dropped
        // and the highlight waits for the next bind of this position.
        if (holder != null && holder.getAdapterPosition() != position) {
            holder = null;
        }
        this.isMultiShiftMode = isMultiShiftMode;
        if (isMultiShiftMode) {
            if (activePositions.contains(position)) {
                if (activePosition != null && activePosition == position) {
                    activePositions.remove(Integer.valueOf(position));
                    if (currentActiveHolder != null && holder != null) {
                        if (currentActiveHolder == holder) {
                            holder.setActive(false);
                            currentActiveHolders.remove(holder);
                        } else if (currentActiveHolder.getLayoutPosition() == holder.getLayoutPosition()) {
                            holder.setActive(false);
                            currentActiveHolders.remove(currentActiveHolder);
                        }
                    }
                }
            } else {
                activePositions.add(position);
                if (holder != null) {
                    holder.setActive(true);
                    currentActiveHolders.add(holder);
                }
            }
        } else {
            if (activePositions.size() > 1) {
                activePositions.clear();
                if (currentActiveHolders.size() > 1) {
                    for (int i = 0; i < currentActiveHolders.size(); i++) {
                        currentActiveHolders.get(i).setActive(false);
                    }
                    currentActiveHolders.clear();
                }
            }
            if (activePositions.contains(position)) {
                activePositions.remove(Integer.valueOf(position));
                if (holder != null) {
                    holder.setActive(false);
                    currentActiveHolders.remove(holder);
                }
            } else {
                activePositions.clear();
                activePositions.add(position);
                for (int i = 0; i < currentActiveHolders.size(); i++) {
                    currentActiveHolders.get(i).setActive(false);
                }
                currentActiveHolders.clear();
                if (holder != null) {
                    holder.setActive(true);
                    currentActiveHolders.add(holder);
                }
            }
        }

        if (activePositions.isEmpty() || !activePositions.contains(position)) {
            this.activePosition = null;
            currentActiveHolder = null;
        } else {
            this.activePosition = position;
            currentActiveHolder = holder;
        }
    }



    /**
     * New lists replace the old ones instead of clearing them, so a list taken earlier from
     * getActivePositions, or shared with a clone, keeps its entries.
     */
    public void deactivateAll() {
        activePosition = null;
        if (currentActiveHolder != null) {
            currentActiveHolder.setActive(false);
        }
        currentActiveHolder = null;
        activePositions = new ArrayList<>();
        for (int i = 0; i < currentActiveHolders.size(); i++) {
            currentActiveHolders.get(i).setActive(false);
        }
        currentActiveHolders = new ArrayList<>();

    }

    /**
     * Returns only the last chosen item, or null when none is chosen; other selected items in
     * multi mode come from getCurrentActives.
     */
    public RosterType getCurrentActive() {
        if (activePosition == null) {
            return null;
        }
        if (type == Roster.Type.shift) {
            return shifts.get(activePosition);
        } else if (type == Roster.Type.leave) {
            return leaves.get(activePosition);
        } else if (type == Roster.Type.unava) {
            return unavas.get(activePosition);
        } else {
            // Reached for any type other than the three handled here.
            throw new RuntimeException("no such type ");
        }
    }

    public List<RosterType> getCurrentActives() {
        // Returns null, not an empty list, when nothing is selected.
        if (activePositions.isEmpty()) {
            return null;
        }
        if (type == Roster.Type.shift) {
            List<RosterType> shiftList = new ArrayList<>();
            for (int i = 0; i < activePositions.size(); i++) {
                int position = activePositions.get(i);
                shiftList.add(shifts.get(position));
            }
            return shiftList;
        } else if (type == Roster.Type.leave) {
            List<RosterType> leaveList = new ArrayList<>();
            for (int i = 0; i < activePositions.size(); i++) {
                int position = activePositions.get(i);
                leaveList.add(leaves.get(position));
            }
            return leaveList;
        } else if (type == Roster.Type.unava) {
            List<RosterType> unavaList = new ArrayList<>();
            for (int i = 0; i < activePositions.size(); i++) {
                int position = activePositions.get(i);
                unavaList.add(unavas.get(position));
            }
            return unavaList;
        } else {
            throw new RuntimeException("no such type ");
        }
    }


    @Override
    public int getItemCount() {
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

    public ArrayList<Shift> getShifts() {
        return shifts;
    }

    public void setShifts(ArrayList<Shift> shifts) {
        // A null list becomes empty whatever the type. notifyDataSetChanged rebinds every card,
        // and each highlight is restored from the selected positions.
        this.shifts = shifts == null ? new ArrayList<>() : shifts;
        sort();
        notifyDataSetChanged();
    }

    public ArrayList<LeaveType> getLeaves() {
        return leaves;
    }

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

    public Roster.Type getType() {
        return type;
    }

    /**
     * Changes which list counting and binding use, without notifying RecyclerView.
     */
    public void setType(Roster.Type type) {
        this.type = type;
    }

    public ArrayList<Integer> getActivePositions() {
        return activePositions;
    }

    public Boolean getMultiShiftMode() {
        return isMultiShiftMode;
    }

    public void setMultiShiftMode(Boolean multiShiftMode) {
        isMultiShiftMode = multiShiftMode;
    }

    /**
     * The shift is appended without sorting, so it stays last until setShifts sorts the list
     * again.
     */
    public void addShift(Shift shift) {
        this.shifts.add(shift);
        notifyItemInserted(getItemCount() - 1);
    }

    public void addLeaves(LeaveType leave) {
        this.leaves.add(leave);
        notifyItemInserted(getItemCount() - 1);
    }

    public void addUnava(UnavaType unava) {
        this.unavas.add(unava);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeShift(Shift shift) {
        // The index is taken before removal; it is -1 when the shift is not in the list.
        int position = shifts.indexOf(shift);
        shifts.remove(shift);
        // The selection is moved before the notify, so cards rebound afterwards read the new
        // positions.
        removeActivePosition(position);
        notifyItemRemoved(position);
    }

    public void removeLeave(LeaveType leave) {
        int position = this.leaves.indexOf(leave);
        this.leaves.remove(leave);
        removeActivePosition(position);
        notifyItemRemoved(position);

    }

    public void removeUnava(UnavaType unava) {
        int position = this.unavas.indexOf(unava);
        this.unavas.remove(unava);
        removeActivePosition(position);
        notifyItemRemoved(position);
    }

    /**
     * A removed item leaves the selection, and the selected items after it move up one place.
     * positions is the list this adapter shares with DialogCardAdapter.
     */
    static void removePosition(ArrayList<Integer> positions, int position) {
        // A -1 index from indexOf of a missing item leaves the selection unchanged.
        if (position < 0)
            return;
        // Integer.valueOf makes remove drop the matching value, not the element at that index.
        // With [1, 4, 6] and position 4 the result is [1, 6], then [1, 5].
        positions.remove(Integer.valueOf(position));
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i) > position)
                positions.set(i, positions.get(i) - 1);
        }
    }

    private void removeActivePosition(int position) {
        removePosition(activePositions, position);
        // activePosition follows the same rule: it is cleared when its item is removed, and a
        // later position moves up one, so 6 becomes 5 when 4 is removed.
        if (activePosition != null && activePosition == position) {
            activePosition = null;
            currentActiveHolder = null;
        } else if (activePosition != null && position >= 0 && activePosition > position) {
            activePosition--;
        }
    }

    public void editShift(Shift shift) {
        // The position comes from indexOf, so the given object must be equal to one in the list.
        notifyItemChanged(shifts.indexOf(shift));
    }

    public void editLeave(LeaveType leave) {
        notifyItemChanged(this.leaves.indexOf(leave));
    }

    public void editUnava(UnavaType unava) {
        notifyItemChanged(unavas.indexOf(unava));
    }

}
