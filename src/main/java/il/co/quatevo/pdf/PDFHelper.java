/*
 * Declares the page-building steps a PDF generator provides: opening a numbered page canvas,
 * drawing header, free text and footer, counting pages for a list, and saving the document.
 */
package il.co.quatevo.pdf;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import java.util.List;

public interface PDFHelper {

    Canvas createNewPage(int pageNumber);

    void addHeader(Canvas canvas, String header, int hGiven, int hHeader);

    void addFreeText(Canvas canvas, String text, int hFreeText, Typeface typeface, int textSize);

    int getTotalPages(List<?> data, int linesCount);

    void addFooter(Canvas canvas, String footer);

    void savePDF(PdfDocument pdfDocument);
}
