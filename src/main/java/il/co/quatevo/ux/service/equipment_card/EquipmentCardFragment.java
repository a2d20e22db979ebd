/*
 * Looks up equipment cards by manufacturer serial number, serial number, barcode, business partner
 * or item. Every search path ends in executeTask, which clears the form, forgets the current card
 * and starts Task_Get_Equipment_Card with four criteria, of which callers set exactly one.
 * on_Get_Equipment_Card_Finished takes a JSON reply and does one of three things: it offers a list
 * of serial numbers to pick from, which starts a new serial-number search; it reports no results;
 * or it parses a single card, fills the fields and opens DialogEquipmentCard. The options menu
 * opens the same dialog empty, for adding a card, and the dialog instance is kept in a field that
 * dismiss() clears and getDialog() returns.
 */
package il.co.quatevo.ux.service.equipment_card;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.EquipmentCard;
import il.co.quatevo.old_lib.tasks.service_call.Task_Get_Equipment_Card;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.DialogSelectItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equipment Card Fragment
 */
public class EquipmentCardFragment extends Fragment {

    /**
     * Captured in onCreate and used by later methods for the keyboard, connectivity checks and
     * dialogs, so those methods assume onCreate has already run.
     */
    private Activity mActivity;

    private EditText et_mfr_serial_num;
    private EditText et_serial_num;

    private TextView equipment_card_bp_name;
    private TextView equipment_card_bp_code;

    private TextView equipment_card_item_name;
    private TextView equipment_card_item_code;

    /**
     * Holds the last card parsed from a reply, or null. Each new search resets it to null, and
     * menu id 1 passes it to the dialog for editing.
     */
    private EquipmentCard mEquipmentCard;

    /**
     * The most recently opened dialog, replaced on every addOrEditEquipmentCard call and set to
     * null by dismiss().
     */
    private DialogEquipmentCard dialogEquipmentCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();
        // Both the activity and its window are checked before the soft keyboard is hidden, so that
        // it stays closed when the screen opens.
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mActivity.setTitle(R.string.navigation_DRAWER_ITEM_NAME_Service_equipment_card);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_equipment_card, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    void initializeViews(@NonNull View view) {

        equipment_card_bp_name = view.findViewById(R.id.equipment_card_bp_name);
        equipment_card_bp_code = view.findViewById(R.id.equipment_card_bp_code);

        equipment_card_item_name = view.findViewById(R.id.equipment_card_item_name);
        equipment_card_item_code = view.findViewById(R.id.equipment_card_item_code);

        et_mfr_serial_num = view.findViewById(R.id.et_mfr_serial_num);
        et_serial_num = view.findViewById(R.id.et_serial_num);

        view.findViewById(R.id.search_mfr_serial_num).setOnClickListener(view1 -> {
            // The text is trimmed first, so input such as "   " counts as empty and shows a field
            // error instead of starting a search.
            if (et_mfr_serial_num.getText().toString().trim().isEmpty()) {
                et_mfr_serial_num.setError(getString(R.string.equipment_card_mfr_serial_number_required_field));
            } else {
                // The manufacturer number goes in the third slot, mfr, and the other three
                // criteria stay null.
                executeTask(null, null, et_mfr_serial_num.getText().toString().trim(), null);
            }
        });

        view.findViewById(R.id.search_serial_num).setOnClickListener(view12 -> {
            if (et_serial_num.getText().toString().trim().isEmpty()) {
                et_serial_num.setError(getString(R.string.equipment_card_serial_number_required_field));
            } else {
                executeTask(null, null, null, et_serial_num.getText().toString().trim());
            }
        });

        // The scanned value is searched as a serial number (fourth argument), not as a
        // manufacturer number.
        view.findViewById(R.id.barcode_search_mfr_serial_num).setOnClickListener(view13 -> startScan());

        // executeTask clears all fields before its request starts, so the chosen partner's name
        // and code are set afterwards to stay visible. When the device is offline, executeTask
        // returns without clearing, and the texts are still set.
        view.findViewById(R.id.equipment_card_select_bp).setOnClickListener(view15 -> new DialogSelectBPCard(getActivity(), bpCard -> {
            executeTask(bpCard.getCardCode(), null, null, null);
            equipment_card_bp_name.setText(bpCard.getCardName());
            equipment_card_bp_code.setText(bpCard.getCardCode());
        }).show());

        view.findViewById(R.id.equipment_card_select_item).setOnClickListener(view14 -> new DialogSelectItem(getActivity(), item -> {
            executeTask(null, item.getItemCode(), null, null);
            equipment_card_item_name.setText(item.getItemName());
            equipment_card_item_code.setText(item.getItemCode());
        }).show());
    }

    /**
     * Overwrites all six form fields with the card's values, including the two search inputs.
     */
    public void setData(EquipmentCard equipmentCard) {
        et_mfr_serial_num.setText(equipmentCard.getMnfNumber());
        et_serial_num.setText(equipmentCard.getSerialNumber());

        equipment_card_bp_name.setText(equipmentCard.getCardName());
        equipment_card_bp_code.setText(equipmentCard.getCardCode());

        equipment_card_item_name.setText(equipmentCard.getItemName());
        equipment_card_item_code.setText(equipmentCard.getItemCode());
    }

    public void clearFields(){
        et_mfr_serial_num.setText("");
        et_serial_num.setText("");

        equipment_card_bp_name.setText("");
        equipment_card_bp_code.setText("");

        equipment_card_item_name.setText("");
        equipment_card_item_code.setText("");
    }

    private void startScan() {
        // The scanner needs an attached activity; if the fragment is detached, the scan is
        // skipped.
        if (getActivity() == null) return;
        final MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                .withActivity(getActivity())
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withText(getActivity().getString(R.string.snd_scanning))
                .withResultListener(barcode -> {
                    // A null barcode, a null raw value or an empty raw value starts no search.
                    if (barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                        executeTask(null, null, null, barcode.rawValue);
                    }
                })
                .build();
        // A failure to start the scanner is only printed to the log, and the user sees nothing.
        try {
            materialBarcodeScanner.startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches are checked in a fixed order: a non-empty item serial list, then a non-empty
     * partner serial list, then a missing or empty card, then parsing. For example, a reply
     * holding both lists shows only the item list.
     */
    public void on_Get_Equipment_Card_Finished(String output) {
        AppUtils.hideKeyboard(mActivity.getCurrentFocus());
        try {
            JSONObject out = new JSONObject(output);
            JSONObject jsonEquipmentCard = out.optJSONObject("EquipmentCard");
            if (jsonEquipmentCard != null)
                out.getJSONObject("EquipmentCard").optJSONArray("BPServiceCallsList");
            JSONArray jsonSNByCardCodeList =  out.optJSONArray("SNByCardCodeList");
            JSONArray jsonSNByItemCodeList =  out.optJSONArray("SNByItemCodeList");
            if (jsonSNByItemCodeList != null && jsonSNByItemCodeList.length() != 0){
                List<String> items= new ArrayList<>();
                for (int index = 0; index < jsonSNByItemCodeList.length(); index++) {
                    // optString yields "" when an entry has no SN, so that row is blank.
                    items.add(jsonSNByItemCodeList.getJSONObject(index).optString("SN"));
                }
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                ListView modeList = new ListView(mActivity);
                final ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, items);
                modeList.setAdapter(modeAdapter);
                builderSingle.setView(modeList);
                builderSingle.setTitle(getString(R.string.snd_dialog_title));
                builderSingle.setNegativeButton(android.R.string.cancel, null);
                final AlertDialog alertDialog = builderSingle.create();
                alertDialog.show();
                // Picking a row runs a new search with that serial number and closes the list.
                modeList.setOnItemClickListener((parent, view, position, id) -> {
                    executeTask(null, null, null, modeAdapter.getItem(position));
                    alertDialog.dismiss();
                });
            }else if (jsonSNByCardCodeList != null && jsonSNByCardCodeList.length() != 0){
                List<String> items= new ArrayList<>();
                for (int index = 0; index < jsonSNByCardCodeList.length(); index++) {
                    // Each row is built as "SN\nItemCode", so the item code shows on a second
                    // line.
                    items.add(jsonSNByCardCodeList.getJSONObject(index).optString("SN") + "\n" + jsonSNByCardCodeList.getJSONObject(index).optString("ItemCode"));
                }
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                ListView modeList = new ListView(mActivity);
                final ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, items);
                modeList.setAdapter(modeAdapter);
                builderSingle.setView(modeList);
                builderSingle.setTitle(getString(R.string.snd_dialog_title));
                builderSingle.setNegativeButton(android.R.string.cancel, null);
                final AlertDialog alertDialog = builderSingle.create();
                alertDialog.show();
                modeList.setOnItemClickListener((parent, view, position, id) -> {
                    // Each row is "SN\nItemCode"; only the serial number is searched
                    String selection = modeAdapter.getItem(position);
                    if (selection != null && selection.contains("\n")) {
                        // For "A12\nITM-5", indexOf returns 3, so substring(0, 3) yields "A12".
                        selection = selection.substring(0, selection.indexOf("\n"));
                    }
                    executeTask(null, null, null, selection);
                    alertDialog.dismiss();
                });
            }else if (jsonEquipmentCard == null || jsonEquipmentCard.length() == 0) {
                AppUtils.showAlertDialog(mActivity, getString(R.string.snd_no_results));
            }else{
                EquipmentCard equipmentCard = new EquipmentCard();
                // The parse result decides everything here. On true, the card is stored, the
                // dialog opens and the fields are filled. On false, nothing is shown, and the
                // fields stay cleared from executeTask.
                if (equipmentCard.parcelJSONObject(jsonEquipmentCard.toString())){
                    mEquipmentCard = equipmentCard;
                    addOrEditEquipmentCard(equipmentCard);

                    setData(equipmentCard);
                }
            }
        } catch (JSONException e) {
            // Covers replies that are not a JSON object and list entries that are not objects;
            // either way, the user is told there are no results.
            e.printStackTrace();
            AppUtils.showAlertDialog(mActivity, getString(R.string.snd_no_results));
        }
    }

    /**
     * Hides the keyboard, then checks connectivity. When offline, it shows an alert and returns
     * before anything is cleared. When online, it clears the form and drops mEquipmentCard, so a
     * card from an earlier search cannot be edited while the new request runs.
     */
    public void executeTask(String cardCode, String itemCode, String mfr, String serialNumber) {
        AppUtils.hideKeyboard(mActivity.getCurrentFocus());
        if (!AppUtils.isDeviceOnline(mActivity)) {
            AppUtils.showAlertDialog(mActivity, getString(R.string.sales_no_internet_connection_snack_bar));
            return;
        }
        clearFields();
        mEquipmentCard = null;
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new Task_Get_Equipment_Card(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cardCode, itemCode, mfr, serialNumber);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the add action with id 0 and order 1, always shown in the action bar.
        menu.add(Menu.NONE, 0, 1, getString(R.string.equipment_card_add))
                .setIcon(R.drawable.ic_add_white_24dp)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);
        // Id 0 opens the dialog with null, for a new card. Id 1 passes mEquipmentCard, which is
        // null between the start of a search and a successful parse.
        switch (item.getItemId()) {
            case 0: {
                addOrEditEquipmentCard(null);
                break;
            }
            case 1: {
                addOrEditEquipmentCard(mEquipmentCard);
                break;
            }
        }
        // True is returned for every item, including ids that match no case.
        return true;
    }

    /**
     * A new dialog is created on each call, and the card, or null, is passed under the
     * "equipmentCard" key as a Serializable argument.
     */
    private void addOrEditEquipmentCard(EquipmentCard data) {

        dialogEquipmentCard = DialogEquipmentCard.newInstance();

        Bundle args = new Bundle();
        args.putSerializable("equipmentCard", data);

        dialogEquipmentCard.setArguments(args);

        dialogEquipmentCard.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);

        // getActivity() must be non-null here, so this needs the fragment to be attached.
        dialogEquipmentCard.show(getActivity().getSupportFragmentManager(), "equipmentCard_dialog");
    }

    /**
     * Only drops the stored reference; it does not close any dialog that is on screen.
     */
    public void dismiss() {
        dialogEquipmentCard = null;
    }

    /**
     * Returns the dialog opened most recently, or null before the first one or after dismiss().
     */
    public DialogEquipmentCard getDialog() {
        return dialogEquipmentCard;
    }

}
