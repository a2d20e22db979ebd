/*
 * Shows one stage line of a sales opportunity in a dialog, either as a read-only view of an
 * existing OpportunityLine or as a form that adds a new line. The add path fills the salesman
 * spinner from local Room data and starts a background task for extra data. The static
 * setOppExtraData takes a JSON result and builds the step spinner, and the static setDate writes a
 * picked date into a date field. Those static methods work through static view fields, so they act
 * on whichever dialog was constructed last, and only after its constructor has run
 * initialize_views. On save, the form is validated, an OpportunityLine is built, the host activity
 * is notified, and Task_Add_Opportunity_Stage_Line is started with the values as positional
 * strings.
 */
package il.co.quatevo.ux.sales_opportunities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.objects.OpportunityLine;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.SalesOppSource;
import il.co.quatevo.old_lib.tasks.Task_Add_Opportunity_Stage_Line;
import il.co.quatevo.old_lib.tasks.Task_Get_Sales_Opportunity_Extra_Data;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors call setContentView before initialize_views, because findViewById returns null
 * until the layout is set.
 */
public class SalesOpportunityStageDetails_Dialog extends Dialog {

    // Common fields:
    private static Activity activity;
    /**
     * Set only by the add constructor, so it stays null for a dialog that shows an existing line.
     */
    private OnOpportunityAdd opportunityAdd_callback;
    /**
     * These are static so that the static setDate and setOppExtraData can reach them. Constructing
     * another dialog replaces them with that dialog's views.
     */
    private static EditText OpenDate_et, CloseDate_et,Step_Id_et, Step_Descript_et, ClosePrcnt_et;
    private OpportunityLine opportunityLine;
    // Existing Opportunity fields:
    private EditText OpprId_et,Line_et,SlpName_et, MaxSumLoc_et, WtSumLoc_et,SlpCode_et;
    private FloatingActionButton save_btn , set_open_date_btn,set_close_date_btn;
    private CardView slp_names_spinner_container, step_Descript_spinner_container;
    private ImageButton dismiss_btn;
    private LinearLayout container_view;
    // New Opportunity fields:
    private static ArrayList<SalesOppSource> source_list;
    /**
     * The step picked in the step spinner. It is also static, so it keeps its value from an
     * earlier dialog until a new step is chosen, and the save handler uses it as the fallback
     * close percentage.
     */
    private static SalesOppSource selectedSource;
    private ArrayList<SalesMan> sales_man_list;
    private SalesMan selectedSaleMan;
    private static Spinner step_spinner;
    private SharedPreferences.Editor editor;
    private GeneralRoomHandler generalRoomHandler;
    private LastDocumentHandler handler;
    private TextView SlpName_title_tv;
    private Spinner slp_names_spinner;

    private ArrayList<SalesMan> users_list;


    /**
     * The add constructor casts its Activity to this interface, so any caller of that constructor
     * must implement it or the cast throws ClassCastException.
     */
    public interface OnOpportunityAdd{
        void onSalesOpportunityStageDetails_Dismiss(int OpprId);
    }

    //Existing Opportunity
    public SalesOpportunityStageDetails_Dialog(Activity activity, OpportunityLine opportunityLine) {
        super(activity, R.style.CustomDialogStyle);
        // Writes the static activity field, which is shared with the static methods and replaces
        // the activity of any earlier dialog.
        this.activity = activity;
        this.opportunityLine = opportunityLine;
        setContentView(R.layout.sales_opportunity_stage_details_dialog);
        initialize_views();
        OpprId_et.setText(String.valueOf(opportunityLine.getOpprId()));
        Line_et.setText(String.valueOf(opportunityLine.getLine()));
        OpenDate_et.setText(opportunityLine.getOpenDate());
        CloseDate_et.setText(opportunityLine.getCloseDate());
        SlpCode_et.setText(String.valueOf(opportunityLine.getSlpCode()));
        SlpName_et.setText(opportunityLine.getSlpName());
        Step_Id_et.setText(String.valueOf(opportunityLine.getStep_Id()));
        Step_Descript_et.setText(opportunityLine.getStep_Descript());
        ClosePrcnt_et.setText(String.valueOf(opportunityLine.getClosePrcnt()));
        MaxSumLoc_et.setText(String.valueOf(opportunityLine.getMaxSumLoc()));
        WtSumLoc_et.setText(String.valueOf(opportunityLine.getWtSumLoc()));
        // The existing-line view is read-only. Save is hidden and no save, date or spinner
        // listeners are attached, so only dismiss does anything.
        save_btn.setVisibility(View.GONE);
        // on click listeners:
        dismiss_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // New Opportunity

    public SalesOpportunityStageDetails_Dialog(Activity act, int Opportunitiy_Id, int line) {
        super(act, R.style.CustomDialogStyle);
        activity = act;
        // This callback receives the opportunity id once a new line is saved.
        opportunityAdd_callback = (OnOpportunityAdd) act;
        int i;
        setContentView(R.layout.sales_opportunity_stage_details_dialog);
        initialize_views();
        // Uses the "CurrentDoc" preferences file. The integers written below are the same
        // constants that setDate switches on, which is how the open or close target is chosen.
        editor = activity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit();
        generalRoomHandler = new GeneralRoomHandler(activity.getApplication());

        // hide static fields:
        slp_names_spinner_container.setVisibility(View.VISIBLE);
        step_Descript_spinner_container.setVisibility(View.VISIBLE);
        SlpName_et.setVisibility(View.GONE);
        Step_Descript_et.setVisibility(View.GONE);
        set_open_date_btn.setVisibility(View.VISIBLE);
        set_close_date_btn.setVisibility(View.VISIBLE);

        OpprId_et.setText(String.valueOf(Opportunitiy_Id));
        Line_et.setText(String.valueOf(line));
        sales_man_list = new ArrayList<>();
        // The empty list created on the line above is replaced here by the Room result, which is
        // cast to ArrayList. The cast fails if the handler returns a different List type.
        sales_man_list = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
        ArrayAdapter<SalesMan> dr = new ArrayAdapter<SalesMan>(activity, android.R.layout.simple_spinner_item, sales_man_list);
        slp_names_spinner.setAdapter(dr);
        slp_names_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes sales_man_list, which backs the adapter, so the two line up.
                selectedSaleMan = sales_man_list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // getActiveSalesMan never returns null. When no user is active it returns an empty
        // SalesMan, whose SlpCode then decides whether any spinner row is selected. If several
        // rows share the code, the last match is selected.
        selectedSaleMan = getActiveSalesMan();
        if (selectedSaleMan != null) {
            for (i = 0; i < sales_man_list.size(); i++) {
                if (selectedSaleMan.getSlpCode() == sales_man_list.get(i).getSlpCode())
                    slp_names_spinner.setSelection(i);
            }
        }

        // set default date:
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so March (2) becomes 3. Day and month are not zero-padded,
        // which gives, for example, 5/3/ followed by the year.
        month=month+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date =day+"/"+month+"/"+year;
        OpenDate_et.setText(date);

        // on click listeners:
        set_open_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the value is stored before the picker
                // opens.
                editor.putInt("sales_opp_set_date_to_dialog", Constants.SALES_OPPORTUNITY_ACTIVITY_SET_OPEN_DATE_TO_DIALOG_OPP_STAGE_Details);
                // The flag must be stored before showDatePickerDialog runs, and this call assumes
                // the activity is a SalesOpportunitiesActivity, or the cast throws.
                editor.commit();
                ((SalesOpportunitiesActivity) activity).showDatePickerDialog(v);
            }
        });
        set_close_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the open-date button, but with the close-date constant, so setDate fills
                // CloseDate_et instead.
                editor.putInt("sales_opp_set_date_to_dialog", Constants.SALES_OPPORTUNITY_ACTIVITY_SET_CLOSE_DATE_TO_DIALOG_OPP_STAGE_Details);
                editor.commit();
                ((SalesOpportunitiesActivity) activity).showDatePickerDialog(v);
            }
        });
        dismiss_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is built or sent unless every check in validateRequest passes, and a
                // failed check leaves the dialog open with the error marked.
                if (validateRequest()) {
                    // The id comes from the constructor argument, not from OpprId_et.
                    String paramOpprId = String.valueOf(Opportunitiy_Id);
                    String paramLine = Line_et.getText().toString();
                    String paramOpenDate = OpenDate_et.getText().toString();
                    String paramCloseDate = CloseDate_et.getText().toString();
                    // Salesman code and name come from the spinner selection, not from the hidden
                    // SlpName_et or SlpCode_et.
                    String paramSlpCode = String.valueOf(selectedSaleMan.getSlpCode());
                    String paramSlpName = selectedSaleMan.getSlpName();
                    String paramStep_Id = Step_Id_et.getText().toString();
                    String paramStep_Descript = Step_Descript_et.getText().toString();
                    String paramClosePrcnt = ClosePrcnt_et.getText().toString();
                    String paramMaxSumLoc = MaxSumLoc_et.getText().toString();
                    String paramWtSumLoc = WtSumLoc_et.getText().toString();
                    // An empty percentage counts as 0. A non-numeric entry makes Double.valueOf
                    // throw NumberFormatException, since validateRequest does not check this
                    // field.
                    if (paramClosePrcnt.equals("")) paramClosePrcnt = "0";
                    double closePrcnt=Double.valueOf(paramClosePrcnt);
                    // Caps the percentage at 100, and replaces 0 or less with the chosen step's
                    // default when a step exists. For example, 150 becomes 100, and 0 with a step
                    // whose CloPrcnt is 30 becomes 30. A negative value with no step stays as
                    // entered.
                    if(closePrcnt>100){
                        closePrcnt=100;
                    }else if(closePrcnt<=0 && selectedSource != null){
                        closePrcnt=Double.valueOf(selectedSource.getCloPrcnt());
                    }
                    Calendar calendar = Calendar.getInstance();
                    int Year = calendar.get(Calendar.YEAR);
                    int Month = calendar.get(Calendar.MONTH);
                    Month = Month + 1;
                    int Day = calendar.get(Calendar.DAY_OF_MONTH);
                    // These fallbacks use the same unpadded day/month/year form as the default
                    // open date. Both fields are non-empty after validateRequest, so in practice
                    // the fallbacks apply only if that check changes.
                    if (paramOpenDate.equals("")) paramOpenDate =Day+"/"+Month +"/"+ Year;
                    if (paramCloseDate.equals("")) paramCloseDate = Day+"/"+Month +"/"+ Year;

                    opportunityLine=new OpportunityLine();
                    opportunityLine.setOpprId(Integer.valueOf(paramOpprId));
                    opportunityLine.setLine(Integer.valueOf(paramLine));
                    opportunityLine.setOpenDate(paramOpenDate);
                    opportunityLine.setCloseDate(paramCloseDate);
                    opportunityLine.setSlpCode(Integer.valueOf(paramSlpCode));
                    opportunityLine.setSlpName(paramSlpName);
                    // Integer.valueOf throws on a non-integer step id. validateRequest only checks
                    // that the field is not empty.
                    opportunityLine.setStep_Id(Integer.valueOf(paramStep_Id));
                    opportunityLine.setStep_Descript(paramStep_Descript);
                    opportunityLine.setClosePrcnt(closePrcnt);
                    opportunityLine.setMaxSumLoc(Double.valueOf(paramMaxSumLoc));
                    opportunityLine.setWtSumLoc(Double.valueOf(paramWtSumLoc));
                    // The host is notified before the add task is even started, so it cannot rely
                    // on the new line already being stored.
                    opportunityAdd_callback.onSalesOpportunityStageDetails_Dismiss(Opportunitiy_Id);
                    Task_Add_Opportunity_Stage_Line task_add_opportunity_stage_line = new Task_Add_Opportunity_Stage_Line(act);
                    // The task reads its arguments by position, so this order must match what it
                    // expects. The close percentage passed here is the clamped value.
                    task_add_opportunity_stage_line.execute(new String[]{paramCloseDate, String.valueOf(closePrcnt), paramLine, paramMaxSumLoc, paramOpenDate, paramOpprId, paramSlpCode, paramSlpName, paramStep_Descript, paramStep_Id, paramWtSumLoc});
                    // The dialog closes right after starting the task and does not wait for its
                    // result.
                    dismiss();
                }
        }});

        //get sales opportunity extra data:
        editor.putInt("sales_opp_set_extra_data_to_dialog", Constants.SALES_OPPORTUNITY_ACTIVITY_SET_EXTRA_DATA_TO_Dialog_STAGE_Details);
        editor.commit();
        // The flag is committed synchronously before the extra-data task starts.
        Task_Get_Sales_Opportunity_Extra_Data task_get_sales_opportunity_extra_data = new Task_Get_Sales_Opportunity_Extra_Data(activity);
        // The task's only argument is the literal "token".
        task_get_sales_opportunity_extra_data.execute(new String[]{"token"});
    }

    /**
     * Fills every view field from the shared layout. The static fields among them point to this
     * dialog's views from now on.
     */
    private void initialize_views() {
        OpprId_et = findViewById(R.id.OpprId_et);
        Line_et = findViewById(R.id.Line_et);
        OpenDate_et = findViewById(R.id.OpenDate_et);
        CloseDate_et = findViewById(R.id.CloseDate_et);
        SlpCode_et = findViewById(R.id.SlpCode_et);
        SlpName_et = findViewById(R.id.SlpName_et);
        Step_Id_et = findViewById(R.id.Step_Id_et);
        Step_Descript_et = findViewById(R.id.Step_Descript_et);
        ClosePrcnt_et = findViewById(R.id.ClosePrcnt_et);
        MaxSumLoc_et = findViewById(R.id.MaxSumLoc_et);
        WtSumLoc_et = findViewById(R.id.WtSumLoc_et);
        save_btn = findViewById(R.id.save_btn);
        set_open_date_btn = findViewById(R.id.set_open_date_btn);
        set_close_date_btn = findViewById(R.id.set_close_date_btn);
        slp_names_spinner_container = findViewById(R.id.slp_names_spinner_container);
        step_Descript_spinner_container = findViewById(R.id.step_Descript_spinner_container);
        dismiss_btn = findViewById(R.id.dismiss_btn);
        container_view = findViewById(R.id.container_view);
        step_spinner = findViewById(R.id.step_spinner);
        SlpName_title_tv = findViewById(R.id.SlpName_title_tv);
        slp_names_spinner = findViewById(R.id.slp_names_spinner);
    }

    // New opportunity methods
    public static void setDate(int dateTo, String date) {
        // The case constants must be compile-time constants in Constants for this switch to
        // compile.
        switch (dateTo) {
            case Constants.SALES_OPPORTUNITY_ACTIVITY_SET_OPEN_DATE_TO_DIALOG_OPP_STAGE_Details:
                OpenDate_et.setText(date);
                break;
            case Constants.SALES_OPPORTUNITY_ACTIVITY_SET_CLOSE_DATE_TO_DIALOG_OPP_STAGE_Details:
                CloseDate_et.setText(date);
                break;
        }
    }

    /**
     * Rebuilds the step list from the "step_list" array in result, replacing any previous list.
     * Each element is handed to SalesOppSource as its JSON text. Choosing a step fills Step_Id_et,
     * Step_Descript_et and ClosePrcnt_et with that step's id, name and default percentage. On a
     * JSONException the error is only printed and the spinner adapter is not replaced.
     */
    public static void setOppExtraData(String result) {
        String DetailsName;
        // The list is replaced before parsing starts, so a parse failure leaves it empty or partly
        // filled.
        source_list = new ArrayList<>();
        try {
            JSONObject jsonData = new JSONObject(result);
            JSONArray stepList = jsonData.getJSONArray("step_list");
            for (int i = 0; i < stepList.length(); i++) {
                SalesOppSource temp = new SalesOppSource();
                // Each array element, object or not, is turned into text and parsed by
                // SalesOppSource itself.
                DetailsName = stepList.get(i).toString();
                temp.parcelJSONObject(DetailsName);
                source_list.add(temp);
            }
            ArrayAdapter<SalesOppSource> dr = new ArrayAdapter<SalesOppSource>(activity,
                    android.R.layout.simple_spinner_item, source_list);
            // A new adapter and listener replace the ones from any earlier call, and the rows show
            // each SalesOppSource's toString.
            step_spinner.setAdapter(dr);
            step_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a step overwrites any close percentage typed before. The save
                    // handler later caps that value and falls back to the step default when it is
                    // 0 or less.
                    selectedSource = source_list.get(position);
                    Step_Id_et.setText(String.valueOf(selectedSource.getId()));
                    Step_Descript_et.setText(selectedSource.getName());
                    ClosePrcnt_et.setText(String.valueOf(selectedSource.getCloPrcnt()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks fields in this order and stops at the first failure, marking only that field: open
     * date, close date, MaxSumLoc, WtSumLoc, then step id. Both sums are required and must be
     * greater than 0, and the step id is required. Percentage is not checked here.
     */
    public boolean validateRequest() {

        // The == null checks are never true, since toString on the text returns a string. Only the
        // isEmpty checks decide.
        if (OpenDate_et.getText().toString() == null || OpenDate_et.getText().toString().isEmpty()) {
            OpenDate_et.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        }else if (CloseDate_et.getText().toString() == null || CloseDate_et.getText().toString().isEmpty()) {
            CloseDate_et.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        } else if (MaxSumLoc_et.getText().toString() == null || MaxSumLoc_et.getText().toString().isEmpty()) {
            MaxSumLoc_et.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        } else if (MaxSumLoc_et.getText().toString() != null && !MaxSumLoc_et.getText().toString().isEmpty() && (Double.valueOf(MaxSumLoc_et.getText().toString()))<=0) {
            MaxSumLoc_et.setError(activity.getString(R.string.non_negative_field_error_massage));
            return false;
        } else if (WtSumLoc_et.getText().toString() == null || WtSumLoc_et.getText().toString().isEmpty()) {
            WtSumLoc_et.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        } else if (WtSumLoc_et.getText().toString() != null && !WtSumLoc_et.getText().toString().isEmpty() && (Double.valueOf(WtSumLoc_et.getText().toString()))<=0) {
            WtSumLoc_et.setError(activity.getString(R.string.non_negative_field_error_massage));
            return false;
        } else if (Step_Id_et.getText().toString().isEmpty()) {
            Step_Id_et.setError(activity.getString(R.string.required_field_error_massage));
            return false;
        }else{
            return true;
        }
    }

    /**
     * Reloads the list from LastDocumentHandler on every call and creates the handler once. If
     * several users are marked active, the last one wins.
     */
    public SalesMan getActiveSalesMan(){
        users_list = new ArrayList<>();
        SalesMan user=new SalesMan();
        if (handler == null)
            handler = new LastDocumentHandler(activity);
        // The result is cast to ArrayList, and a null result skips the loop and leaves the empty
        // SalesMan as the return value.
        users_list = (ArrayList<SalesMan>) handler.getSalesManPasswordList();
        if (users_list != null) {
            for (int i = 0; i < users_list.size(); i++) {
                if (users_list.get(i).isActiveUser()) {
                    user=users_list.get(i);
                }
            }
        }

        return user;
    }



}
