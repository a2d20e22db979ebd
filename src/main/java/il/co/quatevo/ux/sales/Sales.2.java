package il.co.quatevo.ux.sales;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.DocumentListRequest;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.TaskGetDocumentCopyList;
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
import il.co.quatevo.ux.Dialog_CopyFrom;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales document screen. Besides building the bottom sheet and the copy-from flow shown here, it
 * receives the results of many background tasks and dialogs through the callbacks it implements.
 */
public class Sales extends SalesHelper implements
        View.OnDragListener,
        Task_Create_Document.Post_Run_Callback,
        Task_Create_Document_CopyTo.Post_Run_Callback,
        Task_Update_Document.Post_Run_Callback,
        Task_Doc_Draft_Modify.Post_Run_Callback,
        Task_Set_Currency.Post_Run_Callback,
        Task_Get_Currency.Post_Run_Callback,
        Task_Get_Document_HTML.Post_Run_Callback,
        Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Item_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Items_Serial_Numbers.Post_Run_Callback,
        Task_Get_Items_Batch_Numbers.Post_Run_Callback,
        DatePickerDialog.OnDateSetListener,
        DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog,
        FreeTextFragment.On_Add_Free_Text_Item,
        Task_Get_Item_Alternative_Items.Post_Run_Callback,
        AlternativeItemsAdapter.On_Alternative_Item_Clicked,
        Task_Get_Document_UDF_List.Post_Run_Callback,
        Task_Service_Call_Relationship_Add.Post_Run_Callback,
        BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Update_Visit_Card.Post_Run_Callback,
        TaskGetEmployeeList.Callback,
        DialogInterface.OnDismissListener,
        Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch,
        Dialog_ExpandedSearch.FethExpandBPSearch{

    private boolean isSuppliersModuleEnabled = false;
    private String

            suppliersDocumentName;

    private boolean open_documents_only_flag;

    private Bundle docTypeForCopyFromDocument;
    private Spinner copyFromSpinner;
    private DocumentType mDocumentType;

    private ArrayList<DocumentUDF> mDataSet_udf;

    private BottomSheetBehavior mBottomSheetBehavior;
    private CoordinatorLayout mBottomSheetLayout;
    private FloatingActionButton fab_send_document;
    private RecyclerView udf_recycler_view;
    private ImageButton document_additional_options;
    private CoordinatorLayout hidden_layout_content_sales, hidden_layout_bottom_sheet;
    private boolean mLockBottomSheet = false;
    // 0 = split view, 1 = bottom sheet only, 2 = content only
    private int mBottomLandscapeState = 0;

    /**
     * A BottomSheetBehavior is attached only on phones and on tablets in portrait. On a tablet in
     * landscape, mBottomSheetBehavior stays null and the sheet is locked into a side-by-side pane
     * with a draggable divider, so later code must null-check the behavior.
     */
    private void initializeBottomSheet(){
        mBottomSheetLayout = (CoordinatorLayout) findViewById(R.id.sales_bottom_sheet);
        if(isTablet && !isLandscape){
            mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        }
        if(!isTablet){
            mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        }
        if(mBottomSheetBehavior != null) {
            float scale = getResources().getDisplayMetrics().density;
            // Peek height is 100dp on tablets and 80dp on phones, in pixels. For example, 80dp at
            // density 2.0 gives 160px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    isTablet ? 100 : 80,
                    getResources().getDisplayMetrics());

            mBottomSheetBehavior.setPeekHeight(px);
            mBottomSheetBehavior.setHideable(true);

            LinearLayout salesContentLayout = (LinearLayout) findViewById(R.id.content_sales);
            CoordinatorLayout.LayoutParams bottomLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.MATCH_PARENT);
            // The content gets a bottom margin equal to the peek height so the collapsed sheet
            // does not cover it. A locked sheet gets no margin.
            bottomLayoutParams.setMargins(0, 0, 0,
                    mLockBottomSheet ? 0 : px);
            salesContentLayout.setLayoutParams(bottomLayoutParams);

            final View bsv = findViewById(R.id.bsv);
            final LinearLayout.LayoutParams bsvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The handle is 40dp by 5dp, centred, 8dp below the top. Its starting width is kept so
            // onSlide can grow it from that base.
            final int bsvParamsWidth = bsvParams.width = AppUtils.dp2px(ApplicationLoader.context, 40);
            bsvParams.height = AppUtils.dp2px(ApplicationLoader.context, 5);
            bsvParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            bsvParams.setMargins(0, AppUtils.dp2px(ApplicationLoader.context, 8), 0, 0);
            bsv.setLayoutParams(bsvParams);
            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // While locked, any state other than expanded is forced back to expanded
                    // before anything else runs.
                    if(mLockBottomSheet && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED){
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        return;
                    }

                    // The sheet is hideable, but reaching hidden snaps it back to collapsed, so it
                    // does not stay hidden.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    Log.d("offset: ", String.valueOf(slideOffset));
                    // The options button turns one full turn backwards as the offset goes from 0
                    // (collapsed) to 1 (expanded).
                    document_additional_options.setRotation(-360 * slideOffset);

                    // The handle grows by 180px times the offset. With a 40dp base of 80px at
                    // density 2, offset 0.5 gives 90 + 80 = 170px. Negative offsets, between
                    // collapsed and hidden, give base + 1.
                    bsvParams.width = (int) Math.abs((slideOffset < 0 ? 1 : (180 * slideOffset)) + bsvParamsWidth);
                    bsv.setLayoutParams(bsvParams);
                }
            });

            View toggleBottomSheetCollapse = findViewById(R.id.toggle_bottom_sheet_collapse);
            toggleBottomSheetCollapse.setOnClickListener(v -> toggleBottomSheet());
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Tablet landscape: content and sheet sit side by side, and a drag strip resizes the sheet
        // pane.
        if(isLandscape && isTablet){
            mLockBottomSheet = true;
            hidden_layout_content_sales = (CoordinatorLayout) findViewById(R.id.hidden_layout_content_sales);
            hidden_layout_bottom_sheet = (CoordinatorLayout) findViewById(R.id.hidden_layout_bottom_sheet);
            // The divider may only sit in the middle third of the screen. On a 1800px-wide display
            // that is 600px to 1200px.
            int scrap_width = displayMetrics.widthPixels / 3;
            View scrolback = findViewById(R.id.sales_view_dragging);
            int scrolback_color = scrolback.getSolidColor();
            scrolback.setOnTouchListener((view, motionEvent) -> {
                int max_scrap_bs_width = scrap_width;
                switch (motionEvent.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        ValueAnimator colorAnimation = ObjectAnimator.ofInt(scrolback, "backgroundColor", scrolback_color, Color.parseColor("#F09400"));
                        colorAnimation.setDuration(500);
                        colorAnimation.setEvaluator(new ArgbEvaluator());
                        colorAnimation.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        ValueAnimator colorAnimationRelease = ObjectAnimator.ofInt(scrolback, "backgroundColor", Color.parseColor("#F09400"), scrolback_color);
                        colorAnimationRelease.setDuration(1000);
                        colorAnimationRelease.setEvaluator(new ArgbEvaluator());
                        colorAnimationRelease.start();

                        SharedPreferences.Editor editor = mSettingsPreferences.edit();
                        // On release, the raw x is clamped to the middle third and saved as
                        // max_offset, so setSalesBottomSheetSize can restore the width later.
                        editor.putInt("max_offset", ((int) motionEvent.getRawX() > max_scrap_bs_width)
                                ? ((int) motionEvent.getRawX() < displayMetrics.widthPixels - max_scrap_bs_width ? (int) motionEvent.getRawX()
                                : displayMetrics.widthPixels - max_scrap_bs_width) : max_scrap_bs_width)
                                .apply();
                        break;
                    case  MotionEvent.ACTION_MOVE:
                        // While dragging, the sheet pane width follows the finger. Outside the
                        // middle third the event is not consumed and the width is left unchanged.
                        if((int) motionEvent.getRawX() > max_scrap_bs_width
                                && (int) motionEvent.getRawX() < displayMetrics.widthPixels - max_scrap_bs_width){
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) motionEvent.getRawX(), LinearLayout.LayoutParams.MATCH_PARENT);
                            hidden_layout_bottom_sheet.setLayoutParams(layoutParams);
                        }else{
                            return false;
                        }
                        break;
                    default:
                        // Other actions, such as cancel, are not consumed and leave the colour
                        // animation where it is.
                        return false;
                }
                return true;
            });

            setSalesBottomSheetSize();
        }
    }

    /**
     * The width comes from the saved max_offset and defaults to half the screen width. A value of
     * zero or less falls back to a weighted full-size layout. hidden_layout_bottom_sheet is only
     * assigned in tablet landscape, so this is called only from that mode.
     */
    private void setSalesBottomSheetSize(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = mSettingsPreferences.getInt("max_offset", displayMetrics.widthPixels / 2);
        LinearLayout.LayoutParams layoutParams = width > 0 ? new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        hidden_layout_bottom_sheet.setLayoutParams(layoutParams);
    }

    /**
     * Ignored while locked. Does nothing when there is no behavior.
     */
    public void setBottomSheetSate(int state) {
        if(mLockBottomSheet){
            return;
        }

        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(state);
        }
    }

    /**
     * In locked mode each tap cycles split (0), then sheet only (1), then content only (2), then
     * back to split. Returning to split reapplies the saved width, because state 1 replaced the
     * sheet's params with a full-width layout.
     */
    private void toggleBottomSheet() {
        if(mLockBottomSheet){
            switch (mBottomLandscapeState){
                case 1: {
                    hidden_layout_content_sales.setVisibility(View.VISIBLE);
                    hidden_layout_bottom_sheet.setVisibility(View.GONE);
                    mBottomLandscapeState = 2;
                }break;
                case 2: {
                    hidden_layout_content_sales.setVisibility(View.VISIBLE);
                    hidden_layout_bottom_sheet.setVisibility(View.VISIBLE);
                    setSalesBottomSheetSize();

                    mBottomLandscapeState = 0;
                }break;
                case 0: {
                    hidden_layout_content_sales.setVisibility(View.GONE);
                    hidden_layout_bottom_sheet.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                    hidden_layout_bottom_sheet.setLayoutParams(layoutParams);

                    mBottomLandscapeState = 1;
                }break;
            }

            return;
        }

        // Not reached while locked. Does nothing without a behavior, as in tablet landscape.
        if (mBottomSheetBehavior != null) {
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                setBottomSheetSate(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }

            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                setBottomSheetSate(BottomSheetBehavior.STATE_EXPANDED);
            }

            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * With the suppliers module enabled, only the label changes, to suppliersDocumentName, and the
     * title is left as is. Otherwise the label and title follow the action key. Keys must match
     * exactly, including their mixed casing, and an unknown key changes neither.
     */
    private void setFabLabels(String action_type_key){
        if(isSuppliersModuleEnabled){
            fab_send_document.setLabelText(suppliersDocumentName);
        }else{
            switch (action_type_key){
                case "ACTION_SALES_QUOTATION":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_quotations));
                    setTitle(getString(R.string.document_html_doc_type_name_Quotations));
                    break;
                case "ACTION_SALES_ORDERS":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_orders));
                    setTitle(getString(R.string.document_html_doc_type_name_Orders));
                    break;
                case "ACTION_SALES_DELIVERY_NOTES":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_delivery_notes));
                    setTitle(getString(R.string.document_html_doc_type_name_DeliveryNotes));
                    break;
                case "ACTION_SALES_INVOICES":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_invoices));
                    setTitle(getString(R.string.document_html_doc_type_name_Invoices));
                    break;
                case "ACTION_Sales_RETURN_REQUEST":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_returns_request));
                    setTitle(getString(R.string.document_html_doc_type_name_return_request));
                    break;
                case "ACTION_SALES_RETURNS":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_returns));
                    setTitle(getString(R.string.document_html_doc_type_name_Returns));
                    break;
                case "ACTION_Sales_A_R_Credit":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_AR_credit));
                    setTitle(getString(R.string.document_html_doc_type_name_A_R_Credit));
                    break;
                case "ACTION_Sales_RESERVE":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_reserve));
                    setTitle(getString(R.string.document_html_doc_type_name_Reserve));
                    break;
            }
        }
    }

    private void recyclerCopyFrom(final String str){
        AppUtils.hideKeyboard(getCurrentFocus());
        // Before the copy list is fetched, the UDF values edited in the adapter are pulled back
        // into mDataSet_udf. This happens only if a dataset already exists.
        if(udf_recycler_view != null
                && udf_recycler_view.getAdapter() != null
                && mDataSet_udf != null) {
            mDataSet_udf = ((UDFDocumentAdapter) udf_recycler_view.getAdapter()).getDataSet();
        }

        // When access to all document copies is disabled, a current agent is required. Without
        // one, nothing is requested. With one, the request is narrowed to that agent's slpCode
        // below.
        if (mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false) && mCurrentAgent == null)
            return;

        // The request uses this card code and the current document type, has no date, status or
        // reference filters, excludes drafts and uses group code 0.
        DocumentListRequest documentListRequest = new DocumentListRequest.Builder()
                .DeviceId(AppUtils.getDeviceID(this))
                .FCM_Token(AppUtils.getFCMToken(this))
                .Location(AppUtils.getLocation(this))
                .Token(AppUtils.getToken(this))

                .CardCode(str)
                .DocStatus(null)
                .DocType(mDocumentType.documentType)
                .FromDocDate(null)
                .FromDueDate(null)
                .GroupCode(0)
                .IsDraft(false)
                .NumAtCard(null)
                .TillDocDate(null)
                .TillDueDate(null)
                .slpCode(mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false) && mCurrentAgent != null ? String.valueOf(mCurrentAgent.getSlpCode()) : null)
                .build();

        // Runs on the thread pool so it does not wait behind other AsyncTasks on the default
        // serial executor.
        new TaskGetDocumentCopyList(this, this::populateListWithDocuments).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentListRequest);
    }

    /**
     * The response must carry Error.ErrorCode. 0 opens the copy-from dialog, any other code shows
     * the server error. A response that cannot be parsed is only logged, and no dialog appears.
     */
    public void populateListWithDocuments(String result_str){
        try {
            JSONObject result = new JSONObject(result_str);
            if(result.getJSONObject("Error").getInt("ErrorCode") == 0){
                DocumentCopyList documentCopyList = new DocumentCopyList();
                documentCopyList.parcelJSONObject(result_str);

                // Every successful load flips open_documents_only_flag and stores it under
                // show_only_open_document.
                open_documents_only_flag = !open_documents_only_flag;
                mSettingsPreferences.edit().putBoolean("show_only_open_document", open_documents_only_flag).apply();

                // keep only open documents
                DocumentCopyList documents = new DocumentCopyList();
                for (int i = 0; i < documentCopyList.getDoc_list().size(); i++) {
                    // Only documents whose lowercased status is "פ" or "o" reach the dialog. A
                    // null status would throw here.
                    if(((DocumentCopyList.DocumentCopy) documentCopyList.getDoc_list().get(i)).getDocStatus().toLowerCase().equals("פ")
                            || ((DocumentCopyList.DocumentCopy) documentCopyList.getDoc_list().get(i)).getDocStatus().toLowerCase().equals("o")) {
                        documents.getDoc_list().add(documentCopyList.getDoc_list().get(i));
                    }
                }

                Dialog_CopyFrom dialog_copyFrom = new Dialog_CopyFrom(this, this::fetchDocsDetails, docTypeForCopyFromDocument, documents);
                // The spinner goes back to its first entry on dismiss so that choosing the same
                // option again fires a new selection.
                dialog_copyFrom.setOnDismissListener(dialogInterface -> copyFromSpinner.setSelection(0));
                dialog_copyFrom.show();
            }else{
                AppUtils.showJsonAlertDialog(this, result, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
