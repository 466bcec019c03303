/*
 * Backs a RecyclerView in which each row edits one Shift: a code field, start and end time fields
 * and a color button. Tapping a time field or the color button opens a dialog that writes its
 * result into the Shift and rebinds that row. The windowActive flag is shared by every row and
 * lets only one dialog open at a time; dismiss listeners clear it. Rows carry position-based tags
 * so the handlers can find fields through rootView and chain input: Enter on the code field, then
 * the start time, then the end time, then the next row's code field. A new shift is appended when
 * the last row's end time is confirmed.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.shawnlin.numberpicker.NumberPicker;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.view.ExtendedEditText;
import com.belvinor.pinshiftmanager.viewHolder.ShiftHolder;

import java.util.ArrayList;

import org.threeten.bp.LocalTime;

public class ShiftAdapter extends RecyclerView.Adapter<ShiftHolder> {
    Context context;
    Activity activity;
    View rootView;
    ArrayList<Shift> shifts;
    /**
     * Set when a click opens a dialog and again in the time dialog's show listener. Clicks are
     * ignored while it is true.
     */
    private boolean windowActive = false;
    /**
     * Index of the first shift with a missing code, as found by checkInputValid. It is null until
     * a check fails.
     */
    private Integer errorIndex;

    /**
     * The activity also serves as the context. The list is kept by reference, so row edits change
     * the caller's list directly.
     */
    public ShiftAdapter(Activity activity, View rootView, ArrayList<Shift> shifts) {
        this.activity = activity;
        this.context = activity;
        this.rootView = rootView;
        this.shifts = shifts;
    }

    @Override
    public ShiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_quicksetup_setshift_cardview, parent, false);
        return new ShiftHolder(view, context);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ShiftHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Shift shift = shifts.get(position);
        String shiftName = shift.getCode();
        String startTime = shift.getStartTime().format(Roster.timeFormatter);
        String endTime = shift.getEndTime().format(Roster.timeFormatter);
        int color = shift.getColor();

        // The time fields never show the keyboard or take focus, so a tap only reaches the click
        // listener that opens the picker.
        holder.et_startTime.setShowSoftInputOnFocus(false);
        holder.et_endTime.setShowSoftInputOnFocus(false);
        holder.et_startTime.setFocusable(false);
        holder.et_endTime.setFocusable(false);

        holder.et_startTime.setOnClickListener(view -> {
            // The position is read at click time rather than taken from the bound one, because
            // removals shift rows. NO_POSITION means the holder is not currently placed, so
            // nothing opens.
            int pos = holder.getAdapterPosition();
            if (!windowActive && pos != RecyclerView.NO_POSITION) {
                showTimePicker(pos, true);
                windowActive = true;
            }
        });
        holder.et_endTime.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (!windowActive && pos != RecyclerView.NO_POSITION) {
                showTimePicker(pos, false);
                windowActive = true;
            }
        });
        holder.btn_color.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (!windowActive && pos != RecyclerView.NO_POSITION) {
                showColorPicker(pos);
                windowActive = true;
            }
        });

        // On Enter release, this row's start-time picker opens after 100 ms. The field found by
        // tag is preferred, with the holder's own field as the fallback. Returning false leaves
        // the key to its normal handling.
        holder.et_shiftName.setOnKeyListener((view, keyCode, keyevent) -> {

            if ((keyevent.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                view.postDelayed(() -> {
                    View etStartTime = rootView.findViewWithTag("et_start_time_" + position);
                    ((etStartTime != null) ? (ExtendedEditText) rootView.findViewWithTag("et_start_time_" + position) : holder.et_startTime).callOnClick();
                }, 100);
            }
            return false;
        });

        // Each edit is written straight into the Shift captured at bind time.
        holder.et_shiftName.setTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (shift != null) {
                    shift.setCode(c.toString());
                    Log.d("shift " + position + shift.getCode(), "the shift is changed");
                } else {
                    Log.d("check shift index", position + "");
                    Log.d("check shifts", shifts.size() + "");
                }
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                // this space intentionally left blank
            }

            public void afterTextChanged(Editable editable) {
                // this one too

            }
        });

        // Tags end in the bound position, so handlers elsewhere can reach a given row's fields
        // through rootView.findViewWithTag.
        holder.et_shiftName.setTag("et_shift_name_" + position);
        holder.et_startTime.setTag("et_start_time_" + position);
        holder.et_endTime.setTag("et_end_time_" + position);

        holder.et_shiftName.setText(shiftName);
        holder.et_startTime.setText(startTime);
        holder.et_endTime.setText(endTime);
        holder.btn_color.setBackgroundColor(color);

        // Only the row flagged by checkInputValid runs the holder's own validity check.
        if (errorIndex != null) {
            if (errorIndex == position) {
                holder.checkInputValid();
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return shifts.size();
    }

    public void removeShift(int shiftPos) {
        shifts.remove(shiftPos);
        notifyItemRemoved(shiftPos);
        // Rebinds the rows after the removed one so their tags and captured positions move down.
        // For example, removing index 1 of 5 leaves 4 and rebinds indexes 1 to 3.
        notifyItemRangeChanged(shiftPos, shifts.size() - shiftPos);
    }

    public void addShift() {
        Shift shift;
        int rndColor = Utils.getRandomColor();
        int nextPos = getItemCount();
        // The default code is the letter at the current count: 0 gives "A", 3 gives "D". From 26
        // onward the code is an empty string.
        char nextLetter = (nextPos <= 25 && nextPos >= 0) ? ("ABCDEFGHIJKLMNOPQRSTUVWXYZ").charAt(nextPos) : 0;
        shift = new Shift((nextPos <= 25 && nextPos >= 0) ? nextLetter + "" : "", 13, 0, 18, 0, rndColor);
        addShift(shift);
    }

    public void addShift(Shift shift) {
        shifts.add(shift);
        // The shift is appended, so its index is the new size minus one.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Stops at the first null or empty code, so later rows are not checked. That row is rebound so
     * onBindViewHolder runs its holder check.
     */
    public boolean checkInputValid() {
        for (int i = 0; i < shifts.size(); i++) {
            if (shifts.get(i).getCode() == null || shifts.get(i).getCode().isEmpty()) {
                errorIndex = i;
                notifyItemChanged(i);
                return false;
            }
        }
        return true;
    }

    private void showTimePicker(final int position, final boolean isStart) {
        final Shift shiftItem = shifts.get(position);

        QMUIDialog dialog = new QMUIDialog.CustomDialogBuilder(activity)
                .setLayout(R.layout.view_picker_time)
                .setTitle((isStart) ? R.string.timePicker_chooseStart : R.string.timePicker_chooseEnd)
                .addAction(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .addAction(R.string.ok_get_it, (dialogInterface, which) -> {
                    NumberPicker hour = dialogInterface.findViewById(R.id.hourpicker);
                    NumberPicker minute = dialogInterface.findViewById(R.id.minutepicker);

                    int hourInt = hour.getValue();
                    // Minute picker values 1 to 12 stand for 5-minute steps: 1 gives 0, 7 gives
                    // 30, 12 gives 55.
                    int minuteInt = (minute.getValue() - 1) * 5;

                    if (isStart) {
                        shiftItem.setStartTime(LocalTime.of(hourInt, minuteInt));

                        // The same row's end field is clicked 100 ms later. The delay lets this
                        // dialog's dismissal reset windowActive first; otherwise the click would
                        // be ignored.
                        ExtendedEditText etEndTime = rootView.findViewWithTag("et_end_time_" + position);
                        etEndTime.postDelayed(etEndTime::callOnClick, 100);
                    } else {
                        shiftItem.setEndTime(LocalTime.of(hourInt, minuteInt));

                        // addNext is true only for the last row. Focus then waits 500 ms instead
                        // of 100 so the new row can be laid out. The keyboard is shown 100 ms
                        // after focus. If no field carries the tag, nothing happens.
                        boolean addNext = ((position + 1 < getItemCount()) ? false : true);
                        if (addNext) {
                            addShift();
                        }
                        new Handler().postDelayed(() -> {
                            ExtendedEditText etShift = rootView.findViewWithTag("et_shift_name_" + (position + 1));
                            if (etShift != null) {
                                etShift.requestFocus();
                                etShift.postDelayed(() -> {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(etShift, 0);
                                }, 100);
                            }
                        }, (addNext) ? 500 : 100);

                    }

                    // Rebinds the row so the new time text appears.
                    notifyItemChanged(position);
                    dialogInterface.dismiss();
                })
                .setCanceledOnTouchOutside(true)
                .create();

        // The pickers are filled here because their views exist only once the dialog is shown.
        dialog.setOnShowListener(dialogInterface -> {
            windowActive = true;

            NumberPicker hour = dialog.findViewById(R.id.hourpicker);
            NumberPicker minute = dialog.findViewById(R.id.minutepicker);

            // The picker starts at the shift's current start or end time.
            int hourHolder = (isStart) ? shiftItem.getStartTime().getHour() : shiftItem.getEndTime().getHour();
            int minuteHolder = (isStart) ? shiftItem.getStartTime().getMinute() : shiftItem.getEndTime().getMinute();

            if (hour != null) {
                ArrayList<String> hourValues = new ArrayList<String>();
                for (int i = 0; i < 24; i++) {
                    hourValues.add((i < 10) ? "0" + i : i + "");
                }
                hour.setScrollerEnabled(true);
                hour.setMinValue(0);
                hour.setMaxValue(23);
                hour.setDisplayedValues(hourValues.toArray(new String[0]));
                hour.setValue(hourHolder);
            }
            if (minute != null) {
                ArrayList<String> minuteValues = new ArrayList<String>();
                for (int i = 0; i < 60; i += 5) {
                    minuteValues.add((i < 10) ? "0" + i : i + "");
                }
                // Minute values run from 1 to 12, and the current minute rounds down to its step:
                // 37 gives 37/5+1 = 8, shown as "35".
                minute.setMinValue(1);
                minute.setMaxValue(minuteValues.size());
                minute.setDisplayedValues(minuteValues.toArray(new String[0]));
                minute.setValue((minuteHolder / 5) + 1);
            }
        });
        // Closing by either action or by an outside tap clears the flag.
        dialog.setOnDismissListener(dialogInterface -> windowActive = false);
        dialog.show();
    }

    private void showColorPicker(final int position) {
        final Shift shiftItem = shifts.get(position);

        AlertDialog dialog = ColorPickerDialogBuilder
                .with(context)
                .setTitle(context.getResources().getString(R.string.choose_color))
                .initialColor(shiftItem.getColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .showAlphaSlider(false)
                .density(8)
                .setPositiveButton(context.getResources().getString(R.string.ok_confirm), (dialogInterface, selectedColor, allColors) -> {

                    // Stores the chosen color and rebinds the row so the button background
                    // updates.
                    shiftItem.setColor(selectedColor);
                    notifyItemChanged(position);
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), (dialogInterface, i) -> {
                })
                .build();
        // Both cancel and dismiss clear the flag, so any way of closing the picker re-enables
        // clicks.
        dialog.setOnCancelListener(dialogInterface -> windowActive = false);
        dialog.setOnDismissListener(dialogInterface -> windowActive = false);

        dialog.show();
    }

    /**
     * Returns the live list that the adapter edits.
     */
    public ArrayList<Shift> getShifts() {
        return shifts;
    }

    public void setShifts(ArrayList<Shift> shifts) {
        // Replaces the list reference and rebinds every row. errorIndex is kept as it was.
        this.shifts = shifts;
        this.notifyDataSetChanged();
    }
}
