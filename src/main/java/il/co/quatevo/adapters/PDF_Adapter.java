/*
 * Renders a PDF file page by page into a RecyclerView, with one PhotoView row per page. A single
 * PdfRenderer and a single open page are shared by all binds: each bind closes the previous page,
 * opens its own and renders it into fresh bitmaps. getItemCount follows the renderer's page count,
 * so a file that fails to open shows no rows. setFile swaps the document in place. Only in
 * PersonalReportsActivity are the edit controls shown, opening DialogDrawOnPDF on a white-backed
 * copy of the page.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;

import il.co.quatevo.R;
import il.co.quatevo.ux.DialogDrawOnPDF;
import il.co.quatevo.ux.reports.DebtAgingActivity;
import il.co.quatevo.ux.reports.PersonalReportsActivity;

import java.io.File;
import java.io.IOException;

public class PDF_Adapter extends RecyclerView.Adapter<PDF_Adapter.ViewHolder> {
    /**
     * {@link ParcelFileDescriptor} of the PDF.
     */
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * Typed views of the host activity; each is set only when the host is that type and stays null
     * otherwise.
     */
    protected PersonalReportsActivity personal_reportActivity;
    protected DebtAgingActivity agingActivity;
    /**
     * {@link PdfRenderer} to render the PDF.
     */
    private PdfRenderer mPdfRenderer;
    /**
     * Page that is currently shown on the screen.
     */
    private PdfRenderer.Page mCurrentPage;
    private Activity mActivity;
    private File file;

    public PDF_Adapter(Activity act, File file) {
        this.mActivity = act;
        // If opening or rendering the file fails, the renderer stays null and the list shows zero
        // pages.
        if (act instanceof DebtAgingActivity)
            this.agingActivity = (DebtAgingActivity) act;
        if (act instanceof PersonalReportsActivity)
            this.personal_reportActivity = (PersonalReportsActivity) act;

        this.file = file;
        try {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // This is the PdfRenderer we use to render the PDF.
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
            if (mFileDescriptor != null) {
                try {
                    mFileDescriptor.close();
                } catch (IOException ignored) {
                }
                mFileDescriptor = null;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pdf, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The drawing controls are visible only when hosted by PersonalReportsActivity.
        if (mActivity instanceof PersonalReportsActivity)
            holder.drawLayout.setVisibility(View.VISIBLE);
        else
            holder.drawLayout.setVisibility(View.GONE);

        try {

            // A null renderer or an out-of-range position leaves the row unbound.
            if (null != mPdfRenderer && mPdfRenderer.getPageCount() > position && position >= 0) {
                try {
                    // Close the current page before opening another one.
                    if (mCurrentPage != null) {
                        mCurrentPage.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCurrentPage = mPdfRenderer.openPage(position);


                try {
                    // Important: the destination bitmap must be ARGB (not RGB).
                    int oH = mCurrentPage.getHeight();
                    int oW = mCurrentPage.getWidth();

                    // Renders at three times the page size in each dimension for sharp zooming. A
                    // 595 by 842 page gives a 1785 by 2526 bitmap, about 18 MB at 4 bytes per
                    // pixel.
                    Bitmap bitmap = Bitmap.createBitmap(oW * 3, oH * 3, Bitmap.Config.ARGB_8888);
                    mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    holder.pdfView.setImageBitmap(bitmap);

                    // A separate bitmap at twice the page size, filled white first so areas the
                    // page does not paint come out white instead of transparent. A 595 by 842 page
                    // gives 1190 by 1684.
                    Bitmap bitmapDraw = Bitmap.createBitmap(oW * 2, oH * 2, Bitmap.Config.ARGB_8888);
                    // Set the page to white color.
                    bitmapDraw.eraseColor(0xffffffff);
                    mCurrentPage.render(bitmapDraw, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);


                    // Hands the 2x bitmap, the page index and the row's view to the drawing
                    // dialog.
                    holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DialogDrawOnPDF.newInstance(
                                    mActivity,
                                    bitmapDraw,
                                    position,
                                    holder.pdfView
                            ).show(mActivity.getFragmentManager(), "dialogDrawOnPDF");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setFile(File file) {
        // The old descriptor, renderer and page are closed and dropped before opening the new
        // file. On failure the renderer stays null and the list is refreshed to show no pages.
        try {
            // Closing the page first keeps the order PdfRenderer expects: page, then renderer,
            // then descriptor.
            if (mCurrentPage != null) {
                mCurrentPage.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mFileDescriptor = null;
        mPdfRenderer = null;
        mCurrentPage = null;
        try {
            // notifyDataSetChanged runs on both success and failure, so the list always shows the
            // new page count, which is zero on failure.
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // This is the PdfRenderer we use to render the PDF.
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
            notifyDataSetChanged();

        } catch (IOException e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // One row per page; zero when no renderer is open.
        return (null != mPdfRenderer)
                ? mPdfRenderer.getPageCount()
                : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        PhotoView pdfView;
        ImageButton btnEdit;
        LinearLayout drawLayout;


        private ViewHolder(View v) {
            super(v);

            pdfView = v.findViewById(R.id.pdfView);
            btnEdit = v.findViewById(R.id.edit_page);
            drawLayout = v.findViewById(R.id.drawer_layout);
            // Each holder created in PersonalReportsActivity calls the activity to show its share
            // button.
            if (mActivity instanceof PersonalReportsActivity)
                personal_reportActivity.show_fab_share_personal_report_pdf();
        }
    }

}
