/*
 * Shows a searchable, sortable list of business documents fetched from a server, filtered by
 * document type, an optional card, a date range, an open-only switch and optional UDF values. The
 * filter views built in initializeViews feed executeTaskGetDocumentCopy, which sends a
 * DocumentListRequest on the thread pool. Search queries go through a DocumentListSearchRequest
 * instead, and both kinds of response land in populateListWithDocuments, which replaces mDataSet
 * and rebuilds the adapter through setItemsRecyclerAdapter. Sorting, reversing and the open-only
 * switch then reorder or filter mDataSet locally, without a new request. The document-type spinner
 * must set mDocumentType before any request, search or UDF fetch, since each of them reads its
 * documentType. Most choices, such as the dates, the Top limit and the order date type, are saved
 * to shared preferences and read back when the view is created again.
 */
package il.co.quatevo.ux.reports;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.DocumentsCopyAdapter;
import il.co.quatevo.adapters.UDFDocWithoutValuesAdapter;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.DocumentListRequest;
import il.co.quatevo.old_lib.objects.DocumentListSearchRequest;
import il.co.quatevo.old_lib.objects.FileAttachment;
import il.co.quatevo.old_lib.objects.FileAttachmentList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.TaskGetDocumentCopyList;
import il.co.quatevo.old_lib.tasks.TaskGetDocumentCopyListSearch;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.DialogShowAttachmentsFiles;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All filter state lives in fields shared by the listeners built in initializeViews and by the
 * menu handlers. mDataSet is the one list that sorting, reversing, clearing and the open-only
 * switch all act on.
 */
public class DocumentCopyFragment extends BaseFragment {

    private TextView tv_bp_name, tv_bp_code;
    /**
     * Card chosen in DialogSelectBPCard. Null means the request carries no card code, and the
     * clear item sets it back to null.
     */
    private BPCard mSelectedBP;
    private Spinner mDocTypeSpinner, mSortSpinner;
    private RecyclerView mRecyclerView, udf_recycler_view, udf_sort_recycler_view;
    private Context mContext;
    private TextView doc_copy_from_date_tv, doc_copy_to_date_tv, doc_due_date;
    FloatingActionButton mFab;
    private DocumentType mDocumentType;
    /**
     * When true, setItemsRecyclerAdapter shows only rows whose status matches an open value. It is
     * read from, and saved to, the show_only_open_document preference.
     */
    private boolean open_documents_only_flag;
    private MenuItem mMenuItemSearch;
    private SearchView mSearchView;
    /**
     * mDataSet holds the last server response. sortList and the reverse button reorder it in
     * place, so that order lasts until the next response replaces the list.
     */
    private ArrayList<DocumentCopyList.DocumentCopy> mDataSet, mSearchResult;
    /**
     * Positions here match the keys in sortList, so position 4 must stay the due-date entry that
     * the type spinner relabels.
     */
    private List<String> mSortList;
    private ArrayAdapter<String> mSortAdapter;
    /**
     * Set once from the show_doc_draft argument. It picks the title and the document type list,
     * sets the IsDraft flag of every request, and hides the UDF filter item.
     */
    private boolean isDraftCopy = false;
    private ImageButton arrow_doc_copy_container, reverse_list;
    LinearLayout document_copy_hide_layout;
    private LinearLayout document_copy_container_layout, layout_spinner_doc_type;
    private TextView fromDateTextView, toDateTextView;
    private Animation slideUp, slideDown;
    /**
     * Sent as NumAtCard in each list request and reset to null by the clear item.
     */
    private String numAtCard;
    /**
     * UDF definitions for the current document type, null until fetched. It is set back to null
     * when the type changes, so the next filter or sort fetches the list for the new type.
     */
    private ArrayList<DocumentUDF> mDataSet_udf;
    private boolean isSortUdf = false;
    /**
     * Row cap sent as Top. The menu offers 500, 1000 and 1500, and the value is kept under
     * top_document.
     */
    private int mTopDocumentsList = 500;
    /**
     * Only affects order documents (type 2). Value 1 sends the range in the document-date fields
     * and value 2 in the due-date fields, as traced in executeTaskGetDocumentCopy.
     */
    private int mDateTypeForOrders = 2;
    /**
     * Holds 1 or 2 and is only used to tick the matching item in the sort submenu. It is kept
     * under default_arrange.
     */
    private int mSortByType = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // mContext is cached once here; every later request builder and adapter reads it.
        super.onCreate(savedInstanceState);

        mContext = getContext();
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // A missing argument bundle or key leaves isDraftCopy false.
            isDraftCopy = getArguments().getBoolean("show_doc_draft");
        }

        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity != null && activity.getSupportActionBar() != null) {
            if (isDraftCopy) {
                activity.getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Draft_copy));
            } else {
                activity.getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Document_copy));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.document_copy_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All view lookups and listeners live in initializeViews, which needs the inflated view,
        // so it runs here rather than in onCreate.
        initializeViews(view);
    }

    void initializeViews(View view) {

        // slideUp later gets a listener that hides document_copy_hide_layout when it ends, so this
        // same object drives both the first collapse and each collapse from the arrow.
        slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);

        document_copy_hide_layout = view.findViewById(R.id.document_copy_hide_layout);
        document_copy_container_layout = view.findViewById(R.id.document_copy_container_layout);

        arrow_doc_copy_container = view.findViewById(R.id.arrow_doc_copy_container);

        reverse_list = view.findViewById(R.id.reverse_list);
        // Reverses mDataSet in place and rebuilds the adapter from it.
        reverse_list.setOnClickListener(clickedView -> {
            if (mDataSet != null) {
                Collections.reverse(mDataSet);
                setItemsRecyclerAdapter(mDataSet);
            }
        });

        mFab = view.findViewById(R.id.action_button);
        doc_copy_to_date_tv = view.findViewById(R.id.doc_copy_to_date_tv);
        doc_copy_from_date_tv = view.findViewById(R.id.doc_copy_from_date_tv);
        tv_bp_name = view.findViewById(R.id.dialog_bp_name);
        tv_bp_code = view.findViewById(R.id.dialog_bp_SPropr);
        doc_due_date = view.findViewById(R.id.doc_copy_fragment_due_date);

        // isTablet comes from BaseFragment. On phones the due-date column header is hidden, though
        // the spinner listener still sets its text.
        if (!isTablet) {
            doc_due_date.setVisibility(View.GONE);
        }

        fromDateTextView = view.findViewById(R.id.dcf_from_date);
        toDateTextView = view.findViewById(R.id.dcf_to_date);

        mDocTypeSpinner = view.findViewById(R.id.spinner_doc_type);
        mSortSpinner = view.findViewById(R.id.dcf_sort_spinner);

        layout_spinner_doc_type = view.findViewById(R.id.layout_spinner_doc_type);

        // Reset on every view creation, so a recreated view starts with no card filter even though
        // the field outlives the view.
        mSelectedBP = null;

        //recyclerView
        mRecyclerView = view.findViewById(R.id.document_copy_recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The ids passed to getDocumentsList decide which types appear. The draft list leaves out
        // 6 and 41, so the same position can point at different types in the two lists.
        List<DocumentType> documentsList = DocumentType.getInstance().getDocumentsList(new Integer[]{1, 2, 3, 4, 5, 6, 8, 9, 1470000113, 10, 41, 234000031});
        List<DocumentType> documentsDraftList = DocumentType.getInstance().getDocumentsList(new Integer[]{1, 2, 3, 4, 5, 8, 9, 1470000113, 10, 234000031});
        Set<String> allowedDocumentsSet = mSettingsPreferences.getStringSet(Constants.ALLOWED_DOCUMENTS_COPY_FRAGMENT_SET, null);

        // Worked example: if all 12 types of the full list are returned, docLength is 11, so a
        // stored set of 11 or more entries turns filtering off, while a set of 3 removes those 3.
        // The draft list of 10 gives a limit of 9.
        int docLength = documentsList.size() - 1, draftLength = documentsDraftList.size() - 1;

        // Walks from the last index down, so removing an entry never shifts one still to be
        // visited. A type listed in the set is left out, as the permission screen stores the types
        // to hide. Nothing is filtered when the preference is missing or holds at least size - 1
        // entries.
        for (int i = docLength; i >= 0; i--) {
            if (allowedDocumentsSet != null && allowedDocumentsSet.size() < docLength) {
                if (allowedDocumentsSet.contains(String.valueOf(documentsList.get(i).documentType))) {
                    documentsList.remove(documentsList.get(i));
                }
            }
        }

        // Same filtering for the draft list, measured against its own length.
        for (int i = draftLength; i >= 0; i--) {
            if (allowedDocumentsSet != null && allowedDocumentsSet.size() < draftLength) {
                if (allowedDocumentsSet.contains(String.valueOf(documentsDraftList.get(i).documentType))) {
                    documentsDraftList.remove(documentsDraftList.get(i));
                }
            }
        }

        // The list is chosen once by isDraftCopy, so it cannot switch between draft and normal
        // types while this view exists.
        ArrayAdapter<DocumentType> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, isDraftCopy ? documentsDraftList : documentsList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDocTypeSpinner.setAdapter(adapter);
        // The saved value is a position, not a type id, so it points at a different type if the
        // hidden set changes the list. Draft mode always starts at 0 but still saves its picks
        // under the same key.
        mDocTypeSpinner.setSelection(!isDraftCopy ? mCurrentDocumentPreferences.getInt("doc_copy_document_type", 0) : 0);
        mDocTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also runs for the spinner's first automatic selection, which is how
                // mDocumentType gets its first value before any request is sent.
                mCurrentDocumentPreferences.edit().putInt("doc_copy_document_type", mDocTypeSpinner.getSelectedItemPosition()).apply();
                mDocumentType = adapter.getItem(position);
                mDataSet_udf = null;
                if (!isDraftCopy) {
                    // mSortList and mSortAdapter are built further down this method, and the check
                    // skips relabelling while they are missing. In draft mode the default labels
                    // stay.
                    if (mDocumentType != null && mSortList != null && mSortAdapter != null) {
                        String dueDateLabel;
                        // Types 1 and 4 get their own due-date wording. Type 2 with
                        // mDateTypeForOrders 1 labels the range as plain dates, since the request
                        // then filters by document date. Every other case, including type 2 with
                        // value 2, uses delivery-date wording.
                        if (mDocumentType.documentType == 1) {
                            dueDateLabel = getString(R.string.sort_by_validation);
                            fromDateTextView.setText(getString(R.string.common_form_validation_date));
                            toDateTextView.setText(getString(R.string.common_to_validation_date));
                        } else if (mDocumentType.documentType == 4) {
                            dueDateLabel = getString(R.string.sort_by_due_date);
                            fromDateTextView.setText(getString(R.string.common_form_due_date));
                            toDateTextView.setText(getString(R.string.common_to_due_date));
                        } else if (mDocumentType.documentType == 2 && mDateTypeForOrders == 1) {
                            dueDateLabel = getString(R.string.sort_by_delivery_date);
                            fromDateTextView.setText(getString(R.string.common_form_date));
                            toDateTextView.setText(getString(R.string.common_to_date));
                        } else if (mDocumentType.documentType == 2 && mDateTypeForOrders == 2) {
                            dueDateLabel = getString(R.string.sort_by_delivery_date);
                            fromDateTextView.setText(getString(R.string.common_form_delivery_date));
                            toDateTextView.setText(getString(R.string.common_to_delivery_date));
                        } else {
                            dueDateLabel = getString(R.string.sort_by_delivery_date);
                            fromDateTextView.setText(getString(R.string.common_form_delivery_date));
                            toDateTextView.setText(getString(R.string.common_to_delivery_date));
                        }
                        // Index 4 is the due-date sort entry, so its label follows the type while
                        // sort key 4 still compares getDocDueDate. The due-date column header gets
                        // the same label.
                        mSortList.set(4, dueDateLabel);
                        mSortAdapter.notifyDataSetChanged();
                        doc_due_date.setText(dueDateLabel);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //spinner
        mSortList = new ArrayList<>();
        mSortList.add(0, getString(R.string.common_sort_by));
        mSortList.add(1, getString(R.string.common_bp_card));
        mSortList.add(2, getString(R.string.common_bp_card_code));
        mSortList.add(3, getString(R.string.common_date));
        mSortList.add(4, getString(R.string.sort_by_delivery_date));
        mSortList.add(5, getString(R.string.sort_by_document_number));
        mSortList.add(6, getString(R.string.sort_by_document_total));
        mSortAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mSortList);
        mSortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSortSpinner.setAdapter(mSortAdapter);
        mSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry and never sorts. A selection made before any
                // response arrives is ignored, and it is not reapplied when data later comes in,
                // because the spinner does not fire again for the same position.
                if (mDataSet != null && position != 0) {
                    sortList(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //set Onclick
        view.findViewById(R.id.select_bp_card).setOnClickListener(v -> new DialogSelectBPCard(getActivity(), mDocumentType, bpCard -> {
            mSelectedBP = bpCard;
            tv_bp_name.setText(bpCard.getCardName());
            tv_bp_code.setText(mSelectedBP.getCardCode());
        }).show());

        mFab.setOnClickListener(v -> {
            // While the search view is expanded, the FAB submits the query instead of loading the
            // list.
            if (mSearchView != null && mMenuItemSearch != null && mMenuItemSearch.isActionViewExpanded()) {
                // This path and the keyboard submit in onQueryTextSubmit both honour the
                // num-at-card setting.
                if (mSettingsPreferences.getBoolean("search_by_num_at_card", false)) {
                    searchByDocumentNumberAndNumAtCard(mSearchView.getQuery().toString());
                } else {
                    searchByDocumentNumber(mSearchView.getQuery().toString());
                }
                closeSearch(mMenuItemSearch);
            } else {

                // A null card code sends the request without a card filter.
                String cardCode = mSelectedBP != null ? mSelectedBP.getCardCode() : null;

                // With force_agent_select_card_in_doc_copy set, nothing is sent until a card has
                // been chosen.
                if (mPermissionsPreferences.getBoolean("force_agent_select_card_in_doc_copy", false) && mSelectedBP == null) {
                    AppUtils.showSnackBar(mFab, getString(R.string.sales_snack_bar_select_bp_first));
                    return;
                }

                executeTaskGetDocumentCopy(cardCode);
            }
        });

        // Restored here and toggled by the open-documents menu item.
        open_documents_only_flag = mSettingsPreferences.getBoolean("show_only_open_document", false);

        String from_date = mSettingsPreferences.getString("document_copy_from_date", null);
        String to_date = mSettingsPreferences.getString("document_copy_to_date", null);

        // A saved date wins. Without one, the end date is filled by AppUtils.getTodayDate and the
        // start date is formatted from cal below.
        if (to_date == null) {
            doc_copy_to_date_tv.setText(AppUtils.getTodayDate());
        } else {
            doc_copy_to_date_tv.setText(to_date);
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.MONTH, 1);
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));

        if (from_date == null) {
            // The date views hold text in dd/MM/yyyy, the same pattern both pickers parse back.
            doc_copy_from_date_tv.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime()));
        } else {
            doc_copy_from_date_tv.setText(from_date);
        }

        view.findViewById(R.id.doc_copy_select_to_date).setOnClickListener(view12 -> {

            // Disabling the button for one second keeps a quick second tap from opening a second
            // picker.
            view12.setEnabled(false);
            view12.postDelayed(() -> view12.setEnabled(true), 1000);

            Calendar myCalendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            // If the text does not parse, the picker opens on today's date instead and the error
            // is only logged.
            try {
                Date date = sdf.parse(doc_copy_to_date_tv.getText().toString());
                Objects.requireNonNull(date);
                myCalendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // DatePickerDialog gives a zero-based month, which Calendar.MONTH also uses, so it is
            // set unchanged. The new date is shown and saved, so the next view creation restores
            // it.
            DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String new_date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(myCalendar.getTime());
                doc_copy_to_date_tv.setText(new_date);
                mSettingsPreferences.edit().putString("document_copy_to_date", new_date).apply();
            };
            new DatePickerDialog(mContext, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        });

        // Same flow for the start date, saved under document_copy_from_date.
        view.findViewById(R.id.doc_copy_select_from_date).setOnClickListener(view13 -> {

            view13.setEnabled(false);
            view13.postDelayed(() -> view13.setEnabled(true), 1000);

            Calendar myCalendar1 = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            try {
                Date date = sdf1.parse(doc_copy_from_date_tv.getText().toString());
                Objects.requireNonNull(date);
                myCalendar1.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {
                myCalendar1.set(Calendar.YEAR, year);
                myCalendar1.set(Calendar.MONTH, monthOfYear);
                myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String new_date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(myCalendar1.getTime());
                doc_copy_from_date_tv.setText(new_date);
                mSettingsPreferences.edit().putString("document_copy_from_date", new_date).apply();
            };
            new DatePickerDialog(mContext, date, myCalendar1.get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH), myCalendar1.get(Calendar.DAY_OF_MONTH)).show();

        });


        // Scheduled with 2000 through ApplicationLoader.runOnUIThread, this collapses the filter
        // panel after the view appears; the end listener on slideUp then hides
        // document_copy_hide_layout.
        ApplicationLoader.runOnUIThread(() -> {
            slideUp.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    document_copy_hide_layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            document_copy_hide_layout.startAnimation(slideUp);
            document_copy_container_layout.startAnimation(slideUp);

            // The arrow flips between 0 and 180 degrees on each collapse or expand, so its angle
            // follows the panel state.
            arrow_doc_copy_container.animate().setDuration(400).rotation(arrow_doc_copy_container.getRotation() == 0 ? 180 : 0);
            arrow_doc_copy_container.setOnClickListener(v -> {
                // GONE means collapsed, so the panel is made visible before it slides down. When
                // it is expanded, only the slide-up starts, and the hide happens in the listener
                // when the slide ends.
                if (document_copy_hide_layout.getVisibility() == View.GONE) {
                    document_copy_hide_layout.setVisibility(View.VISIBLE);
                    document_copy_hide_layout.startAnimation(slideDown);
                    document_copy_container_layout.startAnimation(slideDown);
                } else {
                    document_copy_hide_layout.startAnimation(slideUp);
                    document_copy_container_layout.startAnimation(slideUp);
                }

                arrow_doc_copy_container.animate().setDuration(400).rotation(arrow_doc_copy_container.getRotation() == 0 ? 180 : 0);
            });

        }, 2000);

        // The spinner callback fires after layout, so it sees these stored values rather than the
        // field defaults.
        mTopDocumentsList = mSettingsPreferences.getInt("top_document", mTopDocumentsList);
        mDateTypeForOrders = mSettingsPreferences.getInt("date_type_for_orders", mDateTypeForOrders);
        mSortByType = mSettingsPreferences.getInt("default_arrange", mSortByType);
    }


    /**
     * Sends the query both as DocContainNumber and as NumAtCard, for the current type and draft
     * mode only. Card, dates and UDF values are not sent.
     */
    private void searchByDocumentNumberAndNumAtCard(String query) {

        DocumentListSearchRequest documentListSearchRequest = new DocumentListSearchRequest.Builder()
                .DeviceId(AppUtils.getDeviceID(mContext))
                .FCM_Token(AppUtils.getFCMToken(mContext))
                .Location(AppUtils.getLocation(mContext))
                .Token(AppUtils.getToken(mContext))
                .DocContainNumber(query)
                .NumAtCard(query)
                .DocType(mDocumentType.documentType)
                .IsDraft(isDraftCopy)
                .build();

        // The response goes to populateListWithDocuments, just like a normal list load, so a
        // search result replaces mDataSet.
        new TaskGetDocumentCopyListSearch(mContext, this::populateListWithDocuments)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentListSearchRequest);
    }

    /**
     * A response whose Error.ErrorCode is 0 replaces mDataSet with the parsed rows. Any other code
     * shows the error JSON in a dialog and keeps the old list. Missing or malformed JSON is only
     * logged, which also leaves the list as it was. A sort chosen earlier is not reapplied to the
     * new rows.
     */
    public void populateListWithDocuments(String json) {
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final JSONObject error = jsonObject.getJSONObject("Error");

            if (error.getInt("ErrorCode") == 0) {
                DocumentCopyList documentCopyList = new DocumentCopyList();
                // parcelJSONObject is given the whole response text, not just the Error object
                // checked above.
                documentCopyList.parcelJSONObject(json);

                mDataSet = documentCopyList.getDoc_list();
                setItemsRecyclerAdapter(mDataSet);
            } else {
                AppUtils.showJsonAlertDialog(getContext(), jsonObject, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the parsed attachments to a DialogShowAttachmentsFiles as the array_attachments
     * argument. Nothing happens if the fragment has no activity or if parsing returns false.
     */
    public void showAttachmentFilesList(String json) {
        if (getActivity() != null) {
            FileAttachmentList fileAttachmentList = new FileAttachmentList();

            if (fileAttachmentList.parcelJSONObject(json)) {
                ArrayList<FileAttachment> fileAttachments = fileAttachmentList.getAttachmentsList();

                DialogShowAttachmentsFiles fragment = new DialogShowAttachmentsFiles();

                Bundle args = new Bundle();
                args.putSerializable("array_attachments", fileAttachments);

                fragment.setArguments(args);

                fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
                fragment.show(getActivity().getSupportFragmentManager(), "showAttachmentsFiles");
            }
        }
    }

    /**
     * filterList takes the sort spinner positions. The comparator runs directly on mDataSet, so
     * callers must make sure it is not null, as the spinner listener does.
     */
    public void sortList(int filterList) {
        // Keys 1 and 2 and any unknown key sort A to Z. Keys 3 to 6 sort largest or newest first,
        // because rhs is compared against lhs. Key 6 compares getVatSum. Rows whose date fails
        // dd/MM/yyyy parsing sort after all others, and Collections.sort is stable, so such rows
        // keep their previous relative order.
        Collections.sort(mDataSet, (lhs, rhs) -> {
            // A new format is built for each comparison, so no format object is shared between
            // calls.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            switch (filterList) {
                case 1:
                default:
                    return lhs.getCardName().compareTo(rhs.getCardName());
                case 2:
                    return lhs.getCardCode().compareTo(rhs.getCardCode());
                case 3:
                    return compareDatesNewestFirst(dateFormat, lhs.getDocDate(), rhs.getDocDate());
                case 4:
                    return compareDatesNewestFirst(dateFormat, lhs.getDocDueDate(), rhs.getDocDueDate());
                case 5:
                    return Integer.compare(rhs.getDocNum(), lhs.getDocNum());
                case 6:
                    return Double.compare(rhs.getVatSum(), lhs.getVatSum());
            }
        });
        setItemsRecyclerAdapter(mDataSet);
    }

    /**
     * Returns a negative value when lhs is later, so later dates come first. If both dates parse,
     * rhs.compareTo(lhs) is negative for a later lhs. If only lhs fails, Boolean.compare(true,
     * false) gives 1 and lhs goes after rhs. If both fail, it returns 0.
     */
    private static int compareDatesNewestFirst(DateFormat dateFormat, String lhsText, String rhsText) {
        Date lhsDate = null, rhsDate = null;
        try {
            lhsDate = dateFormat.parse(lhsText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            rhsDate = dateFormat.parse(rhsText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (lhsDate == null || rhsDate == null) {
            return Boolean.compare(lhsDate == null, rhsDate == null);
        }
        return rhsDate.compareTo(lhsDate);
    }

    /**
     * The open-only branch filters mDataSet rather than the argument. Every caller here passes
     * mDataSet, so both branches work on the same list. Nothing is shown when mDataSet is null or
     * the fragment has no activity.
     */
    private void setItemsRecyclerAdapter(ArrayList<DocumentCopyList.DocumentCopy> documentCopyList) {
        if (mDataSet != null && documentCopyList != null && getActivity() != null) {
            if (open_documents_only_flag) {

                ArrayList<DocumentCopyList.DocumentCopy> openDocuments = new ArrayList<>();
                for (int i = 0; i < mDataSet.size(); i++) {
                    // The status is lowercased and matched against two literal values, one of them
                    // o. Rows with any other status are left out of the shown list but stay in
                    // mDataSet.
                    if (mDataSet.get(i).getDocStatus().toLowerCase().equals("פ") || mDataSet.get(i).getDocStatus().toLowerCase().equals("o")) {
                        openDocuments.add(mDataSet.get(i));
                    }
                }

                // getActivity() is checked above, as the response may arrive after the fragment
                // has left its activity.
                mRecyclerView.setAdapter(new DocumentsCopyAdapter(Objects.requireNonNull(getActivity()), openDocuments));
            } else {
                mRecyclerView.setAdapter(new DocumentsCopyAdapter(Objects.requireNonNull(getActivity()), documentCopyList));
            }
        }
    }

    /**
     * Both date texts are sent exactly as shown, in dd/MM/yyyy, without being parsed.
     */
    private void executeTaskGetDocumentCopy(String cardCode) {

        String fromDate = doc_copy_from_date_tv.getText().toString();
        String toDate = doc_copy_to_date_tv.getText().toString();

        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }

        // Once the UDF filter dialog has been opened, its adapter holds the values the user typed,
        // so they are copied back into mDataSet_udf before sending. The cast holds because
        // openUdfDialog is the only place that sets this view's adapter.
        if (udf_recycler_view != null && udf_recycler_view.getAdapter() != null && mDataSet_udf != null) {
            mDataSet_udf = ((UDFDocumentAdapter)udf_recycler_view.getAdapter()).getDataSet();
        }

        // With disable_access_to_all_document_copys set, a request needs the current agent, whose
        // slpCode is then sent. Without an agent, only a snackbar appears.
        if (mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false) && mCurrentAgent == null) {
            AppUtils.showSnackBar(mRecyclerView, getString(R.string.sales_opportunities_activity_sales_man_not_defined));
        } else {
            // For order documents (type 2), mDateTypeForOrders 1 sends the range as FromDocDate
            // and TillDocDate, value 2 sends it as FromDueDate and TillDueDate, and any other
            // value sends neither. Every other type uses the document-date fields. UDFVal is sent
            // only while the type spinner is hidden, which openUdfDialog does.
            DocumentListRequest documentListRequest = new DocumentListRequest.Builder()
                    .DeviceId(AppUtils.getDeviceID(mContext))
                    .FCM_Token(AppUtils.getFCMToken(mContext))
                    .Location(AppUtils.getLocation(mContext))
                    .Token(AppUtils.getToken(mContext))
                    .CardCode(cardCode)
                    .DocStatus(null)
                    .DocType(mDocumentType.documentType)
                    .FromDocDate(mDocumentType.documentType == 2 && mDateTypeForOrders != 1 ? null : fromDate)
                    .FromDueDate(mDocumentType.documentType == 2 && mDateTypeForOrders == 2 ? fromDate : null)
                    .GroupCode(0)
                    .IsDraft(isDraftCopy)
                    .NumAtCard(numAtCard)
                    .OrderBy(mPermissionsPreferences.getString("order_by_udf", null))
                    .TillDocDate(mDocumentType.documentType == 2 && mDateTypeForOrders != 1 ? null : toDate)
                    .TillDueDate(mDocumentType.documentType == 2 && mDateTypeForOrders == 2 ? toDate : null)
                    .slpCode(mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false) && mCurrentAgent != null ? String.valueOf(mCurrentAgent.getSlpCode()) : null)
                    .UDFVal(mDocTypeSpinner.getVisibility() == View.GONE ? mDataSet_udf : null)
                    .Top(mTopDocumentsList)
                    .build();

            // The request runs on the thread pool, so requests can overlap, and whichever response
            // arrives last sets mDataSet.
            new TaskGetDocumentCopyList(mContext, this::populateListWithDocuments)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentListRequest);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The order arguments set each item's position. The open-documents item and the search
        // item are always shown as icons in the bar.
        menu.add(0, MenuType.CLEAN, 0, getString(R.string.common_clear));
        menu.add(0, MenuType.FILTER_BY_UDF, 2, getString(R.string.dcf_menu_sort_ufd));
        menu.add(0, MenuType.SHOW_OPEN_DOCUMENTS, 1, "").setIcon(R.drawable.ic_lock_open).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // The ticked item comes from mDateTypeForOrders. Exclusive group checking makes the pair
        // behave as radio items, and onOptionsItemSelected ticks the one picked.
        menu.addSubMenu(0, MenuType.DATE_TYPE, 3, "תאריך להזמנות");
        SubMenu DateType = menu.findItem(MenuType.DATE_TYPE).getSubMenu();
        DateType.clear();
        DateType.add(0, MenuType.BY_GENERATED_DATE, 0, getString(R.string.common_generated_date)).setCheckable(true).setChecked(mDateTypeForOrders == 1);
        DateType.add(0, MenuType.BY_DELIVERY_DATE, 0, getString(R.string.sort_by_delivery_date)).setCheckable(true).setChecked(mDateTypeForOrders == 2);
        DateType.setGroupCheckable(0, true, true);

        // A stored Top other than 500, 1000 or 1500 leaves all three items unticked.
        menu.addSubMenu(0, MenuType.MAX_AMOUNT_OF_DOCS, 3, "הצג עד TOP מסמכים");
        SubMenu MaxAmountOfDocs = menu.findItem(MenuType.MAX_AMOUNT_OF_DOCS).getSubMenu();
        MaxAmountOfDocs.clear();
        MaxAmountOfDocs.add(0, MenuType.MAX_AMOUNT_OF_DOCS_500, 0, "500").setCheckable(true).setChecked(mTopDocumentsList == 500);
        MaxAmountOfDocs.add(0, MenuType.MAX_AMOUNT_OF_DOCS_1000, 0, "1000").setCheckable(true).setChecked(mTopDocumentsList == 1000);
        MaxAmountOfDocs.add(0, MenuType.MAX_AMOUNT_OF_DOCS_1500, 0, "1500").setCheckable(true).setChecked(mTopDocumentsList == 1500);
        MaxAmountOfDocs.setGroupCheckable(0, true, true);

        menu.addSubMenu(0, MenuType.SEARCH_TYPE, 4, R.string.advanced_search);
        SubMenu SearchType = menu.findItem(MenuType.SEARCH_TYPE).getSubMenu();
        SearchType.clear();
        // The document-number item is disabled and always checked, since every search sends the
        // number. Only the NumAtCard item toggles, and its group is not exclusive, so
        // onOptionsItemSelected flips its tick itself.
        SearchType.add(0, MenuType.SEARCH_BY_DOC_NUM, 0, R.string.search_by_document_number).setCheckable(false).setChecked(true).setEnabled(false);
        SearchType.add(0, MenuType.SEARCH_BY_NUM_AT_CARD, 0, R.string.search_by_num_at_card).setCheckable(true).setChecked(mSettingsPreferences.getBoolean("search_by_num_at_card", false));
        SearchType.setGroupCheckable(0, true, false);

        // DEFAULT_ARRANGE and ARRANGE_BY_UDF form an exclusive pair, ticked from mSortByType.
        menu.addSubMenu(0, MenuType.SORT_BY_UDF, 5, mContext.getResources().getString(R.string.calendar_activity_list_sort_by));
        SubMenu sort_by_udf = menu.findItem(MenuType.SORT_BY_UDF).getSubMenu();
        sort_by_udf.clear();
        sort_by_udf.add(0, MenuType.DEFAULT_ARRANGE, 0, getString(R.string.service_calls_dialog_expenses_table_header_docNumber_tv)).setCheckable(true).setChecked(mSortByType == 1);
        sort_by_udf.add(0, MenuType.ARRANGE_BY_UDF, 0, getString(R.string.service_calls_activity_drawer_btn_udf)).setCheckable(true).setChecked(mSortByType == 2);
        sort_by_udf.setGroupCheckable(0, true, true);
    
        // Drafts get no UDF filter item.
        if (isDraftCopy) {
            menu.findItem(MenuType.FILTER_BY_UDF).setVisible(false);
        }

        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity != null && activity.getSupportActionBar() != null) {
            // The search view is only made when the action bar exists. Otherwise mSearchView and
            // mMenuItemSearch stay null, and the FAB always loads the list.
            mSearchView = new SearchView(activity.getSupportActionBar().getThemedContext());
            mSearchView.setQueryHint(getString(R.string.global_search));
            // Number-only input, to match the document-number search.
            mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            mSearchView.setMaxWidth(Integer.MAX_VALUE);

            menu.add(0, MenuType.SEARCH, 0, getString(R.string.global_search))
                    .setIcon(R.drawable.ic_search_white_24dp)
                    .setActionView(mSearchView)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (mSettingsPreferences.getBoolean("search_by_num_at_card", false)) {
                        searchByDocumentNumberAndNumAtCard(query);
                    } else {
                        searchByDocumentNumber(query);
                    }
                    closeSearch(menu.findItem(MenuType.SEARCH));
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });

            // Gaining focus shrinks the FAB, swaps in the search icon and grows it back. Losing
            // focus collapses the search, and closeSearch turns the icon back to send.
            mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    ApplicationLoader.runOnUIThread(() -> {
                        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mFab, PropertyValuesHolder.ofFloat("scaleX", 0f), PropertyValuesHolder.ofFloat("scaleY", 0f));

                        scaleAnimation.setDuration(250);

                        scaleAnimation.start();

                        scaleAnimation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mFab.setImageResource(R.drawable.ic_search_white_24dp);

                                ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mFab, PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f));

                                scaleAnimation.setDuration(250);

                                scaleAnimation.start();
                            }
                        });
                    });
                } else {
                    closeSearch(menu.findItem(MenuType.SEARCH));
                }
            });

            // Kept for the FAB, which checks whether this item is expanded.
            mMenuItemSearch = menu.findItem(MenuType.SEARCH);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Besides emptying the list, this clears the card, NumAtCard and UDF values and brings
            // the type spinner back, so the next request drops those filters.
            case MenuType.CLEAN:
                if (mDataSet != null) {
                    // The list is cleared in place and the adapter is rebuilt from it, so a
                    // filtered copy empties too.
                    mDataSet.clear();

                    // The adapter is only rebuilt when one already exists, so nothing is created
                    // if no list was ever shown.
                    if (mRecyclerView != null) {
                        if (mRecyclerView.getAdapter() != null) {
                            setItemsRecyclerAdapter(mDataSet);
                        }
                    }
                }

                mSelectedBP = null;
                tv_bp_name.setText("");
                tv_bp_code.setText("");
                numAtCard = null;
                mDocTypeSpinner.setVisibility(View.VISIBLE);
                layout_spinner_doc_type.setVisibility(View.GONE);
                mDataSet_udf = null;

                if (getActivity() != null) {
                    AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                }

                return true;

            case MenuType.FILTER_BY_UDF:
                // A cached list reopens the dialog with the values already entered; otherwise a
                // fetch for the current type starts.
                if (mDataSet_udf != null) {
                    openUdfDialog(null);
                } else {
                    new Task_Get_Document_UDF_List(getContext())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, String.valueOf(mDocumentType.documentType)});
                }
                return true;

            case MenuType.SHOW_OPEN_DOCUMENTS:
                // Toggles and saves the flag, then refilters the current mDataSet without sending
                // a new request.
                open_documents_only_flag = !open_documents_only_flag;
                mSettingsPreferences.edit().putBoolean("show_only_open_document", open_documents_only_flag).apply();
                setItemsRecyclerAdapter(mDataSet);
                return true;

            case MenuType.DEFAULT_ARRANGE:
                // Clearing order_by_udf makes the next request send no OrderBy. performClick then
                // reloads the list, or submits the search if the search view is open.
                item.setChecked(true);
                mSortByType = 1;
                mSettingsPreferences.edit().putInt("default_arrange", mSortByType).apply();
                mPermissionsPreferences.edit().putString("order_by_udf", null).apply();
                mFab.performClick();
                return true;

            case MenuType.ARRANGE_BY_UDF:
                item.setChecked(true);
                // The UDF list fetched here replaces mDataSet_udf, so values typed in the filter
                // dialog are lost and must be entered again.
                mSortByType = 2;
                mSettingsPreferences.edit().putInt("default_arrange", mSortByType).apply();

                Task_Get_Document_UDF_List task = new Task_Get_Document_UDF_List(getContext(), response -> {
                    // isSortUdf is set only for this setUdfList call, so that it does not open
                    // the filter dialog.
                    isSortUdf = true;
                    setUdfList(response);
                    isSortUdf = false;
                    // The dialog shows the fields without their values, through
                    // UDFDocWithoutValuesAdapter. Its OK button reloads the list through the FAB.
                    if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_sort_doc_by_udf, null);
                        builder.setView(dialogView)
                                .setTitle(getString(R.string.dcf_menu_sort_ufd))
                                .setPositiveButton(android.R.string.ok, null);

                        udf_sort_recycler_view = dialogView.findViewById(R.id.dcf_udf_recycler);

                        AlertDialog filter_docs_udf_dialog = builder.create();
                        // requestWindowFeature has to run before the dialog is shown, so it sits
                        // between create and show.
                        filter_docs_udf_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(filter_docs_udf_dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        filter_docs_udf_dialog.show();

                        udf_sort_recycler_view.setHasFixedSize(true);
                        udf_sort_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
                        if (mDataSet_udf != null) {
                            udf_sort_recycler_view.setAdapter(new UDFDocWithoutValuesAdapter(getActivity(), mDataSet_udf));
                        }

                        // getButton only returns the button after show, which is why the listener
                        // is set here. This replaces the default close with a dismiss followed by
                        // a reload.
                        Button positiveButton = (filter_docs_udf_dialog.getButton(AlertDialog.BUTTON_POSITIVE));
                        positiveButton.setOnClickListener(view -> {
                            filter_docs_udf_dialog.dismiss();
                            mFab.performClick();
                        });
                    }
                });

                // Passes null and the current type id, so mDocumentType must already be set.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, String.valueOf(mDocumentType.documentType)});
                return true;

            case MenuType.BY_GENERATED_DATE:
                // Only relabels the range and saves the choice. The list reloads on the next FAB
                // tap, where type 2 requests use the document-date fields.
                item.setChecked(true);
                fromDateTextView.setText(getString(R.string.common_form_date));
                toDateTextView.setText(getString(R.string.common_to_date));
                mDateTypeForOrders = 1;
                mSettingsPreferences.edit().putInt("date_type_for_orders", mDateTypeForOrders).apply();
                return true;

            case MenuType.BY_DELIVERY_DATE:
                // Value 2 makes type 2 requests send the range as due dates.
                item.setChecked(true);
                fromDateTextView.setText(getString(R.string.common_form_delivery_date));
                toDateTextView.setText(getString(R.string.common_to_delivery_date));
                mDateTypeForOrders = 2;
                mSettingsPreferences.edit().putInt("date_type_for_orders", mDateTypeForOrders).apply();
                return true;

            // The Top cap applies from the next request; the list already shown is not trimmed.
            case MenuType.MAX_AMOUNT_OF_DOCS_500:
                item.setChecked(true);
                mTopDocumentsList = 500;
                mSettingsPreferences.edit().putInt("top_document", mTopDocumentsList).apply();
                return true;

            case MenuType.MAX_AMOUNT_OF_DOCS_1000:
                item.setChecked(true);
                mTopDocumentsList = 1000;
                mSettingsPreferences.edit().putInt("top_document", mTopDocumentsList).apply();
                return true;

            case MenuType.MAX_AMOUNT_OF_DOCS_1500:
                item.setChecked(true);
                mTopDocumentsList = 1500;
                mSettingsPreferences.edit().putInt("top_document", mTopDocumentsList).apply();
                return true;

            case MenuType.SEARCH_BY_NUM_AT_CARD:
                // The group is checkable but not exclusive, so the tick is flipped by hand. Both
                // search paths read the saved boolean.
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mSettingsPreferences.edit().putBoolean("search_by_num_at_card", true).apply();
                } else {
                    item.setChecked(false);
                    mSettingsPreferences.edit().putBoolean("search_by_num_at_card", false).apply();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Same as searchByDocumentNumberAndNumAtCard, but without NumAtCard.
     */
    private void searchByDocumentNumber(String query) {

        DocumentListSearchRequest documentListSearchRequest = new DocumentListSearchRequest.Builder()
                .DeviceId(AppUtils.getDeviceID(mContext))
                .FCM_Token(AppUtils.getFCMToken(mContext))
                .Location(AppUtils.getLocation(mContext))
                .Token(AppUtils.getToken(mContext))
                .DocContainNumber(query)
                .DocType(mDocumentType.documentType)
                .IsDraft(isDraftCopy)
                .build();

        new TaskGetDocumentCopyListSearch(mContext, this::populateListWithDocuments)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentListSearchRequest);

    }

    /**
     * Collapses the search first, then shrinks the FAB, swaps its icon to send and grows it back,
     * each step lasting 250 ms, the reverse of the focus animation.
     */
    private void closeSearch(MenuItem searchMenuItem) {

        searchMenuItem.collapseActionView();

        ApplicationLoader.runOnUIThread(() -> {

            ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mFab, PropertyValuesHolder.ofFloat("scaleX", 0f), PropertyValuesHolder.ofFloat("scaleY", 0f));

            scaleAnimation.setDuration(250);

            scaleAnimation.start();

            // The listener is added after start but still receives onAnimationEnd, because the
            // animation runs for 250 ms.
            scaleAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mFab.setImageResource(R.drawable.send);

                    ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mFab, PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f));

                    scaleAnimation.setDuration(250);

                    scaleAnimation.start();
                }
            });
        });
    }

    /**
     * A non-null udfList shows newly fetched definitions, with the adapter's third argument set to
     * true. Null reuses mDataSet_udf, whose entered values were copied back in
     * executeTaskGetDocumentCopy. udf_recycler_view keeps this dialog's list so the next request
     * can read its values.
     */
    private void openUdfDialog(ArrayList<DocumentUDF> udfList){
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_dcf_filter_by_udf, null);
            builder.setView(dialogView)
                    .setTitle(getString(R.string.dcf_menu_sort_ufd))
                    .setPositiveButton(android.R.string.ok, null);

            udf_recycler_view = dialogView.findViewById(R.id.dcf_udf_recycler);

            AlertDialog filter_docs_udf_dialog = builder.create();
            filter_docs_udf_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(filter_docs_udf_dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            filter_docs_udf_dialog.show();

            udf_recycler_view.setHasFixedSize(true);
            udf_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

            if (udfList != null) {
                udf_recycler_view.setAdapter(new UDFDocumentAdapter(getActivity(), udfList, true));
            } else {
                udf_recycler_view.setAdapter(new UDFDocumentAdapter(getActivity(), new ArrayList<DocumentUDF>(), false));
                ((UDFDocumentAdapter) Objects.requireNonNull(udf_recycler_view.getAdapter())).setDataSet(mDataSet_udf);
            }

            // Hiding the type spinner is what makes executeTaskGetDocumentCopy send UDFVal.
            // Tapping the layout brings the spinner back and opens it, so UDF values stop being
            // sent.
            mDocTypeSpinner.setVisibility(View.GONE);
            layout_spinner_doc_type.setVisibility(View.VISIBLE);
            layout_spinner_doc_type.setOnClickListener(clickView -> {
                mDocTypeSpinner.setVisibility(View.VISIBLE);
                layout_spinner_doc_type.setVisibility(View.GONE);
                mDocTypeSpinner.performClick();
            });

            Button positiveButton = (filter_docs_udf_dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            // OK dismisses the dialog and reloads with the current card, calling
            // executeTaskGetDocumentCopy directly, so the FAB's search branch and its
            // card-required check are skipped.
            positiveButton.setOnClickListener(view -> {
                filter_docs_udf_dialog.dismiss();
                
                String cardCode = mSelectedBP != null ? mSelectedBP.getCardCode() : null;
                executeTaskGetDocumentCopy(cardCode);
            });
        }
    }

    /**
     * On success, rebuilds mDataSet_udf from udf_list, skipping entries that parcelJSONObject
     * rejects, and opens the filter dialog unless isSortUdf is set. A nonzero code shows ErrorCode
     * and ErrorMessage in a dialog when an activity is attached, and leaves mDataSet_udf
     * unchanged. Text that does not parse is logged and shown raw in a toast.
     */
    public void setUdfList(String read) {
        try {
            final JSONObject jsonObject = new JSONObject(read);
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {

                mDataSet_udf = new ArrayList<>();

                JSONArray udf_list = jsonObject.getJSONArray("udf_list");

                for (int i = 0; i < udf_list.length(); i++) {
                    DocumentUDF udf = new DocumentUDF();

                    if (udf.parcelJSONObject(udf_list.get(i).toString())) {
                        mDataSet_udf.add(udf);
                    }
                }

                if (!isSortUdf)
                    openUdfDialog(mDataSet_udf);

            } else if (getActivity() != null) {
                new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle("ErrorCode: " + jsonObject.getJSONObject("Error").getInt("ErrorCode"))
                        .setMessage(jsonObject.getJSONObject("Error").getString("ErrorMessage"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), read, Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Menu item ids. Submenu items use the parent id times ten plus a number: 3 gives 31 and 32, 4
     * gives 41 to 43, and 5 gives 51 and 52. SEARCH is -1, so it matches no other id.
     */
    public static class MenuType {
        public static final int CLEAN = 0;
        public static final int FILTER_BY_UDF = 1;
        public static final int SHOW_OPEN_DOCUMENTS = 2;
        public static final int DATE_TYPE = 3;
        public static final int MAX_AMOUNT_OF_DOCS = 4;
        public static final int SEARCH_TYPE = 5;
        public static final int SORT_BY_UDF = 6;
        public static final int ARRANGE_BY_UDF = 7;
        public static final int DEFAULT_ARRANGE = 8;

        public static final int BY_GENERATED_DATE = 31;
        public static final int BY_DELIVERY_DATE = 32;
        public static final int MAX_AMOUNT_OF_DOCS_500 = 41;
        public static final int MAX_AMOUNT_OF_DOCS_1000 = 42;
        public static final int MAX_AMOUNT_OF_DOCS_1500 = 43;
        public static final int SEARCH_BY_DOC_NUM = 51;
        public static final int SEARCH_BY_NUM_AT_CARD = 52;

        public static final int SEARCH = -1;
    }
}
