/*
 * Holds a list of selected position strings and compares filters by their contents as a set,
 * ignoring order and duplicates.
 */
package com.belvinor.pinshiftmanager.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public class Filter {
    final ArrayList<String> selectedPosition = new ArrayList<>();


    public Filter() {
    }

    public Filter(ArrayList<String> selectedPosition) {
        // Copies the elements, so later changes to the caller's list do not affect this filter.
        this.selectedPosition.addAll(selectedPosition);
    }

    public ArrayList<String> getSelectedPosition() {
        return selectedPosition;
    }

    // Order-independent comparison of the selected positions
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Filter)) return false;
        Filter filter = (Filter) o;
        return getSelectedPosition().containsAll(filter.selectedPosition) &&
                filter.selectedPosition.containsAll(getSelectedPosition());
    }

    @Override
    public int hashCode() {
        // Hashing a HashSet matches equals, so [a,b] and [b,a,a] hash alike.
        return Objects.hash(new HashSet<>(getSelectedPosition()));
    }
}
