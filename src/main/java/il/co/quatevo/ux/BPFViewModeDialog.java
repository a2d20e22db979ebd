/*
 * Bottom sheet where the user sets how the business partner list is laid out: how many grid
 * columns it uses and which of name, code, address, phone and mail its rows show. setupDialog
 * reads the screen flags and the settings_preferences store, inflates and sizes the sheet, and
 * looks up the open BPartnersFragment before initializeVies wires the controls. Check boxes save
 * their value at once and ask the fragment to refresh. The seek bar swaps the fragment's grid
 * layout manager while it is dragged and saves the column count when it is released. When no
 * fragment is found, choices are only saved.
 */
package il.co.quatevo.ux;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.BPartnersFragment;

import java.util.Locale;

public class BPFViewModeDialog extends BottomSheetDialogFragment {

    private boolean isTablet;
    private boolean isLandscape;
    /**
     * List fragment found by tag in setupDialog; stays null when no fragment with that tag is
     * attached, and every listener checks for that before touching it.
     */
    private BPartnersFragment mFragment;
    private Context mContext;
    private SharedPreferences mSettingsPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured here because setupDialog, which runs after onCreate, reads resources and
        // preferences through this context.
        mContext = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle arg0)
    {
        super.onActivityCreated(arg0);
        // The window can be null; only in that case is the sheet's open and close animation style
        // left unset.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogBottomSheetAnimation;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // A resource boolean, so its value comes from the resource qualifiers that match the
        // device.
        isTablet = mContext.getResources().getBoolean(R.bool.is_tablet);
        isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mSettingsPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        // Inflated with no parent because setContentView attaches it next; after that its parent
        // is the sheet container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bpf_view_mode_dialog,null);
        dialog.setContentView(view);
        // The layout params of the sheet container inside the dialog's CoordinatorLayout carry the
        // BottomSheetBehavior, so this lookup works only after setContentView.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();

        // The peek height is set on show because view.getHeight() is still zero before layout;
        // peeking at the full content height shows the whole sheet at once.
        dialog.setOnShowListener(dialog1 -> {
            if (behavior != null) {
                ((BottomSheetBehavior) behavior).setPeekHeight(view.getHeight());
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Dragging the sheet fully down hides it, and dismissing here closes the
                        // fragment as well, so no empty dialog stays open.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss();
                        }
                    }

                    // slideOffset runs from 0 at the peek position to -1 when hidden; at -0.5 the
                    // container gets alpha 0.5 and scale 0.75.
                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // Fade and shrink the sheet while it is dragged down
                        if (slideOffset < 0) {
                            ((View) view.getParent()).setAlpha(1f - Math.abs(slideOffset));
                            ((View) view.getParent()).setScaleX(1f - Math.abs(slideOffset) / 2);
                            ((View) view.getParent()).setScaleY(1f - Math.abs(slideOffset) / 2);
                        }
                    }
                });
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            DisplayMetrics metrics = new DisplayMetrics();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            double screenWidth = metrics.widthPixels;
            // Side margin as a share of screen width: 25% for a tablet in landscape, 15% for a
            // tablet in portrait or a phone in landscape, 0 for a phone in portrait; a 1600px wide
            // landscape tablet gets 400px on each side.
            double marginRate = isTablet || isLandscape ? isTablet && isLandscape ? .25 : .15 : 0;
            int marginPixels = (int) (screenWidth * marginRate);
            View containerView = ((View) view.getParent());
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) containerView.getLayoutParams();
            // Only the left and right margins change, so the sheet stays against the bottom edge.
            layoutParams.setMargins(marginPixels, 0, marginPixels, 0);
            containerView.setLayoutParams(layoutParams);
        }

        ((View)view.getParent()).setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));

        // The fragment is looked up by its simple class name, so it is found only if it was added
        // under that tag.
        if (getActivity() != null)
            mFragment = (BPartnersFragment) getActivity().getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());

        initializeVies(view);
    }

    private void initializeVies(View dialogView) {
        dialogView.findViewById(R.id.dismiss).setOnClickListener(v -> dismiss());

        final TextView spanTextView = dialogView.findViewById(R.id.bpf_view_mode_span);
        final SeekBar spanSeekBar = dialogView.findViewById(R.id.seek_bar_bpf);
        final CheckBox nameCheckBox = dialogView.findViewById(R.id.cb_bp_name);
        final CheckBox codeCheckBox = dialogView.findViewById(R.id.cb_bp_code);
        final CheckBox addressCheckBox = dialogView.findViewById(R.id.cb_bp_address);
        final CheckBox phoneCheckBox = dialogView.findViewById(R.id.cb_bp_phone);
        final CheckBox mailCheckBox = dialogView.findViewById(R.id.cb_bp_mail);

        // Column count control; the label shows the count and, on user drags, the list's layout
        // manager is replaced.
        spanSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is treated as 1 column, since a grid needs at least one span;
                // the bar itself is corrected when the user releases it.
                progress = progress < 1 ? 1 : progress;
                spanTextView.setText(String.format(Locale.getDefault(),"רשימה לתצוגה: %d",progress));

                // Only user drags rebuild the layout manager, so the programmatic restore below
                // updates the label without replacing the fragment's layout.
                if (mFragment != null && fromUser)
                    mFragment.getRecyclerView().setLayoutManager(new GridLayoutManager(ApplicationLoader.context, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the bar back to 1 if it was released at 0, then saves the value under
                // bpf_span_count, the key read below to restore the bar.
                seekBar.setProgress(seekBar.getProgress() >= 1 ? seekBar.getProgress() : 1);
                mSettingsPreferences.edit().putInt("bpf_span_count",seekBar.getProgress()).apply();
            }
        });
        // With nothing saved, a tablet starts with 2 columns and a phone with 1.
        final int spanCount = mSettingsPreferences.getInt("bpf_span_count",isTablet ? 2 : 1);
        // setProgress calls onProgressChanged with fromUser false, so only the label changes; the
        // label is also set here for when the progress already equals the count and no callback
        // fires.
        ApplicationLoader.runOnUIThread(() -> {
            spanSeekBar.setProgress(spanCount);
            spanTextView.setText(String.format(Locale.getDefault(),"רשימה לתצוגה: %d",spanCount));
        });

        // Boxes are restored before their listeners are attached, so restoring neither writes back
        // nor refreshes the fragment; name and code are on by default, the others off.
        nameCheckBox.setChecked(mSettingsPreferences.getBoolean("bpf_vm_name", true));
        codeCheckBox.setChecked(mSettingsPreferences.getBoolean("bpf_vm_code", true));
        addressCheckBox.setChecked(mSettingsPreferences.getBoolean("bpf_vm_address", false));
        phoneCheckBox.setChecked(mSettingsPreferences.getBoolean("bpf_vm_phone", false));
        mailCheckBox.setChecked(mSettingsPreferences.getBoolean("bpf_vm_mail", false));

        // Each box writes its own preference key and then asks the fragment to redraw with the new
        // field set.
        nameCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("bpf_vm_name", isChecked).apply();
            if (mFragment != null) mFragment.refresh();
        });

        codeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("bpf_vm_code", isChecked).apply();
            if (mFragment != null) mFragment.refresh();
        });

        addressCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("bpf_vm_address", isChecked).apply();
            if (mFragment != null) mFragment.refresh();
        });

        phoneCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("bpf_vm_phone", isChecked).apply();
            if (mFragment != null) mFragment.refresh();
        });

        mailCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("bpf_vm_mail", isChecked).apply();
            if (mFragment != null) mFragment.refresh();
        });

    }

    /**
     * Hides the soft keyboard for whatever view of the host activity has focus once the sheet goes
     * away.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null)
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
    }
}
