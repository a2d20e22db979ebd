/*
 * Shows business-partner addresses on a map and lets the user search around a tapped point. Once
 * the map is ready and location permission is granted, it downloads every address
 * (Task_Get_All_BP_Address), then fetches coordinates for them (Task_Get_BPLocation) and writes
 * each match into the shared address list. A map tap draws an animated circle of the configured
 * radius, keeps the addresses inside it, and requests opportunities for their card codes. The
 * opportunities reply then places one marker per address, with a different icon when that partner
 * has opportunities. Marker and info-window taps look the marker up in map_markers_list to open
 * partner details or its opportunities.
 */
package il.co.quatevo.ux.google_maps;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.LocationAddress;
import il.co.quatevo.objects.SapMapMarker;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.ESObject;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.old_lib.objects.OpportunityList;
import il.co.quatevo.old_lib.tasks.Task_Get_All_BP_Address;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Opportunities_Group;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesDialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * Receives the raw response string from three tasks; the address and opportunities callbacks treat
 * the exact string "Fail" as failure and return without changing state.
 */
public class GoogleMapsActivity extends BaseActivity implements OnMapReadyCallback,
        Task_Get_All_BP_Address.Post_Run_Callback,
        Task_Get_Opportunities_Group.Post_Run_Callback,
        Task_Get_BP_Attachment_Files_List.Post_Run_Callback {

    /**
     * Passed with the location permission request and matched in onRequestPermissionsResult, which
     * reruns map setup after a grant.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Null until onMapReady; checkReady tests this before any setup touches the map.
     */
    private GoogleMap mGoogleMap;

    /**
     * Circle around the last tapped point, replaced on every tap.
     */
    Circle mMapCircle;
    /**
     * Holds only the marker most recently added by addMarkersToMap.
     */
    private Marker mMarker;

    /**
     * Search radius in meters, reread from the "radius_search_number" setting (default 10000) on
     * every tap.
     */
    long mSearchRadius;

    private MapsUtils mMapsUtils;

    /**
     * Created by showFirstTimeSyncDialog; the coordinate steps set its maximum and progress while
     * assigning coordinates.
     */
    private ProgressBar mFirstTimeProgressBar;
    /**
     * Dismissed only after coordinates have been assigned, so it stays open while the address and
     * location requests run.
     */
    private AlertDialog mFirstTimeDialog;

    /**
     * locationAddressArrayList holds every parsed address and stays null until an address reply
     * parses; tempLocationAddressArrayList holds the subset within the radius of the last tap and
     * is what marker creation walks.
     */
    private ArrayList<LocationAddress> tempLocationAddressArrayList, locationAddressArrayList;
    /**
     * One entry per marker currently placed for a search, kept in step with the map; its index is
     * what showMarkerClickDialogSelection receives.
     */
    private ArrayList<SapMapMarker> map_markers_list;
    /**
     * Parsed entries of the location reply, rebuilt on each successful reply.
     */
    private ArrayList<BP_Location> bpLocationArrayList;

    /**
     * Card code to coordinates, built from the location reply; when a card code repeats, the later
     * entry overwrites the earlier one.
     */
    private HashMap<String, LatLng> hashMap;

    private GeneralRoomHandler generalRoomHandler;

    /**
     * Last opportunities reply; used to pick marker icons and to filter a partner's opportunities.
     */
    private OpportunityList opportunity_list;

    /**
     * Public static and refilled just before SalesOpportunitiesDialogFragment is shown, so it
     * holds only the selected partner's opportunities.
     */
    public static ArrayList<Opportunity> bp_sales_opportunities;

    /**
     * Radius animation of the current circle, kept so the next tap can cancel it.
     */
    private ValueAnimator valueAnimator;


    /**
     * Setup order matters: the layout must be set before the map fragment can be found, and
     * getMapAsync later calls onMapReady, where the rest of the setup happens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);

        Constants.initializeDrawer(this);

        mMapsUtils = new MapsUtils(this);

        // Created here so the click listeners and the opportunities callback never see a null
        // list.
        map_markers_list = new ArrayList<>();

        generalRoomHandler = new GeneralRoomHandler(getApplication());

        bp_sales_opportunities = new ArrayList<>();

        // The cast assumes the view with this id hosts a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.geo_activity_frame_layout);
        mapFragment.getMapAsync(this);

    }

    /**
     * Builds a dialog with one numeric field in which the radius is shown and typed in kilometers
     * but stored in meters.
     */
    public void showRadiusSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = AppUtils.dp2px(this, 16);
        linearLayoutParams.setMargins(margin, margin, margin, margin);

        final EditText editText = new EditText(this);
        editText.setHint(getString(R.string.radius_settings_dialog));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setLayoutParams(linearLayoutParams);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.addView(editText);

        builder.setView(linearLayout);

        builder.setIcon(R.drawable.ic_track_changes_black_24dp)
                .setTitle("Select radius");

        // The stored meters are divided by 1000 with integer division, e.g. the default 10000
        // shows "10" and 2500 would show "2".
        editText.setText(String.valueOf(mSettingsPreferences.getInt("radius_search_number", 10000) / 1000));

        builder.setPositiveButton("Save",
                (dialogInterface, i) -> {
                    // Blank input leaves the stored radius unchanged; the number input type limits
                    // the keyboard to digits.
                    if (!editText.getText().toString().trim().isEmpty()) {
                        // Typing 5 stores 5000; the new value takes effect on the next map tap,
                        // which rereads the setting.
                        int multip_radius = Integer.valueOf(editText.getText().toString()) * 1000;
                        mSettingsPreferences.edit().putInt("radius_search_number", multip_radius).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog alertDialog = builder.create();

        // Keeps the soft keyboard hidden when the dialog first opens.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 (radius) and id 1 (map type) are icon-only and always shown;
        // onOptionsItemSelected dispatches on these ids.
        menu.add(Menu.NONE, 0, Menu.FIRST, "").setIcon(R.drawable.ic_track_changes_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 1, Menu.NONE, "").setIcon(R.drawable.ic_map_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                showRadiusSettingsDialog();
                return true;
            case 1:
                // Choosing the map type is delegated to MapsUtils, which receives the current map.
                mMapsUtils.chooseMapType(mGoogleMap);
                return true;
            default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before initializeMap because checkReady and every listener depend on
        // this field.
        mGoogleMap = googleMap;

        initializeMap();
    }

    /**
     * Configures the map, loads the addresses and registers the tap listeners. It runs from
     * onMapReady and again after a permission grant, so it must be able to run more than once.
     */
    private void initializeMap() {

        // Nothing below may run until the map callback has stored the map.
        if (!checkReady()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing; request it
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            // Returning here skips all location-dependent setup; onRequestPermissionsResult calls
            // this method again once the grant arrives.
            return;
        }

        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        // With GPS off, the camera is not moved, but the rest of the setup still runs.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showSnackBar("GPS is off");
        } else {

            // Empty criteria with enabledOnly set to false, so the chosen provider may be one that
            // is currently disabled.
            String locationProvider = locationManager.getBestProvider(new Criteria(), false);

            Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
            // Null when no fix is cached; the camera then keeps its default position.
            if (lastKnownLocation != null) {
                // First zooms to level 13 on the last fix, then animates to a zoom-17 position on
                // the same point with no bearing or tilt.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), 13));

                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())).zoom(17).bearing(0).tilt(0).build();

                mGoogleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            }
        }

        // Access to the location has been granted to the app.
        mGoogleMap.setMyLocationEnabled(true);

        // Adds the on-map zoom buttons and compass.
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);

        // MapsUtils applies its map type to the new map.
        mMapsUtils.setMapType(mGoogleMap);

        // The addresses and their places are kept only in this screen's memory, so each new
        // screen reads them again.
        if (locationAddressArrayList == null) {
            // The dialog is shown before the task starts so its progress bar exists when the
            // replies arrive; it runs only while no addresses have been parsed.
            showFirstTimeSyncDialog();
            new Task_Get_All_BP_Address(this).execute();
        }

        // Every tap starts a fresh search around the tapped point.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng pos) {
                // clear() removes all markers and the circle, so the marker list is emptied with
                // it to keep indexes matching the map.
                mGoogleMap.clear();
                map_markers_list.clear();

                if (mMapCircle != null) {
                    mMapCircle.remove();
                }

                // Stops the previous radius animation so it no longer drives a circle.
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                    valueAnimator.removeAllListeners();
                }

                mSearchRadius = mSettingsPreferences.getInt("radius_search_number", 10000);

                // Outline-only circle in the configured radius, which the animation below resizes.
                mMapCircle = mGoogleMap.addCircle(new CircleOptions()
                        .center(new LatLng(pos.latitude, pos.longitude))
                        .strokeColor(Color.parseColor("#007dc0"))
                        .strokeWidth(4)
                        .radius(mSearchRadius)
                );

                // Plays twice (repeat count 1, restarting), each pass growing the circle from 0 to
                // the full radius over 2000 ms with ease-in-out timing.
                valueAnimator = new ValueAnimator();
                valueAnimator.setRepeatCount(1);
                valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                valueAnimator.setIntValues(0, (int) mSearchRadius);
                valueAnimator.setDuration(2000);
                valueAnimator.setEvaluator(new IntEvaluator());
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // Scales by the fraction rather than using the animated int, e.g. fraction
                        // 0.5 with a 10000 m radius sets 5000 m.
                        float animatedFraction = animator.getAnimatedFraction();
                        mMapCircle.setRadius(animatedFraction * mSearchRadius);
                    }
                });

                valueAnimator.start();

                // Filtering and the opportunities request start at once; they do not wait for the
                // animation.
                setLocationsOnMapByRadious(pos);

            }
        });

        // Consumes the tap only for markers with opportunities, opening the choice dialog;
        // returning false lets other markers show their default info window.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Linear search by the marker's id, as recorded when the marker was created.
                for (int jsonObjectIndex = 0; jsonObjectIndex < map_markers_list.size(); jsonObjectIndex++) {
                    if (marker.getId().equals(map_markers_list.get(jsonObjectIndex).getId())
                            && map_markers_list.get(jsonObjectIndex).isHasOpportunities()) {
                        showMarkerClickDialogSelection(jsonObjectIndex);
                        return true;
                    }
                }
                return false;
            }
        });

        // From an info window, an opportunity marker opens the choice dialog, and any other marker
        // opens partner details looked up by card code.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                for (int jsonObjectIndex = 0; jsonObjectIndex < map_markers_list.size(); jsonObjectIndex++) {
                    if (marker.getId().equals(map_markers_list.get(jsonObjectIndex).getId())) {
                        if (map_markers_list.get(jsonObjectIndex).isHasOpportunities()) {
                            showMarkerClickDialogSelection(jsonObjectIndex);
                        } else {
                            BPCard bpCard = generalRoomHandler.getBPCard(map_markers_list.get(jsonObjectIndex).getCardCode());
                            BPDetails_Dialog bpDetails_dialog = new BPDetails_Dialog(GoogleMapsActivity.this, bpCard);
                            bpDetails_dialog.show();
                        }
                        // Stops at the first match, since each marker id occurs once in the list.
                        return;
                    }
                }
            }
        });

    }

    private void showSnackBar(String message) {
        // Indefinite length keeps the message until dismissed; the Enable action opens the system
        // location settings.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), message, Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        View view = snackbar.getView();
        // The snackbar's text view is found by its id and recolored white, with the action text in
        // red.
        TextView textView = (TextView) view.findViewById(il.co.quatevo.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    /**
     * Places a green default marker titled with the card name and with the address as snippet; it
     * is not added to map_markers_list, so the click listeners do not match it.
     */
    private void addMarkersToMap(LocationAddress locationAddress) {

        mMarker = mGoogleMap.addMarker(new MarkerOptions()
                .position(locationAddress.getLatLng())
                .title(locationAddress.getCardName())
                .snippet(locationAddress.getComplexAddress())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
        );

    }

    /**
     * Runs getLocationsCoordinates on a background thread, because each Geocoder lookup can block
     * on a network call.
     */
    private class Task_Get_Coordinates_From_Address extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            getLocationsCoordinates();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Returns true if the {@link GoogleMap} is ready.
     */
    private boolean checkReady() {
        if (mGoogleMap == null) {
            return false;
        }
        return true;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only this screen's request code is handled; on denial or an empty result array nothing
        // runs, so the listeners and the address download are not set up.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeMap();
            }
        }
    }

    @Override
    public void on_Get_All_BP_Address_Finished(String result) {
        if (result.equals("Fail")) {
            return;
        }

        try {

            // The first-sync flag is cleared as soon as a non-"Fail" response arrives, before
            // parsing.
            mSettingsPreferences.edit().putBoolean("sap_map_first_sync", false).apply();

            JSONObject jsonObject = new JSONObject(result);
            // ErrorCode 0 means success and anything else is ignored; a missing "Error" or
            // "bpa_list" key throws JSONException, which is caught below.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("bpa_list");
                locationAddressArrayList = new ArrayList<>();
                for (int jsonObjectIndex = 0; jsonObjectIndex < jsonArray.length(); jsonObjectIndex++) {
                    LocationAddress addressDetails = new LocationAddress();
                    // Entries whose parse fails are dropped, not stored half-filled.
                    if (addressDetails.parcelJSONObject(jsonArray.get(jsonObjectIndex).toString())) {
                        locationAddressArrayList.add(addressDetails);
                    }
                }
                if (locationAddressArrayList != null && !locationAddressArrayList.isEmpty()) {
                    // The coordinate request starts only when at least one address parsed.
                    new Task_Get_BPLocation().execute();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void on_Get_Opportunities_Group_Finished(String result) {
        if (result.equals("Fail")) {
            return;
        }

        opportunity_list = new OpportunityList();
        // The parse result is not checked; the list is used as parsed.
        opportunity_list.parcelJSONObject(result);

        if (tempLocationAddressArrayList != null) {

            for (int jsonObjectIndex = 0; jsonObjectIndex < tempLocationAddressArrayList.size(); jsonObjectIndex++) {
                boolean markerHasOppo = false;
                // Stops at the first opportunity with the same card code, so a partner with
                // several opportunities still gets one marker.
                for (int jsonObjectIndex2 = 0; jsonObjectIndex2 < opportunity_list.getOpp_list().size(); jsonObjectIndex2++) {
                    if (tempLocationAddressArrayList.get(jsonObjectIndex).getCardCode().equals(opportunity_list.getOpp_list().get(jsonObjectIndex2).getCardCode())) {
                        markerHasOppo = true;
                        break;
                    }
                }
                if (markerHasOppo) {
                    // Opportunity markers use the address as title, have no snippet and use the
                    // opportunity icon.
                    Marker oppo_marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(tempLocationAddressArrayList.get(jsonObjectIndex).getLatLng())
                            .title(tempLocationAddressArrayList.get(jsonObjectIndex).getComplexAddress())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_opp_marker))
                    );

                    // The wrapper keeps the marker's id and card code so the click listeners can
                    // map a tapped marker back to its partner.
                    SapMapMarker sapMapMarker = new SapMapMarker();
                    sapMapMarker.setMarker(oppo_marker);
                    sapMapMarker.setId(oppo_marker.getId());
                    sapMapMarker.setCardCode(tempLocationAddressArrayList.get(jsonObjectIndex).getCardCode());
                    sapMapMarker.setHasOpportunities(true);

                    map_markers_list.add(sapMapMarker);

                } else {

                    // Other markers show the card name as title and the address as snippet.
                    Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(tempLocationAddressArrayList.get(jsonObjectIndex).getLatLng())
                            .title(tempLocationAddressArrayList.get(jsonObjectIndex).getCardName())
                            .snippet(tempLocationAddressArrayList.get(jsonObjectIndex).getComplexAddress())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bp_marker))
                    );


                    SapMapMarker sapMapMarker = new SapMapMarker();
                    sapMapMarker.setMarker(marker);
                    sapMapMarker.setId(marker.getId());
                    sapMapMarker.setCardCode(tempLocationAddressArrayList.get(jsonObjectIndex).getCardCode());
                    sapMapMarker.setHasOpportunities(false);

                    map_markers_list.add(sapMapMarker);

                }
            }
        }
    }

    /**
     * Geocodes each non-empty address in turn and stores the first match as its coordinates,
     * advancing the progress bar by index. Addresses that cannot be resolved keep their previous
     * coordinates; if they have none, the radius search skips them. The sync dialog is dismissed
     * when the loop ends.
     */
    public void getLocationsCoordinates() {

        mFirstTimeProgressBar.setMax(locationAddressArrayList.size());
        for (int jsonObjectIndex = 0; jsonObjectIndex < locationAddressArrayList.size(); jsonObjectIndex++) {
            if (locationAddressArrayList.get(jsonObjectIndex).getComplexAddress() != null && !locationAddressArrayList.get(jsonObjectIndex).getComplexAddress().isEmpty()) {
                LatLng latLng = getLocationFromAddress(locationAddressArrayList.get(jsonObjectIndex).getComplexAddress());
                if (latLng != null) {
                    locationAddressArrayList.get(jsonObjectIndex).setLatLng(latLng);
                    mFirstTimeProgressBar.setProgress(jsonObjectIndex);
                }
            }
        }


        mFirstTimeDialog.dismiss();
    }

    /**
     * Asks the Geocoder for up to 5 matches and uses only the first; it returns null when there
     * are no matches or the lookup throws IOException.
     */
    public LatLng getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            if (address.size() == 0) {
                return null;
            }
            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();

            p1 = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return p1;
    }

    public void showFirstTimeSyncDialog() {
        // The inflated view is kept so the progress bar can be stored in a field for the
        // coordinate steps.
        View dialogRootView = getLayoutInflater().inflate(R.layout.geo_activity_first_sync_dialog_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogRootView);

        mFirstTimeProgressBar = (ProgressBar) dialogRootView.findViewById(R.id.geo_activity_first_sync_dialog_pb);

        TextView descriptionTextView = (TextView) dialogRootView.findViewById(R.id.geo_activity_first_sync_dialog_tv);
        descriptionTextView.setText(getString(R.string.geo_activity_first_sync_dialog__downloading_data));

        mFirstTimeDialog = builder.create();
        // Untitled, keeps the screen on while open, and ignores touches outside it; only outside
        // touches are disabled, so the back key can still dismiss it.
        mFirstTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFirstTimeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mFirstTimeDialog.setCanceledOnTouchOutside(false);

        mFirstTimeDialog.show();

    }

    /**
     * Selects the addresses within the configured radius of the tapped point, then requests
     * opportunities for their card codes.
     */
    public void setLocationsOnMapByRadious(LatLng clickLatLng) {

        mSearchRadius = mSettingsPreferences.getInt("radius_search_number", 10000);


        if (tempLocationAddressArrayList != null) {
            tempLocationAddressArrayList.clear();
        }
        // A new list replaces the previous subset for this tap.
        tempLocationAddressArrayList = new ArrayList<>();

        if (locationAddressArrayList != null) {
            for (int jsonObjectIndex = 0; jsonObjectIndex < locationAddressArrayList.size(); jsonObjectIndex++) {
                // Addresses without coordinates are skipped.
                if (locationAddressArrayList.get(jsonObjectIndex).getLatLng() != null) {
                    float calc_distance_result = calculate_distance(clickLatLng.latitude,
                            clickLatLng.longitude,
                            locationAddressArrayList.get(jsonObjectIndex).getLatLng().latitude,
                            locationAddressArrayList.get(jsonObjectIndex).getLatLng().longitude);
                    // Inclusive, with both values in meters, e.g. an address 10000 m away is kept
                    // with the default radius.
                    if (calc_distance_result <= mSearchRadius) {
                        tempLocationAddressArrayList.add(locationAddressArrayList.get(jsonObjectIndex));
                    }
                }
            }
        }


        // The opportunities request runs only when something is in range; otherwise only the
        // circle is shown.
        if (tempLocationAddressArrayList.size() > 0 && tempLocationAddressArrayList != null) {
            // One card code per address in range, in list order; repeated card codes are sent
            // repeatedly.
            ArrayList<String> cardcodes_list = new ArrayList<>();

            for (int jsonObjectIndex = 0; jsonObjectIndex < tempLocationAddressArrayList.size(); jsonObjectIndex++) {
                cardcodes_list.add(tempLocationAddressArrayList.get(jsonObjectIndex).getCardCode());
            }

            Task_Get_Opportunities_Group task = new Task_Get_Opportunities_Group(this, cardcodes_list);
            task.execute("token");
        }

    }

    /**
     * position indexes map_markers_list and stays valid only until the next tap clears that list.
     */
    public void showMarkerClickDialogSelection(int position) {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialog_view = getLayoutInflater().inflate(R.layout.map_fragment_marker_click_dialog_selection_layout, null);
        dialog.setContentView(dialog_view);

        FloatingActionButton select_bpDetails = (FloatingActionButton) dialog.findViewById(R.id.marker_click_dialog_select_bp_details_btn);
        FloatingActionButton select_opportunities = (FloatingActionButton) dialog.findViewById(R.id.marker_click_dialog_select_opportunities_btn);


        select_bpDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Partner details come from the Room handler by the marker's card code.
                BPCard bpCard = generalRoomHandler.getBPCard(map_markers_list.get(position).getCardCode());
                BPDetails_Dialog bpDetails_dialog = new BPDetails_Dialog(GoogleMapsActivity.this, bpCard);
                bpDetails_dialog.show();
                dialog.dismiss();
            }
        });

        select_opportunities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so the shared static list holds only this partner's opportunities,
                // gathered by matching card code.
                bp_sales_opportunities.clear();
                for (int jsonObjectIndex = 0; jsonObjectIndex < opportunity_list.getOpp_list().size(); jsonObjectIndex++) {
                    if (map_markers_list.get(position).getCardCode().equals(opportunity_list.getOpp_list().get(jsonObjectIndex).getCardCode())) {
                        bp_sales_opportunities.add(opportunity_list.getOpp_list().get(jsonObjectIndex));
                    }
                }
                SalesOpportunitiesDialogFragment fragment = new SalesOpportunitiesDialogFragment();
                fragment.show(getSupportFragmentManager(), "sales_opportunities_dialog_fragment");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Great-circle distance in meters by the haversine formula. For a one-degree latitude
     * difference: dLat is about 0.017453 rad, a is about 7.615e-5, c is about 0.017453, and
     * 3958.75 miles times c is about 69.09 miles. Times 1609, that is about 111,170 m.
     */
    public static float calculate_distance(double lat1,
                                           double lng1, double lat2, double lng2) {

        double earthRadius = 3958.75; // in miles, change to 6371 for kilometer output

        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);

        double sindLat = sin(dLat / 2);
        double sindLng = sin(dLng / 2);

        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2));

        // c is the central angle in radians between the two points.
        double c = 2 * atan2(sqrt(a), sqrt(1 - a));

        double dist = earthRadius * c;

        return new Float(dist * 1609); // output distance after converting to meter, it will be in miles if radius is in miles

    }

    @Override
    public void on_Get_BP_Attachment_Files_List_Finished(String result) {
        // The attachment list reply is handed unchanged to BPDetails_Dialog.
        BPDetails_Dialog.setAttachmentFileList(result);
    }

    /**
     * One entry of the location reply: a card code with its latitude and longitude, also kept as a
     * LatLng for direct use.
     */
    class BP_Location extends ESObject{

        private String CardCode;
        private double Lat, Lon;

        private LatLng latLng;

        public BP_Location() {
        }

        public String getCardCode() {
            return CardCode;
        }

        public void setCardCode(String cardCode) {
            CardCode = cardCode;
        }

        public double getLat() {
            return Lat;
        }

        public void setLat(double lat) {
            Lat = lat;
        }

        public double getLon() {
            return Lon;
        }

        public void setLon(double lon) {
            Lon = lon;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }

        @Override
        public boolean parcelJSONObject(String jsonData) {


            try {
                JSONObject bpLocationJSON = new JSONObject(jsonData);

                CardCode = bpLocationJSON.getString("CardCode");
                Lat = bpLocationJSON.getDouble("Lat");
                Lon = bpLocationJSON.getDouble("Lon");

                latLng = new LatLng(Lat, Lon);

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public JSONObject createJSONObject() {
            return null;
        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }

    }

    /**
     * Posts the API token to the location endpoint and, on success, copies each partner's
     * coordinates onto the matching parsed addresses.
     */
    private class Task_Get_BPLocation extends AsyncTask<String, Integer, String> {

        private String SERVER_URL;
        private String TOKEN;

        public Task_Get_BPLocation() {
            // Server base URL and token come from the "Parameters" settings, with a library
            // default URL and a placeholder token when unset.
            SharedPreferences parametersSP = getSharedPreferences("Parameters", MODE_PRIVATE);
            SERVER_URL = parametersSP.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = parametersSP.getString("TOKEN_API", "YOUR_API_TOKEN");
        }


        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection conn = null;
            try {
                // If certificate preparation fails, the request is not sent and "Fail" is
                // returned.
                if (!Const_Lib.prepareSecurityCertificate(GoogleMapsActivity.this))
                    return "Fail";

                String fullURL = SERVER_URL + "/BPLocation";

                URL url = new URL(fullURL);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // Connect and read timeouts of 240000 ms, i.e. four minutes each.
                conn.setConnectTimeout(240000);
                conn.setReadTimeout(240000);

                JSONObject jsonObjectData = new JSONObject();
                try {
                    jsonObjectData.put("Token", TOKEN);
                } catch (JSONException e) {
                    return "Fail";
                }

                //Writing the data to the server
                OutputStream os = conn.getOutputStream();
                // The body is the single-key JSON object {"Token": ...}, encoded with the platform
                // default charset.
                os.write(jsonObjectData.toString().getBytes());
                os.flush();

                int statusCode = conn.getResponseCode();
                // Any status other than 200 returns "Fail" without reading the body.
                if (statusCode != 200) return "Fail";

                //Retrieve JSON file, after sending JSON file to Server
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;

                // readLine drops line breaks; the joined text still parses as JSON.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }

                conn.disconnect();

                return response.toString();
            } catch (IOException e) {
                return "Fail";
            } finally {
                // The finally block also disconnects on the error paths.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // On failure the sync dialog stays open and no address gets coordinates from this
            // step.
            if (s.equals("Fail")) {
                return;
            }
            try {

                JSONObject objectoOfJsonData = new JSONObject(s);
                // ErrorCode 0 means success; "LocationList" holds the location entries, and
                // entries that fail to parse are skipped.
                if (objectoOfJsonData.getJSONObject("Error").getInt("ErrorCode") == 0) {
                    JSONArray jsonArray = objectoOfJsonData.getJSONArray("LocationList");
                    bpLocationArrayList = new ArrayList<>();
                    hashMap = new HashMap<>();
                    for (int jsonArrayIndex = 0; jsonArrayIndex < jsonArray.length(); jsonArrayIndex++) {
                        BP_Location bpLocation = new BP_Location();
                        if (bpLocation.parcelJSONObject(jsonArray.get(jsonArrayIndex).toString())) {
                            bpLocationArrayList.add(bpLocation);
                            hashMap.put(bpLocation.getCardCode(), bpLocation.getLatLng());
                        }
                    }
                    // Coordinates are assigned and the dialog dismissed only when at least one
                    // location parsed.
                    if (!bpLocationArrayList.isEmpty()) {
                        mFirstTimeProgressBar.setMax(locationAddressArrayList.size());
                        for (int jsonObjectIndex2 = 0; jsonObjectIndex2 < locationAddressArrayList.size(); jsonObjectIndex2++) {
                            if (hashMap != null) {
                                String key = locationAddressArrayList.get(jsonObjectIndex2).getCardCode();
                                // Addresses whose card code has no location keep null coordinates,
                                // so the radius search skips them.
                                if (hashMap.containsKey(key)) {
                                    // A new LatLng is built from the stored one for each matching
                                    // address.
                                    LatLng latLng = new LatLng(hashMap.get(key).latitude, hashMap.get(key).longitude);
                                    locationAddressArrayList.get(jsonObjectIndex2).setLatLng(latLng);
                                    mFirstTimeProgressBar.setProgress(jsonObjectIndex2);
                                }
                            }
                        }

                        mFirstTimeDialog.dismiss();
                    }

                }

            } catch (JSONException je) {
                je.printStackTrace();
            }

        }
    }

}
