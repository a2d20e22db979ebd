/*
 * Looks up serial-number records for an item chosen from a picker, or by a manufacturer or
 * internal serial number that is typed in or scanned from a barcode, and shows the chosen record's
 * fields. Every lookup goes through executeTask, which clears the form, runs TaskGetSerialNumbers
 * on the thread pool and parses its JSON reply. A reply holding one record fills the form
 * directly. A reply holding a list opens a dialog whose rows are labelled by getSerialByFlag, and
 * picking a row fills the form. The stored sn_flag preference decides which number labels those
 * rows.
 */
package il.co.quatevo.ux.sales;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.tasks.TaskGetSerialNumbers;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerialNumbersDetailsActivity extends BaseActivity {

    /**
     * These two fields are both search inputs and outputs. setItemSerialDetails writes the found
     * record's manufacturer and serial numbers back into them, and clearFields empties them.
     */
    private EditText et_item_mfr_sn, et_item_sn;
    private GeneralRoomHandler generalRoomHandler;
    /**
     * Starts at the SERIAL_NUMBER flag and is replaced in onCreate by any stored sn_flag value.
     * getSerialByFlag uses it as an index into SerialFlag.values(), so the stored value must lie
     * within that array's range.
     */
    private int serialNumberFlag = ItemSerialDetails.SerialFlag.SERIAL_NUMBER.flagType;
    private LinearLayout items_sales_select_item;
    private TextView items_sales_item_code, items_sales_item_name, snd_whs_name, snd_batch_number,
            snd_system_number, snd_in_date, snd_mnf_date, snd_expiry_date, snd_grnt_start,
            snd_grnt_end, snd_location, snd_notes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_numbers_details);
        generalRoomHandler = new GeneralRoomHandler(getApplication());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Constants.initializeDrawer(this);

        // Views must be bound before the listeners below are set and before any lookup runs,
        // because executeTask and clearFields write to these fields.
        initializeViews();

        serialNumberFlag = mSettingsPreferences.getInt("sn_flag", serialNumberFlag);

        // An item picked in the dialog is searched by item code alone, with both serial slots
        // null.
        items_sales_select_item.setOnClickListener(view -> new DialogSelectItem(SerialNumbersDetailsActivity.this, item ->
                    executeTask(item.ItemCode, null, null))
                .show());

        findViewById(R.id.button_clear_item).setOnClickListener(view -> clearFields());

        // The trimmed text is read before executeTask is called because executeTask clears this
        // field. A blank entry shows an error on the field and sends no request.
        findViewById(R.id.search_item_mfr_sn).setOnClickListener(view -> {
            String serial = et_item_mfr_sn.getText().toString().trim();
            if (serial.isEmpty())
                et_item_mfr_sn.setError(getString(R.string.snd_item_mfr_sn_error));
            else
                executeTask(null, serial, null);
        });

        findViewById(R.id.search_item_sn).setOnClickListener(view -> {
            String serial = et_item_sn.getText().toString().trim();
            if (serial.isEmpty())
                et_item_sn.setError(getString(R.string.snd_item_sn_error));
            else
                executeTask(null, null, serial);
        });


        // true sends the scanned value to the manufacturer serial slot; false sends it to the
        // internal serial slot.
        findViewById(R.id.barcode_item_mfr_sn).setOnClickListener(view -> startScan(true));
        findViewById(R.id.barcode_item_sn).setOnClickListener(view -> startScan(false));
    }

    private void startScan(boolean is_mfr) {
        //Required object
        MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder().withActivity(this)
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withText(getString(R.string.snd_scanning))
                .withResultListener(barcode -> {
                    // A scan that returns no barcode or an empty value starts no search.
                    if(barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()) {

                        if(is_mfr) {
                            executeTask(null, barcode.rawValue, null);
                        }
                        else {
                            executeTask(null, null, barcode.rawValue);
                        }
                    }
                }).build();
        // A failure to start the scanner is only printed to the log; the user sees no message.
        try {
            materialBarcodeScanner.startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void executeTask(String itemCode, String mfr_sn, String sn) {
        // Clearing first means a failed or empty lookup leaves a blank form instead of the
        // previous record's data.
        clearFields();
        AppUtils.hideKeyboard(getCurrentFocus());
        TaskGetSerialNumbers task_get_serial_numbers = new TaskGetSerialNumbers(SerialNumbersDetailsActivity.this, json -> {
            try {

                JSONObject joResult = new JSONObject(json);
                // A single SerialNumberDetails object is checked first. The
                // ItemSerialNumberDetailsList array is tried only when that key is absent or not
                // an object, and if neither is present nothing is shown.
                JSONObject SerialNumberDetailsJSON = joResult.optJSONObject("SerialNumberDetails");

                if(SerialNumberDetailsJSON != null) { //single SerialNumberDetails object

                    ItemSerialDetails itemSerialDetails = new ItemSerialDetails();
                    // If parsing fails, the form stays blank and no message appears.
                    if(itemSerialDetails.parcelJSONObject(SerialNumberDetailsJSON.toString())) //Parse item serial details from JSON
                        setItemSerialDetails(itemSerialDetails);

                }
                else { //list of SerialNumberDetails

                    //get the array list from given json
                    JSONArray ItemSerialNumberDetailsList = joResult.optJSONArray("ItemSerialNumberDetailsList");
                    if (ItemSerialNumberDetailsList != null) { //check that there is an array

                        List<ItemSerialDetails> ItemSerialNumberDetailsArrayList = new ArrayList<>();
                        for (int i = 0; i < ItemSerialNumberDetailsList.length(); i++) { //loop items to generate a list

                            // The anonymous subclass overrides toString so the ArrayAdapter's
                            // simple_list_item_1 rows show the number chosen by getSerialByFlag
                            // instead of the default object text.
                            ItemSerialDetails itemSerialDetails = new ItemSerialDetails()
                            {
                                @Override
                                public String toString() {
                                    return getSerialByFlag(this);
                                }
                            };

                            // Elements that fail to parse are skipped, so a list in which every
                            // element fails ends in the no-results snackbar.
                            if(itemSerialDetails.parcelJSONObject(ItemSerialNumberDetailsList.get(i).toString())) //Parse item serial details from JSON
                                ItemSerialNumberDetailsArrayList.add(itemSerialDetails);

                        }

                        //create dialog
                        if(!ItemSerialNumberDetailsArrayList.isEmpty()) {
                            openSerialListDialog(ItemSerialNumberDetailsArrayList);
                        }
                        else { //empty array
                            AppUtils.showSnackBar(getWindow().getDecorView(), getString(R.string.snd_no_results));
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only printed to the log, and the form stays cleared.
                e.printStackTrace();
            }
        });
        // Arguments go in a fixed order: item code, manufacturer serial, serial. Each caller in
        // this class fills one of them and passes null for the other two.
        task_get_serial_numbers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemCode, mfr_sn, sn);
    }

    private void initializeViews() {
        items_sales_select_item = findViewById(R.id.items_sales_select_item);
        items_sales_item_name = findViewById(R.id.items_sales_item_name);
        items_sales_item_code = findViewById(R.id.items_sales_item_code);
        snd_whs_name = findViewById(R.id.snd_whs_name);
        et_item_mfr_sn = findViewById(R.id.et_item_mfr_sn);
        et_item_sn = findViewById(R.id.et_item_sn);
        snd_batch_number = findViewById(R.id.snd_batch_number);
        snd_system_number = findViewById(R.id.snd_system_number);
        snd_in_date = findViewById(R.id.snd_in_date);
        snd_mnf_date = findViewById(R.id.snd_mnf_date);
        snd_expiry_date = findViewById(R.id.snd_expiry_date);
        snd_grnt_start = findViewById(R.id.snd_grnt_start);
        snd_grnt_end = findViewById(R.id.snd_grnt_end);
        snd_location = findViewById(R.id.snd_location);
        snd_notes = findViewById(R.id.snd_notes);
    }

    private void setItemSerialDetails(ItemSerialDetails itemSerialDetails) {
        items_sales_item_code.setText(itemSerialDetails.getItemCode());
        items_sales_item_name.setText(itemSerialDetails.getItemName());
        // Shows the warehouse name in place of the raw code when a name is known.
        snd_whs_name.setText(getWarehouseName(itemSerialDetails.getWhsCode()));
        et_item_mfr_sn.setText(itemSerialDetails.getMnfNum());
        et_item_sn.setText(itemSerialDetails.getSerialNumber());
        snd_batch_number.setText(itemSerialDetails.getLotNumber());
        snd_system_number.setText(String.valueOf(itemSerialDetails.getSysNumber()));
        snd_in_date.setText(itemSerialDetails.getInDate());
        snd_mnf_date.setText(itemSerialDetails.getMnfDate());
        snd_expiry_date.setText(itemSerialDetails.getExpieryDate());
        snd_grnt_start.setText(itemSerialDetails.getGrnStartDate());
        snd_grnt_end.setText(itemSerialDetails.getGrnExpieryDate());
        snd_location.setText(itemSerialDetails.getLocation());
        snd_notes.setText(itemSerialDetails.getNotes());
    }

    private String getWarehouseName(String code) {
        Warehouse whs = generalRoomHandler.getWarehouse(code);
        // Falls back to the code itself when no warehouse matches or the match has no name; for
        // example, an unknown code W1 is shown as W1.
        if(whs != null && whs.getWhsName() != null) {
            return whs.getWhsName();
        }
        return code;
    }

    private void openSerialListDialog(List<ItemSerialDetails> results) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //Create a ListView instance
        ListView listView = new ListView(this);

        //Create a ArrayAdapter
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, results);

        //Set the adapter to ListView
        listView.setAdapter(adapter);

        builder.setView(listView);

        builder.setTitle(getString(R.string.snd_dialog_title));
        // A null listener still closes the dialog when Cancel is pressed, which leaves the form
        // blank.
        builder.setNegativeButton(android.R.string.cancel, null);// "Cancel" button

        AlertDialog dialog = builder.create();
        dialog.show();

        //Attach a listener to ListView
        listView.setOnItemClickListener((parent, view, position, id) -> {

            ItemSerialDetails itemSerialDetails = (ItemSerialDetails) adapter.getItem(position);
            if (itemSerialDetails != null) {
                setItemSerialDetails(itemSerialDetails);
            }
            dialog.dismiss();
        });
    }

    /**
     * Empties both search inputs and every result view. It runs before each lookup and when the
     * clear button is pressed.
     */
    private void clearFields() {
        items_sales_item_name.setText("");
        et_item_mfr_sn.setText("");
        et_item_sn.setText("");

        items_sales_item_code.setText("");
        snd_whs_name.setText("");
        snd_batch_number.setText("");
        snd_system_number.setText("");
        snd_in_date.setText("");
        snd_mnf_date.setText("");
        snd_expiry_date.setText("");
        snd_grnt_start.setText("");
        snd_grnt_end.setText("");
        snd_location.setText("");
        snd_notes.setText("");
    }

    final String getSerialByFlag(ItemSerialDetails itemSerialDetails) {
        // The flag is taken as a position in SerialFlag.values(). For example, if that position
        // holds BATCH_NUMBER, every list row shows a lot number.
        ItemSerialDetails.SerialFlag serialFlag = ItemSerialDetails.SerialFlag.values()[serialNumberFlag];
        switch (serialFlag) {
            // NONE gives list rows empty text, and any flag not listed here falls back to the
            // serial number.
            case NONE: return "";
            case MANUFACTURER_SERIAL_NUMBER: return itemSerialDetails.getMnfNum();
            case BATCH_NUMBER: return itemSerialDetails.getLotNumber();
            case SERIAL_NUMBER: return itemSerialDetails.getSerialNumber();
            default: return itemSerialDetails.getSerialNumber();
        }
    }
}
