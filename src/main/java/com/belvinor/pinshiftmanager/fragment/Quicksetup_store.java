/*
 * The first page of the setup wizard, which asks for a store name using the activity's shared Next
 * and Back buttons. Back is hidden because there is no earlier page. Next is disabled until the
 * text field holds at least one character. Pressing Next, or Enter while Next is enabled, stores
 * the name in QuickSetupActivity and advances one page.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.QuickSetupActivity;

public class Quicksetup_store extends Fragment {

    private QuickSetupActivity activity;

    EditText et_storeName;

    private Button btn_next;
    private Button btn_back;

    /**
     * Disables Next and hides Back up front; INVISIBLE keeps Back's space in the layout, so Next
     * does not shift position.
     */
    public Quicksetup_store(QuickSetupActivity app) {
        this.activity = app;
        this.btn_next = this.activity.getBtn_next();
        this.btn_next.setEnabled(false);
        this.btn_back = this.activity.getBtn_back();
        this.btn_back.setVisibility(View.INVISIBLE);
    }

    /**
     * Used when the system re-creates the fragment; onAttach and onCreateView then fill in the
     * activity and buttons.
     */
    public Quicksetup_store() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a page re-created by the system takes the activity from the context; the context
        // must be a QuickSetupActivity.
        if (activity == null) activity = (QuickSetupActivity) context;
    }

    public static Quicksetup_store newInstance(QuickSetupActivity app) {
        Quicksetup_store fragment = new Quicksetup_store(app);

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebound on each resume because other pages replace the listener on the same shared
        // button.
        btn_next.setOnClickListener(e -> {
            // The text is stored as typed, with no trimming.
            activity.setShopName(et_storeName.getText().toString());
            activity.updatePage(activity.currentPage + 1);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page the system re-created has no buttons yet: the activity's views exist only now.
        if (btn_next == null) {
            btn_next = activity.getBtn_next();
            btn_next.setEnabled(false);
            btn_back = activity.getBtn_back();
            btn_back.setVisibility(View.INVISIBLE);
        }

        View view = inflater.inflate(R.layout.fragment_quicksetup_store, container, false);
        et_storeName = view.findViewById(R.id.quicksetup_store_et);

        et_storeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length counts every character, so typing one letter enables Next and deleting
                // the last one disables it again; a name of only spaces also enables it.
                enableBtnNext(editable.length() > 0);
            }
        });

        et_storeName.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down half of Enter is handled, so one press triggers at most one click.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (btn_next.isEnabled()) {
                    // Routed through the button rather than repeating its logic, so the same
                    // resume-bound listener does the saving and paging.
                    btn_next.callOnClick();
                }
            }
            // Returning false leaves the key unconsumed, so the field's own key handling still
            // runs.
            return false;
        });
        return view;
    }

    private void enableBtnNext(boolean enable) {
        // The drawable and the enabled flag change together, so a disabled Next also looks
        // unfinished.
        btn_next.setBackgroundResource(enable ? R.drawable.img_next_finished : R.drawable.img_next_unfinished);
        btn_next.setEnabled(enable);
    }
}
