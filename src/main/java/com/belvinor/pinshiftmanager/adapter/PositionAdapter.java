/*
 * Binds position names into a selectable list whose selection is a list of row indexes, held by
 * reference and shared with the caller. A row tap is only forwarded to the OnClickListener with
 * its holder and index. The caller decides whether to call toggle or setActive, which update the
 * list and redraw that single row.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.viewHolder.PositionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PositionAdapter extends RecyclerView.Adapter<PositionViewHolder> {

    /**
     * Stores row indexes, not names; the list passed in is changed in place, so the caller sees
     * every change.
     */
    List<Integer> selectedPositions;
    ArrayList<String> positions;
    Context c;
    OnClickListener listener;

    public PositionAdapter(Context c, ArrayList<String> positions, List<Integer> selectedPositions, OnClickListener listener) {

        this.positions = positions;
        this.selectedPositions = selectedPositions;
        this.c = c;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PositionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_filter_position, parent, false);

        return new PositionViewHolder(v, c);

    }

    @Override
    public void onBindViewHolder(@NonNull PositionViewHolder holder, int position) {
        String positionName = positions.get(position);

        holder.tv_position.setText(positionName);
        // The lambda captures the position from bind time.
        holder.rootView.setOnClickListener(v ->
                listener.onClick(holder, position));

        // Selection is looked up again on every bind so reused holders show the right state.
        boolean selected = selectedPositions.contains(position);
        holder.setActive(selected);
    }

    public boolean isSelected(int i) {
        return selectedPositions.contains(i);
    }

    /**
     * For example, with [1, 3] selected, toggle(3) removes 3 to leave [1], and toggle(2) then adds
     * it to give [1, 2].
     */
    public void toggle(int i) {
        boolean selected = !isSelected(i);
        setActive(i, selected);
    }

    public void setActive(int i, boolean selected) {
        if (selected) {
            // add does not check for duplicates, so selecting an index twice stores it twice and a
            // single removal leaves it selected.
            selectedPositions.add(i);
        } else {
            // The cast to Integer selects remove(Object), which removes the value i rather than
            // the element at index i.
            selectedPositions.remove((Integer) i);
        }

        notifyItemChanged(i);
    }

    public void unselectAll() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public ArrayList<String> getPositions() {
        return positions;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Replaces the reference, so later toggles change the new list, not the old one.
     */
    public void setSelectedPositions(List<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    public interface OnClickListener {
        void onClick(PositionViewHolder holder, int position);
    }
}
