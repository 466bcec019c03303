/*
 * Draws one day's roster entries as small cards for a long-press dialog, styled by a type string
 * given once at construction. A switch on that string picks the card colour, the text colour and
 * an optional border. Overtime and time-off hours then become labels before or after the code. An
 * entry belonging to a store other than currentStore is either masked as that store's code or
 * prefixed with it, depending on isAllowCrossStoreRosterView.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.Store;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogRosterLongPressAdapter extends RecyclerView.Adapter<DialogRosterLongPressAdapter.dialogRosterViewHolder> {

    Store currentStore;
    /**
     * Stores by id, used to look up the code of the store that owns a roster entry.
     */
    HashMap<Integer, Store> stores;
    String type;
    ArrayList<Roster> dayRosters;
    /**
     * When false, another store's roster shows only that store's code on a dark gray card.
     */
    boolean isAllowCrossStoreRosterView;

    public DialogRosterLongPressAdapter(
            Store currentStore,
            HashMap<Integer, Store> stores,
            String type,
            ArrayList<Roster> dayRosters,
            boolean isAllowCrossStoreRosterView
    ) {
        this.currentStore = currentStore;
        this.stores = stores;
        this.type = type;
        // A null list becomes empty, so dayRosters is never null after construction.
        if (dayRosters == null) {
            this.dayRosters = new ArrayList<>();
        } else {
            this.dayRosters = dayRosters;
        }
        this.isAllowCrossStoreRosterView = isAllowCrossStoreRosterView;
    }

    @NonNull
    @Override
    public dialogRosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_dialong_roster, parent, false);
        return new dialogRosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull dialogRosterViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Roster roster = dayRosters.get(position);

        if (roster != null) {
            String code = roster.getCode();
            Integer color = roster.getColor();
            // Transparent text is the starting point, so a type the switch does not name ends with
            // both card and text transparent.
            Integer textColor = context.getResources().getColor(R.color.colorTransparent);
            Integer emptyColor = context.getResources().getColor(R.color.colorTransparent);
            String startTime = "";
            String endTime = "";
            Drawable bolderBg = null;

            // confirmed: roster colour with white text. pending: the same plus a dotted border.
            // availability: a bordered transparent card, with the roster colour moved to the text.
            // Any other value: transparent card.
            switch (this.type) {
                case "confirmed":
                    textColor = context.getResources().getColor(R.color.colorWhite);
                    break;
                case "pending":
                    bolderBg = ContextCompat.getDrawable(context, R.drawable.dotted_line_r10);
                    textColor = context.getResources().getColor(R.color.colorWhite);
                    break;
                case "availability":
                    bolderBg = ContextCompat.getDrawable(context, R.drawable.border_line_r10);
                    textColor = color;
                    color = context.getResources().getColor(R.color.colorTransparent);
                    break;
                default:
                    color = emptyColor;
                    break;
            }

            // Whichever border drawable was picked is tinted gray.
            if (bolderBg != null)
                bolderBg.setTint(context.getResources().getColor(R.color.gray_border));

            // Overtime with before-hours labels the start; otherwise the after-hours value labels
            // the end. For example, ot_hrs 2.0 with no before-hours gives an end text of "OT + "
            // followed by the after-hours value.
            if (roster.getOt_hrs() != null && roster.getOt_hrs() > 0.0d) {
                if (roster.getOt_before_hrs() != null && roster.getOt_before_hrs() > 0.0d) {
                    startTime = "OT + " + roster.getOt_before_hrs();
                } else {
                    endTime = "OT + " + roster.getOt_after_hrs();
                }
            }
            // Time-off runs after overtime and overwrites a label on the same side, so when both
            // have before-hours the start reads "TO - " plus the time-off hours.
            if (roster.getTimeoff_hrs() != null && roster.getTimeoff_hrs() > 0.0d) {
                if (roster.getTimeoff_before_hrs() != null && roster.getTimeoff_before_hrs() > 0.0d) {
                    startTime = "TO - " + roster.getTimeoff_before_hrs();
                } else {
                    endTime = "TO - " + roster.getTimeoff_after_hrs();
                }
            }

            // Only store shifts are checked, and only when currentStore is set, comparing its id
            // with the roster's store id.
            if (roster.getStore_shift_id() != null) {
                if (this.currentStore != null && currentStore.getId() != roster.getStore_id().intValue()) {
                    Store rosterStore = stores.get(roster.getStore_id());
                    // Masking clears the OT and TO labels and shows only the other store's code,
                    // or "Nan" when stores has no entry for that id.
                    if (!isAllowCrossStoreRosterView) {

                        if (bolderBg != null)
                            bolderBg.setTint(context.getResources().getColor(R.color.gray_border));
                        color = context.getResources().getColor(R.color.colorDarkGray);
                        textColor = context.getResources().getColor(R.color.colorWhite);
                        startTime = "";
                        endTime = "";
                        code = rosterStore != null ? rosterStore.getCode() : "Nan";
                    } else {
                        // When allowed, the roster keeps its styling and gets the store code as a
                        // prefix, e.g. store code S1 and roster code A give "[S1] A".
                        code = rosterStore != null ? "[" + rosterStore.getCode() + "] " + roster.getCode() : "[Nan] " + roster.getCode();
                    }
                }
            }

            // A null border removes any background left from an earlier bind of this recycled
            // holder.
            holder.vBolder.setBackground(bolderBg);
            holder.cvBase.setCardBackgroundColor(color);
            holder.tvStartTime.setText(startTime);
            holder.tvCode.setText(code);
            holder.tvCode.setTextColor(textColor);
            holder.tvEndTime.setText(endTime);

        }
    }

    @Override
    public int getItemCount() {
        return dayRosters != null ? dayRosters.size() : 0;
    }

    /**
     * Caches the border view, the card and the three text views of one roster card.
     */
    public static class dialogRosterViewHolder extends RecyclerView.ViewHolder {
        TextView tvStartTime;
        TextView tvCode;
        TextView tvEndTime;
        CardView cvBase;
        View vBolder;

        public dialogRosterViewHolder(@NonNull View itemView) {
            super(itemView);

            vBolder = itemView.findViewById(R.id.v_dialog_roster_bolder);

            cvBase = itemView.findViewById(R.id.cv_dialog_roster);

            tvStartTime = itemView.findViewById(R.id.tv_dialog_roster_start_time);
            tvCode = itemView.findViewById(R.id.tv_dialog_roster_code);
            tvEndTime = itemView.findViewById(R.id.tv_dialog_roster_end_time);
        }
    }
}
