/*
 * Lists receipt copies fetched by a background task and shows their summed total. A filter dialog
 * chooses the business partner, date range and agent. The floating button and the dialog's OK
 * button both call executeTask, which reads the filter fields and a permissions preference and
 * starts Task_Get_Receipt_Copy_List. Its callback parses the JSON result, swaps in a new adapter
 * and recomputes the total. The parsed list is kept in a static field and also written to the
 * saved-state bundle, so onCreate can redisplay it after recreation without a new request.
 */
package il.co.quatevo.ux.reports;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.ReceiptCopyAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Receipt;
import il.co.quatevo.old_lib.objects.ReceiptCopyList;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Receipt_Copy_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Receipt_HTML;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the completion callbacks of three tasks; executeTask creates the receipt copy list
 * task with this activity as its listener.
 */
public class ReceiptCopyActivity extends BaseActivity implements Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Receipt_HTML.Post_Run_Callback,
        Task_Get_Receipt_Copy_List.Post_Run_Callback{

    private FloatingActionButton       actionButton;
    private RecyclerView rca_recycler_view;
    private ReceiptCopyAdapter        receiptCopyAdapter;
    /**
     * Static, so the last fetched list is shared by every instance of this activity in the
     * process. onCreate overwrites it from the bundle whenever state is restored, setting it to
     * null if the bundle holds no list.
     */
    private static ReceiptCopyList             receiptCopyList;
    /**
     * Dates in dd/MM/yyyy form set by the date pickers. They are null when not chosen or after the
     * dialog's clear button, and are passed to the task unchanged.
     */
    private String                            str_from_date , str_to_date;
    private Snackbar                          snackbar;
    private TextView                receipt_copy_text_selected_card;
    /**
     * Partner chosen through the card picker; null means no partner filter.
     */
    private BPCard                            selectedBP;
    /**
     * Agent code from the spinner. 0 is the placeholder entry at position 0 and means no agent
     * filter for unrestricted users.
     */
    private int                               slpCode;
    /**
     * Rebuilt each time the filter dialog opens. The spinner listener indexes it by position, so
     * its order must match the adapter's.
     */
    private ArrayList<SalesMan> agent_list;
    private LinearLayout totalViewLayout;
    private TextView tvSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.receipt_copy_activity, null, false);
        contentView = Constants.setUiElements(this, contentView, Constants.ACTIVITY_ID_Receipt_copy);
        setContentView(contentView);
        Constants.initializeDrawer(this);

        this.totalViewLayout = findViewById(R.id.total_view);
        this.tvSum = findViewById(R.id.sum);
        // Hidden until a list is shown, so no total appears before the first result.
        totalViewLayout.setVisibility(View.GONE);

        // Initialize recycler view.
        rca_recycler_view = findViewById(R.id.rca_recycler);
        rca_recycler_view.setHasFixedSize(true);
        // Linear manager.
        rca_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // Action button.
        actionButton = findViewById(R.id.rca_action_button);
        // Runs the query with whatever filters are currently held, including all-null dates, no
        // partner and slpCode 0 if the dialog was never opened.
        actionButton.setOnClickListener(view -> executeTask());

        // Saved instance state handling.
        if (savedInstanceState != null) {
            // A missing "list" entry makes the static field null, and then nothing is displayed.
            receiptCopyList = (ReceiptCopyList) savedInstanceState.getSerializable("list");

            // If we got a receipt list in saved instance state - display its contents.
            if (receiptCopyList != null) {
                // Adapter setup.
                receiptCopyAdapter = new ReceiptCopyAdapter(this, receiptCopyList.getReceiptArrayList());
                rca_recycler_view.setAdapter(receiptCopyAdapter);

                if (!receiptCopyList.getReceiptArrayList().isEmpty())
                {
                }
                displayTotal(receiptCopyList.getReceiptArrayList());
            }
        }
    }

    /**
     * Chooses one of four request shapes from two facts: whether a partner is selected and whether
     * the "disable_access_to_all_report_copys" flag is set. Unrestricted users send the spinner's
     * slpCode. Restricted users send their own agent code from mCurrentAgent and ignore slpCode.
     * The first argument is a fixed token string, and the dates go through as they are, possibly
     * null. The four conditions cover every combination, so each call starts exactly one request.
     */
    private void executeTask(){
        SharedPreferences settings = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        Task_Get_Receipt_Copy_List get_receipt_copy_list = new Task_Get_Receipt_Copy_List(this);

        if (selectedBP == null && settings.getBoolean("disable_access_to_all_report_copys", false) != true)
        {
            // With slpCode 0 the ternary yields a null Integer, and String.valueOf turns it into
            // the text "null". With slpCode 12 it sends "12".
            get_receipt_copy_list.execute(
                    "theToken",
                    null,
                    String.valueOf(slpCode != 0 ? slpCode : null),
                    str_from_date,
                    str_to_date);
        }

        else if (selectedBP != null && settings.getBoolean("disable_access_to_all_report_copys", false) != true)
        {
            get_receipt_copy_list.execute(
                    "theToken",
                    selectedBP.getCardCode(),
                    String.valueOf(slpCode != 0 ? slpCode : null),
                    str_from_date,
                    str_to_date);
        }

        else if (settings.getBoolean("disable_access_to_all_report_copys", false) == true && selectedBP == null)
        {
            // mCurrentAgent comes from the base activity and is read here without a null check, so
            // it must be set for restricted users.
            get_receipt_copy_list.execute(
                    "theToken",
                    null,
                    String.valueOf(mCurrentAgent.getSlpCode()),
                    str_from_date,
                    str_to_date);
        }

        else if (settings.getBoolean("disable_access_to_all_report_copys", false) == true
                && selectedBP != null)
        {
            get_receipt_copy_list.execute(
                    "theToken",
                    selectedBP.getCardCode(),
                    String.valueOf(mCurrentAgent.getSlpCode()),
                    str_from_date,
                    str_to_date);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu.add with only a title gives the item id 0, which onOptionsItemSelected tests for.
        menu.add(getString(R.string.calendar_activity_list_sort_by));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 0)
        {
            showSortDialog();
            return true;
        }else {
            // Any item whose id is not 0 goes to the base class.
            return super.onOptionsItemSelected( item );
        }
    }

    /**
     * Builds the filter dialog fresh on each call and fills its labels from the current filter
     * fields, so earlier choices show again. The card picker, date pickers and spinner write to
     * the activity's fields at once, not on OK. OK only triggers executeTask, and dismissing the
     * dialog any other way keeps the changed filters for the next run.
     */
    private void showSortDialog()
    {

        // Create dialog with customized layout.
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        View layout                  = getLayoutInflater().inflate(R.layout.dialog_receipt_copy_list_sort, null);
        builder.setView(layout);

        // Get all layout's elements.

        LinearLayout receipt_copy_select_card_layout = layout.findViewById(R.id.receipt_copy_select_card_layout);
        LinearLayout receipt_copy_select_from_date   = layout.findViewById(R.id.receipt_copy_select_from_date);
        LinearLayout receipt_copy_select_to_date     = layout.findViewById(R.id.receipt_copy_select_to_date);
        Spinner      spinnerAgent                    = layout.findViewById(R.id.receipt_copy_agent_spinner);

        final TextView receipt_copy_text_from_date   = layout.findViewById(R.id.receipt_copy_text_from_date);
        final TextView receipt_copy_text_to_date     = layout.findViewById(R.id.receipt_copy_text_to_date);
        // Stored in a field, unlike the date labels, because setSelectedBPCard updates it from the
        // card picker callback.
        receipt_copy_text_selected_card              = layout.findViewById(R.id.receipt_copy_text_selected_card);

        if (selectedBP != null) {
            receipt_copy_text_selected_card.setText(
                    selectedBP.getCardName());
        }

        if (str_from_date != null) {
            receipt_copy_text_from_date.setText(str_from_date);
        }

        if (str_to_date != null) {
            receipt_copy_text_to_date.setText(str_to_date);
        }

        // On select business partner button click.
        receipt_copy_select_card_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The picker reports the chosen card through setSelectedBPCard, which ignores
                // null.
                DialogSelectBPCard dialogSelectBPCard = new DialogSelectBPCard( ReceiptCopyActivity.this, card -> setSelectedBPCard(card) );
                dialogSelectBPCard.show();
            }
        });

        // On source date set click.
        receipt_copy_select_from_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new Calendar set to now on each click, so the picker opens on today rather
                // than on the previously chosen date.
                final Calendar myCalendar = Calendar.getInstance();
                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth)
                    {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The picker's month is zero-based, as Calendar's is. So day 5 with
                        // monthOfYear 2 formats as text starting "05/03/".
                        String myFormat = "dd/MM/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        receipt_copy_text_from_date.setText(sdf.format(myCalendar.getTime()));
                        str_from_date = sdf.format(myCalendar.getTime());
                    }
                };
                new DatePickerDialog(ReceiptCopyActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // On target date set click.
        receipt_copy_select_to_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same flow as the from-date picker, but it writes the label and str_to_date.
                final Calendar myCalendar = Calendar.getInstance();
                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth)
                    {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String myFormat = "dd/MM/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        receipt_copy_text_to_date.setText(sdf.format(myCalendar.getTime()));
                        str_to_date = sdf.format(myCalendar.getTime());
                    }
                };
                new DatePickerDialog(ReceiptCopyActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }


        });

        // Agent Spinner filling.
        agent_list = new ArrayList<>();
        // The cast requires getAllSalesMan to return an ArrayList, because the list is then
        // changed in place. A fresh query on each opening means the placeholder is inserted once
        // per dialog.
        agent_list = (ArrayList<SalesMan>) new GeneralRoomHandler( getApplication() ).getAllSalesMan();
        // Inserts a placeholder with code 0 at position 0. slpCode 0 maps to this entry, and the
        // clear button selects it.
        agent_list.add( 0, new SalesMan( 0, "ללא סוכן", "", "", false ) );

        // The adapter shows each SalesMan through its toString.
        ArrayAdapter< SalesMan > adapter = new ArrayAdapter<SalesMan>(this,
                android.R.layout.simple_spinner_item,
                agent_list);
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        spinnerAgent.setAdapter(adapter);

        // Preselect the previously chosen agent.
        if( slpCode != 0 ) {
            // Skipped when slpCode is 0, because position 0, the placeholder, is already the
            // default selection.
            for (int i = 0; i < agent_list.size(); ++i) {
                if (slpCode == agent_list.get(i).getSlpCode()) {
                    spinnerAgent.setSelection(i);
                    break;
                }
            }
        }

        // The listener also fires for the initial and programmatic selections once the spinner
        // lays out. So slpCode follows whichever position ends up selected, including the
        // restricted user's agent chosen below.
        spinnerAgent.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        slpCode = agent_list.get(position).getSlpCode();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        SharedPreferences settings = getSharedPreferences("permissions_preferences", MODE_PRIVATE);

        // Restricted users are locked to their own agent.
        if(settings.getBoolean("disable_access_to_all_report_copys", false) == true)
        {
            // executeTask ignores slpCode for restricted users, so the selection here only mirrors
            // the code that will actually be sent.
            spinnerAgent.setEnabled(false);
            if(mCurrentAgent != null)
            {
                // There is no break, so if several entries share the code, the last one is
                // selected.
                for (int j = 0; j < agent_list.size(); ++j) {
                    if (mCurrentAgent.getSlpCode() == agent_list.get(j).getSlpCode()) {
                        spinnerAgent.setSelection(j);
                    }
                }
            }
        }


        // Dialog creation.
        builder.setTitle(getString(R.string.calendar_activity_list_sort_by))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The positive button also dismisses the dialog by default after this
                        // runs.
                        executeTask();
                    }
                }).setNeutralButton(getString(R.string.calendar_activity_list_dialog_clean), new DialogInterface.OnClickListener()
                {
                    // Declaring the neutral button here is what makes it exist. Its working
                    // handler is attached after show().
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });

        // Show the dialog.
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Overriding the neutral button's onClick listener, so it wouldn't close on click.
        Button neutralButton = dialog.getButton( DialogInterface.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                receipt_copy_text_from_date.setText(  "" );
                receipt_copy_text_to_date.setText(    "" );
                receipt_copy_text_selected_card.setText( "" );
                selectedBP      = null;
                str_from_date   = null;
                str_to_date     = null;
                // Selecting the placeholder makes the spinner listener reset slpCode to 0,
                // matching the cleared fields above.
                spinnerAgent.setSelection( 0 );
            }
        });

    }

    private void show_snackbar(String message)
    {
        // The empty action handler is enough to show the OK action, and tapping it dismisses the
        // snackbar.
        snackbar = Snackbar.make(getWindow().getDecorView(), message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

        View view = snackbar.getView();
        // Looks up the Material snackbar's own text view by id to recolour the message.
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * receipt_copy_text_selected_card is assigned only in showSortDialog, so this needs that
     * dialog to have been built. A null card keeps the previous selection.
     */
    public void setSelectedBPCard(BPCard card)
    {
        if( card != null ) {
            selectedBP = card;
            receipt_copy_text_selected_card.setText( selectedBP.getCardName() );
        }
    }

    /**
     * Adds getDocumentTotal of each receipt; a receipt whose getter throws is logged and left out
     * of the sum. The pattern "#,###.00" groups thousands and always prints two decimals, so
     * 1234.5 shows as "1,234.50". An empty list shows ".00" because the integer part is optional.
     * The total row becomes visible even for an empty list.
     */
    private void displayTotal(ArrayList<Receipt> receipts)
    {
        double sum = 0;
        DecimalFormat df = new DecimalFormat("#,###.00");

        for (Receipt receipt : receipts){
            try {
                sum += receipt.getDocumentTotal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tvSum.setText(df.format(sum));
        totalViewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void on_Receipt_Copy_List_Finished(String results)
    {
        // A new list replaces the static one on every result, so the saved state always holds the
        // latest fetch.
        receiptCopyList = new ReceiptCopyList();
        receiptCopyList.parcelJSONObject(results);
        // A new adapter instead of updating the old one, so the recycler drops all earlier items.
        receiptCopyAdapter = new ReceiptCopyAdapter(this, receiptCopyList.getReceiptArrayList());
        rca_recycler_view.setAdapter(receiptCopyAdapter);
        if (!receiptCopyList.getReceiptArrayList().isEmpty())
        {
        }
        displayTotal(receiptCopyList.getReceiptArrayList());

    }

    @Override
    public void on_Get_Receipt_HTML_Finished(String url_string, String type, String number, String cardCode)
    {
        // commit writes synchronously, so the URL is stored before DocumentHTML starts.
        SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
        editor.putString("document_url", url_string);
        editor.commit();

        Intent intent = new Intent(ReceiptCopyActivity.this, DocumentHTML.class);
        intent.putExtra("document_number", number);
        // Integer.valueOf throws NumberFormatException if type is not numeric.
        intent.putExtra("document_type", Integer.valueOf(type));
        intent.putExtra("is_receipt", "is_receipt");
        // This path sends print_action 3, while Reports sends 4 for its receipt result.
        intent.putExtra("print_action", 3);
        intent.putExtra("document_html_card_code", cardCode);
        startActivity(intent);
    }

    @Override
    public void on_Get_BP_Attachment_Files_List_Finished(String results)
    {
        // Hands the raw result to a static setter on BPDetails_Dialog; nothing here shows that
        // dialog.
        BPDetails_Dialog.setAttachmentFileList(results);
    }

    // Save instance state overridden method.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list is saved only once one has been fetched or restored; it has to be Serializable
        // for putSerializable.
        if ( receiptCopyList != null)
            savedInstanceState.putSerializable("list", receiptCopyList);
    }
}
