/*
 * Shows three point-of-delivery permission flags as switches and saves each change to the
 * permissions preferences. initializeViews loads the stored values before onViewCreated attaches
 * listeners, so the initial state is not written back. Sticker printing is saved under two keys:
 * the permission in the permissions preferences and the matching setting in the settings
 * preferences. The no-packs warning switch controls the switch below it: that switch can be
 * changed only while the warning is on, and turning the warning off also clears it.
 */
package il.co.quatevo.ux.settings.permission_settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;

public class PermissionSettingFragmentPOD extends BaseFragment {
    private Context mContext;
    private Switch mSwitchEnableStickerPrint, mSwitchShowWarningDocWithoutPacks, mSwitchDisableCreatingDocItemsNotPacked, mSwitchEnableDeleteItemInCollection;

    public static PermissionSettingFragmentPOD newInstance() {
        return new PermissionSettingFragmentPOD();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_setting_p_o_d, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);

        mSwitchEnableStickerPrint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("enable_print_sticker", isChecked).apply();
            // The same value goes to the settings preferences, so turning the permission off also
            // turns the sticker setting off.
            mSettingsPreferences.edit().putBoolean("print_sticker", isChecked).apply();
        });

        mSwitchShowWarningDocWithoutPacks.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("show_warning_doc_without_packs", isChecked).apply();
            // Turning the warning off disables the dependent switch and clears it; that
            // setChecked(false) fires its listener, storing false only if it was checked before.
            mSwitchDisableCreatingDocItemsNotPacked.setEnabled(isChecked);
            if (!isChecked)
                mSwitchDisableCreatingDocItemsNotPacked.setChecked(false);
        });

        mSwitchDisableCreatingDocItemsNotPacked.setOnCheckedChangeListener((buttonView, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("disable_creating_doc_items_not_packed", isChecked).apply());
    }

    private void initializeViews(@NonNull View view) {
        mSwitchEnableStickerPrint = view.findViewById(R.id.psa_pod_enable_sticker_print);
        mSwitchShowWarningDocWithoutPacks = view.findViewById(R.id.psa_pod_show_warning_doc_without_packs);
        mSwitchDisableCreatingDocItemsNotPacked = view.findViewById(R.id.psa_pod_disable_creating_doc_items_not_packed);

        mSwitchEnableStickerPrint.setChecked(mPermissionsPreferences.getBoolean("enable_print_sticker", false));
        mSwitchShowWarningDocWithoutPacks.setChecked(mPermissionsPreferences.getBoolean("show_warning_doc_without_packs", false));
        // Enabled state comes from the warning key, not the switch's own key, so the dependency
        // still holds when the screen is opened again.
        mSwitchDisableCreatingDocItemsNotPacked.setEnabled(mPermissionsPreferences.getBoolean("show_warning_doc_without_packs", false));
        mSwitchDisableCreatingDocItemsNotPacked.setChecked(mPermissionsPreferences.getBoolean("disable_creating_doc_items_not_packed", false));
    }
}
