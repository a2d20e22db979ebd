/*
 * Lets the user attach serial identifiers to a sales line until a target quantity is reached, then
 * passes the collected list to the Sales activity and to the item details dialog. A Builder fills
 * the fields. openSerialNumberDialog then inflates the view and wires the buttons, and for any
 * document type other than 9 it loads candidate serials from the server on a background task. In
 * type 9 the user types or scans new serials, which go into serialNumberArrayList, the same list
 * the adapter shows. In other types the adapter shows the fetched candidates, and a tap or a
 * matching scan moves one of them into serialNumberArrayList. Two progress bars and their labels
 * count remaining and added entries, and a save is accepted only once none remain.
 */
package il.co.quatevo.ux.sales;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from Builder, since the constructor is private. openSerialNumberDialog must
 * run once after build, because initializeViews creates the views that every other method reads.
 */
public class SerialNumberDialog
{
    private Activity             mActivity;
    private AlertDialog          dialog;
    private View                 view;
    private RecyclerView         mRecyclerView;
    /**
     * Serials handed to Sales on save; in document type 9 this is also the adapter's data set, so
     * adding to or removing from it is what the list shows.
     */
    private ArrayList<ItemSerialDetails> serialNumberArrayList;
    private ProgressBar          mProgressBar;
    private SharedPreferences    mSettingsPreferences;

    //SN
    private int                  serialNumberFlag = ItemSerialDetails.SerialFlag.SERIAL_NUMBER.flagType;
    /**
     * Row index passed unchanged to itemDetailsDialog.addItem or updateItem when saving.
     */
    private int                  position;
    /**
     * Target count of serials, truncated from a double in Builder.quantity; it is the max of both
     * progress bars and ends selection once reached.
     */
    private int                  quantity;
    /**
     * 9 switches to entering new serials; 5 and 6 send OnHand false in the server request; any
     * other value sends OnHand true.
     */
    private int                  documentType;
    private TextView             tv_serial_item_quantity_left;
    private TextView             tv_serial_item_quantity_added;
    private ProgressBar          progressAdded;
    private ProgressBar          progressLeft;
    /**
     * item supplies the item code and the selected flag; newItem is what saveSerialNumbers adds
     * when item is not yet selected.
     */
    private Item                 item;
    private Item                 newItem;

    private ItemDetails_Dialog itemDetailsDialog;

    private SerialNumberDialog(){}

    //////Dialog
    public void openSerialNumberDialog()
    {
        // Builds the main dialog; the list request starts before show, and its result arrives
        // later on the UI thread.
        AlertDialog.Builder  builder = new AlertDialog.Builder(mActivity);
        LayoutInflater layoutInflater = mActivity.getLayoutInflater();

        view = layoutInflater.inflate(R.layout.dialog_select_item_serial_number, null);
        // Buttons get null listeners here and real ones after show: a listener set through the
        // builder dismisses the dialog after every click, while replacing the button's own
        // OnClickListener keeps it open so Scan and Save can refuse a click.
        builder    .setView(view)
                .setPositiveButton(mActivity.getString(R.string.idd_serial_button_scan), null)
                .setNeutralButton(mActivity.getString(R.string.global_save), null);

        boolean onHand = !(documentType == 5 || documentType == 6);

        // Must run before getSerialNumberList, which shows mProgressBar and delivers its result to
        // mRecyclerView's adapter.
        initializeViews(view);

        // Document type 9 adds new serial numbers instead of selecting existing ones
        if(documentType == 9) {
            Button btn = view.findViewById(R.id.add_new_serial);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(v -> addOrEditSerialNumber());
        }
        else
        {
            String warehouseCode = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("default_warehouse_id", null);
            // A stored warehouse of "00" is treated like no stored warehouse; JSONObject.put with
            // a null value drops the key, so WhsCode is then left out of the request.
            if (warehouseCode != null && warehouseCode.equals("00"))
                warehouseCode = null;
            getSerialNumberList(item.getItemCode(), onHand, warehouseCode);
        }

        dialog = builder.create();
        // The dialog can only be closed through the close view or a successful save.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Closing this way hands nothing back, discarding whatever was picked.
        view.findViewById(R.id.close_serial_numbers_dialog).setOnClickListener(v -> dialog.dismiss());
        // getButton returns null before the dialog is shown, which is why these listeners are
        // attached after show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> startScan());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> saveSerialNumbers());
    }

    private void initializeViews(View root)
    {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The stored sn_flag, or the current value if none is stored, is used as an index into
        // SerialFlag.values() to choose which ItemSerialDetails field is shown, edited and set.
        serialNumberFlag = mSettingsPreferences.getInt("sn_flag", serialNumberFlag);
        mRecyclerView = root.findViewById(R.id.recyclerView_serial_number_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
        // The adapter starts on serialNumberArrayList itself; in selection modes the fetched list
        // is swapped in later, after which the two lists are separate.
        mRecyclerView.setAdapter(new SerialNumbersAdapter(serialNumberArrayList));
        ((TextView)root.findViewById(R.id.dialog_title)).setText((documentType == 9)? mActivity.getString(R.string.idd_add_serial_numbers) : mActivity.getString(R.string.idd_select_serial_numbers));
        mProgressBar = root.findViewById(R.id.progress_load_serial_list);

        // progressLeft starts full and progressAdded empty, e.g. 3 and 0 for quantity 3; the save
        // and limit checks read these bars, not list sizes.
        progressLeft = root.findViewById(R.id.progress_serial_items_left);
        progressLeft.setMax(quantity);
        progressLeft.setProgress(quantity);
        progressAdded = root.findViewById(R.id.progress_serial_items_added);
        progressAdded.setMax(quantity);
        progressAdded.setProgress(0);

        tv_serial_item_quantity_left = root.findViewById(R.id.tv_serial_item_quantity_left);
        tv_serial_item_quantity_added = root.findViewById(R.id.tv_serial_item_quantity_added);
        tv_serial_item_quantity_left.setText(String.valueOf(quantity));
        tv_serial_item_quantity_added.setText("0");
    }

    /**
     * NONE yields an empty string, so rows show blank; any flag not listed falls back to the
     * serial number.
     */
    private String getSerialByFlag(ItemSerialDetails serial)
    {
        switch (ItemSerialDetails.SerialFlag.values()[serialNumberFlag])
        {
            case NONE:
                return "";
            case MANUFACTURER_SERIAL_NUMBER:
                return serial.getMnfNum();
            case SERIAL_NUMBER:
                return serial.getSerialNumber();
            case BATCH_NUMBER:
                return serial.getLotNumber();
            default:
                return serial.getSerialNumber();
        }
    }

    /**
     * A null num keeps the field's current value, so a blank edit leaves the serial unchanged;
     * NONE and unlisted flags set nothing, leaving a new serial without any identifier.
     */
    private void setSerialByFlag(ItemSerialDetails serial, String num)
    {
        switch (ItemSerialDetails.SerialFlag.values()[serialNumberFlag])
        {
            case MANUFACTURER_SERIAL_NUMBER:
                serial.setMnfNum(num == null ? serial.getMnfNum() : num);
                break;
            case SERIAL_NUMBER:
                serial.setSerialNumber(num == null ? serial.getSerialNumber() : num);
                break;
            case BATCH_NUMBER:
                serial.setLotNumber(num == null ? serial.getLotNumber() : num);
                break;
        }
    }

    private void addOrEditSerialNumber()
    {
        addOrEditSerialNumber(null, -1);
    }

    /**
     * With existingSerialNumber null this adds, otherwise it edits that object in place and
     * refreshes row position. On OK, blank text in add mode does nothing, and in edit mode keeps
     * the old value.
     */
    private void addOrEditSerialNumber(ItemSerialDetails existingSerialNumber, final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        EditText et = new EditText(mActivity);

        if(existingSerialNumber != null)
            et.setText(getSerialByFlag(existingSerialNumber));

        LinearLayout container   = new LinearLayout(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(AppUtils.dp2px(mActivity, 16), 0, AppUtils.dp2px(mActivity, 16), 0);
        et.setLayoutParams(params);
        container.setLayoutParams(params);
        container.addView(et);

        builder .setView(container)
                .setTitle(mActivity.getString((existingSerialNumber != null)? R.string.common_edit : R.string.common_add))
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                {
                    if(existingSerialNumber != null)
                    {
                        ItemSerialDetails serial = existingSerialNumber;

                        if(et.getText().toString().trim().isEmpty())
                            setSerialByFlag(serial, null);
                        else
                            setSerialByFlag(serial, et.getText().toString().trim());

                        if(mRecyclerView != null && mRecyclerView.getAdapter() != null)
                        {
                            // Puts the edited object back at position; notifyItemChanged then
                            // redraws that row with the new field.
                            serialNumberArrayList.set(position, serial);
                            mRecyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                    else if(!et.getText().toString().trim().isEmpty())
                    {
                        // A new serial gets the item's code and the typed value in the flag's
                        // field; addNewSerialNumber may still reject it when no slots remain.
                        ItemSerialDetails serial = new ItemSerialDetails();
                        serial.setItemCode(item.getItemCode());
                        setSerialByFlag(serial, et.getText().toString().trim());
                        addNewSerialNumber(serial);
                    }
                });
        builder.create().show();
    }

    /**
     * doInBackground returns the raw response body or the literal "Fail". onPostExecute, on the UI
     * thread, hides the spinner, parses the body and replaces the adapter's data set.
     */
    private void getSerialNumberList(final String itemCode, final boolean onHand, final String warehouseCode)
    {
        mProgressBar.setVisibility(View.VISIBLE);

        AsyncTask<String, Integer, String> ServerAsyncTask = new AsyncTask<String, Integer, String>()
        {
            @Override protected String doInBackground(String... params)
            {
                HttpsURLConnection csConnection = null;
                try
                {
                    // If certificate preparation reports false, the request ends with "Fail"
                    // before any connection is opened.
                    if (!Const_Lib.prepareSecurityCertificate(mActivity))
                    {
                        return "Fail";
                    }

                    URL csAPI_URL = new URL(AppUtils.getServerURL(mActivity)+"ItemSerialNumbers");
                    csConnection = (HttpsURLConnection) csAPI_URL.openConnection();
                    // setDoOutput lets the POST carry the JSON parameters as its body.
                    csConnection.setDoOutput(true);//Posting CS User Input Params
                    csConnection.setRequestMethod("POST");
                    csConnection.setRequestProperty("Content-Type", "application/json");
                    csConnection.setRequestProperty("Accept","application/json");
                    //Timeouts
                    csConnection.setConnectTimeout(240000);
                    // Both limits are 240000 ms, four minutes each, so a stalled server keeps the
                    // spinner visible that long.
                    csConnection.setReadTimeout(240000);

                    JSONObject jsonParam = new JSONObject();
                    try
                    {
                        jsonParam.put("Token",       AppUtils.getToken(mActivity));
                        jsonParam.put("ItemCode",    itemCode);
                        jsonParam.put("OnHand",      onHand);
                        jsonParam.put("WhsCode",     warehouseCode);
                    }
                    catch(JSONException e)
                    {
                        return "Fail";
                    }

                    //Send Request
                    OutputStream os = csConnection.getOutputStream();
                    os.write(jsonParam.toString().getBytes());
                    os.flush();

                    // Any status other than 200 yields "Fail" without reading the error body.
                    if (csConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) return "Fail";

                    // Lines are joined without separators before parsing.
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(csConnection.getInputStream()));
                    StringBuilder responseStringBuilder = new StringBuilder();

                    String line;
                    while ((line = responseReader.readLine()) != null)
                    {
                        responseStringBuilder.append(line);
                    }

                    csConnection.disconnect();

                    return responseStringBuilder.toString();

                }
                catch(IOException e)
                {
                    // Network and stream failures also become "Fail", so onPostExecute sees one
                    // failure value.
                    return "Fail";
                }
                finally
                {
                    if (csConnection != null)
                    {
                        csConnection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);

                mProgressBar.setVisibility(View.GONE);

                try
                {
                    // "Fail" is not valid JSON, so every failed request ends in the JSONException
                    // catch below, leaving the list as it was.
                    JSONObject respDetails = new JSONObject(result);
                    // The response must hold an Error object with an ErrorCode, or parsing throws
                    // into the catch; a nonzero code is shown through showJsonAlertDialog and
                    // nothing is loaded.
                    JSONObject errDetails = respDetails.getJSONObject("Error");
                    int errCode = errDetails.getInt("ErrorCode");

                    if (errCode != 0)
                    {
                        AppUtils.showJsonAlertDialog(mActivity, respDetails, true);
                        return;
                    }

                    // A missing array leaves the list unchanged, and elements whose
                    // parcelJSONObject returns false are skipped.
                    JSONArray array = respDetails.optJSONArray("ItemSerialNumberDetailsList");
                    if(array == null) return;
                    ArrayList<ItemSerialDetails> temp = new ArrayList<>();
                    ItemSerialDetails itemSerialDetails;
                    for(int i = 0; i < array.length(); i++) {
                        itemSerialDetails = new ItemSerialDetails();
                        if(itemSerialDetails.parcelJSONObject(array.get(i).toString()))
                            temp.add(itemSerialDetails);
                    }
                    // After this swap, taps and scans remove entries from temp, not from
                    // serialNumberArrayList.
                    if(mRecyclerView != null && mRecyclerView.getAdapter() != null)
                        ((SerialNumbersAdapter) mRecyclerView.getAdapter()).setDataSet(temp);
                }
                catch (JSONException e) {e.printStackTrace();}
            }
        };

        // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queueing it
        // behind them on the default serial executor.
        ServerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startScan()
    {
        MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                .withActivity(mActivity)
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withText(mActivity.getString(R.string.snd_scanning))
                .withResultListener(barcode ->
                {
                    // Missing or empty scans are ignored.
                    if(barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty())
                    {
                        // In type 9 the trimmed scan becomes a new serial, just like typed input.
                        if(documentType == 9)
                        {
                            ItemSerialDetails serial = new ItemSerialDetails();
                            serial.setItemCode(item.getItemCode());
                            setSerialByFlag(serial, barcode.rawValue.trim());
                            addNewSerialNumber(serial);
                        }
                        else
                        {
                            if(mRecyclerView.getAdapter() != null)
                            {
                                ArrayList<ItemSerialDetails> temp = ((SerialNumbersAdapter) mRecyclerView.getAdapter()).getDataSet();
                                boolean found = false;
                                for (int i = 0; i < temp.size(); i++)
                                {
                                    // Compares the untrimmed raw value with getSerialNumber
                                    // whatever the flag, and stops at the first match.
                                    if (barcode.rawValue.equals(temp.get(i).getSerialNumber()))
                                    {
                                        found = true;
                                        // With quantity 2, after two picks left is 0 and added is
                                        // 2, so a third match shows the limit message and moves
                                        // nothing.
                                        if (progressLeft.getProgress() == 0 && progressAdded.getProgress() == quantity)
                                            AppUtils.showSnackBar(view, mActivity.getString(R.string.idd_serial_max_reached));
                                        else
                                        {
                                            ItemSerialDetails serial = temp.get(i);
                                            // i is still the object's index from before removal,
                                            // which is what notifyItemRemoved needs.
                                            temp.remove(serial);
                                            mRecyclerView.getAdapter().notifyItemRemoved(i);
                                            addSerialNumber(serial);
                                        }
                                        break;
                                    }
                                }
                                if (!found)
                                    AppUtils.showSnackBar(view, mActivity.getString(R.string.idd_serial_not_found));
                            }
                        }
                    }
                })
                .build();
        // Exceptions from starting the scanner are printed and otherwise ignored.
        try {materialBarcodeScanner.startScan();} catch (Exception e) {e.printStackTrace();}
    }

    private void saveSerialNumbers()
    {
        // Saving needs zero remaining; otherwise the snackbar shows the count, e.g. 2 for quantity
        // 5 with 3 added.
        if (progressLeft.getProgress() == 0)
        {
            // Outside a Sales activity a full quota neither stores the list nor dismisses the
            // dialog.
            if (mActivity instanceof Sales)
            {
                ((Sales) mActivity).setSerialNumberList(serialNumberArrayList);

                // An unselected item causes newItem to be added at position, and a selected one is
                // updated there; both steps are skipped when no itemDetailsDialog was given.
                if (!item.selected)
                {
                    if(itemDetailsDialog != null)
                        itemDetailsDialog.addItem(newItem, position);
                }
                else if (itemDetailsDialog != null)
                    itemDetailsDialog.updateItem(item, position);

                dialog.dismiss();
            }
        }
        else AppUtils.showSnackBar(view, mActivity.getString(R.string.idd_serial_missed, progressLeft.getProgress()));
    }

    /**
     * Moves both counters one step and appends to serialNumberArrayList without its own limit
     * check; callers check the limit and remove the serial from the candidate list first.
     * ProgressBar clamps progress to 0..max.
     */
    private void addSerialNumber(ItemSerialDetails serial)
    {
        // The animated setProgress overload exists only from API 24 (N), so older devices set
        // progress without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            progressLeft.setProgress(progressLeft.getProgress() - 1, true);
        else
            progressLeft.setProgress(progressLeft.getProgress() - 1);

        tv_serial_item_quantity_left.setText(String.valueOf(progressLeft.getProgress()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            progressAdded.setProgress(progressAdded.getProgress() + 1, true);
        else
            progressAdded.setProgress(progressAdded.getProgress() + 1);
        tv_serial_item_quantity_added.setText(String.valueOf(progressAdded.getProgress()));

        serialNumberArrayList.add(serial);
    }

    /**
     * Used in type 9 only: refuses when no slots remain, updates the counters, then inserts the
     * serial at the top and scrolls there so the newest entry is visible.
     */
    private void addNewSerialNumber(ItemSerialDetails serial)
    {
        if(!validateAddSerialNumber()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            progressLeft.setProgress(progressLeft.getProgress() - 1, true);
        else
            progressLeft.setProgress(progressLeft.getProgress() - 1);
        tv_serial_item_quantity_left.setText(String.valueOf(progressLeft.getProgress()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            progressAdded.setProgress(progressAdded.getProgress() + 1, true);
        else
            progressAdded.setProgress(progressAdded.getProgress() + 1);
        tv_serial_item_quantity_added.setText(String.valueOf(progressAdded.getProgress()));

        if(mRecyclerView != null && mRecyclerView.getAdapter() != null)
        {
            // Index 0 matches notifyItemInserted(0); in type 9 this list is the adapter's data
            // set, so no separate copy is updated.
            serialNumberArrayList.add(0, serial);
            mRecyclerView.smoothScrollToPosition(0);
            mRecyclerView.getAdapter().notifyItemInserted(0);
        }
    }

    /**
     * Reverses addNewSerialNumber's counter moves. Removal is by object, so only the first
     * occurrence goes, and pos only tells the adapter which row to take out.
     */
    private void removeNewSerialNumber(ItemSerialDetails itemSerialDetails, int pos)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            progressLeft.setProgress(progressLeft.getProgress() + 1, true);
        else
            progressLeft.setProgress(progressLeft.getProgress() + 1);
        tv_serial_item_quantity_left.setText(String.valueOf(progressLeft.getProgress()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            progressAdded.setProgress(progressAdded.getProgress() - 1, true);
        else
            progressAdded.setProgress(progressAdded.getProgress() - 1);
        tv_serial_item_quantity_added.setText(String.valueOf(progressAdded.getProgress()));

        if(mRecyclerView != null && mRecyclerView.getAdapter() != null)
        {
            serialNumberArrayList.remove(itemSerialDetails);
            mRecyclerView.getAdapter().notifyItemRemoved(pos);
        }
    }

    /**
     * The only rule is that at least one slot remains on progressLeft.
     */
    private boolean validateAddSerialNumber()
    {
        if (progressLeft.getProgress() == 0)
        {
            AppUtils.showSnackBar(view, mActivity.getString(R.string.idd_serial_max_reached));
            return false;
        }
        return true;
    }

    /**
     * Writes into a single SerialNumberDialog, and build returns that same instance every time it
     * is called.
     */
    public static class Builder
    {
        private SerialNumberDialog serialNumberDialog;

        /**
         * Creates the empty serialNumberArrayList that initializeViews and the add methods rely
         * on.
         */
        public Builder(Activity mActivity, ItemDetails_Dialog itemDetailsDialog)
        {
            serialNumberDialog = new SerialNumberDialog();
            serialNumberDialog.mActivity = mActivity;
            serialNumberDialog.itemDetailsDialog = itemDetailsDialog;
            serialNumberDialog.serialNumberArrayList = new ArrayList<>();
        }

        public Builder item(Item mItem)
        {
            serialNumberDialog.item = mItem;
            return this;
        }

        public Builder newItem(Item mItem)
        {
            serialNumberDialog.newItem = mItem;
            return this;
        }

        public Builder quantity(double quantity)
        {
            // The cast truncates toward zero: 2.9 becomes 2, and 0 gives a dialog that can be
            // saved at once with no serials.
            serialNumberDialog.quantity = (int)quantity;
            return this;
        }

        public Builder position(int position)
        {
            serialNumberDialog.position = position;
            return this;
        }

        public Builder documentType(int documentType)
        {
            serialNumberDialog.documentType = documentType;
            return this;
        }

        public SerialNumberDialog build() {
            return serialNumberDialog;
        }
    }

    /**
     * An inner class, so rows can reach documentType, the counters and the dialog's helper
     * methods; each entry is displayed through getSerialByFlag.
     */
    public class SerialNumbersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<ItemSerialDetails> mDataSet;

        public SerialNumbersAdapter(ArrayList<ItemSerialDetails> dataSet)
        {
            mDataSet = dataSet;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Each row is a bare TextView styled in ViewHolder, so no row layout is inflated.
            return new ViewHolder(new TextView(mActivity));
        }

        @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).serialNumber.setText(getSerialByFlag(mDataSet.get(position)));
        }

        @Override public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Returns the live list, which startScan removes from directly.
         */
        public ArrayList<ItemSerialDetails> getDataSet() {
            return mDataSet;
        }

        public void setDataSet(ArrayList<ItemSerialDetails> mDataSet) {
            this.mDataSet = mDataSet;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView serialNumber;

            public ViewHolder(final View itemView)
            {
                super(itemView);
                serialNumber = (TextView) itemView;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                serialNumber.setLayoutParams(params);
                serialNumber.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);
                serialNumber.setPadding(AppUtils.dp2px(mActivity, 16), AppUtils.dp2px(mActivity, 8), AppUtils.dp2px(mActivity, 16), AppUtils.dp2px(mActivity, 8));
                serialNumber.setTextColor(Color.BLACK);
                TypedValue outValue = new TypedValue();
                // Resolves the theme's selectableItemBackground so rows give the platform touch
                // feedback.
                itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue,  true);
                serialNumber.setBackgroundResource(outValue.resourceId);
                itemView.setOnClickListener(view ->
                {
                    // The row is disabled for 500 ms so a quick second tap cannot act on it again.
                    view.setEnabled(false);
                    view.postDelayed(() -> view.setEnabled(true), 500);

                    if(documentType == 9)
                    {
                        String[] options = {mActivity.getString(R.string.common_edit), mActivity.getString(R.string.common_delete)};
                        AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                                .setItems(options, (dialog, which) -> {switch (which) {
                                    case 0:
                                        // The data comes from the adapter position, while the
                                        // layout position is what gets refreshed or removed.
                                        addOrEditSerialNumber(mDataSet.get(getAdapterPosition()), getLayoutPosition());
                                        break;
                                    case 1:
                                        removeNewSerialNumber(mDataSet.get(getAdapterPosition()), getLayoutPosition());
                                        break;
                                }}).create();
                        alertDialog.show();
                    }
                    else
                    {
                        // Same limit check as a scan; otherwise the tapped candidate leaves the
                        // list and is counted as added.
                        if (progressLeft.getProgress() == 0 && progressAdded.getProgress() == quantity)
                            AppUtils.showSnackBar(SerialNumberDialog.this.view, mActivity.getString(R.string.idd_serial_max_reached));
                        else
                        {
                            ItemSerialDetails serial = mDataSet.get(getAdapterPosition());
                            mDataSet.remove(serial);
                            notifyItemRemoved(getLayoutPosition());
                            addSerialNumber(serial);
                        }
                    }
                });
            }
        }
    }
}
