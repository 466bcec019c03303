/*
 * Backs a RecyclerView of editable employee rows, each with a name field and a position field tied
 * to one QuickSetUpEmployee in a list shared with the caller. Typing writes straight into the
 * model object, so getQuickSetUpEmployees returns the current input with no separate save step.
 * The Enter key moves focus from a row's name to its position, then to the next row's name,
 * appending a blank row when leaving the last one. checkInputValid finds the first incomplete row
 * and rebinds it so its holder can flag the error.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.model.QuickSetUpEmployee;
import com.belvinor.pinshiftmanager.view.ExtendedEditText;
import com.belvinor.pinshiftmanager.viewHolder.EmployeeHolder;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

//Used in add employee page
public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeHolder> {

    /**
     * The constructor keeps the passed list itself rather than a copy, so rows added or removed
     * here change the caller's list too.
     */
    ArrayList <QuickSetUpEmployee> quickSetUpEmployees;
    Context context;
    Activity activity;
    /**
     * Index of the first incomplete row found by checkInputValid; null until a check fails, and
     * each bind compares its position against it.
     */
    Integer errorIndex;
    /**
     * Searched by tag to reach fields in other rows, which a single holder cannot see.
     */
    View rootView;

    //public constructor
    public EmployeeAdapter (Activity activity, View rootView, ArrayList<QuickSetUpEmployee> quickSetUpEmployees) {
        this.activity = activity;
        context = activity;
        this.rootView = rootView;
        // A null list becomes an empty one so getItemCount and addEmployee never meet null.
        if (quickSetUpEmployees == null) {
            this.quickSetUpEmployees = new ArrayList<>();
        } else {
            this.quickSetUpEmployees = quickSetUpEmployees;
        }
    }

    @NonNull
    @NotNull
    @Override
    public EmployeeHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_holder_quicksetup_addemployee_cardview, parent, false);
        return new EmployeeHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull EmployeeHolder holder, int position) {

        final QuickSetUpEmployee quickSetUpEmployee = quickSetUpEmployees.get(position);

        // Tagging by position lets other rows' key listeners find this field with findViewWithTag,
        // for example "et_name_2" for the third row.
        holder.et_name.setTag("et_name_" + position);
        holder.et_name.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                quickSetUpEmployee.setName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On enter, move focus to this row's position field and show the keyboard
        holder.et_name.setOnKeyListener((View v, int keyCode, KeyEvent event) ->{
            if (event.getAction() == KeyEvent.ACTION_UP){
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Focus moves after 100 ms and the keyboard is requested 100 ms after that; if
                    // no view carries the tag, this holder's own position field is used.
                    v.postDelayed(() -> {
                        ExtendedEditText targetEditText;
                        if (rootView.findViewWithTag("et_position_" + position) != null) {
                            targetEditText = rootView.findViewWithTag("et_position_" + position);
                        } else {
                            targetEditText = holder.et_position;
                        }
                        targetEditText.requestFocus();
                        targetEditText.postDelayed(() -> ((InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE))).showSoftInput(targetEditText, 0), 100);
                    },100);
                }
            }
            // Returning false leaves the Enter event unconsumed, so the field's default key
            // handling still runs.
            return false;
        });

        holder.et_position.setTag("et_position_" + position);
        holder.et_position.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                quickSetUpEmployee.setPosition(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On enter, move focus to the next row's name field, adding a new row if this is the last one
        holder.et_position.setOnKeyListener((View v, int keyCode, KeyEvent event) ->{
            boolean isAddNew = false;
            if (event.getAction() == KeyEvent.ACTION_UP){
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Example: with 3 rows, Enter on position 2 tests 3 < 3, which is false, so a
                    // blank row is appended and the listener then looks for "et_name_3".
                    if (position + 1< getItemCount()){
                        isAddNew = false;
                    } else {
                        isAddNew = true;
                    }
                    if (isAddNew) {
                        addEmployee();
                    }
                    // The wait is 500 ms after adding a row instead of 200 ms, giving the
                    // RecyclerView time to lay out and tag the new row; if the tag is still not
                    // found, focus stays where it is.
                    v.postDelayed(() -> {
                        ExtendedEditText targetEditText = rootView.findViewWithTag("et_name_" + (position + 1));
                        if (targetEditText != null) {
                            targetEditText.requestFocus();
                            targetEditText.postDelayed(() -> ((InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE))).showSoftInput(targetEditText, 0),200);
                        }
                    },(isAddNew?500:200));
                }
            }
            return false;
        });



        holder.et_name.setText(quickSetUpEmployee.getName());
        holder.et_position.setText(quickSetUpEmployee.getPosition());

        // Only the row recorded by the last failed check runs the holder's own validation, so the
        // error shows on that row.
        if (errorIndex!=null && errorIndex == position) {
            holder.checkInputValid();
        }


    }

    /**
     * Scans in order and stops at the first row with an empty position or name, recording and
     * rebinding it; returns true only when every row has both, including when the list is empty.
     */
    public boolean checkInputValid() {
        for (int i = 0; i < quickSetUpEmployees.size(); i++) {
            if (quickSetUpEmployees.get(i).getPosition().isEmpty() || quickSetUpEmployees.get(i).getName().isEmpty()) {
                errorIndex = i;
                notifyItemChanged(errorIndex);
                return false;
            }
        }
        return true;

    }

    @Override
    public int getItemCount() {
        return quickSetUpEmployees.size();
    }

    //function to add employee
    public void addEmployee() {
        quickSetUpEmployees.add(new QuickSetUpEmployee());
        // The new blank row is always last, at index size minus one.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeEmployee(int positionIndex) {

        quickSetUpEmployees.remove(positionIndex);
        notifyItemRemoved(positionIndex);
        // Rows after the removed one shift up, so they are rebound to refresh their tags and
        // captured positions; removing index 1 of 5 rebinds 3 rows starting at 1.
        notifyItemRangeChanged(positionIndex, quickSetUpEmployees.size() - positionIndex);

    }




    public ArrayList<QuickSetUpEmployee> getQuickSetUpEmployees() {
        return this.quickSetUpEmployees;
    }

    public void setQuickSetUpEmployees(ArrayList<QuickSetUpEmployee> quickSetUpEmployees) {
        this.quickSetUpEmployees = quickSetUpEmployees;
        notifyDataSetChanged();
    }

}
