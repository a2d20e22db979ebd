package il.co.quatevo.ux.sales;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BinCodes;
import il.co.quatevo.old_lib.objects.CustomRecyclerView;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.PromoteUsed;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Currency;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_ItemBinLocations;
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
import il.co.quatevo.ux.stickers.DialogPrintSticker;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that builds a sales or purchase document; it receives the results of many background
 * tasks and dialogs through the callback interfaces listed here.
 */
public class Sales extends SalesHelper implements View.OnDragListener, Task_Create_Document.Post_Run_Callback, Task_Create_Document_CopyTo.Post_Run_Callback
        , Task_Update_Document.Post_Run_Callback, Task_Doc_Draft_Modify.Post_Run_Callback, Task_Set_Currency.Post_Run_Callback
        , Task_Get_Currency.Post_Run_Callback, Task_Get_Document_HTML.Post_Run_Callback, Task_Get_BP_Attachment_Files_List.Post_Run_Callback
        , Task_Get_Item_Attachment_Files_List.Post_Run_Callback, Task_Get_Items_Serial_Numbers.Post_Run_Callback, Task_Get_Items_Batch_Numbers.Post_Run_Callback, DatePickerDialog.OnDateSetListener, DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog
        , FreeTextFragment.On_Add_Free_Text_Item, Task_Get_Item_Alternative_Items.Post_Run_Callback, AlternativeItemsAdapter.On_Alternative_Item_Clicked
        , Task_Get_Document_UDF_List.Post_Run_Callback, Task_Service_Call_Relationship_Add.Post_Run_Callback
        , BPDetails_Dialog.OnBPDetails_Dialog, Task_Update_Visit_Card.Post_Run_Callback, TaskGetEmployeeList.Callback
        , DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice, Dialog_ExpandedSearch.FethExpandItemSearch, Dialog_ExpandedSearch.FethExpandBPSearch {

    Spinner itemTypeSpinner;
    private Spinner copyFromSpinner;
    private CardView reciteBPCard;
    private TextView text_view_doc_type_name, tn, tSP, prod_packs, prod_quant, subtotal_with_tax, tv_s_total, tv_maam, ed_comments, tv_document_global_discount_converted_to;
    private EditText ed_document_global_discount;
    String date_from_calender_dialog;
    ArrayList<Item> destList;
    private Intent intent;
    RecyclerView reciteRecycler;
    private ImageButton btnSearchLocations, btnAddSpecialLine, button_clear_receipt, btnPrintStickers, document_additional_options;
    private boolean open_documents_only_flag;
    FloatingActionMenu menu1;
    ReceiptItemAdapter reciteRecyclerAdapter;
    private int docTypeForPurchaseModule;
    private String suppliersDocumentName;
    private ItemTouchHelper mItemTouchHelper;
    private BPCard passedBp;
    /**
     * Static, so it is shared by every Sales instance and outlives this activity;
     * setSuppliersModule and the swipe handler read it, so it must be set before either runs.
     */
    public static LastDocument lastDocument;
    /**
     * Static and shared like lastDocument; clearDocument empties it, so it must not be null by
     * then.
     */
    public static List<PromoteUsed> promoteUsedList;
    public int globalDocumentType = 0;
    public String document_delivery_date;
    private String globalPostingDateDoc;
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;

    private Territories mSelectedTerritory;
    private boolean isTargetDraft;
    private boolean needDeleteOpenDocumentInApp;
    private boolean is_edit_document = false;
    private int doc_num_to_update = 0;
    private BPAddresses mBillAddress, mShipAddress;
    private ArrayList<DocumentUDF> mDataSet_udf;
    private FloatingActionButton fab_send_document;
    private FloatingActionButton fab_generate_draft;

    private void initializeViews() {

        reciteRecycler = findViewById(R.id.recite_recycler);
        reciteBPCard = findViewById(R.id.bp_rc);
        tn = findViewById(R.id.bp_name);
        tSP = findViewById(R.id.bp_SPropr);
        prod_packs = findViewById(R.id.prod_packs);
        prod_quant = findViewById(R.id.prod_quant);
        subtotal_with_tax = findViewById(R.id.sub_total);
        tv_s_total = findViewById(R.id.tv_s_total);
        tv_maam = findViewById(R.id.tv_subTax);
        button_clear_receipt = findViewById(R.id.button_clear_receipt);
        ed_comments = findViewById(R.id.ed_comments);
        ed_document_global_discount = findViewById(R.id.tv_receipt_global_discount_calculation);
        tv_document_global_discount_converted_to = findViewById(R.id.tv_receipt_global_discount_percentage);
        document_additional_options = findViewById(R.id.sales_document_additional_options);

        menu1 = findViewById(R.id.menu1);
        fab_send_document = findViewById(R.id.fab_send_document);
        fab_generate_draft = findViewById(R.id.fab_generate_draft);

        text_view_doc_type_name = findViewById(R.id.text_view_doc_type_purchase_module);
        // Tapping the document type only opens a prompt whose button opens the navigation drawer;
        // the type itself is changed from the drawer.
        text_view_doc_type_name.setOnClickListener(v -> {
            Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            dialog.setContentView(R.layout.dialog_prompt_change_document);
            dialog.show();
            View button_open_drawer = dialog.findViewById(R.id.button_open_drawer);
            button_open_drawer.setOnClickListener(view -> {
                dialog.dismiss();
                ((DrawerLayout) findViewById(R.id.drawer_layout_global)).openDrawer(Gravity.START);
            });
        });
        // Renaming needs a selected partner; the new name is written into passedBp and pushed
        // through update(passedBp), not only shown in the header.
        findViewById(R.id.button_custom_bpName).setOnClickListener(v -> {
            if (passedBp == null) {
                showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                AppUtils.shakeView(v, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
                return;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int dpToPx = AppUtils.dp2px(this, 16);
            lp.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
            final EditText input = new EditText(this);
            input.setText(tn.getText().toString());
            input.setLayoutParams(lp);
            LinearLayout container = new LinearLayout(this);
            container.setLayoutParams(lp);
            container.addView(input);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.sales_snack_bar_enter_custom_name)).setView(container);
            alert.setPositiveButton(android.R.string.ok, null);
            alert.setNegativeButton(android.R.string.cancel, null);

            AlertDialog alertDialog = alert.create();
            if (alertDialog.getWindow() != null) {
                // Keeps the keyboard closed when the dialog opens, even though the field is
                // pre-filled.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            alertDialog.show();

            // The OK listener is set after show() because getButton returns null before the dialog
            // is shown. Setting it here also keeps the dialog open when the input is empty, which
            // the builder's listener would not.
            Button buttonDone = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonDone.setOnClickListener(v1 -> {
                if (input.getText().toString().trim().isEmpty()) {
                    input.setError(getString(R.string.required_field_error_massage));
                    AppUtils.shakeView(input, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
                    AppUtils.vibrate(ApplicationLoader.context);
                } else {
                    // The text is trimmed before both the label and the partner name are set, so
                    // stray spaces never reach the document.
                    tn.setText(input.getText().toString().trim());
                    passedBp.setCardName(input.getText().toString().trim());
                    update(passedBp);
                    alertDialog.dismiss();
                }
            });
        });

        // Read once when the views are set up; a change to this preference is not picked up until
        // they are set up again.
        open_documents_only_flag = mSettingsPreferences.getBoolean("show_only_open_document", false);

        findViewById(R.id.scan_item_in_receipt)
                .setOnClickListener(v -> {
                    if (destList != null && destList.size() > 0) {
                        searchItemInReceipt(reciteRecycler, destList);
                    } else {
                        AppUtils.showToast(Sales.this, "רשימת הפריטים ריקה");
                    }
                });

        btnPrintStickers = findViewById(R.id.button_print);
        btnPrintStickers.setOnClickListener(v ->
                ApplicationLoader.runOnUIThread(() -> {
                    DialogPrintSticker dialogPrintStickers =
                            DialogPrintSticker.getInstance();
                    dialogPrintStickers.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
                    dialogPrintStickers.show(getSupportFragmentManager(), DialogPrintSticker.class.getSimpleName());
                }));
        copyFromSpinner = findViewById(R.id.spinner_copy_from);
        btnAddSpecialLine = findViewById(R.id.add_special_line);
        btnSearchLocations = findViewById(R.id.search_bin_location);
        // The button is shown and wired only when the preference is on; otherwise it keeps the
        // visibility set in the layout and has no listener.
        if (mSettingsPreferences.getBoolean("display_bin_locations_in_document", false)) {
            btnSearchLocations.setVisibility(View.VISIBLE);
            btnSearchLocations.setOnClickListener(v -> {
                // Worked out on each click, so it follows the current globalDocumentType and
                // intent extra. Base type 8 in the intent, or document type 5, 6 or 9, makes the
                // adapter treat the lines as a delivery.
                boolean is_delivery_document = intent.getIntExtra("document_copy_to_document_base_type", 0) == 8
                        || globalDocumentType == 5
                        || globalDocumentType == 6
                        || globalDocumentType == 9;
                new Task_Get_ItemBinLocations(this, destList, result -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getJSONObject throws when "Error" is missing, and that lands in the
                        // catch below, which shows the exception message.
                        JSONObject error = jsonObject.getJSONObject("Error");
                        if (error.getInt("ErrorCode") == 0) {
                            BinCodes binCodes = new Gson().fromJson(result, BinCodes.class);
                            // A new adapter replaces the old one so every line is rebound with the
                            // bin codes; swapAdapter with true also recycles the views already on
                            // screen.
                            reciteRecyclerAdapter = new ReceiptItemAdapter(Sales.this, destList, binCodes, is_delivery_document);
                            reciteRecycler.swapAdapter(reciteRecyclerAdapter, true);
                        } else {
                            AppUtils.showJsonAlertDialog(this, jsonObject, true);
                        }
                    } catch (JSONException e) {
                        showSnackBar(e.getMessage());
                    }
                }).execute();
            });
        }

        itemTypeSpinner = findViewById(R.id.item_type_spinner);
        // The order must match the switch in onItemSelected: 0 only hides the spinner, 1 opens the
        // free-text screen, 2 adds a subtotal line. Setting the adapter selects position 0, which
        // only hides the spinner.
        String[] itemTypeArray = {"", "טקסט", "סיכום ביניים"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemTypeArray);
        itemTypeSpinner.setAdapter(adapter);
        btnAddSpecialLine.setOnClickListener(v -> {
            // A partner with both a name and a code is needed before the spinner opens; the cases
            // below check only that passedBp is not null.
            if (passedBp != null && passedBp.getCardName() != null && passedBp.getCardCode() != null) {
                if (itemTypeSpinner != null) {
                    itemTypeSpinner.setVisibility(View.VISIBLE);
                    itemTypeSpinner.performClick();
                }
            } else {
                showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
            }
        });
        itemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        itemTypeSpinner.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (passedBp == null) {
                            showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                            itemTypeSpinner.setVisibility(View.GONE);
                            return;
                        }
                        // This local intent hides the field of the same name.
                        Intent intent = new Intent(Sales.this, Dialog_FreeTextItem.class);
                        startActivity(intent);
                        break;
                    case 2:
                        if (passedBp == null) {
                            showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                            itemTypeSpinner.setVisibility(View.GONE);
                            return;
                        }
                        addTotalLine();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // When the layout manager does not scroll vertically the scroll callbacks cannot bring the
        // totals back, so the bar is shown from the start.
        if (reciteRecycler.getLayoutManager() != null && !reciteRecycler.getLayoutManager().canScrollVertically()) {
            findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
        }
        reciteRecycler.addOnScrollListener(new CustomRecyclerView() {
            @Override
            public void show() {
                findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
                menu1.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                findViewById(R.id.sales_receipt_total).animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void hide() {
                findViewById(R.id.sales_receipt_total).setVisibility(View.GONE);
                // Hides the bar and then shows it again when the layout manager does not scroll
                // vertically, so such lists never lose their totals. getLayoutManager() must not
                // be null here.
                if (!reciteRecycler.getLayoutManager().canScrollVertically()) {
                    findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
                }
                // Moves the menu 100 px up while scrolling and back to 0 in show().
                menu1.animate().translationY(-100).setInterpolator(new AccelerateInterpolator(2)).start();
                // Slides the totals bar down by its own height plus 16 px so it leaves the screen
                // completely; with a 120 px bar it moves 136 px.
                findViewById(R.id.sales_receipt_total).animate().translationY( 16+ findViewById(R.id.sales_receipt_total).getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // show the totals bar again a few seconds after scrolling stops
                    new Timer()
                            .schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, so the view
                                    // changes are posted to the UI thread; 5000 ms is a 5 second
                                    // delay.
                                    ApplicationLoader.runOnUIThread(() -> {
                                        findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
                                        findViewById(R.id.sales_receipt_total).animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                                    });
                                }
                            }, 5000);
                }
            }
        });
    }

    private void initItemTouchHelper() {
        if (reciteRecycler.getAdapter() == null) {
            return;
        }
        ItemTouchHelper.Callback callback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder source,
                                          RecyclerView.ViewHolder target) {
                        // A line can only change places with a line of the same view type, and
                        // free-text lines never move or take another line's place.
                        if (source.getItemViewType() != target.getItemViewType()) {
                            return false;
                        }
                        if (destList != null && destList.size() > 0) {
                            if (destList.get(source.getAdapterPosition()) instanceof FreeTextItem) {
                                return false;
                            }
                            if (destList.get(target.getAdapterPosition()) instanceof FreeTextItem) {
                                return false;
                            }
                        }
                        // Notify the adapter of the move
                        recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                        return true;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                        if (reciteRecycler == null) {
                            return;
                        }
                        Item item = ((ReceiptItemAdapter) reciteRecycler.getAdapter()).getPosition(viewHolder.getAdapterPosition());
                        // Lines with LineType "S" cannot be swiped away; a null LineType counts as
                        // a normal, removable line.
                        if (item.LineType == null || !item.LineType.equals("S")) {
                            // NO_POSITION means the holder is no longer bound to a position, so
                            // nothing is removed.
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The document type is recorded for tool usage only when
                            // moveItemToTrash reports that the line was removed.
                            if (moveItemToTrash(viewHolder, viewHolder.getAdapterPosition())) {
                                lastDocument.setToolsUsageDocType(globalDocumentType);
                            }

                        }
                    }
                };
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(reciteRecycler);
    }

    /**
     * Refuses to start a drag while any line has LineType "S"; destList must not be null.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        for (int i = 0; i < destList.size(); i++) {
            if (destList.get(i).LineType != null && destList.get(i).LineType.equals("S")) {
                return;
            }
        }
        if (mItemTouchHelper != null) {
            mItemTouchHelper.startDrag(viewHolder);
        }
    }

    /**
     * Maps a purchase action to the button label, header text, title and numeric document type. An
     * unknown action keeps the previous name and type, which are still applied below.
     */
    private void setSuppliersModule(String action) {
        switch (action) {
            case "ACTION_PURCHASES_REQUEST":
                suppliersDocumentName = getString(R.string.sales_supplier_module_text_layout_fab_send_document_purchase_request);
                text_view_doc_type_name.setText(getString(R.string.sales_supplier_module_text_layout_purchase_request));
                setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_request));
                docTypeForPurchaseModule = 1470000113;
                break;
            case "ACTION_PURCHASES_QUOTATION":
                suppliersDocumentName = getString(R.string.sales_supplier_module_text_layout_fab_send_document_purchase_quotation);
                text_view_doc_type_name.setText(getString(R.string.sales_supplier_module_text_layout_purchase_quotation));
                setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_quotations));
                docTypeForPurchaseModule = 10;
                break;
            case "ACTION_PURCHASES_ORDER":
                suppliersDocumentName = getString(R.string.sales_supplier_module_text_layout_fab_send_document_order);
                text_view_doc_type_name.setText(getString(R.string.sales_supplier_module_text_layout_order));
                setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_order));
                docTypeForPurchaseModule = 8;
                break;
            case "ACTION_PURCHASES_GOODS_RECEIPT_PO":
                suppliersDocumentName = getString(R.string.sales_supplier_module_text_layout_fab_send_document_goods_receipt);
                text_view_doc_type_name.setText(getString(R.string.sales_supplier_module_text_layout_goods_receipt));
                setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_goods_receipt_po));
                docTypeForPurchaseModule = 9;
                break;
        }
        // Uses the static lastDocument, which must already exist; the new LastDocument below marks
        // the stored document as not restorable.
        lastDocument.setDocumentType(docTypeForPurchaseModule);
        fab_send_document.setLabelText(suppliersDocumentName);
        new LastDocument(this)
                .setRestorable(false);
    }

    @Override
    protected void onDestroy() {
        // Resets the static flag so the item details dialog can be opened again from a new screen.
        ItemDetails_Dialog.isDialogOpen = false;
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Resets the current document, its selected business partner and its totals to an empty state.
     */
    private void clearDocument() {
        // do_not_restore is set to false and the intent is stored back so later getIntent() calls
        // see it.
        Intent intent = getIntent();
        intent.putExtra("do_not_restore", false);
        setIntent(intent);
        // Saves mDocumentDetails.doc under "sale" and keeps the returned id in $_id; this runs
        // before any of the fields below are reset.
        $_id = mSavedDocument.insert("sale", mDocumentDetails.doc);
        setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
        // This local lastDocument hides the static field; only the stored last document is cleared
        // here, not the field's object.
        LastDocument lastDocument = new LastDocument(Sales.this);
        lastDocument.clearLastDocument();
        lastDocument.setRestorable(false);
        // The discount is reset to "0" rather than left empty.
        ed_document_global_discount.setText("0");
        ed_comments.setText("");
        destList.clear();
        date_from_calender_dialog = null;
        // The adapter is given the same, now empty, list so it shows no lines.
        reciteRecyclerAdapter.setDataSet(destList);
        // Totals are recalculated for an empty list with zero discount.
        updateDocumentTotal(destList, 0d);
        copyFromSpinner.setVisibility(View.GONE);
        tn.setText(getString(R.string.common_hint_bp_card_not_selected));
        tSP.setText("");
        tSP.setHint(getString(R.string.sales_receipt_bp_drag_hint));
        passedBp = null;

        document_delivery_date = null;
        globalPostingDateDoc = null;
        if (mDataSet_udf != null) {
            mDataSet_udf.clear();
        }
        mBillAddress = null;
        mShipAddress = null;

        isTargetDraft = false;
        needDeleteOpenDocumentInApp = false;
        is_edit_document = false;
        doc_num_to_update = 0;
        mSelectedTerritory = null;
        // The document type is kept; only its label is reset to match globalDocumentType.
        text_view_doc_type_name.setText(setTextByDocType(globalDocumentType));
        ItemsCatalogFragment itemsCatalogFragment =
                (ItemsCatalogFragment) getSupportFragmentManager()
                        .findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        // Each list fragment is refreshed only if it is currently attached under its class-name
        // tag.
        if (itemsCatalogFragment != null) {
            itemsCatalogFragment.refresh();
        }
        BPartnersFragment bPartnersFragment =
                (BPartnersFragment) getSupportFragmentManager()
                        .findFragmentByTag(BPartnersFragment.class.getSimpleName());
        if (bPartnersFragment != null) {
            bPartnersFragment.refresh();
        }
        replaceToBPFragment();
        btnPrintStickers.setVisibility(View.GONE);
        // Both lists are cleared in place, so selectedSerialNumbers and promoteUsedList must not
        // be null here.
        selectedSerialNumbers.clear();
        promoteUsedList.clear();
    }

    public BPCard getPassedBp() {
        return passedBp;
    }

}
