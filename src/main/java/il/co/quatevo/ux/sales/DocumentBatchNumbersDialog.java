/*
 * Lets the user assign batch numbers to the items of a document, sized to the screen, with three
 * lists: the document items, the available batch numbers for one chosen item, and the numbers
 * picked so far. The constructor builds the views and starts a task that fetches batch numbers for
 * every item code. setItemsAvailableSerialNumbersList then keeps only the items that have numbers
 * and builds the item list and column headers. Lists, views and adapters are static, so the static
 * methods act on whichever dialog was built last. Save hands the picked numbers to the hosting
 * activity through OnDocumentBatcNumbersDialog.
 */
package il.co.quatevo.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.R;
import il.co.quatevo.adapters.BatchNumbersDialog_AvailableNumbersAdapter;
import il.co.quatevo.adapters.BatchNumbersDialog_DocumentItemsAdapter;
import il.co.quatevo.adapters.BatchNumbersDialog_SelectedNumbersAdapter;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Batch_Numbers;

import java.util.ArrayList;

public class DocumentBatchNumbersDialog extends Dialog {

    /**
     * Static, so a newly built dialog replaces these for every caller. tempItemArrayList is
     * reused: first as a filter buffer, then as the copies of the items that validation reads.
     */
    private static ArrayList<Item> itemArrayList,
            tempItemArrayList;
    /**
     * Each number sits in either avaliableBatchNumbers or selectedBatchNumbers and moves between
     * them; temp_avaliables holds the subset for the item shown, and the same instance is refilled
     * on each call.
     */
    private static ArrayList<BatchNumber> avaliableBatchNumbers, selectedBatchNumbers,
            temp_avaliables;
    private static RecyclerView document_items_rv, item_available_serial_numbers_rv, selected_serial_numbers_rv;
    private static BatchNumbersDialog_DocumentItemsAdapter document_items_adapter;
    private static BatchNumbersDialog_AvailableNumbersAdapter item_available_serial_numbers_adapter;
    private static BatchNumbersDialog_SelectedNumbersAdapter selected_serial_numbers_adapter;
    private FloatingActionButton dismiss_btn, save_btn;
    /**
     * Static so the static methods can reach layout managers, adapters and the device-size check.
     */
    private static Activity activity;
    private Snackbar snackbar;
    private String jsonForitemArrayList;
    /**
     * Filled by casting the activity, so an activity that does not implement the interface makes
     * the constructor throw ClassCastException.
     */
    private OnDocumentBatcNumbersDialog callback;

    // For Dialog resize
    private int card_item_width;
    private int dialog_height;

    /**
     * Header cells whose widths setUpRecyclersTableHeader sets as fractions of the list widths.
     */
    private static TextView items_header_item_name_tv, items_header_item_price_tv, items_header_item_quantity_tv,
            avaliable_header_item_code_tv, avaliable_header_serial_num_tv, avaliable_header_system_num_tv,
            selected_header_item_code_tv, selected_header_serial_num_tv, selected_header_system_num_tv;

    /**
     * Receives the selected batch number list when the save button has been clicked.
     */
    public interface OnDocumentBatcNumbersDialog{
        /**
         * Called only from the save button, with the dialog's own selectedBatchNumbers list
         * instance.
         */
        void onDocumentBatchNumbersDialog_Dismissed(ArrayList<BatchNumber> selectedNumbers);
    }

    public DocumentBatchNumbersDialog(Activity context, ArrayList<Item> document_items, String json_input) {
        super(context);
        activity =context;
        // Window features must be requested before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.document_batch_number_dialog_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // With the keyboard hidden and outside touches ignored, the dialog closes only through its
        // two buttons.
        setCanceledOnTouchOutside(false);

        // Get display dimensions ------------------------------------------------------------------
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);

        // What to do if Dialog is running on small device ----------------------------------------
        if(activity.findViewById(R.id.main_small_device)!=null){
            card_item_width=size.x;
            dialog_height=size.y;
        }
        else{//largedevice
            // Division comes first, so a width of 1085 gives 1085/10 = 108, times 9 = 972.
            card_item_width=size.x/10*9;
            dialog_height=size.y/10*9;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = card_item_width;
        lp.height = dialog_height;
        getWindow().setAttributes(lp);
        callback = (OnDocumentBatcNumbersDialog)activity;
        jsonForitemArrayList = json_input;
        itemArrayList = document_items;

        // New empty lists per dialog; until the fetch result arrives all three lists stay empty.
        avaliableBatchNumbers = new ArrayList<>();
        selectedBatchNumbers = new ArrayList<>();
        temp_avaliables = new ArrayList<>();
        tempItemArrayList = new ArrayList<>();

        document_items_rv = (RecyclerView)findViewById(R.id.document_serial_number_dialog_document_items_rv);
        item_available_serial_numbers_rv = (RecyclerView)findViewById(R.id.document_serial_number_dialog_item_available_serial_numbers_rv);
        selected_serial_numbers_rv = (RecyclerView)findViewById(R.id.document_serial_number_dialog_selected_serial_numbers_rv);

        save_btn = (FloatingActionButton)findViewById(R.id.document_serial_number_dialog_save_btn);
        dismiss_btn = (FloatingActionButton)findViewById(R.id.document_serial_number_dialog_dismiss_btn);

        items_header_item_name_tv = (TextView)findViewById(R.id.document_serial_number_dialog_items_header_item_name_tv);
        items_header_item_price_tv = (TextView)findViewById(R.id.document_serial_number_dialog_items_header_item_price_tv);
        items_header_item_quantity_tv = (TextView)findViewById(R.id.document_serial_number_dialog_items_header_item_quantity_tv);

        avaliable_header_item_code_tv = (TextView)findViewById(R.id.document_serial_number_dialog_avaliable_header_item_code_tv);
        avaliable_header_serial_num_tv= (TextView)findViewById(R.id.document_serial_number_dialog_avaliable_header_serial_num_tv);
        avaliable_header_system_num_tv= (TextView)findViewById(R.id.document_serial_number_dialog_avaliable_header_system_num_tv);

        selected_header_item_code_tv = (TextView)findViewById(R.id.document_serial_number_dialog_selected_header_item_code_tv);
        selected_header_serial_num_tv= (TextView)findViewById(R.id.document_serial_number_dialog_selected_header_serial_num_tv);
        selected_header_system_num_tv= (TextView)findViewById(R.id.document_serial_number_dialog_selected_header_system_num_tv);

        // Layout managers are set here, before any adapter is attached by the static setters.
        setUpRecyclerViews();

        // Save button click Listener
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Return selected serial numbers array
                callback.onDocumentBatchNumbersDialog_Dismissed(selectedBatchNumbers);
                dismiss();
            }
        });

        // Dismiss button click Listener
        dismiss_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // dismiss the dialog without return any result
                dismiss();

            }
        });


        // Run needed flows on start -------------------------------------------------------------
        getItemsBatchNumbersTask(); // Get Items Serial Numbers
    }

    private void showSnackBar(String msg) {
        // Stays until the user taps OK; the action's empty listener only lets the button dismiss
        // the bar.
        snackbar = Snackbar
                .make(document_items_rv, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        // Changing message text color
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Each RecyclerView needs its own LinearLayoutManager because one manager cannot serve two
     * lists.
     */
    public void setUpRecyclerViews(){
        document_items_rv.setHasFixedSize(true);
        item_available_serial_numbers_rv.setHasFixedSize(true);
        selected_serial_numbers_rv.setHasFixedSize(true);
        LinearLayoutManager linearLayout_1 = new LinearLayoutManager(activity);
        document_items_rv.setLayoutManager(linearLayout_1);
        LinearLayoutManager linearLayout_2 = new LinearLayoutManager(activity);
        item_available_serial_numbers_rv.setLayoutManager(linearLayout_2);
        LinearLayoutManager linearLayout_3 = new LinearLayoutManager(activity);
        selected_serial_numbers_rv.setLayoutManager(linearLayout_3);
    }

    /**
     * Column widths are percentages of the recycler widths, falling back to the measured width
     * when the view is not laid out yet; if both are 0 every header gets width 0. On a small
     * device both orientation branches give the same numbers, all from the document list width. On
     * a large device the item headers use document_items_rv and the number headers use
     * selected_serial_numbers_rv. Example: a width of 1000 gives code columns of 400 and system
     * columns of 150.
     */
    public static void setUpRecyclersTableHeader(){

        int selected_recycler_width, selected_recycler_code_width,  selected_recycler_sys_width,
                avaliable_recycler_width, avaliable_recycler_code_width,
                document_recycler_width,  document_recycler_name_width,  document_recycler_price_width;

        if (activity.findViewById(R.id.main_small_device) != null){ //small device

            document_recycler_width = document_items_rv.getWidth();
            if(document_recycler_width == 0)document_recycler_width=document_items_rv.getMeasuredWidth();

            if((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)){
                selected_recycler_code_width = document_recycler_width * 40/100;
                selected_recycler_sys_width  = document_recycler_width * 15/100;

                avaliable_recycler_code_width = document_recycler_width * 40/100;

                document_recycler_name_width  = document_recycler_width * 40/100;
                document_recycler_price_width  = document_recycler_width * 15/100;

            }
            else{
                selected_recycler_code_width = document_recycler_width * 40/100;
                selected_recycler_sys_width  = document_recycler_width * 15/100;

                avaliable_recycler_code_width = document_recycler_width * 40/100;

                document_recycler_name_width  = document_recycler_width * 40/100;
                document_recycler_price_width  = document_recycler_width * 15/100;
            }
        }
        else{//largedevice

            selected_recycler_width = document_items_rv.getWidth();
            if(selected_recycler_width == 0)selected_recycler_width=document_items_rv.getMeasuredWidth();

            avaliable_recycler_width= selected_serial_numbers_rv.getWidth();
            if(avaliable_recycler_width == 0)avaliable_recycler_width=selected_serial_numbers_rv.getMeasuredWidth();

            selected_recycler_code_width = avaliable_recycler_width * 40/100;
            selected_recycler_sys_width  = avaliable_recycler_width * 15/100;

            avaliable_recycler_code_width = avaliable_recycler_width * 40/100;

            document_recycler_name_width  = selected_recycler_width * 40/100;
            document_recycler_price_width  = selected_recycler_width * 15/100;
        }


        // The available and selected tables share these params objects, so both get the same
        // column widths.
        LinearLayout.LayoutParams params_name = new LinearLayout.LayoutParams(selected_recycler_code_width,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams params_def = new LinearLayout.LayoutParams(avaliable_recycler_code_width,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams params_obs = new LinearLayout.LayoutParams(selected_recycler_sys_width,
                LinearLayout.LayoutParams.MATCH_PARENT);



        LinearLayout.LayoutParams params_selected_code = new LinearLayout.LayoutParams(document_recycler_price_width,
                LinearLayout.LayoutParams.MATCH_PARENT);


        LinearLayout.LayoutParams params_selected_name = new LinearLayout.LayoutParams(document_recycler_name_width,
                LinearLayout.LayoutParams.MATCH_PARENT);


        LinearLayout.LayoutParams params_selected_obs = new LinearLayout.LayoutParams(document_recycler_name_width,
                LinearLayout.LayoutParams.MATCH_PARENT);



        // Name and price headers both get the 40% name width; quantity gets the 15% price width.
        items_header_item_name_tv.setLayoutParams(params_selected_name);
        items_header_item_price_tv.setLayoutParams(params_selected_obs);
        items_header_item_quantity_tv.setLayoutParams(params_selected_code);

        avaliable_header_item_code_tv.setLayoutParams(params_name);
        avaliable_header_serial_num_tv.setLayoutParams(params_def);
        avaliable_header_system_num_tv.setLayoutParams(params_obs);

        selected_header_item_code_tv.setLayoutParams(params_name);
        selected_header_serial_num_tv.setLayoutParams(params_def);
        selected_header_system_num_tv.setLayoutParams(params_obs);
    }

    /**
     * Requests the batch numbers of the document items.
     */
    public void getItemsBatchNumbersTask(){
        // Item codes are collected in list order; an empty document sends an empty array.
        String[] its_code = new String[itemArrayList.size()];
        for (int i=0; i< itemArrayList.size(); i++){
            its_code[i] = itemArrayList.get(i).getItemCode();
        }

        Task_Get_Items_Batch_Numbers get_items_serial_numbers_task = new Task_Get_Items_Batch_Numbers(activity);
        get_items_serial_numbers_task.execute(its_code);
    }

    /**
     * update all the lists with the relevant data.
     * @param temp_sns
     */
    public static void setItemsAvailableSerialNumbersList(BatchNumberList temp_sns){

        // A null result or null number list leaves every list as it was.
        if(temp_sns != null && temp_sns.getBatchNumbers() != null){

            // Takes the result's own list, so the later moves between lists change that object.
            avaliableBatchNumbers = temp_sns.getBatchNumbers();

            // Update document items adapter
            if(itemArrayList == null){
                return;
            }

            // Keep only the items that have available batch numbers
            for(int i=0; i<itemArrayList.size(); i++){
                for (int j=0; j<avaliableBatchNumbers.size(); j++){
                    if(itemArrayList.get(i).getItemCode().equals(avaliableBatchNumbers.get(j).getItemCode())) {
                        tempItemArrayList.add(itemArrayList.get(i));
                        break;
                    }
                }
            }

            // clear() empties the list object passed to the constructor, which the caller also
            // holds, before the field points to a new list holding the filtered items.
            itemArrayList.clear();
            itemArrayList = new ArrayList<>(tempItemArrayList);
            tempItemArrayList.clear();

            // The headers are sized after the item adapter is set, from the recyclers' current or
            // measured widths.
            setDocumentItemsAdapter(itemArrayList);
            setUpRecyclersTableHeader();
        }
    }

    /**
     * Loads the available batch numbers associated with the given document item.
     * @param selected_item
     */
    public static void setSelectedDocumentItemSerialNumbers(Item selected_item){
        // Clearing the shared list first means only numbers of the chosen item remain; one with no
        // numbers gives an empty list.
        temp_avaliables.clear();

        for(int i=0; i<avaliableBatchNumbers.size(); i++){
            if(selected_item.getItemCode().equals(avaliableBatchNumbers.get(i).getItemCode())){
                temp_avaliables.add(avaliableBatchNumbers.get(i));
            }
        }
        setAvailableNumbersAdapter(temp_avaliables);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Recyclers                                                                                     //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void setDocumentItemsAdapter(ArrayList<Item> items) {
        // Validation reads these createCopy copies, so it sees quantities as they stood here,
        // while the adapter gets the original list.
        tempItemArrayList = new ArrayList<>();
        for(int i=0; i<items.size(); i++){
            Item temp_item = items.get(i).createCopy();
            tempItemArrayList.add(temp_item);
        }
        document_items_adapter = new BatchNumbersDialog_DocumentItemsAdapter(activity, items, document_items_rv);
        document_items_rv.setAdapter(document_items_adapter);
    }

    public static void setAvailableNumbersAdapter(ArrayList<BatchNumber> items) {
        // Each change builds a new adapter rather than notifying the existing one, so scroll
        // position is not kept.
        item_available_serial_numbers_adapter = new BatchNumbersDialog_AvailableNumbersAdapter(activity, items, item_available_serial_numbers_rv);
        item_available_serial_numbers_rv.setAdapter(item_available_serial_numbers_adapter);
    }

    public static void setSelectedNumbersAdapter(ArrayList<BatchNumber> items) {
        selected_serial_numbers_adapter = new BatchNumbersDialog_SelectedNumbersAdapter(activity, items, selected_serial_numbers_rv);
        selected_serial_numbers_rv.setAdapter(selected_serial_numbers_adapter);
    }


    /**
     * Moves a batch number from the available list to the selected list, if the item quantity allows it.
     * @param number
     */
    public static void addToSelectedSerialNumbersList(BatchNumber number){

        // The item adapter decides whether this item may take another number; if not, nothing
        // changes.
        if(!document_items_adapter.ItemQuantityOk(number.getItemCode())){
            return;
        }else {
            selectedBatchNumbers.add(number);
            // remove(Object) drops the first element equal to the number.
            avaliableBatchNumbers.remove(number);
            setSelectedNumbersAdapter(selectedBatchNumbers);
            setAvailableNumbersAdapter(avaliableBatchNumbers);
            // The adapter's remaining quantity drops only after both lists and adapters are
            // rebuilt.
            document_items_adapter.ItemQuantityMinusOne(number.getItemCode());
        }
    }

    /**
     * Moves a batch number from the selected list back to the available list.
     * @param number
     */
    public static void removeFromSelectedSerialNumbersList(BatchNumber number){
        // The returned number goes to the end of the available list, so its position changes;
        // there is no quantity check on this path.
        avaliableBatchNumbers.add(number);
        selectedBatchNumbers.remove(number);
        setSelectedNumbersAdapter(selectedBatchNumbers);
        setAvailableNumbersAdapter(avaliableBatchNumbers);
        document_items_adapter.ItemQuantityPlusOne(number.getItemCode());
    }


    /**
     * Checks that every item has exactly as many selected batch numbers as its quantity.
     */
    public boolean validateItemsAndSerialNumbers(){

        // An empty item list passes. Only numbers whose item code matches an item are counted, so
        // picks for other codes are not checked.
        for(int i=0; i<tempItemArrayList.size(); i++){

            // The count is compared exactly with the quantity: quantity 2 with two picks passes,
            // while 2.5 can never match a whole count.
            double quantity = Double.valueOf(tempItemArrayList.get(i).getQuantity());
            double selection = 0;

            for(int j=0; j<selectedBatchNumbers.size(); j++){
                if(tempItemArrayList.get(i).getItemCode().equals(selectedBatchNumbers.get(j).getItemCode())){
                    selection = selection + 1;
                }
            }

            if(quantity != selection){
                return false;
            }
        }
        return true;
    }

}
