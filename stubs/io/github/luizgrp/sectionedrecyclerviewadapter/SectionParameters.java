// Stand-in for SectionedRecyclerViewAdapter's SectionParameters (the library is not served by any registry): only the members this app calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import androidx.annotation.LayoutRes;

/** The layouts a Section inflates: one per item and, optionally, one for its header. */
public final class SectionParameters {

    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private Integer headerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(@LayoutRes int resourceId) {
            this.itemResourceId = resourceId;
            return this;
        }

        public Builder headerResourceId(@LayoutRes int resourceId) {
            this.headerResourceId = resourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
