/*
 * Builds a general-ledger report for one business partner card over a date range. The user picks a
 * card through DialogSelectBPCard and sets the dates with two date pickers. The action button then
 * runs Task_General_Ledger_Report, whose JSON reaches populateListWithDocuments to fill the
 * RecyclerView and the balance fields. The PDF menu item starts Task_Get_GeneralLedgerReport_CR
 * instead, and the public methods fetch_general_ledger_report and open_pdf_file handle the later
 * steps: reading the document link, downloading it, and swapping the report layout for a PDF view.
 * All paths share bpCard, the two date strings, list, adapter and is_pdf_show. No report is
 * requested until setBpCard has stored a card.
 */
package il.co.quatevo.ux.reports;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.GeneralLedgerAdapter;
import il.co.quatevo.adapters.PDF_Adapter;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.GeneralLedger;
import il.co.quatevo.old_lib.tasks.Task_Download_PDF;
import il.co.quatevo.old_lib.tasks.Task_General_Ledger_Report;
import il.co.quatevo.old_lib.tasks.Task_Get_GeneralLedgerReport_CR;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.DialogShare;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralLedgerFragment extends BaseFragment {

    private TextView bp_name_tv, bp_code_tv, bp_cumulative_balance_tv, bp_init_balance_tv;
    private TextView glf_text_from_date, glf_text_to_date;
    /**
     * Both dates are kept as dd/MM/yyyy strings and passed unchanged to the tasks, so every
     * assignment must keep that format.
     */
    private String str_from_date, str_to_date;
    private FloatingActionButton actionButton, action_share_pdf;
    private RecyclerView general_ledger_recycler, general_ledger_recycler_pdf;
    /**
     * The card passed in the "bp_card" argument; onViewCreated applies it and fetches the report
     * automatically.
     */
    private BPCard mSelectedBPCard;
    /**
     * The card used for every request; it stays null until setBpCard receives a non-null card, and
     * the report requests toast instead of running while it is null.
     */
    private BPCard bpCard;
    private CardView date_picker_to;
    private CardView date_picker_from;
    private Calendar calender;
    /**
     * The list is kept in the fragment rather than the view, so onCreateView can rebuild the
     * adapter from it when the view is recreated.
     */
    private ArrayList<GeneralLedger.GeneralLedgerObject> list;
    private GeneralLedgerAdapter adapter;
    private LinearLayout general_ledger_fragment_layout;
    /**
     * Tells the PDF menu item whether to request a PDF or close the one shown; only open_pdf_file
     * sets it to true, and only when the file exists.
     */
    private boolean is_pdf_show;

    public GeneralLedgerFragment() {
        // Required.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The card is read here rather than in onCreateView, so it is available before the
        // view-related callbacks run.
        if (getArguments() != null) {
            mSelectedBPCard = (BPCard) getArguments().getSerializable("bp_card");
        }

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_General_ledger));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.general_ledger_fragment, container, false);
        actionButton = (FloatingActionButton) rootView.findViewById(R.id.action_button);
        action_share_pdf = (FloatingActionButton) rootView.findViewById(R.id.action_share_pdf);
        // The share button stays hidden until open_pdf_file has a PDF to show.
        action_share_pdf.hide();
        general_ledger_fragment_layout = (LinearLayout) rootView.findViewById(R.id.general_ledger_fragment_layout);
        date_picker_to = (CardView) rootView.findViewById(R.id.date_picker_cv);
        date_picker_from = (CardView) rootView.findViewById(R.id.date_picker_form_date_cv);
        bp_name_tv = (TextView) rootView.findViewById(R.id.bp_name);
        bp_code_tv = (TextView) rootView.findViewById(R.id.bp_SPropr);
        bp_cumulative_balance_tv = (TextView) rootView.findViewById(R.id.bp_balance_tv);
        bp_init_balance_tv = (TextView) rootView.findViewById(R.id.init_balance_tv);
        glf_text_from_date = (TextView) rootView.findViewById(R.id.glf_text_from_date);
        glf_text_to_date = rootView.findViewById(R.id.glf_text_to_date);
        // The defaults run from the first of January of the current year up to today; the from
        // date is built as "01/01/" plus the four-digit year, which matches the dd/MM/yyyy pattern
        // the pickers produce.
        glf_text_to_date.setText(AppUtils.getTodayDate());
        str_to_date = AppUtils.getTodayDate();
        calender = Calendar.getInstance();
        str_from_date = "01/01/" + calender.get(Calendar.YEAR);
        glf_text_from_date.setText(str_from_date);
        action_share_pdf.setOnClickListener(view -> {
            final DialogShare instance = DialogShare.getInstance();
            final Bundle bundle = new Bundle();
            // The share dialog receives only the card code, taken from the card selected when the
            // button is tapped.
            bundle.putString("card_code", bpCard.getCardCode());
            instance.setArguments(bundle);
            instance.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
            instance.show(getFragmentManager(), "dialogShare");
        });

        general_ledger_recycler_pdf = (RecyclerView) rootView.findViewById(R.id.general_ledger_recycler_pdf);
        general_ledger_recycler = rootView.findViewById(R.id.general_ledger_recycler);

        general_ledger_recycler.setHasFixedSize(true);
        general_ledger_recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // This restores a report that was loaded before the view was recreated. Here the
        // cumulative balance comes from the adapter with the shekel sign prefixed, while
        // populateListWithDocuments shows the balance from the JSON without it.
        if (list != null && !list.isEmpty()) {
            adapter = new GeneralLedgerAdapter(getActivity(), list, general_ledger_recycler);
            general_ledger_recycler.setAdapter(adapter);
            final String bp_cumulativeBalance = "\u20aa " + adapter.get_bp_cumulativeBalance();
            bp_cumulative_balance_tv.setText(bp_cumulativeBalance);
            if (bpCard != null) {
                bp_name_tv.setText(bpCard.getCardName());
                bp_code_tv.setText(bpCard.getCardCode());
            }
            glf_text_from_date.setText(str_from_date);
        }

        rootView.findViewById(R.id.bp_card_select).setOnClickListener(view -> {
            // The dialog reports the chosen card through setBpCard, which resets the shown report
            // but does not fetch a new one.
            final DialogSelectBPCard selectBPCard = new DialogSelectBPCard(getActivity(), this::setBpCard);
            selectBPCard.show();
        });

        // Each picker opens on today's date, not on the date already chosen. Calendar months are
        // zero-based, as DatePickerDialog expects, so the values pass through without adjustment.
        date_picker_to.setOnClickListener(v -> {
            final Calendar cal_temp = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date_temp = (view, year, monthOfYear, dayOfMonth) -> {
                cal_temp.set(Calendar.YEAR, year);
                cal_temp.set(Calendar.MONTH, monthOfYear);
                cal_temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                final String date = sdf.format(cal_temp.getTime());
                glf_text_to_date.setText(date);
                str_to_date = date;
            };

            new DatePickerDialog(getActivity(), date_temp, cal_temp.get(Calendar.YEAR),
                    cal_temp.get(Calendar.MONTH), cal_temp.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Same flow as the to-date picker, but it writes the from date.
        date_picker_from.setOnClickListener(v -> {
            final Calendar cal_temp = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date_temp = (view, year, monthOfYear, dayOfMonth) -> {
                cal_temp.set(Calendar.YEAR, year);
                cal_temp.set(Calendar.MONTH, monthOfYear);
                cal_temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                final String date = sdf.format(cal_temp.getTime());
                glf_text_from_date.setText(date);
                str_from_date = date;
            };

            new DatePickerDialog(getActivity(), date_temp, cal_temp.get(Calendar.YEAR),
                    cal_temp.get(Calendar.MONTH), cal_temp.get(Calendar.DAY_OF_MONTH)).show();
        });

        actionButton.setOnClickListener(view -> {
            // Falls back to the year-start default if the from date has been cleared.
            if (str_from_date == null) {
                str_from_date = "01/01/" + Calendar.getInstance().get(Calendar.YEAR);
            }
            if (bpCard != null) {
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting on the default serial executor. The arguments go in the order card code,
                // from date, to date, and the resulting JSON is delivered to
                // populateListWithDocuments.
                new Task_General_Ledger_Report(getActivity(),
                        this::populateListWithDocuments).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        bpCard.getCardCode(), str_from_date, str_to_date);
            } else {
                AppUtils.showToast(ApplicationLoader.context, getString(R.string.generalLedgerFragment_action_button_toast));
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // performClick runs the same listener as a tap, so the report requested on opening follows
        // the same path as one requested by the user.
        if (mSelectedBPCard != null) {
            setBpCard(mSelectedBPCard);
            actionButton.performClick();
        }
    }

    /**
     * The JSON is parsed twice: GeneralLedger.parcelJSONObject decides success and supplies the
     * rows, and a JSONObject read supplies the Error block and the balances. On success the list
     * and adapter are replaced even when empty, and then a snackbar appears. On failure, a
     * non-zero ErrorCode opens a dialog with the code and message, while a zero code shows the
     * same "no data" snackbar.
     */
    public void populateListWithDocuments(String json) {
        GeneralLedger generalLedger = new GeneralLedger();
        boolean isOK = generalLedger.parcelJSONObject(json);

        if (isOK) {
            list = generalLedger.getGL_list();
            if (list.isEmpty()) {
                AppUtils.showSnackBar(general_ledger_recycler, getString(R.string.generalLedgerFragment_snackbar_massage));
            }
            adapter = new GeneralLedgerAdapter(getActivity(), list, general_ledger_recycler);
            general_ledger_recycler.setAdapter(adapter);
            JSONObject jo;
            try {
                jo = new JSONObject(json);
                JSONObject isError = jo.getJSONObject("Error");
                // Balances are written only when Error.ErrorCode is 0. A missing OpeningBalance
                // throws here, so Balance is then not written either, and the exception is only
                // printed.
                if (isError.getInt("ErrorCode") == 0) {
                    bp_init_balance_tv.setText(String.valueOf(jo.getDouble("OpeningBalance")));
                    if (jo.has("Balance")) {
                        // Balance is optional; when it is absent, the field keeps the empty text
                        // that setBpCard left.
                        bp_cumulative_balance_tv.setText(String.valueOf(jo.optDouble("Balance")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject jo;
            try {
                jo = new JSONObject(json);
                if (jo.getJSONObject("Error").getInt("ErrorCode") != 0) {
                    // The task can finish after the fragment has detached, and in that case no
                    // dialog is built.
                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                .setTitle("ErrorCode: " + jo.getJSONObject("Error").getInt("ErrorCode"))
                                .setMessage(jo.getJSONObject("Error").getString("ErrorMessage"))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();

                    }
                } else {
                    AppUtils.showSnackBar(general_ledger_recycler, getString(R.string.generalLedgerFragment_snackbar_massage));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A null card is ignored. A new card clears the balances, the list and the adapter, so rows
     * from the previous partner never appear under the new name; a fresh report needs another
     * press of the action button.
     */
    public void setBpCard(BPCard bpCard) {
        if (bpCard != null) {
            GeneralLedgerFragment.this.bpCard = bpCard;
            bp_name_tv.setText(bpCard.getCardName());
            bp_code_tv.setText(bpCard.getCardCode());
            bp_cumulative_balance_tv.setText("");
            bp_init_balance_tv.setText("");

            if (list != null) {
                list.clear();
            }
            if (adapter != null) {
                adapter.clearList();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.general_frament_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_pdf:
                // The menu item toggles: while no PDF is shown it requests one, otherwise it
                // closes the PDF view.
                if (!is_pdf_show) {
                    if (str_from_date == null) {
                        str_from_date = "01/01/" + Calendar.getInstance().get(Calendar.YEAR);
                    }
                    if (bpCard != null) {
                        // The action button stays hidden while the PDF request runs.
                        // fetch_general_ledger_report shows it again on "Fail" or on a non-zero
                        // error code, and closing the PDF view shows it too.
                        actionButton.hide();
                        // second argument is the report type
                        new Task_Get_GeneralLedgerReport_CR(getActivity())
                                .execute(bpCard.getCardCode(),
                                        String.valueOf(2),
                                        str_from_date);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.generalLedgerFragment_action_button_toast), Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Closing the PDF view brings back the report layout. The action button
                    // returns 400 ms later through a Handler bound to the calling thread's looper.
                    action_share_pdf.hide();
                    general_ledger_fragment_layout.setVisibility(View.VISIBLE);
                    general_ledger_recycler_pdf.setVisibility(View.GONE);
                    // This branch runs only while is_pdf_show is true, so the flip sets it back to
                    // false.
                    is_pdf_show = !is_pdf_show;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            actionButton.show();
                        }
                    }, 400);
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The literal "Fail" marks a failed request. Otherwise the result must contain an errorDetails
     * object holding ErrorCode and ErrorMessage, and when the code is 0 a docLink string is read
     * as well.
     */
    public void fetch_general_ledger_report(String result) {
        if (result.equals("Fail")) {
            actionButton.show();
            return;
        }
        JSONObject jObj;
        int error_code;
        String error_message;
        try {
            jObj = new JSONObject(result);

            error_code = jObj.getJSONObject("errorDetails").getInt("ErrorCode");
            error_message = jObj.getJSONObject("errorDetails").getString("ErrorMessage");
            if (error_code != 0) {
                new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_info_outline_black_24dp).setTitle("ErrorCode: " + error_code).setMessage(error_message)
                        .setPositiveButton(android.R.string.ok, null).create().show();
                actionButton.show();
            } else {
                String docLink = jObj.getString("docLink");
                load_doc_link(docLink);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void load_doc_link(String doc_link) {
        // Only links ending in "pdf" are downloaded; the check is case-sensitive, and any other
        // link is silently ignored.
        if (doc_link.endsWith("pdf")) {
            new Task_Download_PDF(getActivity()).execute(doc_link);
        }
    }

    public void open_pdf_file() {
        // The layouts are swapped before the file check. If lastDocument.pdf is missing, the PDF
        // area stays visible but empty, and is_pdf_show remains false.
        general_ledger_fragment_layout.setVisibility(View.GONE);
        general_ledger_recycler_pdf.setVisibility(View.VISIBLE);
        // The PDF is always read from the fixed name lastDocument.pdf under Const_Lib.PATH_ROOT.
        File mFile = new File(Const_Lib.PATH_ROOT + "lastDocument.pdf");
        if (mFile.exists()) {
//            set view
            general_ledger_recycler_pdf.setHasFixedSize(true);
            general_ledger_recycler_pdf.setLayoutManager(new LinearLayoutManager(getActivity()));

            PDF_Adapter mPDF_Adapter = new PDF_Adapter(getActivity(), mFile);
            general_ledger_recycler_pdf.setAdapter(mPDF_Adapter);
            action_share_pdf.show();
            is_pdf_show = true;
        }
    }

    /**
     * Visibility is read from the view itself, not from is_pdf_show; the two differ after
     * open_pdf_file runs without finding the file.
     */
    public boolean is_pdf_visible() {
        return general_ledger_recycler_pdf.getVisibility() == View.VISIBLE;
    }

    /**
     * Repeats the closing branch of onOptionsItemSelected, including the flip of is_pdf_show and
     * the action button's return 400 ms later.
     */
    public void set_pdf_invisible() {
        action_share_pdf.hide();
        general_ledger_fragment_layout.setVisibility(View.VISIBLE);
        general_ledger_recycler_pdf.setVisibility(View.GONE);
        is_pdf_show = !is_pdf_show;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                actionButton.show();
            }
        }, 400);
    }
}
