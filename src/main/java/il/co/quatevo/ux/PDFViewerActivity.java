/*
 * Shows one PDF file page by page through PDF_Adapter inside a toolbar screen with an up arrow.
 * The file comes from the "file" intent extra or later from DialogViewPDFList calling setAdapter,
 * and each call replaces the current file, the title and the adapter's contents. mFile always
 * holds the file on show, and the share item sends it through a FileProvider content URI.
 */
package il.co.quatevo.ux;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.PDF_Adapter;
import il.co.quatevo.pdf.DialogViewPDFList;

import java.io.File;

/**
 * Shows a PDF that the app wrote (the item catalogue from pdf/CreatePDF) page by page. The menu
 * lists the other saved PDFs (DialogViewPDFList, which calls setAdapter) and shares the one shown.
 */
public class PDFViewerActivity extends BaseActivity {

    /**
     * Menu.FIRST and FIRST+1 cannot clash with android.R.id.home, which is also handled in
     * onOptionsItemSelected.
     */
    private static final int MENU_ITEM_LIST = Menu.FIRST;
    private static final int MENU_ITEM_SHARE = Menu.FIRST + 1;

    private RecyclerView mRecyclerView;
    private PDF_Adapter mAdapter;
    /**
     * Stays null until setAdapter runs, and the share item does nothing while it is null.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer_activity);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = findViewById(R.id.pdf_viewer_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        String path = getIntent().getStringExtra("file");
        // Without the extra the list stays empty until a file is picked from the saved-files
        // dialog.
        if (path != null) {
            setAdapter(path);
        }
    }

    /**
     * Shows this PDF: an absolute path, or the name of a file in the app's pdf folder.
     */
    public void setAdapter(String file) {
        // A path starting with "/" is used as given; a bare name such as "catalog.pdf" becomes
        // that name inside /Android/data/il.co.quatevo/files/pdf/ under the external storage root.
        mFile = file.startsWith("/") ? new File(file)
                : new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/il.co.quatevo/files/pdf/", file);
        setTitle(mFile.getName());

        // The first call creates the adapter; later calls only hand it the new file, so the
        // RecyclerView keeps the same adapter.
        if (mAdapter == null) {
            mAdapter = new PDF_Adapter(this, mFile);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setFile(mFile);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ITEM_LIST, Menu.NONE, R.string.pdf_viewer_saved_files)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, MENU_ITEM_SHARE, Menu.NONE, R.string.common_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_ITEM_LIST:
                DialogViewPDFList.getInstance().show(getSupportFragmentManager(), "DialogViewPDFList");
                return true;
            case MENU_ITEM_SHARE:
                // A file that was deleted since it was shown is not shared and the item does
                // nothing.
                if (mFile != null && mFile.exists()) {
                    // The authority is the package name plus ".provider" and must match the
                    // FileProvider declared for the app, whose paths must include this file, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mFile);
                    Intent share = new Intent(Intent.ACTION_SEND)
                            .setType("application/pdf")
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // FLAG_GRANT_READ_URI_PERMISSION above lets whichever app is picked in the
                    // chooser read the content URI.
                    startActivity(Intent.createChooser(share, getString(R.string.common_share)));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
