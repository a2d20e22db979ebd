/*
 * Shows the app's permission flags as switches and saves each switch back to the permissions
 * preferences as soon as it is toggled. onViewCreated finds the views, loads each switch's stored
 * value and only then attaches the listeners, so loading the saved state never writes it back or
 * starts a network call. Two collapsible sections open and close through toggleSectionInput, and a
 * button opens a dialog that sets the manager password. Turning on BP auto numbering starts a
 * background POST for the series list; its response fills a list dialog, and tapping a row stores
 * the chosen series number.
 */
package il.co.quatevo.ux.settings.permission_settings;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPSeries;
import il.co.quatevo.old_lib.objects.BPSeriesList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

// Fragment to handle the settings in the app
public class PermissionSettingFragmentMain extends BaseFragment {

    /**
     * Set in onCreate and reused by the password dialog, the series-list dialog and the background
     * request, so all of them need the fragment to have been created first.
     */
    private Context mContext;
    private NestedScrollView mNestedScrollView;
    private FloatingActionButton change_manager_password_btn;
    /**
     * Each switch mirrors one boolean key in the permissions preferences; the key read in
     * onViewCreated must match the key written by that switch's listener, or the switch will not
     * show its saved state.
     */
    private Switch enable_sales_opportunity_add_switch, enable_sales_opportunity_edit_switch, enable_sales_opportunity_leads
            , enable_bp_add_switch, enable_bp_edit_switch, enable_sync_non_active_bp, enable_bp_auto_numbering_switch, enable_cp_edit_switch
            , enable_force_opening_documents_in_adobe_reader_switch, enable_uploading_attached_file_switch, enable_opening_attached_file_switch
            , psa_force_customer_id, psa_force_customer_email, psa_force_customer_street, psa_force_customer_city, psa_force_customer_phone;
    /**
     * Two collapsible sections, each made of a clickable header row and a body that starts hidden.
     */
    private LinearLayout layout_sales_opportunities, layout_expand_sales_opportunities, layout_card_required_fields, layout_expand_card_required_fields;
    /**
     * The rotation of each arrow doubles as the open or closed state of its section.
     */
    private ImageButton arrow_sales_opportunities, arrow_card_required_fields;

    public static PermissionSettingFragmentMain newInstance() {
        return new PermissionSettingFragmentMain();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here rather than on each use; it stays as it is for the life of this
        // fragment instance.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.permission_fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
        // Defaults differ per key: the add, edit, contact-edit and attached-file flags show as on
        // until a value is stored, while leads, non-active sync, auto numbering and every
        // required-customer-field flag show as off.
        enable_sales_opportunity_add_switch
                .setChecked(mPermissionsPreferences.getBoolean("enable_sales_opportunity_add", true));
        enable_sales_opportunity_edit_switch
                .setChecked(mPermissionsPreferences.getBoolean("enable_sales_opportunity_edit", true));
        enable_sales_opportunity_leads
                .setChecked(mPermissionsPreferences.getBoolean("enable_sales_opportunity_lead", false));
        enable_bp_add_switch
                .setChecked(mPermissionsPreferences.getBoolean("enable_bp_add", true));
        enable_bp_edit_switch
                .setChecked(mPermissionsPreferences.getBoolean("enable_bp_edit", true));
        enable_sync_non_active_bp.setChecked(mPermissionsPreferences.getBoolean("enable_sync_non_active_bp", false));
        enable_bp_auto_numbering_switch.setChecked(mPermissionsPreferences.getBoolean("enable_bp_auto_numbering", false));
        enable_cp_edit_switch
                .setChecked(mPermissionsPreferences.getBoolean("enable_cp_edit", true));
        enable_force_opening_documents_in_adobe_reader_switch
                .setChecked(mPermissionsPreferences.getBoolean("enable_force_opening_documents_in_adobe_reader", true));
        enable_uploading_attached_file_switch
                .setChecked(mPermissionsPreferences.getBoolean("enable_uploading_attached_file", true));
        enable_opening_attached_file_switch
                .setChecked(mPermissionsPreferences.getBoolean("enable_opening_attached_file", true));
        psa_force_customer_id
                .setChecked(mPermissionsPreferences.getBoolean("force_enter_customer_id", false));
        psa_force_customer_email
                .setChecked(mPermissionsPreferences.getBoolean("force_enter_customer_email", false));
        psa_force_customer_street
                .setChecked(mPermissionsPreferences.getBoolean("force_enter_customer_street", false));
        psa_force_customer_city
                .setChecked(mPermissionsPreferences.getBoolean("force_enter_customer_city", false));
        psa_force_customer_phone
                .setChecked(mPermissionsPreferences.getBoolean("force_enter_customer_phone", false));
        // Listeners are attached only after every switch has been set; attached earlier, each
        // setChecked above would fire its listener, re-saving the value and, for auto numbering,
        // starting the series request.
        initializeSwitchListeners();
    }

    /**
     * Initialize the view items by finding them by Id from the given rootView
     *
     * @param rootView main fragment content view
     */
    private void initializeViews(View rootView) {
        mNestedScrollView = rootView.findViewById(R.id.nested_permission_main);
        change_manager_password_btn = rootView.findViewById(R.id.permissions_settings_activity_change_manager_password_btn);
        enable_sales_opportunity_add_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_sales_opportunity_add);
        enable_sales_opportunity_edit_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_sales_opportunity_edit);
        enable_sales_opportunity_leads = rootView.findViewById(R.id.permissions_settings_activity_enable_sales_opportunity_leads);
        enable_bp_add_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_bp_add);
        enable_bp_edit_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_bp_edit);
        enable_sync_non_active_bp = rootView.findViewById(R.id.permissions_settings_activity_enable_sync_non_active_bp);
        enable_bp_auto_numbering_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_bp_auto_numbering_switch);
        enable_cp_edit_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_cp_edit);
        enable_force_opening_documents_in_adobe_reader_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_force_opening_documents_in_adobe_reader);
        enable_uploading_attached_file_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_uploading_attached_file);
        enable_opening_attached_file_switch = rootView.findViewById(R.id.permissions_settings_activity_enable_opening_attached_file);
        psa_force_customer_id = rootView.findViewById(R.id.psa_force_customer_id);
        psa_force_customer_email = rootView.findViewById(R.id.psa_force_customer_email);
        psa_force_customer_street = rootView.findViewById(R.id.psa_force_customer_street);
        psa_force_customer_city = rootView.findViewById(R.id.psa_force_customer_city);
        psa_force_customer_phone = rootView.findViewById(R.id.psa_force_customer_phone);

        layout_sales_opportunities = rootView.findViewById(R.id.layout_sales_opportunities);
        layout_expand_sales_opportunities = rootView.findViewById(R.id.layout_expand_sales_opportunities);
        // toggleSectionInput decides between opening and closing from the arrow's rotation, not
        // from visibility, so the body must start hidden while its arrow is at 0 degrees.
        layout_expand_sales_opportunities.setVisibility(View.GONE);

        layout_card_required_fields = rootView.findViewById(R.id.layout_card_required_fields);
        layout_expand_card_required_fields = rootView.findViewById(R.id.layout_expand_card_required_fields);
        layout_expand_card_required_fields.setVisibility(View.GONE);

        arrow_sales_opportunities = rootView.findViewById(R.id.arrow_sales_opportunities);
        arrow_card_required_fields = rootView.findViewById(R.id.arrow_card_required_fields);

        // Passing false means opening this section never scrolls the page to it.
        layout_sales_opportunities.setOnClickListener(view -> toggleSectionInput(layout_expand_sales_opportunities, arrow_sales_opportunities, false));
        // The arrow forwards its click to the header row, so both targets run the same toggle and
        // cannot get out of step.
        arrow_sales_opportunities.setOnClickListener(view -> layout_sales_opportunities.performClick());

        layout_card_required_fields.setOnClickListener(view -> toggleSectionInput(layout_expand_card_required_fields, arrow_card_required_fields, false));
        arrow_card_required_fields.setOnClickListener(view -> layout_card_required_fields.performClick());
    }

    /** Initialize all the switches listeners */
    private void initializeSwitchListeners() {
        change_manager_password_btn.setOnClickListener(view -> {
            // A new dialog and new listeners are built on every click, so nothing from an earlier
            // attempt is carried over.
            Dialog changeMPDialog = new Dialog(mContext);
            changeMPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            changeMPDialog.setContentView(getLayoutInflater().inflate(R.layout.change_manager_password_dialog, null));
            FloatingActionButton ok_btn = changeMPDialog.findViewById(R.id.change_manager_password_dialog_ok);
            FloatingActionButton cancle_btn = changeMPDialog.findViewById(R.id.change_manager_password_dialog_cancle);
            EditText mp_et = changeMPDialog.findViewById(R.id.change_manager_password_dialog_password_et);
            EditText mpConf_et = changeMPDialog.findViewById(R.id.change_manager_password_dialog_password_confirmation_et);

            // Typed values are read only when OK is pressed, so edits made while the dialog is
            // open are all included.
            ok_btn.setOnClickListener(view1 -> {
                String password = mp_et.getText().toString();
                // Plain string equality: two empty fields also match, which stores an empty
                // password.
                if (password.equals(mpConf_et.getText().toString())) {   // Password == confirmation password - Good
                    mPermissionsPreferences.edit().putString("manager_password", password).apply();
                    changeMPDialog.dismiss();
                } else {  // Password != confirmation pass - Not Good
                    // The dialog stays open on a mismatch so the user can correct either field and
                    // press OK again.
                    Toast.makeText(getActivity(), getString(R.string.permissions_settings_activity_password_missmatch), Toast.LENGTH_SHORT).show();
                }
            });
            cancle_btn.setOnClickListener(view1 -> changeMPDialog.dismiss());
            changeMPDialog.show();
        });

        // commit() writes to disk synchronously on the main thread on each toggle, and its boolean
        // result is ignored.
        enable_sales_opportunity_add_switch.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_sales_opportunity_add", checked).commit());

        enable_sales_opportunity_edit_switch.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_sales_opportunity_edit", checked).commit());

        enable_sales_opportunity_leads.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_sales_opportunity_lead", checked).commit());

        enable_bp_add_switch.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_bp_add", checked).commit());

        enable_bp_edit_switch.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_bp_edit", checked).commit());

        enable_sync_non_active_bp.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_sync_non_active_bp", checked).commit());

        // Only switching on starts a fetch. Switching off just stores false, and any series number
        // saved earlier under "bp_series_number_auto" is left in place. The thread-pool executor
        // lets the request run alongside other AsyncTasks instead of queuing behind them.
        enable_bp_auto_numbering_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                new Task_Get_BP_Series_Numbering_List().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The flag is stored whatever the fetch later returns, even if the request fails.
            mPermissionsPreferences.edit().putBoolean("enable_bp_auto_numbering", isChecked).apply();
        });

        enable_cp_edit_switch.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_cp_edit", checked).commit());
        enable_force_opening_documents_in_adobe_reader_switch.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_force_opening_documents_in_adobe_reader", checked).commit()
        );
        enable_uploading_attached_file_switch.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_uploading_attached_file", checked).commit());

        enable_opening_attached_file_switch.setOnCheckedChangeListener((compoundButton, checked) ->
                mPermissionsPreferences.edit().putBoolean("enable_opening_attached_file", checked).commit());

        // The required-field flags use apply(), which updates memory at once and writes to disk in
        // the background.
        psa_force_customer_id.setOnCheckedChangeListener((buttonView, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_enter_customer_id", isChecked).apply());

        psa_force_customer_email.setOnCheckedChangeListener((buttonView, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_enter_customer_email", isChecked).apply());

        psa_force_customer_street.setOnCheckedChangeListener((buttonView, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_enter_customer_street", isChecked).apply());

        psa_force_customer_city.setOnCheckedChangeListener((buttonView, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_enter_customer_city", isChecked).apply());

        psa_force_customer_phone.setOnCheckedChangeListener((buttonView, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_enter_customer_phone", isChecked).apply());
    }

    /**
     * Set the toggle on click function on view group - wrap the user input section and the arrow can be clicked too (Better UX)
     *
     * @param layout_content_wrap View to wrap the clickable section
     * @param arrow_view          The arrow view which should be turn to 180 deg when the view extended
     * @param scroll_to_pos       Boolean value to scroll to given view position (for UX)
     */
    private void toggleSectionInput(View layout_content_wrap, final View arrow_view, boolean scroll_to_pos) {
        // Rotation 0 means closed. Opening turns the arrow to 180 and closing turns it back to 0.
        // If the header is clicked mid-animation, at say 90 degrees, expand is false and the
        // section collapses while the arrow returns to 0.
        boolean expand = arrow_view.getRotation() == 0f;
        arrow_view
                .animate()
                .setDuration(250)
                .rotation(arrow_view.getRotation() == 0f ? 180f : 0f);
        if (expand)
            ViewAnimationUtils.expand(layout_content_wrap, () -> {
                if (scroll_to_pos)
                    ViewAnimationUtils.scrollToPosition(mNestedScrollView, layout_content_wrap);
            });
        else {
            ViewAnimationUtils.collapse(layout_content_wrap);
        }
    }

    /**
     * Shows the dialog first, then parses the response into it. The "Fail" string returned by the
     * task is not valid JSON, so it ends in the JSONException branch: the dialog closes and a
     * toast appears.
     */
    private void openBPSeriesListDialog(String response) {
        // The themed wrapper applies the scrollbar style, since a RecyclerView reads scrollbar
        // attributes from its context's theme when it is constructed.
        RecyclerView rv = new RecyclerView(new ContextThemeWrapper(mContext, R.style.ScrollbarRecyclerView));
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.addItemDecoration(new CustomDividerDecoration());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(rv);
        AlertDialog alertDialog = builder.create();
        // Shown before parsing, so on a server error or a parse failure it is opened and then
        // dismissed at once.
        alertDialog.show();
        try {
            JSONObject resObj = new JSONObject(response);
            // Expects an "Error" object holding an int "ErrorCode"; if either is missing, the
            // JSONException branch below handles it like an unparsable response.
            if (resObj.getJSONObject("Error").getInt("ErrorCode") != 0) {
                // A non-zero code is handed to AppUtils.showJsonAlertDialog with the whole
                // response, and the empty list dialog is closed.
                AppUtils.showJsonAlertDialog(mContext, resObj, true);
                alertDialog.dismiss();
            } else {
                BPSeriesList bpSeriesList = new BPSeriesList();
                // The list is parsed from the raw string again instead of reusing resObj, and the
                // adapter is set only if BPSeriesList reports success.
                if (bpSeriesList.parcelJSONObject(response))
                    rv.setAdapter(new PermissionsBPSeriesListAdapter(bpSeriesList.getList(), alertDialog));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            alertDialog.dismiss();
            Toast.makeText(mContext, "Failed to load the BP series list", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Lists the fetched series and keeps the owning dialog, so choosing a row can save the choice
     * and close it.
     */
    public class PermissionsBPSeriesListAdapter extends RecyclerView.Adapter<PermissionsBPSeriesListAdapter.ItemsViewHolder> {
        private ArrayList<BPSeries> bpSeriesList;
        private AlertDialog alertDialog;

        public PermissionsBPSeriesListAdapter(ArrayList<BPSeries> bpSeriesList, AlertDialog alertDialog) {
            this.bpSeriesList = bpSeriesList;
            this.alertDialog = alertDialog;
        }

        @Override
        public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemsViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(final ItemsViewHolder holder, int position) {
            // Each row reads "series - name"; for example, series 5 named Main is shown as "5 -
            // Main".
            holder.textView.setText(String.format("%s - %s", String.valueOf(bpSeriesList.get(position).getSeries()), bpSeriesList.get(position).getSeriesName()));
        }

        @Override
        public int getItemCount() {
            return bpSeriesList.size();
        }


        @Override
        public int getItemViewType(int position) {
            // Every row has the same layout, so one constant view type serves them all.
            return 1;
        }

        /**
         * Builds each row in code, with no layout file: 18sp text, 16dp horizontal and 8dp
         * vertical padding, full width, and the theme's selectableItemBackground so taps give the
         * usual pressed feedback.
         */
        public class ItemsViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public ItemsViewHolder(final View textView) {
                super(textView);
                this.textView = (TextView) textView;
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                this.textView.setPadding(AppUtils.dp2px(textView.getContext(), 16), AppUtils.dp2px(textView.getContext(), 8), AppUtils.dp2px(textView.getContext(), 16), AppUtils.dp2px(textView.getContext(), 8));
                this.textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TypedValue outValue = new TypedValue();
                // The attribute is resolved against the row's own theme, so the pressed feedback
                // follows the current theme.
                textView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                this.textView.setBackgroundResource(outValue.resourceId);

                textView.setOnClickListener(view -> {
                    // getAdapterPosition() is read at click time, so the series saved is the one
                    // the row currently shows, not the position it was first bound at.
                    mPermissionsPreferences.edit().putInt("bp_series_number_auto", bpSeriesList.get(getAdapterPosition()).getSeries()).apply();
                    alertDialog.dismiss();
                });
            }
        }
    }

    /**
     * POSTs the session token and returns the raw response body, or the string "Fail" on any early
     * exit, so onPostExecute always gets a non-null string.
     */
    public class Task_Get_BP_Series_Numbering_List extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... voids) {
            StringBuilder result;

            HttpsURLConnection connection = null;
            // A failed certificate setup ends the task with "Fail" before any connection is
            // opened.
            try {
                // Prepare the security certificate for the connection
                if (!Const_Lib.prepareSecurityCertificate(mContext))
                    return "Fail";
                // Create connection
                String url = AppUtils.getServerURL(mContext) + "/BPSeriesNumberingList";
                URL myUrl = new URL(url);
                connection = (HttpsURLConnection) myUrl.openConnection();
                // setDoOutput(true) allows a request body to be written, which the JSON POST below
                // needs.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                // 240000 ms is four minutes, used for both the connect and the read timeout, so a
                // stalled server can hold the task for several minutes.
                connection.setConnectTimeout(240000); // Time out of four minutes
                connection.setReadTimeout(240000);

                // Create JSON object for the request
                JSONObject jsonParam = new JSONObject();
                // The request body holds only the token, for example {"Token":"..."}.
                try {
                    jsonParam.put("Token", AppUtils.getToken(mContext));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "Fail";
                }

                // Write the request to the server
                OutputStream os = connection.getOutputStream();
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                os.write(jsonParam.toString().getBytes());
                os.flush();

                // Handle the response
                int HttpResult = connection.getResponseCode();
                // Status code is 200 = ok
                if (HttpResult != HttpURLConnection.HTTP_OK)
                    return "Fail";

                // Any status other than 200 has already returned "Fail" above, so only a
                // successful response body is read here.
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String line;
                result = new StringBuilder();
                // readLine() drops line breaks, so a multi-line body is joined into one line; JSON
                // still parses because line breaks are only whitespace between tokens.
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                connection.disconnect();
            } catch (MalformedURLException e) {
                e.getCause();
                return "Fail";
            } catch (IOException e) {
                e.printStackTrace();
                return "Fail";

            } finally {
                // The finally block also runs on each early return, so the connection is released
                // on every path once it has been opened.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached only when the whole body was read; every failure path has already returned
            // "Fail".
            return result.toString();
        }

        @Override
        protected void onPostExecute(String response) {
            // onPostExecute runs on the main thread, so the dialog can be built directly here.
            openBPSeriesListDialog(response);
        }
    }
}
