/*
 * Runs a dialog for assigning serial numbers to a sales document's items, shown as three lists:
 * the document items, the numbers still available for one item, and the numbers already chosen.
 * The constructor sizes the window, binds the views and starts a task with the items' codes. The
 * static setters take the fetched numbers, filter the lists and rebuild the adapters. Adding or
 * removing a number moves it between the available and selected lists and changes that item's
 * remaining quantity in the items adapter. Nearly all state is static, so the static methods act
 * on the most recently built dialog.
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
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.R;
import il.co.quatevo.adapters.SerialNumbersDialog_AvailableNumbersAdapter;
import il.co.quatevo.adapters.SerialNumbersDialog_DocumentItemsAdapter;
import il.co.quatevo.adapters.SerialNumbersDialog_SelectedNumbersAdapter;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.SerialNumber;
import il.co.quatevo.old_lib.objects.SerialNumberList;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Serial_Numbers;

import java.util.ArrayList;

public class DocumentSerialNumbersDialog extends Dialog {

    /**
     * Static, so the public static methods below can reach these views without an instance;
     * building a second dialog replaces them for both.
     */
    private static RecyclerView document_items_rv  , item_available_serial_numbers_rv , selected_serial_numbers_rv;
    private FloatingActionButton save_btn , dismiss_btn;
    private static SerialNumbersDialog_DocumentItemsAdapter document_items_adapter;
    private static SerialNumbersDialog_AvailableNumbersAdapter item_available_serial_numbers_adapter;
    private static SerialNumbersDialog_SelectedNumbersAdapter selected_serial_numbers_adapter;
    /**
     * Window size in pixels, set once in the constructor from the display size.
     */
    private int card_item_width  , dialog_height;
    private static Activity activity;
    /**
     * avaliableSerialNumbers holds the unselected numbers for all items, selectedSerialNumbers the
     * chosen ones, and temp_avaliables the subset of available numbers for the item picked last.
     */
    private static ArrayList<SerialNumber> avaliableSerialNumbers , selectedSerialNumbers , temp_avaliables;
    /**
     * itemArrayList is the live item list shown in the items table; tempItemArrayList holds copies
     * whose quantities validateItemsAndSerialNumbers checks against.
     */
    private static ArrayList<Item> itemArrayList  ,tempItemArrayList;
    private static TextView avaliable_header_item_code_tv
            ,avaliable_header_serial_num_tv,
            avaliable_header_system_num_tv,
            selected_header_item_code_tv,
            selected_header_serial_num_tv,
            selected_header_system_num_tv,
            items_header_item_name_tv,
            items_header_item_price_tv,
            items_header_item_quantity_tv;
    /**
     * Taken from the activity, which must implement OnDocumentSerialNumbersDialog or the cast in
     * the constructor throws ClassCastException.
     */
    private OnDocumentSerialNumbersDialog callback;
    private Snackbar snackbar;

    public DocumentSerialNumbersDialog(final Activity context , ArrayList<Item> itemArrayList)
    {
        super(context);
        this.activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.document_serial_number_dialog_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setCanceledOnTouchOutside(false);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // A layout with main_small_device gets a full-screen dialog; otherwise the dialog is nine
        // tenths of each side, divided first. For example, 1085 px gives (1085 / 10) * 9 = 108 * 9
        // = 972.
        if(activity.findViewById(R.id.main_small_device) != null) {
            card_item_width = size.x;
            dialog_height = size.y ;
        }
        else {
            card_item_width = (size.x / 10) * 9;
            dialog_height = (size.y / 10) * 9 ;
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = card_item_width;
        layoutParams.height = dialog_height ;
        getWindow().setAttributes(layoutParams);
        callback = (OnDocumentSerialNumbersDialog) activity;

        // The caller's list is kept, not copied, until setItemsAvailableSerialNumbersList replaces
        // it with a new filtered list.
        this.itemArrayList = itemArrayList;
        avaliableSerialNumbers = new ArrayList<>();
        selectedSerialNumbers = new ArrayList<>();
        temp_avaliables = new ArrayList<>();
        tempItemArrayList = new ArrayList<>();

        document_items_rv = findViewById(R.id.document_serial_number_dialog_document_items_rv);
        item_available_serial_numbers_rv = findViewById(R.id.document_serial_number_dialog_item_available_serial_numbers_rv);
        selected_serial_numbers_rv = findViewById(R.id.document_serial_number_dialog_selected_serial_numbers_rv);
        save_btn = findViewById(R.id.document_serial_number_dialog_save_btn);
        dismiss_btn = findViewById(R.id.document_serial_number_dialog_dismiss_btn);

        items_header_item_name_tv = this.findViewById(R.id.document_serial_number_dialog_items_header_item_name_tv);
        items_header_item_price_tv = this.findViewById(R.id.document_serial_number_dialog_items_header_item_price_tv);
        items_header_item_quantity_tv = this.findViewById(R.id.document_serial_number_dialog_items_header_item_quantity_tv);
        avaliable_header_item_code_tv = this.findViewById(R.id.document_serial_number_dialog_avaliable_header_item_code_tv);
        avaliable_header_serial_num_tv = this.findViewById(R.id.document_serial_number_dialog_avaliable_header_serial_num_tv);
        avaliable_header_system_num_tv = this.findViewById(R.id.document_serial_number_dialog_avaliable_header_system_num_tv);
        selected_header_item_code_tv = this.findViewById(R.id.document_serial_number_dialog_selected_header_item_code_tv);
        selected_header_serial_num_tv = this.findViewById(R.id.document_serial_number_dialog_selected_header_serial_num_tv);
        selected_header_system_num_tv = this.findViewById(R.id.document_serial_number_dialog_selected_header_system_num_tv);

        setUpRecyclerViews();

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is refused before validation, because validation alone passes
                // when there are no item copies.
                if(selectedSerialNumbers.size() > 0){
                    if(validateItemsAndSerialNumbers()){
                        // The host receives the live selected list, not a copy.
                        callback.onDocumentSerialNumbersDialog_Dismissed(selectedSerialNumbers);
                        dismiss();
                    }
                    else
                        showSnackBar(activity.getString(R.string.sales_serial_numbers_validate_snack_bar_massage));
                }
                else {
                    showSnackBar(activity.getString(R.string.sales_serial_numbers_validate_snack_bar_massage));
                }
            }
        });
        dismiss_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The serial numbers are fetched last, after the views and adapters' managers exist.
        getItemsSerialNumbersTask();
    }

    private void showSnackBar(String masssage){
        // The bar stays until the user taps OK; the empty listener is there only so the action
        // appears, since tapping a Snackbar action dismisses it.
        snackbar = Snackbar.make(document_items_rv, masssage, BaseTransientBottomBar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View sbView = snackbar.getView();
        TextView snackBarTextView = sbView.findViewById(R.id.snackbar_text);
        snackBarTextView.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    public interface OnDocumentSerialNumbersDialog{
        void onDocumentSerialNumbersDialog_Dismissed(ArrayList<SerialNumber> selectedSerialNumbers);
    }

    /**
     * Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
     * attached to two RecyclerViews.
     */
    public void setUpRecyclerViews(){
        document_items_rv.setHasFixedSize(true);
        item_available_serial_numbers_rv.setHasFixedSize(true);
        selected_serial_numbers_rv.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(activity);
        document_items_rv.setLayoutManager(linearLayoutManager1);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activity);
        item_available_serial_numbers_rv.setLayoutManager(linearLayoutManager2);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(activity);
        selected_serial_numbers_rv.setLayoutManager(linearLayoutManager3);
    }

    /**
     * Sets header column widths as shares of the table widths: 40% for text columns and 15% for
     * the system and quantity columns. A RecyclerView 1000 px wide gives 400 and 150. getWidth is
     * 0 before layout, so the measured width is used then.
     */
    public static void setUpRecyclersTableHeader(){
        LinearLayout.LayoutParams codeTableHeaderParams, serialTableHeaderParams , systemTableHeaderParams
                ,itemNameTableHeaderParams , itemPriceTableHeaderParams , itemQuantityTableHeaderParams;
        int tablesDataWidth , textTablesDataWidth;

        int itemColumnWidth , quantityColumnWidth , systemColumnWidth;

        if(activity.findViewById(R.id.main_small_device) != null){
            tablesDataWidth = document_items_rv.getWidth() ;
            if(tablesDataWidth == 0)
                tablesDataWidth = document_items_rv.getMeasuredWidth();

            // Portrait and landscape use the same 40% and 15% split here.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                itemColumnWidth = (tablesDataWidth * 40) / 100;
                quantityColumnWidth = (tablesDataWidth * 15) / 100;
            }
            else{
                itemColumnWidth = (tablesDataWidth * 40) / 100;
                quantityColumnWidth = (tablesDataWidth * 15) / 100;
            }

            // On a small device all three tables use the widths from the items list.
            textTablesDataWidth = itemColumnWidth ;
            systemColumnWidth = quantityColumnWidth;
        }
        else {
            // On larger screens, the items table and the two serial-number tables each take their
            // widths from their own RecyclerView.
            int itemsDataWidth = document_items_rv.getWidth();
            if(itemsDataWidth == 0)
                itemsDataWidth = document_items_rv.getMeasuredWidth();
            tablesDataWidth = selected_serial_numbers_rv.getWidth() ;
            if(tablesDataWidth == 0)
                tablesDataWidth = selected_serial_numbers_rv.getMeasuredWidth();
            textTablesDataWidth = (tablesDataWidth * 40) / 100;
            systemColumnWidth = (tablesDataWidth * 15) / 100;

            itemColumnWidth = (itemsDataWidth * 40) / 100;
            quantityColumnWidth = (itemsDataWidth * 15) / 100;
        }

        // The code and serial headers share one width, so both serial tables line up column for
        // column.
        codeTableHeaderParams = new LinearLayout.LayoutParams(
                textTablesDataWidth,
                LinearLayout.LayoutParams.MATCH_PARENT );
        serialTableHeaderParams = new LinearLayout.LayoutParams(
                textTablesDataWidth ,
                LinearLayout.LayoutParams.MATCH_PARENT );
        systemTableHeaderParams = new LinearLayout.LayoutParams(
                systemColumnWidth ,
                LinearLayout.LayoutParams.MATCH_PARENT );
        itemNameTableHeaderParams = new LinearLayout.LayoutParams(
                itemColumnWidth,
                LinearLayout.LayoutParams.MATCH_PARENT );
        itemPriceTableHeaderParams = new LinearLayout.LayoutParams(
                itemColumnWidth,
                LinearLayout.LayoutParams.MATCH_PARENT );
        itemQuantityTableHeaderParams = new LinearLayout.LayoutParams(
                quantityColumnWidth,
                LinearLayout.LayoutParams.MATCH_PARENT );

        items_header_item_name_tv.setLayoutParams(itemNameTableHeaderParams);
        items_header_item_price_tv.setLayoutParams(itemPriceTableHeaderParams);
        items_header_item_quantity_tv.setLayoutParams(itemQuantityTableHeaderParams);

        avaliable_header_item_code_tv.setLayoutParams(codeTableHeaderParams);
        avaliable_header_serial_num_tv.setLayoutParams(serialTableHeaderParams);
        avaliable_header_system_num_tv.setLayoutParams(systemTableHeaderParams);

        selected_header_item_code_tv.setLayoutParams(codeTableHeaderParams);
        selected_header_serial_num_tv.setLayoutParams(serialTableHeaderParams);
        selected_header_system_num_tv.setLayoutParams(systemTableHeaderParams);
    }

    public void getItemsSerialNumbersTask(){
        // The codes keep the item order and have one entry per item, so an item that appears twice
        // sends its code twice.
        String itemsCode []= new String[itemArrayList.size()];
        for (int i = 0; i < itemArrayList.size(); i++) {
            itemsCode[i] = itemArrayList.get(i).getItemCode();
        }
        Task_Get_Items_Serial_Numbers get_items_serial_numbers = new Task_Get_Items_Serial_Numbers(activity);
        get_items_serial_numbers.execute(itemsCode);
    }

    public static void setItemsAvailableSerialNumbersList(SerialNumberList list){
        // Keeps only the items that have at least one available number; the break stops an item
        // from being added once per matching number. With items A and B and numbers only for A,
        // the list becomes [A].
        avaliableSerialNumbers = list.getSerialNumbers();
        for (int i = 0; i < itemArrayList.size(); i++) {
            for (int j = 0; j < avaliableSerialNumbers.size(); j++) {
                if(itemArrayList.get(i).getItemCode().equals(avaliableSerialNumbers.get(j).getItemCode())){
                    tempItemArrayList.add(itemArrayList.get(i));
                    break;
                }
            }
        }
        itemArrayList.clear();
        // A new list replaces itemArrayList, so the caller's list is cleared and no longer used by
        // the dialog.
        itemArrayList =new ArrayList<>(tempItemArrayList);
        tempItemArrayList.clear();
        // The headers are sized only after the items adapter is set, once the lists have been laid
        // out.
        setDocumentItemsAdapter(itemArrayList);
        setUpRecyclersTableHeader();
    }

    public static void setSelectedDocumentItemSerialNumbers(Item item){
        // temp_avaliables is reused and cleared on each call, so the adapter built from it last
        // always shows the latest item's numbers.
        temp_avaliables.clear();
        for (int i = 0; i < avaliableSerialNumbers.size(); i++) {
            if(item.getItemCode().equals(avaliableSerialNumbers.get(i).getItemCode()))
                temp_avaliables.add(avaliableSerialNumbers.get(i));
        }
        setAvailableNumbersAdapter(temp_avaliables);
    }

    public static void setDocumentItemsAdapter(ArrayList<Item> document_items){
        // The copies record each item's quantity before the adapter can change it; validation
        // compares against these. The adapter gets the original list, not the copies.
        tempItemArrayList = new ArrayList<>();
        for (int i = 0; i < document_items.size(); i++) {
            Item item = document_items.get(i).createCopy();
            tempItemArrayList.add(item);
        }
        document_items_adapter = new SerialNumbersDialog_DocumentItemsAdapter(activity , document_items , document_items_rv);
        document_items_rv.setAdapter(document_items_adapter);
    }

    public static void setAvailableNumbersAdapter(ArrayList<SerialNumber> available_Serial_Numbers){
        item_available_serial_numbers_adapter = new SerialNumbersDialog_AvailableNumbersAdapter(activity , available_Serial_Numbers , item_available_serial_numbers_rv);
        item_available_serial_numbers_rv.setAdapter(item_available_serial_numbers_adapter);
    }

    public static void setSelectedNumbersAdapter(ArrayList<SerialNumber> selected_Serial_Numbers){
        selected_serial_numbers_adapter = new SerialNumbersDialog_SelectedNumbersAdapter(activity , selected_Serial_Numbers , selected_serial_numbers_rv);
        selected_serial_numbers_rv.setAdapter(selected_serial_numbers_adapter);
    }

    public static void addToSelectedSerialNumbersList(SerialNumber sn){
        // A number is taken only while the items adapter says the item still needs one. After the
        // move, the available adapter is rebuilt with all remaining numbers, not just those for
        // the picked item.
        if(document_items_adapter.ItemQuantityOk(sn.getItemCode())) {
            selectedSerialNumbers.add(sn);
            // remove(Object) drops the first element equal to sn, so the list's equality rule for
            // SerialNumber decides which entry goes.
            avaliableSerialNumbers.remove(sn);
            setSelectedNumbersAdapter(selectedSerialNumbers);
            setAvailableNumbersAdapter(avaliableSerialNumbers);
            document_items_adapter.ItemQuantityMinusOne(sn.getItemCode());
        }
    }

    /**
     * Unlike adding, this has no quantity check: the number goes back to the available list and
     * the item's remaining count rises by one.
     */
    public static void removeFromSelectedSerialNumbersList(SerialNumber sn){
        avaliableSerialNumbers.add(sn);
        selectedSerialNumbers.remove(sn);
        setSelectedNumbersAdapter(selectedSerialNumbers);
        setAvailableNumbersAdapter(avaliableSerialNumbers);
        document_items_adapter.ItemQuantityPlusOne(sn.getItemCode());
    }
    
    /**
     * Each copied item's quantity must equal its count of selected numbers. With quantity "2" and
     * two selected numbers for that code, 2.0 == 2.0 passes; one number fails. A quantity that is
     * not numeric throws NumberFormatException.
     */
    public boolean validateItemsAndSerialNumbers()
    {
        for (int i = 0; i < tempItemArrayList.size(); i++) {
            double selected_quantity = 0;
            double temp_quantity = Double.valueOf(tempItemArrayList.get(i).getQuantity());
            for (int j = 0; j < selectedSerialNumbers.size(); j++) {
                if(tempItemArrayList.get(i).getItemCode().equals(selectedSerialNumbers.get(j).getItemCode()))
                    selected_quantity++;
            }
            if(temp_quantity != selected_quantity)
                return false;
        }

        return true;
    }
}
