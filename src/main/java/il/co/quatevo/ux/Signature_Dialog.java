/*
 * Shows a signature dialog that collects a signer's name, phone, ID and remarks, plus an optional
 * driver name and timestamp, together with a finger-drawn signature. onCreate empties a temporary
 * directory and fills the fields from the stored last-contact row whose card code matches. It also
 * wires a toolbar whose save action checks the fields against permission preferences, stores the
 * contact row through GeneralRoomHandler, and passes the drawn bitmap to the host activity through
 * one of two listener interfaces. The inner DrawingView turns touch events into smoothed strokes
 * painted onto a bitmap it shares with the dialog.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.QuateVo.entities.last_cnt;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.ux.reports.PersonalReportsActivity;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class Signature_Dialog extends Dialog {

    /**
     * Temp folder under the signed-documents path, set in onCreate; being static, every instance
     * shares the last value written.
     */
    static public String directory;
    public int count = 1;

    public String current = null;

    Context context;
    /**
     * Stroke in progress; DrawingView creates it and resets it on each touch down and after each
     * finger lift.
     */
    private Path mPath;
    private Paint mBitmapPaint;
    /**
     * Canvas backed by mBitmap; finished strokes are drawn here, so mBitmap holds the whole
     * signature that is handed to the listeners.
     */
    private Canvas mCanvas;
    /**
     * Stroke style set up in onCreate and used both for the live path and when the path is
     * committed, so a stroke looks the same before and after the finger lifts.
     */
    private Paint mPaint;

    private Activity mActivity;
    private String mCardCode;
    /**
     * Set only by the one-argument constructor; it receives the result when the host is a
     * PersonalReportsActivity.
     */
    private PersonalReportSign mPersonalReportListener;
    private TextInputLayout name_input_layout;
    private TextInputLayout phone_input_layout;
    private TextInputLayout id_input_layout;
    private TextInputLayout driver_name_input_layout;
    private TextInputLayout date_and_time_input_layout;
    private LinearLayout layout;

    /**
     * Being static, these hold the views of the most recently created dialog rather than one set
     * per instance.
     */
    public static EditText name_edit_text;
    public static EditText phone_edit_text;
    public static EditText id_edit_text;
    public static EditText remarks_edit_text;
    public static EditText driver_name_edit_text;
    public static EditText date_and_time_edit_text;

    private Snackbar snackbar;

    private GeneralRoomHandler generalRoomHandler;
    /**
     * Row written on save; its email fields are copied from the matching stored row so they are
     * written back along with the new values.
     */
    private last_cnt contact_and_signature;

    /**
     * Set by DrawingView on a finger lift and cleared by the clear action; save refuses to proceed
     * while it is false.
     */
    private boolean is_signed = false;
    /**
     * Ends true when no stored row matches mCardCode and false when one does.
     */
    private boolean is_insert = false;

    private Bitmap mBitmap;

    private DrawingView drawingView;

    public interface SetResult {
        void on_Signature_Dialog_Dismiss_Result(Bitmap _image, String name, String phone, String id, String remarks, String driver_name, String date_and_time);
    }

    /**
     * Set only by the two-argument constructor; it receives the result when the host is a
     * DocumentHTML.
     */
    private SetResult callback;

    private SharedPreferences mPermissionPreferences;

    /**
     * The activity must implement PersonalReportSign or the cast throws ClassCastException.
     * Because mCardCode stays null here, no stored row can match it, so the fields start empty.
     */
    public Signature_Dialog(Activity _activity) {
        super(_activity, R.style.CustomDialogStyle);
        mActivity = _activity;

        mPersonalReportListener = (PersonalReportSign) _activity;
    }

    /**
     * The activity must implement SetResult or the cast throws ClassCastException; the soft
     * keyboard is kept hidden when the window opens.
     */
    public Signature_Dialog(Activity _activity, String card_code) {
        super(_activity, R.style.CustomDialogStyle);
        Objects.requireNonNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mCardCode = card_code;
        mActivity = _activity;
        callback = ((SetResult) mActivity);
    }

    /**
     * Returns whether the temp path is a directory after it has been emptied; any exception is
     * logged and reported with a toast instead of being thrown.
     */
    private boolean prepareDirectory() {
        try {
            if (makedirs()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "Could not initiate File System.. Is Sdcard mounted properly?", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Creates the directory if needed, then deletes each entry inside it; entries that fail to
     * delete are only logged. Subdirectories that are not empty fail here, because File.delete
     * removes only empty directories.
     */
    private boolean makedirs() {

        File tempdir = new File(directory);

        if (!tempdir.exists()) {
            tempdir.mkdirs();
        }

        if (tempdir.isDirectory()) {
            File[] files = tempdir.listFiles();
            for (File file : files) {
                if (!file.delete()) {
                    System.out.println("Failed to delete " + file);
                }
            }
        }
        return (tempdir.isDirectory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_dialog_new);

        mPermissionPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        // Must be set before prepareDirectory, which reads it.
        directory = Const_Lib.PATH_SIGNED_DOC + "Temp/";
        current = "signed.png";
        prepareDirectory();

        name_edit_text = findViewById(R.id.name_edit_text);
        phone_edit_text = findViewById(R.id.phone_edit_text);
        id_edit_text = findViewById(R.id.id_edit_text);
        remarks_edit_text = findViewById(R.id.remarks_edit_text);
        driver_name_edit_text = findViewById(R.id.driver_name_edit_text);
        date_and_time_edit_text = findViewById(R.id.date_and_time_edit_text);
        name_input_layout = findViewById(R.id.name_input_layout);
        phone_input_layout = findViewById(R.id.phone_input_layout);
        id_input_layout = findViewById(R.id.id_input_layout);
        driver_name_input_layout = findViewById(R.id.driver_name_input_layout);
        date_and_time_input_layout = findViewById(R.id.date_and_time_input_layout);
        layout = findViewById(R.id.driver_name_and_date_input_layout);

        // Both optional fields share one container layout, so either preference makes it visible.
        if (mPermissionPreferences.getBoolean("force_driver_name", false)) {
            layout.setVisibility(View.VISIBLE);
            driver_name_input_layout.setVisibility(View.VISIBLE);
        }
        if (mPermissionPreferences.getBoolean("force_time_and_date", false)) {
            layout.setVisibility(View.VISIBLE);
            date_and_time_input_layout.setVisibility(View.VISIBLE);
            date_and_time_input_layout.setEnabled(true);
            // The timestamp is captured once, at dialog creation, in day/month/year hour:minute
            // form and made read-only, so the saved value reflects when the dialog opened, not
            // when it was saved.
            String currentDateAndTime = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date());
            date_and_time_edit_text.setText(currentDateAndTime);
            date_and_time_edit_text.setEnabled(false);
            date_and_time_edit_text.setInputType(InputType.TYPE_NULL);
            date_and_time_edit_text.setFocusable(false);
        }

        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());

        contact_and_signature = new last_cnt();
        List<last_cnt> tempList = generalRoomHandler.getLastContactAndSignature();

        // Only the first row whose cardCode equals mCardCode is used; rows with a null cardCode
        // are skipped.
        if (tempList.size() != 0) {
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).cardCode != null && tempList.get(i).cardCode.equals(mCardCode)) {
                    name_edit_text.setText(tempList.get(i).signedName);
                    phone_edit_text.setText(tempList.get(i).signedPhone);
                    id_edit_text.setText(tempList.get(i).signedID);
                    remarks_edit_text.setText(tempList.get(i).signedNote);
                    contact_and_signature.email = tempList.get(i).email;
                    contact_and_signature.emailBC = tempList.get(i).emailBC;
                    contact_and_signature.emailBCC = tempList.get(i).emailBCC;
                    is_insert = false;
                    break;
                } else
                    is_insert = true;
            }
        } else
            is_insert = true;

        // A 10-pixel black stroke with round caps and joins, so consecutive segments meet without
        // gaps.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10);

        LinearLayout mContent = findViewById(R.id.signature_layout);
        // The view is added to the layout in code; its bitmap is created only once the layout
        // gives it a size.
        drawingView = new DrawingView(mActivity);
        mContent.addView(drawingView);

        Toolbar toolbar = findViewById(R.id.toolbar_signature);

        //inflating menu from xml resource
        toolbar.inflateMenu(R.menu.menu_signature);
        //menu click listener
        toolbar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_signature_close) {
                dismiss();
                return true;
            }
            // Clears the bitmap only; mPath is already empty between strokes because touch_up
            // resets it.
            if (itemId == R.id.action_signature_clear) {
                drawingView.Clear();
                is_signed = false;
                return true;
            }
            if (itemId == R.id.action_signature_save) {

                // Demo installs may not save; returning false leaves the dialog open.
                SharedPreferences mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                if (mSettingsPreferences.getBoolean("demo_version", false)) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.demo_version_no_permission_massage), Toast.LENGTH_LONG).show();
                    return false;
                }

                // Checks run in this order: name, phone, ID, driver name, then signature, stopping
                // at the first failure. Name, phone and ID are required unless their preference is
                // set to false; driver name is required only when its preference is true. Each
                // check that passes clears its field's error, and the date field is never checked.
                if (mPermissionPreferences.getBoolean("force_sign_name", true)) {
                    if (name_edit_text.getText().toString().trim().isEmpty()) {
                        name_input_layout.setError(mActivity.getString(R.string.Signature_Activity_enter_name));
                        return false;
                    }
                }
                name_input_layout.setError("");
                if (mPermissionPreferences.getBoolean("force_sign_phone", true)) {
                    if (phone_edit_text.getText().toString().trim().isEmpty()) {
                        phone_input_layout.setError(mActivity.getString(R.string.Signature_Activity_enter_phone_number));
                        return false;
                    }
                }
                phone_input_layout.setError("");
                if (mPermissionPreferences.getBoolean("force_sign_id", true)) {
                    if (id_edit_text.getText().toString().trim().isEmpty()) {
                        id_input_layout.setError(mActivity.getString(R.string.Signature_Activity_enter_id));
                        return false;
                    }
                }
                id_input_layout.setError("");
                if (mPermissionPreferences.getBoolean("force_driver_name", false)) {
                    if (driver_name_edit_text.getText().toString().trim().isEmpty()) {
                        driver_name_input_layout.setError(mActivity.getString(R.string.Signature_Activity_enter_driver_name));
                        return false;
                    }
                }
                driver_name_input_layout.setError("");
                if (!is_signed) {
                    snackbar = Snackbar.make(Objects.requireNonNull(getWindow()).getDecorView(), mActivity.getString(R.string.Signature_Activity_empty_sign), Snackbar.LENGTH_LONG);
                    TextView snackBarMessage = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackBarMessage.setTextColor(Color.WHITE);
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.show();
                    return false;
                } else {
                    String name = name_edit_text.getText().toString();
                    String phone = phone_edit_text.getText().toString();
                    String id = id_edit_text.getText().toString();
                    String notes = remarks_edit_text.getText().toString();
                    String driver_name = driver_name_edit_text.getText().toString();
                    String date_and_time = date_and_time_edit_text.getText().toString();

                    contact_and_signature.signedName = name;
                    contact_and_signature.signedPhone = phone;
                    contact_and_signature.signedID = id;
                    contact_and_signature.signedNote = notes;
                    contact_and_signature.cardCode = mCardCode;

                    // Saved before the host is notified, so the next dialog for this card code is
                    // filled with these values.
                    generalRoomHandler.insert_last_contact_and_signature(contact_and_signature);

                    // Which listener is called depends on the host's type; each listener is set
                    // only by its own constructor, hence the null checks.
                    if (mActivity instanceof PersonalReportsActivity) {
                        if (mPersonalReportListener != null) {
                            mPersonalReportListener.OnPersonalReportSigned(mBitmap, name, phone, id, notes);
                        }
                    }

                    if (mActivity instanceof DocumentHTML) {
                        if (callback != null) {
                            callback.on_Signature_Dialog_Dismiss_Result(mBitmap, name, phone, id, notes, driver_name, date_and_time);
                        }
                    }

                    // Cleared here and again in onStop, so the flag is reset both on save and on
                    // any other dismissal.
                    DocumentHTML.isSignatureDialogIsShowing = false;
                    dismiss();
                }
                return true;
            }
            return true;
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        DocumentHTML.isSignatureDialogIsShowing = false;
    }

    /**
     * Touch drawing surface; it writes the dialog's mPath, mBitmap and mCanvas and reads mPaint,
     * so it has to be built after onCreate sets mPaint.
     */
    public class DrawingView extends View {

        /**
         * Minimum movement in pixels on either axis before a move adds a segment; smaller jitter
         * is ignored.
         */
        private static final float TOUCH_TOLERANCE = 4;
        private float mX, mY;

        public DrawingView(Context context) {
            super(context);
            Signature_Dialog.this.context = context;
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A fresh bitmap is created on every size change, so strokes drawn before a resize are
            // not kept.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Finished strokes come from the bitmap, and the live stroke is drawn over them from
            // mPath.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
        }

        private void touch_start(float x, float y) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        /**
         * Adds a quadratic curve that uses the last accepted point as its control and the midpoint
         * to the new point as its end, which smooths the line. Starting from (10,10), a move to
         * (13,12) differs by 3 and 2, both below 4, so it is dropped. A move to (16,10) differs by
         * 6, so it adds a curve ending at (13,10) and makes (16,10) the new anchor.
         */
        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }

        /**
         * Ends at the last accepted point, paints the path into the bitmap, then empties the path
         * so onDraw does not draw it a second time.
         */
        private void touch_up() {
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, mPaint);
            mPath.reset();
        }

        public void Clear() {
            // Multiplying by a fully transparent color sets every pixel's alpha and color to zero,
            // which erases the bitmap.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    // Any finger lift counts as a signature, even a single tap, since touch_up
                    // paints whatever path exists.
                    is_signed = true;
                    break;
            }
            // Returning true claims the whole gesture, so move and up events keep arriving.
            return true;
        }
    }

    public interface PersonalReportSign {
        void OnPersonalReportSigned(Bitmap _image, String name, String phone, String id, String remarks);
    }
}
