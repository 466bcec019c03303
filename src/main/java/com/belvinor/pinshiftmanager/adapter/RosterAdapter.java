/*
 * Binds one cell's list of rosters into rounded colored slots that split the cell's height between
 * them, sorted by start time. Construction and setRosters sort the list before the adapter is
 * notified. onBindViewHolder resets every view of a holder, then colors and labels it by whether
 * the roster belongs to the current store. It then sizes the slot from the roster count and the
 * cell height. The shared rosters list, current store and store map drive each bind, so the
 * current store must be set before any roster with a store id is bound.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Cell height is held in dp and turned back to pixels per slot; zero or less means the default
 * dimension resource is used.
 */
public class RosterAdapter extends RecyclerView.Adapter<RosterAdapter.RosterHolder> {
    private final Activity activity;
    private Store store;
    private ArrayList<Roster> rosters;
    private HashMap<Integer, Store> stores;
    private int customCellHeight;
    private final String type;
    private final boolean isAllowCrossStoreRosterView;

    public RosterAdapter(Activity activity, Store store, ArrayList<Roster> rosters, HashMap<Integer, Store> stores, String type, boolean isAllowCrossStoreRosterView) {
        this.activity = activity;
        this.store = store;
        this.rosters = rosters;
        this.stores = stores;
        this.type = type;
        this.isAllowCrossStoreRosterView = isAllowCrossStoreRosterView;
        // Sorting here means callers may pass rosters in any order.
        this.sortRoster();
    }

    private void sortRoster() {
        // Sorts in place, ascending by start, so the caller's list is reordered too; a null list
        // is left as is.
        if (this.rosters != null) Collections.sort(rosters, (roster, t1) -> roster.getStart().compareTo(t1.getStart()));
    }

    @NonNull
    @Override
    public RosterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View rosterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_cell_roster, parent, false);
        // Return a new holder instance
        return new RosterHolder(rosterView);
    }

    static class RosterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cvItemView;
        public RelativeLayout relativeLayout;
        public View dotted;
        public TextView tvCode, tvBefore, tvAfter;

        public RosterHolder(View itemView) {
            super(itemView);
            cvItemView = itemView.findViewById(R.id.roster_cardview);
            relativeLayout = itemView.findViewById(R.id.rl_roster);
            dotted = itemView.findViewById(R.id.view_dotted_line);
            tvCode = itemView.findViewById(R.id.tv_adapter_row_roster_code);
            tvBefore = itemView.findViewById(R.id.tv_adapter_row_roster_before);
            tvAfter = itemView.findViewById(R.id.tv_adapter_row_roster_after);
            itemView.setOnClickListener(this);
            // Holders are never recycled, so each bind gets a fresh view and the isRecyclable
            // check in onBindViewHolder is always false, letting that branch run.
            this.setIsRecyclable(false);
        }

        @Override
        public void onClick(View view) {
        }
    }

    public void setStore(Store store) {
        this.store = store;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the held list rather than replacing it, so repeated calls accumulate rosters;
     * null resets to an empty list.
     */
    public void setRosters(ArrayList<Roster> rosters) {
        if (rosters != null) {
            if (this.rosters == null)
                this.rosters = new ArrayList<>();
            this.rosters.addAll(rosters);
        } else
            this.rosters = new ArrayList<>();
        this.sortRoster();
        this.notifyDataSetChanged();
    }

    private ArrayList<Roster> removeTimeOff(ArrayList<Roster> workingRosters) {
        ArrayList<Roster> updatedRosters = workingRosters;
        for (Iterator<Roster> it = updatedRosters.iterator(); it.hasNext(); ) {
            Roster roster = it.next();
            // Drops leave rosters whose leave type is time off, editing the given list in place
            // through the iterator to avoid a ConcurrentModificationException; the returned list
            // is the same object.
            if (roster.getType() == Roster.Type.leave && roster.getLeave_type().getType() == LeaveType.Type.time_off) {
                it.remove();
            }
        }
        return updatedRosters;
    }

    public void setStores(HashMap<Integer, Store> stores) {
        this.stores = stores;
        this.notifyDataSetChanged();
    }

    public void removeRosters() {
        // A null list makes getItemCount return 0, so no bind reads it.
        this.rosters = null;
        this.notifyDataSetChanged();
    }

    public void setCustomCellHeight(int height) {
        customCellHeight = height;
    }

    @Override
    public void onBindViewHolder(@NonNull RosterHolder holder, int position) {
        // Get the data model based on position
        Roster currentRoster = rosters.get(position);

        float scale = activity.getResources().getDisplayMetrics().density;
        // Dividing the pixel dimension by density gives dp, matching customCellHeight; for example
        // a 200px default at density 2 gives 100.
        int cellHeight = customCellHeight > 0 ? customCellHeight : (int)(activity.getResources().getDimension(R.dimen.default_cell_height) / scale);

        // Six dp are taken off before the height is shared among the slots, e.g. 100 becomes 94.
        cellHeight = cellHeight - 6;
        holder.tvCode.setText("");
        holder.tvCode.setTextSize(Math.round(18.0f));
        holder.tvCode.setVisibility(View.VISIBLE);
        holder.tvBefore.setText("");
        holder.tvBefore.setTextSize(Math.round(8.0f));
        holder.tvBefore.setVisibility(View.GONE);
        holder.tvAfter.setText("");
        holder.tvAfter.setTextSize(Math.round(8.0f));
        holder.tvAfter.setVisibility(View.GONE);
        holder.relativeLayout.setBackgroundColor(activity.getBaseContext().getResources().getColor(R.color.colorTransparent));
        // The dotted line shows only when type is "pending"; type must not be null or equals
        // throws.
        holder.dotted.setVisibility(type.equals("pending") ? View.VISIBLE : View.INVISIBLE);

        //Set roster cell color
        holder.tvCode.setMaxLines(3);
        holder.tvCode.setText(currentRoster.getCode());
        int setColor = currentRoster.getColor();
        holder.relativeLayout.setBackgroundColor(setColor);
        int white = activity.getResources().getColor(R.color.colorWhite);
        holder.tvAfter.setTextColor(white);
        holder.tvBefore.setTextColor(white);
        holder.tvCode.setTextColor(white);

        //Cross store setting
        //if roster's store is not the current store
        if (currentRoster.getStore_id() != null && currentRoster.getStore_id().intValue() != this.store.getId()) {
            // Dark gray is the fallback for foreign-store rosters and is kept only when no later
            // branch recolors the slot.
            holder.relativeLayout.setBackgroundColor(activity.getBaseContext().getResources().getColor(R.color.colorDarkGray));
            if (stores.containsKey(currentRoster.getStore_id())) {
                //If enable cross store view for employee
                if (isAllowCrossStoreRosterView) {
                    holder.relativeLayout.setBackgroundColor(setColor);
                    Store rosterStore = stores.get(currentRoster.getStore_id());
                    if (rosterStore != null) {
                        // Prefixes the roster code with its store code, e.g. store "S2" and roster
                        // "AM" show "[S2] AM" on up to two lines.
                        String cellRosterStoreText = "[" + rosterStore.getCode() + "] " + currentRoster.getCode();
                        holder.tvCode.setMaxLines(2);
                        holder.tvCode.setText(cellRosterStoreText);
                    }
                } else {
                    // Without cross-store view only the store code is shown, never the roster's
                    // own code.
                    holder.dotted.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.gray_border)));
                    Store rosterStore = stores.get(currentRoster.getStore_id());
                    if (rosterStore != null) {
                        holder.tvCode.setMaxLines(1);
                        holder.tvCode.setText(rosterStore.getCode());
                    } else {
                        holder.tvCode.setMaxLines(3);
                        // The resource's entry name, not its text, is handed to Utils to get the
                        // shown string.
                        holder.tvCode.setText(Utils.codeStringToReadString(activity, activity.getResources().getResourceEntryName(R.string.store_not_found)));
                    }
                    holder.tvCode.setTextColor(Color.WHITE);
                }
            } else {
                // For a store missing from the map, only rosters with a leave type id get their
                // own color back.
                if (currentRoster.getLeave_type_id() != null) {
                    holder.relativeLayout.setBackgroundColor(currentRoster.getColor());
                }
            }
        } else {
            // Roster Type != Shift, then no display additional OT and TimeOff
            if (currentRoster.getType() == Roster.Type.shift) {
                String rosterBefore = null, rosterAfter = null;
                // Before and after labels each need a non-null, non-zero value; when both OT and
                // time off are set, the time off text wins because it is assigned second.
                if (currentRoster.getOt_before_hrs() != null && currentRoster.getOt_before_hrs() != 0.0)
                    rosterBefore = "OT + " + currentRoster.getOt_before_hrs();
                if (currentRoster.getTimeoff_before_hrs() != null && currentRoster.getTimeoff_before_hrs() != 0.0)
                    rosterBefore = "TO - " + currentRoster.getTimeoff_before_hrs();

                if (rosterBefore != null) {
                    holder.tvBefore.setText(rosterBefore);
                    holder.tvBefore.setVisibility(View.VISIBLE);
                }

                if (currentRoster.getOt_after_hrs() != null && currentRoster.getOt_after_hrs() != 0.0)
                    rosterAfter = "OT + " + currentRoster.getOt_after_hrs();
                if (currentRoster.getTimeoff_after_hrs() != null && currentRoster.getTimeoff_after_hrs() != 0.0)
                    rosterAfter = "TO - " + currentRoster.getTimeoff_after_hrs();
                // The after label mirrors the before label, so a shift can show both, one or
                // neither.
                if (rosterAfter != null) {
                    holder.tvAfter.setText(rosterAfter);
                    holder.tvAfter.setVisibility(View.VISIBLE);
                }
            }
        }
        if(rosters.size() > 1) {
            // Integer division happens in dp before scaling, e.g. 94 / 4 = 23 dp, times density 2
            // gives 46px per slot.
            int rosterCellHeight = (int)((cellHeight / rosters.size()) * scale);
            TableLayout.LayoutParams tp = new TableLayout.LayoutParams(-1, rosterCellHeight, 1.0f);
            // Top margin is 3px for up to five rosters and 2px beyond that, keeping crowded cells
            // within the height.
            tp.setMargins(0,rosters.size() < 6 ? 3 : 2,0,0);
            holder.itemView.setLayoutParams(tp);

            // Inside this branch the radius is always half the slot height, giving a pill shape,
            // e.g. 23px for a 46px slot.
            holder.cvItemView.setRadius(rosters.size() > 1 ? rosterCellHeight / 2F : 10 * scale);

            if (!holder.isRecyclable()) {
                holder.tvCode.setTextSize(Math.round(10f));

                // shrink the text when a Time off / OT remark is shown
                if (holder.tvBefore.getVisibility() == View.VISIBLE || holder.tvAfter.getVisibility() == View.VISIBLE) {
                    // With a before or after label the code text shrinks further so all three
                    // lines fit in a short slot.
                    holder.tvCode.setTextSize(Math.round(8f));
                    holder.tvBefore.setTextSize(Math.round(6.0f));
                    holder.tvAfter.setTextSize(Math.round(6.0f));
                }
                if(rosters.size() > 5) {
                    // Above five rosters a slot is too small for text, so only the colored bar
                    // stays; INVISIBLE keeps the code's space in the layout.
                    holder.tvCode.setVisibility(View.INVISIBLE);
                    holder.tvBefore.setVisibility(View.GONE);
                    holder.tvAfter.setVisibility(View.GONE);
                }
            }
        } else {
            // With one roster (or none) the slot fills the cell, since -1 is MATCH_PARENT, and
            // padding keeps the labels off its edges.
            TableLayout.LayoutParams tp = new TableLayout.LayoutParams(-1, -1, 1.0f);
            holder.itemView.setLayoutParams(tp);
            holder.tvBefore.setPadding(0,5,0,0);
            holder.tvAfter.setPadding(0,0,0,5);
        }
    }

    @Override
    public int getItemCount() {
        // Guards the null set by removeRosters.
        return rosters == null ? 0 : rosters.size();
    }
}
