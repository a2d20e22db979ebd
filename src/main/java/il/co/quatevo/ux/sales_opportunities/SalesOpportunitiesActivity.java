/*
 * Shows a list of sales opportunities loaded by a background task and lets the user search,
 * filter, sort, add and edit them. The filters (from date, territory, closed flag, step) live in
 * fields that the sort dialog changes and that its OK button saves to the "sales_opt_pref"
 * preferences. The load then goes through executeTaskGetSalesOpportunities, and each result comes
 * back through on_Get_Sales_Opportunities_List_Finished, which parses it, sorts it, binds the
 * adapter and rebuilds the step list. The add/edit dialog is kept in one field, and the stage,
 * extra data, UDF, date and update callbacks pass their results to it without a null check, so a
 * dialog must already have been created. The territory spinner is filled later, when
 * TaskGetTerritoriesList calls back.
 */
package il.co.quatevo.ux.sales_opportunities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.SalesOpportunitiesActivityAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.old_lib.objects.OpportunityLine;
import il.co.quatevo.old_lib.objects.OpportunityLineList;
import il.co.quatevo.old_lib.objects.OpportunityList;
import il.co.quatevo.old_lib.objects.SalesOppSource;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.tasks.TaskGetTerritoriesList;
import il.co.quatevo.old_lib.tasks.Task_Add_Opportunity_Stage_Line;
import il.co.quatevo.old_lib.tasks.Task_Add_Sales_Opportunity;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Opportunity_UDF_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Sales_Opportunities_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Sales_Opportunity_Extra_Data;
import il.co.quatevo.old_lib.tasks.Task_Get_Sales_Opportunity_Stage_List;
import il.co.quatevo.old_lib.tasks.Task_Update_Sales_Opportunity;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.reports.DatePickerFragment;
import il.co.quatevo.ux.sales.BPDetails_Dialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each task callback gets the raw result string, which is either "Fail" or a JSON response.
 */
public class SalesOpportunitiesActivity extends BaseActivity
        implements Task_Get_Sales_Opportunities_List.Post_Run_Callback, Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
        Task_Add_Sales_Opportunity.Post_Run_Callback, Task_Update_Sales_Opportunity.Post_Run_Callback,
        Task_Add_Opportunity_Stage_Line.Post_Run_Callback, SalesOpportunityStageDetails_Dialog.OnOpportunityAdd,
        Task_Get_Sales_Opportunity_Stage_List.Post_Run_Callback, Task_Get_Sales_Opportunity_Extra_Data.Post_Run_Callback,
        DatePickerDialog.OnDateSetListener, Task_Get_Opportunity_UDF_List.Post_Run_Callback, TaskGetTerritoriesList.Callback {

    private ProgressBar progressBar;
    private TextView soal_empty_result;
    private RecyclerView opportunities_recycler_view;
    private SalesOpportunitiesActivityAdapter opportunities_adapter;
    /**
     * The add or edit dialog currently in use, created with mode 0 for a new opportunity or mode 1
     * for an existing one; the task callbacks forward their results to whichever instance is
     * stored here.
     */
    private Dialog_Sales_Opportunity dialog_sales_opportunity;
    /**
     * Written only by the stage details dismiss callback.
     */
    private int opportunityId;
    private CheckBox show_closed_opportunities;
    private boolean is_show_closed_opportunities;
    /**
     * Held as dd/MM/yyyy as written by the sort dialog's date picker, and null until a date is
     * chosen or after the clean button.
     */
    private String str_from_date;
    /**
     * Zero matches the "none" territory entry that the territories callback puts at index 0.
     */
    private int territory_id;
    FloatingActionMenu fab_menu;
    FloatingActionButton fab_last_sort;
    private SharedPreferences permissionsPreferences, oppt_preferences;
    private Spinner spinner_sort_by_collection, spinner_area_oppt, spinner_step_last;
    /**
     * The sort spinner position: 0 sorts by business partner, 1 by sales person and 2 by
     * opportunity id, which are the same codes sortOpportunitiesList takes; unlike the filters, it
     * is never saved to preferences.
     */
    private int sort_by_collection_id;
    /**
     * An id from step_list, where 0 is the "no step" entry.
     */
    private int step_last;
    /**
     * Set once from the intent and never cleared, so every later reload in notification mode also
     * shows only opportunities closing today.
     */
    private boolean is_opp_notitfication = false;
    /**
     * opportunities_arrayList holds the whole last loaded list and is what search filters;
     * temp_search is the filtered copy built on each keystroke.
     */
    private ArrayList<Opportunity> opportunities_arrayList, temp_search;
    /**
     * Null until the first list load succeeds, so until then the sort dialog's step spinner has no
     * adapter.
     */
    private ArrayList<SalesOppSource> step_list;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        View v = getLayoutInflater().inflate(R.layout.sales_opportunities_activity_layout, null);
        v = Constants.setUiElements(this, v, Constants.ACTIVITY_ID_Sales_opportunities);
        setContentView(v);
        Constants.initializeDrawer(this);

        progressBar = findViewById(R.id.sales_opportunities_activity_progress_bar);
        soal_empty_result = findViewById(R.id.soal_empty_result);
        opportunities_arrayList = new ArrayList<>();
        opportunities_recycler_view = findViewById(R.id.sales_opportunities_recycler_view);
        opportunities_recycler_view.setHasFixedSize(true);
        permissionsPreferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        oppt_preferences = getSharedPreferences("sales_opt_pref", MODE_PRIVATE);

        // The filter fields still hold their defaults here (null date, territory 0, closed hidden,
        // step 0), so the saved filter is not applied to this first load; fab_last_sort restores
        // it.
        executeTaskGetSalesOpportunities();
        if (getIntent().getBooleanExtra("sales_opportunities_notifications", false)) {
            is_opp_notitfication = true;
        }

        fab_menu = findViewById(R.id.fab_menu);
        fab_last_sort = findViewById(R.id.fab_last_sort);

        fab_menu.setClosedOnTouchOutside(true);
        fab_menu.setIconAnimated(false);
        // The icon starts at -90 degrees to match the closed menu, and the toggle listener turns
        // it between 90 (open) and -90 (closed).
        fab_menu.getMenuIconView().animate().rotation(-90).start();
        fab_menu.setOnMenuToggleListener(isOpen -> {
            if (isOpen) {
                fab_menu.getMenuIconView().animate().rotation(90).setDuration(300).start();
            } else {
                fab_menu.getMenuIconView().animate().rotation(-90).setDuration(300).start();
            }
        });

        fab_last_sort.setOnClickListener(v1 -> {
            // The current field value is the default, so if no date was ever saved the date
            // already in memory is kept.
            str_from_date = oppt_preferences.getString("str_from_date", str_from_date);
            territory_id = oppt_preferences.getInt("territory_id", 0);
            is_show_closed_opportunities = oppt_preferences.getBoolean("is_show_closed_opportunities", false);
            step_last = oppt_preferences.getInt("step_last", 0);
            // Only the filters are restored; the sort choice is whatever sort_by_collection_id
            // holds now.
            executeTaskGetSalesOpportunities();
            fab_menu.close(true);
        });
    }

    /**
     * Starts the list task with the current filter fields; the result arrives in
     * on_Get_Sales_Opportunities_List_Finished, which hides the progress bar again.
     */
    public void executeTaskGetSalesOpportunities() {
        SharedPreferences defaultPref = getSharedPreferences("settings_preferences", MODE_PRIVATE);

        Task_Get_Sales_Opportunities_List task_get_sales_opportunities =
                new Task_Get_Sales_Opportunities_List(this, str_from_date,
                        territory_id, is_show_closed_opportunities, step_last);

        // Demo mode skips the permission check below and loads the list without a sales person
        // code.
        if (defaultPref.getBoolean("demo_version", false)) {
            task_get_sales_opportunities.execute("Token");
            progressBar.setVisibility(View.VISIBLE);
            return;
        }

        // Strict users
        if (permissionsPreferences.getBoolean("disable_sales_man_viewing_all_opportunities", false)) {
            if (mCurrentAgent != null && mCurrentAgent.isActiveUser()) {
                task_get_sales_opportunities.execute("Token", String.valueOf(mCurrentAgent.getSlpCode()));
                progressBar.setVisibility(View.VISIBLE);
            } else {
                AppUtils.showSnackBar(fab_menu, getString(R.string.sales_opportunities_activity_sales_man_not_defined));
            }
            return;
        }

        // Default path, with no sales person restriction.
        task_get_sales_opportunities.execute("Token");
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sales_opportunities_activity_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                temp_search = opportunities_arrayList;
                // Builds a new list on each keystroke from the full loaded list, using a
                // case-insensitive substring match on name, sales person, card name, card code and
                // contact name; for example "ac" matches a card name "Acme", and an empty query
                // matches every item. Results keep the order of the loaded list, which was sorted
                // on load.
                temp_search = new ArrayList<>();
                for (Opportunity oppt : opportunities_arrayList) {
                    if (oppt.getName().toLowerCase().contains(newText.toLowerCase()) ||
                            oppt.getSlpName().toLowerCase().contains(newText.toLowerCase()) ||
                            oppt.getCardName().toLowerCase().contains(newText.toLowerCase()) ||
                            oppt.getCardCode().toLowerCase().contains(newText.toLowerCase()) ||
                            oppt.getCprName().toLowerCase().contains(newText.toLowerCase())) {
                        temp_search.add(oppt);
                    }
                }
                // Unlike setOppRecyclerAdapter, which passes null, this passes the query text to
                // the adapter; a new adapter is made for each change.
                opportunities_adapter = new SalesOpportunitiesActivityAdapter(SalesOpportunitiesActivity.this, temp_search,
                        opportunities_recycler_view, newText);
                opportunities_recycler_view.setAdapter(opportunities_adapter);

                if (temp_search.isEmpty()) {
                    soal_empty_result.setVisibility(View.VISIBLE);
                } else {
                    soal_empty_result.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // When the search view loses focus it collapses and clears the query; the empty query goes
        // through onQueryTextChange, which matches everything and so restores the full list.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchItem.collapseActionView();
                searchView.setQuery("", false);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.sales_opportunities_add_sales_opp_btn) {

            // A missing key defaults to true, so adding is allowed unless the permission is saved
            // as false.
            SharedPreferences permissionsPreferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
            if (!permissionsPreferences.getBoolean("enable_sales_opportunity_add", true)) {
                AppUtils.showSnackBar(fab_menu, getString(R.string.permissions_settings_activity_no_pemission_msg));
                return true;
            }

            // A null opportunity with mode 0 opens the dialog for a new opportunity.
            dialog_sales_opportunity = new Dialog_Sales_Opportunity(SalesOpportunitiesActivity.this, null, 0);
            dialog_sales_opportunity.show();
        }

        if (item.getItemId() == R.id.sales_opp_sort_main_dialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SalesOpportunitiesActivity.this);

            View rootView = getLayoutInflater().inflate(R.layout.dialog_sales_opportunity_sort, null);
            builder.setView(rootView);

            LinearLayout from_date_linear = rootView.findViewById(R.id.sort_oppt_list_from_date);
            TextView text_from_date = rootView.findViewById(R.id.text_from_date);
            // These widgets are kept in fields so that the clean button and
            // OnTaskGetTerritoriesFinished can reach them after this method returns.
            show_closed_opportunities = rootView.findViewById(R.id.show_closed_opportunities);
            spinner_area_oppt = rootView.findViewById(R.id.spinner_area_oppt);
            spinner_sort_by_collection = rootView.findViewById(R.id.spinner_sort_by_collection);
            spinner_step_last = rootView.findViewById(R.id.spinner_step_last);

            String[] sort_by_collection_array = {
                    getString(R.string.sales_opp_sort_by_business_partner),
                    getString(R.string.sales_opp_sort_by_sales_person),
                    getString(R.string.sales_opp_sort_by_opportunity_id)
            };
            ArrayAdapter<String> sort_by_collection_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sort_by_collection_array);
            sort_by_collection_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_sort_by_collection.setAdapter(sort_by_collection_adapter);
            // Reopens the dialog on the sort the user picked last time.
            spinner_sort_by_collection.setSelection(sort_by_collection_id);
            spinner_sort_by_collection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    sort_by_collection_id = pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // The step spinner is filled only once a list response has given step_list.
            if (step_list != null) {
                ArrayAdapter<SalesOppSource> salesOppSourceArrayAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_list_item_1, step_list);
                salesOppSourceArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_step_last.setAdapter(salesOppSourceArrayAdapter);
                // Selects the entry whose id equals step_last; if none matches, the spinner stays
                // on its first entry, the "no step" item.
                for (int i = 0; i < step_list.size(); i++) {
                    if (step_list.get(i).getId() == step_last) {
                        spinner_step_last.setSelection(i);
                    }
                }

                spinner_step_last.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                        step_last = step_list.get(pos).getId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            if (str_from_date != null) {
                text_from_date.setText(str_from_date);
            }

            show_closed_opportunities.setChecked(is_show_closed_opportunities);
            // The checkbox, spinners and date picker write to the filter fields at once, so a
            // change is kept in memory even when the dialog is closed without OK; only OK saves
            // the filters and reloads.
            show_closed_opportunities.setOnCheckedChangeListener((buttonView, isChecked) -> is_show_closed_opportunities = isChecked);


            from_date_linear.setOnClickListener(view -> {
                Calendar calendar = Calendar.getInstance();

                // Opens on today's date; the chosen date is stored as dd/MM/yyyy, so day 5 with
                // zero-based month 2 gives a string starting "05/03/".
                DatePickerDialog datePickerDialog = new DatePickerDialog(SalesOpportunitiesActivity.this,
                        (datepicker, year, monthOfYear, dayOfMonth) -> {

                            // Set the picked date
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                            String formattedDate = dateFormatter.format(calendar.getTime());
                            text_from_date.setText(formattedDate);
                            str_from_date = formattedDate;

                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            });

            // OK saves date, territory, closed flag and step, then reloads; the sort choice is not
            // saved here and is applied when the list callback sorts with sort_by_collection_id.
            builder.setTitle(getString(R.string.common_sort_by))
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        SharedPreferences.Editor editor = oppt_preferences.edit();
                        editor.putString("str_from_date", str_from_date);
                        editor.putInt("territory_id", territory_id);
                        editor.putBoolean("is_show_closed_opportunities", is_show_closed_opportunities);
                        editor.putInt("step_last", step_last);
                        editor.apply();
                        executeTaskGetSalesOpportunities();
                    })
                    .setNeutralButton(getString(R.string.calendar_activity_list_dialog_clean), (dialogInterface, i) -> {
                    });

            AlertDialog dialog = builder.create();
            dialog.show();

            // Clears the filters without closing the dialog
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(v -> {
                text_from_date.setText("");
                str_from_date = null;
                show_closed_opportunities.setChecked(false);
                spinner_area_oppt.setSelection(0);
                spinner_sort_by_collection.setSelection(0);
                // Position 0 holds the "none" territory, whose id is 0, so storing the position
                // gives territory id 0; step_last is not reset here.
                territory_id = spinner_area_oppt.getSelectedItemPosition();
                sort_by_collection_id = spinner_sort_by_collection.getSelectedItemPosition();
            });

            // The territories are fetched again each time the dialog opens, and
            // OnTaskGetTerritoriesFinished fills spinner_area_oppt.
            new TaskGetTerritoriesList(this, false).execute();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets a new layout manager and adapter on every call, with no search query.
     */
    private void setOppRecyclerAdapter(ArrayList<Opportunity> arrayList) {
        opportunities_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        opportunities_adapter = new SalesOpportunitiesActivityAdapter(this, arrayList, opportunities_recycler_view, null);
        opportunities_recycler_view.setAdapter(opportunities_adapter);
    }

    @Override
    public void on_Get_Sales_Opportunities_List_Finished(String result) {
        // A transport failure only hides the progress bar; no message is shown.
        if (result.equals("Fail")) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        try {
            JSONObject j_obj = new JSONObject(result);
            // In this response the error sits inside an "Error" object, while the add, update and
            // stage line responses carry ErrorCode at the top level.
            int error_code = j_obj.getJSONObject("Error").getInt("ErrorCode");
            String error_msg = j_obj.getJSONObject("Error").getString("ErrorMessage");
            if (error_code == 0) {
                OpportunityList opportunity_list = new OpportunityList();

                try {

                    // Any exception from parsing, sorting or reading the steps lands in the inner
                    // catch and shows the "nothing to show" snackbar; if it is thrown while
                    // reading the steps, the list has already been bound.
                    opportunity_list.parcelJSONObject(result);
                    opportunities_arrayList = opportunity_list.getOpp_list();
                    ArrayList<Opportunity> arrayList;

                    if (is_opp_notitfication) {
                        arrayList = new ArrayList<>();

                        Calendar t_calendar = Calendar.getInstance();
                        int date_day = t_calendar.get(Calendar.DAY_OF_MONTH);
                        int date_month = t_calendar.get(Calendar.MONTH) + 1;
                        int date_year = t_calendar.get(Calendar.YEAR);

                        // Builds today's date as zero-padded dd/MM/yyyy, for example day 7 with
                        // month index 0 gives "07/01/" and the year; this is compared as an exact
                        // string, so a close date in any other format never matches.
                        String curr_date = pad(date_day) + "/" + pad(date_month) + "/" + date_year;

                        // Keep only opportunities that have a line closing today
                        for (int i = 0; i < opportunities_arrayList.size(); i++) {
                            Opportunity opportunity = opportunities_arrayList.get(i);

                            for (int k = 0; k < opportunity.getOpp_lines().size(); k++) {
                                OpportunityLine opportunityLine = opportunity.getOpp_lines().get(k);

                                if (opportunityLine.getCloseDate().equals(curr_date)) {
                                    arrayList.add(opportunities_arrayList.get(i));
                                    // The break adds each opportunity at most once, even when
                                    // several of its lines close today.
                                    break;
                                }
                            }
                        }

                        // Notification mode always shows newest id first and ignores the user's
                        // sort choice.
                        int sort = 2;
                        sortOpportunitiesList(arrayList, sort);
                        setOppRecyclerAdapter(arrayList);

                    } else {
                        // Sorts the stored list in place, so later search results follow this
                        // order.
                        sortOpportunitiesList(opportunities_arrayList, sort_by_collection_id);
                        setOppRecyclerAdapter(opportunities_arrayList);
                    }

                    // step_list is rebuilt on each load, with a "no step" entry of id 0 at index 0
                    // ahead of the server's steps.
                    JSONArray jsonArray = j_obj.getJSONArray("Opportunity_Steps");
                    step_list = new ArrayList<>();
                    SalesOppSource salesOppSource = new SalesOppSource(0, getString(R.string.sales_opp_sort_no_step));
                    step_list.add(0, salesOppSource);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        salesOppSource = new SalesOppSource();
                        salesOppSource.setId(jsonArray.getJSONObject(i).getInt("Id"));
                        salesOppSource.setName(jsonArray.getJSONObject(i).getString("Name"));
                        step_list.add(salesOppSource);
                    }
                } catch (Exception e) {
                    Snackbar snackbar = Snackbar.make(
                            findViewById(android.R.id.content),
                            (getString(R.string.sales_opportunities_activity_nothing_to_show)),
                            Snackbar.LENGTH_LONG
                    );
                    snackbar.setAction("Action", null).show();
                }
            } else {
                // The server returned a non-zero error code, so no list is bound.
                show_alert_dialog("ErrorCode: " + error_code, error_msg);
            }
        } catch (JSONException e) {
            // A malformed response is only logged; the progress bar is still hidden below.
            e.printStackTrace();
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void on_Get_BP_Attachment_Files_List_Finished(String result) {
        // Passes the result to a static setter on BPDetails_Dialog rather than to an instance.
        BPDetails_Dialog.setAttachmentFileList(result);
    }

    @Override
    public void on_Add_Sales_Opportunity_Finished(String result) {
        // The add dialog is closed only when the add succeeds, so a failed add stays open.
        if (result.equals("Fail"))
            return;

        JSONObject j_obj;
        try {
            j_obj = new JSONObject(result);

            int error_code = j_obj.getInt("ErrorCode");
            String error_msg = j_obj.getString("ErrorMessage");

            if (error_code == 0) {
                // The dialog is closed before the reload, so the refreshed list is shown behind
                // nothing.
                dialog_sales_opportunity.dismiss();
                executeTaskGetSalesOpportunities();
                progressBar.setVisibility(View.VISIBLE);

                AppUtils.showSnackBar(fab_menu, getString(R.string.opportunity_details_result_massage_success));

            } else {
                show_alert_dialog(getString(R.string.opportunity_details_result_massage_fail),
                        "ErrorCode: " + error_code +
                                "\nErrorMessage: " + error_msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void on_Add_Opportunity_Stage_Line_Finished(String result) {
        JSONObject j_obj;
        try {
            j_obj = new JSONObject(result);

            int error_code = j_obj.getInt("ErrorCode");
            String error_msg = j_obj.getString("ErrorMessage");

            if (error_code == 0) {
                // On success the current dialog is told so, and it handles refreshing its stages.
                dialog_sales_opportunity.stage_line_finished();
            } else {
                show_alert_dialog("ErrorCode: " + error_code, error_msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with an info icon and an OK button that only closes it.
     */
    private void show_alert_dialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SalesOpportunitiesActivity.this);
        builder.setIcon(R.drawable.ic_info_outline_black_24dp)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null);


        AlertDialog alert_dialog = builder.create();
        alert_dialog.show();
    }

    @Override
    public void onSalesOpportunityStageDetails_Dismiss(int id) {
        opportunityId = id;
    }

    @Override
    public void on_Get_Sales_Opportunity_Stage_List_Finished(String result) {
        // If parsing fails, this empty list is still passed on, so the dialog shows no stage
        // lines.
        ArrayList<OpportunityLine> line_list = new ArrayList<>();

        try {
            JSONObject j_obj = new JSONObject(result);

            JSONArray jsonArray = new JSONArray(j_obj.getString("line_list"));
            OpportunityLineList opportunityLineList = new OpportunityLineList();
            opportunityLineList.parcelJSONObject(jsonArray.toString());
            line_list = opportunityLineList.getLine_list();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog_sales_opportunity.refresh_stage_line(line_list);
    }

    @Override
    public void on_Get_Sales_Opportunity_Extra_Data_Finished(String result) {
        dialog_sales_opportunity.setOppExtraData(result);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month is zero-based, hence the +1, and the parts are not zero-padded, so day 5 of
        // zero-based month 2 gives "5/3/" and then the year, unlike the padded dd/MM/yyyy used
        // elsewhere.
        String currentDateString = day + "/" + (month + 1) + "/" + year;
        dialog_sales_opportunity.setSelectedDate(currentDateString);
    }

    // 2 = newest opportunity id first, 1 = by sales person, otherwise by business partner
    private void sortOpportunitiesList(ArrayList<Opportunity> oppList, int sort) {
        // Sorts ascending by the Opportunity.sortById comparator, then reverses the list so the
        // highest id comes first.
        if (sort == 2) {
            Collections.sort(oppList, Opportunity.sortById);
            Collections.reverse(oppList);
        } else {
            // String.compareTo is case-sensitive, so names starting with an uppercase letter come
            // before lowercase ones.
            Collections.sort(oppList, (opportunity, opportunity2) -> {
                if (sort == 1) {
                    return opportunity.getSlpName().compareTo(opportunity2.getSlpName());
                }
                return opportunity.getCardName().compareTo(opportunity2.getCardName());
            });
        }
        // Sorting rebinds the list, so callers see the new order at once.
        setOppRecyclerAdapter(oppList);
    }

    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Pads to two digits for the date string: 7 gives "07", 12 stays "12".
     */
    private String pad(int inp) {
        return inp < 10 ? "0" + inp : inp + "";
    }

    @Override
    public void on_Get_Opportunity_UDF_List_Finished(String result) {
        dialog_sales_opportunity.set_opp_udf(result);
    }

    public void dialog_sales_opp(Activity activity, Opportunity opportunity) {
        // Mode 1 opens the dialog to edit the given opportunity; it replaces any dialog stored
        // before.
        dialog_sales_opportunity = new Dialog_Sales_Opportunity(activity, opportunity, 1);
        dialog_sales_opportunity.show();
    }

    @Override
    public void on_Update_Sales_Opportunity_Finished(String result) {
        // A "Fail" result is ignored and the edit dialog stays open.
        if (!result.equals("Fail")) {
            JSONObject j_obj;
            try {
                j_obj = new JSONObject(result);

                int error_code = j_obj.getInt("ErrorCode");
                String error_msg = j_obj.getString("ErrorMessage");
                if (error_code != 0) {
                    show_alert_dialog("ErrorCode: " + error_code, error_msg);
                } else {
                    // Reloads and confirms first, then closes the dialog; on an error code the
                    // dialog stays open behind the alert.
                    executeTaskGetSalesOpportunities();
                    AppUtils.showSnackBar(fab_menu, getString(R.string.opportunity_details_update_massage_success));
                    dialog_sales_opportunity.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean is_edit_opportunity() {
        // Delegates to the current dialog, so a dialog must have been created first.
        return dialog_sales_opportunity.is_edit_opportunity();
    }

    public void set_card_lead_selected(BPCard bpCard) {

        // A card chosen after the dialog was closed, or before one exists, is dropped.
        if (dialog_sales_opportunity != null && dialog_sales_opportunity.isShowing()) {
            dialog_sales_opportunity.set_selected_card_leads(bpCard);
        }
    }

    @Override
    public void OnTaskGetTerritoriesFinished(String resultStr) {

        try {
            JSONObject j_obj = new JSONObject(resultStr);
            JSONObject errorObj = j_obj.getJSONObject("Error");
            int errorCode = errorObj.getInt("ErrorCode");
            if (errorCode == 0) {
                ArrayList<Territories> territoriesArrayList = new ArrayList<>();
                JSONArray jsonArray = j_obj.getJSONArray("TerritoriesList");
                for (int i = 0; i < jsonArray.length(); i++) {

                    Territories territories = new Territories();
                    // Entries that Territories fails to parse are skipped, not reported.
                    if (territories.parcelJSONObject(jsonArray.getJSONObject(i).toString())) {
                        territoriesArrayList.add(territories);
                    }
                }

                // The "none" entry with id 0 goes to index 0, which is what the clean button's
                // position-to-id step depends on.
                Territories territories2 = new Territories(getString(R.string.sales_opp_sort_choose_area_none), 0);
                territoriesArrayList.add(0, territories2);

                ArrayAdapter<Territories> adapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        territoriesArrayList);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_area_oppt.setAdapter(adapter);

                spinner_area_oppt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                        // Maps the spinner position back to its territory id, so 0 means no
                        // territory.
                        Territories territories = territoriesArrayList.get(pos);
                        territory_id = territories.getTerritoryID();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // Reselects the entry whose id equals the current territory_id, so reopening the
                // dialog shows the last chosen area.
                for (int i = 0; i < territoriesArrayList.size(); i++) {
                    if (territoriesArrayList.get(i).getTerritoryID() == territory_id) {
                        spinner_area_oppt.setSelection(i);
                    }
                }
            } else {
                // A non-zero error code shows the response through the shared JSON alert helper
                // instead of filling the spinner.
                AppUtils.showJsonAlertDialog(this, j_obj, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
