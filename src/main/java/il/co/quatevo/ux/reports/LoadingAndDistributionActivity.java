/*
 * Lets the user pick a date range, a BP group and a document type, then fetches the matching
 * loading-and-distribution rows in the background and lists them. onCreate starts the BP group
 * request, fills both dates with today and fills the document-type spinner. The group spinner gets
 * items only when on_Get_BPCard_Group_List_Finished receives a parsable response. Both date cards
 * share one picker, and date_flag records which card opened it so onDateSet writes to the right
 * field. The action button runs the list request, whose callback replaces the list contents and
 * installs a new adapter.
 */
package il.co.quatevo.ux.reports;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.LoadingAndDistributionAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocTypeObject;
import il.co.quatevo.old_lib.objects.BPCardGroup;
import il.co.quatevo.old_lib.objects.BPCardGroupList;
import il.co.quatevo.old_lib.objects.LoadingAndDistributionList;
import il.co.quatevo.old_lib.tasks.Task_Get_BPCard_Group_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Loading_And_Distribution_List;

import java.util.ArrayList;
import java.util.Calendar;

public class LoadingAndDistributionActivity extends BaseActivity implements
        Task_Get_Loading_And_Distribution_List.Post_Run_Callback,
        Task_Get_BPCard_Group_List.Post_Run_Callback,
        DatePickerDialog.OnDateSetListener {

    private TextView fromDate, tillDate;
    private CardView fromDate_cv, tillDate_cv;
    private FloatingActionButton action_btn;
    private Spinner groupCodeSpinner, documentTypeSpinner;
    private BPCardGroupList bp_group_list;
    private RecyclerView recyclerView;
    private LoadingAndDistributionAdapter distributionAdapter;
    private LoadingAndDistributionList loadingAndDistributionList;
    /**
     * Recreated on every press of the action button.
     */
    private Task_Get_Loading_And_Distribution_List distributionList;
    /**
     * Created once and run from onCreate.
     */
    private Task_Get_BPCard_Group_List bpCardGroupList;
    /**
     * Holds DocTypeObject entries whose codes are sent as the document-type argument.
     */
    private ArrayList docTypeList;

    /**
     * 1 means the from-date card opened the picker and 2 the till-date card; onDateSet ignores the
     * date for any other value.
     */
    private int date_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_and_distribution_activity);

        Constants.initializeDrawer(this);

        fromDate = findViewById(R.id.loading_and_distribution_activity_from_date_tv);
        tillDate = findViewById(R.id.loading_and_distribution_activity_till_date_tv);

        fromDate_cv = findViewById(R.id.loading_and_distribution_activity_from_date_cv);
        tillDate_cv = findViewById(R.id.loading_and_distribution_activity_till_date_cv);

        action_btn = findViewById(R.id.loading_and_distribution_activity_action_button);

        groupCodeSpinner = findViewById(R.id.loading_and_distribution_activity_group_type);
        documentTypeSpinner = findViewById(R.id.loading_and_distribution_activity_document_type);

        recyclerView = findViewById(R.id.loading_and_distribution_activity_recycler);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        bp_group_list = new BPCardGroupList();
        loadingAndDistributionList = new LoadingAndDistributionList();

        // Started before the group spinner has an adapter; until the response arrives, the spinner
        // has no selection and the action button does nothing.
        executeTask_BPCard_Group_List();

        initListOptions();

        // The flag is set after show(), but the picker reports a date only once the user chooses
        // one, so it is already in place.
        fromDate_cv.setOnClickListener(view -> {
            showDatePickerDialog(view);
            date_flag = 1;
        });

        tillDate_cv.setOnClickListener(view -> {
            showDatePickerDialog(view);
            date_flag = 2;
        });

        action_btn.setOnClickListener(view -> executeTask_Loading_And_Distribution());

    }

    /**
     * Fills only date fields that are empty with today, and builds the fixed document-type
     * choices.
     */
    private void initListOptions() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January, reported as 0, becomes 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        // Day, month and year separated by slashes, with day and month passed through
        // Constants.pad.
        String date = Constants.pad(day) + "/" + Constants.pad(month) + "/" + year;

        if (fromDate.getText().toString().isEmpty()) {
            fromDate.setText(date);
        }

        if (tillDate.getText().toString().isEmpty()) {
            tillDate.setText(date);
        }

        docTypeList = new ArrayList();
        // The codes "2", "3" and "4" are sent as the document-type argument; the labels come from
        // resources.
        docTypeList.add(new DocTypeObject("2", getString(R.string.document_html_doc_type_name_Orders)));
        docTypeList.add(new DocTypeObject("3", getString(R.string.document_html_doc_type_name_DeliveryNotes)));
        docTypeList.add(new DocTypeObject("4", getString(R.string.document_html_doc_type_name_Invoices)));

        // The spinner shows each entry's toString().
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, docTypeList);
        documentTypeSpinner.setAdapter(adapter);
    }

    private void executeTask_Loading_And_Distribution() {


        // A fresh task on each press, because an AsyncTask instance can be executed only once.
        distributionList = new Task_Get_Loading_And_Distribution_List(this);

        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        String date = Constants.pad(day) + "/" + Constants.pad(month) + "/" + year;

        // Repeats the today fallback, so a request never goes out with an empty date.
        if (fromDate.getText().toString().isEmpty()) {
            fromDate.setText(date);
        }

        if (tillDate.getText().toString().isEmpty()) {
            tillDate.setText(date);
        }

        if (distributionList.getStatus() != AsyncTask.Status.RUNNING) {

            BPCardGroup mBPGroup = (BPCardGroup) groupCodeSpinner.getSelectedItem();
            DocTypeObject mBPGDocType = (DocTypeObject) documentTypeSpinner.getSelectedItem();

            // Both spinners need a selection; before the group list arrives there is none, and the
            // press is silently ignored.
            if (mBPGroup != null && mBPGDocType != null) {

                // Positional arguments: from date, till date, document-type code and group code.
                distributionList.execute(

                        fromDate.getText().toString(), // 0
                        tillDate.getText().toString(), // 1
                        mBPGDocType.getDocTypeCode(), // 2
                        mBPGroup.getGroupCode() //3

                );

            }

        }

    }

    private void executeTask_BPCard_Group_List(){

        // Created lazily so the field keeps one instance; calling execute on an AsyncTask that has
        // already run throws IllegalStateException.
        if (bpCardGroupList == null) {
            bpCardGroupList = new Task_Get_BPCard_Group_List(this);
        }

        if (bpCardGroupList.getStatus() != AsyncTask.Status.RUNNING) {
            // The literal "token" is passed as the task's only argument.
            bpCardGroupList.execute("token");
        }
    }

    /**
     * The view argument is unused; "datePicker" is the tag the fragment is added under.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void on_Get_Loading_And_Distribution_List_Finished(String result_string) {

        // Old rows are cleared first so a new response does not add to the previous result.
        if (loadingAndDistributionList.getList().size() > 0)
            loadingAndDistributionList.getList().clear();


        // parcelJSONObject reports whether parsing succeeded; on failure no new adapter is
        // installed.
        if (loadingAndDistributionList.parcelJSONObject(result_string)) {

            // A new adapter is built over the same list object on every successful response.
            distributionAdapter = new LoadingAndDistributionAdapter(this,
                    loadingAndDistributionList.getList(), recyclerView);
            recyclerView.setAdapter(distributionAdapter);


        }

    }

    @Override
    public void on_Get_BPCard_Group_List_Finished(String result_str) {

        // On failure the spinner gets no adapter, so list requests cannot be sent.
        if (bp_group_list.parcelJSONObject(result_str)) {
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, bp_group_list.getList());
            groupCodeSpinner.setAdapter(arrayAdapter);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

        // The month is zero-based, so a month of 11 is written as 12.
        String date = Constants.pad(dayOfMonth) + "/" + Constants.pad(month + 1) + "/" + year;
        // date_flag picks the target field.
        switch (date_flag) {
            case 1:
                fromDate.setText(date);
                break;

            case 2:
                tillDate.setText(date);
                break;
        }
    }


}
