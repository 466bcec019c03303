/*
 * A shift-setup page of a multi-step wizard, hosted by QuickSetupActivity and sharing that
 * activity's Next and Back buttons. It shows an editable list of shifts in a swipe-enabled list
 * backed by ShiftAdapter, seeded with three defaults. Swiping removes a shift and the add button
 * appends one. Next stays enabled only while at least one shift remains. On Next, the adapter
 * validates its rows, the list is handed to the activity and the wizard moves forward a page.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.QuickSetupActivity;
import com.belvinor.pinshiftmanager.adapter.ShiftAdapter;
import com.belvinor.pinshiftmanager.model.Shift;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;

public class Quicksetup_setShift extends Fragment {

    /**
     * Host wizard; set by the constructor or, after the system re-creates the page, by onAttach.
     */
    private QuickSetupActivity activity;

    QMUIRoundButton btn_add;
    SwipeRecyclerView srv;
    ShiftAdapter mShiftAdapter;

    /**
     * Borrowed from the activity rather than inflated here, so the page changes their state and
     * listeners directly.
     */
    private Button btn_next;
    private Button btn_back;

    /**
     * Runs before any view exists, so it can only fetch the activity's buttons; Back is shown
     * because this is not the first page.
     */
    public Quicksetup_setShift(QuickSetupActivity app) {
        this.activity = app;
        this.btn_next = this.activity.getBtn_next();
        this.btn_back = this.activity.getBtn_back();

        this.btn_back.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the system re-creates the fragment; the activity and buttons are then filled in by
     * onAttach and onCreateView.
     */
    public Quicksetup_setShift() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps an activity passed to the constructor; only a re-created page takes it from the
        // context, which must be a QuickSetupActivity or the cast throws.
        if (activity == null) activity = (QuickSetupActivity) context;
    }

    public static Quicksetup_setShift newInstance(QuickSetupActivity app) {
        Quicksetup_setShift fragment = new Quicksetup_setShift(app);

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set on every resume because the buttons are shared with other pages;
        // whichever page resumed last owns the clicks.
        btn_next.setOnClickListener(e -> {
            if (checkInputValid()) {
                // The shifts are only handed over after the adapter accepts every row, so an
                // invalid list never reaches the activity.
                activity.setShifts(mShiftAdapter.getShifts());
                activity.updatePage(activity.currentPage + 1);
            }
        });

        btn_back.setOnClickListener(e -> {
            // Next is re-enabled before leaving, since this page may have disabled it when its
            // list was emptied.
            enableBtnNext(true);
            activity.updatePage(activity.currentPage - 1);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page the system re-created has no buttons yet: the activity's views exist only now.
        if (btn_next == null) {
            btn_next = activity.getBtn_next();
            btn_back = activity.getBtn_back();
            btn_back.setVisibility(View.VISIBLE);
        }
        View view = inflater.inflate(R.layout.fragment_quicksetup_set_shift, container, false);
        btn_add = view.findViewById(R.id.quicksetup_setshift_addButton);
        srv = view.findViewById(R.id.quicksetup_setshift_recyclerview);

        // The adapter gets the inflated root view as well as the activity, and starts with the
        // default list.
        mShiftAdapter = new ShiftAdapter(activity, view, getDefaultList());
        srv.setLayoutManager(new LinearLayoutManager(getContext()));
        srv.setItemViewSwipeEnabled(true);
        srv.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Returning false refuses every drag, so rows cannot be reordered, only swiped
                // away.
                return false;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                mShiftAdapter.removeShift(srcHolder.getAdapterPosition());
                // Next goes grey and disabled once the last row is swiped out, e.g. 1 row → 0 rows
                // disables it.
                enableBtnNext(!(mShiftAdapter.getItemCount() <= 0));
            }
        });
        srv.setAdapter(mShiftAdapter);

        btn_add.setChangeAlphaWhenPress(true);
        btn_add.setOnClickListener(e -> {
            mShiftAdapter.addShift();
            enableBtnNext(true);
            // Scrolls to the new last index, e.g. the fourth shift sits at position 3.
            srv.smoothScrollToPosition(mShiftAdapter.getItemCount() - 1);
        });

        // The default list is never empty, so the page always opens with Next usable.
        enableBtnNext(true);

        return view;
    }

    private boolean checkInputValid() {
        // Delegates entirely to the adapter; this page adds no checks of its own.
        return mShiftAdapter.checkInputValid();
    }

    private void enableBtnNext(boolean enable) {
        // The background image and the enabled flag are always changed together, so the button's
        // look matches whether it responds.
        btn_next.setBackgroundResource(enable ? R.drawable.img_next_finished : R.drawable.img_next_unfinished);
        btn_next.setEnabled(enable);
    }

    /**
     * Three default shifts, A, B and C, chained so that each one's third argument equals the next
     * one's first (7 → 15 → 23 → 7), coloured orange, yellow and green.
     */
    private ArrayList<Shift> getDefaultList(){
        ArrayList<Shift> list = new ArrayList<>();
        Shift shiftA = new Shift("A", 7, 0, 15, 0, getResources().getColor(R.color.orange));
        Shift shiftB = new Shift("B", 15, 0, 23, 0, getResources().getColor(R.color.yellow));
        Shift shiftC = new Shift("C", 23, 0, 7, 0, getResources().getColor(R.color.green));
        list.add(shiftA);
        list.add(shiftB);
        list.add(shiftC);
        return list;
    }
}
