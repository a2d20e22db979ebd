/*
 * Lets the user attach a camera photo, a gallery image or any file to a record, previews the
 * choice, and uploads it to a server over HTTPS. A click on one of the four options starts a
 * camera or picker activity with a request code. onActivityResult stores that code in mResultCode
 * and passes the result to setImageOrFileIntoDialog, which sets mPath, draws the preview and shows
 * the save button. saveAttached then picks an endpoint and parameter array from the host activity,
 * document_type and isDraft, and starts TaskUploadAttachedFile. The task POSTs the file at mPath,
 * reads a JSON reply, shows the outcome and dismisses the dialog.
 */
package il.co.quatevo.ux.sales;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import il.co.quatevo.R;
import il.co.quatevo.objects.FilePath;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.calendar.CalendarActivity;
import il.co.quatevo.ux.service.ServiceActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class DialogAttachImageOrFile extends DialogFragment {

    /**
     * Request codes for startActivityForResult; onActivityResult and setImageOrFileIntoDialog
     * route on them, and saveAttached sends the as-PDF capture code with the type "pdf".
     */
    static final int REQUEST_CAPTURE_IMAGE = 101;
    static final int REQUEST_CAPTURE_IMAGE_AS_PDF = 102;
    static final int REQUEST_PICK_IMAGE = 103;
    static final int REQUEST_PICK_FILE = 104;

    /**
     * Absolute path of the file to preview and upload. It is set before the camera starts, or when
     * a gallery or file pick returns, and saveAttached reads it.
     */
    private String mPath;
    /**
     * Holds the request code of the latest activity result, not its result code, and is set even
     * on cancel. saveAttached compares it with REQUEST_CAPTURE_IMAGE_AS_PDF.
     */
    private int mResultCode;
    /**
     * The file the camera writes into. deleteTempFile removes it only while it is still zero bytes
     * long.
     */
    private File tempFile;

    /**
     * Filled from the fragment arguments in onCreateView. Without arguments they keep 0, null and
     * false.
     */
    private int document_type;
    private int document_number;
    private String card_code;
    private boolean isDraft;

    /**
     * Stays hidden until a selection has produced a preview, so saveAttached cannot run with no
     * mPath chosen by the user.
     */
    private Button button_attached_save;

    private LinearLayout select_open_camera;
    private LinearLayout select_open_camera_save_as_pdf;
    private LinearLayout select_from_gallery;
    private LinearLayout select_attach_file_to_doc;

    private TextView file_attached_name;
    private TextView file_attached_size;

    private ImageView image_returned;
    private ImageView image_for_res;
    private LinearLayout dialog_message_layout;
    private LinearLayout layout_list_options;

    /**
     * Read only for the "demo_version" flag, which blocks uploads.
     */
    private SharedPreferences mSettingPreferences;

    /**
     * Endpoint path chosen in saveAttached and handed to the task's constructor. The task keeps
     * its own copy.
     */
    private String BASE_URL;
    private static final int PERMISSION_ACCSESS_CAMERA = 200;

    //*** App Main Methods **************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            document_type = getArguments().getInt("document_type");
            document_number = getArguments().getInt("document_number");
            card_code = getArguments().getString("card_code");
            isDraft = getArguments().getBoolean("isDraft");
        }
        return inflater.inflate(R.layout.dialog_attach_image_or_file, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getActivity() must be non-null here, which holds while the view is being created inside
        // an activity.
        this.mSettingPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        this.image_returned = view.findViewById(R.id.image_returned);
        this.image_for_res = view.findViewById(R.id.image_for_res);
        this.dialog_message_layout = view.findViewById(R.id.dialog_message_layout);
        this.layout_list_options = view.findViewById(R.id.layout_list_options);

        this.select_open_camera = view.findViewById(R.id.select_open_camera);
        this.select_open_camera_save_as_pdf = view.findViewById(R.id.select_open_camera_save_as_pdf);
        this.select_from_gallery = view.findViewById(R.id.select_from_gallery);
        this.select_attach_file_to_doc = view.findViewById(R.id.attach_file_to_doc);

        this.file_attached_name = view.findViewById(R.id.file_attached_name);
        this.file_attached_size = view.findViewById(R.id.file_attached_size);

        this.button_attached_save = view.findViewById(R.id.button_attached_save);
        this.button_attached_save.setVisibility(View.GONE);
        this.button_attached_save.setOnClickListener(v -> saveAttached());

        // Without camera permission this asks for it, and onRequestPermissionsResult launches the
        // capture itself. Both branches make the same request, whatever
        // shouldShowRequestPermissionRationale returns.
        this.select_open_camera.setOnClickListener(v -> {
            int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_ACCSESS_CAMERA);
                } else {
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_ACCSESS_CAMERA);
                }
            } else {
                // A fresh file is made for every capture and its path stored in mPath before the
                // camera starts. The preview, the shrink step and the upload then all read the
                // file the camera wrote.
                tempFile = null;
                tempFile = createFileName();
                mPath = tempFile.getAbsolutePath();

                // FileProvider needs a provider declared with exactly this authority, the package
                // name plus ".provider". Otherwise getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", tempFile);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // A null result means no app can take pictures. Nothing starts, and the empty
                // tempFile is removed when the dialog is dismissed.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    try {
                        startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same flow as the plain camera option, but with REQUEST_CAPTURE_IMAGE_AS_PDF, so
        // saveAttached labels the JPEG as "pdf". After a permission prompt the capture is started
        // from onRequestPermissionsResult with the plain code instead.
        this.select_open_camera_save_as_pdf.setOnClickListener(v -> {
            int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_ACCSESS_CAMERA);
                } else {
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_ACCSESS_CAMERA);
                }
            } else {
                tempFile = null;
                tempFile = createFileName();
                mPath = tempFile.getAbsolutePath();

                Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", tempFile);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    try {
                        startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE_AS_PDF);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Picks from external images. The returned content Uri is turned into a file path by
        // getImagePath.
        this.select_from_gallery.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Accepts any MIME type. The returned Uri is turned into a path by FilePath.getPath.
        this.select_attach_file_to_doc.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            try {
                startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PICK_FILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.mResultCode = requestCode;

        // Each of the four codes goes to the same handler, and other codes are ignored. A
        // cancelled or failed result only clears an empty capture file, so a capture that already
        // holds data survives.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CAPTURE_IMAGE:
                case REQUEST_CAPTURE_IMAGE_AS_PDF:
                case REQUEST_PICK_IMAGE:
                case REQUEST_PICK_FILE:
                    setImageOrFileIntoDialog(requestCode, data);
                    break;
            }

        } else {
            deleteTempFile();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * grantResults is empty when the request is interrupted, and that counts as a denial. On a
     * grant the capture starts with REQUEST_CAPTURE_IMAGE, whichever camera option asked for the
     * permission.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_ACCSESS_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tempFile = null;
                tempFile = createFileName();
                mPath = tempFile.getAbsolutePath();

                Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", tempFile);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.document_html_camera_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the upload request from the current selection. doInBackground reads only indices 1 to
     * 4 of the params array, and index 4 must be the file path.
     */
    private void saveAttached() {
        // In demo mode only a toast is shown, and nothing is sent.
        if (this.mSettingPreferences.getBoolean("demo_version", false)) {
            Toast.makeText(getActivity(), getString(R.string.demo_version_no_permission_massage), Toast.LENGTH_LONG).show();
        } else {
            String[] params;
            String file_type = "";

            // The type is what follows the last "." of the file name, e.g. "report.docx" gives
            // "docx". A name with no "." sends an empty type.
            if (this.mPath != null && this.mPath.lastIndexOf(".") > this.mPath.lastIndexOf("/"))
                file_type = this.mPath.substring(this.mPath.lastIndexOf(".") + 1);

            // A capture made with the as-PDF option is sent with type "pdf" even though its file
            // ends in ".jpg".
            if (this.mResultCode == REQUEST_CAPTURE_IMAGE_AS_PDF)
                file_type = "pdf";

            // The host activity decides the route. BPActivity sends type;"img";card_code, while
            // ServiceActivity and CalendarActivity send document_number;type;document_type to the
            // document or draft endpoint.
            if (getActivity() instanceof BPActivity) {
                this.BASE_URL = "UploadAttachedFileToBP/";
                params = new String[] {"theToken", file_type, "img", this.card_code, this.mPath};
                new TaskUploadAttachedFile(this.BASE_URL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else if (getActivity() instanceof ServiceActivity || getActivity() instanceof CalendarActivity) {
                // isDraft chooses the draft endpoint. Both document endpoints take the same
                // parameter layout.
                if (!this.isDraft)
                    this.BASE_URL = "UploadAttachedImageToDocument/";
                else
                    this.BASE_URL = "UploadAttachedImageToDraftDoc/";

                params = new String[] {"theToken", String.valueOf(this.document_number), file_type, String.valueOf(this.document_type), this.mPath};
                new TaskUploadAttachedFile(this.BASE_URL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                // From any other host, a document_type of 7 takes the same endpoint and parameters
                // as the BPActivity branch, and every other type takes the document route.
                if (this.document_type == 7) {
                    this.BASE_URL = "UploadAttachedFileToBP/";
                    params = new String[]{"theToken", file_type, "img", this.card_code, this.mPath};
                    new TaskUploadAttachedFile(this.BASE_URL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else {
                    if (!this.isDraft)
                        this.BASE_URL = "UploadAttachedImageToDocument/";
                    else
                        this.BASE_URL = "UploadAttachedImageToDraftDoc/";

                    params = new String[]{"theToken", String.valueOf(this.document_number), file_type, String.valueOf(this.document_type), this.mPath};
                    new TaskUploadAttachedFile(this.BASE_URL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
            }
        }
    }

    /**
     * Shows the result of a camera, gallery or file pick, or closes the dialog with an alert when
     * no path can be found. Each success path hides the option list and message and shows the save
     * button.
     */
    private void setImageOrFileIntoDialog(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
            case REQUEST_CAPTURE_IMAGE_AS_PDF:
                BitmapFactory.Options options  = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // BitmapFactory rounds inSampleSize down to a power of two, so 6 acts as 4. For
                // example, a 4000x3000 capture is previewed at 1000x750.
                options.inSampleSize = 6;
                Bitmap bitmap = BitmapFactory.decodeFile(this.mPath, options);
                this.image_returned.setImageBitmap(bitmap);

                try {
                    // Asks the media scanner to index the new capture so gallery apps list it.
                    // Failures are only printed.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(this.mPath))));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rewrites the capture in place as a much smaller JPEG, so the upload sends the
                // reduced image. The preview above was decoded before this step, and the return
                // value is not checked.
                saveBitmapToFile(this.tempFile);

                this.layout_list_options.setVisibility(View.GONE);
                this.dialog_message_layout.setVisibility(View.GONE);
                this.button_attached_save.setVisibility(View.VISIBLE);
                break;

            case REQUEST_PICK_IMAGE:
                // getImagePath returns null when the picked image cannot be matched to a
                // MediaStore row.
                this.mPath = getImagePath(data.getData());

                if (this.mPath != null) {
                    // Glide loads the file path, caps decoding at 1000x1000 and shows the no-image
                    // drawable if loading fails.
                    Glide.with(getActivity())
                            .load("file://" + this.mPath)
                            .apply(new RequestOptions().override(1000, 1000))
                            .error(R.drawable.ic_no_image_black_24dp)
                            .into(this.image_returned);
                    this.layout_list_options.setVisibility(View.GONE);
                    this.dialog_message_layout.setVisibility(View.GONE);
                    this.button_attached_save.setVisibility(View.VISIBLE);
                } else {
                    // The dialog closes before the alert is shown, and onDismiss clears any empty
                    // capture file.
                    dismiss();
                    showAlertDialog(R.drawable.ic_info_outline_black_24dp,
                            getString(R.string.document_html_error_select_image_title),
                            getString(R.string.document_html_error_select_image_message));
                }
                break;

            case REQUEST_PICK_FILE:
                Uri uri;

                try {
                    uri = data.getData();
                    String path = FilePath.getPath(getActivity(), uri);

                    this.mPath = path;

                    if (this.mPath != null) {
                        File file = new File(this.mPath);
                        // Size in kilobytes with two decimals. For example, 2560 bytes gives 2.50
                        // KB.
                        double fileSizeInKB = file.length() / 1024.0;

                        // Shows only the part of the path after the last "/".
                        this.file_attached_name.setText(this.mPath.substring(this.mPath.lastIndexOf("/") + 1));
                        this.file_attached_size.setText(new DecimalFormat("0.00").format(fileSizeInKB).concat(" KB"));
                        this.image_for_res.setImageResource(R.drawable.ic_attach_file_black_24dp);
                        this.layout_list_options.setVisibility(View.GONE);
                        this.dialog_message_layout.setVisibility(View.GONE);
                        this.button_attached_save.setVisibility(View.VISIBLE);
                    }
                    else {
                        dismiss();

                        showAlertDialog(R.drawable.ic_info_outline_black_24dp,
                                getString(R.string.document_html_error_select_image_title),
                                getString(R.string.document_html_error_select_file_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Shrinks an image file in place to a power-of-two fraction of its size and returns the same
     * file. It returns null on any failure, including a null decoded bitmap.
     */
    public File saveBitmapToFile(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the dimensions are read in this pass. With inJustDecodeBounds set, outWidth and
            // outHeight report the full image size whatever inSampleSize is.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            final int REQUIRED_SIZE = 75;

            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale = 1;

            // Doubles scale while halving again would keep both sides at 75 pixels or more. For
            // 4000x3000 it goes 1, 2, 4, 8, 16, then at 32 the check gives 62 < 75 and stops. The
            // result is decoded at 125x93.
            while (true) {
                if (width_tmp / scale / 2 < REQUIRED_SIZE || height_tmp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, options2);

            inputStream.close();

            // createNewFile does nothing when the file exists. The stream that follows overwrites
            // it with a JPEG at quality 100.
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100 , outputStream);
            outputStream.close();

        } catch (Exception e) {
            return null;
        }

        return file;
    }

    //*** App Help Methods **************************************************************

    public String getImagePath(Uri uri) {
        // Resolves a gallery Uri in two queries. The first reads an id from the Uri's own row, and
        // the second looks that id up among external images and returns its DATA column.
        String imageId = "";
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        // The first query's cursor is positioned on its first row, and the id is read from that
        // row.
        cursor.moveToFirst();
        // On SDK 29 and 30 the picker's id is read from its _id column, wherever the provider puts
        // it. Other versions use column 0. Only the text after the last ":" is kept as the
        // MediaStore id, e.g. "image:1234" gives "1234".
        if (Build.VERSION.SDK_INT == 29) {

            //Androide 10
            final int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            imageId = cursor.getString(idColumnIndex);
        }
        else if (Build.VERSION.SDK_INT == 30) {

            //Androide 11
            final int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            imageId = cursor.getString(idColumnIndex);
        }

        else {
            imageId = cursor.getString(0);
        }
        imageId = imageId.substring(imageId.lastIndexOf(":")+1);
        cursor.close();

        try {
            // A missing row or a missing DATA column throws here, and the catch returns null.
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{imageId}, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            return path;
        }
        catch (Exception e) {
            // Either branch below returns null, so any failure in the second lookup gives a null
            // path.
            if (cursor != null)
                cursor.close();
            if (!check_is_image(imageId)) {
                return null;
            }
            return null;
        }
    }

    /**
     * Accepts only jpg, png and bmp as image types.
     */
    private boolean check_is_image(String path) {
        // The type is what follows the last "." of the name; a name with no "." has none. Exact
        // lower-case match only, so "JPG" or "jpeg" is not accepted.
        String file_type = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.substring(path.lastIndexOf(".") + 1) : "";

        if (file_type.equals("jpg"))
            return true;
        else if (file_type.equals("png"))
            return true;
        else if (file_type.equals("bmp"))
            return true;
        else
            return false;
    }

    /**
     * Returns the DATA column of the first row for contentUri. managedQuery hands the cursor to
     * the activity, which manages its lifecycle.
     */
    @SuppressWarnings("deprecation")
    public String getDocPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Shows a simple alert whose OK button only closes it. An icon of 0 and a null title or
     * message are passed straight to the builder, and any exception, such as a detached fragment,
     * is only printed.
     */
    private void showAlertDialog(int icon, String title, String message) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            dialog.setIcon(icon);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setPositiveButton(android.R.string.ok, null);
            dialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*** App Image File Methods **************************************************************

    private File createFileName() {
        // Create an image file name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_kkmmss", Locale.getDefault());
        // The name has one-second resolution, with hour format kk running 1 to 24. Two captures in
        // the same second get the same name, and the existing file is then returned as is.
        String timeStamp = sdf.format(Calendar.getInstance().getTime());

        // Get Public Directory
        File dcim = new File(Environment.getExternalStorageDirectory() + "/DCIM");
        // mkdir creates a single level, so DCIM is made before DCIM/Camera.
        if (!dcim.exists())
            dcim.mkdir();

        // Get Relative Public Directory
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

        if (!storageDir.exists())
            storageDir.mkdir();

        // Create a media file name
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + timeStamp + ".jpg");

        // The file is created empty, so deleteTempFile can tell that the camera never wrote to it.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Renames a file with tempFile's name inside the external cache dir to a ddMMyyyykkmm
     * timestamp plus ".jpg". It returns false when the cache dir or the file is missing, or when
     * the rename fails.
     */
    private boolean renameFileName() {
        // Get the current timestamp
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyykkmm", Locale.getDefault());
        String timeStamp = sdf.format(Calendar.getInstance().getTime());

        // Gets the current directory file path
        File storageDir = getActivity().getExternalCacheDir();

        if (storageDir != null && storageDir.exists()) {
            File file_current = new File(storageDir, this.tempFile.getName());
            File file_renamed = new File(storageDir, timeStamp + ".jpg");

            if (file_current.exists())
                return file_current.renameTo(file_renamed);
        }

        return false;
    }

    /**
     * Calls renameTo with the DCIM/Camera directory path as the target, and the result is not
     * checked.
     */
    private void moveFileToGallery() {
        String storageDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera";

        File file = new File(this.tempFile.getAbsolutePath());
        File file_to = new File(storageDir);

        file.renameTo(file_to);
    }

    /**
     * Every dismissal removes a capture file that was created but never written.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        deleteTempFile();
    }

    private void deleteTempFile() {
        // A zero length means no image was stored. Non-empty captures stay in DCIM/Camera.
        if (this.tempFile != null && this.tempFile.length() == 0) {
            this.tempFile.delete();
        }
    }

    //*** Inner class - Task Upload File To Server **************************************************

    public class TaskUploadAttachedFile extends AsyncTask<String, Void, String> {

        /**
         * Non-cancelable progress shown from onPreExecute until onPostExecute.
         */
        private ProgressDialog mProgressDialog;
        /**
         * Read when the task is constructed in saveAttached, so the fragment must be attached
         * then. Without a saved value it falls back to the demo server.
         */
        private String SERVER_URL = getActivity().getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);

        /**
         * Endpoint path, such as "UploadAttachedFileToBP/", appended after SERVER_URL.
         */
        private String BASE_URL = "";

        public TaskUploadAttachedFile(String name_url) {
            this.BASE_URL = name_url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.mProgressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            this.mProgressDialog.setTitle(getString(R.string.document_html_dialog_title));
            this.mProgressDialog.setMessage(getString(R.string.document_html_dialog_message));
            this.mProgressDialog.setCancelable(false);
            this.mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // GET parameter in URL of request
            String data = null;
            try {
                // Joins three parameters and the device id with ";" into one URL-encoded path
                // segment, so each ";" becomes "%3B". UTF-8 is always supported, so the catch is
                // not reached in practice.
                data = URLEncoder.encode(params[1] + ";" + params[2] + ";" + params[3] + ";" + AppUtils.getDeviceID(getActivity()), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Each endpoint ends in "/", so the encoded data forms the last path segment.
            final String urlRequest = this.SERVER_URL + this.BASE_URL + data;

            // params[4] is the path of the file to upload
            return sendFileToServer(params[4], urlRequest);
        }

        /**
         * Returns the server's response body, "Fail" when certificate setup fails, or an error
         * text. onPostExecute parses any of these as JSON.
         */
        private String sendFileToServer(String filename, String urlRequest) {

            Log.e("Image filename", filename);
            Log.e("url", urlRequest);

            FileInputStream mFileInputStream = null;
            HttpsURLConnection conn = null;

            if (!Const_Lib.prepareSecurityCertificate(getActivity()))
                return "Fail";

            try {
                File file = new File(filename);
                mFileInputStream = new FileInputStream(file);
                URL url = new URL(urlRequest);
                conn = (HttpsURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Chunked streaming in 1024-byte chunks sends the body without first buffering the
                // whole file or setting a Content-Length.
                conn.setChunkedStreamingMode(1024);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                // For a FileInputStream, available() gives the bytes left, so the first chunk is
                // at most 1024 bytes. An empty file gives a zero-size buffer, a read of 0, and an
                // empty body.
                int bytesAvailable = mFileInputStream.available();

                int maxBufferSize = 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);

                byte[] buffer = new byte[bufferSize];

                // read file and write it to the connection
                int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);

                Log.e("Image length", bytesAvailable + "");

                // Each pass writes the current chunk, then sizes the next read to the bytes
                // remaining, so the last chunk is shorter. The loop ends when no bytes remain and
                // read returns 0.
                while (bytesRead > 0)
                {
                    try
                    {
                        try
                        {
                            dos.write(buffer, 0, bufferSize);
                        }
                        catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            return "out of memory error";
                        }
                        bytesAvailable = mFileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return e.getMessage();
                    }
                }

                // Reading the response code completes the request. getInputStream then throws for
                // an HTTP error status, and the catch returns the exception's message.
                conn.getResponseCode();

                InputStream is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String inputLine;

                // Lines are joined without separators, which still parses as JSON.
                while ((inputLine = reader.readLine()) != null) {
                    builder.append(inputLine);
                }

               String response = builder.toString();

                mFileInputStream.close();

                dos.flush();
                dos.close();

                return response;

            } catch (Exception ex) {
                // getMessage can be null, and onPostExecute then shows "Failed" and keeps the
                // dialog open.
                return ex.getMessage();
            } finally {
                // Runs on every exit, including the early error returns inside the loop, so the
                // file and the connection are released.
                if (mFileInputStream != null) {
                    try {
                        mFileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Error in response
            if (result == null) {
                showAlertDialog(R.drawable.ic_info_outline_black_24dp, null, "Failed");
            } else {
                try {

                    // A non-JSON reply, such as "Fail" or an exception text, throws here and is
                    // shown raw by the catch.
                    JSONObject jObj = new JSONObject(result);
                    int errorCode = jObj.getInt("ErrorCode");

                    // A nonzero ErrorCode shows the server's code and message.
                    if (errorCode != 0) {
                        showAlertDialog(R.drawable.ic_info_outline_black_24dp, "ErrorCode: " + jObj.getInt("ErrorCode"),
                                "ErrorMessage:\n" + jObj.getString("ErrorMessage"));
                    } else {
                        // Icon 0 gives no icon, and a null message shows only the title.
                        showAlertDialog(0, getString(R.string.document_html_attach_success), null);

                        // Only a BPActivity host gets its list of uploaded files refreshed for
                        // card_code.
                        if (getActivity() instanceof BPActivity) {
                            ((BPActivity) getActivity()).refreshUploadedFile(card_code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialog(R.drawable.ic_info_outline_black_24dp, null, result);
                }

                // Closing the dialog also runs onDismiss, which clears any empty capture file.
                dismiss();
            }
        }
    }
}
