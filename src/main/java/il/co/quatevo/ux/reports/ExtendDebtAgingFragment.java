/*
 * Builds the extended debt aging report. The user picks a customer card, a salesman, a customer
 * group and whether aging runs by document date or due date, and the full report button sends
 * these to a background task. The task returns a link; a PDF link is downloaded, shown in a
 * RecyclerView through PDF_Adapter, and passed to DebtAgingActivity for sharing. Views, the
 * selection and the report file are static fields, so DebtAgingActivity can set the salesman and
 * clear the screen without a fragment instance. A permission flag forbidding non-aging views
 * blocks the agent picker and fills the salesman from mCurrentAgent.
 */
package il.co.quatevo.ux.reports;

import android.app.Activity;
import android.content.Context;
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
import il.co.quatevo.old_lib.tasks.TaskGetDebtAgingReport;
import il.co.quatevo.old_lib.tasks.Task_Download_PDF;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.settings.DialogSelectAgent;

import java.io.File;
import java.util.List;

public class ExtendDebtAgingFragment extends BaseFragment {

    /**
     * Static so that clearFragment, which has no instance, still has a context for its new
     * adapter.
     */
    private static Activity mActivity;
    private FloatingActionButton fullReport;
    private static Spinner mBPGroupSpinner;
    private Spinner mAgingByTypeSpinner;
    private List<BPGroup> mBPGroupList;
    private static DialogSelectAgent mDialogSelectAgent;
    private static SharedPreferences mPermissionsPreferences;
    /**
     * Written both here and from DebtAgingActivity.setSelectedSalesMan; they point at the views of
     * the most recently created view hierarchy.
     */
    public static TextView aging_bp_name, aging_bp_code, aging_agent_name, aging_agent_code;
    private int mBPGroupCode;
    // for share report:
    public static File mFile;
    private String agingBy_object;

    public static RecyclerView mRecyclerView;
    // selected BP-Card to show the Aging report:
    public static BPCard mSelectedBPCard;
    public static SalesMan mSelectedSalesMan;


    /**
     * Lets the activity dismiss the agent dialog after a salesman is chosen. It is null until the
     * agent card has been tapped without the restriction.
     */
    public static DialogSelectAgent getmDialogSelectAgent() {
        return mDialogSelectAgent;
    }

    public static ExtendDebtAgingFragment newInstance() {
        return new ExtendDebtAgingFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            mPermissionsPreferences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
            mSettingsPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.extend_debt_aging_fragment, container, false);
        initializeViews(view);
        return view;
    }


    private void initializeViews(View view) {
        mActivity = getActivity();
        // If this list is null, the group spinner gets no adapter and mBPGroupCode stays 0.
        mBPGroupList = new GeneralRoomHandler(mActivity.getApplication()).getBPGroupTable();
        SharedPreferences sp = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = sp;
        fullReport = (FloatingActionButton) view.findViewById(R.id.full_report);
        View mSelectBPCardCV = view.findViewById(R.id.aging_select_bp_card_cv);
        mSelectBPCardCV.setOnClickListener(clickedView -> {
            // The callback stores the picked card in the static field that execute_task and
            // DebtAgingActivity.share read, and shows its name and code.
            DialogSelectBPCard mDialogSelectBPCard = new DialogSelectBPCard(getActivity(), bp -> {
                mSelectedBPCard = bp;
                setSelectedBPCard(bp);
            });
            mDialogSelectBPCard.show();
        });
        // Select agent Card view
        View mSelectAgentCardCV = view.findViewById(R.id.aging_select_agent_card_cv);
        mSelectAgentCardCV.setOnClickListener(clickedView -> {
            // With this flag set the salesman cannot choose another agent; only a snackbar is
            // shown.
            boolean disable_sales_man_viewing_non_aging = mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false);
            if (disable_sales_man_viewing_non_aging) { // Is a sales man are not have permission to view open bills which are not aging bills documents
                AppUtils.showSnackBar(fullReport, getString(R.string.permissions_settings_activity_no_pemission_msg));
            } else {
                mDialogSelectAgent = new DialogSelectAgent();
                mDialogSelectAgent.setStyle(DialogSelectAgent.STYLE_NORMAL, R.style.CustomDialogStyle);
                // Shown through the activity's platform fragment manager; the activity later
                // dismisses it through getmDialogSelectAgent.
                mDialogSelectAgent.show(getActivity().getFragmentManager(), "DialogSelectAgent");
            }
        });
        // onClick listener for Full debt aging report
        fullReport.setOnClickListener(clickedView -> execute_task(false));
        // BP-Group spinner:
        mBPGroupSpinner = (Spinner) view.findViewById(R.id.spinner_bp_group);
        // initialize BP-Card TextViews
        aging_bp_name = (TextView) view.findViewById(R.id.aging_bp_name);
        aging_bp_code = (TextView) view.findViewById(R.id.aging_bp_code);
        // initialize agent Card TextViews
        aging_agent_name = (TextView) view.findViewById(R.id.aging_agent_name);
        aging_agent_code = (TextView) view.findViewById(R.id.aging_agent_code);
        // aging by - document date or due date
        mAgingByTypeSpinner = view.findViewById(R.id.spinner_aging_by_type);
        String[] aging_by_options;
        // The order of these strings fixes the mapping in execute_task: position 0 is by document
        // date, position 1 by due date.
        aging_by_options = new String[]{getString(R.string.debp_activity_byDocDate), getString(R.string.debp_activity_byDueDate)};
        ArrayAdapter<String> mAdapter;
        mAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, aging_by_options);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAgingByTypeSpinner.setAdapter(mAdapter);
        // BP Group:
        if (mBPGroupList != null) {
            // A placeholder with group code 0 goes first, so the default selection and
            // clearFragment's reset both send group code 0.
            mBPGroupList.add(0, new BPGroup(0, getString(R.string.AgentReportFragment_selected_bp_group), 0));
            ArrayAdapter<BPGroup> bpGroupArrayAdapter;
            bpGroupArrayAdapter = new ArrayAdapter<BPGroup>(getContext(), android.R.layout.simple_spinner_item, mBPGroupList);
            bpGroupArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBPGroupSpinner.setAdapter(bpGroupArrayAdapter);
            mBPGroupSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            BPGroup group = bpGroupArrayAdapter.getItem(i);
                            if (group != null) {
                                mBPGroupCode = group.getGroupCode();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.pdf_recycler_view);


        // Under the restriction the agent card shows mCurrentAgent instead of waiting for a pick;
        // code -1 leaves it blank.
        if (mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false) && (mCurrentAgent != null)) {
            aging_agent_name.setText(mCurrentAgent.getSlpName());
            aging_agent_code.setText(String.valueOf(mCurrentAgent.getSlpCode()));
            if (mCurrentAgent.getSlpCode() == -1) { // select all agents is selected
                aging_agent_name.setText("");
                aging_agent_code.setText("");
            }

        }

    }// end initializeViews()

    private void setSelectedBPCard(BPCard mBPCard) {
        aging_bp_name.setText(mBPCard.getCardName());
        aging_bp_code.setText(mBPCard.getCardCode());
    }

//     aging fragment:
    private void execute_task(Boolean min_balance) {
        // Clears this fragment's file and rebuilds the activity menu before a new run. The
        // activity's own mFile, which controls the share item, is set only from loadDocLink.
        mFile = null;
        getActivity().invalidateOptionsMenu();
        // Spinner position plus one: position 0 gives type 1 and "byDocDate", position 1 gives
        // type 2 and "byDueDate".
        int agingByType = mAgingByTypeSpinner.getSelectedItemPosition() + 1;
        if (agingByType == 1) {
            agingBy_object = "byDocDate";
        } else if (agingByType == 2) {
            agingBy_object = "byDueDate";
        }
        // if salesman user selects the 'salesman all' item.
        if (mSelectedSalesMan == null
                && mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false)) {
            // A restricted salesman with no selection is sent as mCurrentAgent's code, or 0 when
            // that is null. The new object is stored, so later runs reuse it.
            int slpCode = mCurrentAgent != null ? mCurrentAgent.getSlpCode() : 0;
            mSelectedSalesMan = new SalesMan();
            mSelectedSalesMan.setSlpCode(slpCode);
        }
        TaskGetDebtAgingReport task;
        task = new TaskGetDebtAgingReport(getActivity(),
                link -> loadDocLink(link));
        // Eight string parameters in a fixed order: the constant "2", the aging basis name and
        // number, the card code or null, the salesman code or null, the group code, min_balance as
        // "true" or "false" ("false" from the full report button), and "0".
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                String.valueOf(2), agingBy_object, String.valueOf(agingByType),
                mSelectedBPCard != null ? mSelectedBPCard.getCardCode() : null, // BP Card code
                mSelectedSalesMan != null ? String.valueOf(mSelectedSalesMan.getSlpCode()) : null, // salesman code
                String.valueOf(mBPGroupCode), // bp group code
                String.valueOf(min_balance),
                String.valueOf(0));


    }

    // aging report:
    private void loadDocLink(String link) {
        // Links that do not end in "pdf" are ignored, so nothing is downloaded or shown.
        if (link.endsWith("pdf")) {
            Task_Download_PDF task_download_pdf = new Task_Download_PDF(getActivity(), downloaded -> {
                // Skips the update when the download fails or the fragment is detached, since the
                // cast to DebtAgingActivity needs a host.
                if (downloaded && getActivity() != null) {
                    // The file is taken from a fixed path under PATH_ROOT, so mFile names the same
                    // file whichever report was fetched.
                    String path = Const_Lib.PATH_ROOT + "lastDocument.pdf";
                    mFile = new File(path);
                    showFile(mFile);
                    ((DebtAgingActivity) getActivity()).setmFile(mFile);
                }
            });
            task_download_pdf.execute(link);
        }
    }

    /**
     * Does nothing when the file is missing. The adapter is built from the static mFile, which is
     * the same object as file in the call from loadDocLink.
     */
    protected void showFile(File file) {
        if (file.exists()) {
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            RecyclerView.Adapter mAdapter = new PDF_Adapter(getActivity(),mFile);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    // this method called from activity onOptionsItemSelected() - to clear all fragment text views.
    public static void clearFragment(){
        // Selecting position 0 picks the placeholder group with code 0.
        mBPGroupSpinner.setSelection(0);
        aging_bp_code.setText("");
        aging_bp_name.setText("");
        // Under the restriction the salesman and agent fields are kept, since the user cannot pick
        // another.
        if (!mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false)) {
            aging_agent_name.setText("");
            aging_agent_code.setText("");
            mSelectedSalesMan = null;
        }
        mSelectedBPCard = null;
        // Gives the list a new adapter over a file with an empty path, so it is no longer bound to
        // the report's file.
        mRecyclerView.setAdapter(new PDF_Adapter(mActivity, new File("")));
        mFile = null;

    }


}
