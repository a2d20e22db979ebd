/*
 * Builds a sales agent report screen. The user picks filters from spinners, a BP card dialog and
 * two date pickers: BP card, BP group, document type, sales man, project, and from and till dates.
 * The floating button packs these into one DocumentListRequest for a background task, and the
 * task's JSON reply fills a RecyclerView and the total, tax and description text views. Sales men
 * and BP groups are read from the local Room handler in onCreate, while projects arrive
 * asynchronously and are bound to the spinner whenever both the list and the view exist. Spinner
 * positions, chosen dates and which filter cards are shown persist in shared preferences, and
 * loaded rows and result texts survive recreation through the saved-instance bundle.
 */
package il.co.quatevo.ux.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.SalesManAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.DocumentListRequest;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.tasks.TaskGetProjectsList;
import il.co.quatevo.old_lib.tasks.TaskGetSalesManReportDocumentList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Uses state inherited from BaseFragment: mSettingsPreferences for card visibility and dates,
 * mCurrentDocumentPreferences for spinner positions, mPermissionsPreferences for the agent
 * restriction, and mCurrentAgent.
 */
public class AgentReportFragment extends BaseFragment {

    /**
     * The log tag is the simple class name followed by ": ", for example "AgentReportFragment: ".
     */
    private static final String TAG = String.format("%s: ", AgentReportFragment.class.getSimpleName());

    /**
     * Captured in onCreate and used as the context for adapters, dialogs, tasks and AppUtils
     * calls.
     */
    private Activity activity;

    private Spinner mSalesManSpinner;
    private Spinner mBPGroupSpinner;
    private Spinner mProjectSpinner;
    private Spinner mDocumentTypeSpinner;

    private RecyclerView mRecyclerView;

    private TextView mFromDateTextView, mToDateTextView, tv_bp_name, tv_bp_code, report_total_tv, report_tax_tv, report_total_including_tax_tv, report_description_tv;

    /**
     * Menu item ids. CLEAN and DISPLAY sit on the top-level menu. The rest are checkable items in
     * the DISPLAY submenu, and each is tied to one filter card and one settings key in
     * onOptionsItemSelected and initializeView.
     */
    public static class MenuType {
        public static final int CLEAN = 0;
        public static final int DISPLAY = 2;

        public static final int BP = 3;
        public static final int BP_GROUP = 4;
        public static final int SALES_MAN = 5;
        public static final int DOC_TYPE = 6;
        public static final int FROM_DATE = 7;
        public static final int TO_DATE = 8;
        public static final int PROJECT = 9;
        
    }

    /**
     * Captured on each button press and read later by populateListWithDocuments, so the
     * description reflects the filters of the last request rather than the current selection.
     */
    private String selectedBP_name;
    private String selected_sales_man_name;

    /**
     * The project spinner's first entry is a placeholder with a null PrjCode, so selecting it
     * sends no project.
     */
    private Project.List mSelectedProject;
    private SalesMan mSelectedSalesMan;
    private BPCard mSelectedBPCard;
    /**
     * Starts as type 1, one of the ids offered by the document type spinner, until that spinner's
     * listener replaces it.
     */
    private int mDocumentType = 1;
    /**
     * Stays 0 until a group is picked. 0 is also the code of the placeholder group added in
     * onCreate, so choosing the placeholder returns the request to its initial group value.
     */
    private int mBPGroupCode;

    /**
     * Both lists get a placeholder entry at index 0 in onCreate, so spinner position 0 never
     * refers to a record from the database.
     */
    private ArrayList<SalesMan> mSalesManList;
    private List<BPGroup> mBPGroupList;
    /**
     * Rows of the last report reply; this list is also what onSaveInstanceState caches.
     */
    private List<DocumentCopyList.DocumentCopy> mDataSet;

    private LinearLayout mSelectBPCard;

    private FloatingActionButton mFab;

    private AppBarLayout mAppBarLayout;
    /**
     * Last project reply, kept so initializeView can fill the spinner when the reply arrived
     * before the view existed.
     */
    private Project mProjects;
    /**
     * Total scroll range of the app bar, recorded once after its first layout.
     */
    private int mAppBarHeight = 0;
    private ImageButton mImageButtonCollapseAppBar;

    /**
     * Used by the offset listener so that it logs each state change once instead of on every
     * offset.
     */
    private enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Filter cards whose visibility follows the DISPLAY submenu checkboxes.
     */
    private CardView cvBPName, cvBPGroup, cvDocType, cvFromDate, cvToDate, cvProject, cvSalesMan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // Reads sales men and BP groups synchronously before any view is built, so initializeView
        // can fill those spinners directly.
        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(getActivity().getApplication());
        // The cast assumes getAllSalesMan returns an ArrayList. The prepended placeholder has code
        // -1 and the hint string as its name. Selecting it still sets mSelectedSalesMan, so the
        // request then carries slpCode "-1".
        mSalesManList = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
        if (mSalesManList != null)
            mSalesManList.add(0, new SalesMan(-1, getString(R.string.agent_settings_activity_agents_spinner_hint), null, null, false));
        // The placeholder group uses code 0, the same value mBPGroupCode starts with.
        mBPGroupList = generalRoomHandler.getBPGroupTable();
        if (mBPGroupList != null)
            mBPGroupList.add(0, new BPGroup(0, getString(R.string.AgentReportFragment_selected_bp_group), 0));

        // Fetches projects in the background; the callback fills the project spinner.
        callProjects();

        setHasOptionsMenu(true); // Allow this fragment to show menu

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Agent_report));
        }
    }

    /**
     * Each submenu item's checked state comes from the same settings keys and defaults that
     * initializeView uses, so the menu and the cards start out in agreement. Project defaults to
     * false and all others default to true.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Add menu
        menu.add(Menu.NONE, MenuType.CLEAN, 0, getString(R.string.common_clear));

        // Add Nested
        menu.addSubMenu(Menu.NONE, MenuType.DISPLAY, 2, getString(R.string.display));
        // Fetch Nested menu
        SubMenu nestedMenu = menu.findItem(MenuType.DISPLAY).getSubMenu();

        nestedMenu.clear(); // This is a hack to prevent duplication items in the menu

        // Add nested items
        nestedMenu.add(Menu.NONE, MenuType.BP, 0, "לקוח")
                .setCheckable(true)
                .setChecked(mSettingsPreferences.getBoolean("display_BP_name", true));
        nestedMenu.add(Menu.NONE, MenuType.BP_GROUP, 0, "קבוצת השתייכות")
                .setCheckable(true)
                .setChecked(mSettingsPreferences.getBoolean("display_BP_group", true));
        nestedMenu.add(Menu.NONE, MenuType.SALES_MAN, 0, "איש מכירות")
                .setCheckable(true)
                .setChecked(mSettingsPreferences.getBoolean("display_sales_man", true));
        nestedMenu.add(Menu.NONE, MenuType.DOC_TYPE, 0, "סוג תעודה")
                .setCheckable(true)
                .setChecked(mSettingsPreferences.getBoolean("display_doc_type", true));
        nestedMenu.add(Menu.NONE, MenuType.FROM_DATE, 0, "מתאריך")
                .setCheckable(true)
                .setChecked(mSettingsPreferences.getBoolean("display_from_date", true));
        nestedMenu.add(Menu.NONE, MenuType.TO_DATE, 0, "עד תאריך")
                .setCheckable(true)
                .setChecked(mSettingsPreferences.getBoolean("display_to_date", true));
        nestedMenu.add(Menu.NONE, MenuType.PROJECT, 0, "פרויקט")
                .setCheckable(true)
                .setChecked(mSettingsPreferences.getBoolean("display_project", false));

        // Makes the items checkable but not exclusive, so each filter card can be shown or hidden
        // independently.
        nestedMenu.setGroupCheckable(Menu.NONE, true, false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // Each DISPLAY item flips its checkbox, stores the new value under its settings key and
        // shows or hides the matching card. The stored value is read back the next time the menu
        // or the view is built. Ids not handled here go to the superclass.
        switch (menuItem.getItemId()) {
            case MenuType.CLEAN:
                clearFields();
                return true;
            case MenuType.BP:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    mSettingsPreferences.edit().putBoolean("display_BP_name", true).apply();
                    cvBPName.setVisibility(View.VISIBLE);
                } else {
                    menuItem.setChecked(false);
                    mSettingsPreferences.edit().putBoolean("display_BP_name", false).apply();
                    cvBPName.setVisibility(View.GONE);
                }
                return true;
            case MenuType.BP_GROUP:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    mSettingsPreferences.edit().putBoolean("display_BP_group", true).apply();
                    cvBPGroup.setVisibility(View.VISIBLE);
                } else {
                    menuItem.setChecked(false);
                    mSettingsPreferences.edit().putBoolean("display_BP_group", false).apply();
                    cvBPGroup.setVisibility(View.GONE);
                }
                return true;
            case MenuType.SALES_MAN:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    mSettingsPreferences.edit().putBoolean("display_sales_man", true).apply();
                    cvSalesMan.setVisibility(View.VISIBLE);
                } else {
                    menuItem.setChecked(false);
                    mSettingsPreferences.edit().putBoolean("display_sales_man", false).apply();
                    cvSalesMan.setVisibility(View.GONE);
                }
                return true;
            case MenuType.DOC_TYPE:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    mSettingsPreferences.edit().putBoolean("display_doc_type", true).apply();
                    cvDocType.setVisibility(View.VISIBLE);
                } else {
                    menuItem.setChecked(false);
                    mSettingsPreferences.edit().putBoolean("display_doc_type", false).apply();
                    cvDocType.setVisibility(View.GONE);
                }
                return true;
            case MenuType.FROM_DATE:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    mSettingsPreferences.edit().putBoolean("display_from_date", true).apply();
                    cvFromDate.setVisibility(View.VISIBLE);
                } else {
                    menuItem.setChecked(false);
                    mSettingsPreferences.edit().putBoolean("display_from_date", false).apply();
                    cvFromDate.setVisibility(View.GONE);
                }
                return true;
            case MenuType.TO_DATE:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    mSettingsPreferences.edit().putBoolean("display_to_date", true).apply();
                    cvToDate.setVisibility(View.VISIBLE);
                } else {
                    menuItem.setChecked(false);
                    mSettingsPreferences.edit().putBoolean("display_to_date", false).apply();
                    cvToDate.setVisibility(View.GONE);
                }
                return true;
            case MenuType.PROJECT:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    mSettingsPreferences.edit().putBoolean("display_project", true).apply();
                    cvProject.setVisibility(View.VISIBLE);
                } else {
                    menuItem.setChecked(false);
                    mSettingsPreferences.edit().putBoolean("display_project", false).apply();
                    cvProject.setVisibility(View.GONE);
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agent_report_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    /**
     * Binds the project list to its spinner. The position saved under project_selected is applied
     * first. It is then overridden by the entry whose PrjCode equals mSelectedProject's, so a
     * chosen project keeps its place even if the list order changed. Entries with a null PrjCode,
     * such as the placeholder, never match.
     */
    public void setProjectList(@NonNull Project project) {
        ArrayAdapter<Project.List> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, project.List);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProjectSpinner.setAdapter(adapter);
        mProjectSpinner.setSelection(mCurrentDocumentPreferences.getInt("project_selected", 0));

        if (mSelectedProject != null) {
            for (int i = 0; i < project.List.size(); i++) {
                if (mSelectedProject.PrjCode != null && project.List.get(i).PrjCode != null && mSelectedProject.PrjCode.equals(project.List.get(i).PrjCode)) {
                    mProjectSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Although the listener is set after setSelection, the spinner still reports the initial
        // selection once it lays out. That callback writes the position back and sets
        // mSelectedProject.
        mProjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentDocumentPreferences
                        .edit()
                        .putInt("project_selected",
                                mProjectSpinner.getSelectedItemPosition())
                        .apply();
                // Reads from the list passed into this call, so it always matches the adapter
                // attached above.
                mSelectedProject = project.List.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Binds every widget, applies stored visibility, wires all listeners and fills the spinners.
     * It runs from onViewCreated, after onCreate has loaded the sales man and group lists.
     */
    private void initializeView(View view) {
        mFab = view.findViewById(R.id.action_button);
        mAppBarLayout = view.findViewById(R.id.agent_report_app_bar);
        mImageButtonCollapseAppBar = view.findViewById(R.id.arrow_agent_report_container);

        // Each card uses the same key and default as its DISPLAY submenu item. A default must
        // match in both places, or the menu and the card will disagree on first run.
        cvBPName = view.findViewById(R.id.card_bp_name);
        if (mSettingsPreferences.getBoolean("display_BP_name", true)) {
            cvBPName.setVisibility(View.VISIBLE);
        } else {
            cvBPName.setVisibility(View.GONE);
        }

        cvBPGroup = view.findViewById(R.id.card_bp_group);
        if (mSettingsPreferences.getBoolean("display_BP_group", true)) {
            cvBPGroup.setVisibility(View.VISIBLE);
        } else {
            cvBPGroup.setVisibility(View.GONE);
        }

        cvDocType = view.findViewById(R.id.card_doc_type);
        if (mSettingsPreferences.getBoolean("display_doc_type", true)) {
            cvDocType.setVisibility(View.VISIBLE);
        } else {
            cvDocType.setVisibility(View.GONE);
        }

        cvProject = view.findViewById(R.id.card_project);
        if (mSettingsPreferences.getBoolean("display_project", false)) {
            cvProject.setVisibility(View.VISIBLE);
        } else {
            cvProject.setVisibility(View.GONE);
        }

        cvSalesMan = view.findViewById(R.id.card_select_sales_man);
        if (mSettingsPreferences.getBoolean("display_sales_man", true)) {
            cvSalesMan.setVisibility(View.VISIBLE);
        } else {
            cvSalesMan.setVisibility(View.GONE);
        }

        cvFromDate = view.findViewById(R.id.card_from_date);
        if (mSettingsPreferences.getBoolean("display_from_date", true)) {
            cvFromDate.setVisibility(View.VISIBLE);
        } else {
            cvFromDate.setVisibility(View.GONE);
        }

        cvToDate = view.findViewById(R.id.card_to_date);
        if (mSettingsPreferences.getBoolean("display_to_date", true)) {
            cvToDate.setVisibility(View.VISIBLE);
        } else {
            cvToDate.setVisibility(View.GONE);
        }

        mSelectBPCard = view.findViewById(R.id.select_bp_card);

        // Opens the card picker; the chosen card is stored and shown through setSelectedBPCard.
        mSelectBPCard.setOnClickListener(view1 ->
            new DialogSelectBPCard(
                    getActivity(),
                    (bpCard) -> setSelectedBPCard(bpCard)
            ).show()
        );

        mBPGroupSpinner = view.findViewById(R.id.spinner_bp_group);
        mDocumentTypeSpinner = view.findViewById(R.id.spinner_doc_type);
        mSalesManSpinner = view.findViewById(R.id.arf_spinner_select_sales_man);
        mProjectSpinner = view.findViewById(R.id.spinner_project);
        // Covers the case where the project reply arrived before this view existed.
        if (mProjects != null)
            setProjectList(mProjects);
        mRecyclerView = view.findViewById(R.id.salesman_report_recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with an empty adapter so populateListWithDocuments and clearFields can cast and
        // reuse it.
        mRecyclerView.setAdapter(new SalesManAdapter(new ArrayList<>()));

        mFromDateTextView = view.findViewById(R.id.agent_report_from_date_tv);
        mToDateTextView = view.findViewById(R.id.agent_report_to_date_tv);

        // Fills both date fields from the stored dates, or with today's date, before the picker
        // listeners read them back.
        setDefaultDates();

        tv_bp_name = view.findViewById(R.id.arf_bp_name_tv);
        tv_bp_code = view.findViewById(R.id.arf_bp_code_tv);

        report_total_tv = view.findViewById(R.id.arf_report_total_tv_string);
        report_tax_tv = view.findViewById(R.id.arf_report_tax_tv_string);
        report_total_including_tax_tv = view.findViewById(R.id.arf_report_total_including_tax_tv_string);
        report_description_tv = view.findViewById(R.id.arf_report_description_tv);

        view.findViewById(R.id.agent_report_select_from_date).setOnClickListener(view1 -> {

            // Disables the button for one second so a quick double tap cannot open two pickers.
            view1.setEnabled(false);
            view1.postDelayed(() -> view1.setEnabled(true), 1000);

            final Calendar myCalendar = Calendar.getInstance();

            SimpleDateFormat stringDateSimpleDateFormat
                    = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            // Set default date on the DatePicker
            try {
                Date date = stringDateSimpleDateFormat.parse(mFromDateTextView.getText().toString());
                myCalendar.setTime(Objects.requireNonNull(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The picker's month is zero-based like Calendar.MONTH, so it is set unchanged.
            // Picking day 5 of month index 0 gives text starting "05/01/".
            DatePickerDialog.OnDateSetListener date1 = (view2, year, monthOfYear, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf =
                        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                String sdate = sdf.format(myCalendar.getTime());

                mFromDateTextView.setText(sdate);
                // Storing the text lets setDefaultDates restore the same from date on the next
                // visit or after clearFields.
                mSettingsPreferences.edit().putString("agent_report_from_date", sdate).apply();
            };

            new DatePickerDialog(activity, date1,
                    // set DatePickerDialog with saved value
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Same flow as the from-date picker, but it writes the till field and the
        // agent_report_to_date key.
        view.findViewById(R.id.agent_report_select_to_date).setOnClickListener(view1 -> {

            view1.setEnabled(false);
            view1.postDelayed(() -> view1.setEnabled(true), 1000);

            final Calendar myCalendar = Calendar.getInstance();

            SimpleDateFormat stringDateSimpleDateFormat
                    = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            // Set default date on the DatePicker
            try {
                Date date = stringDateSimpleDateFormat.parse(mToDateTextView.getText().toString());
                myCalendar.setTime(Objects.requireNonNull(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog.OnDateSetListener date1 = (view2, year, monthOfYear, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf =
                        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                String sdate = sdf.format(myCalendar.getTime());

                mToDateTextView.setText(sdate);
                mSettingsPreferences.edit().putString("agent_report_to_date", sdate).apply();

            };

            new DatePickerDialog(activity, date1,
                    // set DatePickerDialog with saved value
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Skipped when the group table could not be read, which leaves the spinner empty and
        // mBPGroupCode at 0.
        if (mBPGroupList != null) {
            final ArrayAdapter<BPGroup> bpgrouplistadapter =
                    new ArrayAdapter<>(
                            activity,
                            android.R.layout.simple_spinner_item,
                            mBPGroupList
                    );
            bpgrouplistadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBPGroupSpinner.setAdapter(bpgrouplistadapter);

            mBPGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The request sends the group code from the adapter item, not the spinner
                    // position.
                    BPGroup bmGroupTable = bpgrouplistadapter.getItem(position);
                    if (bmGroupTable != null)
                        mBPGroupCode = bmGroupTable.getGroupCode();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Only the four listed document type ids are offered, and mDocumentType's starting value
        // of 1 is among them.
        List<DocumentType> documentTypes = DocumentType.getInstance().getDocumentsList(new Integer[]{1, 2, 35, 46 });
        final ArrayAdapter<DocumentType> doctypeadapter =
                new ArrayAdapter<>(activity,
                        android.R.layout.simple_spinner_item,
                        documentTypes
                );
        doctypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDocumentTypeSpinner.setAdapter(doctypeadapter);
        // Restores the position stored by the listener below. The listener also fires for this
        // initial selection, so it sets mDocumentType from the restored item.
        mDocumentTypeSpinner.setSelection(mCurrentDocumentPreferences.getInt("doc_type_selected", 0));
        mDocumentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the position, not the type id, so the restored choice depends on the list
                // keeping its order.
                mCurrentDocumentPreferences
                        .edit()
                        .putInt("doc_type_selected",
                                mDocumentTypeSpinner.getSelectedItemPosition())
                        .apply();
                DocumentType documentType = doctypeadapter.getItem(i);
                if (documentType != null)
                    mDocumentType = documentType.documentType;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (mSalesManList != null) {
            final ArrayAdapter<SalesMan> salesmanlistadapter =
                    new ArrayAdapter<>(activity,
                            android.R.layout.simple_spinner_item,
                            mSalesManList
                    );
            salesmanlistadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSalesManSpinner.setAdapter(salesmanlistadapter);
            // Restores the saved position. As with the other spinners, the listener stores a
            // position rather than a sales man code.
            mSalesManSpinner.setSelection(mCurrentDocumentPreferences.getInt("saleman_selected", 0));
            mSalesManSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mCurrentDocumentPreferences
                            .edit()
                            .putInt("saleman_selected",
                                    mSalesManSpinner.getSelectedItemPosition())
                            .apply();
                    // The placeholder at position 0 is itself a SalesMan with code -1, so choosing
                    // it still leaves mSelectedSalesMan non-null.
                    mSelectedSalesMan = mSalesManList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // When agents may see only their own reports, the current agent is forced as the
        // selection, and the spinner moves to the entry with the same slpCode and is locked.
        // clearFields checks isEnabled, so a locked choice survives clearing. If no entry matches,
        // the spinner stays enabled while mSelectedSalesMan still holds the current agent.
        if(mPermissionsPreferences.getBoolean("disable_agent_access_to_all_salesman_reports", false) && mCurrentAgent != null) {
            mSelectedSalesMan = mCurrentAgent;
            for(int i = 0; i < mSalesManList.size(); i++) {
                if(mSalesManList.get(i).getSlpCode() == mSelectedSalesMan.getSlpCode()) {
                    mSalesManSpinner.setSelection(i);
                    mSalesManSpinner.setEnabled(false);
                    break;
                }
            }
        }

        // Reads every filter into one request and runs it off the UI thread; the reply goes to
        // populateListWithDocuments.
        mFab.setOnClickListener(view1 -> {

            String selected_bp_code;
            // With no card chosen, the code is null and the default name string goes into the
            // description.
            if (mSelectedBPCard == null) {
                selected_bp_code = null;
                selectedBP_name = getResources().getString(R.string.AgentReportFragment_selected_bp_name_default);
            } else {
                selectedBP_name = mSelectedBPCard.getCardName();
                selected_bp_code = mSelectedBPCard.getCardCode();
            }


            String slpCode;
            if (mSelectedSalesMan == null) {
                slpCode = null;
                selected_sales_man_name = getResources().getString(R.string.AgentReportFragment_selected_slp_name_default);
            } else {
                selected_sales_man_name = mSelectedSalesMan.getSlpName();
                // The code is sent as text: slpCode 7 becomes "7", and the placeholder becomes
                // "-1".
                slpCode = String.valueOf(mSelectedSalesMan.getSlpCode());
            }

            String selectedProject;
            if (mSelectedProject != null)
                selectedProject = mSelectedProject.PrjCode;
            else
                selectedProject = null;

            // A hidden project card drops any project filter, even one chosen earlier.
            if(!mSettingsPreferences.getBoolean("display_project", false))
                selectedProject = null;

            // Dates are sent as the displayed dd/MM/yyyy text. Top(0), IsDraft(false) and the null
            // fields are fixed for this report.
            DocumentListRequest documentListRequest = new DocumentListRequest.Builder()
                    .DeviceId(AppUtils.getDeviceID(activity))
                    .FCM_Token(AppUtils.getFCMToken(activity))
                    .Location(AppUtils.getLocation(activity))
                    .Token(AppUtils.getToken(activity))
                    .CardCode(selected_bp_code) // BP
                    .DocStatus(null)
                    .DocType(mDocumentType) // Documents type
                    .FromDocDate(mFromDateTextView.getText().toString()) // From date
                    .FromDueDate(null)
                    .GroupCode(mBPGroupCode) // BP GROUP
                    .IsDraft(false)
                    .NumAtCard(null)
                    .Project(selectedProject) // Project
                    .TillDocDate(mToDateTextView.getText().toString()) // Till date
                    .TillDueDate(null)
                    .slpCode(slpCode) // Sales man
                    .UDFVal(null)
                    .Top(0)
                    .build();

            // Runs on the shared thread pool rather than AsyncTask's default serial executor, so
            // it does not wait behind other serial tasks.
            new TaskGetSalesManReportDocumentList(activity, this::populateListWithDocuments).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentListRequest);
        });

        // Collapses the app bar two seconds after setup.
        ApplicationLoader.runOnUIThread(() -> mAppBarLayout.setExpanded(false), 2000);

        mAppBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() { // App bar layout has finished layout-ing
                // The listener removes itself on its first call, so the scroll range is recorded
                // once after the first layout.
                mAppBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mAppBarHeight = mAppBarLayout.getTotalScrollRange();
            }
        });

        mImageButtonCollapseAppBar.setOnClickListener((View v) -> {
            // getHeight() equals getBottom() only when the bar's top is at 0, which means fully
            // expanded. In that case the tap collapses the bar; otherwise it expands it.
            boolean isAppBarFullyExpanded =
                    (mAppBarLayout.getHeight() - mAppBarLayout.getBottom() == 0);
            mAppBarLayout.setExpanded(!isAppBarFullyExpanded);
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as null, so the first offset always logs.
            private State state;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Offset 0 means fully expanded, and an absolute offset that reaches the total
                // scroll range means fully collapsed; anything between is idle. The arrow rotates
                // to -180 when expanded and back to 0 when collapsed, and keeps its angle while
                // idle.
                if (i == 0) {
                    if (state != State.EXPANDED)
                        Log.d(TAG, "Expanded");
                    state = State.EXPANDED;
                    mImageButtonCollapseAppBar.animate().rotation(-180).start();
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    if (state != State.COLLAPSED)
                        Log.d(TAG, "Collapsed");
                    state = State.COLLAPSED;
                    mImageButtonCollapseAppBar.animate().rotation(0).start();
                } else {
                    if (state != State.IDLE)
                        Log.d(TAG, "Idle");
                    state = State.IDLE;
                }
            }
        });

    }

    /**
     * Parses the project reply with Gson, caches it in mProjects, prepends a pick-project
     * placeholder with a null code and binds the spinner. The placeholder goes into the cached
     * object too, so a later bind from initializeView shows it without adding another.
     */
    private void callProjects() {
        new TaskGetProjectsList(activity, json -> {
            Project project = new Gson().fromJson(json, Project.class);
            mProjects = project;

            project.List.add(0, new Project.List(null, getString(R.string.pick_project)));
            setProjectList(project);
        }).execute();
    }

    /**
     * Uses today's date from AppUtils when no date has been stored.
     */
    private void setDefaultDates() {
        mFromDateTextView.setText(mSettingsPreferences.getString("agent_report_from_date", AppUtils.getTodayDate()));
        mToDateTextView.setText(mSettingsPreferences.getString("agent_report_to_date", AppUtils.getTodayDate()));
    }

    /**
     * Parses the reply into rows, shows them, then derives the totals from the adapter. The
     * adapter's report total includes tax, so the net figure is total minus tax, each rounded by
     * Const_Lib.roundDouble. For example, total 117.0 and tax 17.0 show net 100.0, tax 17.0 and
     * total 117.0.
     */
    public void populateListWithDocuments(String response) {
        DocumentCopyList documentCopyList = new DocumentCopyList();
        documentCopyList.parcelJSONObject(response);
        mDataSet = documentCopyList.getDoc_list();
        setAdapter(mDataSet);

        SalesManAdapter adapter = (SalesManAdapter) mRecyclerView.getAdapter();
        double total_including_tax = Const_Lib.roundDouble(adapter.get_report_total());
        double tax = Const_Lib.roundDouble(adapter.get_report_tax());
        double total = Const_Lib.roundDouble(total_including_tax - tax);

        report_total_tv.setText(String.valueOf(total));
        report_tax_tv.setText(String.valueOf(tax));
        report_total_including_tax_tv.setText(String.valueOf(total_including_tax));

        // The description joins the document type name, both dates, the BP name and the sales man
        // name with fixed phrases between them, using the names captured on the last button press.
        String string_documentType = DocumentType.getInstance().getDocumentName(mDocumentType);

        report_description_tv.setText(string_documentType + " " +
                getResources().getString(R.string.AgentReportFragment_select_from_date) + " " +
                mFromDateTextView.getText().toString() + " " +
                getResources().getString(R.string.AgentReportFragment_select_till_date) + " " +
                mToDateTextView.getText().toString() + " " +
                getResources().getString(R.string.AgentReportFragment_for_bp_default) + " " +
                selectedBP_name + " " +
                getResources().getString(R.string.AgentReportFragment_made_by_slp_default) + " " +
                selected_sales_man_name
        );

    }

    /**
     * Called from the card dialog and on restore; stores the card and shows its name and code.
     */
    public void setSelectedBPCard(@NonNull BPCard card) {
        mSelectedBPCard = card;
        tv_bp_name.setText(mSelectedBPCard.getCardName());
        tv_bp_code.setText(mSelectedBPCard.getCardCode());
    }

    /**
     * Reuses the attached adapter when present; otherwise attaches a new one holding the rows.
     */
    private void setAdapter(List<DocumentCopyList.DocumentCopy> dataset) {
        SalesManAdapter adapter = (SalesManAdapter) mRecyclerView.getAdapter();
        if (adapter != null)
            adapter.setDataSet(dataset);
        else
            mRecyclerView.setAdapter(new SalesManAdapter(dataset));
    }

    /**
     * Resets filters and results. The isEnabled guards keep a sales man forced by the permission
     * check. When a spinner's position changes to 0, its listener stores 0 and takes the
     * placeholder's value.
     */
    public void clearFields() {
        if (mSalesManSpinner.isEnabled())
            mSelectedSalesMan = null;
        mSelectedBPCard = null;
        tv_bp_name.setText("");
        tv_bp_code.setText("");

        // Dates return to the stored picker values rather than to today's date, because the
        // pickers write those keys.
        setDefaultDates();

        mProjectSpinner.setSelection(0);
        mBPGroupSpinner.setSelection(0);
        mDocumentTypeSpinner.setSelection(0);
        if(mSalesManSpinner.isEnabled())
            mSalesManSpinner.setSelection(0);

        report_total_tv.setText("");                                                                // Reset the texts
        report_tax_tv.setText("");                                                                  // Reset the texts
        report_total_including_tax_tv.setText("");                                                  // Reset the texts
        report_description_tv.setText("");

        if (mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();

        if (mDataSet != null)
            mDataSet.clear();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only non-empty lists under 1000 rows go into the bundle. Larger results are not restored
        // and must be fetched again.
        if(mDataSet != null && !mDataSet.isEmpty() && mDataSet.size() < 1000)
            outState.putParcelableArrayList("mDataSet", new ArrayList<>(mDataSet));             // We want to cache this, but it can get too large
        // These keys must match the ones read in onViewStateRestored.
        outState.putSerializable("selectedBPCard", mSelectedBPCard);
        outState.putString("fromDateTextView", mFromDateTextView.getText().toString());         // Stores the from date text
        outState.putString("toDateTextView", mToDateTextView.getText().toString());             // Stores the to date text
        outState.putString("report_total_tv", report_total_tv.getText().toString());             // Stores the text
        outState.putString("report_tax_tv", report_tax_tv.getText().toString());                 // Stores the text
        outState.putString("report_total_including_tax_tv", report_total_including_tax_tv.getText().toString());//Stores the text
        outState.putString("report_description_tv", report_description_tv.getText().toString()); // Stores the text

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mDataSet = savedInstanceState.getParcelableArrayList("mDataSet");               // Try to get data if it was cached
            if (mDataSet != null)
                setAdapter(mDataSet);
            // Goes through setSelectedBPCard so the name and code fields are filled again.
            mSelectedBPCard = (BPCard) savedInstanceState.getSerializable("selectedBPCard");         // Restore the selected BP card
            if (mSelectedBPCard != null)
                setSelectedBPCard(mSelectedBPCard);
            String fromDateTextView = savedInstanceState.getString("fromDateTextView");    // Restore the from date
            if (fromDateTextView != null)
                mFromDateTextView.setText(fromDateTextView);
            String toDateTextView = savedInstanceState.getString("toDateTextView");        // Restore the to date
            if (toDateTextView != null)
                mToDateTextView.setText(toDateTextView);
            // Result texts are set even when missing from the bundle, and a null string leaves the
            // view empty.
            report_total_tv.setText(savedInstanceState.getString("report_total_tv"));               // Restore the text
            report_tax_tv.setText(savedInstanceState.getString("report_tax_tv"));
            report_total_including_tax_tv.setText(savedInstanceState.getString("report_total_including_tax_tv"));
            report_description_tv.setText(savedInstanceState.getString("report_description_tv"));    // Restore the text
        }
    }

}
