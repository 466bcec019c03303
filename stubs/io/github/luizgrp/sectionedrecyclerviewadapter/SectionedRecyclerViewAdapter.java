// Stand-in for SectionedRecyclerViewAdapter's SectionedRecyclerViewAdapter (the library is not served by any registry): only the members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter made of Sections laid out one after another. Each section gets two view
 * types of its own, one for its header and one for its items; creating and binding a position is
 * handed to the section that owns it, with the position counted within that section.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final List<Section> sections = new ArrayList<>();
    private final Map<Section, Integer> baseViewTypes = new HashMap<>();
    private final Map<Integer, Section> sectionsByBaseViewType = new HashMap<>();
    private int nextBaseViewType = 0;

    /** Inserts a section at this index among the sections. */
    public void addSection(int index, Section section) {
        sections.add(index, section);
        if (!baseViewTypes.containsKey(section)) {
            baseViewTypes.put(section, nextBaseViewType);
            sectionsByBaseViewType.put(nextBaseViewType, section);
            nextBaseViewType += 2;
        }
    }

    public void removeAllSections() {
        sections.clear();
        baseViewTypes.clear();
        sectionsByBaseViewType.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) count += section.getSectionItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < size) {
                boolean header = section.hasHeader() && position == 0;
                return baseViewTypes.get(section) + (header ? HEADER : ITEM);
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No section holds position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int kind = viewType % 2;
        Section section = sectionsByBaseViewType.get(viewType - kind);
        if (section == null) throw new IllegalStateException("No section has view type " + viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (kind == HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < size) {
                if (section.hasHeader()) {
                    if (position == 0) section.onBindHeaderViewHolder(holder);
                    else section.onBindItemViewHolder(holder, position - 1);
                } else {
                    section.onBindItemViewHolder(holder, position);
                }
                return;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No section holds position " + position);
    }
}
