/*
 * Shows one stock counting document as an editable screen: its lines in a list, its remarks, a
 * warehouse picker, an optional bin allocation picker, and two spinners for the attended type and
 * the attended user or employee. onCreate takes the document, the new-or-existing flag and the
 * count mode from the arguments, then lets saved state restore the chosen warehouse, bin and mode.
 * The list adapter wraps the document's own Lines list, so adding, removing and refreshing rows
 * changes mDataSet directly and only needs the matching notify call. Adding an item and saving
 * both check the same warehouse and bin preconditions first. Saving copies the remarks and
 * attendee choices into the document, runs a create or update task, and on completion returns to
 * the host StockCountingActivity, which every snackbar and callback here casts the context to.
 */
package il.co.quatevo.ux.wms.stock_counting;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.BinAllocationAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.srock_counting.StockCountingDetailsAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.stock_counting.StockCountingDetails;
import il.co.quatevo.old_lib.tasks.TaskGetBinAllocationList;
import il.co.quatevo.old_lib.tasks.stock_counting.TaskCreateStockCounting;
import il.co.quatevo.old_lib.tasks.stock_counting.TaskUpdateStockCounting;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a StockCountingActivity, because the snackbar anchor mFab, onBackPressed and
 * the list refresh are all reached through that cast.
 */
public class StockCountingDetailsFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private Activity mActivity;
    private Context mContext;
    /**
     * Holds the document header and its Lines list. The list adapter works on this same Lines
     * instance.
     */
    private StockCountingDetails mDataSet;
    private EditText mRemarks;
    /**
     * Picks create or update on save, turns the save validation on or off, and decides whether
     * updateItem matches rows by ItemCode or by LineNum.
     */
    private boolean isNewCounting;
    /**
     * Set only through setWarehouse or restored state, never from the arguments, so a freshly
     * opened document always starts with no warehouse.
     */
    private Warehouse mWarehouse;
    private BinAllocation mBinAllocation;
    private TextView textViewSelectWarehouse;
    private TextView textViewSelectAllocation;
    /**
     * ITEM or ALLOCATION. ALLOCATION also requires a bin-enabled warehouse and a selected bin
     * before items can be added or a new count saved.
     */
    private StockCountingDetails.CountFlag mFlag;
    /**
     * Full result of the last bin fetch. Search filtering and clearing the selection always work
     * from this list, never from the filtered view.
     */
    private List<BinAllocation> mBinAllocationList;
    /**
     * Filtered subset built on each search keystroke and handed to the bin adapter.
     */
    private List<BinAllocation> mTempSearch;

    /**
     * Returns an instance with no arguments, so mDataSet stays null and mFlag has no default
     * unless the caller sets arguments before onCreate runs.
     */
    public static StockCountingDetailsFragment newInstance() {
        return new StockCountingDetailsFragment();
    }

    /**
     * Arguments are read first and saved state second, so after recreation the saved mode replaces
     * both the argument and the ITEM default.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getContext();
        // Keeps the keyboard closed on entry even though the remarks field is an EditText.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        if (getArguments() != null) {
            mDataSet = (StockCountingDetails) getArguments().getSerializable("stockCountingDetails");
            isNewCounting = getArguments().getBoolean("isNewCounting");
            mFlag = (StockCountingDetails.CountFlag) getArguments().getSerializable("flag");
            // A missing mode in the arguments falls back to a plain item count.
            if (mFlag == null) {
                mFlag = StockCountingDetails.CountFlag.ITEM;
            }
        }
        // Restores the selections kept by onSaveInstanceState, so the warehouse and bin labels
        // survive a configuration change.
        if (savedInstanceState != null) {
            mWarehouse = (Warehouse) savedInstanceState.getSerializable("mWarehouse");
            mBinAllocation = (BinAllocation) savedInstanceState.getSerializable("mBinAllocation");
            mFlag = (StockCountingDetails.CountFlag) savedInstanceState.getSerializable("mFlag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.stock_counting_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    /**
     * Whichever list currently backs the user spinner: attended users with a leading placeholder,
     * or employees without one. Selection indexes are looked up in this list.
     */
    private List<AttendedUsers> mAttendedUsersList;
    /**
     * Spinner position of the attended type, 0 for user and 1 for employee, written to Taker1Type
     * on save.
     */
    private int mAttendedType;
    /**
     * Id taken from the selected spinner entry, the user id or the employee id depending on the
     * type, written to Taker1ID on save.
     */
    private int mAttendedId;
    private Spinner mAttendedUserSpinner;
    private Spinner mAttendedTypeSpinner;

    /**
     * The recycler view and remarks field must be bound before setStockCountingDetails runs,
     * because it sets the adapter and the remarks text on them.
     */
    void initializeViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.stock_counting_details_recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(10, 10));
        mRemarks = (EditText) view.findViewById(R.id.stock_counting_details_remarks);
        setStockCountingDetails();

        textViewSelectWarehouse = (TextView) view.findViewById(R.id.stock_counting_selected_whs);
        // The warehouse dialog's result goes through setWarehouse, which also resets the bin in
        // allocation mode.
        textViewSelectWarehouse.setOnClickListener(v -> new DialogSelectWarehouse(mActivity, new DialogSelectWarehouse.Callback() {
            @Override
            public void OnWarehouseSelected(Warehouse warehouse) {
                setWarehouse(warehouse);
            }
        }).show());
        //Set selected Warehouse
        textViewSelectWarehouse.setText(mWarehouse == null
                ? "\u05d1\u05d7\u05e8 \u05de\u05d7\u05e1\u05df \u05d1\u05e8\u05d9\u05e8\u05ea \u05de\u05d7\u05d3\u05dc"
                : String.format("%s: %s", "\u05de\u05d7\u05e1\u05df", mWarehouse.getWhsName()));

        textViewSelectAllocation = (TextView) view.findViewById(R.id.stock_counting_selected_allocation);
        // Hidden by default. It becomes visible only in allocation mode, either here after a
        // restore or in setWarehouse.
        textViewSelectAllocation.setVisibility(View.GONE);
        // Reads mWarehouse at click time, so it always fetches bins for the latest chosen
        // warehouse.
        textViewSelectAllocation.setOnClickListener(v -> checkBinAllocation(mWarehouse));

        // Runs only when a warehouse was restored, so the bin label matches the restored bin or
        // falls back to the select prompt.
        if (mWarehouse != null && mFlag != null) {
            if (mFlag == StockCountingDetails.CountFlag.ALLOCATION) {
                textViewSelectAllocation.setVisibility(View.VISIBLE);
                //Set selected bin allocation
                textViewSelectAllocation.setText("\u05d1\u05d7\u05e8 \u05d0\u05d9\u05ea\u05d5\u05e8");
                if (mBinAllocation != null)
                    textViewSelectAllocation.setText(String.format("%s: %s", "\u05d0\u05d9\u05ea\u05d5\u05e8", mBinAllocation.getBinCode()));
            }
        }

        mAttendedUserSpinner = view.findViewById(R.id.spinner_attended_user);
        mAttendedTypeSpinner = view.findViewById(R.id.spinner_attended_type);
        // The spinners come last because their listeners read mDataSet.Document and write into the
        // attendee fields.
        setSpinners();
    }

    /**
     * Passes the line, its row index and the current mode to the dialog, and gives the dialog a
     * reference back to this fragment. A position of -1 marks a line that is not in the list yet.
     */
    public void openStockCountingDetailsDialog(StockCountingDetails.Lines lines, int position) {
        DialogStockCountingDetails dialog = DialogStockCountingDetails.newInstance(mActivity);
        dialog.setFragment(this);
        Bundle args = new Bundle();
        args.putSerializable("stockCountingDetails", lines);
        args.putInt("position", position);
        args.putSerializable("flag", mFlag);
        dialog.setArguments(args);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
        dialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), DialogStockCountingDetails.class.getSimpleName());
    }

    /**
     * Used for new lines, which are not in mDataSet.Lines yet and so have no row index.
     */
    public void openStockCountingDetailsDialog(StockCountingDetails.Lines lines) {
        openStockCountingDetailsDialog(lines, -1);
    }

    /**
     * Spinner order matters: index 0 is the attended user and index 1 is the attended employee,
     * the same encoding as Taker1Type, so a stored type of 0 or 1 can be selected directly. Other
     * values leave the spinner at 0.
     */
    private void setSpinners() {
        String[] spinnerArray = new String[]{
                mContext.getString(R.string.agent_settings_activity_attended_user),
                mContext.getString(R.string.agent_settings_activity_attended_employee)};
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAttendedTypeSpinner.setAdapter(adapter);
        if (mDataSet != null && mDataSet.Document.Taker1Type >= 0 && mDataSet.Document.Taker1Type <= 1) {
            mAttendedTypeSpinner.setSelection(mDataSet.Document.Taker1Type);
        }
        mAttendedTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its current selection once after layout, so this runs on first
                // display as well as on each user change, and it refills the second spinner for
                // the chosen type.
                switch (position) {
                    case 0: // Attended user
                        initializeAttendedUserSpinner();
                        break;
                    case 1: // Attended employee
                        initializeAttendedEmployeeSpinner();
                        break;
                }
                mAttendedType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

            // Loads attended users and puts a placeholder with id 0 at index 0. A stored Taker1ID
            // of 0 therefore preselects the placeholder, and a matching id selects that user's
            // row.
            private void initializeAttendedUserSpinner() {
                mAttendedUsersList = new ArrayList<>();
                mAttendedUsersList = new GeneralRoomHandler(mActivity.getApplication()).getAttendedUsersList();
                mAttendedUsersList.add(0, new AttendedUsers(mContext.getString(R.string.agent_settings_activity_no_calendar_user), 0));
                ArrayAdapter<AttendedUsers> adapter =
                        new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mAttendedUsersList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mAttendedUserSpinner.setAdapter(adapter);
                // Preselects the first entry whose user id equals the stored Taker1ID. If none
                // matches, the spinner stays at index 0.
                for (int i = 0; i < mAttendedUsersList.size(); i++) {
                    if (mAttendedUsersList.get(i).getAttendedUser_id() == mDataSet.Document.Taker1ID) {
                        mAttendedUserSpinner.setSelection(i);
                        break;
                    }
                }
                mAttendedUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the chosen id for saving, then zeroes Taker1ID. For example, if
                        // Taker1ID is 7, the user spinner preselects id 7, this sets mAttendedId
                        // to 7 and Taker1ID to 0, so a later refill after a type switch preselects
                        // by id 0.
                        AttendedUsers attendedUsers = mAttendedUsersList.get(position);
                        mAttendedId = attendedUsers.getAttendedUser_id();
                        if (mDataSet != null) {
                            mDataSet.Document.Taker1ID = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            // Same flow as the user spinner but with employees, no placeholder row, and matching
            // on the employee id.
            private void initializeAttendedEmployeeSpinner() {
                mAttendedUsersList = new GeneralRoomHandler(mActivity.getApplication()).getAttendedEmployeesList();
                ArrayAdapter<AttendedUsers> adapter =
                        new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mAttendedUsersList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mAttendedUserSpinner.setAdapter(adapter);
                for (int i = 0; i < mAttendedUsersList.size(); i++) {
                    if (mAttendedUsersList.get(i).getEmployee_id() == mDataSet.Document.Taker1ID) {
                        mAttendedUserSpinner.setSelection(i);
                        break;
                    }
                }
                mAttendedUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Like the user listener, this records the employee id for saving and
                        // zeroes Taker1ID after the first selection.
                        AttendedUsers attendedUsers = mAttendedUsersList.get(position);
                        mAttendedId = attendedUsers.getEmployee_id();
                        if (mDataSet != null) {
                            mDataSet.Document.Taker1ID = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    /**
     * A null choice is ignored, so an existing warehouse is never cleared from here.
     */
    public void setWarehouse(Warehouse warehouse) {
        if (warehouse == null) return;
        mWarehouse = warehouse;
        textViewSelectWarehouse.setText(String.format("%s: %s", "\u05de\u05d7\u05e1\u05df", mWarehouse.getWhsName()));
        switch (mFlag) {
            case ITEM:
                break;
            // Bins belong to a warehouse, so switching warehouse drops the old bin and shows the
            // select prompt. The pulse shrinks the label to half size and back: after a 400 ms
            // delay, 200 ms down plus 200 ms for the reversed repeat.
            case ALLOCATION:
                // Clear any selected bin allocation that might be already selected
                mBinAllocation = null;
                textViewSelectAllocation.setVisibility(View.VISIBLE);
                textViewSelectAllocation.setText("\u05d1\u05d7\u05e8 \u05d0\u05d9\u05ea\u05d5\u05e8");
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                        textViewSelectAllocation,
                        PropertyValuesHolder.ofFloat("scaleX", .5f),
                        PropertyValuesHolder.ofFloat("scaleY", .5f)
                );
                animator.setRepeatCount(1);
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.setStartDelay(400);
                animator.setDuration(200);
                animator.start();
                break;
        }
    }

    /**
     * Only bin-enabled warehouses are fetched. A null or non-bin warehouse shows a fixed snackbar
     * message instead.
     */
    private void checkBinAllocation(Warehouse whs) {
        if (whs != null && whs.isBinAllocation()) {
            TaskGetBinAllocationList task = new TaskGetBinAllocationList(mContext, result -> {
                try {
                    // The reply is expected to be a JSON object with a "List" array. Elements that
                    // fail to parse are dropped rather than aborting the whole list.
                    JSONObject temp = new JSONObject(result);
                    JSONArray jsonArray = temp.getJSONArray("List");
                    mBinAllocationList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BinAllocation allocation = new BinAllocation();
                        boolean success = allocation.parcelJSONObject(jsonArray.get(i).toString());
                        if (success) {
                            mBinAllocationList.add(allocation);
                        }
                    }
                    setBinAllocation(mBinAllocationList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showAlertDialog(mContext, String.valueOf(e.getMessage()));
                }
            });
            // Runs on the thread pool with a first parameter of null and the warehouse code as the
            // second.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, whs.getWhsCode()});
        } else {
            AppUtils.showSnackBar(((StockCountingActivity) mContext).mFab,
                    "\u05d4\u05de\u05d7\u05e1\u05df \u05e9\u05e0\u05d1\u05d7\u05e8 \u05d0\u05d9\u05e0\u05d5 \u05de\u05d7\u05e1\u05df \u05d0\u05d9\u05ea\u05d5\u05e8\u05d9\u05dd");
        }
    }

    /**
     * Builds the bin picker dialog in code: a search field above a list. The list adapter is set
     * after show(), and the selection callback closes the dialog.
     */
    private void setBinAllocation(List<BinAllocation> binAllocationList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        androidx.appcompat.widget.SearchView searchAllocation = new androidx.appcompat.widget.SearchView(mContext);
        searchAllocation.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchAllocation.setMaxWidth(Integer.MAX_VALUE);
        searchAllocation.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        searchAllocation.setIconifiedByDefault(false);
        searchAllocation.setQueryHint(getString(R.string.global_search));
        RecyclerView recyclerView = new RecyclerView(new ContextThemeWrapper(mContext, R.style.ScrollbarRecyclerView));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
        linearLayout.addView(searchAllocation);
        linearLayout.addView(recyclerView);
        builder.setView(linearLayout);

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // Keeps the keyboard closed when the dialog opens, even though the search field is
            // shown already expanded.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        dialog.show();
        // On a click this replaces the stored bin, clears the selected flag on every fetched bin
        // (not just the filtered ones), marks the clicked bin, updates the label and closes the
        // dialog. The keyboard is hidden whether or not a bin was passed.
        recyclerView.setAdapter(new BinAllocationAdapter(binAllocationList, object -> {
            BinAllocation binAllocation = (BinAllocation) object;
            if (binAllocation != null) {
                this.mBinAllocation = binAllocation;
                if (mBinAllocationList != null) {
                    for (int i = 0; i < mBinAllocationList.size(); i++) {
                        mBinAllocationList.get(i).selected = false;
                    }
                }
                binAllocation.selected = true;
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
                dialog.dismiss();
                textViewSelectAllocation.setText(String.format("%s: %s", "\u05d0\u05d9\u05ea\u05d5\u05e8", mBinAllocation.getBinCode()));
            }
            if (getActivity() != null) {
                AppUtils.hideKeyboard(getActivity().getCurrentFocus());
            }
        }));
        // Marks the current bin in the new list by AbsEntry and scrolls to it. If the bin is not
        // in the list, i stays 0 and the list scrolls near the top.
        int i = 0;
        if (mBinAllocation != null && mBinAllocationList != null) {
            for (int j = 0; j < binAllocationList.size(); j++) {
                if (mBinAllocation.getAbsEntry() == binAllocationList.get(j).getAbsEntry()) {
                    binAllocationList.get(j).selected = true;
                    i = j;
                    break;
                }
            }
            scrollToBinAllocationPosition(recyclerView, i);
        }
        searchAllocation.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the bin code, always built from the full
                // list. An empty query matches every bin because any string contains "".
                if (mBinAllocationList != null) {
                    mTempSearch = new ArrayList<>();
                    for (int i = 0; i < mBinAllocationList.size(); i++) {
                        if (mBinAllocationList.get(i).getBinCode().toLowerCase().contains(newText.toLowerCase())) {
                            mTempSearch.add(mBinAllocationList.get(i));
                        }
                    }
                    if (recyclerView.getAdapter() != null)
                        ((BinAllocationAdapter) recyclerView.getAdapter()).setDataSet(mTempSearch);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    /**
     * Scrolls to the top, waits for the first layout so the visible range can be measured, then
     * removes the listener so this runs only once.
     */
    private void scrollToBinAllocationPosition(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(0);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (recyclerView.getLayoutManager() == null) return;
                ApplicationLoader.runOnUIThread(() -> {
                    // middle is half of the visible row range. Scrolling to position + middle
                    // brings the target to about mid-screen rather than the bottom edge. For
                    // example, rows 0 to 10 visible gives middle 5, so bin 12 scrolls to 17.
                    int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int middle = (firstVisible + lastVisible) / 2;
                    // Far targets jump without animation to 20 rows before, then smooth-scroll the
                    // rest. For example, position 42 with middle 5 jumps to 22 and animates to 47.
                    if (position > 20) {
                        recyclerView.scrollToPosition(position - 20);
                        ApplicationLoader.runOnUIThread(() -> recyclerView.smoothScrollToPosition(position + middle));
                    } else {
                        recyclerView.smoothScrollToPosition(position + middle);
                    }
                }, 100);
            }
        });
    }

    /**
     * Takes the line from the adapter at that row and removes the first equal element from
     * mDataSet.Lines. Since the adapter shares this list, only the removal notification is needed
     * to update the list.
     */
    public void removeLine(int position) {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            StockCountingDetails.Lines mItem = ((StockCountingDetailsAdapter) mRecyclerView.getAdapter()).getItem(position);
            mDataSet.Lines.remove(mItem);
            mRecyclerView.getAdapter().notifyItemRemoved(position);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Asks the host activity to rebuild its options menu now that this fragment is attached.
        if (getContext() != null) {
            ((StockCountingActivity) getContext()).invalidateOptionsMenu();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only refreshes the matching row; the list element itself is not replaced here. New counts
     * match by ItemCode because every line added through addItem has LineNum 0. Existing documents
     * match by LineNum. Only the first match is refreshed.
     */
    public void updateItem(StockCountingDetails.Lines mModel) {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            for (int i = 0; i < mDataSet.Lines.size(); i++) {
                if (isNewCounting) {
                    if (mDataSet.Lines.get(i).ItemCode.equals(mModel.ItemCode)) {
                        mRecyclerView.getAdapter().notifyItemChanged(i);
                        break;
                    }
                } else {
                    if (mDataSet.Lines.get(i).LineNum == mModel.LineNum) {
                        mRecyclerView.getAdapter().notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The adapter gets mDataSet.Lines itself, not a copy. With no document this does nothing and
     * the list stays without an adapter.
     */
    void setStockCountingDetails() {
        if (mDataSet != null) {
            StockCountingDetailsAdapter adapter = new StockCountingDetailsAdapter(mActivity, mDataSet.Lines);
            mRecyclerView.setAdapter(adapter);
            mRemarks.setText(mDataSet.Document.Remarks.trim());
        }

    }

    /**
     * Validation runs only for a new count: a warehouse must be chosen, allocation mode needs a
     * bin-enabled warehouse and a chosen bin, and there must be at least one line. Existing
     * documents are saved without these checks.
     */
    void saveStockCountingDetails() {
        if (isNewCounting) {// Counting Document
            if (mWarehouse == null) {
                AppUtils.showSnackBar(((StockCountingActivity) mContext).mFab,
                        "\u05d1\u05d7\u05e8 \u05de\u05d7\u05e1\u05df \u05d1\u05e8\u05d9\u05e8\u05ea \u05de\u05d7\u05d3\u05dc");
                return;
            }
            if (mFlag != null && mFlag == StockCountingDetails.CountFlag.ALLOCATION) {
                if (!mWarehouse.isBinAllocation()) {
                    AppUtils.showSnackBar(((StockCountingActivity) mContext).mFab,
                            "\u05d4\u05de\u05d7\u05e1\u05df \u05e9\u05e0\u05d1\u05d7\u05e8 \u05d0\u05d9\u05e0\u05d5 \u05de\u05d7\u05e1\u05df \u05d0\u05d9\u05ea\u05d5\u05e8\u05d9\u05dd");
                    return;
                }
                if (mBinAllocation == null) {
                    AppUtils.showSnackBar(((StockCountingActivity) mContext).mFab,
                            "\u05d1\u05d7\u05e8 \u05d0\u05d9\u05ea\u05d5\u05e8 \u05d1\u05de\u05d7\u05e1\u05df");
                    return;
                }
            }
            if (mDataSet.Lines.isEmpty()) {
                AppUtils.showSnackBar(((StockCountingActivity) mContext).mFab,
                        "\u05d4\u05d5\u05e1\u05e3 \u05dc\u05e4\u05d7\u05d5\u05ea \u05e4\u05e8\u05d9\u05d8 \u05d0\u05d7\u05d3");
                return;
            }
        }
        // Copies the screen values into the header right before sending, so the task sends the
        // remarks and attendee currently shown.
        mDataSet.Document.Remarks = mRemarks.getText().toString().trim();
        mDataSet.Document.Taker1Type = mAttendedType;
        mDataSet.Document.Taker1ID = mAttendedId;
        if (isNewCounting) {
            // On success this leaves the screen, reloads the document list, and reports the new
            // number from "DocumentNumber", which defaults to 0 when absent. A reply that is not
            // JSON still leaves and refreshes, but shows no message.
            TaskCreateStockCounting task = new TaskCreateStockCounting(mContext, result ->
                    ApplicationLoader.runOnUIThread(() -> {
                        ((StockCountingActivity) mContext).onBackPressed();
                        ((StockCountingActivity) mContext).getStockCountingList();
                        try {
                            JSONObject temp = new JSONObject(result);
                            AppUtils.showAlertDialog(mContext, mContext.getString(R.string.stock_counting_successfully_created,
                                    temp.optInt("DocumentNumber", 0)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDataSet);
        } else {
            // The update callback gets no result. It leaves the screen and reports the existing
            // DocNum, through the same runOnUIThread helper with a second argument of 250.
            TaskUpdateStockCounting task = new TaskUpdateStockCounting(mContext, () ->
                    ApplicationLoader.runOnUIThread(() -> {
                        ((StockCountingActivity) mContext).onBackPressed();
                        AppUtils.showAlertDialog(mContext, mContext.getString(R.string.stock_counting_successfully_updated,
                                mDataSet.Document.DocNum));
                    }, 250));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDataSet);
        }

    }

    /**
     * Keeps each item code to one line: if the chosen item already exists, its edit dialog opens
     * at its row index, and true tells the caller to stop.
     */
    private boolean checkIfItemExisted(Item item) {
        if (mDataSet != null && mDataSet.Lines != null) {
            for (int i = 0; i < mDataSet.Lines.size(); i++) {
                if (item.getItemCode().equals(mDataSet.Lines.get(i).ItemCode)) {
                    openStockCountingDetailsDialog(mDataSet.Lines.get(i), i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends to the shared list and notifies the last index. For example, with 3 lines the new
     * one is inserted and scrolled to at index 3. This does nothing without a document or an
     * adapter.
     */
    void addItem(StockCountingDetails.Lines lines) {
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.Lines.add(lines);
            mRecyclerView.getAdapter().notifyItemInserted(mDataSet.Lines.size() - 1);
            mRecyclerView.scrollToPosition(mDataSet.Lines.size() - 1);
        }
    }

    /**
     * Uses the same warehouse and bin checks as saving a new count, then opens the item picker.
     * The new line is only built here and handed to the dialog with position -1; this method does
     * not add it to the list.
     */
    void addItem() {
        if (mWarehouse == null) {
            AppUtils.showSnackBar(((StockCountingActivity) mContext).mFab,
                    "\u05d1\u05d7\u05e8 \u05de\u05d7\u05e1\u05df \u05d1\u05e8\u05d9\u05e8\u05ea \u05de\u05d7\u05d3\u05dc");
            return;
        }
        if (mFlag != null && mFlag == StockCountingDetails.CountFlag.ALLOCATION) {
            if (!mWarehouse.isBinAllocation()) {
                AppUtils.showSnackBar(((StockCountingActivity) mContext).mFab,
                        "\u05d4\u05de\u05d7\u05e1\u05df \u05e9\u05e0\u05d1\u05d7\u05e8 \u05d0\u05d9\u05e0\u05d5 \u05de\u05d7\u05e1\u05df \u05d0\u05d9\u05ea\u05d5\u05e8\u05d9\u05dd");
                return;
            }
            if (mBinAllocation == null) {
                AppUtils.showSnackBar(((StockCountingActivity) mContext).mFab,
                        "\u05d1\u05d7\u05e8 \u05d0\u05d9\u05ea\u05d5\u05e8 \u05d1\u05de\u05d7\u05e1\u05df");
                return;
            }
        }
        DialogSelectItem dialogSelectItem = new DialogSelectItem(mActivity, item -> {
            // A cancelled pick or an item already counted adds nothing.
            if (item == null) return;
            if (checkIfItemExisted(item)) return;
            StockCountingDetails.Lines newItem = new StockCountingDetails.Lines();
            // In item mode there is no bin, so the line gets an empty bin code and entry 0.
            newItem.BinAllocation = mBinAllocation != null ? mBinAllocation.getBinCode() : "";
            newItem.BinEntry = mBinAllocation != null ? mBinAllocation.getAbsEntry() : 0;
            newItem.CountDate = AppUtils.getTodayDate();
            newItem.CountQty = 1;
            newItem.Counted = false;
            newItem.Difference = 0;
            newItem.DifferencePrcnt = 0;
            newItem.InWhsQty = "1";
            newItem.ItemCode = item.getItemCode();
            newItem.ItemName = item.getItemName();
            // Every new line starts with LineNum 0, which is why updateItem matches new counts by
            // ItemCode.
            newItem.LineNum = 0;
            newItem.Time = 0;
            newItem.UgpEntry = 0;
            newItem.UomEntry = "";
            newItem.WhsCode = mWarehouse == null ? "01" : mWarehouse.getWhsCode();
            openStockCountingDetailsDialog(newItem);
        });
        dialogSelectItem.show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the three selections that onCreate restores. The document itself is not stored
        // here and is taken again from the arguments.
        outState.putSerializable("mWarehouse", mWarehouse);
        outState.putSerializable("mBinAllocation", mBinAllocation);
        outState.putSerializable("mFlag", mFlag);
        super.onSaveInstanceState(outState);
    }
}
