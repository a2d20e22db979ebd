/*
 * Shows a configurable dashboard of sales charts and, when opened after login, runs version checks
 * and background-service housekeeping. onCreate restores the drawer flag, binds the views, decides
 * from preferences which graph cards are shown, and calls the GraphManager load method only for
 * visible cards; each card's expand and reload buttons also go through GraphManager. Replies from
 * the report tasks arrive through the callback methods here, which parse the JSON, require
 * Error.ErrorCode to be 0, and hand the parsed lists to GraphManager to draw. Some callbacks share
 * mPointsLists, maxValue and mPointerGoals, so whichever reply arrives last owns them. Changing
 * the graph selection in the settings menu writes preferences and restarts the activity so that
 * initializeViews reads them again.
 */
package il.co.quatevo.ux;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jjoe64.graphview.GraphView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.BuildConfig;
import il.co.quatevo.EmptyView;
import il.co.quatevo.Login;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.old_lib.objects.PointerGoals;
import il.co.quatevo.old_lib.objects.PointsList;
import il.co.quatevo.old_lib.objects.SalesOppSource;
import il.co.quatevo.old_lib.tasks.TaskSendAppVersion;
import il.co.quatevo.old_lib.tasks.Task_Get_Agent_Opportunity_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Dashboard_Sales_Report_Compare;
import il.co.quatevo.old_lib.tasks.Task_Get_Dashboard_Sales_Report_Compare_by_year;
import il.co.quatevo.old_lib.tasks.Task_Get_Dashboard_Sales_Report_With_Goal;
import il.co.quatevo.old_lib.tasks.Task_Get_Server_Info;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.sync_manager.SyncManager;
import il.co.quatevo.sync_service.service.ProcessMainClass;
import il.co.quatevo.sync_service.service.SyncLog;
import il.co.quatevo.sync_service.service.SyncService;
import il.co.quatevo.sync_service.service.restarter.RestartServiceBroadcastReceiver;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eazegraph.lib.charts.PieChart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each graph callback receives the task's raw reply string; every one except
 * on_Get_Server_Info_Finished first treats the literal "Fail" as no data and returns.
 */
public class DashboardActivity extends BaseActivity implements
        Task_Get_Dashboard_Sales_Report_Compare.Post_Run_Callback, Task_Get_Dashboard_Sales_Report_With_Goal.Post_Run_Callback,
        Task_Get_Agent_Opportunity_List.Callback, Task_Get_Server_Info.Post_Run_Callback, Task_Get_Dashboard_Sales_Report_Compare_by_year.Post_Run_Callback
        , GraphManager.OnSalesManSelectedCompareYearsGraph {

    private GraphView mGraphViewSalesByMonths, mGraphViewTargetsByAgents, mGraphRatingChart,mGraphViewGrossProfitBPCard, mGraphGrossProfitSalesMan, mGraphViewCompareSalesByYears;
    /**
     * Written by both the sales-by-months callback and the compare-by-year callback. Each sets it
     * to null first, so a graph is drawn only when parsing got as far as creating the list.
     */
    private ArrayList<PointsList> mPointsLists;
    private ArrayList<PointerGoals> mPointerGoalsDuplicate;
    /**
     * Shared by the rating branch and the targets branch of
     * on_Get_Dashboard_Sales_With_Goal_Finished, so a later reply of either kind replaces the list
     * built by the other.
     */
    private ArrayList<PointerGoals> mPointerGoals;
    private PieChart mGraphViewPie, mGraphViewPieAgent;
    private ArrayList<Opportunity> mOpportunity;
    private ArrayList<SalesOppSource> mStepList;
    private GraphManager mGraphManager;

    /**
     * Upper bound for the y axis, recomputed by the two points-list callbacks as the largest y1,
     * y2 or y3 value times 1.15.
     */
    private double maxValue;

    private ImageButton btn_graph_sales_by_months, btn_graph_targets_by_agents, btn_graph_sales_by_agents_main, btn_graph_sales_by_agents_duplicate, btn_graph_opportunities_by_agents, btn_graph_agents_rating,btn_graph_gross_profit_salesman,btn_graph_gross_profit_bpcard,btn_graph_compare_sales_by_years;
    private ImageButton reload_graph_sales_by_months, reload_graph_targets_by_agents, reload_graph_sales_by_agents_main, reload_graph_sales_by_agents_duplicate, reload_graph_opportunities_by_agents, reload_graph_rating_agents,reload_graph_gross_profit_salesman, reload_graph_gross_profit_bpcard, reload_graph_compare_sales_by_years;
    private CardView card_view_graph_sales_by_months, card_view_graph_targets_by_agents, card_view_graph_sales_by_agents_main,card_view_graph_sales_by_agents_duplicate,card_view_graph_opportunities_by_agent, card_view_graph_rating_agent,card_view_graph_gross_profit_salesman,card_view_graph_gross_profit_bpcard, card_view_graph_compare_sales_by_years;
    private TextView tvNoAgentBpCardGraph, tvGraphCompareSalesByYears;

    /**
     * Becomes true only when restored from a saved state, because onSaveInstanceState always
     * stores true. A recreated dashboard, for example after rotation, therefore does not reopen
     * the drawer.
     */
    private boolean isDashboardLoaded;

    /**
     * Set on the intent that the settings dialog uses to restart this activity, so the restart
     * skips opening the drawer.
     */
    private static final String ACTION_DO_NOT_OPEN_DRAWER = "ACTION_DO_NOT_OPEN_DRAWER";
    /**
     * Operation codes passed to Task_Get_Server_Info and handed back as the operation argument of
     * on_Get_Server_Info_Finished, where they choose the branch.
     */
    public static final int CHECK_ADDON = 1;
    public static final int CHECK_SERVER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the layout is built, because the drawer decision below depends on it.
        if (savedInstanceState != null)
            isDashboardLoaded = savedInstanceState.getBoolean("isDashboardLoaded");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);

        Constants.initializeDrawer(this);

        // Must come after setContentView, since every view field is looked up in the inflated
        // layout and the listeners set below use those fields.
        initializeViews();

        // The else belongs to the outer if, so any non-null action, not just
        // ACTION_DO_NOT_OPEN_DRAWER, skips opening the drawer. The drawer opens only when the
        // intent or its action is null and the dashboard has not been loaded before.
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals(ACTION_DO_NOT_OPEN_DRAWER)) {
                // open drawer is not needed
            }
        } else if (!isDashboardLoaded)
            ((DrawerLayout) findViewById(R.id.drawer_layout_global)).openDrawer(Gravity.LEFT);

        // Stored count of license days left, defaulting to 45 when absent. Only values below 30
        // show the dialog. For example, 12 gives the message text followed by " 12 " and the days
        // text.
        int deltaInt = mSettingsPreferences.getInt("delta_int", 45);
        if (deltaInt < 30) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = getLayoutInflater();
            dialog.setContentView(inflater.inflate(R.layout.license_expiration_delta_dialog, null));

            FloatingActionButton btnOkey = dialog.findViewById(R.id.license_expiration_delta_dialog_dismiss_btn);
            TextView massage = dialog.findViewById(R.id.license_expiration_delta_dialog_massage_tv);

            String diff = getString(R.string.feed_expiration_delta_massage) + " " + deltaInt
                    + " " + getString(R.string.feed_expiration_delta_massage_days);

            massage.setText(diff);

            // The button only dismisses the dialog and changes no stored state, so the dialog
            // appears again on every onCreate while the value stays below 30.
            btnOkey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // Every graph card has an expand button and a reload button. Reload calls the matching
        // GraphManager load and spins its own icon once over 1000 ms. The spin is only visual and
        // does not wait for the load to finish.
        btn_graph_sales_by_months.setOnClickListener(view -> mGraphManager.openGraphSalesByMonths());
        reload_graph_sales_by_months.setOnClickListener(view -> {
            mGraphManager.loadGraphSalesByMonths();
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_sales_by_months, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });

        btn_graph_targets_by_agents.setOnClickListener(view -> mGraphManager.openGraphSalesByAgentsDialog());
        reload_graph_targets_by_agents.setOnClickListener(view -> {
            mGraphManager.loadGraphSalesOrTargetsByAgents();
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_targets_by_agents, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });

        // The main sales-by-agents card has no dialog of its own. It simulates a click on the
        // targets button, which opens openGraphSalesByAgentsDialog.
        btn_graph_sales_by_agents_main.setOnClickListener(view -> btn_graph_targets_by_agents.performClick());
        reload_graph_sales_by_agents_main.setOnClickListener(view -> {
            // Reload on this card replays the pie's animation only and requests no new data.
            mGraphViewPie.startAnimation();
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_sales_by_agents_main, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });

        btn_graph_sales_by_agents_duplicate.setOnClickListener(view -> mGraphManager.openGraphSalesByAgentDuplicateDialog());
        reload_graph_sales_by_agents_duplicate.setOnClickListener(view -> {
            mGraphManager.loadGraphSalesByAgentsDuplicate();
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_sales_by_agents_duplicate, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });

        btn_graph_opportunities_by_agents.setOnClickListener(view -> mGraphManager.openAgentGraphPieDialog());
        reload_graph_opportunities_by_agents.setOnClickListener(view -> {
            mGraphManager.loadOpportunitiesByAgentGraph();
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_opportunities_by_agents, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });

        btn_graph_agents_rating.setOnClickListener(view -> mGraphManager.openAgentsRatingGraphDialog());
        reload_graph_rating_agents.setOnClickListener(view -> {
            mGraphManager.loadAgentsRatingGraph();
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_rating_agents, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });
        // The two gross-profit graphs receive their GraphView, and for the BP card also the
        // no-agent TextView, as arguments, unlike the other graphs.
        btn_graph_gross_profit_salesman.setOnClickListener(view -> mGraphManager.openGraphGrossProfitSalesmanDialog(mGraphGrossProfitSalesMan));
        reload_graph_gross_profit_salesman.setOnClickListener(view -> {
            mGraphManager.loadGraphGrossProfitSalesman(mGraphGrossProfitSalesMan);
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_gross_profit_salesman, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });
        btn_graph_gross_profit_bpcard.setOnClickListener(view -> mGraphManager.openGraphGrossProfitBPCardDialog(mGraphViewGrossProfitBPCard, tvNoAgentBpCardGraph));
        reload_graph_gross_profit_bpcard.setOnClickListener(view -> {
            mGraphManager.loadGraphGrossProfitBPCard(mGraphViewGrossProfitBPCard, tvNoAgentBpCardGraph);
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_gross_profit_bpcard, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });


        btn_graph_compare_sales_by_years.setOnClickListener(view -> mGraphManager.openGraphCompareSalesByYears());
        reload_graph_compare_sales_by_years.setOnClickListener(view -> {
            mGraphManager.loadGraphCompareSalesByYears();
            ObjectAnimator rotateAnime = ObjectAnimator.ofFloat(reload_graph_compare_sales_by_years, "rotation", 0.0f, 360.0f);
            rotateAnime.setDuration(1000);
            rotateAnime.start();
        });

        // loadAutoSync, updateAppVersionOnServer and checkServerVersion depend on intent extras.
        // The settings restart sets neither checkAutoSync nor fromLogin, so it skips them.
        // watchDog and deleteOldPhotosDirectory run on every onCreate, including recreation after
        // rotation.
        loadAutoSync();
        watchDog();
        updateAppVersionOnServer();
        checkServerVersion();
        deleteOldPhotosDirectory();
    }

    private void loadAutoSync() {
        // perform sync at startup if enabled
        if (getIntent() != null && getIntent().hasExtra("checkAutoSync") &&
                getIntent().getBooleanExtra("checkAutoSync", false)) {
            // Sync starts only when all three conditions hold: the checkAutoSync extra is true,
            // and both enable_auto_sync and sync_at_entrance are true. Both preferences default to
            // false.
            if (mSettingsPreferences.getBoolean("enable_auto_sync", false)) {
                if (mSettingsPreferences.getBoolean("sync_at_entrance", false)) {
                    new SyncManager(this).startSync();
                }
            }
        }
    }

    private void turnOnAutoSync() {

        if (getIntent() != null && getIntent().hasExtra("fromLogin") &&
                getIntent().getBooleanExtra("fromLogin", false)) {
            if (new GeneralRoomHandler(getApplication()).getItemCount() == 0) {
                Task_Get_Server_Info taskGetSeverInfo = new Task_Get_Server_Info(this, CHECK_ADDON);
                taskGetSeverInfo.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    private void watchDog() {
        // enable_service_sync is set to true in the CHECK_ADDON branch of
        // on_Get_Server_Info_Finished. From then on each onCreate restarts the service when
        // isServiceRuns reports it stopped.
        if (mSettingsPreferences.getBoolean("enable_service_sync", false)) {
            if (!SyncService.isServiceRuns()) {
                ProcessMainClass bck = new ProcessMainClass();
                bck.restartService(this);
                // Logging defaults to on, so the restart is recorded unless the permission
                // preference turns it off.
                if (mPermissionsPreferences.getBoolean("write_sync_logs", true)) { // save sync log
                    SyncLog log = new SyncLog();
                    // The timestamp uses day/month/year hours:minutes in the device's default
                    // locale. The ErrorCode "0" string marks the entry as a plain restart notice.
                    log.DateAndTime = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
                    log.ErrorCode = "0";
                    log.Message = "service restarted";
                    new LastDocumentHandler(this).insertLog(log);
                }
            }
        }
    }

    /**
     * Runs only after login, and only while the stored value differs from VERSION_CODE. The value is saved
     * only when the server answers ErrorCode 0, so a failed or unparsable reply is retried at the
     * next login.
     */
    private void updateAppVersionOnServer() {
        if (getIntent() != null && getIntent().hasExtra("fromLogin") &&
                getIntent().getBooleanExtra("fromLogin", false)) {
            if (mSettingsPreferences.getInt("app_version", 0) != BuildConfig.VERSION_CODE) {
                // This runs before the task starts, on each login while the stored version
                // differs, even if the later send fails.
                Constants.deleteFileFromDownloadDirectoryAndroid();
                // VERSION_CODE is passed as the task's single string parameter. The lambda
                // receives the raw reply, and a reply that is not JSON or has no ErrorCode ends in
                // the catch below, leaving app_version unchanged.
                new TaskSendAppVersion(this, response -> {
                    try {
                        JSONObject json_object = new JSONObject(response);
                        int errorCode = json_object.getInt("ErrorCode");

                        if (errorCode == 0) {
                            mSettingsPreferences.edit().putInt("app_version", BuildConfig.VERSION_CODE).apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, String.valueOf(BuildConfig.VERSION_CODE));
            }
        }
    }

    // check whether the server version matches the app version
    private void checkServerVersion() {
        if (getIntent() != null && getIntent().hasExtra("fromLogin") &&
                getIntent().getBooleanExtra("fromLogin", false)) {
            // The reply is handled by the CHECK_SERVER branch of on_Get_Server_Info_Finished,
            // which may show a mismatch alert.
            Task_Get_Server_Info taskGetSeverInfo = new Task_Get_Server_Info(this, CHECK_SERVER);
            taskGetSeverInfo.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Deletes the direct entries of PATH_IMAGES but keeps the directory itself. File.delete fails
     * on non-empty subdirectories, so those and their contents remain. Nothing happens when the
     * path is not a directory.
     */
    public void deleteOldPhotosDirectory() {
        File dir = new File(Const_Lib.PATH_IMAGES);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    private void initializeViews() {
        //Buttons
        btn_graph_sales_by_months = findViewById(R.id.btn_graph_sales_by_months);
        reload_graph_sales_by_months = findViewById(R.id.reload_graph_sales_by_months);

        btn_graph_targets_by_agents = findViewById(R.id.btn_graph_targets_by_agents);
        reload_graph_targets_by_agents = findViewById(R.id.reload_graph_targets_by_agents);

        btn_graph_sales_by_agents_main = findViewById(R.id.btn_graph_sales_by_agents_main);
        reload_graph_sales_by_agents_main = findViewById(R.id.reload_graph_sales_by_agents_main);

        btn_graph_sales_by_agents_duplicate = findViewById(R.id.btn_graph_sales_by_agents_duplicate);
        reload_graph_sales_by_agents_duplicate = findViewById(R.id.reload_graph_sales_by_agents_duplicate);

        btn_graph_opportunities_by_agents = findViewById(R.id.btn_graph_opportunities_by_agents);
        reload_graph_opportunities_by_agents = findViewById(R.id.reload_graph_opportunities_by_agents);

        btn_graph_agents_rating = findViewById(R.id.btn_graph_agents_rating);
        reload_graph_rating_agents = findViewById(R.id.reload_graph_rating_agents);

        btn_graph_gross_profit_salesman = findViewById(R.id.btn_graph_gross_profit_salesman);
        reload_graph_gross_profit_salesman = findViewById(R.id.reload_graph_gross_profit_salesman);

        btn_graph_gross_profit_bpcard = findViewById(R.id.btn_graph_gross_profit_bpcard);
        reload_graph_gross_profit_bpcard = findViewById(R.id.reload_graph_gross_profit_bpcard);

        btn_graph_compare_sales_by_years = findViewById(R.id.btn_graph_compare_sales_by_years);
        reload_graph_compare_sales_by_years = findViewById(R.id.reload_graph_compare_sales_by_years);

        //cards
        card_view_graph_sales_by_months = findViewById(R.id.card_view_graph_sales_by_months);
        card_view_graph_targets_by_agents = findViewById(R.id.card_view_graph_targets_by_agents);
        card_view_graph_sales_by_agents_main = findViewById(R.id.card_view_graph_sales_by_agents_main);
        card_view_graph_sales_by_agents_duplicate = findViewById(R.id.card_view_graph_sales_by_agents_duplicate);
        card_view_graph_opportunities_by_agent = findViewById(R.id.card_view_graph_opportunities_by_agent);
        card_view_graph_rating_agent = findViewById(R.id.card_view_graph_rating_agent);
        card_view_graph_gross_profit_salesman = findViewById(R.id.card_view_graph_gross_profit_salesman);
        card_view_graph_gross_profit_bpcard = findViewById(R.id.card_view_graph_gross_profit_bpcard);
        card_view_graph_compare_sales_by_years = findViewById(R.id.card_view_graph_compare_sales_by_years);


        tvNoAgentBpCardGraph = findViewById(R.id.text_view_no_agent_bp);
        tvGraphCompareSalesByYears = findViewById(R.id.text_view_line_graph_compare_sales_by_years);

        //graph view
        mGraphViewSalesByMonths = findViewById(R.id.graphViewSalesByMonths);
        mGraphViewTargetsByAgents = findViewById(R.id.graphViewTargetsByAgents);
        mGraphRatingChart = findViewById(R.id.graphRatingChart);
        mGraphViewPie = findViewById(R.id.graphViewPie);
        mGraphViewPieAgent = findViewById(R.id.graphViewPieAgent);
        mGraphGrossProfitSalesMan = findViewById(R.id.graphViewGrossProfitSalesMan);
        mGraphViewGrossProfitBPCard = findViewById(R.id.graphViewGrossProfitBPCard);
        mGraphViewCompareSalesByYears = findViewById(R.id.graphViewCompareSalesByYears);

        // GraphManager is created before the visibility block, because the load calls at the end
        // of this method use it.
        mGraphManager = new GraphManager(this);

        // This permission hides all nine cards and adds an EmptyView instead. No graph is loaded
        // in this branch, and the settings menu is blocked as well.
        if (mPermissionsPreferences.getBoolean("disable_agent_all_graph", false)) {
            card_view_graph_sales_by_months.setVisibility(View.GONE);
            card_view_graph_targets_by_agents.setVisibility(View.GONE);
            card_view_graph_sales_by_agents_main.setVisibility(View.GONE);
            card_view_graph_sales_by_agents_duplicate.setVisibility(View.GONE);
            card_view_graph_opportunities_by_agent.setVisibility(View.GONE);
            card_view_graph_rating_agent.setVisibility(View.GONE);
            card_view_graph_gross_profit_salesman.setVisibility(View.GONE);
            card_view_graph_gross_profit_bpcard.setVisibility(View.GONE);
            card_view_graph_compare_sales_by_years.setVisibility(View.GONE);

            EmptyView emptyView = new il.co.quatevo.EmptyView(this, R.drawable.ic_chart_pie_black_24dp, "No graph data");
            ((ConstraintLayout) findViewById(R.id.empty_view)).addView(emptyView);
        } else {
            // These default values must match the ones in checkedStates in onOptionsItemSelected,
            // or the dialog's checkmarks will disagree with what is shown. Sales by month defaults
            // to shown on tablets only, sales by agents defaults to shown, and the rest default to
            // hidden.
            card_view_graph_sales_by_months.setVisibility(mSettingsPreferences.getBoolean("display_graph_sales_by_month", isTablet) ? View.VISIBLE : View.GONE);
            card_view_graph_targets_by_agents.setVisibility(mSettingsPreferences.getBoolean("display_graph_target_by_agents", false) ? View.VISIBLE : View.GONE);
            card_view_graph_sales_by_agents_main.setVisibility(mSettingsPreferences.getBoolean("display_graph_sales_by_agents", true) ? View.VISIBLE : View.GONE);
            card_view_graph_sales_by_agents_duplicate.setVisibility(mSettingsPreferences.getBoolean("display_graph_sales_by_agents_duplicate", false) ? View.VISIBLE : View.GONE);
            card_view_graph_opportunities_by_agent.setVisibility(mSettingsPreferences.getBoolean("display_opportunities_by_agents", false) ? View.VISIBLE : View.GONE);
            card_view_graph_rating_agent.setVisibility(mSettingsPreferences.getBoolean("agents_rating_graph", false) ? View.VISIBLE : View.GONE);
            card_view_graph_gross_profit_salesman.setVisibility(mSettingsPreferences.getBoolean("target_gross_profit_salesman", false) ? View.VISIBLE : View.GONE);
            card_view_graph_gross_profit_bpcard.setVisibility(mSettingsPreferences.getBoolean("target_gross_profit_bpcard", false) ? View.VISIBLE : View.GONE);
            card_view_graph_compare_sales_by_years.setVisibility(mSettingsPreferences.getBoolean("display_graph_compare_sales_by_year", false) ? View.VISIBLE : View.GONE);

            // when screen orientation is landscape and graph layout is empty, remove the layout
            if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                LinearLayout layout_left_graph = findViewById(R.id.layout_left_graph);
                LinearLayout layout_right_graph = findViewById(R.id.layout_right_graph);

                if ((card_view_graph_sales_by_months.getVisibility() == View.GONE) && (card_view_graph_compare_sales_by_years.getVisibility() == View.GONE) && (card_view_graph_targets_by_agents.getVisibility() == View.GONE)
                        && (card_view_graph_sales_by_agents_duplicate.getVisibility() == View.GONE) && (card_view_graph_gross_profit_salesman.getVisibility() == View.GONE)) {
                    layout_left_graph.setVisibility(View.GONE);
                } else {
                    layout_left_graph.setVisibility(View.VISIBLE);
                }

                if ((card_view_graph_sales_by_agents_main.getVisibility() == View.GONE) && (card_view_graph_opportunities_by_agent.getVisibility() == View.GONE)
                        && (card_view_graph_rating_agent.getVisibility() == View.GONE) && (card_view_graph_gross_profit_bpcard.getVisibility() == View.GONE)) {
                    layout_right_graph.setVisibility(View.GONE);
                } else {
                    layout_right_graph.setVisibility(View.VISIBLE);
                }
            }

            // Loads are requested only for visible cards, so hidden graphs trigger no data
            // requests.
            if (card_view_graph_sales_by_months.getVisibility() == View.VISIBLE)
                mGraphManager.loadGraphSalesByMonths();

            if (card_view_graph_compare_sales_by_years.getVisibility() == View.VISIBLE)
                mGraphManager.loadGraphCompareSalesByYears();

            // One load serves both the targets card and the main sales-by-agents pie, and runs
            // when either is visible.
            if (card_view_graph_targets_by_agents.getVisibility() == View.VISIBLE || card_view_graph_sales_by_agents_main.getVisibility() == View.VISIBLE)
                mGraphManager.loadGraphSalesOrTargetsByAgents();

            if (card_view_graph_sales_by_agents_duplicate.getVisibility() == View.VISIBLE)
                mGraphManager.loadGraphSalesByAgentsDuplicate();

            if (card_view_graph_opportunities_by_agent.getVisibility() == View.VISIBLE)
                mGraphManager.loadOpportunitiesByAgentGraph();

            if (card_view_graph_rating_agent.getVisibility() == View.VISIBLE)
                mGraphManager.loadAgentsRatingGraph();

            if (card_view_graph_gross_profit_salesman.getVisibility() == View.VISIBLE)
                mGraphManager.loadGraphGrossProfitSalesman(mGraphGrossProfitSalesMan);

            if (card_view_graph_gross_profit_bpcard.getVisibility() == View.VISIBLE)
                mGraphManager.loadGraphGrossProfitBPCard(mGraphViewGrossProfitBPCard, tvNoAgentBpCardGraph);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.add with only a title gives the item id 0 (Menu.NONE), which is the id
        // onOptionsItemSelected checks for.
        menu.add(getString(R.string.action_settings)).setIcon(R.drawable.ic_settings_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        int id = item.getItemId();
        // The editor buffers every toggle and is applied only by the OK button. Closing the dialog
        // any other way discards the changes.
        final SharedPreferences.Editor editor = mSettingsPreferences.edit();
        if (id == 0) { // Settings Menu Item
            if (mPermissionsPreferences.getBoolean("disable_agent_all_graph", false)) {
                AppUtils.showAlertDialog(this, getString(R.string.permissions_settings_activity_no_pemission_msg));
                return true;
            }

            // The order of items, checkedStates and the switch cases must stay the same: index 0
            // is sales by months through index 8, compare by years.
            final CharSequence[] items = {getString(R.string.graph_title_sales_by_months), getString(R.string.graph_title_target_by_agents), getString(R.string.graph_title_sales_by_agents),
                    getString(R.string.graph_title_sales_by_agents_duplicate), getString(R.string.graph_title_opportunities_by_agents), getString(R.string.graph_title_agents_rating_graph),
                    getString(R.string.graph_title_target_gross_profit_salesman), getString(R.string.graph_title_target_gross_profit_bpcard),
                    getString(R.string.graph_title_compare_sales_by_years)};

            boolean[] checkedStates = {mSettingsPreferences.getBoolean("display_graph_sales_by_month", isTablet),
                            mSettingsPreferences.getBoolean("display_graph_target_by_agents", false),
                            mSettingsPreferences.getBoolean("display_graph_sales_by_agents", true),
                            mSettingsPreferences.getBoolean("display_graph_sales_by_agents_duplicate", false),
                            mSettingsPreferences.getBoolean("display_opportunities_by_agents", false),
                            mSettingsPreferences.getBoolean("agents_rating_graph", false),
                            mSettingsPreferences.getBoolean("target_gross_profit_salesman", false),
                            mSettingsPreferences.getBoolean("target_gross_profit_bpcard", false),
                            mSettingsPreferences.getBoolean("display_graph_compare_sales_by_year", false)
            };

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.graph_settings_select))
                    .setMultiChoiceItems(items, checkedStates, new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // which is the index of the toggled row in items, so each case writes
                            // the preference key read at the same position in checkedStates and in
                            // initializeViews.
                            switch (which) {
                                case 0:
                                    editor.putBoolean("display_graph_sales_by_month", isChecked);
                                    break;
                                case 1:
                                    editor.putBoolean("display_graph_target_by_agents", isChecked);
                                    break;
                                case 2:
                                    editor.putBoolean("display_graph_sales_by_agents", isChecked);
                                    break;
                                case 3:
                                    editor.putBoolean("display_graph_sales_by_agents_duplicate", isChecked);
                                    break;
                                case 4:
                                    editor.putBoolean("display_opportunities_by_agents", isChecked);
                                    break;
                                case 5:
                                    editor.putBoolean("agents_rating_graph", isChecked);
                                    break;
                                case 6:
                                    editor.putBoolean("target_gross_profit_salesman", isChecked);
                                    break;
                                case 7:
                                    editor.putBoolean("target_gross_profit_bpcard", isChecked);
                                    break;
                                case 8:
                                    editor.putBoolean("display_graph_compare_sales_by_year", isChecked);
                                    break;
                            }
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.apply();
                            dialog.dismiss();
                            // Restarting is how new choices take effect, because card visibility
                            // and loads are decided only in initializeViews. The action keeps the
                            // drawer closed, and with no fromLogin extra the login-only steps are
                            // skipped.
                            startActivity(new Intent(DashboardActivity.this, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).setAction(ACTION_DO_NOT_OPEN_DRAWER));
                            finish();
                        }
                    })
                    .create()
                    .show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it returns to the Login screen and finishes
        // the dashboard rather than leaving it on the back stack.
        if (((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(Gravity.START)) {
            ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(Gravity.START);
        } else {
            startActivity(new Intent(this, Login.class));
            finish();
        }
    }

    //----------------------------------------------------------------------------------------------
    //  Post Run
    //----------------------------------------------------------------------------------------------
    @Override
    public void on_Get_Dashboard_Sales_Report_Compare_Finished(String result) {
        // Series are removed before any check, so a failed or error reply leaves this graph empty.
        mGraphViewSalesByMonths.removeAllSeries();

        if (result.equals("Fail")) {

            return;
        }
        // Reset so the draw at the end of this method runs only when ErrorCode was 0 and the
        // points array was reached.
        mPointsLists = null;
        try {
            JSONObject json_object = new JSONObject(result);
            JSONObject err_obj = json_object.getJSONObject("Error");
            int errorCode = err_obj.getInt("ErrorCode");
            if (errorCode != 0) {

                return;
            }
            mPointsLists = new ArrayList<>();
            JSONArray jsonArray = json_object.getJSONArray("PointsList");
            maxValue = 0.0;
            for (int i = 0; i < jsonArray.length(); i++) {
                PointsList pointsList = new PointsList();
                // Entries for which parcelJSONObject returns false are skipped and count neither
                // as points nor toward maxValue.
                if (pointsList.parcelJSONObject(jsonArray.get(i).toString())) {
                    mPointsLists.add(pointsList);
                    if (pointsList.getCurrentSum_y1() > maxValue)
                        maxValue = pointsList.getCurrentSum_y1();
                    if (pointsList.getCompareSum_y2() > maxValue)
                        maxValue = pointsList.getCompareSum_y2();
                    if (pointsList.getGoal_y3() > maxValue)
                        maxValue = pointsList.getGoal_y3();
                }
            }
            // For example, points whose largest y1, y2 or y3 is 200 give maxValue 230, leaving 15%
            // headroom above the tallest value.
            maxValue = maxValue * 1.15;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException after the list was created still draws the points parsed before the
        // error. In that case maxValue has not been scaled by 1.15.
        if (mPointsLists != null)
            mGraphManager.initGraphSalesByMonths(mGraphViewSalesByMonths, mPointsLists, maxValue);

    }

    @Override
    public void on_Get_Dashboard_Sales_With_Goal_Finished(String result, boolean isDuplicate, boolean isRating) {
        // Unlike the other graph callbacks, nothing is cleared before this return, so on "Fail" or
        // a non-zero ErrorCode the target graphs keep their old series.
        if (result.equals("Fail")) {
            return;
        }
        try {
            JSONObject json_object = new JSONObject(result);
            JSONObject err_obj = json_object.getJSONObject("Error");
            int errorCode = err_obj.getInt("ErrorCode");
            err_obj.getString("ErrorMessage");
            if (errorCode != 0) {
                return;
            }

            // isDuplicate is tested first, so it wins if both flags are true. The rating branch
            // runs only for a non-duplicate rating reply.
            if (isDuplicate) {
                mPointerGoalsDuplicate = new ArrayList<>();
                JSONArray jsonArray = json_object.getJSONArray("DashboardObjectPointsList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PointerGoals pointerGoals = new PointerGoals();
                    if (pointerGoals.parcelJSONObject(jsonArray.get(i).toString())) {
                        mPointerGoalsDuplicate.add(pointerGoals);
                    }
                }

                // The duplicate graph is not cleared here and no view is passed. With an empty
                // list, GraphManager is not called at all.
                if (mPointerGoalsDuplicate != null && mPointerGoalsDuplicate.size() != 0)
                    mGraphManager.initGraphChartDuplicate(mPointerGoalsDuplicate);

            } else if (isRating) {
                // Cleared before parsing, so an empty list leaves the rating graph blank while
                // GraphManager is skipped.
                mGraphRatingChart.removeAllSeries();

                mPointerGoals = new ArrayList<>();
                JSONArray jsonArray = json_object.getJSONArray("DashboardObjectPointsList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PointerGoals pointerGoals = new PointerGoals();
                    if (pointerGoals.parcelJSONObject(jsonArray.get(i).toString())) {
                        mPointerGoals.add(pointerGoals);
                    }
                }

                if (mPointerGoals != null && mPointerGoals.size() != 0)
                    mGraphManager.initRatingAgentsGraphChart(mGraphRatingChart, mPointerGoals);
            } else {
                // Targets reply: same parsing as the rating branch, drawn into
                // mGraphViewTargetsByAgents through initGraphChart.
                mGraphViewTargetsByAgents.removeAllSeries();

                mPointerGoals = new ArrayList<>();
                JSONArray jsonArray = json_object.getJSONArray("DashboardObjectPointsList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PointerGoals pointerGoals = new PointerGoals();
                    if (pointerGoals.parcelJSONObject(jsonArray.get(i).toString())) {
                        mPointerGoals.add(pointerGoals);
                    }
                }

                if (mPointerGoals != null && mPointerGoals.size() != 0)
                    mGraphManager.initGraphChart(mGraphViewTargetsByAgents, mPointerGoals);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void on_Get_Agent_Opportunity_List_Finished(String result) {
        // Cleared before any check, so a failed or error reply leaves the opportunities pie empty.
        mGraphViewPieAgent.clearChart();

        if (result.equals("Fail")) {
            return;
        }
        try {
            JSONObject json_object = new JSONObject(result);
            JSONObject err_obj = json_object.getJSONObject("Error");
            int errorCode = err_obj.getInt("ErrorCode");
            err_obj.getString("ErrorMessage");
            if (errorCode != 0) {
                return;
            }

            mOpportunity = new ArrayList<>();
            JSONArray jsonArray = json_object.getJSONArray("opp_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                Opportunity pointerGoals = new Opportunity();
                if (pointerGoals.parcelJSONObject(jsonArray.get(i).toString())) {
                    mOpportunity.add(pointerGoals);
                }
            }

            // Both keys are required. A missing Opportunity_Steps, or a step without Id or Name,
            // throws and jumps to the catch, leaving mStepList partly filled.
            JSONArray jsonArray2 = json_object.getJSONArray("Opportunity_Steps");
            mStepList = new ArrayList<>();
            for (int i = 0; i < jsonArray2.length(); i++) {
                SalesOppSource source = new SalesOppSource();
                source.setId(jsonArray2.getJSONObject(i).getInt("Id"));
                source.setName(jsonArray2.getJSONObject(i).getString("Name"));
                mStepList.add(source);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Draws only when both lists are non-empty. The lists are fields, so if parsing throws
        // before they are reassigned, this check and the draw use lists left from an earlier
        // reply.
        if (mOpportunity != null && mOpportunity.size() != 0 &&
                mStepList != null && !mStepList.isEmpty()) {
            mGraphManager.initOpportunitiesByAgentGraph(mGraphViewPieAgent, mOpportunity, mStepList);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always true, so any restore of this activity marks the dashboard as already loaded.
        outState.putBoolean("isDashboardLoaded", true);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void on_Get_Server_Info_Finished(String result, int operation) {
        try {
            JSONObject json_object = new JSONObject(result);
            // Both keys are read before branching, so a reply missing either one ends in the catch
            // for both operations.
            int versionAddOn = json_object.getInt("VersionAddOn");
            String version = json_object.getString("Version");

            if (operation == CHECK_ADDON) {
                // At or above this VersionAddOn value, the sync service is started only if it is
                // not running: through scheduleJob on API 21 and later, or launchService
                // otherwise. enable_service_sync is saved as true even when the service was
                // already running, which turns on watchDog for later launches.
                if (versionAddOn >= 190) {
                    if (!SyncService.isServiceRuns()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            RestartServiceBroadcastReceiver.scheduleJob(getApplicationContext());
                        } else {
                            new ProcessMainClass().launchService(getApplicationContext());
                        }
                    }
                    mSettingsPreferences.edit().putBoolean("enable_service_sync", true).apply();
                }
            } else { // operation == CHECK_SERVER
                // warn when the server version is older than 25.05.2021
                if (new SimpleDateFormat("dd.MM.yyyy").parse(version).before(new SimpleDateFormat("dd.MM.yyyy").parse("25.05.2021"))) {
                    AppUtils.showAlertDialog(this, getString(R.string.server_version_dont_match_app_version));
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void on_Get_Dashboard_Sales_Report_Compare_By_Year_Finished(String result) {
        // Same parsing and 1.15 scaling as the sales-by-months callback, drawn into the
        // compare-by-years graph. It reuses the shared mPointsLists and maxValue fields.
        mGraphViewCompareSalesByYears.removeAllSeries();

        if (result.equals("Fail")) {
            return;
        }
        mPointsLists = null;
        try {
            JSONObject json_object = new JSONObject(result);
            JSONObject err_obj = json_object.getJSONObject("Error");
            int errorCode = err_obj.getInt("ErrorCode");
            if (errorCode != 0) {
                return;
            }

            mPointsLists = new ArrayList<>();
            JSONArray jsonArray = json_object.getJSONArray("PointsList");
            maxValue = 0.0;
            for (int i = 0; i < jsonArray.length(); i++) {
                PointsList pointsList = new PointsList();
                if (pointsList.parcelJSONObject(jsonArray.get(i).toString())) {
                    mPointsLists.add(pointsList);
                    if (pointsList.getCurrentSum_y1() > maxValue)
                        maxValue = pointsList.getCurrentSum_y1();
                    if (pointsList.getCompareSum_y2() > maxValue)
                        maxValue = pointsList.getCompareSum_y2();
                    if (pointsList.getGoal_y3() > maxValue)
                        maxValue = pointsList.getGoal_y3();
                }
            }
            // The same 15% headroom: a largest value of 1000 gives an axis bound of 1150.
            maxValue = maxValue * 1.15;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As with the monthly graph, a parse error after the list was created still draws the
        // points read so far, with maxValue unscaled.
        if (mPointsLists != null)
            mGraphManager.initGraphCompareSalesByYear(mGraphViewCompareSalesByYears, mPointsLists, maxValue);
    }

    @Override
    public void onSalesManSelected(String selectedSalesManName) {
        // Called by GraphManager when a salesman is chosen for the compare-by-years graph. The
        // card title becomes the graph title followed by " - " and the chosen name.
        tvGraphCompareSalesByYears.setText(getResources().getString(R.string.graph_title_compare_sales_by_years) + " - " + selectedSalesManName);
    }
}
