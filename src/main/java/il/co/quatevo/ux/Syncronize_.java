/*
 * Runs a sync screen with six sections: cards, items, inventory, contacts, UDF and general. Each
 * section has a progress bar, a spinning button, a finished icon and a collapsible detail panel.
 * The full-sync button resets every section and chains six controllers, so each one starts only
 * from the previous one's success callback. taskCounter counts those successes,
 * checkIfAllTasksFinished closes the run at six, and clearAllAnimation ends it on the first
 * failure. Each section button reruns only its own controller, and a matching intent action can
 * start a section at launch.
 */
package il.co.quatevo.ux;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.tasks.TaskGetServerDateTime;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.methods.sync.RetrofitBPCardsController;
import il.co.quatevo.retrofit.methods.sync.RetrofitContactPersonListController;
import il.co.quatevo.retrofit.methods.sync.RetrofitGeneralSyncController;
import il.co.quatevo.retrofit.methods.sync.RetrofitInventoryController;
import il.co.quatevo.retrofit.methods.sync.RetrofitItemsListController;
import il.co.quatevo.retrofit.methods.sync.RetrofitUDFController;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

public class Syncronize_ extends BaseActivity {

    /**
     * Intent actions that initializeIntent matches against getIntent().getAction() to start one
     * section as soon as the screen opens.
     */
    public static final String ACTION_SYNC_BP = "ACTION_SYNC_BP";
    public static final String ACTION_SYNC_INVENTORY = "ACTION_SYNC_INVENTORY";
    public static final String ACTION_SYNC_BP_AND_WHS = "ACTION_SYNC_BP_AND_WHS";
    /**
     * Shared by checkIfAllTasksFinished and clearAllAnimation. It holds the number of chained
     * full-sync stages that have succeeded in the current run, from 0 up to 6.
     */
    int taskCounter = 0;
    /**
     * Holds the enable_service_sync setting as it was when the full sync began. Both exits of a
     * full sync read it, so they turn the setting back on only if it was on before.
     */
    boolean wasServiceActive;
    /**
     * The fields below come in six parallel groups, one per section, and initializeViews fills
     * them all from the layout. The listeners set in onCreate dereference them without null
     * checks.
     */
    LinearProgressIndicator progressBarCards;
    LinearProgressIndicator progressBarItems;
    LinearProgressIndicator progressBarInventory;
    LinearProgressIndicator progressBarContacts;
    LinearProgressIndicator progressBarUDF;
    LinearProgressIndicator progressBarGeneral;
    FloatingActionButton fullSync;
    ImageButton imSyncCards;
    ImageButton imSyncItems;
    ImageButton imSyncInventory;
    ImageButton imSyncContacts;
    ImageButton imSyncUDF;
    ImageButton imSyncGeneral;
    ImageView ivCardsFinished;
    ImageView ivItemsFinished;
    ImageView ivInventoryFinished;
    ImageView ivContactsFinished;
    ImageView ivUDFFinished;
    ImageView ivGeneralFinished;
    LinearLayout cardsProgressLayout;
    LinearLayout itemsProgressLayout;
    LinearLayout inventoryProgressLayout;
    LinearLayout contactsProgressLayout;
    LinearLayout udfProgressLayout;
    LinearLayout generalProgressLayout;
    LinearLayout cardsToggleLayout;
    LinearLayout itemsToggleLayout;
    LinearLayout inventoryToggleLayout;
    LinearLayout contactsToggleLayout;
    LinearLayout udfToggleLayout;
    LinearLayout generalToggleLayout;
    LinearLayout cardsLayout;
    LinearLayout itemsLayout;
    LinearLayout inventoryLayout;
    LinearLayout contactsLayout;
    LinearLayout udfLayout;
    LinearLayout generalLayout;
    /**
     * Preferences file opened in initializeViews under the name Sync_Date, in private mode.
     */
    private SharedPreferences mSynchronizePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syncronize);

        Constants.initializeDrawer(this);
        // Must run before any listener is attached below, because every listener and
        // setOnClickListener call uses the fields it assigns.
        initializeViews();

        // A fixed RGB colour that every successful stage applies to its progress bar, in place of
        // the grey set at the start of a run.
        int finishedColor = Color.rgb(240, 148, 0);

        // A single animation instance is shared by all six section buttons. It turns 0 to 360
        // degrees about the view's centre, at a constant speed from the linear interpolator. It
        // lasts 1000 ms and repeats forever, so it is one turn per second until clearAnimation is
        // called.
        final RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        // Tapping a section header only opens or closes that section's detail panel and starts no
        // sync.
        cardsLayout.setOnClickListener(view -> toggleLayout(cardsToggleLayout));

        itemsLayout.setOnClickListener(view -> toggleLayout(itemsToggleLayout));

        inventoryLayout.setOnClickListener(view -> toggleLayout(inventoryToggleLayout));

        contactsLayout.setOnClickListener(view -> toggleLayout(contactsToggleLayout));

        udfLayout.setOnClickListener(view -> toggleLayout(udfToggleLayout));

        generalLayout.setOnClickListener(view -> toggleLayout(generalToggleLayout));

        fullSync.setOnClickListener(view -> {
            // Checks connectivity up front, so no state, preference or animation changes when the
            // device is offline. The alert is the only effect.
            if (!AppUtils.isDeviceOnline(Syncronize_.this)) {
                AppUtils.showAlertDialog(Syncronize_.this, getString(R.string.sales_no_internet_connection_snack_bar));
                return;
            }
            // Background sync is switched off for the length of the run. Either
            // checkIfAllTasksFinished or clearAllAnimation turns it back on, depending on how the
            // run ends.
            wasServiceActive = mSettingsPreferences.getBoolean("enable_service_sync", false);
            if (wasServiceActive) {
                mSettingsPreferences.edit().putBoolean("enable_service_sync", false).apply();
            }
            // Disabled so a second tap cannot start a parallel chain while this one runs. Only the
            // two end-of-run methods enable it again.
            fullSync.setEnabled(false);
            // Resets all six sections to the same starting look: no finished icon, empty grey
            // progress bar, spinner visible and turning. A section that succeeded in an earlier
            // run starts over too.
            ivCardsFinished.setVisibility(View.GONE);
            ivItemsFinished.setVisibility(View.GONE);
            ivInventoryFinished.setVisibility(View.GONE);
            ivContactsFinished.setVisibility(View.GONE);
            ivUDFFinished.setVisibility(View.GONE);
            ivGeneralFinished.setVisibility(View.GONE);
            progressBarCards.setProgress(0);
            progressBarItems.setProgress(0);
            progressBarInventory.setProgress(0);
            progressBarContacts.setProgress(0);
            progressBarUDF.setProgress(0);
            progressBarGeneral.setProgress(0);
            progressBarCards.setIndicatorColor(getColor(R.color.grey_500));
            progressBarItems.setIndicatorColor(getColor(R.color.grey_500));
            progressBarInventory.setIndicatorColor(getColor(R.color.grey_500));
            progressBarContacts.setIndicatorColor(getColor(R.color.grey_500));
            progressBarUDF.setIndicatorColor(getColor(R.color.grey_500));
            progressBarGeneral.setIndicatorColor(getColor(R.color.grey_500));
            imSyncCards.setVisibility(View.VISIBLE);
            imSyncItems.setVisibility(View.VISIBLE);
            imSyncInventory.setVisibility(View.VISIBLE);
            imSyncContacts.setVisibility(View.VISIBLE);
            imSyncUDF.setVisibility(View.VISIBLE);
            imSyncGeneral.setVisibility(View.VISIBLE);
            imSyncCards.startAnimation(rotateAnimation);
            imSyncItems.startAnimation(rotateAnimation);
            imSyncInventory.startAnimation(rotateAnimation);
            imSyncContacts.startAnimation(rotateAnimation);
            imSyncUDF.startAnimation(rotateAnimation);
            imSyncGeneral.startAnimation(rotateAnimation);

            // Only panels that are open get toggled. Calling toggleLayout on a GONE panel would
            // expand it instead of closing it.
            if (cardsToggleLayout.getVisibility() == View.VISIBLE)
                toggleLayout(cardsToggleLayout);

            if (itemsToggleLayout.getVisibility() == View.VISIBLE)
                toggleLayout(itemsToggleLayout);

            if (inventoryToggleLayout.getVisibility() == View.VISIBLE)
                toggleLayout(inventoryToggleLayout);

            if (contactsToggleLayout.getVisibility() == View.VISIBLE)
                toggleLayout(contactsToggleLayout);

            if (udfToggleLayout.getVisibility() == View.VISIBLE)
                toggleLayout(udfToggleLayout);

            if (generalToggleLayout.getVisibility() == View.VISIBLE)
                toggleLayout(generalToggleLayout);


            // Empties each detail area before its controller is created, so nothing from an
            // earlier run stays on screen.
            cardsProgressLayout.removeAllViews();
            itemsProgressLayout.removeAllViews();
            inventoryProgressLayout.removeAllViews();
            contactsProgressLayout.removeAllViews();
            udfProgressLayout.removeAllViews();
            generalProgressLayout.removeAllViews();

            // Stages run strictly in order: cards, items, inventory, contacts, UDF, general. Each
            // controller is constructed and started only inside the success branch of the one
            // before it. A failure stops the chain, and later stages never start. For example, if
            // inventory fails, the counter is at 2, clearAllAnimation sets it to 0, and contacts,
            // UDF and general keep their grey bars and their stopped spinner icons.
            new RetrofitBPCardsController(this, progressBarCards, cardsProgressLayout, bpCardsDone -> {
                if (bpCardsDone) {
                    imSyncCards.clearAnimation();
                    imSyncCards.setVisibility(View.GONE);
                    ivCardsFinished.setVisibility(View.VISIBLE);
                    // Marks this stage as done. The spinner is hidden and replaced by the finished
                    // icon, and the bar turns to finishedColor.
                    progressBarCards.setIndicatorColor(finishedColor);
                    // Called before the next stage is started, so the counter reads 1 here and
                    // goes up by one at each later success.
                    checkIfAllTasksFinished();
                    new RetrofitItemsListController(this, progressBarItems, itemsProgressLayout, itemsDone -> {
                        if (itemsDone) {
                            imSyncItems.clearAnimation();
                            imSyncItems.setVisibility(View.GONE);
                            ivItemsFinished.setVisibility(View.VISIBLE);
                            progressBarItems.setIndicatorColor(finishedColor);
                            checkIfAllTasksFinished();
                            // Third stage. It is reached only after cards and items have both
                            // reported success, so the counter is 2 when it begins.
                            new RetrofitInventoryController(this, progressBarInventory, inventoryProgressLayout, inventoryDone -> {
                                if (inventoryDone) {
                                    imSyncInventory.clearAnimation();
                                    imSyncInventory.setVisibility(View.GONE);
                                    ivInventoryFinished.setVisibility(View.VISIBLE);
                                    progressBarInventory.setIndicatorColor(finishedColor);
                                    checkIfAllTasksFinished();
                                    new RetrofitContactPersonListController(this, progressBarContacts, contactsProgressLayout, contactsDone -> {
                                        if (contactsDone) {
                                            imSyncContacts.clearAnimation();
                                            imSyncContacts.setVisibility(View.GONE);
                                            ivContactsFinished.setVisibility(View.VISIBLE);
                                            progressBarContacts.setIndicatorColor(finishedColor);
                                            checkIfAllTasksFinished();
                                            // Fifth stage. The counter is 4 when it begins, and
                                            // its success raises it to 5.
                                            new RetrofitUDFController(this, progressBarUDF, udfProgressLayout, udfDone -> {
                                                if (udfDone) {
                                                    imSyncUDF.clearAnimation();
                                                    imSyncUDF.setVisibility(View.GONE);
                                                    ivUDFFinished.setVisibility(View.VISIBLE);
                                                    progressBarUDF.setIndicatorColor(finishedColor);
                                                    checkIfAllTasksFinished();
                                                    // Last stage. Only its success lets the counter
                                                    // reach 6, which ends the run and fetches the server
                                                    // time.
                                                    new RetrofitGeneralSyncController(this, progressBarGeneral, generalProgressLayout, generalDone -> {
                                                        if (generalDone) {
                                                            imSyncGeneral.clearAnimation();
                                                            imSyncGeneral.setVisibility(View.GONE);
                                                            ivGeneralFinished.setVisibility(View.VISIBLE);
                                                            progressBarGeneral.setIndicatorColor(finishedColor);
                                                            String date = mSynchronizePreferences.getString("LAST_DATE_SYNC_Inventory", "");
                                                            String time = mSynchronizePreferences.getString("LAST_TIME_SYNC_Inventory", "");
                                                            // This sixth call is the one that meets the
                                                            // threshold in checkIfAllTasksFinished.
                                                            checkIfAllTasksFinished();
                                                        } else {
                                                            // On a general failure the counter stands at 5.
                                                            // clearAllAnimation drops it to 0, so the next full
                                                            // sync counts from zero again.
                                                            toggleLayout(generalToggleLayout);
                                                            clearAllAnimation();
                                                        }
                                                    }).start();
                                                } else {
                                                    // Same failure path as the other stages. The
                                                    // section's panel is opened to show its details, and
                                                    // the whole run is closed off.
                                                    toggleLayout(udfToggleLayout);
                                                    clearAllAnimation();
                                                }
                                            }).start();
                                        } else {
                                            toggleLayout(contactsToggleLayout);
                                            clearAllAnimation();
                                        }
                                    }).start();
                                } else {
                                    toggleLayout(inventoryToggleLayout);
                                    clearAllAnimation();
                                }
                            }).start();
                        } else {
                            toggleLayout(itemsToggleLayout);
                            clearAllAnimation();
                        }
                    }).start();
                } else {
                    // Panels were collapsed when the full sync started, so this toggle opens the
                    // failed section's details. The animations stop and the spinner icons stay
                    // visible. clearAllAnimation also re-enables fullSync for another try.
                    toggleLayout(cardsToggleLayout);
                    clearAllAnimation();
                }
            }).start();
        });

        // Resyncs only the cards section. This path never touches taskCounter, fullSync or
        // enable_service_sync, so it can neither end nor reset a full-sync run.
        imSyncCards.setOnClickListener(view -> {
            if (!AppUtils.isDeviceOnline(Syncronize_.this)) {
                AppUtils.showAlertDialog(Syncronize_.this, getString(R.string.sales_no_internet_connection_snack_bar));
                return;
            }
            // Only this button is disabled while its own request runs. The callback enables it
            // again after both success and failure.
            imSyncCards.setEnabled(false);
            progressBarCards.setProgress(0);
            progressBarCards.setIndicatorColor(getColor(R.color.grey_500));
            imSyncCards.setVisibility(View.VISIBLE);
            imSyncCards.startAnimation(rotateAnimation);
            cardsProgressLayout.removeAllViews();

            // Uses the same controller and the same reporting targets as the first full-sync
            // stage, but nothing is chained after it.
            new RetrofitBPCardsController(Syncronize_.this, progressBarCards, cardsProgressLayout, bpCardsDone -> {
                if (bpCardsDone) {
                    imSyncCards.clearAnimation();
                    imSyncCards.setVisibility(View.GONE);
                    ivCardsFinished.setVisibility(View.VISIBLE);
                    progressBarCards.setIndicatorColor(finishedColor);
                } else {
                    // Unlike the full sync, this path does not collapse panels first. toggleLayout
                    // therefore opens the panel if it was closed and closes it if it was already
                    // open.
                    toggleLayout(cardsToggleLayout);
                    // Only the animation is stopped. The spinner stays visible and the finished
                    // icon is not shown, which leaves the failed state on screen.
                    imSyncCards.clearAnimation();
                }
                imSyncCards.setEnabled(true);
            }).start();
        });

        // Items resync, built the same way as the cards one: an offline check, a reset of this
        // section only, one controller, and re-enabling in both outcomes.
        imSyncItems.setOnClickListener(view -> {
            if (!AppUtils.isDeviceOnline(Syncronize_.this)) {
                AppUtils.showAlertDialog(Syncronize_.this, getString(R.string.sales_no_internet_connection_snack_bar));
                return;
            }
            imSyncItems.setEnabled(false);
            progressBarItems.setProgress(0);
            progressBarItems.setIndicatorColor(getColor(R.color.grey_500));
            imSyncItems.setVisibility(View.VISIBLE);
            imSyncItems.startAnimation(rotateAnimation);
            itemsProgressLayout.removeAllViews();
            new RetrofitItemsListController(this, progressBarItems, itemsProgressLayout, itemsDone -> {
                if (itemsDone) {
                    imSyncItems.clearAnimation();
                    imSyncItems.setVisibility(View.GONE);
                    ivItemsFinished.setVisibility(View.VISIBLE);
                    progressBarItems.setIndicatorColor(finishedColor);
                } else {
                    toggleLayout(itemsToggleLayout);
                    imSyncItems.clearAnimation();
                }
                imSyncItems.setEnabled(true);
            }).start();
        });

        // Inventory resync. An ACTION_SYNC_INVENTORY launch intent also triggers it, through
        // performClick.
        imSyncInventory.setOnClickListener(view -> {
            if (!AppUtils.isDeviceOnline(Syncronize_.this)) {
                AppUtils.showAlertDialog(Syncronize_.this, getString(R.string.sales_no_internet_connection_snack_bar));
                return;
            }
            imSyncInventory.setEnabled(false);
            progressBarInventory.setProgress(0);
            progressBarInventory.setIndicatorColor(getColor(R.color.grey_500));
            imSyncInventory.setVisibility(View.VISIBLE);
            imSyncInventory.startAnimation(rotateAnimation);
            inventoryProgressLayout.removeAllViews();
            new RetrofitInventoryController(this, progressBarInventory, inventoryProgressLayout, inventoryDone -> {
                if (inventoryDone) {
                    imSyncInventory.clearAnimation();
                    imSyncInventory.setVisibility(View.GONE);
                    ivInventoryFinished.setVisibility(View.VISIBLE);
                    progressBarInventory.setIndicatorColor(finishedColor);
                } else {
                    toggleLayout(inventoryToggleLayout);
                    imSyncInventory.clearAnimation();
                }
                imSyncInventory.setEnabled(true);
            }).start();
        });

        // Contacts resync, following the same reset, start and finish pattern as the other section
        // buttons.
        imSyncContacts.setOnClickListener(view -> {
            if (!AppUtils.isDeviceOnline(Syncronize_.this)) {
                AppUtils.showAlertDialog(Syncronize_.this, getString(R.string.sales_no_internet_connection_snack_bar));
                return;
            }
            imSyncContacts.setEnabled(false);
            progressBarContacts.setProgress(0);
            progressBarContacts.setIndicatorColor(getColor(R.color.grey_500));
            imSyncContacts.setVisibility(View.VISIBLE);
            imSyncContacts.startAnimation(rotateAnimation);
            contactsProgressLayout.removeAllViews();
            new RetrofitContactPersonListController(this, progressBarContacts, contactsProgressLayout, contactsDone -> {
                if (contactsDone) {
                    imSyncContacts.clearAnimation();
                    imSyncContacts.setVisibility(View.GONE);
                    ivContactsFinished.setVisibility(View.VISIBLE);
                    progressBarContacts.setIndicatorColor(finishedColor);
                } else {
                    toggleLayout(contactsToggleLayout);
                    imSyncContacts.clearAnimation();
                }
                imSyncContacts.setEnabled(true);
            }).start();
        });

        // UDF resync, with the same single-section behaviour and no effect on the full-sync
        // counter.
        imSyncUDF.setOnClickListener(view -> {
            if (!AppUtils.isDeviceOnline(Syncronize_.this)) {
                AppUtils.showAlertDialog(Syncronize_.this, getString(R.string.sales_no_internet_connection_snack_bar));
                return;
            }
            imSyncUDF.setEnabled(false);
            progressBarUDF.setProgress(0);
            progressBarUDF.setIndicatorColor(getColor(R.color.grey_500));
            imSyncUDF.setVisibility(View.VISIBLE);
            imSyncUDF.startAnimation(rotateAnimation);
            udfProgressLayout.removeAllViews();
            new RetrofitUDFController(this, progressBarUDF, udfProgressLayout, udfDone -> {
                if (udfDone) {
                    imSyncUDF.clearAnimation();
                    imSyncUDF.setVisibility(View.GONE);
                    ivUDFFinished.setVisibility(View.VISIBLE);
                    progressBarUDF.setIndicatorColor(finishedColor);
                } else {
                    toggleLayout(udfToggleLayout);
                    imSyncUDF.clearAnimation();
                }
                imSyncUDF.setEnabled(true);
            }).start();
        });

        // General resync. Even when it succeeds, it does not run the server-time step that closes
        // a full sync.
        imSyncGeneral.setOnClickListener(view -> {
            if (!AppUtils.isDeviceOnline(Syncronize_.this)) {
                AppUtils.showAlertDialog(Syncronize_.this, getString(R.string.sales_no_internet_connection_snack_bar));
                return;
            }
            imSyncGeneral.setEnabled(false);
            progressBarGeneral.setProgress(0);
            progressBarGeneral.setIndicatorColor(getColor(R.color.grey_500));
            imSyncGeneral.setVisibility(View.VISIBLE);
            imSyncGeneral.startAnimation(rotateAnimation);
            generalProgressLayout.removeAllViews();

            new RetrofitGeneralSyncController(this, progressBarGeneral, generalProgressLayout, generalDone -> {
                if (generalDone) {
                    imSyncGeneral.clearAnimation();
                    imSyncGeneral.setVisibility(View.GONE);
                    ivGeneralFinished.setVisibility(View.VISIBLE);
                    progressBarGeneral.setIndicatorColor(finishedColor);
                } else {
                    toggleLayout(generalToggleLayout);
                    imSyncGeneral.clearAnimation();
                }
                imSyncGeneral.setEnabled(true);
            }
            ).start();
        });

        // Runs last in onCreate, because performClick only has an effect once the click listeners
        // above are attached.
        initializeIntent();
    }

    private void initializeIntent() {
        // Both getIntent() and its action are checked for null. An activity started with no action
        // skips the switch entirely.
        if (getIntent() != null && getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                case ACTION_SYNC_INVENTORY:
                    // performClick runs the same listener as a tap, so the offline check and alert
                    // apply to intent-started syncs too.
                    imSyncInventory.performClick();
                    break;

                case ACTION_SYNC_BP:
                    imSyncCards.performClick();
                    break;
                // Any action that is not listed leaves the screen idle until the user taps a
                // button.
                default:
                    break;
            }

        }
    }

    private void initializeViews() {
        // Opened here so that it is ready before any sync callback reads from it.
        mSynchronizePreferences = getSharedPreferences(
                "Sync_Date", MODE_PRIVATE);

        fullSync = findViewById(R.id.button_sy_sync_all);

        progressBarCards = findViewById(R.id.progress_bar_cards);
        progressBarItems = findViewById(R.id.progress_bar_items);
        progressBarInventory = findViewById(R.id.progress_bar_inventory);
        progressBarContacts = findViewById(R.id.progress_bar_contacts);
        progressBarUDF = findViewById(R.id.progress_bar_udf);
        progressBarGeneral = findViewById(R.id.progress_bar_general);

        imSyncCards = findViewById(R.id.imageButton_sync_cards);
        imSyncItems = findViewById(R.id.imageButton_sync_items);
        imSyncInventory = findViewById(R.id.imageButton_sync_inventory);
        imSyncContacts = findViewById(R.id.imageButton_sync_contacts);
        imSyncUDF = findViewById(R.id.imageButton_sync_udf);
        imSyncGeneral = findViewById(R.id.imageButton_sync_general);

        ivCardsFinished = findViewById(R.id.cards_finished);
        ivItemsFinished = findViewById(R.id.items_finished);
        ivInventoryFinished = findViewById(R.id.inventory_finished);
        ivContactsFinished = findViewById(R.id.contacts_finished);
        ivUDFFinished = findViewById(R.id.udf_finished);
        ivGeneralFinished = findViewById(R.id.general_finished);

        cardsLayout = findViewById(R.id.cards_layout);
        itemsLayout = findViewById(R.id.items_layout);
        inventoryLayout = findViewById(R.id.inventory_layout);
        contactsLayout = findViewById(R.id.contacts_layout);
        udfLayout = findViewById(R.id.udf_layout);
        generalLayout = findViewById(R.id.general_layout);

        cardsToggleLayout = findViewById(R.id.cards_toggle);
        itemsToggleLayout = findViewById(R.id.items_toggle);
        inventoryToggleLayout = findViewById(R.id.inventory_toggle);
        contactsToggleLayout = findViewById(R.id.contacts_toggle);
        udfToggleLayout = findViewById(R.id.udf_toggle);
        generalToggleLayout = findViewById(R.id.general_toggle);

        // Every detail panel starts GONE. The first tap on a header or a failure toggle therefore
        // expands it.
        cardsToggleLayout.setVisibility(View.GONE);
        itemsToggleLayout.setVisibility(View.GONE);
        inventoryToggleLayout.setVisibility(View.GONE);
        contactsToggleLayout.setVisibility(View.GONE);
        udfToggleLayout.setVisibility(View.GONE);
        generalToggleLayout.setVisibility(View.GONE);

        cardsProgressLayout = findViewById(R.id.cards_progress_layout);
        itemsProgressLayout = findViewById(R.id.items_progress_layout);
        inventoryProgressLayout = findViewById(R.id.inventory_progress_layout);
        contactsProgressLayout = findViewById(R.id.contacts_progress_layout);
        udfProgressLayout = findViewById(R.id.udf_progress_layout);
        generalProgressLayout = findViewById(R.id.general_progress_layout);

        // Each progress layout gets a background running from white at the top to the second
        // colour at the bottom, with 16-pixel rounded corners. A new drawable is built for every
        // layout, so no two views share one instance.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.WHITE, 0xfff5f5f5});
        gd.setCornerRadius(16f);
        cardsProgressLayout.setBackground(gd);

        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.WHITE, 0xfff5f5f5});
        gd.setCornerRadius(16f);
        itemsProgressLayout.setBackground(gd);

        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.WHITE, 0xfff5f5f5});
        gd.setCornerRadius(16f);
        inventoryProgressLayout.setBackground(gd);

        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.WHITE, 0xfff5f5f5});
        gd.setCornerRadius(16f);
        contactsProgressLayout.setBackground(gd);

        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.WHITE, 0xfff5f5f5});
        gd.setCornerRadius(16f);
        udfProgressLayout.setBackground(gd);

        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.WHITE, 0xfff5f5f5});
        gd.setCornerRadius(16f);
        generalProgressLayout.setBackground(gd);
    }

    /**
     * Chooses the action from the current visibility only. GONE expands the panel, and any other
     * value, including INVISIBLE, collapses it. Callers therefore need to know the panel's state
     * to get the result they want.
     */
    private void toggleLayout(LinearLayout layout) {
        if (layout.getVisibility() == View.GONE) {
            ViewAnimationUtils.expandFast(layout);
        } else {
            ViewAnimationUtils.collapseFast(layout);
        }
    }

    /**
     * Counts full-sync stages that reported success. Six is the number of chained stages, so the
     * count only reaches it after the general stage succeeds. Then fullSync is re-enabled and the
     * counter reset to 0, as clearAllAnimation also does when a stage fails. The single-section
     * buttons never call this, so they do not change the count.
     */
    private void checkIfAllTasksFinished() {
        taskCounter++;
        if (taskCounter == 6) {
            fullSync.setEnabled(true);
            taskCounter = 0;
            // Runs only once all six stages have succeeded. It fetches the server time and stores
            // it under last_time_updated. Background sync is turned back on only inside this
            // callback, so it stays off until the server time returns.
            new TaskGetServerDateTime(Syncronize_.this, lastDateTime -> {
                mPermissionsPreferences.edit().putString("last_time_updated", lastDateTime).apply();
                if (wasServiceActive) {
                    mSettingsPreferences.edit().putBoolean("enable_service_sync", true).apply();
                }
            }).execute();
        }
    }

    /**
     * Stops the spinning after a failed full-sync stage, re-enables fullSync, resets the stage
     * count and restores the background sync setting. Visibility is not changed, so the stopped
     * icons stay on screen.
     */
    private void clearAllAnimation() {
        fullSync.setEnabled(true);
        taskCounter = 0;
        if (wasServiceActive) {
            mSettingsPreferences.edit().putBoolean("enable_service_sync", true).apply();
        }
        // All six icons are cleared whichever stage failed. Icons of stages that never started are
        // stopped too, and clearing an icon that has no running animation does nothing.
        imSyncCards.clearAnimation();
        imSyncContacts.clearAnimation();
        imSyncGeneral.clearAnimation();
        imSyncInventory.clearAnimation();
        imSyncItems.clearAnimation();
        imSyncUDF.clearAnimation();
    }
}
