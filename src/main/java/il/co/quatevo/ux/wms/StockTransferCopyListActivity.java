/*
 * Lets the user look up stock transfer documents of one of two types by business partner card and
 * date range, and opens a chosen document as HTML. The user picks the card, dates and type in the
 * views; the FAB or the toolbar search builds a StockTransferRequest and runs
 * TaskGetStockTransferList on the thread pool. onStockTransferListFinished parses the returned
 * JSON into mDataSet and hands it to the RecyclerView adapter. A search mode swaps the FAB icon,
 * and the FAB then searches by document number instead of fetching the whole range. The chosen
 * dates persist in settings preferences, and the card, dates, type and results survive recreation
 * through the instance state bundle.
 */
package il.co.quatevo.ux.wms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.SpacesItemDecoration;
import il.co.quatevo.adapters.StockTransferCopyListAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferList;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.stock_transfer.StockTransferRequest;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskGetStockTransferList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity representing a list of StockTransferList.
 */

public class StockTransferCopyListActivity extends BaseActivity implements
        TaskGetStockTransferList.CallBack, Task_Get_Document_HTML.Post_Run_Callback{

    /**
     * Offers exactly the two document types built in initializeViews; the selection drives
     * mDocumentType.
     */
    private Spinner mDocTypeSpinner;
    private RecyclerView mRecyclerView;
    private TextView from_date_tv,till_date_tv;
    private TextView bp_name,bp_code;
    private LinearLayout swr_select_bp_card;
    FloatingActionButton mFab;
    private BPCard mSelectedBP;
    /**
     * Stays 0 until the spinner reports a selection, and is the docType sent in every request.
     */
    private int mDocumentType;
    /**
     * Holds the last parsed results; it is replaced on each successful parse and cleared in place
     * before each new request.
     */
    private ArrayList<StockTransferList> mDataSet,mSearchResult;
    /**
     * Menu item ids; being compile-time constants lets mMenuClean serve as a case label in
     * onOptionsItemSelected.
     */
    private final int mMenuSearch = -1;
    private final int mMenuClean = 0;
    private SearchView mSearchView;
    /**
     * Stays null when there is no action bar, which the FAB click handler checks for.
     */
    private MenuItem mMenuItemSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer_copy_list);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        Constants.initializeDrawer(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.title_activity_stock_transfer_copy_list));

        initializeViews();

        // Disabling the button for 1000 ms drops rapid repeat taps, so one tap starts at most one
        // request.
        mFab.setOnClickListener(view -> {
            view.setEnabled(false);
            view.postDelayed(() -> view.setEnabled(true),1000);
            // While the search view is expanded, the FAB submits the typed query as a document
            // number instead of fetching the whole date range.
            if (mSearchView != null && mMenuItemSearch != null && mMenuItemSearch.isActionViewExpanded()){
                searchByDocumentNumber(mSearchView.getQuery().toString());
                closeSearch(mMenuItemSearch);
            }else
                executeTask();
        });
    }

    /**
     * Binds the views, loads the saved dates, and wires the card, date and type selectors; it must
     * run before the FAB listener is set, since that uses mFab.
     */
    private void initializeViews(){
        mFab = findViewById(R.id.fab_get_list);

        mRecyclerView = findViewById(R.id.recycler_stock_transfer_copy);
        mRecyclerView.setHasFixedSize(true);//for optimization purposes
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(AppUtils.dp2px(ApplicationLoader.context,8)));
        mRecyclerView.setAdapter(new StockTransferCopyListAdapter(this,new ArrayList<>()));

        swr_select_bp_card = findViewById(R.id.swr_select_bp_card);
        bp_name = findViewById(R.id.swr_bp_name);
        bp_code = findViewById(R.id.swr_bp_code);

        // In watch mode the card is fixed to the default card code stored in settings and read
        // from the local Room database, and tapping the card row only shows a warning.
        if (mSettingsPreferences.getBoolean("enable_watch_transfer_request",false)) {

            GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(getApplication());
            String default_bp_code = mSettingsPreferences.getString("default_bp_code_default_preferences","");
            BPCard bps = generalRoomHandler.getBPCard(default_bp_code);

            mSelectedBP = bps;
            bp_name.setText(bps.getCardName());
            bp_code.setText(mSelectedBP.getCardCode());
            swr_select_bp_card.setOnClickListener(view ->
                    new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    .setMessage(getString(R.string.whs_replace_bp_warning))
                    .setPositiveButton(android.R.string.ok,null)
                    .show());
        }

        from_date_tv = findViewById(R.id.swr_from_date_tv);
        till_date_tv = findViewById(R.id.swr_till_date_tv);

        String from_date_tv_text = mSettingsPreferences.getString("stock_transfer_from_date",null);
        String till_date_tv_text = mSettingsPreferences.getString("stock_transfer_to_date",null);

        // With no stored dates, the range defaults to today as the end and getTodayDate(-1) as the
        // start.
        if (till_date_tv_text == null)
            till_date_tv.setText(AppUtils.getTodayDate());
        else
            till_date_tv.setText(till_date_tv_text);

        if (from_date_tv_text == null)
            from_date_tv.setText(AppUtils.getTodayDate(-1));
        else
            from_date_tv.setText(from_date_tv_text);

        findViewById(R.id.swr_select_from_date).setOnClickListener(view -> {
            view.setEnabled(false);
            view.postDelayed(() -> view.setEnabled(true),1000);
            // A fresh Calendar means the picker always opens on the current date, not on the date
            // already shown; the callback writes the picked date into the same instance before
            // formatting it.
            final Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The date is shown and stored as dd/MM/yyyy, so a pick of 5 March 2024
                        // becomes "05/03/2024", and this text is sent as-is in the request.
                        String dateText = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                        from_date_tv.setText(dateText);
                        mSettingsPreferences.edit().putString("stock_transfer_from_date",dateText).apply();
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        findViewById(R.id.swr_select_to_date).setOnClickListener(view -> {
            view.setEnabled(false);
            view.postDelayed(() -> view.setEnabled(true),1000);
            final Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String dateText = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                        till_date_tv.setText(dateText);
                        mSettingsPreferences.edit().putString("stock_transfer_to_date",dateText).apply();
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        // This selector listener is attached only outside watch mode, so the two listeners on the
        // card row never both apply.
        if (!mSettingsPreferences.getBoolean("enable_watch_transfer_request",false))
            swr_select_bp_card.setOnClickListener(view -> {
                view.setEnabled(false);
                view.postDelayed(() -> view.setEnabled(true), 1000);
                new DialogSelectBPCard(this,bpCard -> setSelectedBPCard(bpCard)).show();
            });



        // Each list item is a DocumentType whose documentType field becomes mDocumentType when
        // selected.
        mDocTypeSpinner = findViewById(R.id.spinner_doc_type);
        // transfer request and delivery document types
        List<DocumentType> doc = DocumentType.getInstance().getDocumentsList(new Integer[]{
                1250000001
                ,67});

        ArrayAdapter<DocumentType> dataAdapter = new ArrayAdapter<>(
                this,android.R.layout.simple_spinner_item, doc);
        //set the data adapter to the spinner
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDocTypeSpinner.setAdapter(dataAdapter);
        mDocTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DocumentType selected = dataAdapter.getItem(i);
                if (selected != null)
                    mDocumentType = selected.documentType;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Unlike the watch-mode setup, the code is shown through the common_hint_card_code format
     * string rather than as the raw card code.
     */
    private void setSelectedBPCard(BPCard selectedBP) {
        mSelectedBP = selectedBP;
        bp_name.setText(mSelectedBP.getCardName());
        bp_code.setText(getString(R.string.common_hint_card_code,mSelectedBP.getCardCode()));
    }

    /**
     * Fetches the full list for the selected card, type and date range; the result arrives in
     * onStockTransferListFinished.
     */
    private void executeTask(){

        // Clears the old rows first, so a failed or empty response leaves the list empty instead
        // of showing stale results.
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }


        // Only for type 1250000001, and only when the permission preference forces it, must a card
        // be chosen before the request is sent.
        if (mDocumentType == 1250000001 &&
                mPermissionsPreferences.getBoolean("force_agent_select_card_in_doc_transfer_request_copy",false) &&
                mSelectedBP == null){
            AppUtils.showSnackBar(findViewById(R.id.fab_get_list),getString(R.string.sales_snack_bar_select_bp_first));
            return;
        }


        // A null card code is passed when no card is chosen; the salesperson code is always null
        // and drafts are always excluded.
        StockTransferRequest req = new StockTransferRequest.Builder()
                .cardCode(mSelectedBP != null ? mSelectedBP.getCardCode() : null)
                .docType(mDocumentType)
                .fromDocDate(from_date_tv.getText().toString())
                .isDraft(false)
                .tillDocDate(till_date_tv.getText().toString())
                .slpCode(null)
                .build();

        new TaskGetStockTransferList(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                req);
    }

    /**
     * Ignores a null list or a RecyclerView that has no adapter yet, so calling it before
     * initializeViews changes nothing.
     */
    private void setAdapter(ArrayList<StockTransferList> dataSet){

        if (dataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null)
            ((StockTransferCopyListAdapter)mRecyclerView.getAdapter()).setDataSet(dataSet);
    }

    /**
     * Expects a JSON object whose "Doc_list" key holds an array of document objects.
     */
    @Override
    public void onStockTransferListFinished(String results) {
        try {
            JSONArray jsonArray = null;
            JSONObject jsonObject = new JSONObject(results);
            if (!jsonObject.isNull("Doc_list"))
                jsonArray = jsonObject.getJSONArray("Doc_list");
            // A missing, null or empty "Doc_list" leaves mDataSet untouched, which executeTask has
            // already cleared, so the empty-list message is shown.
            if (jsonArray != null && jsonArray.length() > 0){
                mDataSet = new ArrayList<>();
                for (int i = 0 ; i < jsonArray.length() ; i++){
                    StockTransferList stockTransferList = new StockTransferList();
                    // Entries that parcelJSONObject rejects are dropped; with three entries and
                    // one rejected, two rows are shown.
                    if (stockTransferList.parcelJSONObject(jsonArray.get(i).toString()))
                        mDataSet.add(stockTransferList);
                }
            }
            if (mDataSet == null || mDataSet.isEmpty())
                AppUtils.showSnackBar(mFab,getString(R.string.common_empty_list));
            else
                setAdapter(mDataSet);
        } catch (JSONException e) {
            // Malformed JSON is treated the same as an empty result.
            e.printStackTrace();
            AppUtils.showSnackBar(mFab,getString(R.string.common_empty_list));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The clear item is added before the action bar check, so it exists even when search is
        // not available.
        menu.add(0,mMenuClean,0,getString(R.string.common_clear));

        if (getSupportActionBar() == null)
            return true;

        mSearchView = new SearchView(getSupportActionBar().getThemedContext());
        mSearchView.setQueryHint(getString(R.string.global_search));
        // Removes the default width cap so the expanded search view can span the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        MenuItem item = menu.add(0,mMenuSearch,0, getString(R.string.global_search)).setIcon(R.drawable.ic_search_white_24dp);
        item.setActionView(mSearchView);
        // COLLAPSE_ACTION_VIEW makes the item expand into the search view on tap and collapse back
        // via collapseActionView.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchByDocumentNumber(query);
                closeSearch(menu.findItem(mMenuSearch));
                // Returning false lets the SearchView apply its default submit handling after the
                // search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // The clear item is hidden while the search field has focus; gaining focus turns the FAB
        // into a search button, and losing it collapses the search and restores the send icon.
        mSearchView.setOnQueryTextFocusChangeListener((view, b) -> {
            menu.findItem(mMenuClean).setVisible(!b);
            if (b)
                ApplicationLoader.runOnUIThread(() -> {
                    ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(mFab,
                            PropertyValuesHolder.ofFloat("scaleX", 0.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 0.0f));
                    anim1.setDuration(250);
                    anim1.start();
                    // The listener is added right after start within the same UI-thread run,
                    // before the 250 ms animation can end, so the icon swap still happens at the
                    // midpoint.
                    anim1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mFab.setImageResource(R.drawable.ic_search_white_24dp);
                            ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(mFab,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.0f));
                            anim2.setDuration(250);
                            anim2.start();
                        }
                    });
                });
            else
                closeSearch(menu.findItem(mMenuSearch));
        });

        // Cached so the FAB handler can tell whether the search view is expanded.
        mMenuItemSearch = menu.findItem(mMenuSearch);
        return true;
    }

    /**
     * Same flow as executeTask with a document number added to the request.
     */
    private void searchByDocumentNumber(String documentNumber){

        // A query that is not a whole number leaves documentNum at 0, so "abc" still sends a
        // request with docNum 0.
        int documentNum = 0;
        try {
            documentNum = Integer.valueOf(documentNumber);
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }

        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        // The card requirement is checked after the list is cleared, so a blocked search still
        // empties the results.
        if (mDocumentType == 1250000001 &&
                mPermissionsPreferences.getBoolean("force_agent_select_card_in_doc_transfer_request_copy",false) &&
                mSelectedBP == null){
            AppUtils.showSnackBar(findViewById(R.id.fab_get_list),getString(R.string.sales_snack_bar_select_bp_first));
            return;
        }

        StockTransferRequest req = new StockTransferRequest.Builder()
                .cardCode(mSelectedBP != null ? mSelectedBP.getCardCode() : null)
                .docNum(documentNum)
                .docType(mDocumentType)
                .fromDocDate(from_date_tv.getText().toString())
                .isDraft(false)
                .tillDocDate(till_date_tv.getText().toString())
                .slpCode(null)
                .build();

        new TaskGetStockTransferList(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                req);
    }

    /**
     * Collapsing the action view first triggers the focus change listener; the FAB then shrinks
     * over 250 ms, switches to the send icon and grows back over another 250 ms.
     */
    private void closeSearch(MenuItem searchItem){
        searchItem.collapseActionView();
        ApplicationLoader.runOnUIThread(() -> {
            ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(mFab,
                    PropertyValuesHolder.ofFloat("scaleX", 0.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.0f));
            anim1.setDuration(250);
            anim1.start();
            anim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mFab.setImageResource(R.drawable.send);
                    ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(mFab,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f));
                    anim2.setDuration(250);
                    anim2.start();
                }
            });
        });
    }

    /**
     * Returns true for every item, including the search item, once any clear action has run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case mMenuClean:
                clearFields();
                break;
        }
        return true;
    }

    /**
     * Only the card (unless fixed by watch mode) and the results are reset. The dates and document type stay as they are.
     */
    private void clearFields(){
        if (!mSettingsPreferences.getBoolean("enable_watch_transfer_request",false)) {
            mSelectedBP = null;
            bp_name.setText("");
            bp_code.setText("");
        }
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The card and result list go into the bundle as Serializable objects, and the dates as the
     * text shown in the views.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("from_date_tv",from_date_tv.getText().toString());
        outState.putString("till_date_tv",till_date_tv.getText().toString());
        outState.putSerializable("mSelectedBP",mSelectedBP);
        outState.putSerializable("mDataSet",mDataSet);
        outState.putInt("mDocumentType",mDocumentType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate has built the views, so restored dates replace the ones loaded from
     * preferences.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            from_date_tv.setText(savedInstanceState.getString("from_date_tv"));
            till_date_tv.setText(savedInstanceState.getString("till_date_tv"));
            mDocumentType = savedInstanceState.getInt("mDocumentType");
            mSelectedBP = (BPCard) savedInstanceState.getSerializable("mSelectedBP");
            // Passing the restored card through setSelectedBPCard refills the name and code views.
            if (mSelectedBP != null)
                setSelectedBPCard(mSelectedBP);
            mDataSet = (ArrayList<StockTransferList>) savedInstanceState.getSerializable("mDataSet");
            if (mDataSet != null)
                setAdapter(mDataSet);
        }
    }

    /**
     * Called when a document's HTML is ready; it stores the HTML and opens DocumentHTML with the
     * document details.
     */
    @Override
    public void on_Get_HTML_Finished(String HTML_String, String doc_type, String doc_num
            , String base_type, String doc_status, boolean isTargetDraft, boolean isDraft) {

        // commit writes synchronously, so the HTML is stored before startActivity runs.
        SharedPreferences settings = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("document_url", HTML_String);
        editor.commit();


        Intent i = new Intent(this, DocumentHTML.class);
        i.putExtra("document_number",doc_num);
        // doc_type must be a decimal integer string; any other value makes Integer.valueOf throw
        // NumberFormatException here.
        i.putExtra("document_type",Integer.valueOf(doc_type));
        i.putExtra("document_status",doc_status);
        i.putExtra("isTargetDraft",isTargetDraft);
        i.putExtra("is_draft",isDraft);
        startActivity(i);
    }


}
