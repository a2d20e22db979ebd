/*
 * Runs a time-clock screen where the selected agent reports an entrance or an exit, tagged with
 * the device's current location, and sees the list of past reports. onCreate builds the views and
 * a Google location client, then asks for the report list. onStart connects the client, and
 * onConnected calls connect(), which writes the location into address_tv, first as coordinates and
 * then as a geocoded address. Each card button sends the address_tv text through
 * Task_Set_Time_Clock. Its callback shows a dialog and reloads the list, and the list callback
 * parses, sorts and displays it.
 */
package il.co.quatevo.ux;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.TimeClockAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.TimeClock;
import il.co.quatevo.old_lib.tasks.Task_Get_Time_Clock_List;
import il.co.quatevo.old_lib.tasks.Task_Set_Time_Clock;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeClockActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        Task_Get_Time_Clock_List.Callback,
        Task_Set_Time_Clock.Callback {

    /**
     * These codes are sent as the strings "0" and "1" for inRecord_type; the set callback picks
     * its dialog by comparing ErrorNote with the same strings.
     */
    private static final int REPORT_EXIT = 0;
    private static final int REPORT_ENTRANCE = 1;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; connect() reads the last
     * location through it, so it must be connected first.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private ArrayList<TimeClock> timeClocksList;
    /**
     * Written by the geocoder worker thread and read by the runnable it posts to the UI thread.
     */
    private String address, city, country;
    private CardView entrance_cv_btn, exit_cv_btn;
    private TextView address_tv;

    //---EmptyView
    private EmptyView mEmptyView;

    //---recycler-view
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.time_clock_activity);

        Constants.initializeDrawer(this);

        // Shows a loading message until on_Get_Time_Clock_List_Finished hides it, whatever the
        // result; with no agent, getTimeClockList replaces its text and icon instead.
        mEmptyView = new EmptyView(this, R.drawable.ic_access_time_black_24dp, getString(R.string.global_loading));
        ConstraintLayout timeClock = findViewById(R.id.time_clock_view);
        timeClock.addView(mEmptyView);

        address_tv = findViewById(R.id.time_clock_activity_current_address_tv);
        entrance_cv_btn = findViewById(R.id.time_clock_activity_entrance_cv_btn);
        exit_cv_btn = findViewById(R.id.time_clock_activity_exit_cv_btn);

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }

        mRecyclerView = findViewById(R.id.recycler_view_clock);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        CustomDividerDecoration decoration = new CustomDividerDecoration();
        mRecyclerView.addItemDecoration(decoration);

        // The list is loaded here once and again after each successful report.
        getTimeClockList();

        entrance_cv_btn.setOnClickListener(view -> reportTimeClock(REPORT_ENTRANCE));

        exit_cv_btn.setOnClickListener(view -> reportTimeClock(REPORT_EXIT));
    }

    /**
     * Sends "token", two nulls and the agent's slpCode to the list task; the reply arrives in
     * on_Get_Time_Clock_List_Finished. With no agent, nothing is sent and the empty view stays up
     * with a hint.
     */
    private void getTimeClockList(){
        if (mCurrentAgent != null) {
            Task_Get_Time_Clock_List getTimeClockList = new Task_Get_Time_Clock_List(this);
            getTimeClockList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "token", null, null, String.valueOf(mCurrentAgent.getSlpCode()));
        } else {
            mEmptyView.setText(getString(R.string.common_hint_agent_not_selected));
            mEmptyView.setImageResources(R.drawable.ic_person_black_24dp);
        }
    }

    /**
     * Builds one report from the agent, device id, today's date, current time and the shown
     * address; pressing the entrance card passes 1, so inRecord_type becomes "1".
     */
    private void reportTimeClock(int timeclock){
        if(mCurrentAgent == null) {
            AppUtils.showToast(this, getString(R.string.common_hint_agent_not_selected));
            return;
        }

        String device_id = AppUtils.getDeviceID(this);
        String inRecord_address = address_tv.getText().toString();

        // Only connect() fills address_tv, so empty text means no location has been found yet, and
        // the report is refused instead of being sent without an address.
        if(inRecord_address.isEmpty()) {
            AppUtils.showAlertDialog(this, getString(R.string.Time_Clock_Activity_unable_to_set_time_clock));
            return;
        }

        String date = AppUtils.getTodayDate();
        int slpCode = mCurrentAgent.getSlpCode();
        String slpName = mCurrentAgent.getSlpName();
        String inRecord_type = String.valueOf(timeclock);
        String time = AppUtils.getCurrentTime();
        String inRecord_Remarks = "";

        Task_Set_Time_Clock entrance = new Task_Set_Time_Clock(this);
        // Argument order is device id, address, date, slpCode, slpName, type, time, remarks; the
        // reply is handled in on_Set_Time_Clock_Finished.
        entrance.execute(device_id, inRecord_address, date, String.valueOf(slpCode), slpName, inRecord_type, time, inRecord_Remarks);
    }

    @Override
    protected void onStart() {
        // A successful connection triggers onConnected, which loads the location; onStop's
        // disconnect pairs with this call.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Either fine or coarse access is enough. Otherwise fine access is requested with request
        // code 0, which onRequestPermissionsResult matches; below Android M there is no request,
        // only the toast.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            connect();
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            Toast.makeText(this, getString(R.string.Time_Clock_Activity_location_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Nothing is done here, so address_tv keeps whatever it last showed.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * On failure connect() is never reached, address_tv stays empty and reportTimeClock refuses to
     * report.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Permission is checked again because this is also called from onRequestPermissionsResult, not
     * only from onConnected.
     */
    private void connect(){

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                // Coordinates are shown at once, as latitude and longitude joined by two spaces,
                // so a report can be sent before geocoding finishes.
                address_tv.setText(String.valueOf(mLastLocation.getLatitude()) + "  " + String.valueOf(mLastLocation.getLongitude()));
                Geocoder gcd = new Geocoder(this, Locale.getDefault());
                // The lookup waits on the network, so it runs off the main thread, on this fix.
                Location location = mLastLocation;
                new Thread(() -> {
                    try {
                        List<Address> addresses =
                                gcd.getFromLocation(location.getLatitude(),
                                        location.getLongitude(), 1);
                        // Only the first match is used; with no match or an IOException the
                        // coordinate text stays in place.
                        if (addresses != null && addresses.size() > 0) {
                            address = addresses.get(0).getAddressLine(0);
                            city = addresses.get(0).getLocality();
                            country = addresses.get(0).getCountryName();
                            runOnUiThread(() -> address_tv.setText(address + ",  " + city + ", " + country + "."));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
            else
            {
                // There is no last known location. The settings screen opens only when the GPS
                // provider is off; otherwise only the toast shows.
                Toast.makeText(this, getString(R.string.Time_Clock_Activity_no_gps_connection_toast), Toast.LENGTH_LONG).show();

                LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(locationSettingsIntent);
                }
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            Toast.makeText(this, getString(R.string.Time_Clock_Activity_location_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void on_Get_Time_Clock_List_Finished(String TimeClockListAccountsJsonArray) {
        // Hidden before parsing, so on "Fail" or an error code the screen shows no rows and no
        // loading message.
        mEmptyView.setVisibility(View.GONE);
        if (!TimeClockListAccountsJsonArray.equals("Fail")) {
            try {
                TimeClock timeClock;
                JSONObject mainObj = new JSONObject(TimeClockListAccountsJsonArray);

                // Expects an "Error" object holding ErrorCode and, when that code is 0, a
                // "TimeClockObject_List" array.
                int errorCode = mainObj.getJSONObject("Error").getInt("ErrorCode");
                if (errorCode == 0) {
                    JSONArray timeClockAccountsData = mainObj.getJSONArray("TimeClockObject_List");
                    timeClocksList = new ArrayList<>();
                    for (int i = 0; i < timeClockAccountsData.length(); i++) {
                        timeClock = new TimeClock();
                        // Entries that parcelJSONObject rejects are skipped, not fatal.
                        if (timeClock.parcelJSONObject(timeClockAccountsData.get(i).toString())) {
                            timeClocksList.add(timeClock);
                        }
                    }
                    // With no valid rows no adapter is set here.
                    if (timeClocksList.size() != 0) {
                        // Orders rows by date and time joined with a space, parsed as "dd/MM/yyyy
                        // k:mm", where k is the hour from 1 to 24. If either side fails to parse,
                        // the pair compares as equal and keeps its order.
                        Collections.sort(timeClocksList, new Comparator<TimeClock>() {
                            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy k:mm", Locale.getDefault());

                            @Override
                            public int compare(TimeClock o1, TimeClock o2) {
                                try {
                                    return dateFormat.parse(o1.getDate() + " " + o1.getTime()).compareTo(dateFormat.parse(o2.getDate() + " " + o2.getTime()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                        // The sort is ascending, so reversing puts the newest report first.
                        Collections.reverse(timeClocksList);

                        TimeClockAdapter adapter = new TimeClockAdapter(timeClocksList);
                        mRecyclerView.setAdapter(adapter);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void on_Set_Time_Clock_Finished(String SetTimeClockFinishedJsonObject) {
        // Unlike the list reply, ErrorCode, ErrorNote and ErrorMessage sit at the top level of
        // this object.
        if (!SetTimeClockFinishedJsonObject.equals("Fail")) {
            try {
                JSONObject mainObj = new JSONObject(SetTimeClockFinishedJsonObject);
                int errorCode = mainObj.getInt("ErrorCode");
                if (errorCode == 0) {
                    // ErrorNote "1" shows the entrance dialog and "0" the exit dialog. Any other
                    // note shows no dialog, but the list is still reloaded.
                    if (mainObj.getString("ErrorNote").equals("1")) {
                        AppUtils.showAlertDialog(this, getString(R.string.Time_Clock_Activity_reported_entrance));
                    } else if (mainObj.getString("ErrorNote").equals("0")) {
                        AppUtils.showAlertDialog(this, getString(R.string.Time_Clock_Activity_reported_exit));
                    }
                    getTimeClockList();
                } else {
                    // A nonzero code shows the code as the title and the server's message and note
                    // as the body; the list is not reloaded.
                    AppUtils.showAlertDialog(this, R.drawable.ic_info_outline_black_24dp, "ErrorCode: " + errorCode, mainObj.getString("ErrorMessage") + "\n" + mainObj.getString("ErrorNote"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 is the one used by onConnected and connect(); since only fine location is
        // requested, the first result decides, and a grant retries connect().
        if (requestCode == 0) {
            // grantResults is empty when the permission request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                connect();
        }
    }
}
