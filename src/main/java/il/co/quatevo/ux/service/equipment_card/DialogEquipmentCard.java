/*
 * Shows a dialog for adding or editing one equipment card. An EquipmentCard passed in the
 * arguments under "equipmentCard" fills the form; without one, a blank card is created and the
 * service-call and address tabs are hidden. A side drawer switches between four content panels,
 * and the UDF panel loads its fields through TaskGetEquipmentCardUDF, whose reply arrives in
 * onEquipmentCardUDFFinished. Saving copies the form into the shared mEquipmentCard and passes it
 * to Task_Add_Or_Update_Equipment_Card; that task's callback dismisses this dialog and, through
 * onDismiss, the EquipmentCardFragment. Tapping a listed service call fetches it by ID and opens
 * it in DialogServiceCall.
 */
package il.co.quatevo.ux.service.equipment_card;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.old_lib.objects.EquipmentCard;
import il.co.quatevo.old_lib.objects.ServiceCall;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.service_call.TaskGetEquipmentCardUDF;
import il.co.quatevo.old_lib.tasks.service_call.TaskGetServiceCallList;
import il.co.quatevo.old_lib.tasks.service_call.Task_Add_Or_Update_Equipment_Card;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.service.service_call.DialogServiceCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both task callbacks so the save task and the UDF task can report back to this same
 * dialog instance.
 */
public class DialogEquipmentCard extends DialogFragment implements Task_Add_Or_Update_Equipment_Card.Post_Run_Callback, TaskGetEquipmentCardUDF.Callback {

    /**
     * Holds the card being edited. It is null only until initializeView finishes; after that it is
     * either the card from the arguments or a new empty one, so save and the UDF tab always have a
     * card to work on.
     */
    private EquipmentCard mEquipmentCard;
    /**
     * Holds the service calls of an existing card, sorted newest ID first.
     * EquipmentServiceCallAdapter reads rows from this list by position, so it must be set before
     * that adapter is attached.
     */
    private ArrayList<EquipmentCard.BPServiceCallsList> mDataSet;
    private TextView  block, building, city, country, county,state, street, streetNo, territory,zip,
             equipment_card_bp_code,
             equipment_card_bp_name, equipment_card_item_code,
            equipment_card_item_name,
            equipment_card_previous_sn,
            equipment_card_new_sn,
            equipment_card_status
         ;

    //    Recycler
    private RecyclerView mRecyclerView, mRecyclerUDF;
    /**
     * Status code of the current spinner choice, one of "A", "R", "T", "L" or "I". save writes it
     * to the card.
     */
    private String mStatusCode;
    private EditText  et_serial_num, et_mfr_serial_num;
    private Spinner equipment_status_spinner;

    //    Drawer views
    private LinearLayout toggle_drawer;
    private TextView drawer_main, drawer_service_call, drawer_address, drawer_udf;
    private LinearLayout content_drawer_main, drawer_content_service_call, drawer_content_address, drawer_content_udf;

    /**
     * Returns a dialog without arguments, which opens in add mode. To edit a card, the caller must
     * set a Bundle holding the card under "equipmentCard" before showing the dialog.
     */
    public static DialogEquipmentCard newInstance() {
        return new DialogEquipmentCard();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The card has to be read here, before initializeView runs, because both the header text
        // and the visibility of the drawer tabs depend on whether it is null.
        if (getArguments() != null) {
            mEquipmentCard = (EquipmentCard) getArguments().getSerializable("equipmentCard");
        }

        // Keeps the soft keyboard closed when the dialog first appears, even though the layout
        // contains EditText fields.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        View view = inflater.inflate(R.layout.dialog_add_or_update_equipment_service_call, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views exist only after inflation, so all lookups and listeners are set up here rather
        // than in onCreateView.
        initializeView(view);
    }

    private void initializeView(View view) {
        // initializeDrawer must run while mEquipmentCard can still be null, because it hides tabs
        // for a new card. The else branch at the end of this method replaces null with a fresh
        // card.
        initializeDrawer(view);

        TextView dialog_header = view.findViewById(R.id.dialog_header);
        dialog_header.setText(getString(mEquipmentCard != null ? R.string.equipment_card_edit : R.string.equipment_card_add));

        et_mfr_serial_num = view.findViewById(R.id.et_mfr_serial_num);
        et_serial_num = view.findViewById(R.id.et_serial_num);
        equipment_status_spinner = view.findViewById(R.id.equipment_status_spinner);
        equipment_card_bp_name = view.findViewById(R.id.equipment_card_bp_name);
        equipment_card_bp_code = view.findViewById(R.id.equipment_card_bp_code);
        equipment_card_item_name = view.findViewById(R.id.equipment_card_item_name);
        equipment_card_item_code = view.findViewById(R.id.equipment_card_item_code);
        equipment_card_status = view.findViewById(R.id.equipment_card_status);
        equipment_card_previous_sn = view.findViewById(R.id.equipment_card_previous_sn);
        equipment_card_new_sn = view.findViewById(R.id.equipment_card_new_sn);
        block = view.findViewById(R.id.equipment_card_block);
        building = view.findViewById(R.id.equipment_card_building);
        city = view.findViewById(R.id.equipment_card_city);
        country = view.findViewById(R.id.equipment_card_country);
        county = view.findViewById(R.id.equipment_card_county);
        state = view.findViewById(R.id.equipment_card_state);
        street = view.findViewById(R.id.equipment_card_street);
        streetNo = view.findViewById(R.id.equipment_card_streetNo);
        territory = view.findViewById(R.id.equipment_card_territory);
        zip = view.findViewById(R.id.equipment_card_zip);

        // The order of this list defines the spinner positions, so index 0 is "A" and index 4 is
        // "I". getStatus maps the same five codes to the same strings; a new status has to be
        // added in both places.
        List<EquipmentCard.StatusCard> statuses = new ArrayList<>();
        statuses.add(new EquipmentCard.StatusCard(getString(R.string.equipment_card_status_active), "A"));
        statuses.add(new EquipmentCard.StatusCard(getString(R.string.equipment_card_status_returned), "R"));
        statuses.add(new EquipmentCard.StatusCard(getString(R.string.equipment_card_status_terminated), "T"));
        statuses.add(new EquipmentCard.StatusCard(getString(R.string.equipment_card_status_loaned), "L"));
        statuses.add(new EquipmentCard.StatusCard(getString(R.string.equipment_card_status_in_lab), "I"));

        ArrayAdapter<EquipmentCard.StatusCard> adapter = new ArrayAdapter<EquipmentCard.StatusCard>(getActivity(),
                android.R.layout.simple_list_item_1,
                statuses);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equipment_status_spinner.setAdapter(adapter);
        equipment_status_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter item at the selected position gives the code. For example, position
                // 3 gives "L", and save later writes that code to the card.
                EquipmentCard.StatusCard statusCard = adapter.getItem(i);
                mStatusCode = statusCard.statusCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.equipment_service_call_recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerUDF = (RecyclerView) view.findViewById(R.id.equipment_service_call_udf_recycler);
        mRecyclerUDF.setHasFixedSize(true);
        mRecyclerUDF.setLayoutManager(new LinearLayoutManager(getActivity()));

        // One button opens and closes the drawer. Each tab in the drawer also calls toggleDrawer
        // after switching panels, so picking a tab closes the drawer.
        view.findViewById(R.id.drawer_equipment_card).setOnClickListener(v -> toggleDrawer());

        view.findViewById(R.id.save_equipment_card).setOnClickListener(v -> save());

        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());

        // The picker callback fills only the visible name and code views. The card itself is
        // updated from these views when save runs.
        view.findViewById(R.id.equipment_card_select_bp).setOnClickListener(v -> new DialogSelectBPCard(getActivity(), card -> {
            equipment_card_bp_name.setText(card.getCardName());
            equipment_card_bp_code.setText(card.getCardCode());
        }).show());

        view.findViewById(R.id.equipment_card_select_item).setOnClickListener(v -> new DialogSelectItem(getActivity(), item -> {
            equipment_card_item_name.setText(item.getItemName());
            equipment_card_item_code.setText(item.getItemCode());
        }).show());

        // Edit mode: the existing card's values are copied into the form and its service-call list
        // is attached.
        if (mEquipmentCard != null) {
            // Finds the spinner position whose code matches the card's status and selects it,
            // which also updates mStatusCode through the listener. If no code matches, the spinner
            // keeps its first entry, "A".
            for (int i = 0; i < statuses.size(); i++) {
                if (mEquipmentCard.getStatus().equals(statuses.get(i).statusCode)) {
                    equipment_status_spinner.setSelection(i);
                    break;
                }
            }

            et_mfr_serial_num.setText(mEquipmentCard.getMnfNumber());
            et_serial_num.setText(mEquipmentCard.getSerialNumber());
            equipment_card_bp_name.setText(mEquipmentCard.getCardName());
            equipment_card_bp_code.setText(mEquipmentCard.getCardCode());
            equipment_card_item_name.setText(mEquipmentCard.getItemName());
            equipment_card_item_code.setText(mEquipmentCard.getItemCode());
            equipment_card_status.setText(getStatus(mEquipmentCard.getStatus()));
            equipment_card_previous_sn.setText(String.valueOf(mEquipmentCard.getReplacedByIns()));
            equipment_card_new_sn.setText(String.valueOf(mEquipmentCard.getReplaceIns()));
            block.setText(mEquipmentCard.getBlock());
            building.setText(mEquipmentCard.getBuilding());
            city.setText(mEquipmentCard.getCity());
            country.setText(mEquipmentCard.getCountry());
            county.setText(mEquipmentCard.getCounty());
            state.setText(mEquipmentCard.getState());
            street.setText(mEquipmentCard.getStreet());
            streetNo.setText(mEquipmentCard.getStreetNo());
            territory.setText(String.valueOf(mEquipmentCard.getTerritory()));
            zip.setText(mEquipmentCard.getZip());

            // The service-call adapter is attached only in edit mode, which is the only case where
            // mDataSet is filled.
            setRecyclerAdapter(mEquipmentCard);

        } else
            mEquipmentCard = new EquipmentCard();
    }

    /**
     * Takes the card's service-call list, sorts it by callID in descending order and shows it. For
     * example, IDs 5, 12 and 8 are listed as 12, 8, 5.
     */
    private void setRecyclerAdapter(EquipmentCard equipmentCard) {
        mDataSet = equipmentCard.getBpServiceCallsLists();

        Collections.sort(mDataSet, (o1, o2) -> Integer.compare(o2.callID, o1.callID));

        mRecyclerView.setAdapter(new EquipmentServiceCallAdapter());
    }

    /**
     * Turns a one-letter status code into its display string. An unknown code gives an empty
     * string, so the status view is left blank.
     */
    private String getStatus(String status) {
        switch (status) {
            case "A":
                return getString(R.string.equipment_card_status_active);
            case "R":
                return getString(R.string.equipment_card_status_returned);
            case "T":
                return getString(R.string.equipment_card_status_terminated);
            case "L":
                return getString(R.string.equipment_card_status_loaned);
            case "I":
                return getString(R.string.equipment_card_status_in_lab);
            default:
                return "";
        }
    }



    /**
     * Sets up the drawer: it starts closed, only the main panel is shown, and each tab reveals
     * exactly one of the four content panels.
     */
    private void initializeDrawer(View view) {
        toggle_drawer = view.findViewById(R.id.toggle_drawer);
        toggle_drawer.setVisibility(View.GONE);

        drawer_main = (TextView) view.findViewById(R.id.drawer_main);
        drawer_service_call = (TextView) view.findViewById(R.id.drawer_service_call);
        drawer_address = (TextView) view.findViewById(R.id.drawer_address);
        drawer_udf = (TextView) view.findViewById(R.id.drawer_udf);

        // A new card has no service calls and no address data yet, so these two tabs are hidden in
        // add mode.
        if (mEquipmentCard == null) {
            drawer_service_call.setVisibility(View.GONE);
            drawer_address.setVisibility(View.GONE);
        }

        content_drawer_main = (LinearLayout) view.findViewById(R.id.content_drawer_main);
        drawer_content_service_call = (LinearLayout) view.findViewById(R.id.drawer_content_service_call);
        drawer_content_address = (LinearLayout) view.findViewById(R.id.drawer_content_address);
        drawer_content_udf = (LinearLayout) view.findViewById(R.id.drawer_content_udf);

        content_drawer_main.setVisibility(View.VISIBLE);
        drawer_content_service_call.setVisibility(View.GONE);
        drawer_content_address.setVisibility(View.GONE);
        drawer_content_udf.setVisibility(View.GONE);

        // Each tab listener hides the other three panels before closing the drawer, so exactly one
        // panel is visible at any time.
        drawer_main.setOnClickListener(v1 -> {

            content_drawer_main.setVisibility(View.VISIBLE);
            drawer_content_service_call.setVisibility(View.GONE);
            drawer_content_address.setVisibility(View.GONE);
            drawer_content_udf.setVisibility(View.GONE);
            toggleDrawer();
        });

        drawer_service_call.setOnClickListener(v1 -> {
            content_drawer_main.setVisibility(View.GONE);
            drawer_content_service_call.setVisibility(View.VISIBLE);
            drawer_content_address.setVisibility(View.GONE);
            drawer_content_udf.setVisibility(View.GONE);
            toggleDrawer();
        });
        drawer_address.setOnClickListener(v1 -> {
            content_drawer_main.setVisibility(View.GONE);
            drawer_content_service_call.setVisibility(View.GONE);
            drawer_content_address.setVisibility(View.VISIBLE);
            drawer_content_udf.setVisibility(View.GONE);
            toggleDrawer();
        });
        drawer_udf.setOnClickListener(v1 -> {
            content_drawer_main.setVisibility(View.GONE);
            drawer_content_service_call.setVisibility(View.GONE);
            drawer_content_address.setVisibility(View.GONE);
            drawer_content_udf.setVisibility(View.VISIBLE);
            // Starts a new UDF request each time this tab is clicked. mEquipmentCard is already
            // non-null here, because initializeView has run, and its insId is sent as text. The
            // reply replaces the UDF adapter in onEquipmentCardUDFFinished.
            new TaskGetEquipmentCardUDF(getActivity(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mEquipmentCard != null ? Integer.valueOf(mEquipmentCard.getInsId()) : null));
            toggleDrawer();
        });
    }

    /**
     * Copies the editable fields from the form into mEquipmentCard, trimming the text, and sends
     * it to the add-or-update task. The address and replacement serial views are filled only for
     * display and are not read here.
     */
    private void save() {
        mEquipmentCard.setMnfNumber(et_mfr_serial_num.getText().toString().trim());
        mEquipmentCard.setSerialNumber(et_serial_num.getText().toString().trim());
        mEquipmentCard.setCardName(equipment_card_bp_name.getText().toString().trim());
        mEquipmentCard.setCardCode(equipment_card_bp_code.getText().toString().trim());
        mEquipmentCard.setItemName(equipment_card_item_name.getText().toString().trim());
        mEquipmentCard.setItemCode(equipment_card_item_code.getText().toString().trim());
        mEquipmentCard.setStatus(mStatusCode);

        // UDF values are taken only if the UDF tab has been opened and its adapter exists.
        // Otherwise the card keeps whatever UDF data it already had.
        if (mRecyclerUDF != null && mRecyclerUDF.getAdapter() != null) {
            ArrayList<DocumentUDF> documentUdfs = ((UDFDocumentAdapter) mRecyclerUDF.getAdapter()).getDataSet();
            if (documentUdfs != null) {
                mEquipmentCard.setDocumentUDF(documentUdfs);
            }
        }

        // The task runs on the thread pool and reports back through
        // on_Add_Or_Update_Equipment_Finished.
        new Task_Add_Or_Update_Equipment_Card(getActivity(), this, mEquipmentCard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void on_Add_Or_Update_Equipment_Finished(String response) {
        if (getActivity() != null) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.equipment_card_saved_successfully));
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        if (getActivity() != null) {
            EquipmentCardFragment equipmentCardFragment = (EquipmentCardFragment) getActivity().getSupportFragmentManager().findFragmentByTag(EquipmentCardFragment.class.getSimpleName());
            if (equipmentCardFragment != null)
                equipmentCardFragment.dismiss();
        }
    }

    /**
     * The drawer's visibility is its open or closed state. When opening, it is made visible first
     * so the slide-in animation can be seen. When closing, it stays visible while the slide-out
     * plays and is set to GONE only in onAnimationEnd.
     */
    void toggleDrawer() {
        if (toggle_drawer.getVisibility() == View.GONE) {
            Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_in);
            toggle_drawer.setVisibility(View.VISIBLE);
            toggle_drawer.startAnimation(slideIn);
        } else {
            Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_out);
            toggle_drawer.startAnimation(slideOut);
            // Hide the drawer once the slide-out animation is done
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    toggle_drawer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }


//    Recycler view -----------------------------------------------------------------------------------
    class EquipmentServiceCallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Has no state of its own; it reads rows straight from the dialog's mDataSet field.
         */
        public EquipmentServiceCallAdapter() {

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EquipmentServiceCallAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_equipment_service_call, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // The cast is valid because onCreateViewHolder only ever creates this adapter's own
            // ViewHolder type.
            EquipmentServiceCallAdapter.ViewHolder holder = (EquipmentServiceCallAdapter.ViewHolder) viewHolder;
            holder.subject.setText(mDataSet.get(position).subject);
            holder.createDate.setText(mDataSet.get(position).createDate);
            holder.callId.setText(String.valueOf(mDataSet.get(position).callID));
            holder.cardName.setText(String.valueOf(mDataSet.get(position).custmrName));
        }

        @Override
        public int getItemCount() {
            // mDataSet is read directly, so the list must already be assigned when this adapter is
            // attached, as setRecyclerAdapter does.
            return mDataSet.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView subject, createDate, callId, cardName;

            public ViewHolder(View itemView) {
                super(itemView);
                subject = itemView.findViewById(R.id.equipment_service_call_subject);
                createDate = itemView.findViewById(R.id.equipment_service_call_create_date);
                callId = itemView.findViewById(R.id.equipment_service_call_call_id);
                cardName = itemView.findViewById(R.id.equipment_service_call_card_name);
                // The row's position is read at click time with getAdapterPosition, so the click
                // always refers to the row that currently sits at that position.
                itemView.setOnClickListener(v -> {
                    //Get the clicked item from the data set and load its full service call
                    EquipmentCard.BPServiceCallsList serviceCall = mDataSet.get(getAdapterPosition());

                    // Requests the service call by its ID. The reply is expected to be JSON with
                    // an "sc_list" array, and only its first entry is used.
                    new TaskGetServiceCallList(getActivity(), String.valueOf(serviceCall.callID), new TaskGetServiceCallList.Callback() {
                        @Override
                        public void OnTaskFinished(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray array = jsonObject.getJSONArray("sc_list");

                                //Creating a new service call object
                                ServiceCall serviceCall = new ServiceCall();

                                //Parcel (deserializing) the first entry of the list into the service call
                                if (serviceCall.parcelJSONObject(array.get(0).toString())) {
                                    //Creating new DialogServiceCall object to pass the parceled service call
                                    DialogServiceCall dialogServiceCall = DialogServiceCall.newInstance();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("serviceCall", serviceCall);
                                    // A null weekViewEvent is stored explicitly under its key in
                                    // the bundle, alongside the service call.
                                    bundle.putSerializable("weekViewEvent", null);
                                    dialogServiceCall.setArguments(bundle);
                                    dialogServiceCall.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
                                    dialogServiceCall.show(getActivity().getSupportFragmentManager(), "equipmentCard_dialog");
                                }
                            } catch (JSONException e) {
                                // A reply that fails to parse is only printed to the log; the user
                                // sees no dialog.
                                e.printStackTrace();
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null, null, null);
                });
            }
        }
    }

    @Override
    public void onResume() {
        // The size is set in onResume, when the dialog window exists, so it is applied again each
        // time the dialog resumes, for example after a rotation.
        super.onResume();

//        On tablets adjust dialog size to 80% of screen width, and to 70% of screen height in portrait mode
//        or the full screen height in landscape mode; otherwise fill the screen
        if (getDialog().getWindow() != null && getActivity() != null) {
            int width;
            int height;
            int orientation = getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

            // Phones get a full-screen dialog in both orientations.
            if (!isTablet) {
                width = WindowManager.LayoutParams.MATCH_PARENT;
                height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // For example, on a tablet with an 800 by 1280 pixel portrait screen, the dialog
                // is 640 wide and 896 high. Rotated to 1280 by 800, it is 1024 wide and
                // MATCH_PARENT high.
                int dialogWidth = (int) (displayMetrics.widthPixels * 0.8); //80% of screen width
                int dialogHeight = (int) (displayMetrics.heightPixels * 0.7); //70% of screen height

                width = dialogWidth;
                height = WindowManager.LayoutParams.MATCH_PARENT;

                if (!isLandscape) {
                    height = dialogHeight;
                }

            }

            getDialog().getWindow().setLayout(width, height);

        }
    }

    @Override
    public void onEquipmentCardUDFFinished(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject_error = jsonObject.getJSONObject("Error");
            int errorCode = jsonObject_error.getInt("ErrorCode");

            // A non-zero error code leaves the current UDF adapter, and therefore what save will
            // read, unchanged.
            if (errorCode == 0) {
                ArrayList<DocumentUDF> documentUDFS = new ArrayList<>();
                JSONArray jsonArray_udf_list = jsonObject.getJSONArray("udf_list");
                for (int i = 0; i < jsonArray_udf_list.length(); i++) {
                    DocumentUDF documentUDF = new DocumentUDF();
                    // Entries that parcelJSONObject rejects are left out, so the list can be
                    // shorter than udf_list. For example, 5 entries with 1 rejected give 4 rows.
                    if (documentUDF.parcelJSONObject(jsonArray_udf_list.get(i).toString()))
                        documentUDFS.add(documentUDF);
                }

                // Replacing the adapter throws away any edits the user made in a list loaded
                // earlier. save reads UDF values from whichever adapter is current.
                mRecyclerUDF.setAdapter(new UDFDocumentAdapter(getActivity(), documentUDFS, false));
            }

        } catch (JSONException e) {
            // A malformed reply is only printed to the log, and the UDF panel keeps its previous
            // contents.
            e.printStackTrace();
        }
    }
}
