/*
 * Shows the available SAP queries as expandable cards in a list dialog and runs the one the user
 * picks. A row whose query has no parameters runs as soon as its name is tapped. A row with
 * parameters expands to show the one picker its fields need: item, business partner, sales agent,
 * partner group, or a list of free parameters. The ok button then sends the chosen value to
 * Task_Get_QueryResults. The JSON reply goes through onGetQueryResults to the hosting activity.
 * Picker dialogs report back through setItem, setSelectedBPCard and setSelectedSalesMan, which
 * store the choice on the row's ViewHolder so each recycled row keeps its own selection.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.QueryFields;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.SapQuery;
import il.co.quatevo.old_lib.objects.SapQueryList;
import il.co.quatevo.old_lib.tasks.Task_Get_QueryResults;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.DialogSelectSalesMan;
import il.co.quatevo.ux.Dialog_Query_List;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the query list and the lookup data the pickers need. The hosting activity doubles as both
 * result listeners, so it must implement OnSapResultListener and OnSapListItemPicked.
 */
public class SapQueryListAdapter extends RecyclerView.Adapter<SapQueryListAdapter.ViewHolder> {

    /**
     * Each entry carries its name, its parameter fields and an expanded flag that binding and
     * expanding keep in step with the row's visibility.
     */
    private ArrayList<SapQueryList> mDataSet;
    private Bundle mDatasetBundle;
    private Activity activity;
    private Dialog_Query_List dialog;
    private OnSapResultListener resultListener;
    private OnSapListItemPicked listListener;
    /**
     * Image URL prefix built once in the constructor: server URL, then "GetImage_/", then the
     * session token and a slash; item image links are appended to it.
     */
    private String URL;

    /**
     * Adapter-wide copies of the last pick; the ok button reads only the per-holder fields, so
     * these are written but not used to run queries.
     */
    private BPCard mSelectedBP = null;
    private SalesMan mSalesMan = null;
    private Item mSelectedItem = null;
    /**
     * Spinner data for partner groups, with a placeholder at index 0 whose group code is 0.
     */
    private List<BPGroup> mBPGroupList;

    /**
     * Both listener casts throw ClassCastException unless the activity implements the two
     * interfaces.
     */
    public SapQueryListAdapter(Activity _activity, ArrayList<SapQueryList> dataSet, Dialog_Query_List _dialog) {
        mDataSet = dataSet;
        activity = _activity;
        dialog = _dialog;
        resultListener = (OnSapResultListener) _activity;
        listListener = (OnSapListItemPicked) _activity;
        final GeneralRoomHandler db = new GeneralRoomHandler(activity.getApplication());
        mBPGroupList = db.getBPGroupTable();
        // Puts the "select group" entry first with code 0, so a group code of 0 later means
        // nothing was chosen; this changes the list the database handler returned.
        mBPGroupList.add(0, new BPGroup(0, _activity.getString(R.string.AgentReportFragment_selected_bp_group), 0));
        URL = AppUtils.getServerURL(_activity) + "GetImage_/" + AppUtils.getToken(_activity) + "/";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sap_query_item, viewGroup, false);
        // return ViewHolder
        return new ViewHolder(v);
    }

    /**
     * Binds row i. Views are recycled, so every picker card, the param list, the arrow and the
     * click listeners are reset first; otherwise a row would show the state of the query that last
     * used the view.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.select_bp_card.setVisibility(View.VISIBLE);
        viewHolder.items_sales_select_item.setVisibility(View.VISIBLE);
        viewHolder.aging_select_agent_card_cv.setVisibility(View.VISIBLE);
        viewHolder.card_bp_group.setVisibility(View.VISIBLE);
        viewHolder.paramsRecycler.setAdapter(null);
        viewHolder.sap_query_param_layout.setVisibility(View.GONE);
        viewHolder.expandHeadImage.setRotation(0);
        viewHolder.expandHeadImage.setVisibility(View.VISIBLE);
        viewHolder.queryName.setOnClickListener(null);
        viewHolder.parentLayout.setOnClickListener(null);
        viewHolder.mBPGroupCode = 0;
        viewHolder.bpGroupSpinner.setSelection(0);
        // Keeps the data in step with the collapsed layout set just above.
        mDataSet.get(i).setViewChild(false);
        // Rows with parameters get expand, picker and ok wiring; rows without them run on a tap of
        // the name.
        if (mDataSet.get(i).getQueryFieldsArrayList().size() > 0) {
            String column = mDataSet.get(i).getQueryFieldsArrayList().get(0).getParamColumn();
            viewHolder.queryName.setText(mDataSet.get(i).getQueryName());
            // showRightParamsByColumn does not use j, so each pass installs the same parentLayout
            // listener and the last one stays.
            for (int j = 0; j < mDataSet.get(i).getQueryFieldsArrayList().size(); j++) {
                //Switch for every parameter which show the correct UI layout for pushing the Sap UI
                showRightParamsByColumn(viewHolder, i, mDataSet.get(i).getQueryFieldsArrayList());
            }
            openChoosenDialog(viewHolder);

            //set action for the ok button of the query, keyed by its first parameter column
            queriesPickedForResult(viewHolder, i, column);
        } else {
            // No parameters: tapping the name starts the task with an empty parameter array,
            // closes the dialog, and hides the expand arrow since there is nothing to open.
            viewHolder.queryName.setText(mDataSet.get(i).getQueryName());
            viewHolder.queryName.setOnClickListener(view -> {
                new Task_Get_QueryResults(activity, SapQueryListAdapter.this::onGetQueryResults, mDataSet.get(i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                dialog.dismiss();
            });
            //Click the query name should pick it up for result
            viewHolder.expandHeadImage.setVisibility(View.GONE);
        }

    }

    /**
     * Wires the ok button for row i. The first field's column picks which stored selection is sent
     * as the single parameter.
     */
    private void queriesPickedForResult(ViewHolder viewHolder, int i, String column) {
        viewHolder.ok_button.setOnClickListener(view -> {
            // A fresh bundle on each click, so a title from an earlier click never carries over.
            mDatasetBundle = new Bundle();
            // cases without a selected value do nothing
            switch (column) {
                case "ItemCode":
                    if (viewHolder.selectedItem != null) {
                        getQueryResult(viewHolder.selectedItem.getItemCode(), i);
                        mDatasetBundle.putString("bundle_for_title", mDataSet.get(i).getQueryName());
                        break;
                    }
                    // Nothing is chosen in this row yet, so this click does not run the query.
                    break;

                case "CardCode":
                    if (viewHolder.selectedBP != null) {
                        getQueryResult(viewHolder.selectedBP.getCardCode(), i);
                        mDatasetBundle.putString("bundle_for_title", mDataSet.get(i).getQueryName());
                        break;
                    }
                    break;

                // The sales agent code is an int and is turned into a string, e.g. code 7 goes to
                // the task as "7".
                case "SlpCode":
                    if (viewHolder.selectedSalesMan != null) {
                        getQueryResult(String.valueOf(viewHolder.selectedSalesMan.getSlpCode()), i);
                        mDatasetBundle.putString("bundle_for_title", mDataSet.get(i).getQueryName());
                        break;
                    }
                    break;
                // Group code 0 is the placeholder from the constructor, so choosing "select group"
                // or never touching the spinner sends nothing.
                case "GroupCode":
                    if (viewHolder.mBPGroupCode != 0) {
                        getQueryResult(String.valueOf(viewHolder.mBPGroupCode), i);
                        mDatasetBundle.putString("bundle_for_title", mDataSet.get(i).getQueryName());
                        break;
                    }
                    break;
                default:
                    // Takes one parameter value per row of the params list attached when the row
                    // was expanded. Those are passed to the task in field order.
                    List<String> ParamsList = new ArrayList<>();
                    // The count comes from the adapter attached in the default branch of
                    // showRightParamsByColumn, so the row has to have been expanded first. Values
                    // are read from the data set, where that adapter keeps them, and the k-th row
                    // maps to the k-th field.
                    for (int k = 0; k < viewHolder.paramsRecycler.getAdapter().getItemCount(); k++) {
                        ParamsList.add(mDataSet.get(i).getQueryFieldsArrayList().get(k).getParamString());
                    }
                    String[] paramsArr = new String[ParamsList.size()];
                    paramsArr = ParamsList.toArray(paramsArr);
                    new Task_Get_QueryResults(activity, SapQueryListAdapter.this::onGetQueryResults, mDataSet.get(i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsArr);
                    dialog.dismiss();
                    listListener.SapListItemPickedListener(mDataSet.get(i));
                    break;

            }
            // Runs after every branch, including ones that did nothing, so the keyboard opened by
            // free-text parameters always closes.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
    }

    /**
     * Each picker card opens its dialog with this row's holder, so the callback fills the row that
     * opened it even after scrolling.
     */
    private void openChoosenDialog(ViewHolder viewHolder) {
        viewHolder.select_bp_card.setOnClickListener(view ->
                new DialogSelectBPCard(activity,
                        SapQueryListAdapter.this::setSelectedBPCard, viewHolder).show());
        viewHolder.items_sales_select_item.setOnClickListener(view ->
                new DialogSelectItem(activity,
                        SapQueryListAdapter.this::setItem, viewHolder).show());
        viewHolder.aging_select_agent_card_cv.setOnClickListener(view ->
                new DialogSelectSalesMan(activity,
                        SapQueryListAdapter.this::setSelectedSalesMan, viewHolder).show());
    }

    /**
     * Expand/collapse toggle for the row. Opening shows the param area and turns the arrow 180
     * degrees. Each field hides the picker cards it does not need. Closing reverses the arrow and
     * clears the expanded flag.
     */
    private void showRightParamsByColumn(ViewHolder viewHolder, int position, ArrayList<QueryFields> queryFields) {
        viewHolder.parentLayout.setOnClickListener(view -> {
            if (viewHolder.sap_query_param_layout.getVisibility() != View.VISIBLE) {
                viewHolder.sap_query_param_layout.setVisibility(View.VISIBLE);
                viewHolder.expandHeadImage.animate().rotation(180).setDuration(500).start();
                String column = "";
                // Fields are walked from last to first and every case only hides cards. A card
                // stays visible only if no field hides it. For example, fields [CardCode,
                // ItemCode] hide every card, because ItemCode hides the partner card and CardCode
                // hides the item card.
                for (int j = queryFields.size() - 1; j >= 0; j--) {
                    column = queryFields.get(j).getParamColumn();
                    switch (column) {
                        case "ItemCode":
                            viewHolder.select_bp_card.setVisibility(View.GONE);
                            viewHolder.aging_select_agent_card_cv.setVisibility(View.GONE);
                            viewHolder.card_bp_group.setVisibility(View.GONE);
                            mDataSet.get(position).setViewChild(true);
                            // Clearing the item also resets the picture: setItemImage with null
                            // shows the placeholder drawable.
                            viewHolder.button_clear_item.setOnClickListener(view1 -> {
                                mSelectedItem = null;
                                viewHolder.selectedItem = null;
                                viewHolder.sap_query_item_code.setText("");
                                viewHolder.sap_query_item_name.setText("");
                                setItemImage(mSelectedItem, viewHolder);
                            });
                            break;
                        case "CardCode":
                            viewHolder.items_sales_select_item.setVisibility(View.GONE);
                            viewHolder.aging_select_agent_card_cv.setVisibility(View.GONE);
                            viewHolder.card_bp_group.setVisibility(View.GONE);
                            mDataSet.get(position).setViewChild(true);
                            viewHolder.button_clear_card.setOnClickListener(view1 -> {
                                mSelectedBP = null;
                                viewHolder.selectedBP = null;
                                viewHolder.bpCode.setText("");
                                viewHolder.bpName.setText("");
                            });
                            break;
                        case "SlpCode":
                            viewHolder.items_sales_select_item.setVisibility(View.GONE);
                            viewHolder.select_bp_card.setVisibility(View.GONE);
                            viewHolder.card_bp_group.setVisibility(View.GONE);
                            mDataSet.get(position).setViewChild(true);
                            viewHolder.button_clear_sales_man.setOnClickListener(view1 -> {
                                mSalesMan = null;
                                viewHolder.selectedSalesMan = null;
                                viewHolder.aging_agent_code.setText("");
                                viewHolder.aging_agent_name.setText("");
                            });
                            break;
                        // No clear button is wired for groups; the spinner is reset to the
                        // placeholder on each bind.
                        case "GroupCode":
                            viewHolder.items_sales_select_item.setVisibility(View.GONE);
                            viewHolder.select_bp_card.setVisibility(View.GONE);
                            viewHolder.aging_select_agent_card_cv.setVisibility(View.GONE);
                            mDataSet.get(position).setViewChild(true);
                            break;
                        // Any other column is a free parameter: all picker cards are hidden and a
                        // list of parameter inputs backed by the data set at this position is
                        // attached.
                        default:
                            viewHolder.items_sales_select_item.setVisibility(View.GONE);
                            viewHolder.select_bp_card.setVisibility(View.GONE);
                            viewHolder.aging_select_agent_card_cv.setVisibility(View.GONE);
                            viewHolder.card_bp_group.setVisibility(View.GONE);
                            mDataSet.get(position).setViewChild(true);
                            //set default parameters layout
                            viewHolder.paramsRecycler.setHasFixedSize(true);
                            viewHolder.paramsRecycler.setLayoutManager(new LinearLayoutManager(activity));
                            viewHolder.paramsRecycler.setAdapter(new SapQueryParamsAdapter(activity, mDataSet, position));
                            break;
                    }
                }
            } else {
                viewHolder.sap_query_param_layout.setVisibility(View.GONE);
                viewHolder.expandHeadImage.animate().rotation(0).setDuration(500).start();
                mDataSet.get(position).setViewChild(false);
            }
        });
    }

    /**
     * Runs the query with one parameter, closes the dialog, and tells the activity which query was
     * picked. The two callbacks come at different times: the pick notice is immediate and the
     * results come later through onGetQueryResults.
     */
    private void getQueryResult(String s, int i) {
        new Task_Get_QueryResults(activity, SapQueryListAdapter.this::onGetQueryResults, mDataSet.get(i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
        dialog.dismiss();
        listListener.SapListItemPickedListener(mDataSet.get(i));
    }

    /**
     * Replaces the whole list and redraws every row; row indices captured in listeners then refer
     * to the new list.
     */
    public void setDataSet(ArrayList<SapQueryList> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Loads the item picture into the row. An empty image link uses the placeholder drawable
     * instead of a URL. Spaces are escaped, so a link "a b.jpg" becomes URL + "a%20b.jpg". A null
     * item sets the placeholder directly without Glide.
     */
    void setItemImage(Item item, ViewHolder holder){
        if (item != null) {
            String fullURL = "";
            if (!item.getItemImageLink().isEmpty()) {
                fullURL = URL + item.getItemImageLink().replace(" ", "%20");
            }
            // Scaled to 150x150, cropped to a circle and cached on disk; load failures show the
            // no-image icon.
            Glide.with(activity)
                    .load(item.getItemImageLink().isEmpty() ? R.drawable.itemholder : fullURL)
                    .apply(new RequestOptions().override(150, 150))
                    .error(R.drawable.ic_no_image_black_24dp)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.item_sale_image);
        } else {
            holder.item_sale_image.setImageResource(R.drawable.itemholder);
        }
    }

    /**
     * Parses the task's JSON reply. Only when Error.ErrorCode is 0 are the entries of QueryResults
     * turned into SapQuery objects and sent to the activity. Entries that parcelJSONObject rejects
     * are dropped. A non-zero code or malformed JSON ends without any callback.
     */
    private void onGetQueryResults(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            List<SapQuery> SapQueryList = new ArrayList<>();
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                JSONArray array = jsonObject.getJSONArray("QueryResults");
                for (int index = 0; index < array.length(); index++) {
                    SapQuery sapQuery = new SapQuery();
                    if (sapQuery.parcelJSONObject(array.get(index).toString())) {
                        SapQueryList.add(sapQuery);
                    }
                }
                // Called even when the array is empty, so the activity receives an empty list
                // rather than nothing.
                resultListener.onSapResultListener(SapQueryList);
            }
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    /**
     * Picker callback; a null card, such as a dismissed dialog, leaves the previous choice in
     * place.
     */
    private void setSelectedBPCard(BPCard card, ViewHolder holder) {
        if (card == null) return;
        mSelectedBP = card;
        holder.selectedBP = card;
        holder.bpName.setText(mSelectedBP.getCardName());
        // The code is shown through a formatted string resource, while the raw CardCode is what
        // the ok button sends.
        holder.bpCode.setText(activity.getString(R.string.common_hint_card_code, mSelectedBP.getCardCode()));
    }

    private void setItem(Item item, ViewHolder holder) {
        if (item == null) return;
        mSelectedItem = item;
        holder.selectedItem = item;
        holder.sap_query_item_name.setText(mSelectedItem.getItemName());
        holder.sap_query_item_code.setText(activity.getString(R.string.common_hint_item_code, mSelectedItem.getItemCode()));
        setItemImage(mSelectedItem, holder);
    }

    /**
     * Fills the agent name and numeric code on the row that opened the picker; null leaves the row
     * unchanged.
     */
    private void setSelectedSalesMan(SalesMan selectedSalesMan, ViewHolder holder) {
        if (selectedSalesMan == null) return;
        mSalesMan = selectedSalesMan;
        holder.selectedSalesMan = selectedSalesMan;
        holder.aging_agent_name.setText(mSalesMan.getSlpName());
        holder.aging_agent_code.setText(String.valueOf(mSalesMan.getSlpCode()));
    }


    /**
     * Receives the parsed rows of a finished query.
     */
    public interface OnSapResultListener {
        void onSapResultListener(List<SapQuery> data);
    }

    /**
     * Told which query was chosen, before its results arrive.
     */
    public interface OnSapListItemPicked {
        void SapListItemPickedListener(SapQueryList data);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    // ViewHolder - hold the item and set values
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView queryName;
        private LinearLayout parentLayout;
        private LinearLayout sap_query_param_layout;
        private ImageView expandHeadImage;
        private CardView select_bp_card;
        private CardView items_sales_select_item;
        public TextView bpName;
        public TextView bpCode;
        private ImageView item_sale_image;
        public TextView sap_query_item_name;
        public TextView aging_agent_name;
        public TextView sap_query_item_code;
        public TextView aging_agent_code;
        private Button ok_button;
        private ImageButton button_clear_card;
        private ImageButton button_clear_item;
        private ImageButton button_clear_sales_man;
        private RecyclerView paramsRecycler;
        private CardView aging_select_agent_card_cv;
        /**
         * The spinner keeps this up to date; 0 means the placeholder or no choice.
         */
        private int mBPGroupCode;
        private Spinner bpGroupSpinner;
        private CardView card_bp_group;
        private Item selectedItem;
        private BPCard selectedBP;
        private SalesMan selectedSalesMan;

        public ViewHolder(View v) {
            super(v);

            queryName = (TextView) v.findViewById(R.id.query_name);
            parentLayout = (LinearLayout) v.findViewById(R.id.sap_query_parent_layout);
            sap_query_param_layout = v.findViewById(R.id.sap_query_param_layout);
            expandHeadImage = (ImageView) v.findViewById(R.id.query_expand);
            select_bp_card = v.findViewById(R.id.select_bp_card);
            items_sales_select_item = v.findViewById(R.id.items_sales_select_item);
            bpName = (TextView) v.findViewById(R.id.sap_query_bp_name);
            bpCode = (TextView) v.findViewById(R.id.sap_query_bp_code);
            item_sale_image = v.findViewById(R.id.item_sale_image);
            sap_query_item_name = (TextView) v.findViewById(R.id.sap_query_item_name);
            aging_agent_name = (TextView) v.findViewById(R.id.aging_agent_name);
            sap_query_item_code = (TextView) v.findViewById(R.id.sap_query_item_code);
            aging_agent_code = (TextView) v.findViewById(R.id.aging_agent_code);
            ok_button = v.findViewById(R.id.sap_query_item_button);
            button_clear_card = v.findViewById(R.id.button_clear_card);
            button_clear_item = v.findViewById(R.id.button_clear_item);
            button_clear_sales_man = v.findViewById(R.id.button_clear_sales_man);
            paramsRecycler = v.findViewById(R.id.params_rv);
            aging_select_agent_card_cv = v.findViewById(R.id.aging_select_agent_card_cv);
            bpGroupSpinner = v.findViewById(R.id.spinner_bp_group);
            //init Spinner
            if (mBPGroupList != null) {
                ArrayAdapter<BPGroup> bpGroupAdapter = new ArrayAdapter<>(activity,
                        android.R.layout.simple_spinner_item, mBPGroupList);
                bpGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bpGroupSpinner.setAdapter(bpGroupAdapter);
                bpGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
                        BPGroup group = bpGroupAdapter.getItem(position);
                        if (group != null) {
                            mBPGroupCode = group.getGroupCode();
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> adapterView) {

                    }
                });
            }
            card_bp_group = v.findViewById(R.id.card_bp_group);
        }
    }
}
