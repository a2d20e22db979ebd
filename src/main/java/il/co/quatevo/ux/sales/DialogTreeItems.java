/*
 * Lets the user view and edit the child items of a product tree for one item, and, for an
 * "iSalesTree" tree type, add items from the full local catalogue, remove rows, change quantities
 * and save the tree to the server. The arguments give the tree list, the parent item code, the
 * card code and the tree type, and the Room handler supplies the catalogue. Both adapters work on
 * the fragment's shared mTreeItemsDataSet, so adding, removing and editing change that one list in
 * place. Saving turns the list into ProductTree objects, POSTs them as JSON, and on success
 * refreshes the owning ItemDetails_Dialog and closes.
 */
package il.co.quatevo.ux.sales;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ProductTree;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogTreeItems extends DialogFragment {
    /**
     * The tree rows being edited; TreeItemsAdapter reads and changes this list directly, and the
     * save button sends its contents.
     */
    private ArrayList<Item> mTreeItemsDataSet;
    /**
     * Full catalogue sorted by name; searches filter it but never change it.
     */
    private ArrayList<Item> mAllItemsDataSet;
    private ArrayList<Item> mTempSearch;
    /**
     * Only the value "iSalesTree" (case ignored) makes the rows and the add and save buttons
     * editable.
     */
    private String treeType;
    private TextView tree_item_add_explanation;
    private ImageButton addButton, saveButton, dismissButton;
    String itemCode;
    private String cardCode;
    RecyclerView mTreeItemsRecyclerView;
    private RecyclerView mAllItemsRecyclerView;
    private SearchView mSearchView;
    private GeneralRoomHandler generalRoomHandler;
    private ItemDetails_Dialog itemDetails_dialog;
    /**
     * Image base URL built in onViewCreated; DialogItemAdapter adds each item's image path to it.
     */
    private String URL;

    /**
     * The owning details dialog is held in a field, not in the arguments, so it survives only
     * because onCreate retains the instance.
     */
    public static DialogTreeItems newInstance(ItemDetails_Dialog itemDetails_dialog) {
        DialogTreeItems dialog = new DialogTreeItems();
        dialog.setItemDetailDialog(itemDetails_dialog);
        return dialog;
    }

    private void setItemDetailDialog(ItemDetails_Dialog itemDetails_dialog) {
        this.itemDetails_dialog = itemDetails_dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes keeps itemDetails_dialog, which the
        // arguments bundle cannot carry.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments mTreeItemsDataSet stays null and the tree list gets no adapter.
        if (getArguments() != null) {
            mTreeItemsDataSet = (ArrayList<Item>) getArguments().getSerializable("treeArrayList");
            itemCode = getArguments().getString("itemCode");
            cardCode = getArguments().getString("cardCode");
            treeType = getArguments().getString("treeType");
        }
        return inflater.inflate(R.layout.dialog_tree_items, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, a server URL S and token T give S + "GetImage_/" + T + "/", and image paths
        // are added after the last slash.
        URL = AppUtils.getServerURL(getActivity()) + "GetImage_/" + AppUtils.getToken(getActivity()) + "/";
        generalRoomHandler = new GeneralRoomHandler(getActivity().getApplication());
        mAllItemsDataSet = (ArrayList<Item>) generalRoomHandler.getAllItems();
        // Sort type 0 orders by item name, so the unfiltered list shows names in ascending order.
        sortItemList(mAllItemsDataSet, 0);

        mTreeItemsRecyclerView = view.findViewById(R.id.tree_item_dialog_recycler);
        mTreeItemsRecyclerView.setHasFixedSize(true);
        mTreeItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAllItemsRecyclerView = view.findViewById(R.id.recycler_all_item);
        mAllItemsRecyclerView.setHasFixedSize(true);
        mAllItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAllItemsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));

        // The tree adapter reads the outer field rather than taking a list, so later changes to
        // mTreeItemsDataSet show up after a notify call.
        if (mTreeItemsDataSet != null)
            mTreeItemsRecyclerView.setAdapter(new TreeItemsAdapter());

        if (mAllItemsDataSet != null)
            mAllItemsRecyclerView.setAdapter(new DialogItemAdapter(mAllItemsDataSet));

        tree_item_add_explanation = view.findViewById(R.id.tree_item_add_explanation);
        addButton = view.findViewById(R.id.tree_item_add_item);
        saveButton = view.findViewById(R.id.tree_item_save_btn);
        dismissButton = view.findViewById(R.id.tree_item_dismiss_btn);

        dismissButton.setOnClickListener(v -> {
            dismiss();
        });

        addButton.setOnClickListener(v -> {
            // The add button only reveals the catalogue panel; items join the tree when a
            // catalogue row is tapped.
            view.findViewById(R.id.layout_show_all_items).setVisibility(View.VISIBLE);
        });

        saveButton.setOnClickListener(v -> {
            new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    .setMessage(getString(R.string.item_details_dialog_save_tree_items))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mTreeItemsRecyclerView.getAdapter() != null) {
                                // The adapter's data set is the same list as the field, so it
                                // already holds every add, removal and quantity edit.
                                ArrayList<Item> mTreeItemsDataSet = ((TreeItemsAdapter) mTreeItemsRecyclerView.getAdapter()).getDataSet();
                                ArrayList<ProductTree> mProductTree = new ArrayList<>();
                                if (mTreeItemsDataSet != null) {
                                    for (int i = 0; i < mTreeItemsDataSet.size(); i++) {
                                        ProductTree productTree = new ProductTree();
                                        productTree.setItemName(mTreeItemsDataSet.get(i).getItemName());
                                        productTree.setItemCode(mTreeItemsDataSet.get(i).getItemCode());
                                        productTree.setQuantity(mTreeItemsDataSet.get(i).getQuantity());
                                        mProductTree.add(productTree);
                                    }
                                    // itemCode, the parent item, becomes params[0] in
                                    // doInBackground and is sent as the top-level "ItemCode".
                                    new TaskProductTreeUpdate(mProductTree).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemCode);
                                }
                            }
                        }
                    })
                    .show();
        });

        //Search Box Function Here
        mSearchView = view.findViewById(R.id.searchbox_all_items);
        mSearchView.setFocusable(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Each keystroke starts a new filter task that runs off the UI thread, and
                // onPostExecute swaps the adapter's list on the UI thread.
                new AsyncTask<String, Void, ArrayList<Item>>() {
                    @Override
                    protected ArrayList<Item> doInBackground(String... strings) {
                        ArrayList<Item> tempSearch = new ArrayList<>();
                        String searchText = strings[0];
                        searchText = searchText.toLowerCase();
                        if (mAllItemsDataSet != null) {
                            for (Item item : mAllItemsDataSet) {
                                // Code and name are both lowercased, so "AB" finds "xab"; an empty
                                // query matches every item, because contains("") is true.
                                if (item.getItemCode().toLowerCase().contains(searchText) || item.getItemName().toLowerCase().contains(searchText))
                                    tempSearch.add(item);
                            }
                        }
                        return tempSearch;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Item> s) {
                        super.onPostExecute(s);
                        mTempSearch = s;
                        if (mTempSearch != null)
                            ((DialogItemAdapter) mAllItemsRecyclerView.getAdapter()).setDataSet(mTempSearch);
                    }
                }.execute(text);

                // Returning false lets the SearchView carry out its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    public class TreeItemsAdapter extends RecyclerView.Adapter<TreeItemsAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_tree_items, parent, false);
            TreeItemsAdapter.ViewHolder holder = new TreeItemsAdapter.ViewHolder(listItem);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull TreeItemsAdapter.ViewHolder holder, int position) {
            Item item = mTreeItemsDataSet.get(position);
            holder.tree_item_name.setText(item.getItemName());
            // setText fires the row's TextWatcher, which writes the same quantity back to the item
            // at this position.
            holder.tree_item_quantity_edit_text.setText(item.getQuantity());
        }

        @Override
        public int getItemCount() {
            return mTreeItemsDataSet.size();
        }

        public ArrayList<Item> getDataSet() {
            return mTreeItemsDataSet;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tree_item_name;
            EditText tree_item_quantity_edit_text;
            ImageButton tree_item_remove;

            public ViewHolder(View itemView) {
                super(itemView);
                tree_item_name = itemView.findViewById(R.id.tree_item_name);
                tree_item_quantity_edit_text = itemView.findViewById(R.id.tree_item_quantity_edit_text);
                tree_item_remove = itemView.findViewById(R.id.tree_item_remove);
                // Removal uses the position the adapter has now, not the position at bind time, so
                // it stays correct after earlier rows are inserted or removed.
                tree_item_remove.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        // The button stays disabled for 1000 ms, so a fast second tap cannot
                        // remove the row that moves into this position.
                        tree_item_remove.setEnabled(false);
                        mTreeItemsDataSet.remove(position);
                        notifyItemRemoved(position);
                        tree_item_remove.postDelayed(new Runnable() {
                            public void run() {
                                tree_item_remove.setEnabled(true);
                            }
                        }, 1000);
                    }
                });
                tree_item_quantity_edit_text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each edit stores the field's full text, not the changed part, as the
                        // item's quantity string.
                        mTreeItemsDataSet.get(getAdapterPosition()).setQuantity(tree_item_quantity_edit_text.getText().toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // These calls also switch the dialog-level explanation and the add and save
                // buttons, so those are set only when at least one row holder is created.
                if (treeType != null && treeType.equalsIgnoreCase("iSalesTree")) {
                    tree_item_quantity_edit_text.setEnabled(true);

                    tree_item_add_explanation.setVisibility(View.VISIBLE);
                    tree_item_remove.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    tree_item_quantity_edit_text.setEnabled(false);

                    tree_item_add_explanation.setVisibility(View.GONE);
                    tree_item_remove.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the catalogue, or the current search results, with a round thumbnail, and adds a
     * tapped row to the tree.
     */
    public class DialogItemAdapter extends RecyclerView.Adapter<DialogItemAdapter.ViewHolder> {
        private ArrayList<Item> itemList;

        public DialogItemAdapter(ArrayList<Item> mItemDataSet) {
            this.itemList = mItemDataSet;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_dialog_item, parent, false);
            ViewHolder holder = new ViewHolder(listItem);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Item tempItem = itemList.get(position);
            holder.item_name.setText(tempItem.getItemName());
            holder.item_code.setText(tempItem.getItemCode());

            String itemImageLink = "";
            // Spaces in the stored path become %20: "a b.png" turns into URL + "a%20b.png". An
            // empty path loads the placeholder drawable instead.
            if (!tempItem.getItemImageLink().isEmpty()) {
                itemImageLink = tempItem.getItemImageLink().replace(" ", "%20");
                itemImageLink = URL + itemImageLink;
            }
            // Images are downscaled to 150x150 before circle cropping, and both the source and the
            // transformed results are cached on disk.
            RequestOptions options = new RequestOptions().override(150, 150);
            Glide.with(getActivity())
                    .load((tempItem.getItemImageLink().isEmpty()) ? (R.drawable.itemholder) : (itemImageLink))
                    .apply(options)
                    .error(R.drawable.ic_no_image_black_24dp)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.item_image);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        public ArrayList<Item> getDataSet() {
            return itemList;
        }

        /**
         * Replaces the list reference, not its contents, and redraws every row.
         */
        public void setDataSet(ArrayList<Item> dataset) {
            this.itemList = dataset;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView item_name, item_code;
            ImageView item_image;

            public ViewHolder(View itemView) {
                super(itemView);
                item_name = itemView.findViewById(R.id.all_items_item_name);
                item_code = itemView.findViewById(R.id.all_items_item_code);
                item_image = itemView.findViewById(R.id.all_items_item_image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Duplicates are found by item code, so tapping an item already in the
                        // tree does nothing.
                        if (!checkIfItemAdded(itemList.get(getAdapterPosition()).getItemCode())) {
                            // The same Item object from the catalogue is added with quantity
                            // "1.0"; later quantity edits in the tree change this object.
                            itemList.get(getAdapterPosition()).setQuantity("1.0");
                            // Inserting at index 0 puts the newest addition at the top, and the
                            // scroll keeps it in view.
                            mTreeItemsDataSet.add(0, itemList.get(getAdapterPosition()));
                            mTreeItemsRecyclerView.smoothScrollToPosition(0);
                            mTreeItemsRecyclerView.getAdapter().notifyItemInserted(0);
                        }
                    }

                    private boolean checkIfItemAdded(String itemCode) {
                        for (int i = 0; i < mTreeItemsDataSet.size(); i++) {
                            if (mTreeItemsDataSet.get(i).getItemCode().equals(itemCode))
                                return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * sortType picks the key: 0 is name, 1 is code, 2 is barcode, 3 is on-hand quantity, and any
     * other value falls back to name.
     */
    private void sortItemList(ArrayList<Item> itemList, int sortType) {
        Collections.sort(itemList, (o1, o2) -> {
            switch (sortType) {
                case 0:
                    return o1.getItemName().compareTo(o2.getItemName());
                case 1:
                    return o1.getItemCode().compareTo(o2.getItemCode());
                case 2:
                    return o1.getItemBarCode().compareTo(o2.getItemBarCode());
                case 3:
                    // The arguments are swapped to sort in descending order: with on-hand 5 and 2,
                    // compare(2, 5) is negative, so the item with 5 comes first.
                    return Double.compare(o2.getInventoryObj().getOnHand(), o1.getInventoryObj().getOnHand());
                default:
                    return o1.getItemName().compareTo(o2.getItemName());
            }
        });
    }

    /**
     * Sends the whole tree for one parent item to the server's ProductTreeUpdate endpoint and acts
     * on the JSON reply.
     */
    public class TaskProductTreeUpdate extends AsyncTask<String, Integer, String> {
        private String SERVER_URL;
        private String TOKEN;

        private ArrayList<ProductTree> productTreeArrayList;

        public TaskProductTreeUpdate(ArrayList<ProductTree> productTreeArrayList) {
            // The server URL and token come from the "Parameters" preferences, with library
            // defaults when they are not set.
            final SharedPreferences preferences = getActivity().getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = preferences.getString("TOKEN_API", "easySale");

            this.productTreeArrayList = productTreeArrayList;
        }

        @Override
        protected String doInBackground(String... itemCode) {
            HttpsURLConnection urlConnection = null;
            try {
                // The HTTPS connection is opened only if the certificate setup succeeds; otherwise
                // the task returns "Fail" without any network call.
                if (Const_Lib.prepareSecurityCertificate(getActivity())) {
                    URL url = new URL(SERVER_URL + "/ProductTreeUpdate");
                    urlConnection = (HttpsURLConnection) url.openConnection();
                } else {
                    return "Fail";
                }

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // Both timeouts are 240 * 1000 = 240000 ms.
                urlConnection.setConnectTimeout(240 * 1000);// 4 minute
                urlConnection.setReadTimeout(240 * 1000);// 4 minute
            } catch (IOException e) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return "Fail";
            }

            JSONObject jsonInput = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            try {
                // The body is {"Token", "ItemCode", "ProductTreeChildren": [{"ItemName",
                // "ItemCode", "Quantity"}, ...]}; a child that fails to serialise is left out and
                // the rest are sent.
                jsonInput.put("Token", TOKEN);
                jsonInput.put("ItemCode", itemCode[0]);

                for (int i = 0; i < productTreeArrayList.size(); i++) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ItemName", productTreeArrayList.get(i).getItemName());
                        jsonObject.put("ItemCode", productTreeArrayList.get(i).getItemCode());
                        jsonObject.put("Quantity", productTreeArrayList.get(i).getQuantity());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonInput.put("ProductTreeChildren", jsonArray);
            } catch (JSONException ex) {
                urlConnection.disconnect();
                return "Fail";
            }

            try {
                OutputStream wr = urlConnection.getOutputStream();
                wr.write(jsonInput.toString().getBytes());
                wr.flush();

                // Only HTTP 200 gives the body, read line by line and joined without line breaks;
                // any other status or I/O error gives "Fail".
                int HttpResult = urlConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sbRes = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sbRes.append(line);
                    }
                    urlConnection.disconnect();
                    return sbRes.toString();
                } else {
                    return "Fail";
                }
            } catch (IOException ex) {
                return "Fail";
            } finally {
                // This runs on every return after the request is sent, including the success path
                // that has already disconnected.
                urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // "Fail" is not JSON, so parsing throws and the catch only prints it, leaving the
                // dialog open with no message.
                JSONObject jsonResponse = new JSONObject(response);
                // A missing ErrorCode also throws here; a nonzero code shows the server's
                // ErrorMessage and keeps the dialog open for another try.
                if (jsonResponse.getInt("ErrorCode") != 0) {
                    new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            .setMessage(jsonResponse.optString("ErrorMessage"))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    //Refresh Item's Inventory and Price
                    if (itemDetails_dialog != null)
                        itemDetails_dialog.getItemInventoryAndPrice(cardCode);

                    dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
