// Stand-in for SectionedRecyclerViewAdapter's Section (the library is not served by any registry): only the members this app calls or implements.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One block of a SectionedRecyclerViewAdapter: an optional header followed by
 * getContentItemsTotal() items, each inflated from the layouts in its SectionParameters.
 */
public abstract class Section {

    private final SectionParameters parameters;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    /** Whether the section starts with a header, i.e. a header layout was given. */
    final boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    final int getItemResourceId() {
        return parameters.itemResourceId;
    }

    final int getHeaderResourceId() {
        return parameters.headerResourceId;
    }

    /** Number of items, not counting the header. */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds the item at this position within the section (0 is the first item after the header). */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Must be overridden by sections with a header layout. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("This section has a header layout but does not create header holders");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Rows the section takes in the list: its items plus one for the header. */
    final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }
}
