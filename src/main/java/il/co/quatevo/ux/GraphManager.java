/*
 * Builds and refreshes the dashboard charts of one activity: sales lines over a period, a
 * year-comparison bar chart, goal-versus-sales bars and pies per agent, an agent rating bar chart,
 * an opportunity pie, and gross-profit bars. Most charts follow one cycle. An open...Dialog method
 * seeds spinners from the "settings_preferences" store, and its OK button writes the choices back.
 * The matching load... method then reads them, applies the "permissions_preferences" lock to the
 * active salesman, and starts a background task with a string parameter array. The gross-profit
 * loaders draw through their own callbacks into initGraphGrossProfit, while the other init...
 * methods receive lists from their callers and draw them into GraphView or PieChart widgets,
 * rewiring the font-size buttons on each call. State passes through many shared fields and through
 * preference keys: spinner listeners write working fields, OK handlers save them, and each loader
 * reads the saved keys of its own chart.
 */
package il.co.quatevo.ux;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.ValueDependentColor;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import il.co.quatevo.R;
import il.co.quatevo.adapters.AgentOppPieAdapter;
import il.co.quatevo.adapters.PointerGoalAdapter;
import il.co.quatevo.adapters.SalesManCheckBoxAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.GrossProfitGraph;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.old_lib.objects.PointerGoals;
import il.co.quatevo.old_lib.objects.PointsList;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.SalesOppSource;
import il.co.quatevo.old_lib.tasks.TaskGetDashboardGrossProfitReport;
import il.co.quatevo.old_lib.tasks.Task_Get_Agent_Opportunity_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Dashboard_Sales_Report_Compare;
import il.co.quatevo.old_lib.tasks.Task_Get_Dashboard_Sales_Report_Compare_by_year;
import il.co.quatevo.old_lib.tasks.Task_Get_Dashboard_Sales_Report_With_Goal;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.json.JSONArray;

public class GraphManager {

    /**
     * The host activity, used for views, resources, dialogs and as the context of every background
     * task started here; several methods also cast it to DashboardActivity, so it must be one for
     * those methods to work.
     */
    private Activity mActivity;
    /**
     * settings_preferences holds every chart's choices under per-chart keys such as graph_,
     * graph_compare_, graph_chart_ and graph_rating_; permissions_preferences is read here only
     * for the flag that locks a user to their own salesman code.
     */
    private SharedPreferences mSettingsPreferences, mPermissionPreferences;

    /**
     * The last line series built by initGraphSalesByMonths, reset to null and rebuilt on each call
     * of that method.
     */
    private LineGraphSeries<DataPoint> mSeries1;
    private LineGraphSeries<DataPoint> mSeries2;
    private LineGraphSeries<DataPoint> mSeries3;

    /**
     * Working values of the open line or compare dialog: the period code Y, M or D and the two
     * dates as dd/MM/yyyy text. Both dialogs share these fields, and the load methods overwrite
     * the two dates with what they send.
     */
    private String periodType, str_compare_date, str_current_date;
    /**
     * docTypeLine and slpCode hold the line and compare dialogs' pending choices; docTypeChart,
     * month and year hold the first agents dialog's. year is a spinner position counted back from
     * the current year, not a calendar year.
     */
    private int docTypeLine, slpCode, docTypeChart, month, year;

    /**
     * sales_man_list is reloaded from the database by each dialog that lists salesmen and is read
     * later by that dialog's listeners and OK handler; total_count collects the checked entries
     * when an agent picker is confirmed.
     */
    private ArrayList<SalesMan> sales_man_list, total_count ;
    /**
     * Filled only by getActiveSalesMan, so any code that loops over it must call that method first
     * in the same flow.
     */
    private ArrayList<SalesMan> users_list;
    /**
     * Result of the latest getActiveSalesMan call.
     */
    private SalesMan currently_active_user;
    /**
     * Agent codes as strings, read from the chart or rating selection key; null when the key is
     * absent or holds another type.
     */
    private Set<String> agentSet;
    /**
     * Customer chosen in the line or compare dialog; null means no customer is saved when OK is
     * pressed.
     */
    private BPCard selectedBPCard;
    /**
     * Customer chosen in the gross-profit customer dialog. It keeps its value between openings of
     * that dialog; only its clear button sets it back to null.
     */
    private BPCard selectedBPCardForGrossProfitGraph;
    /**
     * Text views of the most recently opened dialog. The agent pickers write their count into
     * total_sales_man_selected, so a picker updates whichever agents dialog assigned the field
     * last.
     */
    private TextView customer_line_graph_name, total_sales_man_selected;

    /**
     * Set from the activity in the constructor; receives a customer name string when compare
     * choices are confirmed or loaded.
     */
    private OnSalesManSelectedCompareYearsGraph callback;
    interface OnSalesManSelectedCompareYearsGraph{
        void onSalesManSelected(String sales_man_name);
    }
    /**
     * Search results of an agent picker. It holds the same SalesMan objects as sales_man_list, so
     * check marks set while a filter is active are seen by the OK handler, which scans the full
     * list.
     */
    private ArrayList<SalesMan> sales_man_temp_list;

    /**
     * Pending month position, year position and document code of the rating dialog, saved under
     * the graph_rating_ keys on OK.
     */
    private int monthRating;
    private int yearRating;
    private int docTypeRating;
    /**
     * Created on first use by getActiveSalesMan and reused afterwards.
     */
    private LastDocumentHandler handler;
    /**
     * Pending choices of the second agents chart, mirroring month, year, docTypeChart and agentSet
     * under the _duplicate keys so the two agent charts keep separate filters.
     */
    private int monthDuplicate;
    private int yearDuplicate;
    private int docTypeChartDuplicate;
    private Set<String> agentSetDuplicate;
    /**
     * Pending salesman code of the opportunity pie dialog, saved under graph_slp_code_oppt on OK.
     */
    private int slpCodeOppt;

    /**
     * Pending month count, 1 to 12, shared by both gross-profit dialogs; each dialog seeds it from
     * its own key when it opens.
     */
    int chosenNumOfMonths;


    /**
     * Keeps the activity and opens both preference stores once; most open and load methods reopen
     * them before use.
     */
    public GraphManager(Activity activity){
        this.mActivity = activity;
        // The cast makes the activity's type a precondition: an activity that does not implement
        // OnSalesManSelectedCompareYearsGraph throws ClassCastException here, before any graph
        // work starts.
        callback = (OnSalesManSelectedCompareYearsGraph) activity;

        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Init graph of goals gross profit sales man dialog.
     * @param cardNameChoosed true if a specific bp card is selected, else set as goals gross profit sales man.
     * @param graph GrossProfitGraph. the objects that earned from the service.
     * @param graphView       the view that the graph is displayed inside.
     */
    public void initGraphGrossProfit(GraphView graphView, GrossProfitGraph graph, boolean cardNameChoosed) {
        // Bars are drawn as percent of target and the target as a flat line at 100. Example: a
        // target of 2000 and a month of 1500 give a bar of 75.
        graphView.removeAllSeries();

        // Bars sit at x 1 to n, so a maximum of n + 1 leaves a free slot on the right. Y is fixed
        // at 120, so a month above 120 percent of target goes past the top of the axis.
        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMaxX(graph.GrossProfitPointsList.size() + 1);
        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setMaxY(120);

        // set design for the views & graphs
        graphView.getGridLabelRenderer().setHighlightZeroLines(false);
        graphView.getGridLabelRenderer().setVerticalLabelsAlign(Paint.Align.LEFT);
        graphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graphView.getGridLabelRenderer().reloadStyles();

        // The target line has n + 2 points, x 0 to n + 1, so it spans the whole X range rather
        // than only the bars.
        DataPoint[] dataPoints = new DataPoint[graph.GrossProfitPointsList.size() + 2];
        for (int i = 0; i < graph.GrossProfitPointsList.size() + 2; i++) {
            dataPoints[i] = new DataPoint(i, 100);
        }

        // get reference on target series
        LineGraphSeries<DataPoint> targetSeries = new LineGraphSeries<>(dataPoints);
        targetSeries.setColor(Color.rgb(35, 203, 167));
        // The legend shows the target amount itself, not the 100 the line is drawn at.
        targetSeries.setTitle(mActivity.getResources().getString(R.string.graph_gross_profit_target) + ": " + graph.TargetGrossProfit);
        targetSeries.setAnimated(true);

        //set the values of the graph
        dataPoints = new DataPoint[graph.GrossProfitPointsList.size() + 1];
        // Index 0 is a zero point at x 0, so month i lands on x i + 1; the labels and the tap
        // handler rely on this same offset.
        dataPoints[0] = new DataPoint(0, 0);
        try {
            for (int i = 0; i < graph.GrossProfitPointsList.size(); i++) {
                // Double division, so a target of 0 gives Infinity or NaN rather than an
                // exception. loadGraphGrossProfitSalesman replaces a zero target with 90 percent
                // of the best month before calling here.
                dataPoints[i + 1] = new DataPoint(i + 1, (graph.GrossProfitPointsList.get(i).MonthGrossProfit / graph.TargetGrossProfit) * 100);
            }
        } catch (Exception e) {
            // Any exception returns with the graph already cleared, so nothing is drawn.
            e.printStackTrace();
            return;
        }

        // graph design of particular series
        BarGraphSeries<DataPoint> series = new BarGraphSeries<>(dataPoints);
        series.setSpacing(30);
        series.setAnimated(true);
        series.setDrawValuesOnTop(true);
        series.setValuesOnTopSize(30);
        // Values on top use the same dark shade as the highlighted first bar.
        series.setValuesOnTopColor(mActivity.getResources().getColor(R.color.primay_dark_sap2));
        series.setColor(mActivity.getResources().getColor(R.color.primary_sap));
        // With a customer chosen, the legend adds the name saved by the customer dialog, not a
        // value taken from graph.
        if (cardNameChoosed) {
            series.setTitle(mActivity.getResources().getString(R.string.graph_gross_profit_result) + ": " +
                    mSettingsPreferences.getString("graph_gross_profit_bpcard_cardname", ""));
        } else {
            series.setTitle(mActivity.getResources().getString(R.string.graph_gross_profit_result));
        }

        // design a particular bar to "pop" out
        graphView.getLegendRenderer().setVisible(true);
        graphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
        graphView.getLegendRenderer().setTextColor(Color.WHITE);
        graphView.getLegendRenderer().setTextSize(30);

        // Colors the bar at x 1, the first month in the list, in the dark shade and every other
        // bar in the base color, so the first month stands out whatever its value.
        series.setValueDependentColor(new ValueDependentColor<DataPoint>() {
            @Override
            public int get(DataPoint data) {
                if (data.getX() == 1) {
                    return mActivity.getResources().getColor(R.color.primay_dark_sap2);
                } else {
                    return mActivity.getResources().getColor(R.color.primary_sap);
                }
            }
        });
        series.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                // Maps the tapped x back to list index x - 1 and shows that month's raw amount,
                // not its percentage. Example: tapping the bar at x 3 shows the third month's
                // MonthGrossProfit.
                Toast.makeText(mActivity, "" + graph.GrossProfitPointsList.get((int) (dataPoint.getX() - 1)).MonthGrossProfit, Toast.LENGTH_SHORT).show();
            }
        });

        // labels formatting
        String[] labels = new String[graph.GrossProfitPointsList.size() + 2];
        // Labels run from x 0 to n + 1 with blanks at both ends. MonthID is 1-based: MonthID 3
        // takes months_name[2].
        labels[0] = " ";
        labels[graph.GrossProfitPointsList.size() + 1] = " ";
        String [] months_name = mActivity.getResources().getStringArray(R.array.MonthList);

        for (int i = 0; i < graph.GrossProfitPointsList.size(); i++) {
            labels[i + 1] = months_name[graph.GrossProfitPointsList.get(i).MonthID - 1];
        }

        // Static labels replace numeric ones, so each bar shows its month name; the count must
        // match the n + 2 X slots.
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graphView);
        staticLabelsFormatter.setHorizontalLabels(labels);
        graphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

        graphView.addSeries(series);
        graphView.addSeries(targetSeries);
    }

    /**
     * Draws three line series, current, comparison and goal, from list, where each entry's x is
     * text parsed as a number in the unit of the stored period. maxY fixes the top of the Y axis.
     * The font buttons call this method again with the same list and maxY, so both stay captured
     * by the listeners until the next call replaces them.
     */
    public void initGraphSalesByMonths(final GraphView mGraphView, final ArrayList<PointsList> list, final double maxY) {
        mGraphView.removeAllSeries();

        // Each array starts with a (0, 0) point, so every line starts at the origin; with
        // setMinX(1) below, that point sits just left of the visible range.
        DataPoint[] data1 = new DataPoint[list.size() + 1];
        data1[0] = new DataPoint(0, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                // A DateTime_x that is not numeric throws NumberFormatException, and the method
                // returns with the graph cleared and no new series.
                data1[i + 1] = new DataPoint(Double.parseDouble(list.get(i).getDateTime_x()), (float) list.get(i).getCurrentSum_y1());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        // Same x values as the current series, so the comparison points line up with it slot by
        // slot.
        DataPoint[] data2 = new DataPoint[list.size() + 1];
        data2[0] = new DataPoint(0, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                data2[i + 1] = new DataPoint(Double.parseDouble(list.get(i).getDateTime_x()), (float) list.get(i).getCompareSum_y2());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        // Goal values use the same x positions again, giving a third line over the same slots.
        DataPoint[] data3 = new DataPoint[list.size() + 1];
        data3[0] = new DataPoint(0, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                data3[i + 1] = new DataPoint(Double.parseDouble(list.get(i).getDateTime_x()), (float) list.get(i).getGoal_y3());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        mSeries1 = null;
        mSeries2 = null;
        mSeries3 = null;

        try {
            mSeries1 = new LineGraphSeries<>(data1);
            mSeries2 = new LineGraphSeries<>(data2);
            mSeries3 = new LineGraphSeries<>(data3);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mGraphView.getGridLabelRenderer().setHighlightZeroLines(false);
        mGraphView.getGridLabelRenderer().setVerticalLabelsAlign(Paint.Align.LEFT);
        // Label size comes from a stored preference defaulting to 35, which the plus and minus
        // buttons change.
        mGraphView.getGridLabelRenderer().setTextSize(mSettingsPreferences.getInt("graph_line_font_size", 35));
        mGraphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        mGraphView.getGridLabelRenderer().setHorizontalLabelsAngle(110);
        mGraphView.getGridLabelRenderer().reloadStyles();

        // X is fixed from 1 to the period length, 12, 31 or 24 from getPeriodLineType, matching
        // the label count from getGraphLineLabel.
        mGraphView.getViewport().setXAxisBoundsManual(true);
        mGraphView.getViewport().setMinX(1);
        mGraphView.getViewport().setMaxX(getPeriodLineType());
        mGraphView.getViewport().setYAxisBoundsManual(true);
        mGraphView.getViewport().setMaxY(maxY);

        ((TextView) mActivity.findViewById(R.id.text_view_line_graph)).setText(mActivity.getString(R.string.graph_title_sales_by) + " " + getSalesBy());

        // Each call replaces the button's listener, so only the latest list and maxY are captured.
        // Each press moves the size by 5 and clamps it at 50: 45 becomes 50 and 50 stays 50.
        mActivity.findViewById(R.id.btn_graph_line_text_plus).setOnClickListener(v -> {
            int textSize = mSettingsPreferences.getInt("graph_line_font_size", 35);

            textSize += 5;
            mSettingsPreferences.edit().putInt("graph_line_font_size", textSize > 50 ? 50 : textSize).apply();

            initGraphSalesByMonths(mGraphView, list, maxY);
        });

        // Lower bound 10: 15 becomes 10 and 10 stays 10. The clamped value is stored first and the
        // whole graph is rebuilt from it.
        mActivity.findViewById(R.id.btn_graph_line_text_minus).setOnClickListener(v -> {
            int textSize = mSettingsPreferences.getInt("graph_line_font_size", 35);

            textSize -= 5;
            mSettingsPreferences.edit().putInt("graph_line_font_size", textSize < 10 ? 10 : textSize).apply();

            initGraphSalesByMonths(mGraphView, list, maxY);
        });

        // Fixed titles for the three series, shown in the legend at the top.
        mSeries1.setTitle("נוכחי");
        mSeries2.setTitle("השוואה");
        mSeries3.setTitle("יעד");

        mGraphView.getLegendRenderer().setVisible(true);
        mGraphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);

        mSeries1.setAnimated(true);
        mSeries2.setAnimated(true);
        mSeries3.setAnimated(true);

        // Cursor mode lets the user press on the graph to read values at a point.
        mGraphView.setCursorMode(true);
        mGraphView.addSeries(mSeries1);
        mGraphView.addSeries(mSeries2);
        mGraphView.addSeries(mSeries3);

        // getGraphLineLabel returns null for an unknown period code; the catch keeps the series
        // drawn even when the formatter cannot be set.
        try {
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(mGraphView);
            staticLabelsFormatter.setHorizontalLabels(getGraphLineLabel());
            mGraphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the comparison and goal colors are set; the current series keeps the library's
        // default color.
        mSeries2.setColor(Color.RED);
        mSeries3.setColor(ContextCompat.getColor(mActivity, R.color.green_600));
        mSeries1.setDrawDataPoints(true);
        mSeries2.setDrawDataPoints(true);
        mSeries3.setDrawDataPoints(true);
        mSeries3.setThickness(2);
    }

    /**
     * Draws the current and comparison sums of list as two bar series. The period stored under
     * graph_compare_period_type picks the title unit, X range and labels, so this chart follows
     * the compare dialog rather than the line dialog. Parsing matches initGraphSalesByMonths: any
     * non-numeric x aborts with the graph cleared. The font buttons rerun the method with the same
     * list and maxY.
     */
    public void initGraphCompareSalesByYear(final GraphView mGraphView, final ArrayList<PointsList> list, final double maxY) {
        mGraphView.removeAllSeries();

        // Index 0 is again a (0, 0) point, so list entry i sits at its parsed x after it.
        DataPoint[] data1 = new DataPoint[list.size() + 1];
        data1[0] = new DataPoint(0, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                data1[i + 1] = new DataPoint(Double.parseDouble(list.get(i).getDateTime_x()), (float) list.get(i).getCurrentSum_y1());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        DataPoint[] data2 = new DataPoint[list.size() + 1];
        data2[0] = new DataPoint(0, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                data2[i + 1] = new DataPoint(Double.parseDouble(list.get(i).getDateTime_x()), (float) list.get(i).getCompareSum_y2());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        DataPoint[] data3 = new DataPoint[list.size() + 1];
        data3[0] = new DataPoint(0, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                data3[i + 1] = new DataPoint(Double.parseDouble(list.get(i).getDateTime_x()), (float) list.get(i).getGoal_y3());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        BarGraphSeries<DataPoint> barGraphSericsData1 = new BarGraphSeries<>(data1);
        BarGraphSeries<DataPoint> barGraphSericsData2 = new BarGraphSeries<>(data2);

        mGraphView.getViewport().setMinX(barGraphSericsData1.getLowestValueX() - 0.5);
        mGraphView.getViewport().setMaxX(barGraphSericsData1.getLowestValueX() + 0.5);
        mGraphView.getViewport().setMinX(barGraphSericsData2.getLowestValueX() - 0.5);
        mGraphView.getViewport().setMaxX(barGraphSericsData2.getLowestValueX() + 0.5);

        try {
            barGraphSericsData1 = new BarGraphSeries<>(data1);
            barGraphSericsData2 = new BarGraphSeries<>(data2);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mGraphView.getGridLabelRenderer().setHighlightZeroLines(true);
        mGraphView.getGridLabelRenderer().setVerticalLabelsAlign(Paint.Align.LEFT);
        mGraphView.getGridLabelRenderer().setLabelVerticalWidth(100);
        mGraphView.getGridLabelRenderer().setLabelHorizontalHeight(100);
        // Uses its own font key, so the compare graph's text size is independent of the line
        // graph's.
        mGraphView.getGridLabelRenderer().setTextSize(mSettingsPreferences.getInt("graph_line_compare_font_size", 35));
        mGraphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        mGraphView.getGridLabelRenderer().setHorizontalLabelsAngle(110);
        mGraphView.getGridLabelRenderer().reloadStyles();

        // The compare period key is read here, not graph_period_type, so axis length, title and
        // labels follow the compare dialog's choice; the default Y gives 12 monthly slots.
        String comparePeriodType = mSettingsPreferences.getString("graph_compare_period_type", "Y");
        mGraphView.getViewport().setDrawBorder(true);
        mGraphView.getViewport().setXAxisBoundsManual(true);
        mGraphView.getViewport().setMinX(1);
        mGraphView.getViewport().setMaxX(getPeriodLineType(comparePeriodType));
        mGraphView.getViewport().setYAxisBoundsManual(true);
        mGraphView.getViewport().setMaxY(maxY);

        ((TextView) mActivity.findViewById(R.id.text_view_line_graph)).setText(mActivity.getString(R.string.graph_title_sales_by) + " " + getSalesBy(comparePeriodType));


        // Same clamp as the line graph, 5 per press up to 50, on the compare key, followed by a
        // full rebuild.
        mActivity.findViewById(R.id.btn_graph_compare_sales_line_text_plus).setOnClickListener(v -> {
            int textSize = mSettingsPreferences.getInt("graph_line_compare_font_size", 35);

            textSize += 5;
            mSettingsPreferences.edit().putInt("graph_line_compare_font_size", textSize > 50 ? 50 : textSize).apply();

            initGraphCompareSalesByYear(mGraphView, list, maxY);
        });

        // Floor of 10 on the compare key, then a full rebuild with the same list and maxY.
        mActivity.findViewById(R.id.btn_graph_compare_sales_line_text_minus).setOnClickListener(v -> {
            int textSize = mSettingsPreferences.getInt("graph_line_compare_font_size", 35);

            textSize -= 5;
            mSettingsPreferences.edit().putInt("graph_line_compare_font_size", textSize < 10 ? 10 : textSize).apply();

            initGraphCompareSalesByYear(mGraphView, list, maxY);
        });

        // Fixed titles for the two bar series, shown in the top legend.
        barGraphSericsData1.setTitle("נוכחי");
        barGraphSericsData2.setTitle("השוואה");

        mGraphView.getLegendRenderer().setVisible(true);
        mGraphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);

        barGraphSericsData1.setValuesOnTopColor(Color.BLUE);
        barGraphSericsData2.setValuesOnTopColor(Color.BLACK);
        barGraphSericsData1.setDrawValuesOnTop(true);
        barGraphSericsData1.setValuesOnTopSize(22);
        barGraphSericsData1.setSpacing(20);
        barGraphSericsData1.setAnimated(true);
        barGraphSericsData2.setDrawValuesOnTop(true);
        barGraphSericsData2.setValuesOnTopSize(22);
        barGraphSericsData2.setSpacing(20);
        barGraphSericsData2.setAnimated(true);
        barGraphSericsData1.setAnimated(true);
        barGraphSericsData2.setAnimated(true);
        barGraphSericsData1.setDataWidth(barGraphSericsData1.getDataWidth() / 2.0);
        barGraphSericsData2.setDataWidth(barGraphSericsData2.getDataWidth() / 2.0);

        mGraphView.setCursorMode(true);
        mGraphView.addSeries(barGraphSericsData1);
        mGraphView.addSeries(barGraphSericsData2);

        try {
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(mGraphView);
            staticLabelsFormatter.setHorizontalLabels(getGraphLineLabel(comparePeriodType));
            mGraphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        barGraphSericsData2.setColor(Color.GREEN);
        barGraphSericsData1.setColor(Color.BLUE);
    }

    /**
     * Draws goal bars and document-total bars per agent, then refreshes the pie and summary list
     * of the same agents through initGraphPie. Every entry of list must hold at least one goal
     * list, since the first one's total feeds the bars, the pie and the sums. The font buttons
     * rerun the whole method, pie included.
     */
    public void initGraphChart(GraphView mGraphView, ArrayList<PointerGoals> list) {
        mGraphView.removeAllSeries();
        // The goal series is added first, then the totals; both place agent i at x i + 2 after two
        // zero points, so each agent's goal and total share an x.
        addGoalGraph(mGraphView, list);
        addDocumentGraph(mGraphView, list);

        ((TextView) (((DashboardActivity) mActivity).findViewById(R.id.text_view_chart_graph))).setText(mActivity.getString(R.string.graph_title_target_by_agents));

        mGraphView.getGridLabelRenderer().setHighlightZeroLines(true);
        mGraphView.getGridLabelRenderer().setVerticalLabelsAlign(Paint.Align.LEFT);
        mGraphView.getGridLabelRenderer().setLabelVerticalWidth(210);
        mGraphView.getGridLabelRenderer().setLabelHorizontalHeight(210);
        mGraphView.getGridLabelRenderer().setTextSize(mSettingsPreferences.getInt("graph_chart_font_size", 35));
        mGraphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        mGraphView.getGridLabelRenderer().setHorizontalLabelsAngle(110);
        mGraphView.getGridLabelRenderer().reloadStyles();

        mGraphView.getViewport().setDrawBorder(true);
        mGraphView.getViewport().setXAxisBoundsManual(true);
        mGraphView.getViewport().setMinX(1);
        // X runs from 1 to n + 2 so the bars at 2 to n + 1 have room on both sides.
        mGraphView.getViewport().setMaxX(list.size() + 2);
        mGraphView.getLegendRenderer().setVisible(true);
        mGraphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);

        try {
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(mGraphView);
            staticLabelsFormatter.setHorizontalLabels(getGraphChartLabel(list));
            mGraphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rebuilds both the bar chart and the pie, so the pie slices get new random colors on each
        // press.
        mActivity.findViewById(R.id.btn_chart_text_plus).setOnClickListener(v -> {
            int textSize = mSettingsPreferences.getInt("graph_chart_font_size", 35);

            textSize += 5;
            mSettingsPreferences.edit().putInt("graph_chart_font_size", textSize > 50 ? 50 : textSize).apply();

            initGraphChart(mGraphView, list);
        });

        mActivity.findViewById(R.id.btn_chart_text_minus).setOnClickListener(v -> {
            int textSize = mSettingsPreferences.getInt("graph_chart_font_size", 35);

            textSize -= 5;
            mSettingsPreferences.edit().putInt("graph_chart_font_size", textSize < 10 ? 10 : textSize).apply();

            initGraphChart(mGraphView, list);
        });

        // The pie is refreshed last, on every call including font changes, from the same list as
        // the bars.
        initGraphPie(list);
    }

    /**
     * Only the pie and list of the second agents chart are drawn; unlike initGraphChart there is
     * no bar graph.
     */
    public void initGraphChartDuplicate(ArrayList<PointerGoals> list) {
        initGraphPieDuplicate(list);
    }

    /**
     * Fills the pie with one slice per agent, sized by that agent's first goal list total, and the
     * list below it with the same entries, then writes the summed total, summed goals and their
     * ratio.
     */
    private void initGraphPie(ArrayList<PointerGoals> list) {
        ((TextView) (((DashboardActivity) mActivity).findViewById(R.id.text_view_pie_graph))).setText(mActivity.getString(R.string.graph_title_sales_by_agents));

        // Views are looked up on the activity cast to DashboardActivity, so another activity type
        // throws ClassCastException here.
        PieChart mPieChart = ((DashboardActivity) mActivity).findViewById(R.id.graphViewPie);
        // Cleared first so slices from an earlier call do not stay next to the new ones.
        mPieChart.clearChart();
        for (int i = 0; i < list.size(); i++) {
            // Colors are random on each call, so the same agent changes color on every redraw.
            mPieChart.addPieSlice(new PieModel(list.get(i).getSlpName(), (float) list.get(i).getArrayListGoalLists().get(0).getTotal(), getRandomColor()));
        }
        mPieChart.startAnimation();

        RecyclerView recyclerView = ((DashboardActivity) mActivity).findViewById(R.id.recycler_pointer_goal);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new PointerGoalAdapter(mActivity, list));

        TextView mGoalSumTextView = ((DashboardActivity)mActivity).findViewById(R.id.list_goal_total_sum),
                mPercentageSumTextView = ((DashboardActivity)mActivity).findViewById(R.id.list_goal_percentage_sum),
                mTargetSumTextView = ((DashboardActivity)mActivity).findViewById(R.id.list_goal_goal_sum);

        // With an empty list the three summary views keep their previous text.
        if (list.size() > 0) {
            double total = 0, targets = 0;

            for (int i = 0; i < list.size(); i++) {
                total += list.get(i).getArrayListGoalLists().get(0).getTotal();
                targets += list.get(i).getGoal();
            }

            // Example: totals 4500 and goals 6000 give 75.00 %. Goals summing to 0 give Infinity
            // or NaN, which are shown as 0.00 % instead.
            double percentage = 100 * total / targets;
            if (Double.isNaN(percentage) || Double.isInfinite(percentage)) {
                percentage = 0;
            }

            // String.format uses the default locale, so the decimal separator follows the device.
            mGoalSumTextView.setText(String.format("%.2f", total));
            mTargetSumTextView.setText(String.format("%.2f", targets));
            mPercentageSumTextView.setText(String.format("%.2f", percentage) + " %");
        }
    }

    /**
     * Same steps as initGraphPie but on the _duplicate views and its own title, so the two agent
     * charts never write into each other's views.
     */
    private void initGraphPieDuplicate(ArrayList<PointerGoals> list) {
        ((TextView) (((DashboardActivity) mActivity).findViewById(R.id.text_view_pie_graph_duplicate))).setText(mActivity.getString(R.string.graph_title_sales_by_agents_duplicate));

        PieChart mPieChart = ((DashboardActivity) mActivity).findViewById(R.id.graphViewPie_duplicate);
        mPieChart.clearChart();
        int color;
        for (int i = 0; i < list.size(); i++) {
            // A new random color per slice, as in initGraphPie.
            color = getRandomColor();
            mPieChart.addPieSlice(new PieModel(list.get(i).getSlpName(), (float) list.get(i).getArrayListGoalLists().get(0).getTotal(), color));
        }
        mPieChart.startAnimation();

        RecyclerView recyclerView = ((DashboardActivity) mActivity).findViewById(R.id.recycler_pointer_goal_duplicate);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new PointerGoalAdapter(mActivity, list));

        TextView mGoalSumTextView = ((DashboardActivity)mActivity).findViewById(R.id.list_goal_total_sum_duplicate),
                mPercentageSumTextView = ((DashboardActivity)mActivity).findViewById(R.id.list_goal_percentage_sum_duplicate),
                mTargetSumTextView = ((DashboardActivity)mActivity).findViewById(R.id.list_goal_goal_sum_duplicate);

        if (list.size() > 0) {
            double total = 0, targets = 0;

            for (int i = 0; i < list.size(); i++) {
                total += list.get(i).getArrayListGoalLists().get(0).getTotal();
                targets += list.get(i).getGoal();
            }

            mGoalSumTextView.setText(String.format("%.2f", total));
            mTargetSumTextView.setText(String.format("%.2f", targets));

            // Same guard as initGraphPie: goals summing to 0 show 0.00 %.
            double percentage = total * 100 / targets;
            if (Double.isNaN(percentage) || Double.isInfinite(percentage)) {
                percentage = 0;
            }

            mPercentageSumTextView.setText(String.format("%.2f", percentage) + " %");
        }
    }

    /**
     * Groups opportunities by sales source and draws one pie slice and one list row per source,
     * each with the count of opportunities whose getStepLast equals the source id. Sources with no
     * matches still get a slice and a row with count 0; opportunities that match no source are not
     * counted anywhere.
     */
    public void initOpportunitiesByAgentGraph(PieChart mPieChart, ArrayList<Opportunity> opportunitiesList, ArrayList<SalesOppSource> salesSources) {
        RecyclerView recyclerView = ((DashboardActivity)mActivity).findViewById(R.id.recycler_agent_pie);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        // This first adapter shows the raw opportunities only until the summary adapter set at the
        // end replaces it.
        recyclerView.setAdapter(new AgentOppPieAdapter(opportunitiesList));


        mPieChart.clearChart();
        // Values are not drawn inside the slices; the list below carries the counts.
        mPieChart.setDrawValueInPie(false);

        int count;
        ArrayList<Opportunity> tempOppList = new ArrayList<>();
        // Nested scan, sources times opportunities. Example: sources with ids 1 and 2 and
        // opportunities with steps 1, 1 and 3 give counts 2 and 0.
        for (int j = 0; j < salesSources.size(); j++) {
            count = 0;

            for (int i = 0; i < opportunitiesList.size(); i++) {
                if (opportunitiesList.get(i).getStepLast() == salesSources.get(j).getId())
                    count += 1;
            }

            mPieChart.addPieSlice(new PieModel(salesSources.get(j).getName(), count, getRandomColor()));
            mPieChart.startAnimation();

            // Each row is a new Opportunity built from the source name and its count, so the list
            // mirrors the pie slice by slice.
            tempOppList.add(new Opportunity(salesSources.get(j).getName(), count));
        }

        recyclerView.setAdapter(new AgentOppPieAdapter(tempOppList));
    }

    /**
     * Draws each agent's sales as percent of goal, sorted ascending, with matching name labels.
     * addGoalRatingGraph must run before getAgentRatingGraphLabel: the latter overwrites each
     * agent's first total with its percentage and sorts list in place, so the bars would otherwise
     * be computed from percentages. For the same reason one list should be passed here only once.
     */
    public void initRatingAgentsGraphChart(GraphView mGraphView, ArrayList<PointerGoals> list) {
        mGraphView.removeAllSeries();
        // Reads the raw totals and goals and leaves list unchanged.
        addGoalRatingGraph(mGraphView, list);

        mGraphView.getGridLabelRenderer().setHighlightZeroLines(true);
        mGraphView.getGridLabelRenderer().setVerticalLabelsAlign(Paint.Align.LEFT);
        mGraphView.getGridLabelRenderer().setLabelVerticalWidth(210);
        mGraphView.getGridLabelRenderer().setLabelHorizontalHeight(210);
        mGraphView.getGridLabelRenderer().setTextSize(mSettingsPreferences.getInt("graph_rating_font_size", 35));
        mGraphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        mGraphView.getGridLabelRenderer().setHorizontalLabelsAngle(110);
        mGraphView.getGridLabelRenderer().reloadStyles();

        mGraphView.getViewport().setDrawBorder(true);
        mGraphView.getViewport().setXAxisBoundsManual(true);
        mGraphView.getViewport().setMinX(1);
        // Room for n bars from x 2 to n + 1, matching the goal chart's layout.
        mGraphView.getViewport().setMaxX(list.size() + 2);
        mGraphView.getLegendRenderer().setVisible(true);
        mGraphView.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);

        try {
            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(mGraphView);
            // Mutates and sorts list; afterwards list order matches the sorted bar order.
            staticLabelsFormatter.setHorizontalLabels(getAgentRatingGraphLabel(list));
            mGraphView.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the other charts these buttons only restyle and redraw, because rerunning the
        // method would convert the already converted totals a second time.
        mActivity.findViewById(R.id.btn_agents_rating_graph_text_plus).setOnClickListener(v -> {
            int textSize = mSettingsPreferences.getInt("graph_rating_font_size", 35);

            textSize += 5;
            mSettingsPreferences.edit().putInt("graph_rating_font_size", textSize > 50 ? 50 : textSize).apply();

            mGraphView.getGridLabelRenderer().setTextSize(mSettingsPreferences.getInt("graph_rating_font_size", 35));
            mGraphView.getGridLabelRenderer().reloadStyles();
            // Both flags false let the library recompute label sizes and the viewport, so the new
            // text size gets room.
            mGraphView.onDataChanged(false, false);
        });

        // Floor of 10 on the rating key, applied in place like the plus button.
        mActivity.findViewById(R.id.btn_agents_rating_graph_text_minus).setOnClickListener(v -> {
            int textSize = mSettingsPreferences.getInt("graph_rating_font_size", 35);

            textSize -= 5;
            mSettingsPreferences.edit().putInt("graph_rating_font_size", textSize < 10 ? 10 : textSize).apply();

            mGraphView.getGridLabelRenderer().setTextSize(mSettingsPreferences.getInt("graph_rating_font_size", 35));
            mGraphView.getGridLabelRenderer().reloadStyles();
            mGraphView.onDataChanged(false, false);
        });
    }

    /**
     * Builds the document-total bars: zeros at x 0 and 1, then agent i at x i + 2. The color and
     * legend title come from the first agent's first goal list document type, so every bar shares
     * one color, and the list must not be empty.
     */
    private void addDocumentGraph(GraphView mGraphView, ArrayList<PointerGoals> list) {
        DataPoint[] data = new DataPoint[list.size() + 2];
        data[0] = new DataPoint(0, 0);
        data[1] = new DataPoint(1, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                data[i + 2] = new DataPoint(i + 2, list.get(i).getArrayListGoalLists().get(0).getTotal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Example: a document code of 3 colors the bars holo purple through getColor.
        int docType = list.get(0).getArrayListGoalLists().get(0).getDocumentType();
        BarGraphSeries<DataPoint> barGraphSerics = new BarGraphSeries<>(data);
        barGraphSerics.setColor(getColor(docType));
        barGraphSerics.setValuesOnTopColor(Color.BLACK);
        barGraphSerics.setDrawValuesOnTop(true);
        barGraphSerics.setSpacing(20);
        barGraphSerics.setAnimated(true);
        mGraphView.addSeries(barGraphSerics);
        // The legend title is the display name the DocumentType singleton returns for the code.
        barGraphSerics.setTitle(DocumentType.getInstance().getDocumentName(docType));
    }

    /**
     * Goal bars at the same x positions as addDocumentGraph, so each agent's goal stands next to
     * its total, in red with blue values on top under a fixed title.
     */
    private void addGoalGraph(GraphView mGraphView, ArrayList<PointerGoals> list) {
        DataPoint[] data = new DataPoint[list.size() + 2];
        data[0] = new DataPoint(0, 0);
        data[1] = new DataPoint(1, 0);
        try {
            for (int i = 0; i < list.size(); i++) {
                data[i + 2] = new DataPoint(i + 2, list.get(i).getGoal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        BarGraphSeries<DataPoint> barGraphSerics = new BarGraphSeries<>(data);
        barGraphSerics.setColor(ContextCompat.getColor(mActivity, android.R.color.holo_red_dark));
        barGraphSerics.setValuesOnTopColor(Color.BLUE);
        barGraphSerics.setDrawValuesOnTop(true);
        barGraphSerics.setSpacing(20);
        barGraphSerics.setAnimated(true);
        mGraphView.addSeries(barGraphSerics);
        barGraphSerics.setTitle("יעדים");
    }

    /**
     * Builds one bar per agent of sales as percent of goal, sorted ascending, so bar position
     * reflects rank rather than list order. Only one leading point is used here, at x 1 with 0,
     * then the sorted values at x 2 to n + 1.
     */
    private void addGoalRatingGraph(GraphView mGraphView, ArrayList<PointerGoals> list) {
        DataPoint[] data = new DataPoint[list.size() + 1];
        data[0] = new DataPoint(1, 0);
        List<Double> percentageList = new ArrayList<>();

        try {
            for (int i = 0; i < list.size(); i++) {
                // Example: goals 1000 and 2000 with totals 500 and 3000 give 50.0 and 150.0; after
                // sorting they sit at x 2 and x 3.
                percentageList.add(calculatePercentage(list.get(i).getGoal(), list.get(i).getArrayListGoalLists().get(0).getTotal()));
            }

            // Same order as natural Double ordering, lowest percentage first;
            // getAgentRatingGraphLabel sorts agents by the same values so names line up with bars.
            Collections.sort(percentageList, new Comparator<Double>() {
                @Override
                public int compare(Double o1, Double o2) {
                    return Double.compare(o1, o2);
                }
            });
        } catch (Exception e) {
            // A failure, such as an agent with no goal lists, returns without adding a series.
            e.printStackTrace();
            return;
        }

        try {
            for (int i = 0; i < percentageList.size(); i++) {
                data[i + 1] = new DataPoint(i + 2, percentageList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        BarGraphSeries<DataPoint> barGraphSerics = new BarGraphSeries<>(data);
        barGraphSerics.setColor(ContextCompat.getColor(mActivity, android.R.color.holo_blue_dark));
        barGraphSerics.setValuesOnTopColor(Color.BLACK);
        barGraphSerics.setDrawValuesOnTop(true);
        barGraphSerics.setSpacing(20);
        barGraphSerics.setAnimated(true);
        mGraphView.addSeries(barGraphSerics);
        barGraphSerics.setTitle("יעדים");
    }

    /**
     * Returns agentTargets as a percentage of goal, rounded to two decimals. The double numerator
     * makes the division floating point, so an int goal causes no truncation. A goal of 0 gives
     * Infinity, or NaN when the total is also 0, and both return 0.00.
     */
    private Double calculatePercentage(int goal, double agentTargets) {
        double percentage = 100 * agentTargets / goal;
        if (Double.isNaN(percentage)) {
            return 0.00;
        } else if (Double.isInfinite(percentage)){
            return 0.00;
        } else {
            // ROOT symbols force a period as the decimal separator, which Double.valueOf needs; a
            // comma from a device locale would make the parse throw. Example: goal 3 and total 2
            // give 66.666..., formatted as 66.67.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
            return Double.valueOf(df.format(percentage));
        }
    }

    /**
     * Maps document codes 1 to 14 to fixed colors so each type keeps its color between redraws;
     * any other code gets a new random color on each call.
     */
    private int getColor (int doc) {
        switch (doc){
            case 1: return ContextCompat.getColor(mActivity, android.R.color.holo_green_dark);
            case 2: return ContextCompat.getColor(mActivity, android.R.color.holo_orange_dark);
            case 3: return ContextCompat.getColor(mActivity, android.R.color.holo_purple);
            case 4: return ContextCompat.getColor(mActivity, android.R.color.holo_blue_dark);
            case 5: return mActivity.getResources().getColor(R.color.accent);
            case 6: return mActivity.getResources().getColor(R.color.pink_background);
            case 7: return mActivity.getResources().getColor(R.color.purple_A400);
            case 8: return mActivity.getResources().getColor(R.color.deep_purple_A200);
            case 9: return mActivity.getResources().getColor(R.color.cyan_700);
            case 10: return mActivity.getResources().getColor(R.color.teal_A400);
            case 11: return mActivity.getResources().getColor(R.color.light_green_800);
            case 12: return mActivity.getResources().getColor(R.color.lime_700);
            case 13: return mActivity.getResources().getColor(R.color.yellow_A400);
            case 14: return mActivity.getResources().getColor(R.color.deep_orange_A700);
            default:
                return getRandomColor();
        }
    }


    /**
     * Reads the line graph's stored choices and starts the sales compare task on the thread pool.
     * The task gets seven strings in this order: the literal Token, customer code or null, compare
     * date, current date, document code, period code, and salesman code or null. An empty customer
     * code and salesman code 0, the placeholder entry, become null.
     */
    public void loadGraphSalesByMonths() {

        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        String card_code = mSettingsPreferences.getString("graph_card_code", "");
        String periodCode = mSettingsPreferences.getString("graph_period_type", "Y");
        int docType = mSettingsPreferences.getInt("graph_doc_type", DocumentType.QUOTATIONS);
        String slpCode = String.valueOf(mSettingsPreferences.getInt("graph_slp_code", 0));

        // Locked users always query with the code of the active user from getActiveSalesMan,
        // replacing the stored choice.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            currently_active_user = getActiveSalesMan();
            slpCode = String.valueOf(currently_active_user.getSlpCode());
        }

        // Defaults are a date one year back from getDate and today; both are kept in the shared
        // fields as well.
        str_compare_date = mSettingsPreferences.getString("graph_compare_date", getDate("last_year"));
        str_current_date = mSettingsPreferences.getString("graph_current_date", getDate("today"));
        String[] params = {"Token", card_code.isEmpty() ? null : card_code, str_compare_date, str_current_date,
                String.valueOf(docType), periodCode, slpCode.equals("0") ? null : slpCode};

        // executeOnExecutor with the thread pool lets this task run alongside other dashboard
        // tasks instead of queueing behind them on AsyncTask's serial executor.
        new Task_Get_Dashboard_Sales_Report_Compare(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Same flow and parameter order as loadGraphSalesByMonths, but every key carries the
     * graph_compare_ prefix, so the two graphs keep separate filters.
     */
    public void loadGraphCompareSalesByYears() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);


        String card_code = mSettingsPreferences.getString("graph_compare_card_code", "");
        String periodCode = mSettingsPreferences.getString("graph_compare_period_type", "Y");
        int docType = mSettingsPreferences.getInt("graph_compare_doc_type", DocumentType.QUOTATIONS);
        String slpCode = String.valueOf(mSettingsPreferences.getInt("graph_compare_slp_code", 0));
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            currently_active_user = getActiveSalesMan();
            slpCode = String.valueOf(currently_active_user.getSlpCode());
        }

        str_compare_date = mSettingsPreferences.getString("graph_compare_compare_date", getDate("last_year"));
        str_current_date = mSettingsPreferences.getString("graph_compare_current_date", getDate("today"));

        String selectedSalesMan = mSettingsPreferences.getString("graph_compare_card_name", "");
        // Passes the stored customer name, empty when none was chosen, to the activity before the
        // request starts.
        callback.onSalesManSelected(selectedSalesMan);

        String[] params = {"Token", card_code.isEmpty() ? null : card_code, str_compare_date, str_current_date,
                String.valueOf(docType), periodCode, slpCode.equals("0") ? null : slpCode};

        new Task_Get_Dashboard_Sales_Report_Compare_by_year(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Starts the goal report task for the first agents chart. params holds the literal Token, the
     * month position and the year text; the JSON arrays carry an empty order list, one document
     * code and the selected agent codes. The two boolean flags are false and false here, true and
     * false for the second agents chart, and false and true for the rating chart.
     */
    public void loadGraphSalesOrTargetsByAgents() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        Calendar now = Calendar.getInstance();
        // The year text is the one saved when a year was picked in the dialog, not the stored
        // spinner position; without a saved pick it defaults to the current year.
        String orderYear = mSettingsPreferences.getString("graph_chart_doc_year_selected", String.valueOf(now.get(Calendar.YEAR)));
        // month is the position in the MonthListWith0 spinner and is sent as is, with 0 as the
        // default.
        month = mSettingsPreferences.getInt("graph_chart_doc_month", 0);
        String[] params = {"Token", String.valueOf(month), orderYear};

        JSONArray orderArray = new JSONArray();
        JSONArray docType = new JSONArray();
        JSONArray agentArray = new JSONArray();

        int mDocType = mSettingsPreferences.getInt("graph_chart_doc_type", DocumentType.QUOTATIONS);
        docType.put(mDocType);

        // For a locked user the stored agent set is overwritten with the active user's code before
        // it is read below. getActiveSalesMan also refills users_list, which the loop needs. apply
        // updates the in-memory values at once, so the read below already sees the new set.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int  i= 0; i < users_list.size(); i++) {
                    if (currently_active_user.getSlpCode() == users_list.get(i).getSlpCode()){
                        Set<String> set = new HashSet<> ();
                        set.add(String.valueOf(users_list.get(i).getSlpCode()));
                        mSettingsPreferences.edit().putStringSet("graph_chart_agent_selected", set).apply();
                        break;
                    }
                }
            }
        }

        // getStringSet throws ClassCastException if the key holds another type; in that case, as
        // with a missing key, the agent array is sent empty.
        agentSet = new HashSet<>();
        try {
            agentSet =  mSettingsPreferences.getStringSet("graph_chart_agent_selected",null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSet = null;
        }

        if (agentSet != null) {
            for (String str_user : agentSet) {
                agentArray.put(str_user);
            }
        }

        new Task_Get_Dashboard_Sales_Report_With_Goal(mActivity, false, false, orderArray, docType, agentArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Same as loadGraphSalesOrTargetsByAgents on the _duplicate keys and fields, with the first
     * task flag set to true.
     */
    public void loadGraphSalesByAgentsDuplicate() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        Calendar now = Calendar.getInstance();
        String orderYear = mSettingsPreferences.getString("graph_chart_doc_year_selected_duplicate", String.valueOf(now.get(Calendar.YEAR)));
        monthDuplicate = mSettingsPreferences.getInt("graph_chart_doc_month_duplicate", 0);
        String[] params = {"Token", String.valueOf(monthDuplicate), orderYear};

        JSONArray orderArray = new JSONArray();
        JSONArray docType = new JSONArray();
        JSONArray agentArray = new JSONArray();

        int mDocType = mSettingsPreferences.getInt("graph_chart_doc_type_duplicate", DocumentType.QUOTATIONS);
        docType.put(mDocType);

        // Locked users get the second chart's agent set replaced with their own code, as in the
        // first chart.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int  i= 0; i < users_list.size(); i++) {
                    if (currently_active_user.getSlpCode() == users_list.get(i).getSlpCode()){
                        Set<String> set = new HashSet<> ();
                        set.add(String.valueOf(users_list.get(i).getSlpCode()));
                        mSettingsPreferences.edit().putStringSet("graph_chart_agent_selected_duplicate", set).apply();
                        break;
                    }
                }
            }
        }

        agentSetDuplicate = new HashSet<>();
        try {
            agentSetDuplicate =  mSettingsPreferences.getStringSet("graph_chart_agent_selected_duplicate",null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSetDuplicate = null;
        }

        if (agentSetDuplicate != null) {
            for (String str_user : agentSetDuplicate) {
                agentArray.put(str_user);
            }
        }

        new Task_Get_Dashboard_Sales_Report_With_Goal(mActivity, true, false, orderArray, docType, agentArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Starts the agent opportunity task with the literal Token, the salesman code and the fixed
     * code O; the reply is drawn elsewhere through initOpportunitiesByAgentGraph's parameters.
     */
    public void loadOpportunitiesByAgentGraph() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        String slpCode = String.valueOf(mSettingsPreferences.getInt("graph_slp_code_oppt", 0));
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            currently_active_user = getActiveSalesMan();
            slpCode = String.valueOf(currently_active_user.getSlpCode());
        }
        // Code 0, the default when no salesman was saved, sends no request, so the pie keeps
        // whatever it showed before.
        if (slpCode.equals("0")) return;

        new Task_Get_Agent_Opportunity_List(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Token", slpCode, "O");
    }

    /**
     * Same request as the first agents chart but built from the graph_rating_ keys, with the
     * second task flag set to true.
     */
    public void loadAgentsRatingGraph() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        Calendar now = Calendar.getInstance();
        String orderYear = mSettingsPreferences.getString("graph_rating_doc_year_selected", String.valueOf(now.get(Calendar.YEAR)));
        monthRating = mSettingsPreferences.getInt("graph_rating_doc_month", 0);
        String[] params = {"Token", String.valueOf(monthRating), orderYear};

        JSONArray orderArray       = new JSONArray();
        JSONArray docType          = new JSONArray();
        JSONArray agentArray       = new JSONArray();

        int mDocType = mSettingsPreferences.getInt("graph_rating_doc_type", DocumentType.QUOTATIONS);
        docType.put(mDocType);

        // Locked users get the rating agent set replaced with their own code before it is read.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int  i= 0; i < users_list.size(); i++) {
                    if (currently_active_user.getSlpCode() == users_list.get(i).getSlpCode()){
                        Set<String> set = new HashSet<> ();
                        set.add(String.valueOf(users_list.get(i).getSlpCode()));
                        mSettingsPreferences.edit().putStringSet("graph_rating_agent_selected", set).apply();
                        break;
                    }
                }
            }
        }

        agentSet = new HashSet<>();
        try {
            agentSet =  mSettingsPreferences.getStringSet("graph_rating_agent_selected",null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSet = null;
        }

        if (agentSet != null) {
            for (String str_user : agentSet) {
                agentArray.put(str_user);
            }
        }

        new Task_Get_Dashboard_Sales_Report_With_Goal(mActivity, false, true, orderArray, docType, agentArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Shows and clears the graph, then requests gross profit for the stored month count and draws
     * the reply. The salesman code comes from the slpCode key, not from any graph dialog, and 0 is
     * sent as null. The customer code is always null here, so the report is not limited to one
     * customer.
     */
    public void loadGraphGrossProfitSalesman(GraphView graphView) {
        graphView.setVisibility(View.VISIBLE);
        graphView.removeAllSeries();

        // Month count from the salesman gross-profit dialog, 5 when never saved.
        int num_of_months = mSettingsPreferences.getInt("graph_gross_profit_salesman_num_of_months", 5);
        int slp_code = mSettingsPreferences.getInt("slpCode", 0);
        String cardCode = null;
        String slpCodeString = slp_code == 0 ? null : String.valueOf(slp_code);
        String numOfMonths = String.valueOf(num_of_months);

        // Arguments go to the task as customer code, month count and salesman code. The callback
        // parses the JSON reply with Gson into GrossProfitGraph.
        new TaskGetDashboardGrossProfitReport(mActivity, message -> {
            GrossProfitGraph graph = new Gson().fromJson(message, GrossProfitGraph.class);

            // An empty month list draws nothing and leaves the graph cleared.
            if (!graph.GrossProfitPointsList.isEmpty()) {
                // without a target, use 90% of the best month
                if (graph.TargetGrossProfit == 0) {
                    double maxGrossProfit = 0;
                    for (int i = 0; i < graph.GrossProfitPointsList.size(); i++) {
                        if (graph.GrossProfitPointsList.get(i).MonthGrossProfit > maxGrossProfit) {
                            maxGrossProfit = graph.GrossProfitPointsList.get(i).MonthGrossProfit;
                        }
                    }

                    // Example: a best month of 10000 makes the target 9000, so that month's bar
                    // shows about 111 percent.
                    graph.TargetGrossProfit = maxGrossProfit * 0.9;
                }

                initGraphGrossProfit(graphView, graph,false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cardCode, numOfMonths, slpCodeString);
    }


    /**
     * Loading the graph of goals gross profit sales man.
     * @param graphView        the view that the graph is displayed inside.
     * @param textInfo         used for messages to the used.
     */
    public void loadGraphGrossProfitBPCard(GraphView graphView, TextView textInfo) {
        // Starts with the message hidden and the graph visible, then swaps them if a precondition
        // fails.
        textInfo.setVisibility(View.GONE);
        graphView.setVisibility(View.VISIBLE);
        graphView.removeAllSeries();

        String cardCode = mSettingsPreferences.getString("graph_gross_profit_bpcard_cardcode", "");
        int num_of_months = mSettingsPreferences.getInt("graph_gross_profit_bpcard_num_of_months", 5);
        int slp_code = mSettingsPreferences.getInt("slpCode", 0);

        // Without a salesman code the message view is shown with whatever text it already has, and
        // no request is made.
        if (slp_code == 0) {
            textInfo.setVisibility(View.VISIBLE);
            graphView.setVisibility(View.GONE);
            return;
        }

        // Without a customer, the message asks the user to select one and no request is made.
        if (cardCode == null || cardCode.isEmpty()) {
            textInfo.setText(mActivity.getResources().getString(R.string.receipts_activity_snack_bar_massage_select_bp));
            textInfo.setVisibility(View.VISIBLE);
            graphView.setVisibility(View.GONE);
            return;
        }

        String slpCodeString = slp_code == 0 ? null : String.valueOf(slp_code);
        String numOfMonths = String.valueOf(num_of_months);

        // Same task as the salesman version, here with the stored customer code; the reply is
        // drawn with the customer name in the legend and its target as received.
        new TaskGetDashboardGrossProfitReport(mActivity, message -> {
            GrossProfitGraph graph = new Gson().fromJson(message, GrossProfitGraph.class);

            if (!graph.GrossProfitPointsList.isEmpty()) {
                initGraphGrossProfit(graphView, graph,true);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cardCode, numOfMonths, slpCodeString);
    }


    /**
     * Opens the line graph's settings dialog: customer, document type, period, salesman and two
     * dates. Spinners and fields start from the graph_ keys; listeners update the fields, and OK
     * writes them back and calls loadGraphSalesByMonths. The dates and the clear-customer action
     * are written to preferences as soon as they change, even if the dialog is cancelled
     * afterwards.
     */
    public void openGraphSalesByMonths() {

        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        sales_man_list = new ArrayList<>();
        GeneralRoomHandler db = new GeneralRoomHandler(mActivity.getApplication());
        // The raw cast turns the Room result into the shared field, so the returned list must be
        // an ArrayList at runtime.
        sales_man_list = (ArrayList) db.getAllSalesMan();
        // Position 0 is a placeholder with code 0, so choosing it saves 0, which the loader sends
        // as null.
        SalesMan sales_man_empty = new SalesMan(0, "ללא סוכן", "", "", false);
        sales_man_list.add(0, sales_man_empty );

        // create layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.layou_graph_line_dialog, null);
        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setNegativeButton(android.R.string.cancel, null);


        // manage the customer name edit text.
        LinearLayout select_bp_card_layout = mView.findViewById(R.id.select_bp_card_layout);
        customer_line_graph_name  = mView.findViewById(R.id.customer_line_graph_name);
        ImageButton clear_customer_line_graph  = mView.findViewById(R.id.clear_customer_line_graph);

        // get all mView.
        Spinner spinner_periodType = mView.findViewById(R.id.spinner_graph_doc_type);
        Spinner spinner_month = mView.findViewById(R.id.spinner_graph_period_type);
        Spinner spinner_sales_man = mView.findViewById(R.id.spinner_graph_sales_man);
        TextView tv_current_date = mView.findViewById(R.id.dashboard_graph_current_date);
        TextView tv_compare_date = mView.findViewById(R.id.dashboard_graph_compare_date);
        LinearLayout current_date_linearwidget = mView.findViewById(R.id.graph_select_current_date);
        LinearLayout compare_date_linearwidget = mView.findViewById(R.id.graph_select_compare_date);

        // get local values.
        slpCode = mSettingsPreferences.getInt("graph_slp_code", 0);
        str_current_date    = mSettingsPreferences.getString("graph_current_date", getDate("today"));
        str_compare_date    = mSettingsPreferences.getString("graph_compare_date", getDate("last_year"));
        String bp_card_name = mSettingsPreferences.getString("graph_card_name", "");
        String bp_card_code = mSettingsPreferences.getString("graph_card_code", "");
        // A customer is rebuilt from the stored code and name only when a code is stored, so OK
        // saves it back unchanged unless the user clears or replaces it.
        selectedBPCard = null;

        tv_current_date.setText(str_current_date);
        tv_compare_date.setText(str_compare_date);
        if(!bp_card_name.isEmpty()){
            customer_line_graph_name.setText(bp_card_name);
        }
        if(!bp_card_code.isEmpty()){
            selectedBPCard = new BPCard();
            selectedBPCard.setCardCode(bp_card_code);
            selectedBPCard.setCardName(bp_card_name);
        }

        // Clearing writes empty code and name at once; OK then skips the customer because
        // selectedBPCard is null.
        clear_customer_line_graph.setOnClickListener(v -> {
            ObjectAnimator.ofFloat(clear_customer_line_graph, "rotation", 0, 90).setDuration(500).start();

            customer_line_graph_name.setText("");
            customer_line_graph_name.setHint(mActivity.getString(R.string.receipts_activity_snack_bar_massage_select_bp));
            selectedBPCard = null;

            mSettingsPreferences.edit().putString("graph_card_code", "").apply();
            mSettingsPreferences.edit().putString("graph_card_name", "").apply();
        });

        // The picked card is held in selectedBPCard and saved only on OK.
        select_bp_card_layout.setOnClickListener(v -> new DialogSelectBPCard(mActivity, card -> {
            selectedBPCard = card;
            customer_line_graph_name.setText(card.getCardName());
        }).show());

        // select current date.
        current_date_linearwidget.setOnClickListener(v -> {
            // date picker.
            final Calendar c = Calendar.getInstance();
            // The picker opens on today, not on the stored date. The chosen date is formatted as
            // dd/MM/yyyy in the default locale, shown, saved at once and kept in the field.
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        c.set(Calendar.YEAR, year1);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String myFormat = "dd/MM/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        String str_selected_date = sdf.format(c.getTime());

                        tv_current_date.setText(str_selected_date);
                        mSettingsPreferences.edit().putString("graph_current_date", str_selected_date).apply();
                        str_current_date = str_selected_date;
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        // select compare date.
        compare_date_linearwidget.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            // Same steps for the compare date, saved under graph_compare_date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        c.set(Calendar.YEAR, year1);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String myFormat = "dd/MM/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        String str_selected_date = sdf.format(c.getTime());

                        tv_compare_date.setText(str_selected_date);
                        mSettingsPreferences.edit().putString("graph_compare_date", str_selected_date).apply();
                        str_compare_date = str_selected_date;
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        DocumentType instance = DocumentType.getInstance();
        // The order of these codes fixes the spinner positions. The switch below and
        // getDocTypeToSpinner must list the same codes in the same order.
        List<DocumentType> docTypeNames = instance.getDocumentsList(new Integer[]{DocumentType.QUOTATIONS, DocumentType.ORDERS, DocumentType.DELIVERY_NOTES, DocumentType.INVOICES, DocumentType.DELIVERY_NOTES_AND_RETURNS, DocumentType.BILLING_DOCUMENTS});
        // document types.
        ArrayAdapter<DocumentType> adapter_doc = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, docTypeNames);
        adapter_doc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_periodType.setAdapter(adapter_doc);

        // The field is set from the stored code as well, so OK saves it unchanged when the spinner
        // is untouched.
        docTypeLine = mSettingsPreferences.getInt("graph_doc_type", DocumentType.QUOTATIONS);
        spinner_periodType.setSelection(getDocTypeToSpinner(docTypeLine));

        spinner_periodType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        docTypeLine = DocumentType.QUOTATIONS;
                        break;

                    case 1:
                        docTypeLine = DocumentType.ORDERS;
                        break;

                    case 2:
                        docTypeLine = DocumentType.DELIVERY_NOTES;
                        break;

                    case 3:
                        docTypeLine = DocumentType.INVOICES;
                        break;

                    case 4:
                        docTypeLine = DocumentType.DELIVERY_NOTES_AND_RETURNS;
                        break;

                    case 5:
                        docTypeLine = DocumentType.BILLING_DOCUMENTS;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Period names in display order; the position, not the text, is what maps to Y, M or D.
        String[] periods = new String[] {"שנה", "חודש", "יום"};
        // navigation day - month - year.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, periods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month.setAdapter(adapter);

        // Y, M and D select positions 0, 1 and 2; the listener's switch is the inverse mapping.
        periodType = mSettingsPreferences.getString("graph_period_type", "Y");
        if(periodType.equals("Y")) {
            spinner_month.setSelection(0);
        } else if(periodType.equals("M")){
            spinner_month.setSelection(1);
        } else if(periodType.equals("D")){
            spinner_month.setSelection(2);
        }

        spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos){
                    case 0: periodType = "Y";
                        break;
                    case 1: periodType = "M";
                        break;
                    case 2: periodType = "D";
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // set agents.
        final ArrayAdapter<SalesMan> arrayAdapter_agents = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, sales_man_list);
        arrayAdapter_agents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sales_man.setAdapter(arrayAdapter_agents);
        // Preselects the stored salesman; code 0 keeps the placeholder at position 0.
        if (slpCode != 0) {
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (slpCode == sales_man_list.get(i).getSlpCode()) {
                    spinner_sales_man.setSelection(i);
                    break;
                }
            }
        }

        // Locked users cannot change the spinner; it is forced to their own entry, which overrides
        // the stored selection above.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            spinner_sales_man.setEnabled(false);
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int i = 0; i < sales_man_list.size(); i++){
                    if (currently_active_user.getSlpCode() == sales_man_list.get(i).getSlpCode()){
                        spinner_sales_man.setSelection(i);
                        break;
                    }
                }
            }
        }

        spinner_sales_man.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Reads the shared list field at selection time, so it must still be the list
                // given to this spinner's adapter.
                slpCode = sales_man_list.get(pos).getSlpCode();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // set positive button event.
        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            // The customer is saved only when one is held; a cleared customer was already blanked
            // by the clear button.
            if (selectedBPCard != null) {
                mSettingsPreferences.edit().putString("graph_card_code", selectedBPCard.getCardCode()).apply();
                mSettingsPreferences.edit().putString("graph_card_name", selectedBPCard.getCardName()).apply();
            }

            mSettingsPreferences.edit().putInt("graph_doc_type", docTypeLine).apply();
            mSettingsPreferences.edit().putString("graph_period_type", periodType).apply();
            mSettingsPreferences.edit().putInt("graph_slp_code", slpCode).apply();

            // Reloads right after saving so the graph reflects the new choices.
            loadGraphSalesByMonths();

        });

        // show the Dialog.
        builder.create().show();
    }

    /**
     * Opens the first agents chart's dialog: document type, month, year and a link to the agent
     * picker. OK saves type, month position and year position, then reloads. The year text and the
     * agent set are saved earlier, on each year pick and in the agent picker's own OK.
     */
    public void openGraphSalesByAgentsDialog() {

        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.layou_graph_chart_dialog, null);
        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setIcon(R.drawable.ic_graph_black_24dp).setNegativeButton(android.R.string.cancel, null);

        Spinner spinner_docType         = mView.findViewById(R.id.spinner_graph_doc_type);
        Spinner spinner_month           = mView.findViewById(R.id.spinner_graph_chart_month);
        Spinner spinner_year            = mView.findViewById(R.id.spinner_graph_chart_year);
        LinearLayout chart_select_agents        = mView.findViewById(R.id.chart_select_agents);
        total_sales_man_selected        = mView.findViewById(R.id.total_sales_man_selected);

        DocumentType instance = DocumentType.getInstance();
        List<DocumentType> docTypeNames = instance.getDocumentsList(new Integer[]{DocumentType.QUOTATIONS, DocumentType.ORDERS, DocumentType.DELIVERY_NOTES, DocumentType.INVOICES, DocumentType.DELIVERY_NOTES_AND_RETURNS, DocumentType.BILLING_DOCUMENTS});
        // document types.
        ArrayAdapter<DocumentType> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, docTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_docType.setAdapter(adapter);
        int docType = mSettingsPreferences.getInt("graph_chart_doc_type", DocumentType.QUOTATIONS);
        // Seeded with the stored code so OK keeps it when the spinner is not touched.
        docTypeChart = docType;
        spinner_docType.setSelection(getDocTypeToSpinner(docType));

        spinner_docType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        docTypeChart = DocumentType.QUOTATIONS;
                        break;

                    case 1:
                        docTypeChart = DocumentType.ORDERS;
                        break;
                    case 2:
                        docTypeChart = DocumentType.DELIVERY_NOTES;
                        break;
                    case 3:
                        docTypeChart = DocumentType.INVOICES;
                        break;

                    case 4:
                        docTypeChart = DocumentType.DELIVERY_NOTES_AND_RETURNS;
                        break;

                    case 5:
                        docTypeChart = DocumentType.BILLING_DOCUMENTS;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // months.
        ArrayAdapter<String> month_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, mActivity.getResources().getStringArray(R.array.MonthListWith0));
        month_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month.setAdapter(month_adapter);


        // The month position is stored and restored directly as the spinner index.
        int currentMonth = mSettingsPreferences.getInt("graph_chart_doc_month", 0);
        month = currentMonth;
        spinner_month.setSelection(currentMonth);

        spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                month = pos;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Calendar now = Calendar.getInstance();
        // Eleven entries, from this year at index 0 down to ten years back at index 10.
        String years[] = new String[11];
        years[0] = String.valueOf(now.get(Calendar.YEAR));
        years[1] = String.valueOf(now.get(Calendar.YEAR) - 1);
        years[2] = String.valueOf(now.get(Calendar.YEAR) - 2);
        years[3] = String.valueOf(now.get(Calendar.YEAR) - 3);
        years[4] = String.valueOf(now.get(Calendar.YEAR) - 4);
        years[5] = String.valueOf(now.get(Calendar.YEAR) - 5);
        years[6] = String.valueOf(now.get(Calendar.YEAR) - 6);
        years[7] = String.valueOf(now.get(Calendar.YEAR) - 7);
        years[8] = String.valueOf(now.get(Calendar.YEAR) - 8);
        years[9] = String.valueOf(now.get(Calendar.YEAR) - 9);
        years[10] = String.valueOf(now.get(Calendar.YEAR) - 10);
        ArrayAdapter<String> year_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, years);
        year_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_year.setAdapter(year_adapter);


        // The stored value is a position relative to the year in which the dialog is opened; the
        // year text that the loader sends is saved separately on each pick.
        int currentYear = mSettingsPreferences.getInt("graph_chart_doc_year", 0);
        year = currentYear;
        spinner_year.setSelection(currentYear);

        spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                year = pos;
                String selectedItem = year_adapter.getItem(pos);
                // Saved immediately, so the year text changes even if the dialog is then
                // cancelled.
                mSettingsPreferences.edit().putString("graph_chart_doc_year_selected", selectedItem).apply();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // open agents selection
        chart_select_agents.setOnClickListener(v -> {
            // The picker writes graph_chart_agent_selected itself and updates this dialog's count
            // view through the shared field.
            openSelectAgentsDialog();
        });

        // Locked users get the picker disabled, a count of 1 and the agent set replaced with their
        // own code right away.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            chart_select_agents.setEnabled(false);
            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, 1));
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int  i= 0; i < users_list.size(); i++) {
                    if (currently_active_user.getSlpCode() == users_list.get(i).getSlpCode()){
                        Set<String> set = new HashSet<> ();
                        set.add(String.valueOf(users_list.get(i).getSlpCode()));
                        mSettingsPreferences.edit().putStringSet("graph_chart_agent_selected", set).apply();
                        break;
                    }
                }
            }

        }

        // set positive button event.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Saves the three positions and codes, then reloads with the stored year text and
                // agent set.
                mSettingsPreferences.edit().putInt("graph_chart_doc_type", docTypeChart).apply();
                mSettingsPreferences.edit().putInt("graph_chart_doc_month", month).apply();
                mSettingsPreferences.edit().putInt("graph_chart_doc_year", year).apply();
                loadGraphSalesOrTargetsByAgents();
            }
        });

        // set total agents selected
        agentSet = new HashSet<>();
        // Shows the saved agent count; a missing key leaves the layout's own text. For a locked
        // user this reads the set written just above, so the count stays 1.
        try {
            agentSet = mSettingsPreferences.getStringSet("graph_chart_agent_selected", null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSet = null;
        }
        if (agentSet != null) {
            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, agentSet.size()));
        }

        // show the Dialog
        builder.create().show();
    }

    /**
     * Same dialog for the second agents chart on the _duplicate keys and fields, with
     * openSelectAgentsDialogDuplicate as the picker and loadGraphSalesByAgentsDuplicate on OK.
     */
    public void openGraphSalesByAgentDuplicateDialog() {

        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.layou_graph_chart_dialog, null);
        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setIcon(R.drawable.ic_graph_black_24dp).setNegativeButton(android.R.string.cancel, null);

        Spinner spinner_docType         = mView.findViewById(R.id.spinner_graph_doc_type);
        Spinner spinner_month           = mView.findViewById(R.id.spinner_graph_chart_month);
        Spinner spinner_year            = mView.findViewById(R.id.spinner_graph_chart_year);
        LinearLayout chart_select_agents         = mView.findViewById(R.id.chart_select_agents);
        total_sales_man_selected        = mView.findViewById(R.id.total_sales_man_selected);

        DocumentType instance = DocumentType.getInstance();
        List<DocumentType> docTypeNames = instance.getDocumentsList(new Integer[]{DocumentType.QUOTATIONS, DocumentType.ORDERS, DocumentType.DELIVERY_NOTES, DocumentType.INVOICES, DocumentType.DELIVERY_NOTES_AND_RETURNS, DocumentType.BILLING_DOCUMENTS});
        // document types.
        ArrayAdapter<DocumentType> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, docTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_docType.setAdapter(adapter);
        // Seeded from the _duplicate key so the two agent charts keep separate document types.
        int docType = mSettingsPreferences.getInt("graph_chart_doc_type_duplicate", DocumentType.QUOTATIONS);
        docTypeChartDuplicate = docType;
        spinner_docType.setSelection(getDocTypeToSpinner(docType));

        spinner_docType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        docTypeChartDuplicate = DocumentType.QUOTATIONS;
                        break;

                    case 1:
                        docTypeChartDuplicate = DocumentType.ORDERS;
                        break;
                    case 2:
                        docTypeChartDuplicate = DocumentType.DELIVERY_NOTES;
                        break;
                    case 3:
                        docTypeChartDuplicate = DocumentType.INVOICES;
                        break;

                    case 4:
                        docTypeChartDuplicate = DocumentType.DELIVERY_NOTES_AND_RETURNS;
                        break;

                    case 5:
                        docTypeChartDuplicate = DocumentType.BILLING_DOCUMENTS;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // months.
        ArrayAdapter<String> month_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, mActivity.getResources().getStringArray(R.array.MonthListWith0));
        month_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month.setAdapter(month_adapter);


        // Month position of the second chart, restored as the spinner index.
        int currentMonth = mSettingsPreferences.getInt("graph_chart_doc_month_duplicate", 0);
        monthDuplicate = currentMonth;
        spinner_month.setSelection(currentMonth);

        spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                monthDuplicate = pos;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Calendar now = Calendar.getInstance();
        String years[] = new String[11];
        years[0] = String.valueOf(now.get(Calendar.YEAR));
        years[1] = String.valueOf(now.get(Calendar.YEAR) - 1);
        years[2] = String.valueOf(now.get(Calendar.YEAR) - 2);
        years[3] = String.valueOf(now.get(Calendar.YEAR) - 3);
        years[4] = String.valueOf(now.get(Calendar.YEAR) - 4);
        years[5] = String.valueOf(now.get(Calendar.YEAR) - 5);
        years[6] = String.valueOf(now.get(Calendar.YEAR) - 6);
        years[7] = String.valueOf(now.get(Calendar.YEAR) - 7);
        years[8] = String.valueOf(now.get(Calendar.YEAR) - 8);
        years[9] = String.valueOf(now.get(Calendar.YEAR) - 9);
        years[10] = String.valueOf(now.get(Calendar.YEAR) - 10);
        final ArrayAdapter<String> year_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, years);
        year_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_year.setAdapter(year_adapter);


        // Year position of the second chart, relative to the current year like the first chart's.
        int currentYear = mSettingsPreferences.getInt("graph_chart_doc_year_duplicate", 0);
        yearDuplicate = currentYear;
        spinner_year.setSelection(currentYear);

        spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                yearDuplicate = pos;
                String selectedItem = year_adapter.getItem(pos);
                // Saved on each pick, like the first chart's year text, under its own _duplicate
                // key.
                mSettingsPreferences.edit().putString("graph_chart_doc_year_selected_duplicate", selectedItem).apply();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // open agents selection
        chart_select_agents.setOnClickListener(v -> {
            // Opens the picker bound to the _duplicate agent set.
            openSelectAgentsDialogDuplicate();
        });

        // Locked users get the second chart's picker disabled and its agent set replaced with
        // their own code.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            chart_select_agents.setEnabled(false);
            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, 1));
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int  i= 0; i < users_list.size(); i++) {
                    if (currently_active_user.getSlpCode() == users_list.get(i).getSlpCode()){
                        Set<String> set = new HashSet<> ();
                        set.add(String.valueOf(users_list.get(i).getSlpCode()));
                        mSettingsPreferences.edit().putStringSet("graph_chart_agent_selected_duplicate", set).apply();
                        break;
                    }
                }
            }
        }

        // set positive button event.
        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            mSettingsPreferences.edit().putInt("graph_chart_doc_type_duplicate", docTypeChartDuplicate).apply();
            mSettingsPreferences.edit().putInt("graph_chart_doc_month_duplicate", monthDuplicate).apply();
            mSettingsPreferences.edit().putInt("graph_chart_doc_year_duplicate", yearDuplicate).apply();
            loadGraphSalesByAgentsDuplicate();
        });

        // set total agents selected
        agentSetDuplicate = new HashSet<>();
        // Shows the saved count of the second chart's agents; a locked user sees 1 from the set
        // written above.
        try {
            agentSetDuplicate = mSettingsPreferences.getStringSet("graph_chart_agent_selected_duplicate", null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSetDuplicate = null;
        }
        if (agentSetDuplicate != null) {
            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, agentSetDuplicate.size()));
        }

        // show the Dialog
        builder.create().show();
    }

    /**
     * Same dialog and flow as openGraphSalesByMonths on the graph_compare_ keys. OK also passes a
     * chosen customer's name to the activity callback, and loadGraphCompareSalesByYears then calls
     * it again with the stored name.
     */
    public void openGraphCompareSalesByYears() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        sales_man_list = new ArrayList<>();
        GeneralRoomHandler db = new GeneralRoomHandler(mActivity.getApplication());
        sales_man_list = (ArrayList) db.getAllSalesMan();
        // Same placeholder as the line dialog, code 0 at position 0, sent as null by the loader.
        SalesMan sales_man_empty = new SalesMan(0, "ללא סוכן", "", "", false);
        sales_man_list.add(0, sales_man_empty );

        // create layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.layou_graph_line_dialog, null);
        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setNegativeButton(android.R.string.cancel, null);

        // manage the customer name edit text.
        LinearLayout select_bp_card_layout = mView.findViewById(R.id.select_bp_card_layout);
        customer_line_graph_name  = mView.findViewById(R.id.customer_line_graph_name);
        ImageButton clear_customer_line_graph  = mView.findViewById(R.id.clear_customer_line_graph);

        // get all mView.
        Spinner spinner_periodType = mView.findViewById(R.id.spinner_graph_doc_type);
        Spinner spiiner_month = mView.findViewById(R.id.spinner_graph_period_type);
        Spinner spinner_sales_man = mView.findViewById(R.id.spinner_graph_sales_man);
        TextView tv_current_date = mView.findViewById(R.id.dashboard_graph_current_date);
        TextView tv_compare_date = mView.findViewById(R.id.dashboard_graph_compare_date);
        LinearLayout current_date_linearwidget = mView.findViewById(R.id.graph_select_current_date);
        LinearLayout compare_date_linearwidget = mView.findViewById(R.id.graph_select_compare_date);

        // get local values.
        slpCode = mSettingsPreferences.getInt("graph_compare_slp_code", 0);
        // Dates default as in the line dialog but come from the compare keys; they land in the
        // same shared fields.
        str_current_date    = mSettingsPreferences.getString("graph_compare_current_date", getDate("today"));
        str_compare_date    = mSettingsPreferences.getString("graph_compare_compare_date", getDate("last_year"));
        String bp_card_name = mSettingsPreferences.getString("graph_compare_card_name", "");
        String bp_card_code = mSettingsPreferences.getString("graph_compare_card_code", "");
        selectedBPCard = null;

        tv_current_date.setText(str_current_date);
        tv_compare_date.setText(str_compare_date);
        if(!bp_card_name.isEmpty()){
            customer_line_graph_name.setText(bp_card_name);
        }
        if(!bp_card_code.isEmpty()){
            selectedBPCard = new BPCard();
            selectedBPCard.setCardCode(bp_card_code);
            selectedBPCard.setCardName(bp_card_name);
        }

        clear_customer_line_graph.setOnClickListener(v -> {
            ObjectAnimator.ofFloat(clear_customer_line_graph, "rotation", 0, 90).setDuration(500).start();

            customer_line_graph_name.setText("");
            customer_line_graph_name.setHint(mActivity.getString(R.string.receipts_activity_snack_bar_massage_select_bp));
            selectedBPCard = null;

            // Clearing blanks the compare customer keys at once, not on OK.
            mSettingsPreferences.edit().putString("graph_compare_card_code", "").apply();
            mSettingsPreferences.edit().putString("graph_compare_card_name", "").apply();
        });

        select_bp_card_layout.setOnClickListener(v -> new DialogSelectBPCard(mActivity, card -> {
            selectedBPCard = card;
            customer_line_graph_name.setText(card.getCardName());
        }).show());

        // select current date.
        current_date_linearwidget.setOnClickListener(v -> {
            // date picker.
            final Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        c.set(Calendar.YEAR, year1);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String myFormat = "dd/MM/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        String str_selected_date = sdf.format(c.getTime());

                        tv_current_date.setText(str_selected_date);
                        // The compare dialog saves its current date under its own key, leaving the
                        // line graph's date untouched.
                        mSettingsPreferences.edit().putString("graph_compare_current_date", str_selected_date).apply();
                        str_current_date = str_selected_date;
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        // select compare date.
        compare_date_linearwidget.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        c.set(Calendar.YEAR, year1);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String myFormat = "dd/MM/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        String str_selected_date = sdf.format(c.getTime());

                        tv_compare_date.setText(str_selected_date);
                        mSettingsPreferences.edit().putString("graph_compare_compare_date", str_selected_date).apply();
                        str_compare_date = str_selected_date;
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        DocumentType instance = DocumentType.getInstance();
        List<DocumentType> docTypeNames = instance.getDocumentsList(new Integer[]{DocumentType.QUOTATIONS, DocumentType.ORDERS, DocumentType.DELIVERY_NOTES, DocumentType.INVOICES, DocumentType.DELIVERY_NOTES_AND_RETURNS, DocumentType.BILLING_DOCUMENTS});
        // document types.
        ArrayAdapter<DocumentType> adapter_doc = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, docTypeNames);
        adapter_doc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_periodType.setAdapter(adapter_doc);

        // docTypeLine is shared with the line dialog; only the key it is saved to differs.
        docTypeLine = mSettingsPreferences.getInt("graph_compare_doc_type", DocumentType.QUOTATIONS);
        spinner_periodType.setSelection(getDocTypeToSpinner(docTypeLine));

        spinner_periodType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        docTypeLine = DocumentType.QUOTATIONS;
                        break;

                    case 1:
                        docTypeLine = DocumentType.ORDERS;
                        break;

                    case 2:
                        docTypeLine = DocumentType.DELIVERY_NOTES;
                        break;

                    case 3:
                        docTypeLine = DocumentType.INVOICES;
                        break;

                    case 4:
                        docTypeLine = DocumentType.DELIVERY_NOTES_AND_RETURNS;
                        break;

                    case 5:
                        docTypeLine = DocumentType.BILLING_DOCUMENTS;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String[] periods = new String[] {"שנה", "חודש", "יום"};
        // navigation day - month - year.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, periods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiiner_month.setAdapter(adapter);

        // periodType is shared with the line dialog and saved here under
        // graph_compare_period_type.
        periodType = mSettingsPreferences.getString("graph_compare_period_type", "Y");
        if(periodType.equals("Y")) {
            spiiner_month.setSelection(0);
        } else if(periodType.equals("M")){
            spiiner_month.setSelection(1);
        } else if(periodType.equals("D")){
            spiiner_month.setSelection(2);
        }

        spiiner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos){
                    case 0: periodType = "Y";
                        break;
                    case 1: periodType = "M";
                        break;
                    case 2: periodType = "D";
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // set agents.
        final ArrayAdapter<SalesMan> arrayAdapter_agents = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, sales_man_list);
        arrayAdapter_agents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sales_man.setAdapter(arrayAdapter_agents);
        if (slpCode != 0) {
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (slpCode == sales_man_list.get(i).getSlpCode()) {
                    spinner_sales_man.setSelection(i);
                    break;
                }
            }
        }

        // Locked users are forced to their own salesman, as in the line dialog.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            spinner_sales_man.setEnabled(false);
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int i = 0; i < sales_man_list.size(); i++){
                    if (currently_active_user.getSlpCode() == sales_man_list.get(i).getSlpCode()){
                        spinner_sales_man.setSelection(i);
                        break;
                    }
                }
            }
        }

        spinner_sales_man.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                slpCode = sales_man_list.get(pos).getSlpCode();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // set positive button event.
        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            if (selectedBPCard != null) {
                mSettingsPreferences.edit().putString("graph_compare_card_code", selectedBPCard.getCardCode()).apply();
                mSettingsPreferences.edit().putString("graph_compare_card_name", selectedBPCard.getCardName()).apply();
            }

            mSettingsPreferences.edit().putInt("graph_compare_doc_type", docTypeLine).apply();
            mSettingsPreferences.edit().putString("graph_compare_period_type", periodType).apply();
            mSettingsPreferences.edit().putInt("graph_compare_slp_code", slpCode).apply();

            // Runs only when a customer is held; the loader then repeats the callback with the
            // value just saved.
            if(selectedBPCard != null){
                String selectedSlesMan = selectedBPCard.getCardName();
                callback.onSalesManSelected(selectedSlesMan);
            }

            // Reloads the compare graph with the choices just written.
            loadGraphCompareSalesByYears();

        });

        // show the Dialog.
        builder.create().show();
    }

    /**
     * Lets the user choose the salesman for the opportunity pie. No placeholder is added, so the
     * spinner starts at the first real salesman when no code is stored, and OK saves that
     * salesman's code.
     */
    public void openAgentGraphPieDialog() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        sales_man_list = new ArrayList<>();
        GeneralRoomHandler db = new GeneralRoomHandler(mActivity.getApplication());
        sales_man_list = (ArrayList) db.getAllSalesMan();

        // create layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.layou_agent_graph_pie_dialog, null);
        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setNegativeButton(android.R.string.cancel, null);

        Spinner spinner_sales_man = mView.findViewById(R.id.spinner_graph_sales_man);

        // get local values.
        slpCodeOppt = mSettingsPreferences.getInt("graph_slp_code_oppt", 0);

        // set agents.
        final ArrayAdapter<SalesMan> arrayAdapter_agents = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, sales_man_list);
        arrayAdapter_agents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sales_man.setAdapter(arrayAdapter_agents);
        // Preselects the stored salesman when a code other than 0 is stored.
        if (slpCodeOppt != 0) {
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (slpCodeOppt == sales_man_list.get(i).getSlpCode()) {
                    spinner_sales_man.setSelection(i);
                    break;
                }
            }
        }

        // Locked users get the spinner disabled and set to their own entry.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            spinner_sales_man.setEnabled(false);
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int i = 0; i < sales_man_list.size(); i++){
                    if (currently_active_user.getSlpCode() == sales_man_list.get(i).getSlpCode()){
                        spinner_sales_man.setSelection(i);
                        break;
                    }
                }
            }
        }

        spinner_sales_man.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                slpCodeOppt = sales_man_list.get(pos).getSlpCode();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // set positive button event.
        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            // Saves, then loads; a saved code of 0 would make the loader return without a request.
            mSettingsPreferences.edit().putInt("graph_slp_code_oppt", slpCodeOppt).apply();

            loadOpportunitiesByAgentGraph();

        });

        // show the Dialog.
        builder.create().show();
    }

    /**
     * Checkbox picker of salesmen for the rating chart. Checks are restored from
     * graph_rating_agent_selected, and OK saves the codes of every checked entry back there and
     * shows their count in the rating dialog's count view.
     */
    private void openSelectRatingAgentsDialog() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);

        sales_man_list = new ArrayList<>();
        GeneralRoomHandler db = new GeneralRoomHandler(mActivity.getApplication());
        sales_man_list = (ArrayList) db.getAllSalesMan();

        // create layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.graph_dialog_select_agents, null);
        builder.setView(mView).setNegativeButton(android.R.string.cancel, null);

        RecyclerView mAgentsListRecyclerView = mView.findViewById(R.id.mGraphAgentsRecycler);
        mAgentsListRecyclerView.setHasFixedSize(true);
        mAgentsListRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        SearchView mSearchView = mView.findViewById(R.id.searchBox_graph_agents);
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                sales_man_temp_list = new ArrayList<>();

                for (SalesMan sales_man : sales_man_list) {
                    // Case-insensitive substring match on name or code; an empty query matches
                    // every salesman, so clearing the search restores the full list.
                    if (sales_man.getSlpName().toLowerCase().contains(newText.toLowerCase()) || String.valueOf(sales_man.getSlpCode()).toLowerCase().contains(newText.toLowerCase())) {
                        sales_man_temp_list.add(sales_man);
                    }
                    // Set on each iteration, so after the loop the adapter holds every match; the
                    // filtered list shares objects with sales_man_list, so checks made while
                    // filtering count on OK.
                    mAgentsListRecyclerView.setAdapter(new SalesManCheckBoxAdapter(mActivity, sales_man_temp_list, newText));
                }
                return false;
            }
        });

        // mark the agents selected before
        agentSet = new HashSet<>();
        try {
            agentSet = mSettingsPreferences.getStringSet("graph_rating_agent_selected", null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSet = null;
        }
        // Without a saved set the check state stays as loaded from the database.
        if (agentSet != null) {
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (agentSet.contains(String.valueOf(sales_man_list.get(i).getSlpCode()))) {
                    sales_man_list.get(i).setChecked(true);
                } else {
                    sales_man_list.get(i).setChecked(false);
                }
            }
        }

        // No adapter is set when there are no salesmen, so the list stays empty.
        if (sales_man_list.size() != 0) {
            mAgentsListRecyclerView.setAdapter(new SalesManCheckBoxAdapter(mActivity, sales_man_list, null));
        }

        // OK scans the full list, not the filtered one, so agents checked before a search stay
        // selected.
        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            total_count = new ArrayList<SalesMan>();
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (sales_man_list.get(i).isChecked()) {
                    total_count.add(sales_man_list.get(i));
                }
            }

            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, total_count.size()));

            Set<String> set = new HashSet<> ();
            for (int j= 0; j < total_count.size(); j++) {
                set.add(String.valueOf(total_count.get(j).getSlpCode()));
            }
            // A new set is written rather than the one read above being changed.
            mSettingsPreferences.edit().putStringSet("graph_rating_agent_selected", set).apply();
        });

        // show the Dialog.
        builder.create().show();
    }

    /**
     * Same picker for the first agents chart, reading and writing graph_chart_agent_selected.
     */
    private void openSelectAgentsDialog() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);

        sales_man_list = new ArrayList<>();
        GeneralRoomHandler db = new GeneralRoomHandler(mActivity.getApplication());
        sales_man_list = (ArrayList) db.getAllSalesMan();

        // create layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.graph_dialog_select_agents, null);
        builder.setView(mView).setNegativeButton(android.R.string.cancel, null);

        RecyclerView mAgentsListRecyclerView = mView.findViewById(R.id.mGraphAgentsRecycler);
        mAgentsListRecyclerView.setHasFixedSize(true);
        mAgentsListRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        SearchView mSearchView = mView.findViewById(R.id.searchBox_graph_agents);
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                sales_man_temp_list = new ArrayList<>();

                for (SalesMan sales_man : sales_man_list) {
                    if (sales_man.getSlpName().toLowerCase().contains(newText.toLowerCase()) || String.valueOf(sales_man.getSlpCode()).toLowerCase().contains(newText.toLowerCase())) {
                        sales_man_temp_list.add(sales_man);
                    }
                    mAgentsListRecyclerView.setAdapter(new SalesManCheckBoxAdapter(mActivity, sales_man_temp_list, newText));
                }
                return false;
            }
        });

        // mark the agents selected before
        agentSet = new HashSet<>();
        try {
            // Restores the first chart's saved agents as check marks.
            agentSet = mSettingsPreferences.getStringSet("graph_chart_agent_selected", null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSet = null;
        }
        if (agentSet != null) {
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (agentSet.contains(String.valueOf(sales_man_list.get(i).getSlpCode()))) {
                    sales_man_list.get(i).setChecked(true);
                } else {
                    sales_man_list.get(i).setChecked(false);
                }
            }
        }

        if (sales_man_list.size() != 0) {
            mAgentsListRecyclerView.setAdapter(new SalesManCheckBoxAdapter(mActivity, sales_man_list, null));
        }

        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            total_count = new ArrayList<SalesMan>();
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (sales_man_list.get(i).isChecked()) {
                    total_count.add(sales_man_list.get(i));
                }
            }

            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, total_count.size()));

            Set<String> set = new HashSet<> ();
            for (int j= 0; j < total_count.size(); j++) {
                set.add(String.valueOf(total_count.get(j).getSlpCode()));
            }
            // Written only on OK; cancelling leaves the saved set as it was.
            mSettingsPreferences.edit().putStringSet("graph_chart_agent_selected", set).apply();
        });

        // show the Dialog.
        builder.create().show();
    }

    /**
     * The rating chart's dialog, with the same layout and flow as openGraphSalesByAgentsDialog on
     * the graph_rating_ keys, openSelectRatingAgentsDialog as the picker and loadAgentsRatingGraph
     * on OK.
     */
    public void openAgentsRatingGraphDialog() {

        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);
        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.layou_graph_chart_dialog, null);
        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setIcon(R.drawable.ic_graph_black_24dp).setNegativeButton(android.R.string.cancel, null);

        Spinner spinner_docType         = mView.findViewById(R.id.spinner_graph_doc_type);
        Spinner spinner_month           = mView.findViewById(R.id.spinner_graph_chart_month);
        Spinner spinner_year            = mView.findViewById(R.id.spinner_graph_chart_year);
        LinearLayout chart_select_agents        = mView.findViewById(R.id.chart_select_agents);
        total_sales_man_selected        = mView.findViewById(R.id.total_sales_man_selected);

        DocumentType instance = DocumentType.getInstance();
        List<DocumentType> docTypeNames = instance.getDocumentsList(new Integer[]{DocumentType.QUOTATIONS, DocumentType.ORDERS, DocumentType.DELIVERY_NOTES, DocumentType.INVOICES, DocumentType.DELIVERY_NOTES_AND_RETURNS, DocumentType.BILLING_DOCUMENTS});
        // document types.
        ArrayAdapter<DocumentType> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, docTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_docType.setAdapter(adapter);
        // Seeded from the rating key so the rating chart keeps its own document type.
        int docType = mSettingsPreferences.getInt("graph_rating_doc_type", DocumentType.QUOTATIONS);
        docTypeRating = docType;
        spinner_docType.setSelection(getDocTypeToSpinner(docType));

        spinner_docType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        docTypeRating = DocumentType.QUOTATIONS;
                        break;

                    case 1:
                        docTypeRating = DocumentType.ORDERS;
                        break;
                    case 2:
                        docTypeRating = DocumentType.DELIVERY_NOTES;
                        break;
                    case 3:
                        docTypeRating = DocumentType.INVOICES;
                        break;

                    case 4:
                        docTypeRating = DocumentType.DELIVERY_NOTES_AND_RETURNS;
                        break;

                    case 5:
                        docTypeRating = DocumentType.BILLING_DOCUMENTS;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // months.
        ArrayAdapter<String> month_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, mActivity.getResources().getStringArray(R.array.MonthListWith0));
        month_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month.setAdapter(month_adapter);


        // Month position of the rating chart, restored as the spinner index.
        int currentMonth = mSettingsPreferences.getInt("graph_rating_doc_month", 0);
        monthRating = currentMonth;
        spinner_month.setSelection(currentMonth);

        spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                monthRating = pos;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Calendar now = Calendar.getInstance();
        String years[] = new String[11];
        years[0] = String.valueOf(now.get(Calendar.YEAR));
        years[1] = String.valueOf(now.get(Calendar.YEAR) - 1);
        years[2] = String.valueOf(now.get(Calendar.YEAR) - 2);
        years[3] = String.valueOf(now.get(Calendar.YEAR) - 3);
        years[4] = String.valueOf(now.get(Calendar.YEAR) - 4);
        years[5] = String.valueOf(now.get(Calendar.YEAR) - 5);
        years[6] = String.valueOf(now.get(Calendar.YEAR) - 6);
        years[7] = String.valueOf(now.get(Calendar.YEAR) - 7);
        years[8] = String.valueOf(now.get(Calendar.YEAR) - 8);
        years[9] = String.valueOf(now.get(Calendar.YEAR) - 9);
        years[10] = String.valueOf(now.get(Calendar.YEAR) - 10);
        final ArrayAdapter<String> year_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, years);
        year_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_year.setAdapter(year_adapter);


        // Year position relative to the current year, as in the agents dialogs.
        int currentYear = mSettingsPreferences.getInt("graph_rating_doc_year", 0);
        yearRating = currentYear;
        spinner_year.setSelection(currentYear);

        spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                yearRating = pos;
                String selectedItem = year_adapter.getItem(pos);
                // Saved on each pick, so the year text the rating loader sends changes even on
                // cancel.
                mSettingsPreferences.edit().putString("graph_rating_doc_year_selected", selectedItem).apply();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // open agents selection
        chart_select_agents.setOnClickListener(v -> {
            // Opens the picker bound to graph_rating_agent_selected.
            openSelectRatingAgentsDialog();
        });

        // Locked users get the picker disabled and the rating agent set replaced with their own
        // code.
        if (mPermissionPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false)){
            chart_select_agents.setEnabled(false);
            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, 1));
            currently_active_user = getActiveSalesMan();
            if (currently_active_user != null) {
                for (int  i= 0; i < users_list.size(); i++) {
                    if (currently_active_user.getSlpCode() == users_list.get(i).getSlpCode()){
                        Set<String> set = new HashSet<> ();
                        set.add(String.valueOf(users_list.get(i).getSlpCode()));
                        mSettingsPreferences.edit().putStringSet("graph_rating_agent_selected", set).apply();
                        break;
                    }
                }
            }
        }

        // set positive button event.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                mSettingsPreferences.edit().putInt("graph_rating_doc_type", docTypeRating).apply();
                mSettingsPreferences.edit().putInt("graph_rating_doc_month", monthRating).apply();
                mSettingsPreferences.edit().putInt("graph_rating_doc_year", yearRating).apply();
                loadAgentsRatingGraph();
            }
        });

        // set total agents selected
        agentSet = new HashSet<>();
        // Shows the saved rating agent count; a locked user sees 1 from the set written above.
        try {
            agentSet = mSettingsPreferences.getStringSet("graph_rating_agent_selected", null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSet = null;
        }
        if (agentSet != null) {
            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, agentSet.size()));
        }

        // show the Dialog
        builder.create().show();
    }

    /**
     * Same picker for the second agents chart, reading and writing
     * graph_chart_agent_selected_duplicate.
     */
    private void openSelectAgentsDialogDuplicate() {
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);

        sales_man_list = new ArrayList<>();
        GeneralRoomHandler db = new GeneralRoomHandler(mActivity.getApplication());
        sales_man_list = (ArrayList) db.getAllSalesMan();

        // create layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.graph_dialog_select_agents, null);
        builder.setView(mView).setNegativeButton(android.R.string.cancel, null);

        RecyclerView mAgentsListRecyclerView = mView.findViewById(R.id.mGraphAgentsRecycler);
        mAgentsListRecyclerView.setHasFixedSize(true);
        mAgentsListRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        SearchView mSearchView = mView.findViewById(R.id.searchBox_graph_agents);
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                sales_man_temp_list = new ArrayList<>();

                for (SalesMan sales_man : sales_man_list) {
                    if (sales_man.getSlpName().toLowerCase().contains(newText.toLowerCase()) || String.valueOf(sales_man.getSlpCode()).toLowerCase().contains(newText.toLowerCase())) {
                        sales_man_temp_list.add(sales_man);
                    }
                    mAgentsListRecyclerView.setAdapter(new SalesManCheckBoxAdapter(mActivity, sales_man_temp_list, newText));
                }
                return false;
            }
        });

        // mark the agents selected before
        agentSetDuplicate = new HashSet<>();
        try {
            // Restores the second chart's saved agents as check marks.
            agentSetDuplicate = mSettingsPreferences.getStringSet("graph_chart_agent_selected_duplicate", null);
        } catch (Exception e) {
            e.printStackTrace();
            agentSetDuplicate = null;
        }
        if (agentSetDuplicate != null) {
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (agentSetDuplicate.contains(String.valueOf(sales_man_list.get(i).getSlpCode()))) {
                    sales_man_list.get(i).setChecked(true);
                } else {
                    sales_man_list.get(i).setChecked(false);
                }
            }
        }

        if (sales_man_list.size() != 0) {
            mAgentsListRecyclerView.setAdapter(new SalesManCheckBoxAdapter(mActivity, sales_man_list, null));
        }

        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            total_count = new ArrayList<>();
            for (int i = 0; i < sales_man_list.size(); i++) {
                if (sales_man_list.get(i).isChecked()) {
                    total_count.add(sales_man_list.get(i));
                }
            }

            total_sales_man_selected.setText(mActivity.getString(R.string.search_total_agent_results, total_count.size()));

            Set<String> set = new HashSet<> ();
            for (int j= 0; j < total_count.size(); j++) {
                set.add(String.valueOf(total_count.get(j).getSlpCode()));
            }
            // Written only on OK, under the second chart's key.
            mSettingsPreferences.edit().putStringSet("graph_chart_agent_selected_duplicate", set).apply();
        });

        // show the Dialog.
        builder.create().show();
    }

    /**
     * Opens dialog for goals gross profit sales man graph.
     * @param mGraphView       the view that the graph is displayed inside.
     */
    public void openGraphGrossProfitSalesmanDialog(GraphView mGraphView) {
        // create layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Inflates the shared gross-profit layout, which also serves the customer dialog below.
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.layout_gross_profit_dialog, null);

        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setIcon(R.drawable.ic_graph_black_24dp).setNegativeButton(android.R.string.cancel, null);
        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setNegativeButton(android.R.string.cancel, null);

        // hide the customer selection.
        LinearLayout select_bp_card_layout = mView.findViewById(R.id.select_bp_card_layout);
        // The shared layout's customer row is hidden; this graph is not filtered by customer.
        select_bp_card_layout.setVisibility(View.GONE);

        // get all mView.
        Spinner spinner_sales_man = mView.findViewById(R.id.spinner_graph_sales_man);

        // set number of months.
        final ArrayAdapter<Integer> arrayAdapter_agents = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item,
                new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        // The layout's salesman spinner is reused for a month count of 1 to 12.
        arrayAdapter_agents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sales_man.setAdapter(arrayAdapter_agents);
        int local_num_of_months = mSettingsPreferences.getInt("graph_gross_profit_salesman_num_of_months", 5);
        chosenNumOfMonths = local_num_of_months;
        // The position is the count minus one: the default of 5 selects position 4.
        spinner_sales_man.setSelection(local_num_of_months - 1);

        spinner_sales_man.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Converts the position back to a count, position 0 being 1 month.
                chosenNumOfMonths = pos + 1;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // set positive button event.
        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            // Saves the count, then reloads the salesman graph with it.
            mSettingsPreferences.edit().putInt("graph_gross_profit_salesman_num_of_months", chosenNumOfMonths).apply();

            loadGraphGrossProfitSalesman(mGraphView);

        });

        // show the Dialog.
        builder.create().show();
    }


    /**
     * Gross-profit dialog for one customer: month count plus customer choice. OK saves the count,
     * saves the customer if one is held, and calls loadGraphGrossProfitBPCard with the message
     * view to use.
     */
    public void openGraphGrossProfitBPCardDialog(GraphView mGraphView, TextView textSelectCard) {
        // create layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.layout_gross_profit_dialog, null);

        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setIcon(R.drawable.ic_graph_black_24dp).setNegativeButton(android.R.string.cancel, null);
        builder.setView(mView).setTitle(mActivity.getString(R.string.graph_dialog_title)).setNegativeButton(android.R.string.cancel, null);

        // get all mView.
        Spinner spinner_sales_man = mView.findViewById(R.id.spinner_graph_sales_man);

        // set number of months.
        final ArrayAdapter<Integer> arrayAdapter_agents = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item,
                new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        arrayAdapter_agents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sales_man.setAdapter(arrayAdapter_agents);
        // The customer graph keeps its own month count key, separate from the salesman graph's.
        int local_num_of_months = mSettingsPreferences.getInt("graph_gross_profit_bpcard_num_of_months", 5);
        chosenNumOfMonths = local_num_of_months;
        spinner_sales_man.setSelection(local_num_of_months - 1);

        spinner_sales_man.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                chosenNumOfMonths = pos + 1;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // manage the customer name edit text.
        LinearLayout select_bp_card_layout = mView.findViewById(R.id.select_bp_card_layout);
        TextView selectedTextForGrossProfitGraph = mView.findViewById(R.id.customer_line_graph_name);
        // Only the name is shown; the code stays in preferences until OK replaces it or clear
        // blanks it.
        String bp_card_name = mSettingsPreferences.getString("graph_gross_profit_bpcard_cardname", "");
        if(!bp_card_name.isEmpty()){
            selectedTextForGrossProfitGraph.setText(bp_card_name);
        }

        // The picked card is held in the field and saved only on OK.
        select_bp_card_layout.setOnClickListener(v -> new DialogSelectBPCard(mActivity, card -> {
            selectedBPCardForGrossProfitGraph = card;
            selectedTextForGrossProfitGraph.setText(card.getCardName());
        }).show());

        // clear the selected bp card
        ImageButton clear_customer_line_graph = mView.findViewById(R.id.clear_customer_line_graph);
        // Clearing blanks both keys at once, so the loader shows its select-customer message until
        // a new customer is saved.
        clear_customer_line_graph.setOnClickListener(v -> {
            ObjectAnimator.ofFloat(clear_customer_line_graph, "rotation", 0, 90).setDuration(500).start();

            selectedTextForGrossProfitGraph.setText("");
            selectedTextForGrossProfitGraph.setHint(mActivity.getString(R.string.receipts_activity_snack_bar_massage_select_bp));
            selectedBPCardForGrossProfitGraph = null;

            mSettingsPreferences.edit().putString("graph_gross_profit_bpcard_cardcode", "").apply();
            mSettingsPreferences.edit().putString("graph_gross_profit_bpcard_cardname", "").apply();
        });

        // set positive button event.
        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            mSettingsPreferences.edit().putInt("graph_gross_profit_bpcard_num_of_months", chosenNumOfMonths).apply();

            // If no customer is held, the stored one is left as it is.
            if (selectedBPCardForGrossProfitGraph != null) {
                mSettingsPreferences.edit().putString("graph_gross_profit_bpcard_cardcode", selectedBPCardForGrossProfitGraph.getCardCode()).apply();
                mSettingsPreferences.edit().putString("graph_gross_profit_bpcard_cardname", selectedBPCardForGrossProfitGraph.getCardName()).apply();
            }

            // Reloads with the message view the caller gave, which shows instead of the graph when
            // a precondition fails.
            loadGraphGrossProfitBPCard(mGraphView, textSelectCard);

        });

        // show the Dialog.
        builder.create().show();
    }


    /**
     * Uses the line graph's period key; the compare graph passes its own code to the overload.
     */
    private int getPeriodLineType() {
        return getPeriodLineType(mSettingsPreferences.getString("graph_period_type", "Y"));
    }

    /**
     * Number of X slots for a period: M gives 31 days, D 24 hours and Y 12 months.
     */
    private int getPeriodLineType(String periodType) {
        switch (periodType) {
            case "M":
                return 31;
            case "D":
                return 24;
            case "Y":
                return 12;
        }
        // Any other code gives 0, which becomes the graph's maximum X.
        return 0;
    }


    /**
     * Title unit for the line graph's stored period.
     */
    private String getSalesBy() {
        return getSalesBy(mSettingsPreferences.getString("graph_period_type", "Y"));
    }

    /**
     * Unit word appended to the graph title for each period code; an unknown code gives an empty
     * word.
     */
    private String getSalesBy(String periodType) {
        switch (periodType) {
            case "M":
                return "ימים";
            case "D":
                return "שעות";
            case "Y":
                return "חודשים";
        }
        return "";
    }

    /**
     * Labels for the line graph's stored period.
     */
    private String[] getGraphLineLabel() {
        return getGraphLineLabel(mSettingsPreferences.getString("graph_period_type", "Y"));
    }

    /**
     * Axis labels whose count matches getPeriodLineType for each code; an unknown code returns
     * null, which the callers' try blocks absorb.
     */
    private String[] getGraphLineLabel(String periodType) {
        switch (periodType) {
            case "M":
                // Days 1 to 31 as plain numbers, index 0 being day 1.
                String[] labels_day = new String[31];
                for (int i = 0; i < 31; i++) {
                    labels_day[i] = String.valueOf(i + 1);
                }
                return labels_day;
            case "D":
                // Hours: indexes 0 to 22 first get 1:00 to 23:00 and index 23 gets 00:00; the
                // second loop then pads the first nine to 01:00 through 09:00. Example: index 4
                // ends as 05:00 and index 12 as 13:00.
                String[] labels_hour = new String[24];
                labels_hour[23] = "00:00";
                for (int i = 0; i < 23; i++) {
                    labels_hour[i] = String.valueOf(i + 1) + ":00";
                }

                for (int i = 0; i < 9; i++) {
                    labels_hour[i] = "0" + String.valueOf(i + 1) + ":00";
                }
                return labels_hour;
            case "Y":
                // Month names come from the MonthList resource, the same array
                // initGraphGrossProfit uses.
                return mActivity.getResources().getStringArray(R.array.MonthList);
        }
        return null;
    }

    /**
     * Builds n + 2 labels with an empty first entry and agent names at indexes 1 to n, in list
     * order.
     */
    private String[] getGraphChartLabel(ArrayList<PointerGoals> list) {
        String[] labels = new String[list.size() + 2];
        labels[0] = "";
        labels[list.size()] = "";
        for (int i = 0; i < list.size(); i++) {
            labels[i +1] = list.get(i).getSlpName();
        }
        return labels;
    }

    /**
     * Converts each agent's first total to its percentage of goal in place and sorts list
     * ascending by it, then builds labels like getGraphChartLabel from the sorted order. The
     * caller's list is changed: afterwards getTotal returns a percentage.
     */
    private String[] getAgentRatingGraphLabel(ArrayList<PointerGoals> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).getArrayListGoalLists().get(0).setTotal(calculatePercentage(list.get(i).getGoal(), list.get(i).getArrayListGoalLists().get(0).getTotal()));
            }

            // Sorting by the same converted values as addGoalRatingGraph keeps each name on the
            // rank of its bar.
            Collections.sort(list, new Comparator<PointerGoals>() {
                @Override
                public int compare(final PointerGoals p1, final PointerGoals p2) {
                    return Double.compare(p1.getArrayListGoalLists().get(0).getTotal(), p2.getArrayListGoalLists().get(0).getTotal());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure a single empty label is returned, and list may already be partly
            // converted.
            return new String[]{""};
        }


        String[] labels = new String[list.size() + 2];
        labels[0] = "";
        labels[list.size()] = "";
        for (int i = 0; i < list.size(); i++) {
            labels[i +1] = list.get(i).getSlpName();
        }

        return labels;
    }

    /**
     * today gives the date as dd/MM/yyyy in the default locale. last_year joins day, month and
     * year minus one without padding, so day 5 of month 3 gives 5/3 followed by the year. Any
     * other argument returns null.
     */
    private String getDate(String day) {
        if(day.equals("today")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            return sdf.format(cal.getTime());
        } else if(day.equals("last_year")) {
            Calendar cal = Calendar.getInstance();
            int y = cal.get(Calendar.YEAR)-1;
            // Calendar months are 0-based, hence the + 1.
            int m = cal.get(Calendar.MONTH)+1;
            return cal.get(Calendar.DAY_OF_MONTH)+"/"+m+"/"+y;
        } else {
            return null;
        }
    }

    /**
     * A fully opaque color with random red, green and blue, each 0 to 255 because nextInt(256)
     * excludes 256.
     */
    private int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * Reloads users_list from LastDocumentHandler and returns the last entry flagged active. When
     * none is flagged, or the handler returns null, the result is a new SalesMan rather than null.
     * Callers that loop over users_list rely on this refill.
     */
    private SalesMan getActiveSalesMan(){
        users_list = new ArrayList<>();
        SalesMan salesman = new SalesMan();
        // The handler is created once and kept in the field for later calls.
        if (handler == null) {
            handler = new LastDocumentHandler (mActivity);
        }
        // The raw cast requires the handler's list to be an ArrayList at runtime.
        users_list = (ArrayList) handler.getSalesManPasswordList();

        if (users_list != null) {
            for (int  i= 0; i < users_list.size(); i++) {
                // No break, so with several active entries the last one wins.
                if (users_list.get(i).isActiveUser()) {
                    salesman = users_list.get(i);
                }
            }
        }
        return salesman;
    }

    /**
     * The inverse of the spinners' position-to-code switches, over the same six codes. Any other
     * code selects position 0, which is QUOTATIONS.
     */
    private int getDocTypeToSpinner(int docType) {
        switch (docType) {
            case DocumentType.QUOTATIONS:
                return 0;

            case DocumentType.ORDERS:
                return 1;

            case DocumentType.DELIVERY_NOTES:
                return 2;

            case DocumentType.INVOICES:
                return 3;

            case DocumentType.DELIVERY_NOTES_AND_RETURNS:
                return 4;

            case DocumentType.BILLING_DOCUMENTS:
                return 5;
        }

        return 0;
    }
}
