/*
 * Shows a dialog that creates a sales opportunity, or shows an existing one, lets the user edit it
 * and adds stage lines to it. The constructor wires every view and listener through
 * initialize_views, then the flag picks new (0) or existing (1) mode and starts a task for extra
 * data. Public methods such as setOppExtraData, set_opp_udf, setSelectedDate,
 * set_selected_card_leads and refresh_stage_line take data from outside and fill the spinners,
 * lists and fields. Spinner listeners keep the selection fields that the two save buttons read.
 * The mode fields OPP_EXTRA_DATA and DATE_SELECTED must be set before the matching public method
 * is called, because each of those methods branches on them.
 */
package il.co.quatevo.ux.sales_opportunities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.R;
import il.co.quatevo.adapters.SalesOpportunityLinesAdapter;
import il.co.quatevo.adapters.Udf_Opportunities_Adapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.ContactPersonList;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.old_lib.objects.OpportunityLine;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.SalesOppSource;
import il.co.quatevo.old_lib.objects.UDFObject;
import il.co.quatevo.old_lib.tasks.Task_Add_Opportunity_Stage_Line;
import il.co.quatevo.old_lib.tasks.Task_Add_Sales_Opportunity;
import il.co.quatevo.old_lib.tasks.Task_Get_Opportunity_UDF_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Sales_Opportunity_Extra_Data;
import il.co.quatevo.old_lib.tasks.Task_Get_Sales_Opportunity_Stage_List;
import il.co.quatevo.old_lib.tasks.Task_Update_Sales_Opportunity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A full-screen style Dialog whose host Activity must be a SalesOpportunitiesActivity, because the
 * date cards and refresh_stage_line cast mActivity to that type.
 */
public class Dialog_Sales_Opportunity extends Dialog
{
	private Activity                                     mActivity;
	/**
	 * Selects how setOppExtraData parses its JSON: 0 reads only the source list, as for a new
	 * opportunity, and 1 also reads the step list for stages.
	 */
	private int                                          OPP_EXTRA_DATA;
	private boolean                                      is_new_sale_opp;
	/**
	 * Records which date card opened the date picker, so setSelectedDate knows where the result
	 * goes: 0 is the opportunity open date and 1 is the stage close date.
	 */
	private int                                          DATE_SELECTED;
	private EditText                                     dso_opp_name_edittext, dso_memo, stage_WtSumLoc_et, stage_MaxSumLoc_et;
	private TextView                                     dso_CardName_tv, dso_CardCode_tv, dso_OpenDate_tv, dso_text_header,
			stage_details_dialog_opp_line, stage_details_dialog_opp_opprid, stage_opp_opendate,
			stage_closing_percent_text;
	private TextView                                     dso_closing_percent_text, stage_close_date_tv;
	private GeneralRoomHandler                           generalRoomHandler;
	private ArrayList<ContactPerson>                     contactPerson_list;
	private ArrayList<SalesMan>                          sales_man_list;
	private ArrayList<SalesOppSource>                    source_list, step_list;
	private ProgressBar                                  dso_closing_progress_bar, stage_progress_bar;
	private android.widget.Spinner                       contact_person_spinner, sales_man_spinner, source_spinner,
			stage_step_spinner, stage_sales_man_spinner;
	/**
	 * Source id of the existing opportunity, used to preselect the source spinner once the source
	 * list arrives; -1 means nothing to preselect.
	 */
	private int                                          source_id_spinner = -1;
	private SalesOppSource                               selectedSource, selected_steps;
	private ContactPersonList                            contactPersonList;
	private ContactPerson                                selectedContactPerson;
	/**
	 * selectedSaleMan feeds the opportunity save and selectedStageSaleMan feeds the stage save;
	 * both start at the active sales man from getActiveSalesMan.
	 */
	private SalesMan                                     selectedSaleMan, selectedStageSaleMan;
	private BPCard                                       selectedBP;
	private ImageButton                                  dso_toggle_drawer_btn, dso_save_btn, dso_add_stage_btn, dso_close,
			dso_edit, stage_save_btn;
	private CardView                                     dso_CardName_cv, dso_OpenDate_cv, stage_close_date_cv;
	/**
	 * is_udf_pressed stops the UDF list from loading twice; is_edit_opp switches the save button
	 * from add to update; is_new_opp marks a dialog opened with flag 0.
	 */
	private boolean                                      is_udf_pressed = false, is_edit_opp = false, is_new_opp = false;
	private RecyclerView                                 udf_recycler;
	private Dialog_card_leads                            dialog_card_leads;
	private RecyclerView.Adapter                         udf_adapter;
	private LinearLayout                                 udf_btn, stages_btn, attachment_btn,
			general_details_btn, dso_closing_percent_layout, general_details_view_layout, stages_view_layout,
			attachments_view_layout, udf_layout, dso_navigation_drawer_layout;
	/**
	 * udf_object holds the UDFs as loaded, mDataset the adapter's current list, and new_mDataset
	 * the filtered list that is sent on save.
	 */
	private ArrayList<UDFObject>                         udf_object, mDataset, new_mDataset;
	private SharedPreferences                            permission_pref;
	private ArrayList<SalesMan>                          users_list;
	private LastDocumentHandler                          handler;
	private RecyclerView                                 opp_lines_recycler;
	private RecyclerView.Adapter                         line_adapter;
	private ArrayAdapter<SalesOppSource>                 adapter;
	private LinearLayout                                 sales_opportunity_details_dialog_container, add_stage_layout;
	private Opportunity                                  opportunity;
	/**
	 * Id of the opportunity shown in mode 1; the update path writes it back into the new
	 * Opportunity it sends.
	 */
	private int                                          oppt_id;
	private EditText                                     max_sum_loc;
	private TextView                                     dso_opp_OpprId;
	
	/**
	 * flag 0 opens an empty form for a new opportunity and flag 1 shows the given opportunity
	 * read-only. Any other value leaves the views in their initialize_views state and starts no
	 * task.
	 */
	public Dialog_Sales_Opportunity(Activity activity, Opportunity opportunity, int flag)
	{
		super(activity, R.style.CustomDialogStyle);
		this.mActivity = activity;
		setContentView(R.layout.sales_opportunity_new);
		// Keeps the soft keyboard closed when the dialog opens, even though the first view is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run before the switch, because both cases use the view fields it looks up.
		initialize_views();
		
		switch (flag)
		{
			// New opportunity: only the general details can be filled, so the id label, the stage
			// button, the drawer and its stage and attachment entries, the closing percentage and
			// the edit button are hidden.
			case (0):
			{
				dso_text_header.setText(mActivity.getString(R.string.sales_opportunity_details_dialog_general_details_view_tv_btn));
				dso_opp_OpprId.setVisibility(View.GONE);
				dso_add_stage_btn.setVisibility(View.GONE);
				dso_navigation_drawer_layout.setVisibility(View.GONE);
				stages_btn.setVisibility(View.GONE);
				attachment_btn.setVisibility(View.GONE);
				dso_closing_percent_layout.setVisibility(View.GONE);
				dso_edit.setVisibility(View.GONE);
				// OPP_EXTRA_DATA is set before the task starts so that the later setOppExtraData
				// call parses only the source list.
				OPP_EXTRA_DATA = 0;
				is_new_sale_opp = true;
				new Task_Get_Sales_Opportunity_Extra_Data(this.mActivity).execute("token");
				is_new_opp = true;
				break;
			}
			// Existing opportunity: fields are filled and then disabled until the edit button is
			// pressed. A null opportunity leaves the form empty and starts no task.
			case (1):
			{
				dso_add_stage_btn.setVisibility(View.GONE);
				dso_save_btn.setVisibility(View.GONE);
				if (opportunity != null)
				{
					this.opportunity = opportunity;
					this.oppt_id = opportunity.getOpprId();
					initialize_spinners(opportunity);
					dso_text_header.setText(this.mActivity.getString(R.string.sales_opportunity_details_dialog_general_details_view_tv_btn));
					dso_opp_OpprId.setText(mActivity.getString(R.string.sales_opportunity_details_dialog_opp_OpprId, oppt_id));
					max_sum_loc.setText(String.valueOf(opportunity.getMaxSumLoc()));
					dso_memo.setText(opportunity.getMemo());
					// The closing percent is truncated to an int for both the label and the bar,
					// so 62.7 shows as "62%".
					int progress_bar = (new Double(opportunity.getCloPrcnt()).intValue());
					dso_closing_percent_text.setText(String.valueOf(progress_bar) + "%");
					
					// The bar runs from 0 to 10000, and the percent is scaled by 100 below: 62%
					// becomes progress 6200, which gives the animation fine steps.
					dso_closing_progress_bar.setMax(10000);
					
					// Animates from the current progress to the target over one second after a 300
					// ms delay, slowing down near the end.
					ObjectAnimator animation = ObjectAnimator.ofInt(dso_closing_progress_bar, "progress", dso_closing_progress_bar.getProgress(), progress_bar * 100);
					animation.setDuration(1000);
					animation.setStartDelay(300);
					animation.setInterpolator(new DecelerateInterpolator());
					animation.start();
					dso_opp_name_edittext.setText(opportunity.getName());
					dso_opp_name_edittext.setEnabled(false);
					dso_CardName_cv.setEnabled(false);
					dso_OpenDate_cv.setEnabled(false);
					dso_memo.setEnabled(false);
					max_sum_loc.setEnabled(false);
					contact_person_spinner.setEnabled(false);
					sales_man_spinner.setEnabled(false);
					source_spinner.setEnabled(false);
					
					dso_CardName_tv.setText(opportunity.getCardName());
					dso_CardCode_tv.setText(opportunity.getCardCode());
					dso_OpenDate_tv.setText(opportunity.getOpenDate());
					
					// A BPCard is built from the opportunity's card code and name, so
					// validateRequest passes if the user later edits and saves without picking a
					// new partner.
					this.selectedBP = new BPCard();
					selectedBP.setCardName(opportunity.getCardName());
					selectedBP.setCardCode(opportunity.getCardCode());
					
					// Stored for setOppExtraData, which selects the source whose id matches this
					// value.
					source_id_spinner = opportunity.getSource();
					this.OPP_EXTRA_DATA = 1;
					new Task_Get_Sales_Opportunity_Extra_Data(this.mActivity).execute("token");
					
					
					// Shows the opportunity's existing stage lines; its item count later becomes
					// the line number of a new stage.
					line_adapter = new SalesOpportunityLinesAdapter(this.mActivity, opportunity.getOpp_lines());
					opp_lines_recycler.setAdapter(line_adapter);
				}
				break;
			}
		}
	}
	
	/**
	 * Loads the contacts for the opportunity's card code from the local Room handler and selects
	 * the one whose contact code equals the opportunity's CprCode.
	 */
	private void initialize_spinners(Opportunity opportunity)
	{
		// The 0 passed to getContactsByCardCode is used as given; the card code picks the partner
		// whose contacts are listed.
		contactPersonList = new ContactPersonList();
		contactPersonList.setContactPerson_list((ArrayList<ContactPerson>)
				generalRoomHandler.getContactsByCardCode(0, opportunity.getCardCode()));
		contactPerson_list = contactPersonList.getContactPersonList();
		ArrayAdapter<ContactPerson> adapter = new ArrayAdapter<ContactPerson>(mActivity, android.R.layout.simple_spinner_item, contactPerson_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contact_person_spinner.setAdapter(adapter);
		// Stops at the first contact whose code matches; if none matches, the spinner stays on
		// position 0.
		for (int i = 0; i < contactPerson_list.size(); i++)
		{
			if (opportunity.getCprCode() == contactPerson_list.get(i).getContactCode())
			{
				contact_person_spinner.setSelection(i);
				break;
			}
		}
		
		// A spinner reports its initial selection after layout, so selectedContactPerson also gets
		// set without a user tap.
		contact_person_spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
			{
				selectedContactPerson = contactPerson_list.get(position);
			}
			
			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {}
		});
	
	}
	
	/**
	 * Looks up every view, attaches all click and selection listeners, and fills the two sales man
	 * spinners from the local database. The constructor then adjusts visibility per mode.
	 */
	private void initialize_views()
	{
		udf_recycler = (RecyclerView) this.findViewById(R.id.dso_udf_recycler);
		// Both lists use a vertical LinearLayoutManager; setHasFixedSize tells the RecyclerView
		// that adapter changes do not resize it.
		udf_recycler.setHasFixedSize(true);
		udf_recycler.setLayoutManager(new LinearLayoutManager(mActivity));

		/*lines views*/
		opp_lines_recycler = (RecyclerView) this.findViewById(R.id.opp_lines_recycler);
		opp_lines_recycler.setHasFixedSize(true);
		opp_lines_recycler.setLayoutManager(new LinearLayoutManager(mActivity));
		
		stage_details_dialog_opp_line = (TextView) this.findViewById(R.id.stage_details_dialog_opp_line);
		stage_details_dialog_opp_opprid = (TextView) this.findViewById(R.id.stage_details_dialog_opp_opprid);
		stage_closing_percent_text = (TextView) this.findViewById(R.id.stage_closing_percent_text);
		stage_opp_opendate = (TextView) this.findViewById(R.id.stage_opp_opendate);
		stage_close_date_tv = (TextView) this.findViewById(R.id.stage_close_date_tv);
		stage_close_date_cv = (CardView) this.findViewById(R.id.stage_close_date_cv);
		stage_step_spinner = (Spinner) this.findViewById(R.id.stage_step_spinner);
		stage_sales_man_spinner = (Spinner) this.findViewById(R.id.stage_sales_man_spinner);
		stage_progress_bar = (ProgressBar) this.findViewById(R.id.stage_progress_bar);
		stage_WtSumLoc_et = (EditText) this.findViewById(R.id.stage_WtSumLoc_et);
		stage_MaxSumLoc_et = (EditText) this.findViewById(R.id.stage_MaxSumLoc_et);
		dso_opp_OpprId = (TextView) this.findViewById(R.id.dso_opp_OpprId);
		max_sum_loc = (EditText) this.findViewById(R.id.max_sum_loc);
		sales_opportunity_details_dialog_container = (LinearLayout) this.findViewById(R.id.sales_opportunity_details_dialog_container);
		add_stage_layout = (LinearLayout) this.findViewById(R.id.add_stage_layout);
		// The add-stage form starts hidden; dso_add_stage_btn shows it and refresh_stage_line
		// hides it again.
		add_stage_layout.setVisibility(View.GONE);
		
		dso_navigation_drawer_layout = (LinearLayout) this.findViewById(R.id.dso_navigation_drawer_layout);
		stages_view_layout = (LinearLayout) this.findViewById(R.id.stages_view_layout);
		attachments_view_layout = (LinearLayout) this.findViewById(R.id.attachments_view_layout);
		udf_layout = (LinearLayout) this.findViewById(R.id.udf_layout);
		dso_closing_percent_layout = (LinearLayout) this.findViewById(R.id.dso_closing_percent_layout);
		general_details_view_layout = (LinearLayout) this.findViewById(R.id.general_details_view_layout);
		general_details_btn = (LinearLayout) this.findViewById(R.id.general_details_btn);
		stages_btn = (LinearLayout) this.findViewById(R.id.stages_btn);
		attachment_btn = (LinearLayout) this.findViewById(R.id.attachment_btn);
		udf_btn = (LinearLayout) this.findViewById(R.id.udf_btn);
		dso_toggle_drawer_btn = (ImageButton) this.findViewById(R.id.dso_toggle_drawer_btn);
		dso_save_btn = (ImageButton) this.findViewById(R.id.dso_save_btn);
		dso_add_stage_btn = (ImageButton) this.findViewById(R.id.dso_add_stage_btn);
		dso_close = (ImageButton) this.findViewById(R.id.dso_close);
		dso_edit = (ImageButton) this.findViewById(R.id.dso_edit);
		stage_save_btn = (ImageButton) this.findViewById(R.id.stage_save_btn);
		// The stage save button is shown only while the add-stage form is open.
		stage_save_btn.setVisibility(View.GONE);
		
		dso_text_header = (TextView) this.findViewById(R.id.dso_text_header);
		
		dso_CardName_tv = (TextView) this.findViewById(R.id.dso_CardName_tv);
		dso_CardCode_tv = (TextView) this.findViewById(R.id.dso_CardCode_tv);
		dso_OpenDate_tv = (TextView) this.findViewById(R.id.dso_OpenDate_tv);
		dso_closing_percent_text = (TextView) this.findViewById(R.id.dso_closing_percent_text);
		
		dso_opp_name_edittext = (EditText) this.findViewById(R.id.dso_opp_name_edittext);
		dso_memo = (EditText) this.findViewById(R.id.dso_memo);
		
		dso_CardName_cv = (CardView) this.findViewById(R.id.dso_CardName_cv);
		dso_OpenDate_cv = (CardView) this.findViewById(R.id.dso_OpenDate_cv);
		
		dso_closing_progress_bar = (ProgressBar) this.findViewById(R.id.dso_closing_present_progress_bar);
		
		
		contact_person_spinner = this.findViewById(R.id.contact_person_spinner);
		sales_man_spinner = this.findViewById(R.id.sales_man_spinner);
		source_spinner = this.findViewById(R.id.source_spinner);
		// Permission flags live in the "permissions_preferences" file, and each check below treats
		// a missing key as allowed, because its default is true.
		permission_pref = mActivity.getSharedPreferences("permissions_preferences",
				Context.MODE_PRIVATE);
		
		
		// Opens the partner picker; its result comes back through set_selected_card_leads, which
		// also closes the picker.
		dso_CardName_cv.setOnClickListener(v ->
		{
			this.dialog_card_leads = new Dialog_card_leads(this.mActivity);
			dialog_card_leads.show();
		});
		
		
		// Sets DATE_SELECTED before opening the host's date picker so the date lands in the
		// open-date field.
		dso_OpenDate_cv.setOnClickListener(v ->
		{
			DATE_SELECTED = 0;
			((SalesOpportunitiesActivity) this.mActivity).showDatePickerDialog(v);
		});
		
		// Same as the open-date card, but routes the result to the stage close-date field.
		stage_close_date_cv.setOnClickListener(v ->
		{
			DATE_SELECTED = 1;
			((SalesOpportunitiesActivity) this.mActivity).showDatePickerDialog(v);
		});
		
		// Enters edit mode when the edit permission allows it: fields become enabled and the save
		// button replaces the edit button. The max sum field and the partner card stay disabled.
		dso_edit.setOnClickListener(v ->
		{
			if (!permission_pref.getBoolean("enable_sales_opportunity_edit", true))
			{
				show_snackbar(this.mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg));
			} else
			{
				this.is_edit_opp = true;
				dso_save_btn.setVisibility(View.VISIBLE);
				dso_edit.setVisibility(View.GONE);
				dso_opp_name_edittext.setEnabled(true);
				dso_OpenDate_cv.setEnabled(true);
				dso_memo.setEnabled(true);
				contact_person_spinner.setEnabled(true);
				sales_man_spinner.setEnabled(true);
				source_spinner.setEnabled(true);
				// When UDFs were already loaded, the adapter is rebuilt over the same udf_object
				// list and attached again.
				if (udf_adapter != null)
				{
					if (udf_object != null)
					{
						udf_adapter = new Udf_Opportunities_Adapter(mActivity, udf_object);
						udf_recycler.setAdapter(udf_adapter);
					}
				}
				
			}
		});
		
		// Toggles the side drawer that holds the four section buttons.
		dso_toggle_drawer_btn.setOnClickListener(v ->
		{
			if (dso_navigation_drawer_layout.getVisibility() == View.VISIBLE)
				dso_navigation_drawer_layout.setVisibility(View.GONE);
			else
				dso_navigation_drawer_layout.setVisibility(View.VISIBLE);
		});
		
		// The four section buttons each show one of the general, stages, attachments and UDF
		// panels, hide the other three and set the header. Only the stages button shows the
		// add-stage button.
		general_details_btn.setOnClickListener(v ->
		{
			dso_add_stage_btn.setVisibility(View.GONE);
			general_details_view_layout.setVisibility(View.VISIBLE);
			stages_view_layout.setVisibility(View.GONE);
			udf_layout.setVisibility(View.GONE);
			attachments_view_layout.setVisibility(View.GONE);
			dso_text_header.setText(this.mActivity.getString(R.string.sales_opportunity_details_dialog_general_details_view_tv_btn));
		});
		
		stages_btn.setOnClickListener(v ->
		{
			dso_add_stage_btn.setVisibility(View.VISIBLE);
			general_details_view_layout.setVisibility(View.GONE);
			stages_view_layout.setVisibility(View.VISIBLE);
			udf_layout.setVisibility(View.GONE);
			attachments_view_layout.setVisibility(View.GONE);
			dso_text_header.setText(this.mActivity.getString(R.string.sales_opportunity_details_dialog_stages_view_tv_btn));
			
		});
		
		attachment_btn.setOnClickListener(v ->
		{
			attachments_view_layout.setVisibility(View.VISIBLE);
			dso_add_stage_btn.setVisibility(View.GONE);
			general_details_view_layout.setVisibility(View.GONE);
			stages_view_layout.setVisibility(View.GONE);
			udf_layout.setVisibility(View.GONE);
			dso_text_header.setText(this.mActivity.getString(R.string.sales_opportunity_details_dialog_attachments_view_tv_btn));
		});
		
		udf_btn.setOnClickListener(v ->
		{
			udf_layout.setVisibility(View.VISIBLE);
			attachments_view_layout.setVisibility(View.GONE);
			dso_add_stage_btn.setVisibility(View.GONE);
			general_details_view_layout.setVisibility(View.GONE);
			stages_view_layout.setVisibility(View.GONE);
			dso_text_header.setText(this.mActivity.getString(R.string.bp_details_dialog_user_defined_fileds_view_tv_btn));
			//set UDF
			
			if (!is_udf_pressed)
			{
				// A new opportunity asks for the UDF list with id "0"; an existing one passes its
				// OpprId. The result is expected through set_opp_udf.
				if (is_new_sale_opp)
				{
					new Task_Get_Opportunity_UDF_List(this.mActivity)
							.execute("token",
									String.valueOf(0));
				} else
					new Task_Get_Opportunity_UDF_List(this.mActivity)
							.execute("token",
									String.valueOf(opportunity.getOpprId()));
				// Set right after the request, so later taps only switch panels and do not fetch
				// again.
				is_udf_pressed = true;
			}
			
		});
		
		// Replaces the main container with the add-stage form and hides the header buttons, so
		// nothing else can be saved while a stage is open.
		dso_add_stage_btn.setOnClickListener(v ->
		{
			SharedPreferences permission_pref = this.mActivity.getSharedPreferences("permissions_preferences",
					Context.MODE_PRIVATE);
			// This reads the same preferences file again under the "add" permission key; a missing
			// key allows the action.
			if (permission_pref.getBoolean("enable_sales_opportunity_add", true))
			{
				dso_text_header.setText(this.mActivity.getString(R.string.sales_opportunity_details_dialog_stages_add_new));
				add_stage_layout.setVisibility(View.VISIBLE);
				stage_save_btn.setVisibility(View.VISIBLE);
				dso_toggle_drawer_btn.setVisibility(View.GONE);
				dso_edit.setVisibility(View.GONE);
				dso_save_btn.setVisibility(View.GONE);
				sales_opportunity_details_dialog_container.setVisibility(View.GONE);
				if (opportunity != null)
				{
					stage_details_dialog_opp_line.setText(String.valueOf(line_adapter.getItemCount()));
					stage_details_dialog_opp_opprid.setText(String.valueOf(opportunity.getOpprId()));
				}
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, so 1 is added; month index 2 on day 5 gives "5/3/"
				// followed by the year, in day/month/year order.
				month = month + 1;
				String selected_date = day + "/" + month + "/" + year;
				stage_opp_opendate.setText(selected_date);
				
			} else
			{
				show_snackbar(this.mActivity.getString(R.string.permissions_settings_activity_no_pemission_msg));
			}
		});
		
		// Builds a fresh Opportunity from the form. It goes to the add task, or to the update task
		// with oppt_id when in edit mode.
		dso_save_btn.setOnClickListener(v ->
		{
			// This local opportunity shadows the field; the field keeps the originally shown
			// opportunity.
			Opportunity opportunity = new Opportunity();
			// Nothing is sent unless validateRequest passes; that method marks the first failing
			// field and returns early.
			if (validateRequest())
			{
				opportunity.setName(dso_opp_name_edittext.getText().toString());
				opportunity.setCardCode(selectedBP.getCardCode());
				opportunity.setCardName(selectedBP.getCardName());
				
				// selectedContactPerson is null after a new partner is chosen and before the
				// contact spinner reports a selection, or when the partner has no contacts; the
				// catch then leaves the contact fields unset.
				try
				{
					opportunity.setCprCode(selectedContactPerson.getContactCode());
					opportunity.setCprName(selectedContactPerson.getName());
				} catch (Exception e)
				{/*nothing*/}
				
				// selectedSaleMan comes from getActiveSalesMan, which returns an empty SalesMan
				// rather than null when no active user exists.
				opportunity.setSlpCode(selectedSaleMan.getSlpCode());
				opportunity.setSlpName(selectedSaleMan.getSlpName());
				
				opportunity.setStatus(mActivity.getString(R.string.sales_opportunity_details_dialog_opp_status_default));
				
				/*get new fields*/
				opportunity.setMaxSumLoc(Double.parseDouble(max_sum_loc.getText().toString()));
				opportunity.setOpenDate(dso_OpenDate_tv.getText().toString());
				opportunity.setMemo(dso_memo.getText().toString());
				if (selectedSource != null)
				{
					opportunity.setSourceName(selectedSource.getName());
					opportunity.setSource(selectedSource.getId());
					
				}
				
				// only UDF entries with a value are sent
				if (udf_adapter != null)
				{
					// Copies only the UDF entries whose default value is non-empty. If the UDF
					// list was never loaded, the adapter is null and new_mDataset keeps its
					// earlier value.
					mDataset = new ArrayList<>();
					new_mDataset = new ArrayList<>();
					mDataset = ((Udf_Opportunities_Adapter) udf_adapter).getDataSet();
					for (int i = 0; i < mDataset.size(); i++)
					{
						if (!mDataset.get(i).getDefaultValue().isEmpty())
							new_mDataset.add(mDataset.get(i));
					}
				}
				// is_edit_opp is set only by the edit button, so a dialog opened with flag 0
				// always takes the add path.
				if (!is_edit_opp)
				{
					new Task_Add_Sales_Opportunity(this.mActivity, opportunity, new_mDataset).execute("token");
				} else
				{
					opportunity.setOpprId(oppt_id);
					new Task_Update_Sales_Opportunity(this.mActivity, opportunity, new_mDataset).execute("token");
				}
			}
		});
		
		// Validates the stage form in order (step chosen, close date set, max sum present and
		// above 0, weighted sum present and above 0) and stops at the first failure. If all pass,
		// it sends the stage as string arguments.
		stage_save_btn.setOnClickListener(v ->
		{
			String step_stage_WtSumLoc = stage_WtSumLoc_et.getText().toString();
			String step_stage_MaxSumLoc = stage_MaxSumLoc_et.getText().toString();
			String step_stage_transaction_number = stage_details_dialog_opp_line.getText().toString();
			
			String step_stage_start_date = stage_opp_opendate.getText().toString();
			String step_stage_close_date = stage_close_date_tv.getText().toString();
			
			// selected_steps is set only by the step spinner, which is filled when setOppExtraData
			// runs in mode 1.
			if (selected_steps == null)
			{
				show_snackbar(this.mActivity.getString(R.string.required_field_error_massage));
				return;
			}
			// Taken from the selected step as a whole percent, so a 60% step reads as 60.
			int step_stage_progress_bar = (new Double(selected_steps.getCloPrcnt()).intValue());
			String step_stage_opp_id = stage_details_dialog_opp_opprid.getText().toString();
			
			// The step's id and name go into the request as the stage step.
			int step_stage_step_spinner = selected_steps.getId();
			String step_stage_step_spinner_name = selected_steps.getName();
			
			// The stage sales-man spinner writes to selectedStageSaleMan, which is kept apart
			// from the opportunity's sales man.
			int step_stage_sales_man_spinner = selectedStageSaleMan.getSlpCode();
			String step_stage_sales_man_spinner_name = selectedStageSaleMan.getSlpName();
			// The close date is set only through the date picker, so an empty label means no date
			// was picked.
			if (stage_close_date_tv.getText().toString().isEmpty())
			{
				stage_close_date_tv.setError(this.mActivity.getString(R.string.required_field_error_massage));
				return;
			} else if (step_stage_MaxSumLoc == null || step_stage_MaxSumLoc.isEmpty())
			{
				stage_MaxSumLoc_et.setError(this.mActivity.getString(R.string.required_field_error_massage));
				return;
				
			} else if (Double.valueOf(step_stage_MaxSumLoc) <= 0)
			{
				stage_MaxSumLoc_et.setError(this.mActivity.getString(R.string.non_negative_field_error_massage));
				return;
				
			} else if (step_stage_WtSumLoc == null || step_stage_WtSumLoc.isEmpty())
			{
				stage_WtSumLoc_et.setError(this.mActivity.getString(R.string.required_field_error_massage));
				return;
				
			} else if (Double.valueOf(step_stage_WtSumLoc) <= 0)
			{
				stage_WtSumLoc_et.setError(this.mActivity.getString(R.string.non_negative_field_error_massage));
				return;
				
			}
			
			OpportunityLine opportunityLine = new OpportunityLine();
			
			// The opportunity id and line number are parsed back from the labels set when the form
			// opened.
			opportunityLine.setOpprId(Integer.valueOf(step_stage_opp_id));
			opportunityLine.setLine(Integer.valueOf(step_stage_transaction_number));
			opportunityLine.setOpenDate(step_stage_start_date);
			opportunityLine.setCloseDate(step_stage_close_date);
			opportunityLine.setSlpCode(step_stage_sales_man_spinner);
			opportunityLine.setSlpName(step_stage_sales_man_spinner_name);
			opportunityLine.setStep_Id(step_stage_step_spinner);
			opportunityLine.setStep_Descript(step_stage_step_spinner_name);
			opportunityLine.setClosePrcnt(step_stage_progress_bar);
			opportunityLine.setMaxSumLoc(Double.valueOf(step_stage_MaxSumLoc));
			opportunityLine.setWtSumLoc(Double.valueOf(step_stage_WtSumLoc));
			
			
			// The eleven strings are positional, so swapping two changes which value sits at each
			// index of the request.
			new Task_Add_Opportunity_Stage_Line(this.mActivity)
					.execute(step_stage_close_date, String.valueOf(step_stage_progress_bar), step_stage_transaction_number,
							step_stage_MaxSumLoc, step_stage_start_date, step_stage_opp_id,
							String.valueOf(step_stage_sales_man_spinner), step_stage_sales_man_spinner_name,
							step_stage_step_spinner_name, String.valueOf(step_stage_step_spinner), step_stage_WtSumLoc);
			
		});
		
		
		// The Room handler is created here, after the listeners that use it are attached but
		// before any of them can fire.
		generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
		contactPerson_list = new ArrayList<>();
		
		sales_man_list = new ArrayList<>();
		
		// Both sales man spinners share this one adapter over the same list, so a position means
		// the same SalesMan in either spinner.
		sales_man_list = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
		ArrayAdapter<SalesMan> sales_man_adapter = new ArrayAdapter<SalesMan>(mActivity, android.R.layout.simple_spinner_item, sales_man_list);
		sales_man_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sales_man_spinner.setAdapter(sales_man_adapter);
		stage_sales_man_spinner.setAdapter(sales_man_adapter);
		
		// The stage sales man starts equal to the opportunity's, and each spinner's listener then
		// updates only its own field.
		selectedSaleMan = getActiveSalesMan();
		selectedStageSaleMan = selectedSaleMan;
		if (selectedSaleMan != null)
			for (int i = 0; i < sales_man_list.size(); i++)
			{
				// The loop does not break, so if several entries share the SlpCode, the last one
				// is selected.
				if (selectedSaleMan.getSlpCode() == sales_man_list.get(i).getSlpCode())
				{
					sales_man_spinner.setSelection(i);
					stage_sales_man_spinner.setSelection(i);
				}
			}
		
		sales_man_spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
			{
				selectedSaleMan = sales_man_list.get(position);
			}
			
			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {}
		});
		stage_sales_man_spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
			{
				selectedStageSaleMan = sales_man_list.get(position);
			}
			
			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {}
		});
		
		
		// Closes the dialog without saving; any open add-stage form is dropped with it.
		dso_close.setOnClickListener(v ->
		{
			this.dismiss();
		});
	}
	
	
	/**
	 * Shows a long Snackbar on the dialog's own window, so it draws above the dialog and not
	 * behind it on the activity. Message and action text are white.
	 */
	private void show_snackbar(String text)
	{
		Snackbar snackbar =
				Snackbar.make(getWindow().getDecorView(), text,
						Snackbar.LENGTH_LONG);
		
		View snackbarView = snackbar.getView();
		TextView textView = snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.setActionTextColor(Color.WHITE);
		snackbar.show();
	}
	
	/**
	 * Replaces the business partner and reloads its contacts. selectedContactPerson is cleared
	 * until the spinner reports a selection from the new list.
	 */
	public void setSelectedBPCard(BPCard selectedBPCard)
	{
		this.selectedBP = selectedBPCard;
		// Cleared so the save does not send a contact that belongs to the previous partner.
		selectedContactPerson = null;
		dso_CardName_tv.setText(selectedBPCard.getCardName());
		dso_CardCode_tv.setText(selectedBPCard.getCardCode());
		
		
		contactPersonList = new ContactPersonList();
		contactPersonList.setContactPerson_list((ArrayList<ContactPerson>)
				generalRoomHandler.getContactsByCardCode(0, selectedBPCard.getCardCode()));
		contactPerson_list = contactPersonList.getContactPersonList();
		ArrayAdapter<ContactPerson> adapter = new ArrayAdapter<ContactPerson>(mActivity, android.R.layout.simple_spinner_item, contactPerson_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contact_person_spinner.setAdapter(adapter);
		
		
		contact_person_spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
			{
				selectedContactPerson = contactPerson_list.get(position);
			}
			
			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Writes the picked date to the field chosen by DATE_SELECTED; any other value ignores the
	 * date.
	 */
	public void setSelectedDate(String selected_date)
	{
		switch (DATE_SELECTED)
		{
			case (0):
			{
				dso_OpenDate_tv.setText(selected_date);
				break;
			}
			case (1):
			{
				stage_close_date_tv.setText(selected_date);
				break;
			}
		}
	}
	
	/**
	 * Fills the source spinner, and in mode 1 also the step spinner, from a JSON object with a
	 * "source_list" array and, for mode 1, a "step_list" array. Each element is parsed by
	 * SalesOppSource.parcelJSONObject.
	 */
	public void setOppExtraData(String data)
	{
		switch (OPP_EXTRA_DATA)
		{
			case (0):
			{
				// A new list replaces the old one, so earlier sources are dropped before parsing.
				source_list = new ArrayList<>();
				
				// On a JSONException the list keeps the items parsed before the error, and the
				// spinner is still set from it.
				try
				{
					JSONObject jsonObject = new JSONObject(data);
					JSONArray jsonArray = jsonObject.getJSONArray("source_list");
					for (int i = 0; i < jsonArray.length(); i++)
					{
						SalesOppSource salesOppSource = new SalesOppSource();
						salesOppSource.parcelJSONObject(jsonArray.get(i).toString());
						source_list.add(salesOppSource);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				adapter = new ArrayAdapter<SalesOppSource>(mActivity, android.R.layout.simple_spinner_item, source_list);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				source_spinner.setAdapter(adapter);
				// The first spinner callback sets selectedSource to item 0, which lets
				// validateRequest pass without a user choice when the list is not empty.
				source_spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
					{
						selectedSource = source_list.get(position);
					}
					
					@Override
					public void onNothingSelected(android.widget.AdapterView<?> parent) {}
				});
				break;
			}
			/*existing opportunity*/
			case (1):
			{
				// The step list is parsed from the same JSON string as the sources, in its own
				// try, so a missing "step_list" does not stop the sources from loading.
				step_list = new ArrayList<>();
				
				try
				{
					JSONObject json_step_list = new JSONObject(data);
					JSONArray jsonArray = json_step_list.getJSONArray("step_list");
					for (int i = 0; i < jsonArray.length(); i++)
					{
						SalesOppSource SalesOppSource_step = new SalesOppSource();
						SalesOppSource_step.parcelJSONObject(jsonArray.get(i).toString());
						step_list.add(SalesOppSource_step);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				ArrayAdapter<SalesOppSource> step_spinner_adapter = new ArrayAdapter<SalesOppSource>(mActivity, android.R.layout.simple_spinner_item, step_list);
				step_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				stage_step_spinner.setAdapter(step_spinner_adapter);
				stage_step_spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
					{
						selected_steps = step_list.get(position);
						// The label shows the raw double, such as "60.0%", while the bar uses the
						// truncated int.
						stage_closing_percent_text.setText(String.valueOf(selected_steps.getCloPrcnt()) + "%");
						int progress_bar = (new Double(selected_steps.getCloPrcnt()).intValue());
						// The bar's maximum here is 1000 and progress is percent times 10: 60%
						// gives 600 of 1000.
						stage_progress_bar.setMax(1000);
						
						ObjectAnimator animation = ObjectAnimator.ofInt(stage_progress_bar, "progress", stage_progress_bar.getProgress(), progress_bar * 10);
						animation.setDuration(1000);
						animation.setInterpolator(new DecelerateInterpolator());
						animation.start();
					}
					
					@Override
					public void onNothingSelected(android.widget.AdapterView<?> parent) {}
				});
				
				/*sources spinner*/
				source_list = new ArrayList<>();
				try
				{
					JSONObject json_step_list = new JSONObject(data);
					JSONArray jsonArray = json_step_list.getJSONArray("source_list");
					for (int i = 0; i < jsonArray.length(); i++)
					{
						SalesOppSource source = new SalesOppSource();
						source.parcelJSONObject(jsonArray.get(i).toString());
						source_list.add(source);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				adapter = new ArrayAdapter<SalesOppSource>(mActivity, android.R.layout.simple_spinner_item, source_list);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				source_spinner.setAdapter(adapter);
				// Selects the source that matches the opportunity's stored id; with no match, the
				// spinner stays on position 0 and that source becomes selectedSource.
				if (source_id_spinner != -1)
				{
					for (int i = 0; i < source_list.size(); i++)
					{
						if (source_id_spinner == source_list.get(i).getId())
						{
							source_spinner.setSelection(i);
						}
					}
				}
				source_spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
					{
						selectedSource = source_list.get(position);
					}
					
					@Override
					public void onNothingSelected(android.widget.AdapterView<?> parent) {}
				});
				
				break;
			}
		}
	}
	
	/**
	 * Checks the opportunity form in a fixed order (partner, max sum, open date, source) and
	 * returns false at the first failure after flagging it.
	 */
	private boolean validateRequest()
	{
		// The partner must have a non-empty code and name; both text views get the error and the
		// general details button flashes red.
		if (selectedBP == null ||
				selectedBP.getCardCode() == null || selectedBP.getCardCode().isEmpty() ||
				selectedBP.getCardName() == null || selectedBP.getCardName().isEmpty())
		{
			dso_CardName_tv.setError(mActivity.getString(R.string.required_field_error_massage));
			dso_CardCode_tv.setError(mActivity.getString(R.string.required_field_error_massage));
			start_color_animation(general_details_btn);
			return false;
		}
		// The max sum must be present and above 0, so 0 or -5 gets the non-negative error.
		String max = max_sum_loc.getText().toString();
		if (max == null || max.isEmpty())
		{
			max_sum_loc.setError(mActivity.getString(R.string.required_field_error_massage));
			return false;
			
		} else if (Double.parseDouble(max) <= 0)
		{
			max_sum_loc.setError(mActivity.getString(R.string.non_negative_field_error_massage));
			return false;
			
		}
		// getText().toString() does not return null, so only an empty open date fails here.
		if (dso_OpenDate_tv.getText().toString() == null || dso_OpenDate_tv.getText().toString().isEmpty())
		{
			dso_OpenDate_tv.setError(mActivity.getString(R.string.required_field_error_massage));
			start_color_animation(general_details_btn);
			return false;
		}
		// selectedSource is set only by the source spinner, so this fails until setOppExtraData
		// has filled it.
		if (selectedSource == null)
		{
			show_snackbar(mActivity.getString(R.string.sales_opportunities_activity_source_required_error));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Flashes the given layout's background to red and back to draw the eye to the section with
	 * the error.
	 */
	private void start_color_animation(LinearLayout general_details_btn)
	{
		// Animates the "backgroundColor" property from the view's solid color to red.
		ObjectAnimator anim = ObjectAnimator.ofInt(general_details_btn, "backgroundColor",
				general_details_btn.getSolidColor(), Color.RED);
		anim.setDuration(1000);
		// ArgbEvaluator blends each color channel on its own; without it the color ints would be
		// interpolated as plain numbers, passing through unrelated colors.
		anim.setEvaluator(new ArgbEvaluator());
		// One repeat in REVERSE mode makes two one-second legs, red and back, ending on the start
		// color.
		anim.setRepeatCount(1);
		anim.setRepeatMode(ValueAnimator.REVERSE);
		anim.start();
	}
	
	/**
	 * Parses a UDF response into udf_object and attaches a new Udf_Opportunities_Adapter. An error
	 * code other than 0 shows an alert instead.
	 */
	public void set_opp_udf(String json)
	{
		// The literal "Fail" is treated as no data, and udf_object and the adapter keep their
		// earlier values.
		if (json.equals("Fail"))
			return;
		udf_object = new ArrayList<>();
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			// Reads the "Error" object first; if it is missing, getJSONObject throws and the catch
			// returns with nothing shown.
			int ErrorCode = (jsonObject.getJSONObject("Error").getInt("ErrorCode"));
			String ErrorMessage = (jsonObject.getJSONObject("Error").getString("ErrorMessage"));
			if (ErrorCode != 0)
			{
				this.show_alert_dialog(R.drawable.ic_info_outline_black_24dp, "ErrorCode: " + ErrorCode, ErrorMessage);
				return;
			}
			
			JSONArray jsonArray = jsonObject.getJSONArray("udf_list");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				UDFObject o = new UDFObject();
				o.parcelJSONObject(jsonArray.get(i).toString());
				udf_object.add(o);
			}
			// udf_adapter becomes non-null only here, which is what the save and edit paths check
			// before reading UDFs.
			udf_adapter = new Udf_Opportunities_Adapter(mActivity, udf_object);
			udf_recycler.setAdapter(udf_adapter);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a single OK button that just dismisses the alert.
	 */
	private void show_alert_dialog(int icon, String title, String error)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setIcon(icon)
				.setTitle(title)
				.setMessage(error)
				.setPositiveButton(android.R.string.ok, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Returns the last SalesMan marked active in the local password list, or an empty new SalesMan
	 * when none is active or the list is null, so the result is never null.
	 */
	private SalesMan getActiveSalesMan()
	{
		users_list = new ArrayList<>();
		SalesMan sman = new SalesMan();
		// The handler is created on first use and kept for later calls.
		if (handler == null)
		{
			handler = new LastDocumentHandler(mActivity);
		}
		users_list = (ArrayList<SalesMan>) handler.getSalesManPasswordList();
		if (users_list != null)
		{
			for (int i = 0; i < users_list.size(); i++)
			{
				// The loop does not break, so with several active users the last one wins.
				if (users_list.get(i).isActiveUser())
				{
					sman = users_list.get(i);
				}
			}
		}
		return sman;
	}
	
	/**
	 * Starts a reload of the stage list only for an existing opportunity; a new one has no id to
	 * query.
	 */
	public void stage_line_finished()
	{
		if (opportunity != null)
		{
			new Task_Get_Sales_Opportunity_Stage_List(this.mActivity).execute("token", String.valueOf(opportunity.getOpprId()));
		}
	}
	
	/**
	 * Shows the new stage list and reverses what dso_add_stage_btn did: the form and its save
	 * button hide, and the main container and drawer toggle return.
	 */
	public void refresh_stage_line(ArrayList<OpportunityLine> opp_lines)
	{
		line_adapter = new SalesOpportunityLinesAdapter(this.mActivity, opp_lines);
		opp_lines_recycler.setAdapter(line_adapter);
		add_stage_layout.setVisibility(View.GONE);
		stage_save_btn.setVisibility(View.GONE);
		dso_toggle_drawer_btn.setVisibility(View.VISIBLE);
		// Brings back the save button when editing, or the edit button otherwise, matching the
		// state before the stage form opened.
		if (is_edit_opp)
			dso_save_btn.setVisibility(View.VISIBLE);
		else
			dso_edit.setVisibility(View.VISIBLE);
		sales_opportunity_details_dialog_container.setVisibility(View.VISIBLE);
		dso_text_header.setText(mActivity.getString(R.string.sales_opportunity_details_dialog_stages_view_tv_btn));
		// After the snackbar, the host activity's opportunity list is reloaded so it shows the new
		// stage.
		show_snackbar(mActivity.getString(R.string.sales_opportunities_stage_line_added));
		((SalesOpportunitiesActivity) this.mActivity).executeTaskGetSalesOpportunities();
	}
	
	/**
	 * True while editing or for a new opportunity, meaning the form is open for input; false for a
	 * read-only existing one.
	 */
	public boolean is_edit_opportunity()
	{
		if (is_edit_opp)
			return true;
		if (is_new_opp)
			return true;
		return false;
	}
	
	/**
	 * Closes the partner picker if it is showing, then replaces the partner and reloads its
	 * contacts, the same way setSelectedBPCard does.
	 */
	public void set_selected_card_leads(BPCard selected_bp_card)
	{
		if (this.dialog_card_leads != null && this.dialog_card_leads.isShowing())
		{
			this.dialog_card_leads.dismiss();
		}
		// Replacing selectedBP also changes the card code and name that the next save sends.
		this.selectedBP = selected_bp_card;
		selectedContactPerson = null;
		dso_CardName_tv.setText(selected_bp_card.getCardName());
		dso_CardCode_tv.setText(selected_bp_card.getCardCode());
		
		
		contactPersonList = new ContactPersonList();
		contactPersonList.setContactPerson_list((ArrayList<ContactPerson>)
				generalRoomHandler.getContactsByCardCode(0, selected_bp_card.getCardCode()));
		contactPerson_list = contactPersonList.getContactPersonList();
		ArrayAdapter<ContactPerson> adapter = new ArrayAdapter<ContactPerson>(mActivity, android.R.layout.simple_spinner_item, contactPerson_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contact_person_spinner.setAdapter(adapter);
		
		
		contact_person_spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id)
			{
				selectedContactPerson = contactPerson_list.get(position);
			}
			
			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {}
		});
	}
	
	
}
