/*
 * Shows a list of visit cards fetched from the server and lets the user open one card in a dialog
 * to edit and save it. initializeViews wires the filters (customer, from and till dates, salesman)
 * and starts the first fetch; getVisitCardList runs Task_Get_Visit_Card_List, whose result comes
 * back through on_Get_Visit_Card_List_Finished, which parses the JSON into mVisitCardArrayList and
 * sets the adapter. The inner VisitCardDialog builds new_visit_card on save and runs
 * Task_Update_Visit_Card; on_Update_Visit_Card_Finished copies the saved fields into the matching
 * list entry. The dialog and the activity share fields (the save button, progress bar,
 * layoutPosition, new_visit_card, coordinates). Closing a card may first need a location
 * permission round trip, after which onRequestPermissionsResult clicks save again.
 */
package il.co.quatevo.ux.reports;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.VisitCardListAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.VisitCard;
import il.co.quatevo.old_lib.tasks.Task_Get_Visit_Card_List;
import il.co.quatevo.old_lib.tasks.Task_Update_Visit_Card;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales.Sales;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both task callbacks, so each task reports its raw result string back to this same
 * activity instance.
 */
public class TrackReportActivity extends BaseActivity implements Task_Get_Visit_Card_List.Post_Run_Callback, Task_Update_Visit_Card.Post_Run_Callback {
    /**
     * Created lazily the first time getActiveSalesMan runs, then reused.
     */
    private LastDocumentHandler handler;
    /**
     * Permission flags read from the "permissions_preferences" file; here only the salesman lock
     * flag is read.
     */
    private SharedPreferences mPermissionPreferences;
    private RecyclerView mVisitCardRecyclerView;
    private FloatingActionButton mFabGetAllVisit;
    /**
     * The card most recently sent for update; on a successful reply its fields are copied into the
     * list entry with the same id.
     */
    private VisitCard new_visit_card;
    /**
     * Part of the dialog layout but held at activity level so the update callback and the
     * permission result can reach it; null until a VisitCardDialog has been built.
     */
    private ImageView save_visit_card_dialog;
    /**
     * Backs the current adapter; replaced by a new list on each successful fetch and edited in
     * place after an update.
     */
    private ArrayList<VisitCard> mVisitCardArrayList;
    private Spinner track_report_agent_spinner;
    private SalesMan currently_active_user;
    /**
     * users_list is filled by getActiveSalesMan; sales_man_list feeds the filter spinner, and
     * spinner position i maps to sales_man_list.get(i).
     */
    private ArrayList<SalesMan> users_list, sales_man_list;
    private ImageView image_clear_visit_card;
    private TextView text_visit_from_date, text_visit_till_date, text_visit_card_name;
    private LinearLayout layout_visit_from_date, layout_visit_till_date;
    /**
     * Null until the user picks a date; getVisitCardList sends today's date in that case.
     */
    private String fromDate, toDate;
    /**
     * slpCode 0 means no salesman filter and is sent as "-1". layoutPosition stays -1 until a
     * dialog opens and stores the adapter row that dialog edits.
     */
    private int slpCode, layoutPosition = -1;
    private BPCard selectedBPCard;
    /**
     * Found in the dialog's initDialogView, filled only for closed cards.
     */
    private TextView text_visit_card_closed_date, text_visit_card_closed_time, text_visit_card_closed_location;
    private LinearLayout layout_closed_details;
    private ProgressBar progress_update_visit_card;
    /**
     * The dialog opened last, used to dismiss it after an update and to anchor snack bars above
     * it.
     */
    private VisitCardDialog visitCardDialog;
    /**
     * Matched in onRequestPermissionsResult to tell this location request apart.
     */
    private final static int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Set by getCurrentLocation only when geocoding finds an address; otherwise they keep their
     * previous values, 0.0 before any lookup, and are sent as-is on save.
     */
    private double mLatitude, mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_report);
        Constants.initializeDrawer(this);
        // initializeViews also starts the first fetch, so views, filters and the salesman lock are
        // ready before it runs.
        initializeViews();
        // Re-runs the fetch with whatever filter values are current at tap time.
        mFabGetAllVisit.setOnClickListener(v -> getVisitCardList());
    }

    /**
     * Arguments go to the task in order: card code (null for any customer), from date, salesman
     * code, till date. Example: with no picks and slpCode 0 it sends (null, today, "-1", today).
     */
    private void getVisitCardList() {
        // Clears the shown rows first so old results do not stay visible while the task runs; on
        // the first call no list or adapter exists yet.
        if (mVisitCardArrayList != null && mVisitCardRecyclerView.getAdapter() != null) {
            mVisitCardArrayList.clear();
            mVisitCardRecyclerView.getAdapter().notifyDataSetChanged();
        }

        // THREAD_POOL_EXECUTOR runs the task in parallel rather than queueing it behind other
        // AsyncTasks on the serial default executor.
        new Task_Get_Visit_Card_List(TrackReportActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                selectedBPCard != null ? selectedBPCard.getCardCode() : null,
                fromDate == null ? getCurrentDate() : fromDate,
                slpCode == 0 ? "-1" : String.valueOf(slpCode),
                toDate == null ? getCurrentDate() : toDate);
    }

    private void initializeViews() {
        mPermissionPreferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        mVisitCardRecyclerView = findViewById(R.id.visit_card_recycler_view);
        mVisitCardRecyclerView.setHasFixedSize(true);
        mVisitCardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFabGetAllVisit = findViewById(R.id.fab_get_visit_card_list);
        text_visit_till_date = findViewById(R.id.text_visit_till_date);
        text_visit_from_date = findViewById(R.id.text_visit_from_date);
        text_visit_card_name = findViewById(R.id.text_visit_card_name);
        // Labels start at today's date to match what getVisitCardList sends while fromDate and
        // toDate are still null.
        text_visit_till_date.setText(getCurrentDate());
        text_visit_from_date.setText(getCurrentDate());
        track_report_agent_spinner = findViewById(R.id.track_report_agent_spinner);
        layout_visit_till_date = findViewById(R.id.layout_visit_till_date);
        layout_visit_from_date = findViewById(R.id.layout_visit_from_date);
        sales_man_list = new ArrayList<>();
        // The empty list made just above is replaced here by the salesmen from the local database;
        // the spinner adapter and its listener both index into this same list.
        sales_man_list = (ArrayList<SalesMan>) (new GeneralRoomHandler(getApplication())).getAllSalesMan();
        ArrayAdapter<SalesMan> sales_man_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sales_man_list);
        sales_man_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        track_report_agent_spinner.setAdapter(sales_man_adapter);

        // The flag defaults to true when absent, so unless it is set to false the spinner is
        // locked to the active salesman.
        if (mPermissionPreferences.getBoolean("disable_sales_man_viewing_all_visit_cards", true)) {
            track_report_agent_spinner.setEnabled(false);
            currently_active_user = getActiveSalesMan();
            // getActiveSalesMan gives a new SalesMan when none is marked active; when the code
            // here is 0 no row is preselected.
            slpCode = currently_active_user.getSlpCode();
            if (slpCode != 0) {
                // Linear search; the first salesman with a matching code becomes the shown
                // selection.
                for (int i = 0; i < sales_man_list.size(); i++) {
                    if (slpCode == sales_man_list.get(i).getSlpCode()) {
                        track_report_agent_spinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        // Android also reports the spinner's initial selection after layout, so slpCode follows
        // whichever row is shown, not only rows the user taps.
        track_report_agent_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                slpCode = sales_man_list.get(i).getSlpCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The chosen customer becomes the card code filter on the next fetch; the label shows its
        // name.
        text_visit_card_name.setOnClickListener(v -> new DialogSelectBPCard(TrackReportActivity.this, selectedBP -> {
            selectedBPCard = selectedBP;
            text_visit_card_name.setText(selectedBP.getCardName());
        }).show());

        image_clear_visit_card = findViewById(R.id.image_clear_visit_card);
        // Removes the customer filter so the next fetch sends a null card code, and restores the
        // prompt hint.
        image_clear_visit_card.setOnClickListener(v -> {
            selectedBPCard = null;
            text_visit_card_name.setText("");
            text_visit_card_name.setHint(getString(R.string.track_report_activity_tap_to_select_customer));
        });

        // DatePickerDialog and Calendar both use 0-based months, so the values pass straight
        // through. Example: picking 5 March gives month 2 and formats as "05/03/" plus the year,
        // the same dd/MM/yyyy form getCurrentDate produces.
        layout_visit_from_date.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(TrackReportActivity.this, (view, year, month, day) -> {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                // No locale is given, so the device's default locale is used for formatting.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String reportDate = simpleDateFormat.format(c.getTime());
                text_visit_from_date.setText(reportDate);
                fromDate = reportDate;
            },
                    // set DatePickerDialog to point to today's date when it loads up
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        // Same flow as the from-date picker, writing toDate and the till label.
        layout_visit_till_date.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(TrackReportActivity.this, (view, year, month, day) -> {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String reportDate = simpleDateFormat.format(c.getTime());
                text_visit_till_date.setText(reportDate);
                toDate = reportDate;
            },
                    // set DatePickerDialog to point to today's date when it loads up
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        // Runs after slpCode and the listeners are set, so the first query already uses the locked
        // salesman when the lock applies.
        getVisitCardList();
    }

    /**
     * "Fail" is the task's failure marker. Otherwise the reply is expected to hold Error
     * {ErrorCode, ErrorMessage}, an optional ResultList of {Code, Result} and a required
     * VisitCardList; a missing required key throws JSONException and ends in the same failure
     * toast.
     */
    @Override
    public void on_Get_Visit_Card_List_Finished(String result) {
        if (result.equals("Fail")) {
            Toast.makeText(TrackReportActivity.this, getString(R.string.track_report_activity_failed_get_list), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject object = new JSONObject(result);
            // A nonzero code shows the server's error in a dialog; the list stays empty because
            // getVisitCardList cleared it before the call.
            if (object.getJSONObject("Error").getInt("ErrorCode") != 0) {
                new AlertDialog.Builder(TrackReportActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle("ErrorCode: " + object.getJSONObject("Error").getInt("ErrorCode"))
                        .setMessage("ErrorMessage: " + object.getJSONObject("Error").getString("ErrorMessage"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                // Index 0 is always a "none" entry with code "-1", so the result spinner in the
                // dialog has at least one option even when ResultList is absent.
                ArrayList<VisitCard.ResultList> resultListArrayList = new ArrayList<>();
                resultListArrayList.add(0, new VisitCard.ResultList("-1", getString(R.string.dialog_visit_card_result_none)));
                JSONArray ResultListJSONArray = object.optJSONArray("ResultList");
                if (ResultListJSONArray != null) {
                    for (int i = 0; i < ResultListJSONArray.length(); i++) {
                        // Each element is re-parsed from its string form into a fresh JSONObject
                        // before reading Code and Result.
                        JSONObject resultListObject = new JSONObject(ResultListJSONArray.get(i).toString());
                        VisitCard.ResultList resultList = new VisitCard.ResultList(
                                resultListObject.getString("Code"),
                                resultListObject.getString("Result"));

                        resultListArrayList.add(resultList);
                    }
                }

                // getJSONArray throws when VisitCardList is missing, which lands in the catch
                // below.
                JSONArray jsonArray = object.getJSONArray("VisitCardList");
                // A new list instance each time; the adapter built from it holds this same
                // instance, which the update callback later edits in place.
                mVisitCardArrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    VisitCard visitCard = new VisitCard();
                    // parcelJSONObject returns false for entries it cannot read, and those are
                    // skipped. Every kept card shares the one resultListArrayList instance.
                    if (visitCard.parcelJSONObject(jsonArray.get(i).toString())) {
                        visitCard.setResultListArrayList(resultListArrayList);
                        mVisitCardArrayList.add(visitCard);
                    }
                }

                // On an empty result the adapter is not replaced, so the recycler keeps the old
                // list that getVisitCardList already cleared.
                if (!mVisitCardArrayList.isEmpty()) {
                    setVisitCardAdapter(mVisitCardArrayList);
                } else {
                    //show here empty card list
                    Toast.makeText(TrackReportActivity.this, getString(R.string.track_report_activity_empty_list), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(TrackReportActivity.this, getString(R.string.track_report_activity_failed_get_list), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new adapter is built on every successful fetch instead of updating the old one.
     */
    private void setVisitCardAdapter(ArrayList<VisitCard> visitCardArrayList) {
        VisitCardListAdapter adapter = new VisitCardListAdapter(TrackReportActivity.this, visitCardArrayList);
        mVisitCardRecyclerView.setAdapter(adapter);
    }

    /**
     * Today's date as dd/MM/yyyy in the default locale, the same format the pickers write.
     */
    private String getCurrentDate() {
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(c);
    }

    /**
     * Scans the stored salesman list for the active-user flag. The loop does not break, so when
     * several are flagged the last one wins; a null list or no flagged entry returns a new
     * SalesMan.
     */
    private SalesMan getActiveSalesMan() {
        users_list = new ArrayList<>();
        SalesMan activeSalesMan = new SalesMan();

        if (handler == null) {
            handler = new LastDocumentHandler(this);
        }

        // The assignment sits inside the condition so a null list skips the loop.
        if ((users_list = (ArrayList<SalesMan>) handler.getSalesManPasswordList()) != null)
            for (int i = 0; i < users_list.size(); i++) {
                if (users_list.get(i).isActiveUser()) {
                    activeSalesMan = users_list.get(i);
                }
            }

        return activeSalesMan;
    }


    /**
     * Public so classes that hold this activity can open a card; position is stored in
     * layoutPosition by the dialog constructor and later used to refresh that row.
     */
    public void openVisitCardDialog(VisitCard visitCard, int position) {
        visitCardDialog = new VisitCardDialog(this, visitCard, position);
        visitCardDialog.show();
    }

    /**
     * Unlike the list reply, ErrorCode and ErrorMessage sit at the top level here. "Fail"
     * dismisses the dialog with no message.
     */
    @Override
    public void on_Update_Visit_Card_Finished(String result) {
        if (result.equals("Fail")) {
            if (visitCardDialog != null) {
                visitCardDialog.dismiss();
            }
            return;
        }
        try {
            JSONObject updateVisitCardResultObject = new JSONObject(result);
            int ErrorCode = updateVisitCardResultObject.getInt("ErrorCode");
            String ErrorMessage = updateVisitCardResultObject.getString("ErrorMessage");
            // The snack bar is anchored on the FAB because the dialog is dismissed right after.
            if (ErrorCode == 0) {
                showSnackBar(getString(R.string.dialog_visit_card_successfully_updated));
                if (visitCardDialog != null) {
                    visitCardDialog.dismiss();
                }

                // Requires an adapter, a sent card and a known row; layoutPosition is -1 only
                // before any dialog has opened.
                if (mVisitCardRecyclerView.getAdapter() != null && new_visit_card != null && layoutPosition != -1) {
                    for (int i = 0; i < mVisitCardArrayList.size(); i++) {

                        // Matches by id rather than position, then copies each field into the
                        // existing object so the adapter, which holds the same list instance,
                        // shows the change once that row is notified.
                        if (mVisitCardArrayList.get(i).getId() == new_visit_card.getId()) {
                            mVisitCardArrayList.get(i).setDeviceId(new_visit_card.getDeviceId());
                            mVisitCardArrayList.get(i).setToken(new_visit_card.getToken());
                            mVisitCardArrayList.get(i).setAddress(new_visit_card.getAddress());
                            mVisitCardArrayList.get(i).setCardCode(new_visit_card.getCardCode());
                            mVisitCardArrayList.get(i).setCardName(new_visit_card.getCardName());
                            mVisitCardArrayList.get(i).setComment(new_visit_card.getComment());
                            mVisitCardArrayList.get(i).setDate(new_visit_card.getDate());
                            mVisitCardArrayList.get(i).setDocEntry(new_visit_card.getDocEntry());
                            mVisitCardArrayList.get(i).setId(new_visit_card.getId());
                            mVisitCardArrayList.get(i).setLat(new_visit_card.getLat());
                            mVisitCardArrayList.get(i).setLon(new_visit_card.getLon());
                            mVisitCardArrayList.get(i).setResult(new_visit_card.getResult());
                            mVisitCardArrayList.get(i).setSlpCode(new_visit_card.getSlpCode());
                            mVisitCardArrayList.get(i).setSlpName(new_visit_card.getSlpName());
                            mVisitCardArrayList.get(i).setSlpType(new_visit_card.getSlpType());
                            mVisitCardArrayList.get(i).setStatus(new_visit_card.getStatus());
                            mVisitCardArrayList.get(i).setTime(new_visit_card.getTime());
                            mVisitCardArrayList.get(i).setClosingDate(new_visit_card.getClosingDate());
                            mVisitCardArrayList.get(i).setClosingTime(new_visit_card.getClosingTime());
                            mVisitCardArrayList.get(i).setClosingAddress(new_visit_card.getClosingAddress());

                            // Refreshes only the row the dialog was opened from.
                            mVisitCardRecyclerView.getAdapter().notifyItemChanged(layoutPosition);
                            break;
                        }
                    }

                }


            } else {
                // On a server error the dialog stays open and the save button returns, so the user
                // can change fields and retry.
                save_visit_card_dialog.setVisibility(View.VISIBLE);
                progress_update_visit_card.setVisibility(View.GONE);
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle("ErrorCode: " + ErrorCode)
                        .setMessage(ErrorMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } catch (JSONException e) {
            // A malformed reply closes the dialog without telling the user.
            e.printStackTrace();
            if (visitCardDialog != null) {
                visitCardDialog.dismiss();
            }
        }
    }

    /**
     * Paints the message white by finding the snack bar's own text view via the material library's
     * snackbar_text id.
     */
    public void showSnackBar(String visitCardSuccessfullyUpdated) {
        Snackbar snack = Snackbar.make(mFabGetAllVisit, visitCardSuccessfullyUpdated, Snackbar.LENGTH_SHORT);
        View view = snack.getView();
        TextView tv = (TextView) view.findViewById(il.co.quatevo.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        snack.setActionTextColor(Color.WHITE);
        snack.show();
    }

    /**
     * Anchored on the dialog's decor view so the message shows above the dialog; nothing is shown
     * when no dialog is on screen.
     */
    public void showDialogSnackBar(String visitCardSuccessfullyUpdated) {
        if (visitCardDialog != null && visitCardDialog.isShowing()) {
            Snackbar snack = Snackbar.make(visitCardDialog.getWindow().getDecorView(), visitCardSuccessfullyUpdated, Snackbar.LENGTH_SHORT);
            View view = snack.getView();
            TextView tv = (TextView) view.findViewById(il.co.quatevo.R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);

            snack.setActionTextColor(Color.WHITE);
            snack.show();
        }
    }


    /**
     * Three outcomes: null means a permission request has just started and the caller must stop;
     * an address line means success and mLatitude and mLongitude are updated; otherwise the "no
     * location" string is returned.
     */
    private String getCurrentLocation() {
        String myLocation = getString(R.string.dialog_visit_card_no_location);
        String address = null;

        if (ContextCompat.checkSelfPermission(
                TrackReportActivity.this, Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED) {

            // The request is asynchronous; its answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    TrackReportActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE
            );
            // null tells the caller to wait for the permission result
            return null;
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // A last known fix is only looked up when the GPS provider is enabled, even though
                // the network provider is tried first.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Location loc = null;
                    // Uses cached fixes only; no new location request is made, so with no cached
                    // fix from either provider the "no location" string is returned.
                    loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc == null) {
                        loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }

                    if (loc == null) {
                        return myLocation;
                    }

                    // Reverse geocoding in the default locale; getFromLocation can throw, for
                    // example when no geocoding service is reachable, and that falls through to
                    // the "no location" string.
                    Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
                    try {
                        List<Address> addresses = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

                        // Coordinates are stored only when an address is found, so the saved lat
                        // and lon always belong to a resolved address or to an earlier lookup.
                        if (addresses.size() > 0) {
                            mLatitude = loc.getLatitude();
                            mLongitude = loc.getLongitude();

                            address = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1).get(0).getAddressLine(0);


                            return address;


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With GPS off, the user is told inside the dialog and the "no location"
                    // string is returned.
                    showDialogSnackBar(getString(R.string.dialog_visit_card_gps_off));
                }
            }
        }

        return myLocation;
    }

    /**
     * Permission granted replays the save click, which calls getCurrentLocation again now that the
     * permission is held; a denial shows a message inside the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                save_visit_card_dialog.performClick();
            } else {
                showDialogSnackBar("No Location permission");
            }
        }
    }

    /**
     * Non-static inner class, so it reads and writes the activity's fields: the save button,
     * progress bar, layoutPosition, new_visit_card and the coordinates.
     */
    class VisitCardDialog extends Dialog {
        private GeneralRoomHandler generalRoomHandler;
        private EditText text_visit_card_comment, text_visit_card_address;
        private ImageView close_visit_card_dialog;
        private LinearLayout visit_card_layout_select_time, visit_card_layout_select_date;
        private Spinner spinner_visit_card_agent, spinner_visit_card_status, spinner_visit_card_result, spinner_visit_card_go_to_doc;
        private Activity mActivity;
        private VisitCard visitCard;
        /**
         * Set by the status and result spinner listeners; the save handler reads them.
         */
        private String mResult, mStatus;
        /**
         * Shadows the activity's list with its own copy loaded from the local database.
         */
        private ArrayList<SalesMan> sales_man_list;
        private CardView card_view_doc_comment;
        private TextView text_view_doc_comment, text_visit_card_date, text_visit_card_time, text_visit_card_name;
        private ImageButton visit_card_dialog_bp_info;
        /**
         * Set by the agent spinner listener; the save handler reads its code and name.
         */
        private SalesMan selectedSaleMan;


        /**
         * visitCard must be set before initDialogView, which reads its status, and setContentView
         * must come first so findViewById finds the dialog's views.
         */
        public VisitCardDialog(Activity activity, VisitCard visitCard, int position) {
            super(activity, R.style.CustomDialogStyle);
            // Keeps the keyboard hidden when the dialog opens, even though it holds text fields.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            this.mActivity = activity;
            this.visitCard = visitCard;
            // Writes the activity's layoutPosition, so only the row of the dialog opened last is
            // refreshed after an update.
            layoutPosition = position;
            setContentView(R.layout.dialog_visit_card);
            generalRoomHandler = new GeneralRoomHandler(getApplication());
            // findviews for dialog visit card
            initDialogView();

            // When the database returns null, the spinners get no adapters or listeners and only
            // the text fields below are filled.
            sales_man_list = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
            if (sales_man_list != null) {
                ArrayAdapter<SalesMan> sales_man_adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, sales_man_list);
                sales_man_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_visit_card_agent.setAdapter(sales_man_adapter);

                // Preselects the salesman whose code matches the card; if none matches, the first
                // row stays shown.
                for (int i = 0; i < sales_man_list.size(); i++) {
                    if (visitCard.getSlpCode() == sales_man_list.get(i).getSlpCode()) {
                        spinner_visit_card_agent.setSelection(i);
                        break;
                    }
                }

                // The initial selection also reaches this listener, so selectedSaleMan is filled
                // even if the user never touches the spinner.
                spinner_visit_card_agent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedSaleMan = sales_man_list.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Index 0 maps to status "O" and index 1 to "C"; any status other than "O" shows
                // as the second option.
                String[] stringStatus = {
                        activity.getString(R.string.dialog_visit_card_status_spinner_open),
                        activity.getString(R.string.dialog_visit_card_status_spinner_close),};
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, stringStatus);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_visit_card_status.setAdapter(arrayAdapter);
                spinner_visit_card_status.setSelection(visitCard.getStatus().equals("O") ? 0 : 1);
                spinner_visit_card_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        switch (i) {
                            case 0:
                                mStatus = "O";
                                break;
                            case 1:
                                mStatus = "C";
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Uses the result options shared by all cards from the last fetch, where index 0
                // is the "none" entry.
                ArrayAdapter<VisitCard.ResultList> result_list_adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, visitCard.getResultListArrayList());
                result_list_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_visit_card_result.setAdapter(result_list_adapter);
                // No break, so when several names match, the last one is selected; with no match
                // the spinner stays on index 0.
                for (int i = 0; i < visitCard.getResultListArrayList().size(); i++) {
                    if (visitCard.getResult().equals(visitCard.getResultListArrayList().get(i).getResultName())) {
                        spinner_visit_card_result.setSelection(i);
                    }
                }
                spinner_visit_card_result.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Writes the chosen name straight into visitCard as well as mResult,
                        // before any save happens.
                        mResult = visitCard.getResultListArrayList().get(i).getResultName();
                        visitCard.setResult(mResult);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Index 0 is a prompt; indexes 1 to 6 map to the document types handled in the
                // switch below.
                String[] AR_Doc_Types_Names = {
                        activity.getString(R.string.dialog_visit_card_choose_document),
                        activity.getString(R.string.document_html_doc_type_name_Quotations),
                        activity.getString(R.string.document_html_doc_type_name_Orders),
                        activity.getString(R.string.document_html_doc_type_name_DeliveryNotes),
                        activity.getString(R.string.document_html_doc_type_name_Invoices),
                        activity.getString(R.string.document_html_doc_type_name_Returns),
                        activity.getString(R.string.document_html_doc_type_name_A_R_Credit),};

                // A local copy of the same permission preferences the activity reads; the listener
                // below uses this one.
                SharedPreferences mPermissionPreferences = activity.getSharedPreferences("permissions_preferences", MODE_PRIVATE);
                ArrayAdapter<String> AR_DOC_Arrayadapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, AR_Doc_Types_Names);
                AR_DOC_Arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_visit_card_go_to_doc.setAdapter(AR_DOC_Arrayadapter);

                spinner_visit_card_go_to_doc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The prompt at index 0 does nothing, and the spinner's initial callback
                        // lands there, so no screen opens until the user picks a type.
                        if (i == 0)
                            return;

                        // The customer must exist in the local database; otherwise the choice is
                        // ignored without a message.
                        BPCard bpCard = generalRoomHandler.getBPCard(visitCard.getCardCode());
                        if (bpCard == null) {
                            return;
                        }

                        // Each case checks its own permission flag, which defaults to true, then
                        // opens Sales with an action string plus the customer and the visit card
                        // as extras, or shows a no-permission toast.
                        switch (i) {
                            case 1:
                                if (mPermissionPreferences.getBoolean("enable_creating_quotations", true)) {
                                    startActivity(new Intent(TrackReportActivity.this, Sales.class)
                                            .setAction("ACTION_SALES_QUOTATION")
                                            .putExtra("bp_card_from_visit_card", bpCard)
                                            .putExtra("extra_visit_card", visitCard));

                                    // finish closes this report screen once Sales has been
                                    // started.
                                    finish();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                if (mPermissionPreferences.getBoolean("enable_creating_orders", true)) {
                                    startActivity(new Intent(TrackReportActivity.this, Sales.class)
                                            .setAction("ACTION_SALES_ORDERS")
                                            .putExtra("bp_card_from_visit_card", bpCard)
                                            .putExtra("extra_visit_card", visitCard));
                                    finish();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 3:
                                if (mPermissionPreferences.getBoolean("enable_delivery_notes", true)) {
                                    startActivity(new Intent(TrackReportActivity.this, Sales.class)
                                            .setAction("ACTION_SALES_DELIVERY_NOTES")
                                            .putExtra("bp_card_from_visit_card", bpCard)
                                            .putExtra("extra_visit_card", visitCard));
                                    finish();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 4:
                                if (mPermissionPreferences.getBoolean("enable_creating_invoices", true)) {
                                    startActivity(new Intent(TrackReportActivity.this, Sales.class)
                                            .setAction("ACTION_SALES_INVOICES")
                                            .putExtra("bp_card_from_visit_card", bpCard)
                                            .putExtra("extra_visit_card", visitCard));
                                    finish();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 5:
                                if (mPermissionPreferences.getBoolean("enable_creating_returns", true)) {
                                    startActivity(new Intent(TrackReportActivity.this, Sales.class)
                                            .setAction("ACTION_SALES_RETURNS")
                                            .putExtra("bp_card_from_visit_card", bpCard)
                                            .putExtra("extra_visit_card", visitCard));
                                    finish();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 6:
                                if (mPermissionPreferences.getBoolean("enable_creating_ar_credit", true)) {
                                    startActivity(new Intent(TrackReportActivity.this, Sales.class)
                                            .setAction("ACTION_Sales_A_R_Credit")
                                            .putExtra("bp_card_from_visit_card", bpCard)
                                            .putExtra("extra_visit_card", visitCard));
                                    finish();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            text_visit_card_name.setText(visitCard.getCardName());
            text_visit_card_date.setText(visitCard.getDate());
            // convertTime turns numeric times from the server into HH:mm for display.
            text_visit_card_time.setText(convertTime(visitCard.getTime()));
            text_visit_card_address.setText(visitCard.getAddress());
            text_visit_card_comment.setText(visitCard.getComment());
            // getDocComment is used without a null check, so it must return a string, empty when
            // there is no comment.
            card_view_doc_comment.setVisibility(visitCard.getDocComment().isEmpty() ? View.GONE : View.VISIBLE);
            // Puts a line break after every period. Example: "Call back. Bring samples." becomes
            // "Call back." and " Bring samples." on separate lines.
            text_view_doc_comment.setText(visitCard.getDocComment().replace(".", "." + System.getProperty("line.separator")));

            // 24-hour picker starting at the current time; it pads to HH:mm, so 9 and 5 give
            // "09:05". Only the label changes, and the save handler reads that label.
            visit_card_layout_select_time.setOnClickListener(view -> {
                final Calendar c = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (TimePickerDialog.OnTimeSetListener) (timePicker, hours, minutes) -> {
                    String Hours = String.valueOf(hours);
                    String Minutes = String.valueOf(minutes);
                    String time = (hours < 10 ? ("0" + Hours) : Hours) + ":" + (minutes < 10 ? ("0" + Minutes) : Minutes);
                    text_visit_card_time.setText(time);
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            });

            // Only the label changes; save reads the dd/MM/yyyy text back from it.
            visit_card_layout_select_date.setOnClickListener(view -> {
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(TrackReportActivity.this, (view1, year, month, day) -> {
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String reportDate = simpleDateFormat.format(c.getTime());
                    text_visit_card_date.setText(reportDate);
                },
                        // set DatePickerDialog to point to today's date when it loads up
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            });

            // Closes without saving; edits to text fields are lost, while a result chosen in the
            // spinner has already been written into visitCard.
            close_visit_card_dialog.setOnClickListener(view -> dismiss());

            visit_card_dialog_bp_info.setOnClickListener(v -> {
                // Loads the customer again from the local database each time the info button is
                // tapped.
                BPDetails_Dialog bpDetails_dialog = new BPDetails_Dialog(mActivity, generalRoomHandler.getBPCard(visitCard.getCardCode()));
                bpDetails_dialog.show();
            });

            // Builds the card to send from the dialog's current fields plus the card's fixed
            // fields. The token comes from the "Parameters" preferences under TOKEN_API, with a
            // fixed fallback string.
            save_visit_card_dialog.setOnClickListener(v -> {
                String token = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("TOKEN_API", "easySale");
                String DeviceID = visitCard.getDeviceId();
                String Token = token;
                String Address = text_visit_card_address.getText().toString().trim();
                String CardCode = visitCard.getCardCode();
                String CardName = visitCard.getCardName();
                String Comment = text_visit_card_comment.getText().toString().trim();
                String Date = text_visit_card_date.getText().toString();
                int DocEntry = visitCard.getDocEntry();
                int Id = visitCard.getId();
                String Result = mResult;
                // Relies on selectedSaleMan having been set by the agent spinner callback.
                int SlpCode = selectedSaleMan.getSlpCode();
                String SlpName = selectedSaleMan.getSlpName();
                String SlpType = null;
                String Status = mStatus;
                String Time = text_visit_card_time.getText().toString();
                String ClosingDate = null;
                String ClosingTime = null;
                // An empty document comment is sent as null.
                String DocComment = visitCard.getDocComment().isEmpty() ? null : visitCard.getDocComment();
                String ClosingAddress = null;
                String ClosingAddressTime = null;
                String ClosingAddressDate = null;

                // Closing a card needs GPS on and a location. A null from getCurrentLocation means
                // the permission prompt is showing, so the save stops here and is replayed by
                // onRequestPermissionsResult.
                if (mStatus.equals("C")) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showDialogSnackBar(getString(R.string.dialog_visit_card_gps_off));
                        return;
                    }

                    if (getCurrentLocation() == null) return;

                    // The second call does the lookup again and stores the closing address; on
                    // success it also refreshes mLatitude and mLongitude.
                    ClosingAddress = getCurrentLocation();
                    ClosingAddressTime = AppUtils.getCurrentTime();
                    ClosingAddressDate = AppUtils.getTodayDate();
                }

                // SlpType, ClosingDate and ClosingTime are always null here; the closing address,
                // time and date are only set when the status is "C".
                new_visit_card = new VisitCard(DeviceID, Token, Address, CardCode, CardName, Comment, Date,
                        DocEntry, Id, mLatitude, mLongitude, Result, SlpCode, SlpName, SlpType, Status, Time, ClosingDate, ClosingTime,
                        DocComment, visitCard.getResultListArrayList(), ClosingAddress, ClosingAddressTime, ClosingAddressDate);

                // The save button stays hidden until the update callback restores it on a server
                // error or dismisses the dialog.
                save_visit_card_dialog.setVisibility(View.GONE);
                progress_update_visit_card.setVisibility(View.VISIBLE);

                // The task is given the activity, and its result arrives in
                // on_Update_Visit_Card_Finished.
                new Task_Update_Visit_Card(mActivity, new_visit_card).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            });
        }

        /**
         * Some views found here are activity fields (the save button, progress bar and closed
         * details), so each new dialog replaces them.
         */
        private void initDialogView() {
            save_visit_card_dialog = findViewById(R.id.save_visit_card_dialog);
            progress_update_visit_card = findViewById(R.id.progress_update_visit_card);
            close_visit_card_dialog = findViewById(R.id.close_visit_card_dialog);
            visit_card_dialog_bp_info = findViewById(R.id.visit_card_dialog_bp_info);
            text_visit_card_date = findViewById(R.id.text_visit_card_date);
            text_visit_card_time = findViewById(R.id.text_visit_card_time);
            text_visit_card_name = findViewById(R.id.text_visit_card_name);
            text_visit_card_comment = findViewById(R.id.text_visit_card_comment);
            text_visit_card_address = findViewById(R.id.text_visit_card_address);
            card_view_doc_comment = findViewById(R.id.card_view_doc_comment);
            text_view_doc_comment = findViewById(R.id.text_view_doc_comment);
            visit_card_layout_select_time = findViewById(R.id.visit_card_layout_select_time);
            visit_card_layout_select_date = findViewById(R.id.visit_card_layout_select_date);
            spinner_visit_card_agent = findViewById(R.id.spinner_visit_card_agent);
            spinner_visit_card_status = findViewById(R.id.spinner_visit_card_status);
            spinner_visit_card_result = findViewById(R.id.spinner_visit_card_result);
            spinner_visit_card_go_to_doc = findViewById(R.id.spinner_visit_card_go_to_doc);
            text_visit_card_closed_time = findViewById(R.id.text_visit_card_closed_time);
            text_visit_card_closed_date = findViewById(R.id.text_visit_card_closed_date);
            text_visit_card_closed_location = findViewById(R.id.text_visit_card_closed_location);
            layout_closed_details = findViewById(R.id.layout_closed_details);

            // Closing details are hidden by default and shown only for closed cards.
            layout_closed_details.setVisibility(View.GONE);

            // A closed card opens read-only: closing details are shown, save is hidden and every
            // input is disabled, so it cannot be saved again from this dialog.
            if (visitCard.getStatus().equals("C")) {
                layout_closed_details.setVisibility(View.VISIBLE);
                save_visit_card_dialog.setVisibility(View.GONE);
                visit_card_layout_select_time.setEnabled(false);
                visit_card_layout_select_date.setEnabled(false);
                spinner_visit_card_agent.setEnabled(false);
                spinner_visit_card_status.setEnabled(false);
                spinner_visit_card_result.setEnabled(false);
                spinner_visit_card_go_to_doc.setEnabled(false);
                text_visit_card_comment.setEnabled(false);
                text_visit_card_address.setEnabled(false);

                text_visit_card_closed_time.setText(visitCard.getClosingTime());
                text_visit_card_closed_date.setText(visitCard.getClosingDate());
                text_visit_card_closed_location.setText(visitCard.getClosingAddress());
            }
        }

        /**
         * Times that already contain ":" are returned as they are; otherwise the value is read as
         * an HHMM number. Examples: "930" gives hours 9 and minutes (930 - 900) % 60 = 30, so
         * "09:30"; "1445" gives "14:45". Text that is not a number throws NumberFormatException.
         */
        private String convertTime(String time) {
            if (time.contains(":")) return time;

            int t = Integer.parseInt(time);
            int hours = t / 100;
            int min = (t - (hours * 100)) % 60;

            return String.format("%02d", hours) + ":" + String.format("%02d", min);
        }

    }
}
