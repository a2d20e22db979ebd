/*
 * Base drawing and output helper for PDF exports, generic over the type of its data set. Callers
 * start fixed-size pages with createNewPage, draw headers, wrapped free text and footers on the
 * returned canvas, then pass the document to savePDF. savePDF writes it to one fixed file under
 * the app's external files folder and opens it in PDFViewerActivity. pdfDocument and mContext must
 * be set before these calls use them, and mBounds is a scratch rectangle that each text
 * measurement overwrites.
 */
package il.co.quatevo.pdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.PDFViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreatePDF<T> implements PDFHelper {

    /**
     * Page size given to every PageInfo, in PostScript points (1/72 inch) as PdfDocument uses.
     * addFreeText and addFooter place text from these values, not from the canvas size.
     */
    protected static final int mPageWidth = 1190;
    protected static final int mPageHeight = 1684;

    protected Context mContext;
    protected PdfDocument pdfDocument;
    protected PdfDocument.Page mPage;
    protected List<T> mDataSet;
    protected List<?> mDataSetUDF;

    protected int mTotalPages;
    protected Rect mBounds;

    public static final int lineSpacing = 400;
    protected boolean isRTL = AppUtils.isRTL();

    @Override
    public Canvas createNewPage(int pageNumber) {
        // Starts a new page in pdfDocument and keeps it in mPage. PdfDocument allows only one open
        // page at a time, so the previous page must be finished with finishPage before this is
        // called again.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mPageWidth, mPageHeight, pageNumber).create();
        mPage = pdfDocument.startPage(pageInfo);

        return mPage.getCanvas();
    }

    @Override
    public int getTotalPages(List<?> list, int itemsPerPage) {
        // Counts one page, plus one each time the index reaches a nonzero multiple of
        // itemsPerPage. For 25 items at 10 per page, pages are added at 10 and 20, giving 3. An
        // empty list still yields 1.
        int totalPages = 1;
        for (int i = 0; i < list.size(); i++) {
            if (i != 0 && i % itemsPerPage == 0) {
                totalPages++;
            }
        }

        return totalPages;
    }

    @Override
    public void addHeader(Canvas canvas, String text, int marginTop, int marginLeft) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(22);

        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // mBounds is overwritten here and read just below to center the text horizontally.
        mBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), mBounds);

        int x = (canvas.getWidth() / 2) - (mBounds.width() / 2);
        int y = (canvas.getHeight() / 2) + (mBounds.height() / 2);

        canvas.drawText(text, x, marginLeft, paint);
    }

    @Override
    public void addFreeText(Canvas canvas, String text, int marginTop, Typeface typeface, int textSize) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);

        // Text over 100 characters is split on whitespace and drawn as several lines. Shorter text
        // is drawn as one line.
        if (text.length() > 100) {
            List<String> freeTextLines = new ArrayList<>();
            freeTextLines.addAll(Arrays.asList(text.split("\\s+")));

            do {
                StringBuilder sb = new StringBuilder();
                // Takes words from the front of the list, each followed by a space, until the line
                // reaches 80 characters or the words run out. A single longer word still forms its
                // own line, so the outer loop always advances.
                do {
                    sb.append(freeTextLines.get(0));
                    sb.append(" ");
                    freeTextLines.remove(0);
                } while (sb.length() < 80 && freeTextLines.size() > 0);

                mBounds = new Rect();
                paint.getTextBounds(sb.toString(), 0, sb.toString().length(), mBounds);

                int x = (mPageWidth - 100) - mBounds.width();
                canvas.drawText(sb.toString(), x, marginTop, paint);

                // Each following line is drawn 28 units lower. Only the local copy of marginTop
                // changes.
                marginTop += 28;

            } while (!freeTextLines.isEmpty());

        } else {
            mBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), mBounds);

            int x = (mPageWidth - 100) - mBounds.width();
            canvas.drawText(text, x, marginTop, paint);
        } // END if
    }

    @Override
    public void addFooter(Canvas canvas, String text) {
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);

        // Uses Paint's default text size, placed 30 units from the left and 10 above the bottom
        // edge.
        int x = 30;
        int y = mPageHeight - 10;

        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void savePDF(PdfDocument pdfDocument) {
        String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/il.co.quatevo/files/pdf/";
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // The same file name is used on every export, so each save replaces the previous catalog.
        File pdfFile = new File(directoryPath + "ItemCatalog.pdf");
        try {
            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                pdfDocument.writeTo(out);
            }
            // The viewer opens only when writing finished without an IOException.
            shareFile(pdfFile);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes the document after success or after a caught IOException, so it cannot be written
        // again afterwards.
        pdfDocument.close();
    }

    private void shareFile(File file) {
        // Passes the absolute path under the extra key "file". mContext must be set, because it
        // both builds the intent and starts the activity.
        Intent intent = new Intent(mContext, PDFViewerActivity.class);
        intent.putExtra("file", file.getAbsolutePath());
        mContext.startActivity(intent);
    }
}
