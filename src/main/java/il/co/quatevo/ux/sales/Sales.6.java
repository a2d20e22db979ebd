package il.co.quatevo.ux.sales;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.ObjectViewList;
import il.co.quatevo.old_lib.objects.PromoteUsed;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Currency;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Alternative_Items;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_ItemsCost;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Batch_Numbers;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Serial_Numbers;
import il.co.quatevo.old_lib.tasks.Task_Set_Currency;
import il.co.quatevo.old_lib.tasks.Task_Update_Document;
import il.co.quatevo.old_lib.tasks.Task_Update_Visit_Card;
import il.co.quatevo.old_lib.tasks.service_call.Task_Service_Call_Relationship_Add;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.util.ArrayList;
import java.util.List;

public class Sales extends SalesHelper implements View.OnDragListener, Task_Create_Document.Post_Run_Callback, Task_Create_Document_CopyTo.Post_Run_Callback,
        Task_Update_Document.Post_Run_Callback, Task_Doc_Draft_Modify.Post_Run_Callback, Task_Set_Currency.Post_Run_Callback,
        Task_Get_Currency.Post_Run_Callback, Task_Get_Document_HTML.Post_Run_Callback, Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Item_Attachment_Files_List.Post_Run_Callback, Task_Get_Items_Serial_Numbers.Post_Run_Callback, Task_Get_Items_Batch_Numbers.Post_Run_Callback,
        DatePickerDialog.OnDateSetListener, DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog, FreeTextFragment.On_Add_Free_Text_Item,
        Task_Get_Item_Alternative_Items.Post_Run_Callback, AlternativeItemsAdapter.On_Alternative_Item_Clicked,
        Task_Get_Document_UDF_List.Post_Run_Callback, Task_Service_Call_Relationship_Add.Post_Run_Callback, BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Update_Visit_Card.Post_Run_Callback, TaskGetEmployeeList.Callback, DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch, Dialog_ExpandedSearch.FethExpandBPSearch {

    public static LastDocument lastDocument;
    public static List<PromoteUsed> promoteUsedList;
    public static boolean display_saved_document = false;
    protected Employee mSelectedEmployee;
    private ArrayList<ArrayList<BatchNumber>> batchNumberListArrayList;
    public int globalDocumentType = 0;
    private ObjectViewList objectViewListEmpty;
    public ArrayList<BatchNumber> batchNumberPicked;
    public ArrayList<Item> missingBCList;
    private SharedPreferences mPermissionPreferences;
    Double document_global_discount;
    FloatingActionMenu menu1;
    ReceiptItemAdapter reciteRecyclerAdapter;        //Set up the receipt recycler
    RecyclerView reciteRecycler;
    private GeneralRoomHandler generalRoomHandler;
    private LastDocumentHandler handler;
    ArrayList<Item> destList;
    private CardView reciteBPCard;
    private String action;
    private BPCard passedBp;
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;
    private ArrayList<BatchNumber> selectedBatchNumbers;
    private TextWatcher ed_document_global_discount_watcher;
    private TextWatcher comments_watcher;
    private boolean batch_numbers;
    private SalesUtils mSalesUtils;
    private ImageButton document_additional_options;
    private DialogDocumentAdditionalOptions mDialogDocumentAdditionalOptions;
    private ImageButton button_clear_receipt;
    private TextView ed_comments;
    private EditText ed_document_global_discount;
    private ImageButton mDocumentProfit;
    private FloatingActionButton fab_generate_draft;
    private FloatingActionButton fab_send_document;
    private int copyTo_doc_type;
    private TextView prod_packs;
    private TextView tv_s_total;
    private boolean is_copyTo_state = false;
    private boolean isDuplicate = false;
    private boolean is_edit_document = false;
    private boolean is_from_modify_draft = false;

    private void initializeClickListeners() {

        // Sets the draft flag and then runs the send button's handler, so a draft goes through the
        // same checks and creation path as a normal send.
        fab_generate_draft.setOnClickListener(fab -> {
            isCreatingDraftDocument = true;
            fab_send_document.performClick();
        });

        fab_send_document.setOnClickListener(v -> {

            menu1.close(true);
            // Reset on every send so an earlier duplicate state does not carry over.
            isDuplicate = false;

            // A document opened from a draft is never sent with the edit flag set.
            if (is_from_modify_draft)
                is_edit_document = false;

            // Copy-to state takes precedence and is not gated by the item list or business partner
            // check below.
            if (is_copyTo_state) {
                if (copyTo_doc_type != 3 && copyTo_doc_type != 4)
                    createDocument_CopyTo();
                else if (!mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)
                        && !mSettingsPreferences.getBoolean("enable_support_bach_numbers", false))
                    createDocument_CopyTo();
                else
                    createDocument_CopyTo();

            } else if (destList != null && passedBp != null) {
                if (globalDocumentType != 3 && globalDocumentType != 4) {
                    createDocument();
                } else {
                    // The batch_numbers field is refreshed from settings only when the document
                    // type is 3 or 4.
                    batch_numbers = mSettingsPreferences.getBoolean("enable_support_bach_numbers", false);
                    if (batch_numbers)
                        createDocument();
                    if (!batch_numbers)
                        createDocument();
                }
            } else
                Toast.makeText(Sales.this, getResources().getString(R.string.sales_toast_cant_create_empty_document), Toast.LENGTH_LONG).show();
        });

        ed_comments.setOnClickListener(v -> {
            AlertDialog.Builder comment_dialog = new AlertDialog.Builder(this);

            final TextInputLayout layout = new TextInputLayout(this);
            layout.setCounterEnabled(true);
            layout.setErrorEnabled(true);
            layout.setHintEnabled(true);
            // The counter and the LengthFilter below both use 254. The filter stops input beyond
            // that, so the error below appears only when the text is exactly 254 characters.
            layout.setCounterMaxLength(254);

            final EditText ed = new EditText(this);
            ed.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
            LinearLayout lay = new LinearLayout(this);
            LinearLayout.LayoutParams comment_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margins_padding = AppUtils.dp2px(this, 16);
            comment_params.setMargins(margins_padding, margins_padding, margins_padding, margins_padding);

            layout.setLayoutParams(comment_params);
            lay.setLayoutParams(comment_params);
            layout.addView(ed);
            lay.addView(layout);

            comment_dialog.setView(lay);

            //set TextWatcher for check limit text
            ed.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence,
                                          int i, int i1, int i2) {
                    // Cleared on each change so the error is visible only while the text is at the
                    // limit.
                    layout.setError("");
                    Sales.lastDocument.setComments(ed_comments.getText().toString().trim());
                    if (charSequence.length() >= 254) {
                        layout.setError("You have reached the maximum allowed text !");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // A null comment is shown as an empty field.
            ed.setText(Sales.lastDocument.getComments() != null ? Sales.lastDocument.getComments() : "");
            comment_dialog.setTitle(R.string.sales_bottom_strip_comments).setPositiveButton(R.string.capture_signature_activity_btn_save, (dialog, id) -> {
                // Stores the trimmed text. Setting ed_comments also fires comments_watcher, which
                // writes the same value again. Closing without Save changes nothing.
                Sales.lastDocument.setComments(ed.getText().toString().trim());
                ed_comments.setText(ed.getText().toString().trim());
            });
            AlertDialog yt = comment_dialog.create();
            // Focus goes to the Save button rather than the text field. Together with
            // SOFT_INPUT_STATE_HIDDEN, this keeps the keyboard closed when the dialog opens.
            yt.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    yt.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                }
            });

            if (yt.getWindow() != null)
                yt.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            yt.show();
            // Runs on every close of the dialog, including after Save. The Save handler runs
            // before the dismiss, so ed_comments already holds the new text here. The comment is
            // written back to the stored document only when one is loaded, that is when $_id is
            // not 0.
            yt.setOnDismissListener(dialog -> {
                if (mDocumentDetails != null && $_id != 0L) {
                    mDocumentDetails.doc.Comment = ed_comments.getText().toString().trim();
                    mSavedDocument.update("sale", $_id, mDocumentDetails.doc);
                }
            });
        });

        reciteBPCard.setOnClickListener(v -> {
            // The details dialog opens only for a partner with a non-empty card code.
            if (passedBp != null && passedBp.getCardCode() != null && !passedBp.getCardCode().isEmpty())
                new BPDetails_Dialog(this, passedBp).show();
        });

        // Scrolls the partner list to this card when that fragment is attached. Returning true
        // consumes the long click so the normal click does not also fire.
        reciteBPCard.setOnLongClickListener(v -> {
            if (passedBp != null && passedBp.getCardCode() != null && !passedBp.getCardCode().isEmpty()) {
                BPartnersFragment bPartnersFragment = (BPartnersFragment) getSupportFragmentManager()
                        .findFragmentByTag(BPartnersFragment.class.getSimpleName());

                if (bPartnersFragment != null)
                    bPartnersFragment.scrollToCardPosition(passedBp.getCardCode());
            }
            return true;
        });

        button_clear_receipt.setOnClickListener(view -> {
            Dialog clear_receipt_are_you_sure_dialog = new Dialog(Sales.this);
            clear_receipt_are_you_sure_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            clear_receipt_are_you_sure_dialog.setContentView(getLayoutInflater().inflate(R.layout.sales_clear_receipt_are_you_sure_dialog, null));
            com.google.android.material.floatingactionbutton.FloatingActionButton fab_clear_dialog_yes = clear_receipt_are_you_sure_dialog.findViewById(R.id.sales_clear_receipt_button_delete);
            com.google.android.material.floatingactionbutton.FloatingActionButton fab_clear_dialog_no = clear_receipt_are_you_sure_dialog.findViewById(R.id.sales_clear_receipt_button_cancel);
            fab_clear_dialog_yes.setOnClickListener(view1 -> {        //delete all items from list
                clearDocument();
                clear_receipt_are_you_sure_dialog.dismiss();
            });
            fab_clear_dialog_no.setOnClickListener(view1 -> clear_receipt_are_you_sure_dialog.dismiss());
            clear_receipt_are_you_sure_dialog.show();
        });

        comments_watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps lastDocument in step with every change to ed_comments, whether typed or set in
            // code.
            @Override
            public void afterTextChanged(Editable s) {
                lastDocument.setComments(ed_comments.getText().toString().trim());
            }
        };

        ed_comments.addTextChangedListener(comments_watcher);

        ed_document_global_discount_watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The local currency symbol is stripped before parsing. Empty or unparseable text
                // counts as 0.0. For example, symbol + "15" gives 15.0, while "12,5" fails
                // Double.valueOf and gives 0.0.
                String s_discount = ed_document_global_discount.getText().toString().replace(mSalesUtils.getLocalCurrencySymbol(), "");
                if (!s_discount.equals("")) {
                    try {
                        document_global_discount = Double.valueOf(s_discount);
                    } catch (NumberFormatException exp) {
                        document_global_discount = 0.0;
                    }
                } else
                    document_global_discount = 0.0;

                Double document_total = null;
                String s_total = tv_s_total.getText().toString().replace(mSalesUtils.getLocalCurrencySymbol(), "");

                try {
                    document_total = Double.valueOf(s_total);
                } catch (NumberFormatException exp) {
                    exp.printStackTrace();
                }

                if (document_total != null && document_total != 0 && document_total != 0.0)
                    if (document_global_discount != null && !document_global_discount.equals(""))
                        document_total -= document_global_discount;

                // The total is recalculated from the whole item list with the new discount, and
                // the discount is then saved to lastDocument.
                updateDocumentTotal(destList, document_global_discount);
                lastDocument.setDocumentDiscount(document_global_discount);
            }
        };

        ed_document_global_discount.addTextChangedListener(ed_document_global_discount_watcher);

        document_additional_options.setOnClickListener(view -> {
            if (passedBp != null && passedBp.getCardName() != null && passedBp.getCardCode() != null) {
                mDialogDocumentAdditionalOptions = new DialogDocumentAdditionalOptions();
                mDialogDocumentAdditionalOptions.show();
            } else {
                showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
            }
        });

        findViewById(R.id.layout_product_name).setOnClickListener(new View.OnClickListener() {

            int toggle_image_in_receipt = 0;

            @Override
            public void onClick(View v) {
                // The stored preference is read on each click, so it is the only source of the
                // current size. Any stored value other than 0 or 1 wraps to 0.
                toggle_image_in_receipt = mSettingsPreferences.getInt("size_image_in_receipt", 0);
                // cycles the receipt image size 0 -> 1 -> 2 -> 0
                switch (toggle_image_in_receipt) {
                    case 0:
                        toggle_image_in_receipt = 1;
                        break;
                    case 1:
                        toggle_image_in_receipt = 2;
                        break;
                    default:
                        toggle_image_in_receipt = 0;
                        break;
                }
                mSettingsPreferences.edit().putInt("size_image_in_receipt", toggle_image_in_receipt).apply();
                if (destList != null) {
                    // Detaching the adapter and layout manager and clearing the recycled pool
                    // makes every row inflate again at the new image size. Reused holders would
                    // otherwise keep the old size.
                    reciteRecycler.setAdapter(null);
                    reciteRecycler.setLayoutManager(null);
                    reciteRecycler.getRecycledViewPool().clear();
                    reciteRecycler.swapAdapter(reciteRecyclerAdapter, false);
                    reciteRecycler.setLayoutManager(new LinearLayoutManager(Sales.this));
                    reciteRecyclerAdapter.setDataSet(destList);
                }
            }
        });

        document_additional_options.setOnLongClickListener(view -> {
            // 1080 degrees is three full turns over 2 seconds.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(document_additional_options, "rotation", 0f, 1080f);
            objectAnimator.setDuration(2000);
            objectAnimator.start();
            return true;
        });

        button_clear_receipt.setOnLongClickListener(view -> {
            // Fades the colour filter from opaque white to transparent and back once. A repeat
            // count of 1 with REVERSE gives two 500 ms passes, 1 second in total.
            ValueAnimator vibrateAnimaion = ObjectAnimator.ofInt(button_clear_receipt, "colorFilter", 0xffffffff, 0x00000000);
            vibrateAnimaion.setDuration(500);
            vibrateAnimaion.setEvaluator(new ArgbEvaluator());
            vibrateAnimaion.setRepeatCount(1);
            vibrateAnimaion.setRepeatMode(ValueAnimator.REVERSE);
            vibrateAnimaion.start();
            return true;
        });
    }

    private void initializeMore() {

        generalRoomHandler = new GeneralRoomHandler(getApplication());
        handler = new LastDocumentHandler(this);
        // The expanded search view list is loaded from the database only once per activity
        // instance.
        if (objectViewListEmpty == null) {
            objectViewListEmpty = new ObjectViewList();
            objectViewListEmpty.setObjectViewList(generalRoomHandler.getAllObjectViewList());//restore expand search preferences //
        }

        mSettingsPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        action = getIntent().getAction();

        // A fresh LastDocument is created here, and the static fields below are reset. Because
        // these are static, any earlier state shared through them is discarded.
        lastDocument = new LastDocument(this); //create the lastDocument object

        display_saved_document = false;
        selectedSerialNumbers = new ArrayList<>();
        selectedBatchNumbers = new ArrayList<>();
        batchNumberPicked = new ArrayList<>();
        batchNumberListArrayList = new ArrayList<>();
        promoteUsedList = new ArrayList<>();
        // The discount field starts disabled and without a background. It is enabled and styled
        // only when the enable_discount_document permission is set.
        ed_document_global_discount.setEnabled(false);
        ed_document_global_discount.setBackgroundResource(android.R.color.transparent);
        mPermissionsPreferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        if (mPermissionsPreferences.getBoolean("enable_discount_document", false)) {
            ed_document_global_discount.setEnabled(true);
            ed_document_global_discount.setBackground(getResources().getDrawable(R.drawable.shadow));
        }
        prod_packs.setVisibility(View.GONE);

        menu1.showMenuButton(true);
        menu1.setClosedOnTouchOutside(true);

        destList = new ArrayList<>(); //dest list of items
        missingBCList = new ArrayList<>();
        // The receipt list and the BP card are both drop targets handled by this class's onDrag.
        // Each view's tag holds its own id.
        reciteRecycler.setOnDragListener(this);
        reciteRecycler.setTag(reciteRecycler.getId());
        reciteRecycler.setHasFixedSize(true);

        reciteRecycler.setLayoutManager(new LinearLayoutManager(this));
        reciteRecyclerAdapter = new ReceiptItemAdapter(this, destList);
        reciteRecycler.setAdapter(reciteRecyclerAdapter);
        initItemTouchHelper();

        reciteBPCard.setOnDragListener(this);
        reciteBPCard.setTag(reciteBPCard.getId());
        mSelectedEmployee = setDefaultEmployeeID();
        mDocumentProfit = findViewById(R.id.button_view_document_profit);
        if (mPermissionPreferences.getBoolean("enable_view_document_profit", false)) {
            mDocumentProfit.setVisibility(View.VISIBLE);
            // Special lines are left out of the cost request. Currency and item costs are
            // requested as two separate tasks, and their results arrive through their own
            // callbacks.
            mDocumentProfit.setOnClickListener(v -> {
                if (destList == null)
                    destList = new ArrayList<>();

                List<String> items = new ArrayList<>();
                for (int i = 0; i < destList.size(); i++) {
                    if (!destList.get(i).isSpecialLine)
                        items.add(destList.get(i).getItemCode());
                }
                new Task_Get_Currency(Sales.this).execute();
                new Task_Get_ItemsCost(Sales.this, items).execute();
            });
        } else
            mDocumentProfit.setVisibility(View.GONE);
    }

    /**
     * A missing setting reads as 0, which still yields an employee with ID 0. Only -1 means no
     * default employee, and then null is returned.
     */
    private Employee setDefaultEmployeeID() {
        int employeeID = mSettingsPreferences.getInt("selected_owner_id", 0);
        if (employeeID != -1) {
            Employee defEmployee = new Employee();
            defEmployee.setEmployeeID(employeeID);
            return defEmployee;
        } else return null;
    }
}
