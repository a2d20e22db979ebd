/* Stand-in, for the tests only, for the device's native PDF library behind android.graphics.pdf.PdfRenderer (see the class comment). */
package il.co.quatevo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test support: stands in for the device's PdfRenderer, whose work is done by the device's native
 * PDF library, which Robolectric on SDK 35 doesn't have (the framework class fails in
 * IoUtils.acquireRawFd and PdfDocumentProxy). Only what PDF_Adapter calls: it reads the PDF file,
 * counts its page objects and takes each page's size in points from its MediaBox (US Letter where a
 * page has none); render draws nothing and leaves the bitmap as it is. As on a device, one page is
 * open at a time and a file with no pages is refused. Registered with
 * {@code @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})}.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer realObject;
    private ParcelFileDescriptor input;
    /** width and height in points of each page, in the file's order */
    private final List<int[]> sizes = new ArrayList<>();
    private PdfRenderer.Page currentPage;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String object : pdf.split("endobj")) {
            if (!PAGE.matcher(object).find()) {
                continue;
            }
            Matcher box = MEDIA_BOX.matcher(object);
            sizes.add(box.find()
                    ? new int[] {(int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                            (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))}
                    : new int[] {612, 792});
        }
        if (!pdf.startsWith("%PDF-") || sizes.isEmpty()) {
            throw new IOException("file not in PDF format or corrupted");
        }
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (currentPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        currentPage = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
        return currentPage;
    }

    @Implementation
    protected void close() throws IOException {
        input.close();
    }

    /** A page of the renderer above. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private ShadowPdfRenderer renderer;
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.renderer = Shadow.extract(renderer);
            this.size = this.renderer.sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
            renderer.currentPage = null;
        }
    }
}
