/*
 * Quick-setup page where the user builds a list of employees to add: the page starts with one
 * blank row, and the add button appends more. Swiping a row removes it, and the activity's shared
 * Next button is disabled when no row is left. Next validates through the adapter, hands the list
 * to QuickSetupActivity and moves one page on. Back moves one page back. The activity reference
 * comes from the constructor or, after the system re-creates the page, from onAttach.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.QuickSetupActivity;
import com.belvinor.pinshiftmanager.adapter.EmployeeAdapter;
import com.belvinor.pinshiftmanager.model.QuickSetUpEmployee;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;

public class Quicksetup_addEmployee extends Fragment {
    private QuickSetupActivity activity;
    private Button btn_next, btn_back;
    QMUIRoundButton btn_addEmployee;
    SwipeRecyclerView srv;
    EmployeeAdapter employeeAdapter;

    /**
     * Takes the navigation buttons from the activity at construction and shows Back, which this
     * page always offers.
     */
    public Quicksetup_addEmployee(QuickSetupActivity activity) {
        this.activity = activity;
        this.btn_next = activity.getBtn_next();
        this.btn_back = activity.getBtn_back();
        this.btn_back.setVisibility(View.VISIBLE);
    }

    /**
     * Needed for system re-creation; onAttach and onCreateView then fill in the activity and the
     * buttons.
     */
    public Quicksetup_addEmployee() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a QuickSetupActivity, or this cast throws.
        if (activity == null) activity = (QuickSetupActivity) context;
    }

    public static Quicksetup_addEmployee newInstance(QuickSetupActivity activity) {
        Quicksetup_addEmployee fragment = new Quicksetup_addEmployee(activity);
        // The Bundle is empty; the page keeps no state in its arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The buttons belong to the activity, so each resume binds this page's handlers and
        // replaces whatever listener was set before.
        btn_next.setOnClickListener(view -> {
            if(checkInputValid()) {
                // The list is stored on the activity before the page changes, so the next page can
                // read it.
                activity.setQuickSetUpEmployees(employeeAdapter.getQuickSetUpEmployees());
                activity.updatePage(activity.currentPage + 1);
            }
        });
        btn_back.setOnClickListener(view -> {
            activity.updatePage(activity.currentPage - 1);
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        // A page the system re-created has no buttons yet: the activity's views exist only now.
        if (btn_next == null) {
            btn_next = activity.getBtn_next();
            btn_back = activity.getBtn_back();
            btn_back.setVisibility(View.VISIBLE);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quicksetup_add_employee, container, false);
        btn_addEmployee = view.findViewById(R.id.quicksetup_addEmployee_addButton);
        srv = view.findViewById(R.id.quicksetup_addEmployee_recyclerview);
        employeeAdapter = new EmployeeAdapter(activity, view, getDefaultEmployeeList());
        srv.setLayoutManager(new LinearLayoutManager(getContext()));
        srv.setItemViewSwipeEnabled(true);
        // Swipe-to-remove is on, and dragging is refused because onItemMove always returns false.
        srv.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(@NonNull RecyclerView.ViewHolder srcHolder, @NonNull RecyclerView.ViewHolder targetHolder) {
                return false;
            }

            @Override
            public void onItemDismiss(@NonNull RecyclerView.ViewHolder srcHolder) {
                employeeAdapter.removeEmployee(srcHolder.getAdapterPosition());
                // Removing the last row disables Next until a row is added again.
                enableBtnNext(employeeAdapter.getItemCount() > 0);
            }
        });
        srv.setAdapter(employeeAdapter);

        btn_addEmployee.setChangeAlphaWhenPress(true);
        btn_addEmployee.setOnClickListener(v->{
            employeeAdapter.addEmployee();
            enableBtnNext(true);
            // Scrolls to the newly added row, which is the last position.
            srv.smoothScrollToPosition(employeeAdapter.getItemCount()-1);
        });

        return view;
    }

    private boolean checkInputValid() {
        return employeeAdapter.checkInputValid();
    }

    private void enableBtnNext(boolean enabled) {
        // The drawable and the enabled state change together, so the button looks the way it
        // behaves.
        btn_next.setBackgroundResource(enabled?R.drawable.img_next_finished:R.drawable.img_next_unfinished);
        btn_next.setEnabled(enabled);
    }

    private ArrayList<QuickSetUpEmployee> getDefaultEmployeeList() {
        ArrayList<QuickSetUpEmployee> employeeArrayList = new ArrayList<>();
        // One blank employee, so the page never opens with an empty list.
        employeeArrayList.add(new QuickSetUpEmployee());
        return employeeArrayList;
    }


}
