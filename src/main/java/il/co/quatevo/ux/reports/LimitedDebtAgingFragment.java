/*
 * Builds the limited debt-aging report screen. The user narrows the report by agent, business
 * partner, BP group and territory, and the short-report button starts a background report request.
 * initializeViews fills both spinners from the local database, each with a code-0 entry at
 * position 0, and wires the pickers, whose choices land in static and instance fields.
 * execute_task turns those fields into positional arguments, loadDocLink downloads a PDF result,
 * and showFile renders it; the file is also handed to the hosting DebtAgingActivity. Views and
 * selections are static, so clearFragment can reset the most recently built screen without an
 * instance.
 */
package il.co.quatevo.ux.reports;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.PDF_Adapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.tasks.TaskGetDebtAgingReport;
import il.co.quatevo.old_lib.tasks.Task_Download_PDF;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.settings.DialogSelectAgent;

import java.io.File;
import java.util.List;

public class LimitedDebtAgingFragment extends BaseFragment {

    /**
     * Static so clearFragment can reach them; each call to initializeViews overwrites them with
     * the views of the newest layout.
     */
    private static Spinner mBPGroupSpinner, mTerritorySpinner;
    private static Activity mActivity;
    /**
     * Read for the "disable_sales_man_viewing_non_aging_switch" flag. The flag blocks the agent
     * picker, pre-fills the agent labels from mCurrentAgent, supplies a default agent for requests
     * and keeps the agent when the screen is cleared.
     */
    private static SharedPreferences mPermissionsPreferences;
    /**
     * Last agent dialog shown; null until the agent card is clicked for the first time.
     */
    private static DialogSelectAgent mDialogSelectAgent;
    private List<BPGroup> mBPGroupList;
    /**
     * Filter codes sent with each report. Both start at 0, the same code as the placeholder at
     * position 0 of each spinner.
     */
    private int mBPGroupCode, mTerritoryCode;
    private List<Territories> mTerritories;
    public static TextView aging_agent_name, aging_agent_code, aging_bp_name, aging_bp_code;
    /**
     * Current business-partner filter; while null, the partner slot of the request is null.
     */
    public static BPCard mSelectedBPCard;
    /**
     * Agent filter; execute_task creates one itself only when the restriction flag is on,
     * otherwise a null here sends a null agent argument.
     */
    public static SalesMan mSelectedSalesMan;
    /**
     * Downloaded report file, or null while none is loaded; reset at the start of each request and
     * by clearFragment.
     */
    public static File mFile;
    public static RecyclerView mRecyclerView;
    private FloatingActionButton shortReport;

    /**
     * Returns the static dialog, which stays null until the agent card has been clicked.
     */
    public static DialogSelectAgent getmDialogSelectAgent() {
        return mDialogSelectAgent;
    }

    public static LimitedDebtAgingFragment newInstance() {
        return new LimitedDebtAgingFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            mPermissionsPreferences = getActivity().getSharedPreferences("permissions_preferences", Activity.MODE_PRIVATE);
            mSettingsPreferences = getActivity().getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.limited_debt_aging_fragment, container, false);
        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {

        // Kept statically so that clearFragment, which has no instance, can build the empty PDF
        // adapter.
        mActivity = getActivity();
        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
        mBPGroupList = generalRoomHandler.getBPGroupTable();
        mTerritories = generalRoomHandler.getAllTerritories();
        // Placeholder with code 0 at position 0, so the first territory item sends territory code
        // 0.
        mTerritories.add(0, new Territories("ללא אזור", 0));


        mPermissionsPreferences = getActivity().getSharedPreferences("permissions_preferences", Activity.MODE_PRIVATE);

        shortReport = view.findViewById(R.id.short_report);


        view.findViewById(R.id.aging_select_agent_card_cv).setOnClickListener(view11 -> {
            // With the restriction flag on, the agent cannot be changed: a no-permission snackbar
            // is shown instead of the dialog.
            if (mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false)) {
                AppUtils.showSnackBar(shortReport, getString(R.string.permissions_settings_activity_no_pemission_msg));
            } else {

                mDialogSelectAgent = new DialogSelectAgent();
                mDialogSelectAgent.setStyle(0, R.style.CustomDialogStyle);

                mDialogSelectAgent.show(getActivity().getFragmentManager(), "DialogSelectAgent");

            }
        });


        view.findViewById(R.id.aging_select_bp_card_cv).setOnClickListener(view12 ->
                new DialogSelectBPCard(getActivity(), bpCard -> {

                    // Stored so the next report request sends this partner's CardCode; the labels
                    // are updated separately below.
                    mSelectedBPCard = bpCard;

                    setSelectedBPCard(bpCard);

                }).show());


        // This button only ever requests the short form of the report.
        shortReport.setOnClickListener(v ->
                execute_task(true)
        );


        mBPGroupSpinner = view.findViewById(R.id.spinner_bp_group);
        mTerritorySpinner = view.findViewById(R.id.spinner_territory);
        aging_agent_name = view.findViewById(R.id.aging_agent_name);
        aging_agent_code = view.findViewById(R.id.aging_agent_code);
        aging_bp_name = view.findViewById(R.id.aging_bp_name);
        aging_bp_code = view.findViewById(R.id.aging_bp_code);


        if (mBPGroupList != null) {


            // Placeholder with group code 0 at the top; while it is selected, the request sends
            // group "0".
            mBPGroupList.add(0, new BPGroup(0,
                    getString(R.string.AgentReportFragment_selected_bp_group),
                    0));

            ArrayAdapter bpGroupAdapter = new ArrayAdapter(getContext(),
                    android.R.layout.simple_spinner_item,
                    mBPGroupList);

            bpGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBPGroupSpinner.setAdapter(bpGroupAdapter);


            mBPGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // A Spinner also reports its initial position, so mBPGroupCode is set from
                    // position 0 without any user action.
                    BPGroup selectedBPGroup = (BPGroup) bpGroupAdapter.getItem(position);

                    if (selectedBPGroup != null)
                        mBPGroupCode = selectedBPGroup.getGroupCode();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }


        if (mTerritories != null) {

            ArrayAdapter mTerritoreisAdapter = new ArrayAdapter(getContext(),
                    android.R.layout.simple_spinner_item,
                    mTerritories);


            mTerritoreisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mTerritorySpinner.setAdapter(mTerritoreisAdapter);

            mTerritorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Territories selectedTerritory = (Territories) mTerritoreisAdapter.getItem(position);

                    // The territory code comes from getTerritoryID, so position 0 yields 0.
                    if (selectedTerritory != null)
                        mTerritoryCode = selectedTerritory.getTerritoryID();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }


        //recyclerview
        mRecyclerView = view.findViewById(R.id.pdf_recycler_view);


        // With the restriction flag on, the agent labels show mCurrentAgent; a code of -1 blanks
        // them again, so no agent is displayed.
        if (mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false) && mCurrentAgent != null) {
            aging_agent_name.setText(mCurrentAgent.getSlpName());
            aging_agent_code.setText(String.valueOf(mCurrentAgent.getSlpCode()));

            if (mCurrentAgent.getSlpCode() == -1) {
                aging_agent_name.setText("");
                aging_agent_code.setText("");
            }
        }
    }


    private void execute_task(Boolean is_short_report) {
        mFile = null;
        String type_of_report = "2";


        // Under the restriction flag with no agent picked, a SalesMan is built from
        // mCurrentAgent's code, or 0 when there is none. It stays in the static field for later
        // requests, and clearFragment keeps it while the flag is on.
        if (mSelectedSalesMan == null &&
                mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false)) {


            int slp_code = 0;
            if (mCurrentAgent != null) {
                slp_code = mCurrentAgent.getSlpCode();
            }
            mSelectedSalesMan = new SalesMan();
            mSelectedSalesMan.setSlpCode(slp_code);
        }

        String bpCode = mSelectedBPCard != null ? mSelectedBPCard.CardCode : null;

        // Arguments are positional strings, and both dates are always null here. For example,
        // group 0, territory 0 and a short report go out as "0", "true" and "0" in slots 5, 6 and
        // 7.
        new TaskGetDebtAgingReport(getActivity(), html -> loadDocLink(html))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(type_of_report),//0 type
                        null,//1 from date
                        null,//2 to date
                        bpCode,//3 bp card
                        mSelectedSalesMan != null ? String.valueOf(mSelectedSalesMan.getSlpCode()) : null,//4 selected agent
                        String.valueOf(mBPGroupCode),//5 bp group
                        String.valueOf(is_short_report),//6 is short report
                        String.valueOf(mTerritoryCode)       //7 territory

                );

    }

    private void loadDocLink(String html) {

        // Only results ending in "pdf" are downloaded; any other result is dropped and the list
        // keeps what it showed.
        if (html.endsWith("pdf")) {
            new Task_Download_PDF(getActivity(), outcome -> {

                // getActivity() is checked because the download may finish after the fragment is
                // detached. The cast that follows requires the host to be a DebtAgingActivity.
                if (outcome && getActivity() != null) {
                    // Read from one fixed name under Const_Lib.PATH_ROOT, so every successful
                    // report uses the same path.
                    mFile = new File(Const_Lib.PATH_ROOT + "lastDocument.pdf");
                    showFile(mFile);
                    ((DebtAgingActivity) getActivity()).setmFile(mFile);

                }
            }).execute(html);

        }
    }

    /**
     * Does nothing when the file is missing. Otherwise it sets up the list with a PDF_Adapter
     * built from the static mFile and rebuilds the options menu so the host can refresh its items.
     */
    protected void showFile(File file) {
        if (file.exists()) {


            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            mRecyclerView.setAdapter(new PDF_Adapter(getActivity(), mFile));

            getActivity().invalidateOptionsMenu();
        }

    }

    /**
     * Works only after initializeViews has run, since it dereferences the static views and
     * preferences.
     */
    public static void clearFragment() {

        // Position 0 holds the code-0 placeholders, so the spinner listeners set the stored codes
        // back to 0.
        mBPGroupSpinner.setSelection(0);
        mTerritorySpinner.setSelection(0);

        // With the restriction flag on, the agent is kept, so the user stays bound to the same
        // agent.
        if (!mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false)) {
            aging_agent_code.setText("");
            aging_agent_name.setText("");
            mSelectedSalesMan = null;
        }

        mSelectedBPCard = null;
        aging_bp_code.setText("");
        aging_bp_name.setText("");

        //clear the PDF
        mRecyclerView.setAdapter(new PDF_Adapter(mActivity, new File("")));
        // The adapter gets a File with an empty path to blank the list, and mFile is dropped so no
        // earlier report remains attached.
        mFile = null;


    }

    /**
     * Only updates the labels; the caller stores the card in mSelectedBPCard.
     */
    private void setSelectedBPCard(BPCard bpCard) {

        aging_bp_name.setText(bpCard.getCardName());
        aging_bp_code.setText(bpCard.getCardCode());
    }

}
