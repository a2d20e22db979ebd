/*
 * Drives a screen that builds and posts a goods receipt or a goods issue. onCreate fixes the
 * document type from the intent action, and that type then goes to the posted-documents fragment,
 * to every line dialog and to the request. The lines live in one list shown through GoodsAdapter,
 * and DialogItemGoods reports back through addItem, updateItem and deleteItem, each of which
 * refreshes the rows and the empty view. sendDocument turns the lines into a CreateGoodsRequest
 * and posts it on a background task. onDocumentCreated then either shows the server's error or
 * clears the lines and reloads the posted list.
 */
package il.co.quatevo.ux.wms.goods_management;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.wms.GoodsAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.CreateGoodsRequest;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.TaskCreateGoodsDocument;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods receipt (action "ACTION_GOODS_RECEIPT", object type 59) or goods issue
 * ("ACTION_GOODS_ISSUE", object type 60): builds a new document from catalogue items, each edited
 * in DialogItemGoods, posts it with TaskCreateGoodsDocument, and lists the documents already
 * posted (CreateGoodsFragment).
 */
public class ManagementGoodsActivity extends BaseActivity {

    /**
     * The GoodsList reply: the goods documents already posted.
     */
    public static class GoodsListObject implements Serializable {
        /**
         * Serializable, so the reply can travel in a Bundle or an Intent; each entry gives one
         * posted document's number, date and comment.
         */
        public List<GoodsList> GoodsList;

        public static class GoodsList implements Serializable {
            public int DocNum;
            public String DocDate;
            public String Comment;
        }
    }

    /**
     * Sent as the request's ObjectType in text form ("59" or "60") and handed to the fragment and
     * the line dialog as documentType.
     */
    private static final int OBJECT_TYPE_GOODS_RECEIPT = 59;
    private static final int OBJECT_TYPE_GOODS_ISSUE = 60;

    private int mDocumentType;
    /**
     * The one list GoodsAdapter shows; every change made to it here is followed by refreshItems,
     * so the rows and the empty view stay in step.
     */
    private final ArrayList<Item> mItems = new ArrayList<>();
    private RecyclerView mItemsRecyclerView;
    private TextView mEmptyItemsView;
    private EditText mCommentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other action, a null action included, gives a goods receipt.
        boolean isIssue = "ACTION_GOODS_ISSUE".equals(getIntent().getAction());
        mDocumentType = isIssue ? OBJECT_TYPE_GOODS_ISSUE : OBJECT_TYPE_GOODS_RECEIPT;

        setContentView(R.layout.management_goods_activity);
        setTitle(isIssue ? R.string.navigation_DRAWER_ITEM_NAME_GOODS_ISSUE : R.string.navigation_DRAWER_ITEM_NAME_GOODS_RECEIPT);
        Constants.initializeDrawer(this);

        mItemsRecyclerView = findViewById(R.id.management_goods_items_recycler_view);
        mItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mItemsRecyclerView.setAdapter(new GoodsAdapter(this, mItems));
        mEmptyItemsView = findViewById(R.id.management_goods_items_empty);
        mCommentEditText = findViewById(R.id.management_goods_comment);

        // The picked item opens the line dialog with position -1, that is, as a new line.
        findViewById(R.id.management_goods_add_item_btn).setOnClickListener(v ->
                new DialogSelectItem(this, item -> openDialogItemGoods(item, -1)).show());
        findViewById(R.id.management_goods_send_btn).setOnClickListener(v -> sendDocument());

        // On recreation the fragment manager restores the fragment it held, so the list fragment
        // is added only on first creation.
        if (savedInstanceState == null) {
            showDocumentList();
        }
        // Runs in both cases, so the empty view matches the list from the start.
        refreshItems();
    }

    /**
     * (Re)loads the list of posted documents of this type.
     */
    private void showDocumentList() {
        CreateGoodsFragment fragment = CreateGoodsFragment.getInstance();
        Bundle args = new Bundle();
        args.putInt("documentType", mDocumentType);
        fragment.setArguments(args);
        // replace drops any fragment already in the container, which lets onDocumentCreated call
        // this again to reload the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.management_goods_documents_container, fragment, CreateGoodsFragment.class.getSimpleName())
                .commit();
    }

    private void refreshItems() {
        mItemsRecyclerView.getAdapter().notifyDataSetChanged();
        mEmptyItemsView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Edits a line; position -1 is a new line.
     */
    public void openDialogItemGoods(Item item, int position) {
        // A line without a warehouse takes the default_warehouse_id setting; if that setting is
        // unset, the warehouse stays null.
        if (item.getWhsCode() == null) {
            item.setWhsCode(mSettingsPreferences.getString("default_warehouse_id", null));
        }
        DialogItemGoods dialog = DialogItemGoods.getInstance();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("position", position);
        args.putString("whsCode", item.getWhsCode());
        args.putInt("documentType", mDocumentType);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), DialogItemGoods.class.getSimpleName());
    }

    public void addItem(Item item) {
        mItems.add(item);
        refreshItems();
    }

    /**
     * The dialog edits a copy of the line, so the line with the same code and warehouse is replaced.
     */
    public void updateItem(Item item) {
        // The first line that is the same object, or that has the same item code and an equal
        // warehouse (two nulls count as equal), is replaced; with no match the list is unchanged.
        // Example: with lines A100/W1 and A100/W2, an update for A100/W2 replaces only the second.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == item || (mItems.get(i).getItemCode().equals(item.getItemCode())
                    && Objects.equals(mItems.get(i).getWhsCode(), item.getWhsCode()))) {
                mItems.set(i, item);
                break;
            }
        }
        refreshItems();
    }

    public void deleteItem(Item item, int position) {
        // A valid position removes by index; otherwise the first line equal to item is removed,
        // and nothing happens if there is none.
        if (position >= 0 && position < mItems.size()) {
            mItems.remove(position);
        } else {
            mItems.remove(item);
        }
        refreshItems();
    }

    public void setEmptyUdfObjects(Item item, ArrayList<DocumentUDFLines> udfObjects) {
        // Only the item changes; the list is not refreshed.
        item.setUdfObjects(udfObjects);
    }

    /**
     * Posts the document with all its lines.
     */
    private void sendDocument() {
        // An empty document is never posted; the user gets a snackbar instead.
        if (mItems.isEmpty()) {
            AppUtils.showSnackBar(mItemsRecyclerView, getString(R.string.management_goods_activity_no_items));
            return;
        }

        CreateGoodsRequest request = new CreateGoodsRequest();
        request.ObjectType = String.valueOf(mDocumentType);
        request.DocDate = AppUtils.getTodayDate();
        request.TaxDate = request.DocDate;
        request.Comment = mCommentEditText.getText().toString();
        request.Lines = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            Item item = mItems.get(i);
            CreateGoodsRequest.Lines line = new CreateGoodsRequest.Lines();
            line.ItemCode = item.getItemCode();
            line.ItemName = item.getItemName();
            // parseDouble turns a missing or unreadable quantity or total into 0.
            line.Quantity = parseDouble(item.getQuantity());
            line.LineTotal = parseDouble(item.getLineTotal());
            line.WhsCode = item.getWhsCode();
            line.Project = item.getProject();
            line.OcrCode = item.getOcrCode();
            if (item.getUdfObjects() != null) {
                for (DocumentUDFLines udf : item.getUdfObjects()) {
                    CreateGoodsRequest.Lines.UdfItemList udfItem = new CreateGoodsRequest.Lines.UdfItemList();
                    udfItem.CategoryName = udf.CategoryName;
                    udfItem.DefaultValue = udf.DefaultValue;
                    udfItem.Description = udf.Description;
                    udfItem.FieldID = udf.FieldID;
                    udfItem.Name = udf.Name;
                    udfItem.Table = udf.Table;
                    udfItem.Type = udf.Type;
                    // LineNum is the line's zero-based index in mItems, so every UDF of the second
                    // line carries 1.
                    udfItem.LineNum = i;
                    line.UdfItemList.add(udfItem);
                }
            }
            request.Lines.add(line);
        }

        // The thread-pool executor lets the post run without queuing behind other AsyncTasks on
        // the default serial executor; the reply is handed to onDocumentCreated.
        new TaskCreateGoodsDocument(this, this::onDocumentCreated).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request, null);
    }

    private void onDocumentCreated(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A reply that is not JSON, or that lacks the Error object or its ErrorCode, throws
            // JSONException and ends in the failure dialog.
            JSONObject error = json.getJSONObject("Error");
            // A non-zero code shows the reply and keeps the lines and the comment, so the user can
            // post again.
            if (error.getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(this, json, true);
                return;
            }
            // On success the lines and the comment are cleared and the posted list is reloaded so
            // the new document appears; DocNum shows as empty text when the reply lacks it.
            mItems.clear();
            mCommentEditText.setText("");
            refreshItems();
            showDocumentList();
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.management_goods_activity_created, json.optString("DocNum", "")))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (JSONException e) {
            AppUtils.showAlertDialog(this, getString(R.string.management_goods_activity_create_failed));
        }
    }

    private static double parseDouble(String value) {
        try {
            // Example: "2.5" gives 2.5, while null and "abc" both give 0.
            return value != null ? Double.parseDouble(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
