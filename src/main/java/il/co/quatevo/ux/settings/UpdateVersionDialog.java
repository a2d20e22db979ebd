/*
 * Shows a bottom-sheet card with two options, and each tap plays a tint, move and circular-hide
 * animation before acting. On the first sheet, one option opens the app's store page. The other
 * asks for a password, fetches a version list through RetrofitAPKsList, and opens a second
 * instance of this sheet that carries the list, with isFirstDialog false. On that second sheet,
 * the first option hands entry 0 of the list to RetrofitGetAPKController, and the other lists
 * folders, then the files of the chosen folder, for the same controller. onCreateView wires the
 * views, onActivityCreated sets the option margins, and the show listener expands the sheet and
 * narrows it on tablets or in landscape.
 */
package il.co.quatevo.ux.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.APKObject;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.lic.RetrofitAPKsList;
import il.co.quatevo.retrofit.lic.RetrofitGetAPKController;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet dialog which offers updating the app from Google Play or picking a version from the server.
 */
public class UpdateVersionDialog extends BottomSheetDialogFragment implements View.OnLongClickListener {

    /**
     * The two option rows. initializeViews assigns them, and both onActivityCreated and the click
     * handlers depend on that having already happened.
     */
    private LinearLayout googlePlayLayout, serverVersionLayout;
    /**
     * Host used for the dialogs, intents and Retrofit calls. onCreate falls back to getActivity()
     * when the no-argument constructor left it null.
     */
    Activity activity;
    /**
     * True for the sheet that shows the store link and the password prompt. False for the sheet
     * opened with a fetched version list, which swaps icons, labels and click actions.
     */
    boolean isFirstDialog;

    private ImageView serverVersionsButton, googlePlayButton;
    private TextView mOpenDocumentTextView;

    /**
     * Define how much the dialog should be shrunk
     */
    private int mWidth;
    private CoordinatorLayout.Behavior behavior;
    /**
     * To determine what tablet or phone is used
     */
    private boolean isTablet, isLandscape;

    private int
            mLayoutPosition;

    /**
     * Taken from getContext() in onCreate, before onCreateView reads resources through it.
     */
    Context mContext;
    /**
     * Version list shown by the second sheet. It stays null on the first sheet and after a
     * framework re-creation, and both uses below check for that.
     */
    APKObject.APKsList apKsList;

    /**
     * For the framework, which re-creates the sheet after a rotation: it comes back as the first
     * sheet, as apKsList is not kept.
     */
    public UpdateVersionDialog() {
        isFirstDialog = true;
    }

    /**
     * Used by the code itself. The first sheet is opened with a null list and true, and the
     * password flow opens the second sheet with the fetched list and false.
     */
    public UpdateVersionDialog(Activity activity, APKObject.APKsList apKsList, boolean isFirstDialog) {
        this.activity = activity;
        this.isFirstDialog = isFirstDialog;
        this.apKsList = apKsList;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Filled before super.onCreate, so mContext and activity are set by the time onCreateView
        // runs.
        mContext = getContext();
        if (activity == null) {
            activity = getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after onCreateView, so the layouts assigned in initializeViews exist when their margins
     * are set here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The window can be null, so the animation style is applied only when it exists.
        if (null != getDialog().getWindow()) {
            // Get the dialog window attributes
            WindowManager.LayoutParams dialogWindowAttributes = getDialog().getWindow().getAttributes();

            // Animate the dialog
            dialogWindowAttributes.windowAnimations = R.style.DialogBottomSheetAnimation;
            mWidth = getDialog().getWindow().getAttributes().width/2;
        }

        // The store option is made visible here, which does not depend on the layout file's
        // initial state.
        googlePlayLayout.setVisibility(View.VISIBLE);

        // Margins are 12dp on phones and 24dp on tablets at the sides, and 32dp or 64dp above and
        // below, all converted by AppUtils.dp2px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = AppUtils.dp2px(mContext, isTablet? 24 : 12);
        params.leftMargin =AppUtils.dp2px(mContext, isTablet? 24 : 12);
        params.topMargin = AppUtils.dp2px(mContext, isTablet? 64 : 32);
        params.bottomMargin = AppUtils.dp2px(mContext, isTablet? 64 : 32);

        // Both rows receive the same LayoutParams instance, so they always keep identical margins.
        serverVersionLayout.setLayoutParams(params);
        googlePlayLayout.setLayoutParams(params);
    }

    /**
     * Inflates the sheet, reads the device and orientation flags, and defers all sizing to the
     * show listener, because the sheet has no measured height before it is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_dialog, container, false);

        // Check if the device is a tablet device
        isTablet = mContext.getResources().getBoolean(R.bool.is_tablet);

        initializeViews(view);

        // Read on every creation, so a rotation that re-creates the fragment picks up the new
        // orientation.
        isLandscape = mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        // By the time this runs the bottom sheet is laid out, so its real height can be read.
        getDialog().setOnShowListener(dialogInterface -> {
            BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = dialog.findViewById(il.co.quatevo.R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            // Setting the peek height to the sheet's full height makes it open fully expanded
            // instead of partly collapsed.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(bottomSheet.getHeight());

            // Asks the parent to lay out again so the new peek height and side margins take
            // effect.
            coordinatorLayout.getParent().requestLayout();

            if (null != getDialog().getWindow()) {
                // Keep the soft keyboard hidden
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // Get the screen metrics
                DisplayMetrics metrics = new DisplayMetrics();
                // Reads the display width in pixels, which the shrink factor below is applied to.
                getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // To make the layout more controllable we shrink the window width
                mWidth = (int) ((double) metrics.widthPixels * (isTablet || isLandscape ? isTablet && isLandscape ? 0.35 : 0.15 : 0));

                // Add side margins to the dialog container
                View mContainer = (View) view.getParent();
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mContainer.getLayoutParams();
                // The same inset goes on both sides. For example, a 2000 px wide tablet in
                // landscape gets 0.35 × 2000 = 700 px per side, leaving 600 px for the sheet. A
                // 1920 px phone in landscape gets 288 px per side. A phone in portrait gets 0 and
                // keeps its full width.
                layoutParams.setMargins(mWidth, 0, mWidth, 0);
                mContainer.setLayoutParams(layoutParams);
            }
        });

        return view;
    }

    /**
     * Set up the dialog views and the click animations of both options
     */
    private void initializeViews(View view) {
        // The card is the reference for centring the chosen row and for the circular hide
        // animation.
        MaterialCardView cardView = view.findViewById(R.id.card_view);
        serverVersionLayout = view.findViewById(R.id.server_versions_layout);
        serverVersionsButton = view.findViewById(R.id.server_version_button);
        // On the second sheet the icons and labels switch to the latest-version and
        // previous-versions meanings, while the layout stays the same.
        if (!isFirstDialog){
            serverVersionsButton.setImageResource(R.drawable.ic_baseline_source_24);
            }
        mOpenDocumentTextView = view.findViewById(R.id.server_version_text);
            // Text is 22sp on tablets and 18sp on phones. It starts grey because the click
            // animators start from Color.GRAY.
            mOpenDocumentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 18);
            mOpenDocumentTextView.setTextColor(Color.GRAY);
            if (!isFirstDialog) {
                mOpenDocumentTextView.setText("גרסאות קודמות");
            }
        // Only this row gets a long-click listener, which onLongClick checks by id.
        googlePlayLayout = view.findViewById(R.id.google_play_layout);
        googlePlayLayout.setOnLongClickListener(this);
        googlePlayButton = view.findViewById(R.id.google_play_button);
        // The store icon takes the server icon's LayoutParams instance, so both icons share the
        // same size.
        googlePlayButton.setLayoutParams(serverVersionsButton.getLayoutParams());
        if (!isFirstDialog) {
            googlePlayButton.setImageResource(R.drawable.ic_system_update_black_24dp);
        }
        TextView googlePlayTextView = view.findViewById(R.id.google_play_tv);
        googlePlayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 18);
        googlePlayTextView.setTextColor(Color.GRAY);
        if (!isFirstDialog) {
            googlePlayTextView.setText("גרסה אחרונה");
        }
        // A tap tints the icon and text red, shrinks the other row away, centres this row, then
        // turns the card red, while a circular animation closes the card. The action itself runs
        // only when that circle ends.
        googlePlayLayout.setOnClickListener(view1 -> {
            Animator anim;
            view1.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Both colours are fully opaque ARGB values. The icon tint goes from light grey to red
            // over 1000 ms.
            int greyRed=0xffaaaaaa;
            int onClickRed = 0xffb71c1c;
            //change the views color temporary to 0xffb71c1c
            ValueAnimator colorValueAnimator = ObjectAnimator.ofInt(googlePlayButton,"colorFilter",greyRed, onClickRed);
            // ArgbEvaluator blends each channel separately. Plain integer interpolation of the
            // packed colour would pass through unrelated hues.
            colorValueAnimator.setEvaluator(new ArgbEvaluator());
            colorValueAnimator.setDuration(1000);
            colorValueAnimator.start();

            // The property name maps to TextView.setTextColor(int), so this animates the label
            // from grey to red.
            ValueAnimator textColorValueAnimator = ObjectAnimator.ofInt(googlePlayTextView,"TextColor", Color.GRAY, onClickRed);
            textColorValueAnimator.setEvaluator(new ArgbEvaluator());
            textColorValueAnimator.setDuration(1000);
            textColorValueAnimator.start();
            //shrink the server versions layout to be invisible
            serverVersionLayout.animate().scaleX(0).scaleY(0).setDuration(500).start();

            //move the layout to the center of the card
            googlePlayLayout.animate()
                    .x(cardView.getWidth() / 2 - googlePlayLayout.getWidth() / 2)
                    .y((cardView.getHeight() / 2) - googlePlayLayout.getHeight())
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        // Starts only after the 500 ms move, so the card turns red once the row
                        // has reached the centre.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            //color the card background to the new color
                            ValueAnimator colorValueAnimator = ObjectAnimator.ofInt(cardView,"cardBackgroundColor", Color.WHITE, onClickRed);
                            colorValueAnimator.setEvaluator(new ArgbEvaluator());
                            colorValueAnimator.start();

                        }
                    }).start();
            // The animation runs from a radius covering the card down to 0, around the card's
            // centre, so the card shrinks to nothing. For an 800 × 600 card the centre is (400,
            // 300) and the radius starts at (int) hypot(800, 300) = 854. It runs together with the
            // move animation, which is 500 ms, while this one lasts 1000 ms.
            anim = ViewAnimationUtils.createCircularReveal(cardView, cardView.getMeasuredWidth() / 2, cardView.getMeasuredHeight() / 2, (int) Math.hypot(cardView.getWidth(), (cardView.getHeight() / 2)), 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // First sheet: the market URI opens the app's store page, then the sheet
                    // closes.
                    if (isFirstDialog) {
                        Uri uri = Uri.parse("market://details?id=" + "il.co.quatevo");

                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(myAppLinkToMarket);
                        dismiss();
                    } else {
                        // Second sheet: the entry at index 0 of the fetched list goes to
                        // RetrofitGetAPKController. When no list was kept, for example after a
                        // re-creation, only the dismiss happens.
                        if (apKsList!=null){
                            new RetrofitGetAPKController(activity, apKsList, 0).start();
                        }
                        dismiss();
                    }
                        }
                    });
                    anim.setDuration(1000);
                    anim.start();
                });
        // Same animation sequence as the store option, in orange, but the action at the end
        // differs per sheet.
        serverVersionLayout.setOnClickListener(view1 -> {
            //change this layout color to orange #f09400 temporary
            Animator anim;
            view1.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            int greyRed = 0xffaaaaaa;
            int onClickRed2 = 0xfff09400;
            // The server icon's tint animates from grey to orange through the same colorFilter
            // setter as the store icon.
            ValueAnimator colorValueAnimator2 = ObjectAnimator.ofInt(serverVersionsButton, "colorFilter", greyRed, onClickRed2);
            colorValueAnimator2.setEvaluator(new ArgbEvaluator());
            colorValueAnimator2.setDuration(1000);
            colorValueAnimator2.start();

            ValueAnimator textColorValueAnimator = ObjectAnimator.ofInt(mOpenDocumentTextView, "TextColor", Color.GRAY, onClickRed2);
            textColorValueAnimator.setEvaluator(new ArgbEvaluator());
            textColorValueAnimator.setDuration(1000);
            textColorValueAnimator.start();
            //shrink the google play layout to be invisible
            googlePlayLayout.animate().scaleX(0).scaleY(0).setDuration(500).start();

            // Integer division centres the row horizontally. For a card 800 px wide and a row 200
            // px wide, x = 400 − 100 = 300. The y value places the row's bottom edge on the card's
            // vertical centre line.
            serverVersionLayout.animate()
                    .x(cardView.getWidth() / 2 - serverVersionLayout.getWidth() / 2)
                    .y((cardView.getHeight() / 2) - serverVersionLayout.getHeight())
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            ValueAnimator colorValueAnimator = ObjectAnimator.ofInt(cardView, "cardBackgroundColor", Color.WHITE, onClickRed2);
                            colorValueAnimator.setEvaluator(new ArgbEvaluator());
                            colorValueAnimator.start();

                        }
                    }).start();
            // Same closing circle as the store option. The whole sheet's action waits for its end
            // at 1000 ms.
            anim = ViewAnimationUtils.createCircularReveal(cardView, cardView.getMeasuredWidth() / 2, cardView.getMeasuredHeight() / 2, (int) Math.hypot(cardView.getWidth(), (cardView.getHeight() / 2)), 0);
            //after the animation is over
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The sheet closes first, and the follow-up alert dialog then takes over.
                    super.onAnimationEnd(animator);
                    //remove the dialog
                    dismiss();
                    //the first dialog asks for a password before listing the versions
                    if (isFirstDialog) {
                        // Builds a password prompt: a TextInputLayout wrapping a password
                        // EditText, inside 16dp side margins.
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity());
                        LinearLayout container = new LinearLayout(getActivity());
                        container.setOrientation(LinearLayout.VERTICAL);

                        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
                        inputLayout.setCounterEnabled(true);
                        inputLayout.setErrorEnabled(true);
                        inputLayout.setHintEnabled(true);
                        // The counter shows the typed length out of 8, matching the LengthFilter
                        // below, which stops input beyond 8 characters.
                        inputLayout.setCounterMaxLength(8);

                        final EditText editText = new EditText(getActivity());
                        // Password variation masks the typed characters. IME_FLAG_NO_EXTRACT_UI
                        // keeps the keyboard from opening a full-screen editor in landscape.
                        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                        editText.setBackground(null);

                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(AppUtils.dp2px(getActivity(), 16), 0, AppUtils.dp2px(getActivity(), 16), 0);

                        LinearLayout linearLayout = new LinearLayout(getActivity());

                        inputLayout.setLayoutParams(params);
                        linearLayout.setLayoutParams(params);

                        inputLayout.addView(editText);
                        linearLayout.addView(inputLayout);
                        container.addView(linearLayout);

                        builder.setView(container);
                        builder.setTitle("הכנס סיסמה");

                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                // Any edit clears the wrong-password message that
                                // validateExportPassword shows.
                                inputLayout.setError("");
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // The listener is null here and replaced in onShow. A listener given to
                        // the builder would close the dialog even on a wrong password, and this
                        // way it stays open for another try.
                        builder.setPositiveButton(R.string.ok, null);
                        final AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // The positive button can only be fetched after the dialog is
                                // shown, which is why this runs in onShow.
                                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //get the password from the edittext view
                                        String password = editText.getText().toString().toLowerCase().trim();
                                        //validate the password
                                        boolean isCorrectExportPassword = validateExportPassword(password, inputLayout);
                                        // On a wrong password the dialog stays open, showing the
                                        // error, the shake and the vibration.
                                        if (!isCorrectExportPassword) {
                                            return;
                                        }
                                        //if the password is accepted - load the versions list
                                        new RetrofitAPKsList(activity,
                                                null, apkList -> {
                                                    // The callback stores the fetched list and opens a
                                                    // second sheet built from it with isFirstDialog
                                                    // false. That sheet's taps then follow the download
                                                    // and folder-list branches.
                                                    apKsList = apkList;
                                                    // Shown through the host's support fragment manager,
                                                    // so the host activity must be an AppCompatActivity
                                                    // or this cast throws.
                                                    new UpdateVersionDialog(activity,
                                                            apkList, false)
                                                            .show(((AppCompatActivity) activity).getSupportFragmentManager(),
                                                                    UpdateVersionDialog.class.getSimpleName());
                                                }).start();
                                        // The prompt closes as soon as the request starts, and
                                        // does not wait for the list to arrive.
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    } else {
                        // Second sheet: builds a dialog with a ListView of version folders, then
                        // swaps it in place to the files of the tapped folder.
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(activity);
                        LinearLayout container = new LinearLayout(activity);
                        container.setOrientation(LinearLayout.VERTICAL);

                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(AppUtils.dp2px(activity, 16), 0, AppUtils.dp2px(activity, 16), 0);

                        LinearLayout linearLayout = new LinearLayout(activity);

                        linearLayout.setLayoutParams(params);

                        //Collect all the version folder names
                        final List<String> apkFolders = new ArrayList<>();
                        // When the sheet was re-created without a list, apkFolders stays empty and
                        // the dialog shows an empty list.
                        if (apKsList!=null){

                            // Entries without a file name count as folders and are listed by
                            // folder name. Entries that have a file name are skipped here.
                            for (int i = 0; i< apKsList.getApkObjectList().size(); i++){
                                if (apKsList.getApkObjectList().get(i).getFileName()==null) {
                                    apkFolders.add(apKsList.getApkObjectList().get(i).getFolderName());
                                }
                            }
                        }
                        // The one ListView serves both levels. The folder adapter and click
                        // listener are replaced by the file ones once a folder's contents arrive.
                        final ListView list=new ListView(activity);
                        ArrayAdapter<String> adapter =
                                new ArrayAdapter<>(activity,
                                        android.R.layout.simple_list_item_1, apkFolders);
                        list.setAdapter(adapter);

                        container.addView(linearLayout);
                        container.addView(list);

                        builder.setView(container);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        //choose the version folder
                        list.setOnItemClickListener((parent, view, position, id) -> new RetrofitAPKsList(activity, apkFolders.get(position), apks -> {
                            //Collect all the apk file names
                            final List<String> apkNames = new ArrayList<>();
                            // Keeps each file's index in the fetched list, because the shown list
                            // leaves out folder entries. For example, with entries [folder, a.apk,
                            // b.apk], apkNames is [a.apk, b.apk] and apkPositions is [1, 2].
                            final List<Integer> apkPositions = new ArrayList<>();
                            for (int i = 0; i< apks.getApkObjectList().size(); i++){
                                if (apks.getApkObjectList().get(i).getFileName()!=null) {
                                    apkNames.add(apks.getApkObjectList().get(i).getFileName());
                                    apkPositions.add(i);
                                }
                            }
                            // Replacing the adapter turns the same list into the file level. Its
                            // new click listener then goes to the download path instead of
                            // fetching another folder.
                            list.setAdapter(new ArrayAdapter<>(activity,
                                    android.R.layout.simple_list_item_1, apkNames));
                            //download the specific version
                            list.setOnItemClickListener((parent1, view1, position1, id1) -> {
                                // The tapped row is mapped back through apkPositions. With the
                                // example above, tapping row 0 passes index 1 of apks.
                                new RetrofitGetAPKController(activity, apks, apkPositions.get(position1)).start();
                            });
                        }).start());
                    }
                }
            });
            anim.setDuration(1000);
            anim.start();
        });
    }

    /**
     * Compares the already lowercased and trimmed input with a fixed literal. On a mismatch it
     * shows an error on the input layout, shakes it by 2dp and vibrates, and it returns whether
     * the two match.
     */
    final boolean validateExportPassword(String password, TextInputLayout inputLayout) {

        if(!password.equals("sapremum")){
            inputLayout.setError("סיסמה שגויה");
            AppUtils.shakeView(inputLayout, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
            AppUtils.vibrate(activity);
        }

        // The comparison is repeated here, so a match returns true and leaves any earlier error to
        // the text watcher to clear.
        return password.equals("sapremum");
    }

    /**
     * Hides the soft keyboard for whatever view holds focus in the host. The null check covers a
     * fragment already detached from its activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    /**
     * Offers a beta-testing invitation when the store option is long-pressed, and opens the
     * testing page through ACTION_VIEW if the user accepts.
     */
    @Override
    public boolean onLongClick(View view) {

        if (view.getId() == R.id.google_play_layout) {
            String title = activity.getString(R.string.beta_dialog_title);
            String message = activity.getString(R.string.beta_dialog_message);
            String buttonJoin = activity.getString(R.string.beta_dialog_button_join);

            // Create and show AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(buttonJoin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // FLAG_ACTIVITY_NEW_TASK opens the testing page in its own task.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/apps/testing/il.co.quatevo"))
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
            builder.create().show();
            // Returning true consumes the long press, so the row's click animation does not also
            // start.
            return true;
        }
        // Any other view is left unhandled, so normal click handling goes on.
        return false;
    }
}
