/* Stand-in, for the tests only, for the device's native PDF writer behind android.graphics.pdf.PdfDocument (see the class comment). */
package il.co.quatevo;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test support: stands in for the device's PdfDocument, whose pages are drawn and written by the
 * device's native graphics library, which Robolectric on SDK 35 doesn't have (the framework class
 * gets no document and throws "document is closed!"). The framework keeps the pages as the app
 * starts and finishes them; each page's canvas is Robolectric's, which keeps the text drawn on it
 * (legacy graphics mode) and draws nothing; writeTo writes a PDF with an empty page object of each
 * page's size, as ShadowPdfRenderer reads it. Registered with
 * {@code @Config(shadows = ShadowPdfDocument.class)}.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /** The document the app created last. */
    private static ShadowPdfDocument last;

    @RealObject
    private PdfDocument realObject;

    private final List<Canvas> canvases = new ArrayList<>();

    /** The text drawn on the pages of the document the app created last, in the order drawn. */
    public static List<String> drawnText() {
        List<String> text = new ArrayList<>();
        for (Canvas canvas : last.canvases) {
            ShadowCanvas drawn = Shadow.extract(canvas);
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) text.add(drawn.getDrawnTextEvent(i).text);
        }
        return text;
    }

    @Implementation
    protected long nativeCreateDocument() {
        last = this;
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        canvases.add(new Canvas());
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvases.get(canvases.size() - 1)), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        ReflectionHelpers.setField(realObject, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<PdfDocument.PageInfo> pages = realObject.getPages();
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages /Kids [");
        for (int i = 0; i < pages.size(); i++) pdf.append(i + 3).append(" 0 R ");
        pdf.append("] /Count ").append(pages.size()).append(">> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            pdf.append(i + 3).append(" 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(pages.get(i).getPageWidth())
                    .append(' ').append(pages.get(i).getPageHeight()).append("]>> endobj\n");
        }
        out.write(pdf.append("trailer <</Root 1 0 R>>\n%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
