/*
 * Renders a list of items into an Android PdfDocument. Depending on settings, the first page
 * carries a logo, the date, a dedication line, a centered header and wrapped free text; the items
 * follow four to a row and twelve to a page. Each item cell holds a downloaded picture, a wrapped
 * name and optional price, barcode and user-defined fields. createPDF drives the run: it reads the
 * settings, opens pages through createNewPage, decorates each with initPage, places items with
 * drawLine and hands the document to savePDF. The page number, column counter, free-text height
 * and measured-text rectangle mBounds are fields shared between these calls, so their order
 * matters.
 */
package il.co.quatevo.pdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.udf.ItemUDFList;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ItemPDF extends CreatePDF <Item> {

    private final int hDateTime = 40;      // Date & Time
    private final int hHeader = 80;      // Principal header
    /**
     * Baseline y of the next free-text line; initPage sets it to 842 and each drawn line moves it
     * down by 50.
     */
    private int hFreeText = 0;           // Free text
    private final int hTitle = 120;      // Title
    private final int hSpacing = 280;    // Second paragraph
    /**
     * Column of the next item cell, counting from the right: 1 to 4 pick an x in drawLine, and 5
     * means the row is full, which createPDF resets to 1 while moving down a row.
     */
    private int spanCount = 1;           // 1, 2, 3 or 4
    /**
     * With 12, each page holds three full rows, so a page break falls exactly when spanCount is
     * back at 1, since spanCount is not reset when a page starts.
     */
    private int lineCount = 12;          // Items per page
    private AsyncTask mTask;

    private Typeface mTypefaceLight;
    private Typeface mTypefaceMedium;

    /**
     * Current page, starting at 1; createPDF advances it and passes it to initPage so page-1-only
     * content is drawn once.
     */
    private int mPageNumber = 1;

    /**
     * Last image decoded from the logo file by addLogo or addInHonorOf; null when that file could
     * not be decoded.
     */
    private Bitmap bitmap;
    private int bitmapBottomHeight;
    /**
     * Loaded at the start of createPDF; initPage and drawLine read every layout option from it, so
     * neither can run before createPDF.
     */
    private SharedPreferences mSettingPreferences;


    /**
     * Stores only the context; preferences and fonts are loaded later by createPDF.
     */
    public ItemPDF(Context context){
        this.mContext = context;
    }

    /**
     * Fills one ItemPDF in place and build returns that same instance; setData is needed because
     * createPDF reads mDataSet without a null check, while the UDF list may stay unset since
     * drawLine checks it for null.
     */
    public static class Builder {

        private ItemPDF pdf;

        public Builder(Context context) {
            pdf = new ItemPDF(context);
        }

        public Builder setData(List<Item> data){
            pdf.mDataSet = data;
            return this;
        }

        public Builder setUDFList(List<ItemUDFList.Items> udfList) {
            pdf.mDataSetUDF = udfList;
            return this;
        }

        public ItemPDF build() {
            return pdf;
        }
    }

    /**
     * Builds and saves the whole document in one pass; drawPicture waits on each image download,
     * so this must run off the main thread.
     */
    protected void createPDF(){

        mSettingPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        pdfDocument = new PdfDocument();
        mTotalPages = this.getTotalPages(mDataSet,lineCount);
        // Items start on page 2 (page 1 holds only front matter), so page 1 adds one to "Page n of m".
        if (!mDataSet.isEmpty())
            mTotalPages++;
        Canvas canvas = createNewPage(mPageNumber);

        // Both faces come from the same font file; they must be loaded before initPage, which
        // draws first-page free text with mTypefaceMedium.
        mTypefaceLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/SuezOne-Regular.ttf");
        mTypefaceMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/SuezOne-Regular.ttf");

        initPage(canvas, mPageNumber);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Item rows start at y 280; with rows 400 apart, a page's three rows sit at 280, 680 and
        // 1080.
        int y = hSpacing;
        for (int i = 0; i < mDataSet.size(); i++) {
            // If we aren't in the first page, and the calculation
            // finds that the end of page, then finish the page &
            // start a new page.
            if ((i != 0) && (i % lineCount) == 0){
                pdfDocument.finishPage(mPage);
                mPageNumber++;
                canvas = createNewPage(mPageNumber);
                initPage(canvas, mPageNumber);
                y = hSpacing;
            }

            // True only for the first item: it closes the front page so items always start on page
            // 2, and the modulo test above handles later breaks. Example: i = 0 moves to page 2,
            // and i = 12 opens page 3 through the check above.
            if (mPageNumber == 1) {
                pdfDocument.finishPage(mPage);
                mPageNumber++;
                canvas = createNewPage(mPageNumber);
                initPage(canvas, mPageNumber);
                y = hSpacing;
            }

            // Draw the item line
            drawLine(canvas, paint, mDataSet.get(i), y);
            // drawLine has just advanced spanCount; after the fourth cell the row is full, so the
            // next item starts at column 1, 400 units lower. Example: items 0 to 3 draw at y 280,
            // item 4 at y 680.
            if(spanCount == 5) {
                spanCount = 1;
                y += 400;
            }
        }

        // After all work is done, then finishing last page.
        pdfDocument.finishPage(mPage);
        savePDF(pdfDocument);
    }

    /**
     * The mPageNumber parameter shadows the field. Page count and footer go on every page;
     * everything else needs the pdf_view_first_page setting, and the logo, dedication, first-page
     * header and free text also need page 1.
     */
    private void initPage(Canvas canvas, int mPageNumber) {

        // Printing first page
        if (mSettingPreferences.getBoolean("pdf_view_first_page", true)) {
            // Because hFreeText is set non-zero here, the page-1 checks on it below always pass,
            // and the free text always starts at 842, below the first-page header at 673.6.
            hFreeText = 842;

            // Add the logo
            if (mPageNumber == 1 && mSettingPreferences.getBoolean("pdf_company_logo", false))
                addLogo(canvas);

            // Add date
            if (mSettingPreferences.getBoolean("pdf_print_date", true))
                addDate(canvas);

            // Add In Honor Of For First Page If Necessary
            if (mPageNumber == 1 && hFreeText != 0)
                addInHonorOf(canvas);

            // Add Header For First Page If Necessary
            if (mPageNumber == 1 && hFreeText != 0)
                addHeaderForFirstPage(canvas, mSettingPreferences.getString("pdf_header_first_page", ""));
            else
                addHeader(canvas, mSettingPreferences.getString("pdf_header_first_page", ""), mPageNumber, hHeader);

            if (mPageNumber == 1 && hFreeText != 0) {
                StringBuilder line = new StringBuilder();
                boolean doWork = true;
                for(int i = 0; i < mSettingPreferences.getString("pdf_free_text_first_page", "").length(); i++) {
                    char c = mSettingPreferences.getString("pdf_free_text_first_page", "").charAt(i);
                    if (c == '\n' || !doWork) {
                        this.addFreeText(canvas, line.toString(), hFreeText, mTypefaceMedium, mSettingPreferences.getInt("pdf_text_size", 26));
                        hFreeText += 50;
                        line.setLength(0);
                        if (c != '\n')
                            line.append(c);
                        doWork = true;
                    }
                    else {
                        line.append(c);
                        if (line.length() == 80) {
                            doWork = false;
                        }
                    }
                }

                // Finishing last line
                this.addFreeText(canvas, line.toString(), hFreeText, mTypefaceMedium, mSettingPreferences.getInt("pdf_text_size", 26));
                hFreeText += 50;
                line.setLength(0);
            }

        }

        // Adding the page count
        addPageCount(canvas, mPageNumber);

        // Joins a fixed label, the current calendar year, a separator character and a fixed
        // address with single spaces.
        String footerMessage = String.format("%s %s %s %s",
                "Created by SampleSoft",
                Calendar.getInstance().get(Calendar.YEAR),
                (char) 8226,
                "https://samplesoft.example");

        // Adding footer
        addFooter(canvas, footerMessage);
    }

    /**
     * Loads the logo from a fixed file under the app's external files folder. It is drawn scaled
     * into a box centered on x 595, twice the image width wide, from y equal to the image height
     * down to 421. Example: a 100 by 50 image fills 495,50 to 695,421. When decoding fails nothing
     * is drawn.
     */
    private void addLogo(Canvas canvas) {
        String fullPathToFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/il.co.quatevo/files/pdf/" + "ESC_logo" + ".jpg";

        bitmap = BitmapFactory.decodeFile(fullPathToFile);
        if (null != bitmap) {
            hFreeText = 842;
            RectF rf = new RectF(
                    595 - bitmap.getWidth(),
                    bitmap.getHeight(),
                    595 + bitmap.getWidth(),
                    421);
            canvas.drawBitmap(bitmap, null, rf, null);
        }
    }

    /**
     * Draws a localized label, a colon and the pdf_in_honor_of_first_page setting in bold 24. x is
     * 1010 minus the measured width of the setting text alone. y is the image height plus 421 when
     * the logo setting is on and the file decodes, otherwise 100.
     */
    private void addInHonorOf(Canvas canvas) {
        String fullPathToFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/il.co.quatevo/files/pdf/" + "ESC_logo" + ".jpg";

        bitmap = BitmapFactory.decodeFile(fullPathToFile);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24.0f);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        this.mBounds = new Rect();
        String text = mSettingPreferences.getString("pdf_in_honor_of_first_page", "");
        paint.getTextBounds(text, 0, text.length(), this.mBounds);

        String str;
        int x;
        int y;
        if (mSettingPreferences.getBoolean("pdf_company_logo", false) && bitmap != null) {
            str = mContext.getString(R.string.catalog_pdf_enter_person) + ": " + text;
            x = 1010 - this.mBounds.width();
            y = bitmap.getHeight() + 421;
        }
        else {
            str = mContext.getString(R.string.catalog_pdf_enter_person) + ": " + text;
            x = 1010 - this.mBounds.width();
            y = 100;
        }

        canvas.drawText(str, x, y, paint);
    }

    /**
     * Centers the header by subtracting half its measured width from the canvas mid x, on a fixed
     * baseline of 673.6; the measurement stays in mBounds.
     */
    public void addHeaderForFirstPage(Canvas canvas, String header) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(34.0f);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        this.mBounds = new Rect();
        paint.getTextBounds(header, 0, header.length(), this.mBounds);
        int x = (canvas.getWidth() / 2) - (this.mBounds.width() / 2);

        canvas.drawText(header, x, 673.6f, paint);
    }

    /**
     * Draws today's date at the top left, on the same baseline as the page count.
     */
    private void addDate(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24.0f);

        canvas.drawText(String.format("%s", AppUtils.getTodayDate()), 30.0f, hDateTime, paint);
    }

    /**
     * Ends "Page n of m" at x 1160 by subtracting its measured width, drawn at the default text
     * size; the rectangle stays in the shared mBounds.
     */
    private void addPageCount(Canvas canvas, int pageNumber){

        String pageInfo = String.format("Page %s of %s", pageNumber, mTotalPages);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        this.mBounds = new Rect();
        paint.getTextBounds(pageInfo, 0, pageInfo.length(), this.mBounds);

        canvas.drawText(pageInfo, 1160 - this.mBounds.width(), hDateTime, paint);
    }

    private void addTitle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(9.0f);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        canvas.drawText("Title", 30.0f, hTitle, paint);
    }

    /**
     * Returns a bitmap of exactly the target size, scaling width and height by separate ratios
     * from the top-left corner, so the aspect ratio is not kept. Example: 440 by 220 to 220 by 220
     * uses ratios 0.5 and 1.0. Filtering, antialiasing and dithering smooth the resampled pixels.
     */
    private static Bitmap createScaledBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());

        float ratioX = targetWidth / (float)bitmap.getWidth();
        float ratioY = targetHeight / (float)bitmap.getHeight();
        float middleX = 0.0f;
        float middleY = 0.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        filterPaint.setAntiAlias(true);
        filterPaint.setDither(true);
        filterPaint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, 0, 0, filterPaint);
        return scaledBitmap;
    }

    /**
     * Draws one cell at column spanCount on row y, then advances spanCount, which createPDF reads
     * to wrap rows. Columns run right to left, 266 apart (990, 724, 458, 192), each shifted left
     * by the width held in mBounds from the last text measurement; a cell is 220 wide and text is
     * centered on x + 110.
     */
    private void drawLine(Canvas canvas, Paint paint, Item item, int y){
        int x = 0;
        switch (spanCount) {
            case 1:
                x = 990 - this.mBounds.width(); // XStart + Width + SPACE
                break;
            case 2:
                x = 724 - this.mBounds.width();
                break;
            case 3:
                x = 458 - this.mBounds.width();
                break;
            case 4:
                x = 192 - this.mBounds.width();
                break;
            default:
                y = 0;
                break;
        }

        // Draw Group or Item View
        if (mSettingPreferences.getBoolean("pdf_group_section", false) && item.isSection) {
            String itemGroupName = item.getItemGroupId();
            // A section item shows only its group id, centered at y + 250 with the paint's current
            // size and face; it still takes up a column.
            canvas.drawText(itemGroupName, x + 110 - paint.measureText(item.getItemGroupId()) / 2, y + 250, paint);
        }
        else {
            // Item image, 220x220
            this.drawPicture(canvas, item.getItemImageLink(), x, y, 220);

            paint.setTextSize(16.0f);
            paint.setTypeface(mTypefaceMedium);
            paint.setColor(Color.BLACK);

            // Line breaks are removed so the name can be measured and drawn as single lines.
            String itemName = item.getItemName().replaceAll("[\r\n]", "");
            // Names over 20 characters are wrapped by words onto at most three lines above the
            // picture, at y - 40, y - 25 and y - 10.
            if (itemName.length() > 20) {
                List<String> data = new ArrayList<String>();
                data.addAll(Arrays.asList(itemName.split("\\s+")));

                int spec = 40;
                for (int i = 0; i < 3; i++) {
                    StringBuilder fullName = new StringBuilder();
                    // Each line takes whole words until it reaches 15 characters or words run out,
                    // so one long word can exceed that. Example: "Large Red Ceramic Coffee Mug
                    // With Handle" gives "Large Red Ceramic", "Coffee Mug With" and "Handle";
                    // words left after the third line become "...".
                    do {
                        fullName.append(data.get(0));
                        fullName.append(" ");
                        data.remove(0);
                    } while (fullName.length() < 15 && data.size() > 0);
                    if (i == 2 && data.size() > 0)
                        fullName.append("...");
                    canvas.drawText(fullName.toString(), x + 110 - paint.measureText(fullName.toString()) / 2, y - spec, paint);
                    spec -= 15;
                    if (data.isEmpty())
                        break;
                }
            } else
                canvas.drawText(itemName, x + 110 - paint.measureText(itemName) / 2, y - 10, paint);

            // Detail lines start 250 below the row top, under the 220-unit picture, and each shown
            // line pushes the next down by 16.
            int y2 = 250;
            if (mSettingPreferences.getBoolean("pdf_show_item_price",true)) {
                String s = String.format("%s %s", "מחיר:", item.getItemPrice());
                paint.setTextSize(14.0f);
                paint.setTypeface(mTypefaceLight);
                paint.setColor(Color.BLACK);
                canvas.drawText(s, x + 110 - paint.measureText(s) / 2, y + y2, paint);
                y2 += 16;
            }

            if (mSettingPreferences.getBoolean("pdf_show_item_barcode",true)) {
                String s = String.format("%s %s", "ברקוד:", item.getItemBarCode());
                paint.setTextSize(14.0f);
                paint.setTypeface(mTypefaceLight);
                paint.setColor(Color.BLACK);
                canvas.drawText(s, x + 110 - paint.measureText(s) / 2, y + y2, paint);
                y2 += 16;
            }


            // Only the first UDF entry whose ItemCode matches is used; each of its fields becomes
            // a "Description: Value" line.
            if (mSettingPreferences.getBoolean("pdf_show_item_udf",false) && mDataSetUDF != null) {
                for (int i = 0; i < mDataSetUDF.size(); i++) {
                    ItemUDFList.Items udf = (ItemUDFList.Items) mDataSetUDF.get(i);
                    if (udf.ItemCode.equals(item.getItemCode())) {
                        for (int j = 0; j < udf.UdfList.size(); j++) {
                            String s = String.format("%s: %s", udf.UdfList.get(j).Description, udf.UdfList.get(j).Value);
                            paint.setTextSize(14.0f);
                            paint.setTypeface(mTypefaceLight);
                            paint.setColor(Color.BLACK);
                            canvas.drawText(s, x + 110 - paint.measureText(s) / 2, y + y2, paint);
                            y2 += 16;
                        }
                        break;
                    }
                }
            }
        }
        // Advanced for every item, section or not, so createPDF sees a full row at 5.
        spanCount++;
    }

    /**
     * Draws a size by size picture with its top-left at (x, y). A non-empty name is fetched from
     * the server's GetImage_ path with the token and the name, spaces encoded as %20. get() blocks
     * until Glide returns; a failed or interrupted load is only logged, leaving the cell empty. An
     * empty name draws the bundled placeholder instead.
     */
    private void drawPicture(Canvas canvas,String pictureFileName, int x, int y, int  size) {
        if (!pictureFileName.isEmpty()) {
            pictureFileName = pictureFileName.replace(" ", "%20");
            // Setting up the image file path
            StringBuilder url = new StringBuilder()
                    .append(AppUtils.getServerURL(mContext))
                    .append("GetImage_/")
                    .append(AppUtils.getToken(mContext))
                    .append("/")
                    .append(pictureFileName);

            FutureTarget<Bitmap> futureTarget = Glide
                    .with(mContext)
                    .asBitmap()
                    .load(url.toString())
                    .submit();
            try {
                Bitmap p = futureTarget.get();
                if (p != null) {
                    canvas.drawBitmap(createScaledBitmap(p, size, size), x, y, new Paint(Paint.FILTER_BITMAP_FLAG));
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Releases the request and its bitmap back to Glide whether drawing succeeded or
                // failed.
                Glide.with(mContext).clear(futureTarget);
            }

        }
        else{
            Bitmap p = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.itemholder);
            if (p != null) {
                canvas.drawBitmap(createScaledBitmap(p, size, size), x, y, new Paint(Paint.FILTER_BITMAP_FLAG));
            }
        }

    }
}
