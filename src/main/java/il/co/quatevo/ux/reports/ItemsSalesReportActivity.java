/*
 * Builds a sales analysis report, either by items or by business partner cards, and shows it as a
 * list with column headers and totals. The user picks filters through dialogs, date pickers and
 * spinners. The spinner listeners only record positions, and getReport turns those positions into
 * selected objects just before it starts TaskGetSalesAnalysis on the thread pool. The JSON result
 * is parsed with Gson into mDataSet, summed into the separate row held in last, then handed to the
 * recycler adapter, setTitleView and displayTotals. onSaveInstanceState and onCreate carry the
 * filters, rows, totals and app bar state across recreation, and clearFields resets the screen.
 */
package il.co.quatevo.ux.reports;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.ItemsSalesReportActivityAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.SalesAnalysisReport;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.tasks.TaskGetSalesAnalysis;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.DialogSelectItem;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for isTablet, isLandscape, mSettingsPreferences, mPermissionsPreferences
 * and mCurrentAgent, none of which are declared here.
 */
public class ItemsSalesReportActivity extends BaseActivity {

    /**
     * None of these spinners is read directly when a report is requested; their listeners copy the
     * chosen position into the matching temp*Position field.
     */
    private Spinner mItemGroupsSpinner;
    private Spinner mBPGroupSpinner;
    private Spinner mDocumentTypeSpinner;
    private Spinner mSalesManSpinner;

    private CardView mCardViewQuantity;
    private CardView mCardViewNumOfDocs;
    private CardView mCardViewAmountOpenDocs;

    private RecyclerView mRecyclerView;

    /**
     * Filled in setSpinners. The sales man, BP group and item group lists get a placeholder with
     * code 0 at index 0, meaning no filter, so spinner positions equal list indexes; the document
     * type list has no such entry.
     */
    private ArrayList<SalesMan> mSalesManList;
    private List<BPGroup> mBPGroupList;
    private ArrayList<ItemGroup> mItemGroupList;
    private List<DocumentType> mDocumentTypeList;

    /**
     * A null item or card means that filter is not applied. The group and agent fields point at a
     * list entry, and the index 0 placeholder stands for all.
     */
    private Item mSelectedItem;
    private BPCard mSelectedBP;
    private ItemGroup mSelectedItemGroup;
    private BPGroup mSelectedBPGroup;
    private SalesMan mSelectedAgent;

    private AppBarLayout mAppBarLayout;

    private FloatingActionMenu mFabActionMenu;
    private FloatingActionButton
            mFabItemReport,
            mFabBPReport;

    private LinearLayout
            mLayoutSelectFromDate,
            mLayoutSelectToDate,
            mTotalInfo,
            mReportInfo,
            mTitle;

    private TextView
            mFromDateTextView,
            mToDateTextView,
            item_code,
            item_name,
            bp_name,
            bp_code,
            mReportDescription,
            mReportTitle,
            tvTitleCardCode,
            tvTitleCardName,
            tvTitleItemCode,
            tvTitleItemName,
            tvTitleQuantity,
            tvTitleNumOfDocs,
            tvTitleTotalAmountOpenDocs,
            tvEmpty,
            tvTotalQuantity,
            tvTotalNumOfDocs,
            tvTotalTotalAmount,
            tvTotalGrosProfit,
            tvTotalAmountOpenDocs;

    private LinearLayout
            mLayoutSelectItem,
            mLayoutSelectBPCard;

    private ImageButton
            btnClearItem,
            btnClearBPCard,
            mImageButtonCollapseAppBar;

    /**
     * Rows of the latest report. It is null before any report and after clearFields, and it
     * decides whether the FAB menu, the key handler and the saved state treat a report as shown.
     */
    public List<SalesAnalysisReport> mDataSet;
    /**
     * Not a list row: a synthetic SalesAnalysisReport whose amount fields hold the sums over all
     * rows of the latest report, read by displayTotals.
     */
    private SalesAnalysisReport last;

    /**
     * Written by the spinner listeners and saved in the Bundle; getReport converts them into the
     * selected objects only when a report is requested.
     */
    private int tempItemGroupPosition;
    private int tempBPGroupPosition;
    private int tempSalesManPosition;
    private int tempDocumentTypePosition;

    /**
     * The report type last requested, which decides the column headers, the totals cards and
     * whether showGraph opens the graph.
     */
    private TaskType mTaskType;
    /**
     * Set by the offset listener in initializeViews only when the app bar is fully expanded or
     * fully collapsed; it stays null until one of those ends is reached.
     */
    private State state;

    /**
     * Order matters here: the views and mDocumentTypeList must exist before the dates and saved
     * state are applied, and saved selections must be restored before setSpinners, which fills in
     * defaults only for null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View view = Constants.setUiElements(this, getLayoutInflater().inflate(R.layout.items_sales_report_activity, null), Constants.ACTIVITY_ID_Items_sales_report_activity);
        setContentView(view);
        Constants.initializeDrawer(this);

        initializeViews();
        setDefaultDates();

        if (savedInstanceState != null) {

            tempDocumentTypePosition = savedInstanceState.getInt("tempDocumentTypePosition");
            // The spinners have no adapter yet at this point, so every saved position is applied
            // again after setSpinners below.
            mDocumentTypeSpinner.setSelection(tempDocumentTypePosition);

            // Rows stored by onSaveInstanceState; when present, the report list, description and
            // hidden FAB menu are rebuilt as after a finished request.
            mDataSet = (List<SalesAnalysisReport>) savedInstanceState.getSerializable("mDataSet");

            if (mDataSet != null) {

                ItemsSalesReportActivityAdapter itemsSalesReportActivityAdapter = new ItemsSalesReportActivityAdapter(isTablet, isLandscape, mDataSet);
                mRecyclerView.setAdapter(itemsSalesReportActivityAdapter);
                mReportInfo.setVisibility(View.VISIBLE);
                mFabActionMenu.hideMenuButton(true);
                String reportInfo = savedInstanceState.getString("reportInfo");
                mReportDescription.setText(reportInfo);

                mTaskType = (TaskType) savedInstanceState.getSerializable("taskType");
                last = (SalesAnalysisReport) savedInstanceState.getSerializable("last");

                // The totals cards and headers come back only when both the report type and the
                // totals row were saved.
                if (mTaskType != null && last != null) {
                    displayTotals();
                    setTitleView(mTaskType);
                }
            }

            tempItemGroupPosition = savedInstanceState.getInt("tempItemGroupPosition");
            mItemGroupsSpinner.setSelection(tempItemGroupPosition);
            tempBPGroupPosition = savedInstanceState.getInt("tempBPGroupPosition");
            mBPGroupSpinner.setSelection(tempBPGroupPosition);
            tempSalesManPosition = savedInstanceState.getInt("tempSalesManPosition");
            mSalesManSpinner.setSelection(tempSalesManPosition);

            // setItem fills in the name, code and image again, not just the field.
            mSelectedItem = (Item) savedInstanceState.getSerializable("selectedItem");

            if (mSelectedItem != null) {
                setItem(mSelectedItem);
            }

            mSelectedBP = (BPCard) savedInstanceState.getSerializable("selectedBP");
            if (mSelectedBP != null) {
                setSelectedBPCard(mSelectedBP);
            }

            // Restored objects win over the index 0 defaults because setSpinners assigns a default
            // only when the field is still null.
            ItemGroup tempItemGroup = (ItemGroup) savedInstanceState.getSerializable("selectedItemGroup");
            if (tempItemGroup != null) {
                mSelectedItemGroup = tempItemGroup;
            }

            BPGroup tempBPGroup = (BPGroup) savedInstanceState.getSerializable("selectedBPGroup");
            if (tempBPGroup != null) {
                mSelectedBPGroup = tempBPGroup;
            }

            SalesMan tempSalesMan = (SalesMan) savedInstanceState.getSerializable("selectedAgent");
            if (tempSalesMan != null) {
                mSelectedAgent = tempSalesMan;
            }

            // A null state, where the app bar never reached either end, falls into the else branch
            // and collapses the bar.
            State tempState = (State) savedInstanceState.getSerializable("state");

            if (tempState == State.EXPANDED) {
                mAppBarLayout.setExpanded(true);
            } else {
                mAppBarLayout.setExpanded(false);
            }
            // The same "reportInfo" key read above; onSaveInstanceState stores the displayed
            // description text under it when that text is not empty.
            String item_sales_report_description = savedInstanceState.getString("reportInfo");
            if (item_sales_report_description != null) {
                mReportDescription.setText(item_sales_report_description);
            }

            String item_sales_report_title = savedInstanceState.getString("reportTitle");
            if (item_sales_report_title != null) {
                mReportTitle.setText(item_sales_report_title);
            }
        }

        setSpinners();

        // Now that the adapters exist, the saved positions can really take effect; the listeners
        // then write them back into the temp fields.
        if (savedInstanceState != null) {
            mDocumentTypeSpinner.setSelection(tempDocumentTypePosition);
            mItemGroupsSpinner.setSelection(tempItemGroupPosition);
            mBPGroupSpinner.setSelection(tempBPGroupPosition);
            mSalesManSpinner.setSelection(tempSalesManPosition);
        }

        // Both dialogs call back into setters that ignore a null result, so cancelling keeps the
        // previous choice.
        mLayoutSelectItem.setOnClickListener(v -> new DialogSelectItem(ItemsSalesReportActivity.this, item -> setItem(item)).show());

        mLayoutSelectBPCard.setOnClickListener((v) -> new DialogSelectBPCard(ItemsSalesReportActivity.this, cardCode -> setSelectedBPCard(cardCode)).show());

        mLayoutSelectFromDate.setOnClickListener((v) -> {

            // The layout is disabled for one second so a quick double tap cannot open two date
            // pickers.
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            final Calendar c = Calendar.getInstance();

            // The picker starts on the date shown in the field; if that text does not parse, the
            // calendar keeps the current date.
            @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String fDate = mFromDateTextView.getText().toString();
            try {
                c.setTime(df.parse(fDate));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // DatePickerDialog months are zero based like Calendar.MONTH, so they are set
            // unchanged. The chosen date is also stored in preferences, where setDefaultDates
            // reads it next time.
            new DatePickerDialog(ItemsSalesReportActivity.this, (datePicker, year, monthOfYear, dayOfMonth) -> {

                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                @SuppressLint("SimpleDateFormat") String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                mFromDateTextView.setText(date);
                mSettingsPreferences.edit().putString("items_sales_report_from_date", date).apply();

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Same flow as the from date, writing the to date field and its own preference key.
        mLayoutSelectToDate.setOnClickListener((v) -> {

            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            final Calendar c = Calendar.getInstance();

            @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String tDate = mToDateTextView.getText().toString();
            try {
                c.setTime(df.parse(tDate));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            new DatePickerDialog(ItemsSalesReportActivity.this, (datePicker, year, monthOfYear, dayOfMonth) -> {

                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                @SuppressLint("SimpleDateFormat") String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                mToDateTextView.setText(date);
                mSettingsPreferences.edit().putString("items_sales_report_to_date", date).apply();

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Passing the now null item to setItemImage puts the placeholder image back.
        btnClearItem.setOnClickListener((v) -> {
            mSelectedItem = null;
            item_name.setText("");
            item_code.setText("");
            setItemImage(mSelectedItem);
        });

        btnClearBPCard.setOnClickListener((v) -> {
            mSelectedBP = null;
            bp_name.setText("");
            bp_code.setText("");
        });

        // Each FAB button runs the same request with a different report type.
        mFabBPReport.setOnClickListener(v -> getReport(TaskType.BP));
        mFabItemReport.setOnClickListener(v -> getReport(TaskType.ITEMS));

        // While report rows exist, the FAB menu shows only when the app bar is fully expanded
        // (offset 0) and hides at any other offset; with no rows its visibility is left as it is.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (mDataSet != null && !mDataSet.isEmpty()) {
                    if (verticalOffset == 0) {
                        mFabActionMenu.showMenuButton(true);
                    } else {
                        mFabActionMenu.hideMenuButton(true);
                    }
                }
            }
        });
    }

    /**
     * Adds one always visible clear action with item id 1, which onOptionsItemSelected maps to
     * clearFields.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        menu.add(0, 1, Menu.NONE, getString(R.string.common_clear))
                .setIcon(R.drawable.ic_delete_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * Returns true for every id, including ids other than 1, after letting the superclass see the
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case 1: {
                clearFields();
                return true;
            }
        }

        return true;
    }

    /**
     * Each date comes from preferences written by the pickers, with AppUtils.getTodayDate as the
     * default when nothing is stored yet.
     */
    private void setDefaultDates() {
        mFromDateTextView.setText(mSettingsPreferences.getString("items_sales_report_from_date", AppUtils.getTodayDate()));
        mToDateTextView.setText(mSettingsPreferences.getString("items_sales_report_to_date", AppUtils.getTodayDate()));
    }

    /**
     * Looks up every view, hides the totals and header rows until a report has rows, and builds
     * the document type list that setSpinners, reportTitle and getReport index by position.
     */
    private void initializeViews() {

        item_name = findViewById(R.id.items_sales_item_name);
        item_code = findViewById(R.id.items_sales_item_code);
        bp_name = findViewById(R.id.items_sales_bp_name);
        bp_code = findViewById(R.id.items_sales_bp_code);

        mAppBarLayout = findViewById(R.id.item_sales_report_app_bar);

        mFabItemReport = findViewById(R.id.item_report);
        mFabBPReport = findViewById(R.id.bp_report);
        mFabActionMenu = findViewById(R.id.action_menu);

        mReportInfo = findViewById(R.id.item_sales_report_info);

        mTotalInfo = findViewById(R.id.total_view);
        // Stays hidden until displayTotals shows it for a report with rows.
        mTotalInfo.setVisibility(View.GONE);

        mBPGroupSpinner = findViewById(R.id.spinner_bp_group);
        mSalesManSpinner = findViewById(R.id.isr_spinner_select_sales_man);
        mItemGroupsSpinner = findViewById(R.id.spinner_item_groups);
        mDocumentTypeSpinner = findViewById(R.id.isr_spinner_select_document_type);
        mReportDescription = findViewById(R.id.isr_report_description_tv);

        mReportTitle = findViewById(R.id.isr_report_description_title_tv);
        mFromDateTextView = findViewById(R.id.items_sales_report_from_date_tv);
        mToDateTextView = findViewById(R.id.items_sales_report_to_date_tv);
        mLayoutSelectItem = findViewById(R.id.items_sales_select_item);
        mLayoutSelectBPCard = findViewById(R.id.select_bp_card);
        mLayoutSelectFromDate = findViewById(R.id.items_sales_report_select_from_date);
        mLayoutSelectToDate = findViewById(R.id.items_sales_report_select_to_date);

        btnClearItem = findViewById(R.id.button_clear_item);
        btnClearBPCard = findViewById(R.id.button_clear_card);

        //Table titles
        mTitle = findViewById(R.id.title);
        mTitle.setVisibility(View.GONE);

        tvTitleCardCode = findViewById(R.id.title_card_code);
        tvTitleCardName = findViewById(R.id.title_card_name);
        tvTitleItemCode = findViewById(R.id.title_item_code);
        tvTitleItemName = findViewById(R.id.title_item_name);
        tvTitleQuantity = findViewById(R.id.title_quantity);
        tvTitleNumOfDocs = findViewById(R.id.title_num_of_docs);
        tvTitleTotalAmountOpenDocs = findViewById(R.id.title_total_amount_open_docs);

        //Totals
        mCardViewQuantity = findViewById(R.id.card_total_quantity);
        mCardViewNumOfDocs = findViewById(R.id.card_total_num_of_docs);
        mCardViewAmountOpenDocs = findViewById(R.id.card_total_open_docs);
        tvTotalQuantity = findViewById(R.id.total_quantity);
        tvTotalNumOfDocs = findViewById(R.id.total_num_of_docs);
        tvTotalTotalAmount = findViewById(R.id.total_total_amount);
        tvTotalGrosProfit = findViewById(R.id.total_total_gros_profit);
        tvTotalAmountOpenDocs = findViewById(R.id.total_total_open_docs);

        tvEmpty = findViewById(R.id.empty_text_view);

        mRecyclerView = findViewById(R.id.item_sales_report_activity_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is installed up front so clearFields and getReport can always cast it
        // and call setDataSet.
        ItemsSalesReportActivityAdapter itemsSalesReportActivityAdapter = new ItemsSalesReportActivityAdapter(isTablet, isLandscape, new ArrayList<>());
        mRecyclerView.setAdapter(itemsSalesReportActivityAdapter);

        mImageButtonCollapseAppBar = findViewById(R.id.arrow_agent_report_container);
        // Rotates the arrow to -180 when fully expanded and to 0 when fully collapsed. With a
        // scroll range of 300, an offset of -300 records COLLAPSED, while -150 leaves the arrow
        // and state unchanged.
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {

            if (verticalOffset == 0) {
                mImageButtonCollapseAppBar.animate().rotation(-180).start();
                state = State.EXPANDED;

            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                mImageButtonCollapseAppBar.animate().rotation(0).start();
                state = State.COLLAPSED;
            }
        });

        mFabActionMenu.setMenuButtonColorNormal(getResources().getColor(R.color.accent_sap));
        mFabActionMenu.setMenuButtonColorPressed(getResources().getColor(R.color.accent_pressed_sap));
        mFabActionMenu.setClosedOnTouchOutside(true);

        // The document type spinner lists only the types DocumentType returns for these codes, and
        // position 0 is a real type rather than a placeholder.
        Integer[] tempList = {2, 3, 4};
        mDocumentTypeList = DocumentType.getInstance().getDocumentsList(tempList);
    }

    /**
     * Loads the sales men, BP groups and item groups from GeneralRoomHandler during onCreate, adds
     * the placeholders and attaches adapters and listeners. Any list that comes back null gets no
     * adapter at all.
     */
    private void setSpinners() {

        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(getApplication());

        mSalesManList = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
        mBPGroupList = generalRoomHandler.getBPGroupTable();
        mItemGroupList = (ArrayList<ItemGroup>) generalRoomHandler.selectItemGroupsList();

        if (mItemGroupList != null) {

            // Code 0 is what reportInfo and getReport treat as all item groups, so this
            // placeholder must stay at index 0.
            mItemGroupList.add(0, new ItemGroup(0, getString(R.string.item_sales_report_activity_selected_item_group)));

            // A group restored from saved state is kept; otherwise the placeholder becomes the
            // selection.
            if (mSelectedItemGroup == null) {
                mSelectedItemGroup = mItemGroupList.get(0);
            }

            ArrayAdapter<ItemGroup> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mItemGroupList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mItemGroupsSpinner.setAdapter(arrayAdapter);
            mItemGroupsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    tempItemGroupPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        if (mBPGroupList != null) {

            // BP group placeholder with code 0, treated as all cards by reportInfo and getReport.
            mBPGroupList.add(0, new BPGroup(0, getString(R.string.item_sales_report_activity_selected_bp_group), 0));

            if (mSelectedBPGroup == null) {
                mSelectedBPGroup = mBPGroupList.get(0);
            }

            ArrayAdapter<BPGroup> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mBPGroupList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBPGroupSpinner.setAdapter(arrayAdapter);
            mBPGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    tempBPGroupPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        if (mSalesManList != null) {

            // Agent placeholder with sales man code 0, which reportInfo leaves out of the
            // description.
            mSalesManList.add(0, new SalesMan(0, getString(R.string.agent_settings_activity_agents_spinner_hint), null, null, false));

            if (mSelectedAgent == null) {
                mSelectedAgent = mSalesManList.get(0);
            }

            ArrayAdapter<SalesMan> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mSalesManList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSalesManSpinner.setAdapter(arrayAdapter);
            mSalesManSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    tempSalesManPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // When agents may not see all reports, the spinner is moved to the current agent's
            // entry and locked. Because getReport reads the agent from tempSalesManPosition, the
            // lock works through the spinner position; if no entry matches, the spinner stays
            // enabled.
            if (mPermissionsPreferences.getBoolean("disable_agent_access_to_all_items_reports", false) && mCurrentAgent != null) {

                mSelectedAgent = mCurrentAgent;

                for (int i = 0; i < mSalesManList.size(); i++) {
                    if (mSalesManList.get(i).getSlpCode() == mSelectedAgent.getSlpCode()) {
                        mSalesManSpinner.setSelection(i);
                        mSalesManSpinner.setEnabled(false);
                        break;
                    }
                }
            }
        }

        // The document type spinner is always set up, unlike the three database lists, because
        // mDocumentTypeList is built in initializeViews.
        ArrayAdapter<DocumentType> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDocumentTypeList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDocumentTypeSpinner.setAdapter(arrayAdapter);
        mDocumentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                tempDocumentTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Method to display the total quantity, open documents and gross profit accumulated in last
     */
    private void displayTotals() {

        // The pattern puts two decimals on every figure: 1234.5 becomes "1,234.50" and 0.5 becomes
        // ".50", since the integer part is optional. Document counts show the same way, so 3
        // appears as "3.00".
        DecimalFormat formatter = new DecimalFormat("#,###.00");

        // BP reports show document count and open documents with no quantity; item reports show
        // quantity with no document cards. Amount and gross profit show in both.
        if (mTaskType == TaskType.BP) {
            mCardViewQuantity.setVisibility(View.GONE);
            mCardViewNumOfDocs.setVisibility(View.VISIBLE);
            mCardViewAmountOpenDocs.setVisibility(View.VISIBLE);
            tvTotalNumOfDocs.setText(formatter.format(last.NumOfDocs));
            tvTotalTotalAmount.setText(formatter.format(last.TotalAmount));
            tvTotalGrosProfit.setText(formatter.format(last.TotalGrosProfit));
            tvTotalAmountOpenDocs.setText(formatter.format(last.TotalAmountOpenDocs));

        } else {
            mCardViewQuantity.setVisibility(View.VISIBLE);
            mCardViewNumOfDocs.setVisibility(View.GONE);
            mCardViewAmountOpenDocs.setVisibility(View.GONE);
            tvTotalQuantity.setText(formatter.format(last.Quantity));
            tvTotalTotalAmount.setText(formatter.format(last.TotalAmount));
            tvTotalGrosProfit.setText(formatter.format(last.TotalGrosProfit));
        }


        // Tablet portrait only: the empty text view gets weight 0.97 and the document count card
        // weight 1.08 with 3 dp margins on every side.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.97f);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        params2.weight = 1.08f;
        params2.gravity = Gravity.CENTER;

        int replace_margin = AppUtils.dp2px(this, 3);
        params2.topMargin = replace_margin;
        params2.bottomMargin = replace_margin;
        params2.leftMargin = replace_margin;
        params2.rightMargin = replace_margin;

        if (isTablet && !isLandscape) {
            tvEmpty.setLayoutParams(params1);
            mCardViewNumOfDocs.setLayoutParams(params2);
        }

        mTotalInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Method to fetch image of an item
     *
     * @param item Item selected by the user
     */
    void setItemImage(Item item) {
        // Needs a non-null image link on the item, since isEmpty is called on it. A link such as
        // "red cup.jpg" becomes "red%20cup.jpg" and is appended to the server URL after
        // "GetImage_/" and the token.
        if (item != null) {

            String imagePath = "";
            String imageName = "";
            if (!item.getItemImageLink().isEmpty()) {
                imageName = item.getItemImageLink();
                imageName = imageName.replace(" ", "%20");
                imagePath = AppUtils.getServerURL(this) + "GetImage_/" + AppUtils.getToken(this) + "/" + imageName;
            }

            // An empty link loads the placeholder drawable instead of the URL, and a failed load
            // shows the no-image icon; images are scaled to 150 by 150, cropped to a circle and
            // cached on disk.
            Glide.with(this)
                    .load(item.getItemImageLink().isEmpty() ? R.drawable.itemholder : imagePath)
                    .apply(new RequestOptions().override(150, 150))
                    .error(R.drawable.ic_no_image_black_24dp)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((ImageView) findViewById(R.id.item_sale_image));

        } else {
            ((ImageView) findViewById(R.id.item_sale_image)).setImageResource(R.drawable.itemholder);
        }
    }

    /**
     * A null item is ignored, so the current selection and its display stay as they were.
     */
    private void setItem(Item item) {

        if (item == null) {
            return;
        }

        mSelectedItem = item;

        item_name.setText(mSelectedItem.getItemName());
        item_code.setText(getString(R.string.common_hint_item_code, mSelectedItem.getItemCode()));
        setItemImage(mSelectedItem);
    }

    /**
     * A null card is ignored, keeping the current selection and its text.
     */
    private void setSelectedBPCard(BPCard card) {

        if (card == null) {
            return;
        }

        mSelectedBP = card;

        bp_name.setText(mSelectedBP.getCardName());
        bp_code.setText(getString(R.string.common_hint_card_code, mSelectedBP.getCardCode()));
    }

    /**
     * Only a BP report with rows opens the graph dialog, which gets the description text. An items
     * report with rows, or no rows at all, shows a message instead.
     */
    private void showGraph() {

        if (mDataSet != null && !mDataSet.isEmpty() && mTaskType == TaskType.BP) {

            DialogItemsSalesGraph dialogFragment = DialogItemsSalesGraph.getInstance(mReportDescription.getText().toString());
            dialogFragment.show(getSupportFragmentManager(), DialogItemsSalesGraph.class.getSimpleName());

        } else if (mDataSet != null && !mDataSet.isEmpty()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Graph is available only for BP report");
            alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            });
            alert.show();

        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("No data to show");
            alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            });
            alert.show();
        }
    }

    /**
     * Method to reset the selections and clear the displayed report
     */

    private void clearFields() {

        // Expects the three lists loaded by setSpinners, since their index 0 placeholders become
        // the selections again. The dates, the document type, last and mTaskType are left
        // unchanged.
        mDataSet = null;

        mSelectedItem = null;
        mSelectedBP = null;

        mSelectedItemGroup = mItemGroupList.get(0);
        mSelectedBPGroup = mBPGroupList.get(0);
        mSelectedAgent = mSalesManList.get(0);

        item_name.setText("");
        item_code.setText("");
        bp_name.setText("");
        bp_code.setText("");

        mItemGroupsSpinner.setSelection(0);
        mBPGroupSpinner.setSelection(0);
        mSalesManSpinner.setSelection(0);

        // The report list is emptied through the adapter, and the header, totals and description
        // are hidden or cleared.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {

            ((ItemsSalesReportActivityAdapter) mRecyclerView.getAdapter()).setDataSet(new ArrayList<>());
        }

        mAppBarLayout.setExpanded(true);

        mReportInfo.setVisibility(View.GONE);
        mTotalInfo.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mReportDescription.setText("");
        // The item is null by now, so this resets the image to the placeholder.
        setItemImage(mSelectedItem);

        // Brings the FAB menu back, since it was hidden while a report was shown.
        mFabActionMenu.showMenuButton(true);
    }

    private String reportTitle() {

        // Yields the items or BP report label followed by the document name in parentheses, for
        // example a label then " (Invoice)" when that type is selected.
        StringBuffer stringBuffer = new StringBuffer();

        if (mTaskType == TaskType.ITEMS) {
            stringBuffer.append(getString(R.string.item_sales_report_item_report));

        } else {
            stringBuffer.append(getString(R.string.item_sales_report_bp_report));
        }
        stringBuffer.append(" (" + mDocumentTypeList.get(tempDocumentTypePosition).documentName + ")");

        return stringBuffer.toString();
    }

    private String reportInfo() {
        // Builds the description sentence from the current selections. A specific item replaces
        // its group, and group code 0 reads as all items; the card and BP group follow the same
        // rule. The agent is named unless its code is 0 or -1. The group and agent fields must be
        // non-null here.
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(getString(R.string.item_sales_report_info_sales));

        if (mSelectedItem != null) {
            stringBuffer
                    .append(" " + getString(R.string.item_sales_report_info_of_item))
                    .append(" " + mSelectedItem.getItemName());
        }

        if (mSelectedItemGroup.getItmsGrpCod() != 0 && mSelectedItem == null) {
            stringBuffer.append(" " + getString(R.string.item_sales_report_info_of_item_group) + " " + mSelectedItemGroup.getItmsGrpNam());
        }

        if (mSelectedItemGroup.getItmsGrpCod() == 0 && mSelectedItem == null) {
            stringBuffer.append(" " + getString(R.string.item_sales_report_info_of_all_items));
        }

        stringBuffer
                .append(" " + getString(R.string.item_sales_report_info_from))
                .append(" " + mFromDateTextView.getText().toString())
                .append(" " + getString(R.string.item_sales_report_info_till))
                .append(" " + mToDateTextView.getText().toString());

        if (mSelectedBP != null) {
            stringBuffer
                    .append(" " + getString(R.string.item_sales_report_info_to_card))
                    .append(" " + mSelectedBP.getCardName());
        }

        if (mSelectedBPGroup.getGroupCode() != 0 && mSelectedBP == null) {
            stringBuffer
                    .append(" " + getString(R.string.item_sales_report_info_to_card_group))
                    .append(" " + mSelectedBPGroup.getGroupName());
        }

        if (mSelectedBPGroup.getGroupCode() == 0 && mSelectedBP == null) {
            stringBuffer.append(" " + getString(R.string.item_sales_report_info_to_all_cards));
        }

        if (mSelectedAgent.getSlpCode() != -1 && mSelectedAgent.getSlpCode() != 0) {
            stringBuffer.append(" " + getString(R.string.item_sales_report_info_by) + " " + mSelectedAgent.getSlpName());
        }

        stringBuffer.append(".");

        return stringBuffer.toString();
    }

    /**
     * @param taskType ITEMS for items sales report, BP for business partner sales analysis report
     */
    private void getReport(final TaskType taskType) {

        // Runs a new request with the current filters. The response string is parsed and shown by
        // the callback, so the list is cleared at once but filled only after the task returns.
        mTaskType = taskType;

        AppUtils.hideKeyboard(getCurrentFocus());

        // Empties the previous rows in place and refreshes the list before the request starts.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            if (mDataSet != null) {
                mDataSet.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        // Spinner changes reach the filters only here; the temp positions become the selected
        // objects for the request and for reportInfo.
        mSelectedItemGroup = mItemGroupList.get(tempItemGroupPosition);
        mSelectedBPGroup = mBPGroupList.get(tempBPGroupPosition);
        mSelectedAgent = mSalesManList.get(tempSalesManPosition);

        TaskGetSalesAnalysis taskGetSalesAnalysis = new TaskGetSalesAnalysis(ItemsSalesReportActivity.this, taskType.getTaskTypeValue(), result -> {

            try {
                // If the response has no "List" array, mDataSet keeps the emptied previous rows
                // and last keeps the previous totals, yet the description, title and collapsed app
                // bar below are still applied.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.optJSONArray("List");

                if (jsonArray != null) {

                    mDataSet = new ArrayList<>();

                    // accumulates the totals of all rows
                    last = new SalesAnalysisReport();
                    last.TotalAmount = 0.0;
                    last.TotalGrosProfit = 0.0;
                    last.NumOfDocs = 0.0;
                    last.TotalAmountOpenDocs = 0.0;
                    last.Quantity = 0.0;

                    // Each row is parsed from its JSON text with Gson and added to every sum. Each
                    // sum is guarded on its own, so an exception on one field of a row does not
                    // drop that row's other fields. For example, amounts of 10.5 and 4.5 give a
                    // total of 15.0, shown as "15.00".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Gson gson = new Gson();
                        SalesAnalysisReport e = gson.fromJson(object.toString(), SalesAnalysisReport.class);
                        mDataSet.add(e);

                        try {
                            last.TotalAmount += e.TotalAmount;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            last.TotalGrosProfit += e.TotalGrosProfit;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            last.NumOfDocs += e.NumOfDocs;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            last.TotalAmountOpenDocs += e.TotalAmountOpenDocs;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            last.Quantity += e.Quantity;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // An empty "List" hides the table headers and totals. The
                    // description, title and collapsed app bar below are still applied.
                    if (!mDataSet.isEmpty()) {
                        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                            ((ItemsSalesReportActivityAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                        }
                        setTitleView(taskType);
                        displayTotals();
                    } else {
                        mTotalInfo.setVisibility(View.GONE);
                        mTitle.setVisibility(View.GONE);
                    }
                }

                // This runs whenever the response parses, even when "List" is missing. The FAB
                // menu is closed, and hidden while a report with rows is shown.
                mFabActionMenu.close(true);
                if (mDataSet != null && !mDataSet.isEmpty()) {
                    mFabActionMenu.hideMenuButton(true);
                }
                mReportDescription.setText(reportInfo());
                mReportTitle.setText(reportTitle());

                mAppBarLayout.setExpanded(false);
                mReportInfo.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Arguments go in this order: from date, to date, item code or null, card code or null,
        // agent code, BP group code or null, item group code or null, document type. Group code 0
        // becomes null, while the agent placeholder's code 0 is passed as it is.
        taskGetSalesAnalysis.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                mFromDateTextView.getText().toString(),
                mToDateTextView.getText().toString(),
                mSelectedItem != null ? mSelectedItem.getItemCode() : null,
                mSelectedBP != null ? mSelectedBP.getCardCode() : null,
                mSelectedAgent != null ? mSelectedAgent.getSlpCode() : null,
                (mSelectedBPGroup.getGroupCode() != 0 ? mSelectedBPGroup.getGroupCode() : null),
                (mSelectedItemGroup.getItmsGrpCod() != 0 ? mSelectedItemGroup.getItmsGrpCod() : null),
                mDocumentTypeList.get(tempDocumentTypePosition).documentType);
    }

    /**
     * Shows the header columns for the report type, hiding the name column on phones in portrait.
     */
    private void setTitleView(TaskType taskType) {

        if (taskType == TaskType.BP) {
            tvTitleCardCode.setVisibility(View.VISIBLE);
            tvTitleCardName.setVisibility(View.VISIBLE);
            tvTitleNumOfDocs.setVisibility(View.VISIBLE);
            // The document count header takes the selected document type's name.
            tvTitleNumOfDocs.setText(mDocumentTypeList.get(tempDocumentTypePosition).documentName);
            tvTitleTotalAmountOpenDocs.setVisibility(View.VISIBLE);

            tvTitleItemCode.setVisibility(View.GONE);
            tvTitleItemName.setVisibility(View.GONE);
            tvTitleQuantity.setVisibility(View.GONE);

            if (!isTablet && !isLandscape) {
                tvTitleCardName.setVisibility(View.GONE);
            }

        } else {
            tvTitleItemCode.setVisibility(View.VISIBLE);
            tvTitleItemName.setVisibility(View.VISIBLE);
            tvTitleQuantity.setVisibility(View.VISIBLE);

            tvTitleCardCode.setVisibility(View.GONE);
            tvTitleCardName.setVisibility(View.GONE);
            tvTitleNumOfDocs.setVisibility(View.GONE);
            tvTitleTotalAmountOpenDocs.setVisibility(View.GONE);

            if (!isTablet && !isLandscape) {
                tvTitleItemName.setVisibility(View.GONE);
            }
        }

        // On a tablet in portrait both name headers get weight 0.93, whichever report is shown.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                .93f);

        if (isTablet && !isLandscape) {
            tvTitleCardName.setLayoutParams(layoutParams1);
            tvTitleItemName.setLayoutParams(layoutParams1);
        }

        mTitle.setVisibility(View.VISIBLE);
    }


    /**
     * Saves everything onCreate restores: the rows, the report type, the totals row, the
     * selections, the spinner positions and the app bar state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (mDataSet != null) {

            outState.putSerializable("mDataSet", (Serializable) mDataSet);

            // This value is overwritten below by the displayed description when that is not empty,
            // because the later put under the same key wins.
            outState.putString("reportInfo", reportInfo());

            if (!mReportTitle.getText().toString().isEmpty()) {
                outState.putString("reportTitle", mReportTitle.getText().toString());
            }
        }

        if (mTaskType != null) {
            outState.putSerializable("taskType", mTaskType);
        }

        if (mSelectedItem != null) {
            outState.putSerializable("selectedItem", mSelectedItem);
        }

        if (mSelectedBP != null) {
            outState.putSerializable("selectedBP", mSelectedBP);
        }

        // Saved even when null, which onCreate reads back as collapsed.
        outState.putSerializable("state", state);

        if (mSelectedItemGroup != null) {
            outState.putSerializable("selectedItemGroup", mSelectedItemGroup);
        }

        if (mSelectedBPGroup != null) {
            outState.putSerializable("selectedBPGroup", mSelectedBPGroup);
        }

        if (mSelectedAgent != null) {
            outState.putSerializable("selectedAgent", mSelectedAgent);
        }

        outState.putInt("tempItemGroupPosition", tempItemGroupPosition);
        outState.putInt("tempBPGroupPosition", tempBPGroupPosition);
        outState.putInt("tempSalesManPosition", tempSalesManPosition);
        outState.putInt("tempDocumentTypePosition", tempDocumentTypePosition);

        if (!mReportDescription.getText().toString().isEmpty()) {
            outState.putString("reportInfo", mReportDescription.getText().toString());
        }

        // The totals row is saved on its own, but onCreate only reads it when rows were saved too.
        if (last != null) {
            outState.putSerializable("last", last);
        }
    }

    /**
     * Any key pressed while report rows are shown clears the report and is consumed. Otherwise an
     * open FAB menu is closed. Any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (mDataSet != null && !mDataSet.isEmpty()) {
            clearFields();
            return true;
        }

        if (mFabActionMenu != null && mFabActionMenu.isOpened()) {
            mFabActionMenu.close(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The last end of the app bar that was reached, saved so onCreate can expand or collapse the
     * bar again.
     */
    private enum State implements Serializable {
        EXPANDED, COLLAPSED
    }

    /**
     * The report type; its value, 0 for items and 1 for BP, is passed to TaskGetSalesAnalysis by
     * getReport.
     */
    public enum TaskType implements Serializable {

        ITEMS(0),
        BP(1);

        private int mValue;

        TaskType(int value) {
            this.mValue = value;
        }

        public int getTaskTypeValue() {
            return mValue;
        }
    }
}
