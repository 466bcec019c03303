/*
 * Lists text options in a dialog and keeps the chosen ones in the static
 * DialogHelper.selectedOptions map, keyed like hashMapOptions. The map's values are the option
 * texts shown from arrOptions. setActiveKeys seeds that map from keys before display. A row click
 * toggles its key: single-choice mode replaces the map, while multi-choice mode changes it in
 * place. A tick marks selected rows, and an optional click listener receives the click instead of
 * the adapter drawing the tick. Optional text properties restyle every row.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogOptionAdapter extends RecyclerView.Adapter<DialogOptionAdapter.ViewHolder> {

    /**
     * Option texts in display order. Rows are matched back to keys by comparing these texts with
     * hashMapOptions values.
     */
    ArrayList<String> arrOptions;
    HashMap<String, String> hashMapOptions;
    Dialog dialog;
    boolean showCurrent;
    boolean canMultiChoice;
    String[] activeKeys;
    View.OnClickListener onClickListener;
    Map<String, String> tvProperties;

    public DialogOptionAdapter(
            ArrayList<String> arrOptions,
            Dialog dialog,
            HashMap<String, String> hashMapOptions
    ) {
        this.arrOptions=arrOptions;
        this.hashMapOptions=hashMapOptions;
        this.dialog = dialog;
        // Defaults: ticks shown for the current selection, one choice at a time, nothing
        // preselected.
        this.showCurrent = true;
        this.canMultiChoice = false;

        this.activeKeys=new String[]{};
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setTvProperties(Map<String, String> tvProperties) {
        this.tvProperties = tvProperties;
    }

    public void setShowCurrent(boolean showCurrent) {
        this.showCurrent = showCurrent;
    }

    public void setCanMultiChoice(boolean canMultiChoice) {
        this.canMultiChoice = canMultiChoice;
    }

    /**
     * Reads canMultiChoice, so setCanMultiChoice must be called first. Keys missing from
     * hashMapOptions are skipped, and if none matches, the shared map is left as it was. For
     * example, multi-choice with keys [a, x] where only a exists gives a map holding just a and
     * its text. Single choice looks only at the first key.
     */
    public void setActiveKeys(String[] activeKeys) {
        this.activeKeys = activeKeys;
        HashMap<String, String> selectedOptions = new HashMap<>();
        if (this.activeKeys == null || this.activeKeys.length<=0) {
            DialogHelper.selectedOptions = new HashMap<>();
        }
        else {
            if (this.canMultiChoice) {
                for (String key : this.activeKeys) {
                    if (hashMapOptions.containsKey(key)) {
                        selectedOptions.put(key, hashMapOptions.get(key));
                        DialogHelper.selectedOptions = selectedOptions;
                    }
                }
            }
            else
            {
                if (hashMapOptions.containsKey(this.activeKeys[0])) {
                    selectedOptions.put(this.activeKeys[0], hashMapOptions.get(this.activeKeys[0]));
                    DialogHelper.selectedOptions = selectedOptions;
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.dialog_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        String option = arrOptions.get(position);

        // Every entry whose value equals the row text is applied in turn. If two keys share a
        // text, the last one in the map's iteration order owns the click listener and the tick.
        for (Map.Entry<String, String> entry : hashMapOptions.entrySet()) {

            if (entry.getValue().equals(option)) {
                String key = entry.getKey();
                String value = entry.getValue();
                holder.tvOption.setText(option);

                holder.itemView.setOnClickListener(v -> {
                    HashMap<String, String> previousOptions = DialogHelper.selectedOptions;
                    // In multi-choice mode this is the same map as previousOptions and is edited
                    // in place. In single choice it is a fresh empty map, so a click always ends
                    // with exactly that key selected, and clicking the selected row does not
                    // deselect it.
                    HashMap<String, String> selectedOptions = canMultiChoice ? DialogHelper.selectedOptions : new HashMap<>();
                    if (selectedOptions.containsKey(key)) {
                        selectedOptions.remove(key);
                    }else{
                        selectedOptions.put(key, value);
                    }
                    DialogHelper.selectedOptions = selectedOptions;

                    // The tick is drawn here only when no listener is set. In single choice the
                    // row of the replaced selection is redrawn without its tick.
                    if (onClickListener != null)
                        onClickListener.onClick(v);
                    else {
                        // Needed only for single choice: this redraws the row of each previously
                        // selected text other than the clicked one, so onBindViewHolder clears its
                        // tick.
                        if (!canMultiChoice && previousOptions != null) {
                            for (String previousValue : previousOptions.values()) {
                                if (!previousValue.equals(value) && arrOptions.contains(previousValue))
                                    notifyItemChanged(arrOptions.indexOf(previousValue));
                            }
                        }
                        // The click draws the tick regardless of showCurrent, while binding
                        // respects showCurrent.
                        holder.tvOption.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                                selectedOptions.containsKey(key) ? R.drawable.ic_tick : 0
                                , 0);
                    }
                });
                holder.tvOption.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        showCurrent && DialogHelper.getSelectedOptions().containsKey(key) ? R.drawable.ic_tick : 0
                        , 0);
            }
        }
        // Values are strings parsed on every bind: gravity and textColor as int, textSize as float
        // in the TextView default unit of sp. A non-numeric value throws NumberFormatException.
        if (tvProperties != null) {
            if (tvProperties.containsKey("gravity"))
                holder.tvOption.setGravity(Integer.parseInt(tvProperties.get("gravity")));
            if (tvProperties.containsKey("textColor"))
                holder.tvOption.setTextColor(Integer.parseInt(tvProperties.get("textColor")));
            if (tvProperties.containsKey("textSize"))
                holder.tvOption.setTextSize(Float.parseFloat(tvProperties.get("textSize")));
        }

        // divider
        if (position < getItemCount() - 1) {
            holder.vDivider.setVisibility(View.VISIBLE);
        } else {
            holder.vDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrOptions.size();
    }

    /**
     * Holds the option text view and the divider below it.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOption;
        View vDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOption = itemView.findViewById(R.id.tv_dialog_option);
            vDivider = itemView.findViewById(R.id.v_dialog_option_divider);
        }
    }
}
