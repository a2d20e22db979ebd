/*
 * Shows a dialog with a table of sales opportunities for a business partner. The rows come from
 * the static list GoogleMapsActivity.bp_sales_opportunities, so the list shown is whatever that
 * field holds when the view is created. onCreateView inflates the layout, drops the dialog title
 * and looks up the header cells. It then binds the list to the recycler view and hides header
 * columns that do not fit on small-device layouts.
 */
package il.co.quatevo.ux.sales_opportunities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.SalesOpportunitiesActivityAdapter;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.ux.google_maps.GoogleMapsActivity;

import java.util.ArrayList;

public class SalesOpportunitiesDialogFragment extends DialogFragment {


    private View rootView;
    private int opportunityId;
    private ArrayList<Opportunity> opportunities_arrayList, temp_list;

    private ProgressBar progressBar;
    private TextView opp_number_tv,opp_name_tv, opp_card_code_tv,opp_card_name_tv,
            opp_slp_name_tv, opp_last_line_tv, opp_status_tv, opp_closing_present_tv, opp_opptional_profit_sum_tv;

    private RecyclerView opportunities_recycler_view;

    private SalesOpportunitiesActivityAdapter opportunities_adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.sales_opportunities_dialog_fragment_layout, container, false);

        // Window features can only be requested before the window gets its content; the dialog
        // does not hold this view yet at this point.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Defining Views
        progressBar=(ProgressBar) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_progress_bar);
        opp_number_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_number_tv);
        opp_name_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_name_tv);
        opp_card_code_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_card_code_tv);
        opp_card_name_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_card_name_tv);
        opp_slp_name_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_slp_name_tv);
        opp_last_line_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_last_line_tv);
        opp_status_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_status_tv);
        opp_closing_present_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_closing_present_tv);
        opp_opptional_profit_sum_tv=(TextView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_opp_opptional_profit_sum_tv);

        opportunities_arrayList = new ArrayList<>();

        opportunities_recycler_view = (RecyclerView) rootView.findViewById(R.id.sales_opportunities_dialog_fragment_recycler_view);

        // The list was created empty just above, so this branch runs on every view creation. The
        // field then refers to the shared static list itself rather than a copy.
        if (opportunities_arrayList.isEmpty()) {

            opportunities_arrayList = GoogleMapsActivity.bp_sales_opportunities;

            setOppRecyclerAdapter(opportunities_arrayList);

        }

        // Rows do not change the recycler's own size, so layout is not redone for the whole view
        // on each adapter change.
        opportunities_recycler_view.setHasFixedSize(true);

        // Runs after the header cells are looked up, since it changes their visibility.
        set_table_header();

        return rootView;
    }


    /**
     * A new layout manager and adapter are built on every call, so calling it again replaces the
     * previous binding.
     */
    private void setOppRecyclerAdapter(ArrayList<Opportunity> opportunities_arrayList) {

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        opportunities_recycler_view.setLayoutManager(llm);
        opportunities_adapter = new SalesOpportunitiesActivityAdapter(getActivity(), opportunities_arrayList, opportunities_recycler_view,null);

        opportunities_recycler_view.setAdapter(opportunities_adapter);
    }
    // on small devices hide some of the header columns
    private void set_table_header(){
        // Only layouts that contain the view with this id count as small devices; other layouts
        // keep every header column.
        if (rootView.findViewById(R.id.main_small_device) != null){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                opp_last_line_tv.setVisibility(View.GONE);
                opp_status_tv.setVisibility(View.GONE);
                opp_closing_present_tv.setVisibility(View.GONE);
                opp_opptional_profit_sum_tv.setVisibility(View.GONE);

            } else {

                // In landscape only the last-line and status columns are hidden; closing percent
                // and profit sum stay visible, whereas portrait hides all four.
                opp_last_line_tv.setVisibility(View.GONE);
                opp_status_tv.setVisibility(View.GONE);

            }
        }


    }


}
