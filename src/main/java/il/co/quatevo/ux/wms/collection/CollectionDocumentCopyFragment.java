/*
 * Lists open documents of one of two types, optionally filtered by a business partner card and a
 * from/to date range, and shows them in a RecyclerView. The spinner sets mDocumentType, and every
 * fetch path reads it to choose between the document copy tasks (type 2) and the stock transfer
 * tasks (type 1250000001). The floating button runs a date-range fetch. While the toolbar search
 * is expanded, the button instead searches by document number, as submitting the query does. Each
 * reply's "Doc_list" JSON array is parsed into mDataSet, keeping entries whose lower-cased
 * DocStatus is "o" or one other single-character code, and a new adapter is set over the kept
 * rows. The chosen spinner position and both dates are saved in preferences and restored when the
 * view is built.
 */
package il.co.quatevo.ux.wms.collection;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CollectionDocumentCopyAdapter;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentListRequest;
import il.co.quatevo.old_lib.objects.DocumentListSearchRequest;
import il.co.quatevo.old_lib.tasks.TaskGetDocumentCopyList;
import il.co.quatevo.old_lib.tasks.TaskGetDocumentCopyListSearch;
import il.co.quatevo.old_lib.tasks.stock_transfer.StockTransferRequest;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskGetStockTransferList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionDocumentCopyFragment extends BaseFragment
{
    /**
     * Captured in onCreate and used for the layout manager, the spinner adapter, the date dialogs,
     * the AppUtils device fields and the tasks.
     */
    private Context mContext;

    private RecyclerView mRecyclerView;
    /**
     * Rows shown by the list, shared by every fetch path and the Clear action. Replies replace it
     * with a new list. Clear and the transfer paths empty it in place, so the current adapter
     * shows no rows.
     */
    private ArrayList<CollectionObj> mDataSet;
    /**
     * Its click starts a fetch. Its icon switches between search and send as the toolbar search
     * opens and closes.
     */
    public FloatingActionButton mFab;

    /**
     * Show the chosen partner's name and code. Clear blanks them, and a search started from the
     * button sets them to hint texts.
     */
    private TextView tv_bp_name, tv_bp_code;

    /**
     * Hold the range end and start as text. The pickers write them as dd/MM/yyyy and parse them
     * back for their first day, and the requests send the text as-is.
     */
    private TextView doc_copy_to_date_tv;
    private TextView doc_copy_from_date_tv;

    private Spinner mDocTypeSpinner;

    /**
     * Assigned only by the spinner listener. The search and button handlers read its documentType
     * without a null check, so they rely on that listener having run first.
     */
    private DocumentType mDocumentType;

    /**
     * Null means no card code is set on a request. While it is null, a force-select permission
     * blocks the fetch.
     */
    private BPCard mSelectedBP;

    /**
     * Labels for the range, reset to their default strings whenever a type is selected.
     */
    private TextView fromDateTextView;
    private TextView toDateTextView;

    /**
     * Created in onCreateOptionsMenu and null until the menu is built, which the button handler
     * checks before reading the query.
     */
    private SearchView mSearchView;
    private LinearLayout layout_spinner_doc_type;
    private LinearLayout collectionContainerLayout;

    /**
     * Id of the search item, kept apart from the Clear item's id 0 so onOptionsItemSelected
     * handles only Clear and findItem can locate the search item.
     */
    private final int mMenuSearch = -1;
    /**
     * Cached so the button handler can test whether the search view is expanded and collapse that
     * same item.
     */
    private MenuItem mMenuItemSearch;

    /**
     * The system needs a public no-argument constructor to recreate the fragment.
     */
    public CollectionDocumentCopyFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken here so it is ready before the view is built. The fragment is attached by
        // onCreate, so getContext() returns its host.
        mContext = getContext();
        getArguments();

        // The title is set only when the host has a support action bar. The cast assumes the host
        // is an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_COLLECTION));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this, onCreateOptionsMenu is never called, so neither the Clear item nor the
        // search item would appear.
        setHasOptionsMenu(true);
        return inflater.inflate( R.layout.fragment_collection_doc_copy , container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Looks views up in the inflated layout, so it must run after inflation and before any
        // click reaches the handlers it installs.
        initializeViews (view);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater)
    {
        // The Clear item uses id 0, which onOptionsItemSelected matches. Its order 1 places it
        // after the search item, which has order 0.
        menu.add(0, 0, 1, getString(R.string.common_clear))
                .setIcon(R.drawable.ic_delete_white_24dp)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if ( activity != null && activity.getSupportActionBar() != null )
        {
            // Uses the action bar's themed context so the view matches the toolbar. Without an
            // action bar no SearchView is created, and the search item gets no action view.
            mSearchView = new SearchView(activity.getSupportActionBar().getThemedContext());

            mSearchView.setQueryHint(getString(R.string.global_search));
            // Numeric keyboard because the query is a document number, which the transfer search
            // parses as an int.
            mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Lifts the default width cap so the expanded view can fill the toolbar.
            mSearchView.setMaxWidth(Integer.MAX_VALUE);

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // Type 2 goes to the document copy search and 1250000001 to the transfer
                    // search. Any other type runs no search, but the search still closes.
                    if (mDocumentType.documentType == 2 )
                    {
                        searchDocumentCopyByDocumentNumber(query);
                    }
                    else if (mDocumentType.documentType == 1250000001 ){
                        searchTransferCopyListByDocNumber(query);
                    }

                    // Collapses the search and plays the icon swap back to send. Returning false
                    // leaves the SearchView's own submit handling in place.
                    closeSearch(menu.findItem( mMenuSearch ));
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // Typing runs nothing; a search starts only on submit or from the button.
                    return false;
                }
            });

            // Gaining focus turns the floating button into a search button. Losing focus closes
            // the search, the same as submitting.
            mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) ->
            {
                if (hasFocus)
                {
                    ApplicationLoader.runOnUIThread(() ->
                    {
                        // Shrinks the button to zero scale over 250 ms and swaps its icon to
                        // search at the end, then grows it back over another 250 ms, so the swap
                        // happens while it is invisible.
                        @SuppressLint("Recycle") ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mFab,
                                PropertyValuesHolder.ofFloat("scaleX", 0.0f),
                                PropertyValuesHolder.ofFloat("scaleY", 0.0f));
                        anim.setDuration(250);
                        anim.start();
                        // The listener is added after start() and still fires, because the
                        // animation ends on a later frame.
                        anim.addListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                mFab.setImageResource(R.drawable.ic_search_white_24dp);
                                @SuppressLint("Recycle") ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mFab,
                                        PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                                        PropertyValuesHolder.ofFloat("scaleY", 1.0f));
                                anim.setDuration(250);
                                anim.start();
                            }
                        });

                    });
                }
                else
                {
                    closeSearch(menu.findItem( mMenuSearch ));
                }
            });

        }

        // Order 0 places search before Clear. COLLAPSE_ACTION_VIEW shows the icon first and
        // expands it into the SearchView on tap.
        menu.add(0, mMenuSearch, 0, getString(R.string.global_search))
                .setIcon(R.drawable.ic_search_white_24dp)
                .setActionView(mSearchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The button handler needs this same item to test isActionViewExpanded and to pass to
        // closeSearch.
        mMenuItemSearch = menu.findItem(mMenuSearch);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only id 0 (Clear) is handled here; the search item (id -1) and any others go to the
        // superclass.
        switch (item.getItemId())
        {
            // Clear action:
            case 0:
                // Empties the shared list in place and refreshes the current adapter, so the
                // screen shows no rows.
                if (mDataSet !=null)
                {
                    mDataSet.clear();
                    if(mRecyclerView!= null && mRecyclerView.getAdapter() != null )
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }

                // With no partner, the next fetch sends no card code. The name and code views are
                // blanked rather than set to the hint texts.
                mSelectedBP = null;
                tv_bp_name.setText("");
                tv_bp_code.setText("");

                mDocTypeSpinner.setVisibility(View.VISIBLE);
                layout_spinner_doc_type.setVisibility(View.GONE);

                // Hides the keyboard from whichever view holds focus, such as the search field.
                if (getActivity() != null)
                    AppUtils.hideKeyboard(getActivity().getCurrentFocus());
                return true;
        }

        // Other actions are handled by the superclass
        return super.onOptionsItemSelected(item);

    }

    /**
     * Finds the views, fills the type spinner and restores the saved choices. It then installs the
     * listeners for type selection, partner selection, both date pickers and the floating button.
     * No fetch runs until the button or the search is used.
     */
    void initializeViews( View view )
    {
        collectionContainerLayout = view.findViewById( R.id.document_copy_container_layout );

        mFab = view.findViewById(R.id.action_button);

        doc_copy_to_date_tv = view.findViewById(R.id.doc_copy_to_date_tv);
        doc_copy_from_date_tv = view.findViewById(R.id.doc_copy_from_date_tv);

        tv_bp_name = view.findViewById(R.id.dialog_bp_name);
        tv_bp_code = view.findViewById(R.id.dialog_bp_SPropr);

        mDocTypeSpinner = view.findViewById(R.id.spinner_doc_type) ;
        fromDateTextView = view.findViewById(R.id.dcf_from_date);
        toDateTextView = view.findViewById(R.id.dcf_to_date);

        layout_spinner_doc_type = view.findViewById(R.id.layout_spinner_doc_type);

        mSelectedBP = null;

        mRecyclerView = (RecyclerView) view.findViewById(R.id.document_copy_recycler);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager( new LinearLayoutManager(mContext ) );


        // The spinner offers only the two type codes this screen handles. ArrayAdapter shows each
        // DocumentType through its toString.
        List<DocumentType> docTypeList= DocumentType.getInstance().getDocumentsList(
                new Integer[] {2
                        , 1250000001});


        ArrayAdapter<DocumentType> adapter= new ArrayAdapter<DocumentType>(mContext, android.R.layout.simple_spinner_item,docTypeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDocTypeSpinner.setAdapter(adapter);

        // The saved value is a spinner position, not a type code, so it is restored with
        // setSelection. The default 0 selects the first entry.
        int type = mCurrentDocumentPreferences.getInt("collection_document_type", 0);
        mDocTypeSpinner.setSelection(type);

        mDocTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Saves the position so the next visit reopens on the same type.
                mCurrentDocumentPreferences.edit()
                        .putInt("collection_document_type",mDocTypeSpinner.getSelectedItemPosition())
                        .apply();

                // The only assignment of mDocumentType; every fetch and search path branches on
                // its documentType.
                mDocumentType = adapter.getItem(position);

                if (mDocumentType != null) {
                    fromDateTextView.setText(getString(R.string.common_form_date));
                    toDateTextView.setText(getString(R.string.common_to_date));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Select business partner card button:
        view.findViewById(R.id.select_bp_card).setOnClickListener((v) ->
        {
            // Show the dialog for bp selection
            new DialogSelectBPCard( getActivity(), (selectedBpCard) ->
            {
                // The next fetch sends this card's code, and it satisfies both force-select
                // permission checks.
                mSelectedBP = selectedBpCard;
                tv_bp_name.setText( mSelectedBP.getCardName() );
                tv_bp_code.setText( mSelectedBP.getCardCode() );

            }).show();
        });

        // Range saved from earlier picker choices. Null means the date was never picked, so the
        // defaults below are used.
        String fromDate = mSettingsPreferences.getString("document_copy_from_date", null);
        String toDate = mSettingsPreferences.getString("document_copy_to_date", null);


        // With no saved end date the range ends today.
        if (toDate == null )
            doc_copy_to_date_tv.setText( AppUtils.getTodayDate());
        else
            doc_copy_to_date_tv.setText(toDate);


        // Default "from" date: early in the current year
        Calendar cal = Calendar.getInstance();
        // Sets day-of-year 1, then month index 1. Calendar resolves the date from the day of the
        // year, which was set while the day of the month was not, so the month is not used: the
        // default "from" date is 1 January of the current year, shown as 01/01/yyyy.
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.MONTH, 1);
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));

        // With no saved start date the 1 January default is shown. It is saved only once the user
        // picks a date.
        if (fromDate ==null)
        {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            doc_copy_from_date_tv.setText(sdf.format(cal.getTime()));
        }
        else{
            doc_copy_from_date_tv.setText(fromDate);
        }


        // "To" date picker DatePicker:
        view.findViewById( R.id.doc_copy_select_to_date ).setOnClickListener((dateSelectionButton ) -> {
            // Disables the button for 1000 ms so a double tap cannot open two date dialogs.
            dateSelectionButton.setEnabled(false);
            dateSelectionButton.postDelayed(() -> dateSelectionButton.setEnabled(true), 1000);

            final Calendar calendar = Calendar.getInstance();

            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            try
            {
                // Opens the picker on the shown date. If the text does not parse as dd/MM/yyyy,
                // the calendar stays at the current date.
                calendar.setTime(Objects.requireNonNull(sdf.parse(doc_copy_to_date_tv.getText().toString())));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            new DatePickerDialog(mContext, (datePickerDialog, year, month, day) ->
            {
                // Set year, month and day on the date calendar:
                calendar.set(Calendar.YEAR, year);
                // The dialog's month is 0-based, the same as Calendar.MONTH, so it is set
                // directly. Picking 5 March gives month 2 and the text 05/03/yyyy.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String selectedDate = sdf2.format(calendar.getTime());

                doc_copy_to_date_tv.setText(selectedDate);
                // Saved under document_copy_to_date so the range survives to the next view build.
                mSettingsPreferences.edit().putString("document_copy_to_date", selectedDate).apply();
            },

                    // Default to the currently shown date:
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // "From" date picker DatePicker:
        view.findViewById( R.id.doc_copy_select_from_date ).setOnClickListener((dateSelectionButton ) -> {
            // Same double-tap guard as the to-date button.
            dateSelectionButton.setEnabled(false);
            dateSelectionButton.postDelayed(() -> dateSelectionButton.setEnabled(true), 1000);

            final Calendar calendar = Calendar.getInstance();

            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            try
            {
                calendar.setTime(Objects.requireNonNull(sdf.parse(doc_copy_from_date_tv.getText().toString())));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            new DatePickerDialog(mContext, (datePickerDialog, year, month, day) ->
            {
                // Set year, month and day on the date calendar:
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String selectedDate = sdf2.format(calendar.getTime());

                doc_copy_from_date_tv.setText(selectedDate);
                // Saved under document_copy_from_date and read back on the next view build.
                mSettingsPreferences.edit().putString("document_copy_from_date", selectedDate).apply();

            },

                    // Default to the currently shown date:
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });


        // While the search is expanded, the button submits the query. Otherwise it runs the
        // date-range fetch for the selected type.
        mFab.setOnClickListener((v) ->
        {
            if (mSearchView != null
                    && mMenuItemSearch != null
                    && mMenuItemSearch.isActionViewExpanded()) {

                if (mDocumentType.documentType == 2) {
                    searchDocumentCopyByDocumentNumber( mSearchView.getQuery().toString());

                    // The number search for type 2 sends no card code, so the partner is dropped
                    // and the views show the not-selected hints.
                    if (mSelectedBP != null) {
                        mSelectedBP = null;
                        tv_bp_code.setText(mContext.getResources().getString(R.string.common_hint_bp_card_not_selected));
                        tv_bp_name.setText(mContext.getResources().getString(R.string.common_hint_tap_to_select_bp_card));
                    }
                }else if (mDocumentType.documentType == 1250000001 ){
                    searchTransferCopyListByDocNumber( mSearchView.getQuery().toString());

                    // Runs after the transfer search has already copied mSelectedBP's card code
                    // into its request, so that one search still filters by the old partner. Only
                    // later fetches go without one.
                    if (mSelectedBP != null)
                    {
                        mSelectedBP = null;
                        tv_bp_code.setText(mContext.getResources().getString(R.string.common_hint_bp_card_not_selected));
                        tv_bp_name.setText(mContext.getResources().getString(R.string.common_hint_tap_to_select_bp_card));
                    }
                }

                // Collapses the search and restores the send icon, then returns so the date-range
                // fetch below does not also start.
                closeSearch( mMenuItemSearch );
                return;
            }

            // Null when no partner is chosen, in which case no card code is set on the request.
            String companyCode =  mSelectedBP != null ? mSelectedBP.getCardCode() : null;

            // Check some already defined permissions:
            if (mPermissionsPreferences.getBoolean("force_agent_select_card_in_doc_copy", false) && mSelectedBP == null)
            {
                // With force_agent_select_card_in_doc_copy on, no fetch of either type starts
                // until a partner is chosen.
                AppUtils.showSnackBar(mFab, getString(R.string.sales_snack_bar_select_bp_first));
                return;
            }

       // Type 2 goes to the document copy list task and 1250000001 to the stock transfer list. The
       // transfer path has its own partner permission check.
       if ( mDocumentType.documentType == 2)
            executeTaskGetDocumentCopy( companyCode );
         else if ( mDocumentType.documentType == 1250000001  )
            executeTaskStockRequest();

        });
    }

    // Execution code when fab is clicked:
    private void executeTaskGetDocumentCopy( String companyCode )
    {
        // Get current preferences for "to" and "from" dates:
        final String commonFromDate = doc_copy_from_date_tv.getText().toString();
        // Both dates are sent as shown. For type 2 they fill the request's due-date fields; any
        // other type would send them as document dates instead.
        final String commonToDate = doc_copy_to_date_tv.getText().toString();

        // Hides the keyboard before the request starts.
        if (getActivity() != null)
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());



        // Check if accesss to all document copys is disabled -> In this case the agent must be defined
        if ( mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false) && mCurrentAgent == null)
        {
            // When the permission restricting access to all copies is on, the current agent
            // inherited from BaseFragment is required, because its slpCode goes into the request
            // below.
            AppUtils.showSnackBar(mRecyclerView, getString(R.string.sales_opportunities_activity_sales_man_not_defined));
            return;
        }

        // Create task for retrieving documents:
        DocumentListRequest task_data = new DocumentListRequest.Builder()

                // Bind fields for DeviceRequest:
                .DeviceId(AppUtils.getDeviceID(mContext))
                .FCM_Token(AppUtils.getFCMToken(mContext))
                .Location(AppUtils.getLocation(mContext))
                .Token(AppUtils.getToken(mContext))

                // Bind other fields:
                .CardCode(companyCode)
                .DocStatus(null)
                .DocType(mDocumentType.documentType)
                .FromDocDate(mDocumentType.documentType != 2 ? commonFromDate : null) // Doc dates for types other than 2
                .FromDueDate( mDocumentType.documentType == 2 ? commonFromDate : null) // Due dates for type 2
                .GroupCode(0)
                .IsDraft(false)
                .NumAtCard(null)
                .TillDocDate(mDocumentType.documentType != 2 ? commonToDate : null) // Doc dates for types other than 2
                .TillDueDate(mDocumentType.documentType == 2 ? commonToDate : null) // Due dates for type 2

                // Concat slpCode only if the disable_access_to_all_document_copys permission is enabled:
                .slpCode(mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false)
                        && mCurrentAgent != null ? String.valueOf(mCurrentAgent.getSlpCode()) : null)
                .UDFVal(null)
                .Top(500)
                .build();

        // Execute the task:
       TaskGetDocumentCopyList taskGetDocumentCopyList = new TaskGetDocumentCopyList(mContext, this::populateListWithDocuments);
       // Runs on the shared thread pool, so it can overlap other tasks. populateListWithDocuments
       // receives the reply string.
       taskGetDocumentCopyList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task_data);
    }

    // Execution code when fab is clicked:
    private void executeTaskStockRequest()
    {

        // Empties the current rows before the request, so an empty or failed reply does not leave
        // the previous results on screen.
        if (mDataSet !=null && mRecyclerView!= null &&mRecyclerView.getAdapter() != null )
        {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        // if the company selection is required and the business partner isn't already selected... don't start task
        if (mDocumentType.documentType == 1250000001 &&
                mPermissionsPreferences.getBoolean("force_agent_select_card_in_doc_transfer_request_copy",false) && mSelectedBP == null )
        {
            // Transfer lists have their own permission,
            // force_agent_select_card_in_doc_transfer_request_copy. It is checked after the clear,
            // so the rows are already empty when the snackbar appears.
            AppUtils.showSnackBar(mRecyclerView, getString(R.string.sales_snack_bar_select_bp_first));
            return;
        }

        // No slpCode is sent for transfers, and both date texts go in as document dates, unlike
        // the document copy request, which chooses due or document date fields.
        StockTransferRequest stockTransferRequest = new StockTransferRequest.Builder()

                .cardCode( mSelectedBP != null ? mSelectedBP.getCardCode() : null)
                .docType(mDocumentType.documentType)
                .fromDocDate(doc_copy_from_date_tv.getText().toString())
                .isDraft(false)
                .tillDocDate(doc_copy_to_date_tv.getText().toString())
                .slpCode(null)
                .build();



        // A reply that arrives when the fragment has no activity is dropped. A missing or empty
        // "Doc_list" leaves mDataSet unchanged, so the empty-list snackbar shows.
        TaskGetStockTransferList taskGetDocumentCopyList = new TaskGetStockTransferList(mContext, result ->
        {
            // A reply that comes after the user left the screen is dropped.
            if (getActivity() == null)
                return;

            try{
                JSONArray array = null;
                // Text that is not valid JSON throws JSONException, which is only printed. The
                // screen keeps the emptied list and shows no message.
                JSONObject jsonData = new JSONObject(result);
                if (!jsonData.isNull("Doc_list"))
                    array = jsonData.getJSONArray("Doc_list");

                if (array != null && array.length()>0)
                {
                    // A fresh list replaces mDataSet, so the new adapter gets only this reply's
                    // rows.
                    mDataSet = new ArrayList<CollectionObj>();

                    for (int i = 0; i < array.length(); i++)
                    {
                        Gson gson = new Gson();
                        CollectionObj copobj = gson.fromJson(array.get(i).toString(), CollectionObj.class);

                        // Keeps entries whose lower-cased DocStatus is "o" or the other
                        // single-character code. For statuses O, c, o, two rows are kept. If every
                        // entry is dropped, the list stays empty and the snackbar shows.
                        if (copobj.DocStatus.toLowerCase().equals("פ") || copobj.DocStatus.toLowerCase().equals("o") )
                            mDataSet.add(copobj);
                    }
                }

                // Only a non-empty list gets a new adapter; otherwise the previous adapter stays
                // with whatever its list holds.
                if (mDataSet != null && !mDataSet.isEmpty())
                    setStockRequestAdapter(mDataSet);
                else
                    AppUtils.showSnackBar(mFab, getString(R.string.common_empty_list));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } );
        // Same thread pool as the document copy task.
        taskGetDocumentCopyList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stockTransferRequest);
    }


        //Document Copy quick search
        private void searchDocumentCopyByDocumentNumber(String anyNumberToSearch)
        {
            // Searches by number only: no card code, dates or agent go into this request. The
            // reply goes through the same populateListWithDocuments as the date-range fetch.
            DocumentListSearchRequest task_data = new DocumentListSearchRequest.Builder()

                    // Fill the document copy list search request with required data
                    .DeviceId(AppUtils.getDeviceID(mContext))
                    .FCM_Token(AppUtils.getFCMToken(mContext))
                    .Location(AppUtils.getLocation(mContext))
                    .Token(AppUtils.getToken(mContext))

                    // Bind the searched number
                    .DocContainNumber(anyNumberToSearch)

                    .DocType(mDocumentType.documentType)
                    .IsDraft(false)

                    .build();

            // Execute the task:
            TaskGetDocumentCopyListSearch taskGetDocumentCopyListSearch = new TaskGetDocumentCopyListSearch(mContext, this::populateListWithDocuments);
            // The current rows are not cleared first; they are replaced when a success reply is
            // parsed.
            taskGetDocumentCopyListSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task_data);

        }

        /**
         * The stock transfer counterpart of the number search. It reuses the transfer request with
         * docNum added and keeps the partner and date range of the main filter.
         */
        private void searchTransferCopyListByDocNumber(String anyNumberToSearch){

            int docNumber = 0;
            try {
                // Text that is not a whole number within int range leaves docNumber at 0. For
                // example, "1234" gives 1234, but "99999999999" overflows int, throws, and sends
                // 0.
                docNumber = Integer.valueOf(anyNumberToSearch);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Same in-place clear and permission check as executeTaskStockRequest, in the same
            // order.
            if (mDataSet !=null && mRecyclerView!= null && mRecyclerView.getAdapter() != null)
            {
                mDataSet.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

            if (mDocumentType.documentType == 1250000001 &&
                    mPermissionsPreferences.getBoolean("force_agent_select_card_in_doc_transfer_request_copy",false) && mSelectedBP == null )
            {
                AppUtils.showSnackBar(mRecyclerView, getString(R.string.sales_snack_bar_select_bp_first));
                return ;
            }

            StockTransferRequest stockTransferRequest = new StockTransferRequest.Builder()

                    .cardCode( mSelectedBP != null ? mSelectedBP.getCardCode() : null)
                    .docNum(docNumber)
                    .docType(mDocumentType.documentType)
                    .fromDocDate(doc_copy_from_date_tv.getText().toString())
                    .isDraft(false)
                    .tillDocDate(doc_copy_to_date_tv.getText().toString())
                    .slpCode(null)
                    .build();


            // Same parsing, status filter and empty-list handling as the transfer fetch callback.
            TaskGetStockTransferList taskGetDocumentCopyList = new TaskGetStockTransferList(mContext, result ->
            {
                if (getActivity() == null)
                    return;

                try{
                    JSONArray array = null;
                    JSONObject jsonData = new JSONObject(result);
                    if (!jsonData.isNull("Doc_list"))
                        array = jsonData.getJSONArray("Doc_list");

                    if (array != null && array.length()>0)
                    {
                        mDataSet = new ArrayList<CollectionObj>();

                        for (int i = 0; i < array.length(); i++)
                        {
                            Gson gson = new Gson();
                            CollectionObj copobj = gson.fromJson(array.get(i).toString(), CollectionObj.class);

                            if (copobj.DocStatus.toLowerCase().equals("פ") || copobj.DocStatus.toLowerCase().equals("o") )
                                mDataSet.add(copobj);
                        }
                    }

                    if (mDataSet != null && !mDataSet.isEmpty())
                        setStockRequestAdapter(mDataSet);
                    else
                        AppUtils.showSnackBar(mFab, getString(R.string.common_empty_list));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } );

            taskGetDocumentCopyList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stockTransferRequest);
        }

    /**
     * Collapses the given search item, then shrinks the button, swaps its icon to send and grows
     * it back, 250 ms each way. menuItem must be non-null; callers pass the item found by id -1.
     */
    private void closeSearch(MenuItem menuItem)
    {
        menuItem.collapseActionView();
        ApplicationLoader.runOnUIThread(() ->
        {
            @SuppressLint("Recycle") ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mFab,
                    PropertyValuesHolder.ofFloat("scaleX", 0.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.0f));
            anim.setDuration(250);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    mFab.setImageResource(R.drawable.send);
                    @SuppressLint("Recycle") ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(mFab,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f));
                    anim.setDuration(250);
                    anim.start();
                }
            });

        });
    }

        //Handles the received document list response
        public void populateListWithDocuments( String response )
        {
            // Reply handler for both document copy tasks. It returns when the fragment has no
            // activity, because building the adapter below needs one.
            if (getActivity() == null)
                return;

            // Set before parsing, so a success reply without "Doc_list" still gives an empty
            // adapter and clears the old rows.
            mDataSet = new ArrayList<CollectionObj>();

            try
            {
                // A reply without an "Error" object or its ErrorCode throws JSONException, which
                // is only printed. ErrorCode 0 takes the success path. Any other value shows the
                // reply in an alert dialog and leaves the current rows in place.
                JSONObject jsonObject = new JSONObject(response);

                // Depending on the error code, proceed with current execution of show error message:
                if ( jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0 )
                {
                    JSONArray array = null;

                    if (!jsonObject.isNull("Doc_list"))
                        array = jsonObject.getJSONArray("Doc_list");

                    // Get the docs array and populate the list with it:

                    if (array != null && array.length() > 0 ) {

                        // Replaces the list set above. Kept entries are flagged with
                        // setOrder(true), which the transfer paths do not do.
                        mDataSet = new ArrayList<CollectionObj>();

                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            CollectionObj copobj = gson.fromJson(array.get(i).toString(), CollectionObj.class);

                            // Same status rule as the transfer lists.
                            if (copobj.DocStatus.toLowerCase().equals("פ") || copobj.DocStatus.toLowerCase().equals("o") ) {
                                copobj.setOrder(true);
                                mDataSet.add(copobj );
                            }

                        }


                        }

                    // Runs for every success reply, empty or not, so the rows shown match the
                    // latest success.
                    setDocCopyRecyclerAdapter(mDataSet);
                }
                else
                {
                    AppUtils.showJsonAlertDialog(getContext(), jsonObject, true);
                }
            }

            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    // Show filtered orders list
        private void setDocCopyRecyclerAdapter(ArrayList<CollectionObj> usersList)
        {
            // The callers shown pass mDataSet itself, so the adapter and the field share one list,
            // which Clear later empties in place.
            if (mDataSet != null && usersList != null)
            {
                // Requires an attached activity. A response that arrives after the fragment is
                // detached returns before it gets here.
                mRecyclerView.setAdapter(new CollectionDocumentCopyAdapter((Activity) Objects.requireNonNull(getActivity()) , usersList));
            }
        }

        /**
         * Same as setDocCopyRecyclerAdapter without the mDataSet check; the callers shown pass
         * only a non-empty list.
         */
        private void setStockRequestAdapter(ArrayList<CollectionObj> usersList)
        {
            if (usersList != null)
            {
                mRecyclerView.setAdapter(new CollectionDocumentCopyAdapter((Activity) Objects.requireNonNull(getActivity()) , usersList));
            }
        }
}
