/*
 * Lets the user draw on a page image and save it. newInstance hands in the activity, the page
 * bitmap, its position and the PhotoView that shows it, and onViewCreated places a DrawingView
 * over that bitmap. Each finished stroke is drawn straight into the passed bitmap through a Canvas
 * wrapping it: black in paint mode, white in delete mode. The mode is held in drawType on the
 * dialog and read by the inner view. Save puts the edited bitmap back on the PhotoView, writes it
 * as an image to the shared Pictures location, and closes the dialog.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;

import il.co.quatevo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class DialogDrawOnPDF extends DialogFragment {
    private Activity mActivity;
    private ImageButton btnPaint;
    private ImageButton btnDelete;
    private ImageButton btnSave;
    private ImageButton btnClose;
    private LinearLayout bitmapLayout;
    private Bitmap mBitmap;
    private PhotoView mPdfView;
    private int mPosition;

    /**
     * drawType picks which Paint the DrawingView uses, both for the stroke in progress and for the
     * one it commits; it starts as PAINT.
     */
    private final int DELETE = 0;
    private final int PAINT = 1;
    private int drawType = PAINT;

    public DialogDrawOnPDF() {
        // Empty constructor is required for DialogFragment
    }

    /**
     * This is the only way to supply the bitmap and the other values. They are kept in plain
     * fields, not in fragment arguments, so a fragment rebuilt by the system has none of them.
     */
    public static DialogDrawOnPDF newInstance(Activity activity, Bitmap bitmap, int position, PhotoView pdfView) {
        DialogDrawOnPDF dialogDrawOnPDF = new DialogDrawOnPDF();
        dialogDrawOnPDF.setParams(activity, bitmap, position, pdfView);
        return dialogDrawOnPDF;
    }

    private void setParams(Activity activity, Bitmap bitmap, int position, PhotoView pdfView) {
        mActivity = activity;
        mBitmap = bitmap;
        mPosition = position;
        mPdfView = pdfView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_draw_on_pdf, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A screen that Android builds anew brings the dialog back without the page that only
        // newInstance hands it, so the dialog is removed unshown; the rebuilt screen's page opens
        // it again.
        if (mBitmap == null) {
            setShowsDialog(false);
            dismiss();
            return;
        }
        bitmapLayout = view.findViewById(R.id.bitmap_layout);
        btnPaint = view.findViewById(R.id.paint);
        btnDelete = view.findViewById(R.id.delete);
        btnClose = view.findViewById(R.id.close);
        btnSave = view.findViewById(R.id.save);

        // new Canvas(mBitmap) needs a mutable bitmap and throws IllegalStateException otherwise.
        // Because strokes land in the caller's own bitmap, closing without saving still leaves the
        // drawn strokes in it.
        DrawingView drawingView = new DrawingView(mActivity, new Canvas(mBitmap), mBitmap);
        bitmapLayout.addView(drawingView);


        // The mode buttons only switch drawType. A stroke already under way is shown and committed
        // in whichever paint is current when onDraw or touch_up runs.
        btnPaint.setOnClickListener(v -> drawType = PAINT);
        btnDelete.setOnClickListener(v -> drawType = DELETE);
        btnClose.setOnClickListener(v -> dismiss());
        btnSave.setOnClickListener(v -> {
            // The PhotoView gets the edited bitmap before the write, so it shows the strokes even
            // if saving fails. An IOException is only printed, and the dialog closes either way.
            mPdfView.setImageBitmap(mBitmap);
            try {
                // The name is the current local time as yyyyMMdd_HHmmss, followed by an underscore
                // and the page position; for example, position 3 gives a name ending in _3.
                String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
                saveImage(mBitmap, fileName + "_" + mPosition);
            } catch (IOException e) {
                e.printStackTrace();
            }
            DialogDrawOnPDF.this.dismiss();
        });

    }
    /**
     * Opens an output stream for a new image in the shared Pictures folder, then encodes the
     * bitmap into it. API 29 and later use a MediaStore insert; earlier versions use a plain file.
     */
    private void saveImage(Bitmap finalBitmap, String fileName) throws IOException {
        OutputStream fos;

        // From Android 10 and onwards - MediaStore method is used
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ContentResolver resolver = mActivity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/");
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);
        }
        else // Pre Android 10 Method
        {

            // Before API 29 the public Pictures directory is used directly, and mkdir creates it
            // if it is absent.
            String imagesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString() + File.separator;

            File file = new File(imagesDir);

            if (!file.exists()) {
                file.mkdir();
            }

            File image = new File(imagesDir, fileName + ".jpg");
            fos = new FileOutputStream(image);

        }

        // write to the opened Stream method
        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();

    }

    /**
     * This is an inner, non-static class so it can read the dialog's drawType. It draws the bitmap
     * at its own size from the top-left corner, so touch coordinates map one to one onto bitmap
     * pixels.
     */
    public class DrawingView extends View {
        private Paint mPaint;
        private Paint mWhitePaint;
        private Paint mBitmapPaint;
        private Canvas mCanvas;
        private Path mPath;
        private Bitmap mBitmap;
        /**
         * The minimum movement, in pixels on either axis, before a move event extends the path.
         * Smaller moves are dropped until they add up to this.
         */
        private  static final float TOUCH_TOLERANCE = 4;
        private float mX, mY;


        public DrawingView(Context context, Canvas canvas, Bitmap bitmap) {
            super(context);
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            mCanvas = canvas;
            mBitmap = bitmap;
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(10);
            mWhitePaint = new Paint();
            mWhitePaint.setAntiAlias(true);
            mWhitePaint.setDither(true);
            mWhitePaint.setColor(Color.WHITE);
            mWhitePaint.setStyle(Paint.Style.STROKE);
            mWhitePaint.setStrokeJoin(Paint.Join.ROUND);
            mWhitePaint.setStrokeCap(Paint.Cap.ROUND);
            mWhitePaint.setStrokeWidth(10);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The bitmap already holds every finished stroke; only the stroke in progress in mPath
            // is drawn over it here.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            if (drawType == PAINT) {
                canvas.drawPath(mPath, mPaint);
            } else {
                canvas.drawPath(mPath, mWhitePaint);
            }
        }

        private void touch_start(float x, float y) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        /**
         * Each accepted move adds a quadratic curve with the last point as control and the
         * midpoint as end, which smooths the line. From (10,10) to (20,14), dx is 10, so the curve
         * ends at (15,12). A following move to (22,16) is ignored because dx and dy are both 2.
         */
        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
                mX = x;
                mY = y;
            }
        }

        /**
         * Finishes the stroke at the last accepted point and draws it into the bitmap through
         * mCanvas. This is what makes the stroke permanent and part of what Save writes.
         */
        private void touch_up() {
            mPath.lineTo(mX, mY);
            if (drawType == PAINT) {
                mCanvas.drawPath(mPath, mPaint);
            } else {
                mCanvas.drawPath(mPath, mWhitePaint);
            }
            // kill this so we don't double draw
            mPath.reset();
        }

        public void Clear() {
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
                    break;
            }
            // Returning true claims the gesture, so the view keeps getting the MOVE and UP events
            // that follow DOWN.
            return true;
        }
    }



}
