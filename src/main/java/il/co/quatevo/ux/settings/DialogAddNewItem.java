/*
 * Dialog for adding a new item or editing an existing one. When editing, it fills the form from
 * the passed item. It loads price lists and item groups from the local database into two spinners,
 * each with a "none" entry at position 0. The user can pick an image from the camera or gallery,
 * or scan a barcode into the form. On save it checks that name, code and price are filled, then
 * hands the item to Task_Add_Item or Task_Update_Item. State is shared through fields: realPath
 * carries the chosen image from the activity result to save, the spinner listeners set the price
 * list and group codes that save reads, and isAttachedToWindow tracks whether the scanner is
 * showing.
 */
package il.co.quatevo.ux.settings;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.Result;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.tasks.Task_Add_Item;
import il.co.quatevo.old_lib.tasks.Task_Update_Item;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements the scanner's ResultHandler so that each decoded barcode is delivered to handleResult
 * while the scanner view is attached.
 */
public class DialogAddNewItem extends DialogFragment implements ZXingScannerView.ResultHandler {

    /**
     * TAKE_PICTURE and PICK_IMAGE serve both as activity request codes and as permission request
     * codes, so onRequestPermissionsResult can retry the same action once access is granted.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int PICK_IMAGE = 2;
    /**
     * Used only for the barcode scanner's camera permission, kept apart from TAKE_PICTURE so that
     * a grant opens the scanner rather than the photo capture.
     */
    private static final int PERMISSION_ACCESS_CAMERA = 60;

    /**
     * Path of the chosen image: null until one is picked, "" after the remove action, otherwise an
     * absolute file path; read on save.
     */
    private String realPath;
    /**
     * Camera output file created before the capture intent starts; onActivityResult turns it into
     * realPath.
     */
    private File tempFile;

    /**
     * Item being edited; when null, save creates a new item instead of updating.
     */
    private Item mItem;
    private ImageButton save_item;
    private ImageButton close_item_add_dialog;
    private ImageButton imageButton_scan_barcode;
    private Button button_close_barcode;
    private ZXingScannerView mScannerView;
    private RelativeLayout barcode_layout;

    private EditText add_new_item_name, add_new_item_code, add_new_item_price, add_new_item_barcode;
    private Spinner item_price_list_spinner, item_group_spinner;
    private ImageView item_image;
    /**
     * Set by the spinner listeners; 0 stands for the "none" entry at position 0 and is saved as
     * the string "0".
     */
    private int priceListCode, groupListCode;
    /**
     * Base address for item images, built in onViewCreated; setItemDetails appends the item's
     * image link to it.
     */
    private String URL;
    private SharedPreferences mSettingPreferences;
    /**
     * True while the scanner view sits in contentFrame with its camera started; the scan button
     * uses it to decide between opening and closing.
     */
    private boolean isAttachedToWindow = false;
    private MediaPlayer mediaPlayer;
    private ViewGroup contentFrame;

    /**
     * Stores the item on the new instance; pass null to open the dialog for adding.
     */
    public static DialogAddNewItem newInstance(Item item) {
        DialogAddNewItem dialogFragment = new DialogAddNewItem();
        dialogFragment.setItem(item);
        return dialogFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden when the dialog opens; the window is checked because
        // getDialog() can be null when the fragment is not shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DialogAddNewItem() {

    }


    private void setItem(Item mItem) {
        this.mItem = mItem;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When arguments exist, the serializable "item" entry replaces any item set through
        // newInstance.
        if (getArguments() != null) {
            mItem = (Item) getArguments().getSerializable("item");
        }
        return inflater.inflate(R.layout.add_new_item_dialog, container);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built before setItemDetails runs, because that method loads the existing image from this
        // base plus the item's link.
        URL = AppUtils.getServerURL(getActivity()) + "GetImage_/" + AppUtils.getToken(getActivity()) + "/";
        mSettingPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        // Order matters: the views must be bound before setItemDetails and initializeSpinners
        // write into them.
        initializeViews(view);
        setItemDetails(mItem);
        initializeSpinners(mItem);
    }

    private void initializeViews(View view) {
        save_item = view.findViewById(R.id.save_item);
        close_item_add_dialog = view.findViewById(R.id.close_item_add_dialog);
        imageButton_scan_barcode = view.findViewById(R.id.imageButton_scan_barcode);
        button_close_barcode = view.findViewById(R.id.button_close_barcode);
        barcode_layout = view.findViewById(R.id.barcode_layout);
        contentFrame = view.findViewById(R.id.content_frame);
        // Placeholder player; handleResult releases it and creates a fresh beep player on each
        // scan.
        mediaPlayer = new MediaPlayer();


        // Without camera permission it only requests it (API 23 and up) under
        // PERMISSION_ACCESS_CAMERA. With permission, each tap toggles the scanner: the first adds
        // the view and starts the camera, the next removes it and stops the camera.
        imageButton_scan_barcode.setOnClickListener(view14 -> {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_ACCESS_CAMERA);
                }
            } else {
                if (!isAttachedToWindow) {
                    mScannerView = new ZXingScannerView(getActivity());
                    mScannerView.setResultHandler(this);
                    contentFrame.addView(mScannerView);
                    barcode_layout.setVisibility(View.VISIBLE);
                    mScannerView.startCamera();
                } else {
                    barcode_layout.setVisibility(View.GONE);
                    contentFrame.removeView(mScannerView);
                    mScannerView.stopCamera();
                }
                // Flipped after either branch so that the following tap does the opposite action.
                isAttachedToWindow = !isAttachedToWindow;
            }
        });

        // mScannerView is null until the scanner has been opened once; the catch absorbs the
        // exception that removeView or stopCamera then raises.
        button_close_barcode.setOnClickListener(view15 -> {
            try {
                barcode_layout.setVisibility(View.GONE);
                contentFrame.removeView(mScannerView);
                mScannerView.stopCamera();
                isAttachedToWindow = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        });


        add_new_item_name = view.findViewById(R.id.add_new_item_name);
        add_new_item_code = view.findViewById(R.id.add_new_item_code);
        add_new_item_price = view.findViewById(R.id.add_new_item_price);
        add_new_item_barcode = view.findViewById(R.id.add_new_item_barcode);
        item_group_spinner = view.findViewById(R.id.item_group_spinner);
        item_price_list_spinner = view.findViewById(R.id.item_price_list_spinner);
        item_image = view.findViewById(R.id.add_new_item_image);
        // Placeholder image at 350×350, center-cropped, shown until setItemDetails or an image
        // pick replaces it.
        Glide.with(getActivity())
                .load(R.drawable.itemholder)
                .apply(new RequestOptions().override(350, 350))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(item_image);


        // With the "demo_version" preference set, image changes are refused with a toast.
        item_image.setOnClickListener(view1 -> {

            if (mSettingPreferences.getBoolean("demo_version",false)){
                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.demo_version_no_permission_massage),Toast.LENGTH_LONG).show();
                return;
            }

            openBottomSheetDialog();
        });

        close_item_add_dialog.setOnClickListener(view12 -> dismiss());

        // updateItem and addNewItem each stop at the first empty required field and set an error
        // on it. The dismiss test below repeats the same three checks, so the dialog stays open
        // whenever validation failed. For example, an empty price marks the price field, nothing
        // is saved, and the dialog remains.
        save_item.setOnClickListener(view1 -> {

            if (mSettingPreferences.getBoolean("demo_version",false)){
                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.demo_version_no_permission_massage),Toast.LENGTH_LONG).show();
                return;
            }

            if (mItem != null) {
                updateItem(mItem);
            } else {
                addNewItem();
            }
            if (!add_new_item_name.getText().toString().trim().isEmpty()
                    && !add_new_item_code.getText().toString().trim().isEmpty()
                    && !add_new_item_price.getText().toString().trim().isEmpty()) {
                dismiss();
            }
        });
    }

    /**
     * In edit mode the code field is disabled, so an existing item's code cannot be changed here.
     * The item's image link must not be null, since isEmpty is called on it.
     */
    private void setItemDetails(Item item) {
        if (item != null) {
            add_new_item_code.setEnabled(false);
            add_new_item_name.setText(item.getItemName());
            add_new_item_code.setText(item.getItemCode());
            add_new_item_price.setText(item.getItemPrice());
            add_new_item_barcode.setText(item.getItemBarCode());
            if (!item.getItemImageLink().isEmpty()) {

                // Spaces are encoded for the request address, e.g. "red cup.jpg" becomes
                // "red%20cup.jpg" before it is appended to URL.
                String imageLink = item.getItemImageLink().replace(" ", "%20");

                Glide.with(getActivity())
                        .load(URL + imageLink)
                        .error(R.drawable.ic_no_image_black_24dp)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(item_image);
            } else {
                Glide.with(getActivity())
                        .load(R.drawable.itemholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(item_image);
            }
        } else {
            // A null item leaves the fields empty and keeps the placeholder image set in
            // initializeViews.
            return;
        }

    }

    /**
     * The handler results are cast to ArrayList, so both queries must return ArrayList instances.
     * The sizes are taken before the "none" entry is inserted, so a size of 0 means the table has
     * no real rows and preselection is skipped.
     */
    private void initializeSpinners(Item item) {

        GeneralRoomHandler handler = new GeneralRoomHandler(getActivity().getApplication());
        ArrayList<PriceListListObject> priceListList;
        ArrayList<ItemGroup> groupLists;
        priceListList = (ArrayList<PriceListListObject>) handler.getPriceListListTable();
        int priceListSize = priceListList.size();
        // The "none" entry at index 0 has code ""; the listener maps position 0 to code 0 rather
        // than parsing it.
        priceListList.add(0, new PriceListListObject("", getString(R.string.add_new_item_dialog_select_no_price_list)));
        ArrayAdapter<PriceListListObject> dataAdapter = new ArrayAdapter<PriceListListObject>(getActivity(), android.R.layout.simple_list_item_1, priceListList);
        item_price_list_spinner.setAdapter(dataAdapter);
        item_price_list_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    priceListCode = 0;
                } else {
                    PriceListListObject priceListListObject = priceListList.get(position);
                    // Price list codes are numeric strings parsed to int; a non-numeric code
                    // throws NumberFormatException here.
                    priceListCode = Integer.parseInt(priceListListObject.getPriceListCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Preselects the item's saved price list. setSelection only moves the spinner;
        // priceListCode changes when the listener receives the selection. The loop starts at 1 to
        // skip the "none" entry, whose "" code would not parse. If nothing matches, the spinner
        // keeps its default position 0.
        if (item != null) {
            if (priceListSize != 0) {
                if (item.getPriceListCode() != null) {
                    int priceListCoe = Integer.parseInt(item.getPriceListCode());
                    for (int i = 1; i < priceListList.size(); i++) {
                        if (Integer.parseInt(priceListList.get(i).getPriceListCode()) == priceListCoe) {
                            item_price_list_spinner.setSelection(i);
                            break;
                        }
                    }
                } else {
                    item_price_list_spinner.setSelection(0);
                }
            }
        }


        // Same pattern for item groups; the "none" entry is built from its display text alone.
        groupLists = (ArrayList<ItemGroup>) handler.selectItemGroupsList();
        int size = groupLists.size();
        groupLists.add(0, new ItemGroup(getString(R.string.add_new_item_dialog_select_no_group)));
        ArrayAdapter<ItemGroup> groupArrayAdapter = new ArrayAdapter<ItemGroup>(getActivity(), android.R.layout.simple_list_item_1, groupLists);
        item_group_spinner.setAdapter(groupArrayAdapter);
        item_group_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    groupListCode = 0;
                } else {
                    ItemGroup itemGroup = groupLists.get(position);
                    groupListCode = itemGroup.getItmsGrpCod();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Unlike the price list loop, this one starts at 0 and so also compares the "none" entry.
        // The return ends the method on the first match; the selection reaches groupListCode
        // through the listener.
        if (item != null) {
            if (size != 0) {
                if (item.getItemGroupId() != null) {
                    int itemGroupId = Integer.parseInt(item.getItemGroupId());
                    for (int i = 0; i < groupLists.size(); i++) {
                        if (groupLists.get(i).getItmsGrpCod() == itemGroupId) {
                            item_group_spinner.setSelection(i);
                            return;
                        }
                    }
                } else {
                    item_group_spinner.setSelection(0);
                }
            }
        }

    }

    /**
     * Validates name, then code, then price; the first empty one gets the required-field error and
     * nothing is built. Name, code and barcode are trimmed, while the price is stored as typed.
     * With no image chosen, realPath is null and the link is stored as "".
     */
    private void addNewItem() {

        Item item = new Item();

        if (add_new_item_name.getText().toString().trim().isEmpty()) {
            add_new_item_name.setError(getActivity().getString(R.string.required_field_error_massage));
            return;
        }
        if (add_new_item_code.getText().toString().trim().isEmpty()) {
            add_new_item_code.setError(getActivity().getString(R.string.required_field_error_massage));
            return;
        }
        if (add_new_item_price.getText().toString().trim().isEmpty()) {
            add_new_item_price.setError(getActivity().getString(R.string.required_field_error_massage));
            return;
        }
        item.setItemName(add_new_item_name.getText().toString().trim());
        item.setItemCode(add_new_item_code.getText().toString().trim());
        item.setItemPrice(add_new_item_price.getText().toString());
        item.setItemBarCode(add_new_item_barcode.getText().toString().trim());
        item.setPriceListCode(String.valueOf(priceListCode));
        item.setItemGroupId(String.valueOf(groupListCode));
        item.setItemImageLink(realPath == null ? "" : realPath);

        Task_Add_Item task_add_item = new Task_Add_Item(getActivity(), item);
        task_add_item.execute();
    }

    /**
     * Writes the form values into the passed item in place. The image goes separately as realPath:
     * null when no new image was picked, "" after removal, or a file path.
     */
    private void updateItem(Item item) {

        if (add_new_item_name.getText().toString().trim().isEmpty()) {
            add_new_item_name.setError(getActivity().getString(R.string.required_field_error_massage));
            return;
        }
        if (add_new_item_code.getText().toString().trim().isEmpty()) {
            add_new_item_code.setError(getActivity().getString(R.string.required_field_error_massage));
            return;
        }
        if (add_new_item_price.getText().toString().trim().isEmpty()) {
            add_new_item_price.setError(getActivity().getString(R.string.required_field_error_massage));
            return;
        }
        item.setItemName(add_new_item_name.getText().toString().trim());
        item.setItemCode(add_new_item_code.getText().toString().trim());
        item.setItemPrice(add_new_item_price.getText().toString());
        item.setItemBarCode(add_new_item_barcode.getText().toString().trim());
        item.setPriceListCode(String.valueOf(priceListCode));
        item.setItemGroupId(String.valueOf(groupListCode));

        Task_Update_Item task_update_item = new Task_Update_Item(getActivity(), item, realPath);
        task_update_item.execute();
    }

    /**
     * Bottom sheet with three image actions: camera, gallery and remove.
     */
    private void openBottomSheetDialog() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_image_dialog, null);
        mBottomSheetDialog.setContentView(sheetView);

        if (sheetView != null) {
            Resources r = getResources();
            boolean isTablet = r.getBoolean(R.bool.is_tablet);
            boolean isLandscape = false;

            int orientation = r.getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            }

            // setContentView has placed sheetView inside the sheet container, so its parent
            // carries the BottomSheetBehavior. On show, the sheet expands and its peek height is
            // set to the sheet's height so it opens fully.
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
            mBottomSheetDialog.setOnShowListener(dialogInterface -> {
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                mBehavior.setPeekHeight(sheetView.getHeight());
            });
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Side margin as a share of screen width. Example: a phone in landscape that is 2000
            // px wide gives 0.1, so 200 px on each side; a tablet in either orientation uses 0.2.
            double percentagePlace = 0.0;

            // side margin as a share of the screen width: none for phones in portrait
            if (isLandscape == false && isTablet == false) percentagePlace = 0.0;
            else if (isLandscape == true && isTablet == false) percentagePlace = 0.1;
            else percentagePlace = 0.2;


            int width = (int) (displayMetrics.widthPixels * percentagePlace);

            View parentView = (View) sheetView.getParent();

            // The sheet's parent sits in a CoordinatorLayout inside BottomSheetDialog; the cast
            // relies on that.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parentView.getLayoutParams();
            layoutParams.setMargins(width, 0, width, 0);
            parentView.setLayoutParams(layoutParams);
        }
        mBottomSheetDialog.show();

        // The buttons are looked up in sheetView after show; the listeners close the sheet after
        // starting their action.
        FloatingActionButton floatingActionButton = sheetView.findViewById(R.id.item_image_select_from_camera);
        FloatingActionButton floatingActionButton1 = sheetView.findViewById(R.id.item_image_select_from_gallery);
        FloatingActionButton floatingActionButton2 = sheetView.findViewById(R.id.item_image_remove);


        // openCamera may only request permission at this point; the sheet closes in either case.
        floatingActionButton.setOnClickListener(v -> {
            openCamera();
            mBottomSheetDialog.dismiss();
        });
        floatingActionButton1.setOnClickListener(view -> {
            selectFromGallery();
            mBottomSheetDialog.dismiss();
        });
        // Clears the image everywhere: the edited item's link and realPath both become "", so an
        // add stores "" and an update receives "".
        floatingActionButton2.setOnClickListener(view -> {
            if (mItem != null) {
                mItem.setItemImageLink("");
            }
            realPath = "";

            Glide.with(getActivity())
                    .load(R.drawable.itemholder)
                    .apply(new RequestOptions().override(350, 350))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(item_image);

            mBottomSheetDialog.dismiss();
        });

    }

    /**
     * Without the permission, the request uses TAKE_PICTURE, whose branch in
     * onRequestPermissionsResult calls openCamera again. tempFile is kept before launching so
     * onActivityResult can set realPath and load the file the camera writes through the FileProvider uri. The
     * authority "<package>.provider" must match the provider declared for the app.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, TAKE_PICTURE);
            }
        } else {
            Uri uri = null;
            tempFile = null;
            // New timestamped file under DCIM/Camera; see createFileName.
            tempFile = createFileName();

            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", tempFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // When no app can handle image capture, nothing is started and the user gets no
            // message.
            if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                //Start the activity to capture image
                try {
                    startActivityForResult(cameraIntent, TAKE_PICTURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void selectFromGallery() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_IMAGE);
            }
        } else {

            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            try {
                startActivityForResult(Intent.createChooser(getIntent, ""), PICK_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled capture or pick leaves realPath as it was. The camera
     * case takes the path of tempFile, the file it wrote. The gallery case resolves the returned
     * uri to a file path, which can be null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    if (tempFile != null) {
                        realPath = tempFile.getAbsolutePath();
                    }
                    setImageIntoDialog(requestCode, data, realPath);
                    break;
                case PICK_IMAGE:
                    if (data != null) {
                        realPath = getRealPathFromURI(getActivity(), data.getData());
                    }
                    setImageIntoDialog(requestCode, data, realPath);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setImageIntoDialog(int requestCode, Intent data, String realPath) {

        switch (requestCode) {
            case PICK_IMAGE:
                if (data.getData() != null) {

                    if (realPath != null) {
                        if (mItem != null) {
                            mItem.setItemImageLink(realPath);
                        }

                        Glide.with(getActivity())
                                .load("file://" + realPath)
                                .apply(new RequestOptions().override(350, 350))
                                .error(R.drawable.ic_no_image_black_24dp)
                                .into(item_image);

                    } else {
                        Toast.makeText(getActivity(), "unable to open file", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case TAKE_PICTURE:

                if (realPath != null) {
                    Glide.with(getActivity())
                            .load("file://" + realPath)
                            .apply(new RequestOptions().override(350, 350))
                            .error(R.drawable.ic_no_image_black_24dp)
                            .into(item_image);
                } else {
                    Toast.makeText(getActivity(), "unable to get file", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * The request code selects the action to retry. An empty grantResults array counts as a denial
     * and shows the matching toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PICK_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectFromGallery();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.document_html_read_storage_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            case TAKE_PICTURE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.document_html_camera_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens the scanner only when it is not already showing, adding the view and flipping
            // the flag as the scan button does.
            case PERMISSION_ACCESS_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!isAttachedToWindow) {
                        //init scanner
                        mScannerView = new ZXingScannerView(getActivity());
                        mScannerView.setResultHandler(this);
                        mScannerView.startCamera();
                        contentFrame.addView(mScannerView);
                        barcode_layout.setVisibility(View.VISIBLE);
                        isAttachedToWindow = !isAttachedToWindow;
                    }
                } else {
                    Toast.makeText(getActivity(), this.getString(R.string.item_catalog_camera_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Signals a scan with a beep and a 50 ms vibration, then writes the decoded text into the
     * barcode field and closes the scanner. The previous player is released before a new one is
     * created, so only one player is held at a time.
     */
    @Override
    public void handleResult(Result rawResult) {

        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
        mediaPlayer.setLooping(false);


        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        } else {
            mediaPlayer.start();
            if (v != null) {
                v.vibrate(50);
            }
        }

        String result = rawResult.getText();
        add_new_item_barcode.setText(result);

        // Queues resumeCameraPreview on the UI thread 2000 ms later; the lines after it close the
        // scanner at once.
        ApplicationLoader.runOnUIThread(() -> mScannerView.resumeCameraPreview(DialogAddNewItem.this), 2000);

        barcode_layout.setVisibility(View.GONE);
        contentFrame.removeView(mScannerView);
        mScannerView.stopCamera();
        isAttachedToWindow = false;

    }


    /**
     * Runs two queries. The first reads an id from the picked uri's row and keeps the part after
     * the last ':'; for example, "image:42" gives "42". The second looks up the MediaStore image
     * with that _ID and returns its DATA column. It returns null when the first query gives no
     * row; the second must return at least one row.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        String column = null;
        String id = null;
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            return null;
        }

        // On API 29 and up it reads the document id column when the row has one, otherwise the
        // MediaStore _ID. Older versions take the first column.
        if (Build.VERSION.SDK_INT >= 29) {
            int idIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            id = cursor.getString(idIndex >= 0 ? idIndex : cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        } else
            id = cursor.getString(0);

        // lastIndexOf returns -1 when there is no ':', so an id such as "42" is kept whole.
        String pictureId = id.substring(id.lastIndexOf(":") + 1);
        cursor.close();
        cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media._ID + " = ? ",
                new String[]{pictureId}, null);
        // The DATA column holds the file path of the matching image row.
        cursor.moveToFirst();
        column = MediaStore.Images.Media.DATA;
        String path = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();

        return path;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into a memory stream. It then inserts the
     * bitmap into MediaStore with the title "Title" and returns the inserted row's content string
     * parsed as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Names the photo by the current time as yyyyMMdd_kkmmss, where kk is the hour from 1 to 24;
     * for example 2:05:09 PM gives a name ending "_140509.jpg". DCIM and DCIM/Camera are created
     * if missing. Two captures within the same second get the same name, and the existing file is
     * reused.
     */
    private File createFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_kkmmss", Locale.getDefault());
        String currentTimeStamp = sdf.format(Calendar.getInstance().getTime());
        File folder = new File(Environment.getExternalStorageDirectory() + "/DCIM");
        if (!folder.exists()) {
            folder.mkdir();
        }

        File cameraFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        if (!cameraFolder.exists()) {
            cameraFolder.mkdir();
        }

        File image = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + currentTimeStamp + ".jpg");
        // Creates an empty file so the FileProvider uri points at an existing file; an IOException
        // is only printed, and the File is returned either way.
        if (!image.exists()) {
            try {
                image.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return image;
    }

}
