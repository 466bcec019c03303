/*
 * Holds the views of one table cell in a roster grid: a layout, selected and conflicted icons, an
 * availability label and two vertical lists showing confirmed and pending rosters. The constructor
 * builds one RosterAdapter per list. Each adapter gets the same activity, store, store map and app
 * flag, plus a state label. Callers then only fill the two roster lists and notify the matching
 * adapter.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.adapter.RosterAdapter;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.Store;

import java.util.ArrayList;
import java.util.HashMap;

public class CellViewHolder extends AbstractViewHolder {
    public final TextView tvAvailability;

    public final RecyclerView recyclerViewPending;
    public final RecyclerView recyclerViewConfirmed;

    public final LinearLayout linearLayoutRoster;

    public final ImageView ivSelected;
    public final ImageView ivConflicted;
    /**
     * These are the lists handed to the two adapters. Being final, their contents can change but
     * the lists themselves are never replaced.
     */
    public final ArrayList<Roster> rostersConfirmed = new ArrayList<>();
    public final ArrayList<Roster> rostersPending = new ArrayList<>();
    public final RosterAdapter adapterConfirmed;
    public final RosterAdapter adapterPending;

    public CellViewHolder(View itemView, Activity activity, Store store, HashMap<Integer, Store> storeHashMap, boolean isApp) {
        super(itemView);

        linearLayoutRoster = itemView.findViewById(R.id.ll_cell_roster_team);

        ivSelected = itemView.findViewById(R.id.iv_cell_roster_team_selected);
        ivConflicted = itemView.findViewById(R.id.iv_cell_roster_team_conflicted);

        tvAvailability = itemView.findViewById(R.id.tv_cell_roster_team_availability);
        recyclerViewConfirmed = itemView.findViewById(R.id.rv_cell_roster_team_confirmed);
        recyclerViewPending = itemView.findViewById(R.id.rv_cell_roster_team_pending);

        adapterConfirmed = new RosterAdapter(activity, store, rostersConfirmed, storeHashMap, "confirmed", isApp);
        recyclerViewConfirmed.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        recyclerViewConfirmed.setAdapter(adapterConfirmed);
        // A cache size of zero sends rows that scroll out of view straight to the shared pool, so
        // each returning row is rebound with current data.
        recyclerViewConfirmed.setItemViewCacheSize(0);

        adapterPending = new RosterAdapter(activity, store, rostersPending, storeHashMap, "pending", isApp);
        recyclerViewPending.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        recyclerViewPending.setAdapter(adapterPending);
        recyclerViewPending.setItemViewCacheSize(0);
    }
}
