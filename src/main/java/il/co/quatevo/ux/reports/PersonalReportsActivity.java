/*
 * Lets the user pick a personal report from a server list, fetch it as a PDF, view it, share it
 * and sign it. onCreate and the refresh action start Task_Get_PersonalReports_FilesList, whose
 * JSON answer fills a picker dialog. A pick either opens a parameters dialog or starts
 * Task_Get_PersonalReports_CR, and the document link in that answer is downloaded by
 * Task_Download_PDF. Each successful download is read back from lastDocument.pdf under
 * Const_Lib.PATH_ROOT and shown through PDF_Adapter. Signing draws the entered details above the
 * signature into signature.png and sends it with reportName, and a returned link is downloaded and
 * shown the same way.
 */
package il.co.quatevo.ux.reports;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.PDF_Adapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.PersonalReports;
import il.co.quatevo.old_lib.tasks.TaskSigningGeneralReport;
import il.co.quatevo.old_lib.tasks.Task_Download_PDF;
import il.co.quatevo.old_lib.tasks.Task_Get_PersonalReports_CR;
import il.co.quatevo.old_lib.tasks.Task_Get_PersonalReports_FilesList;
import il.co.quatevo.ux.Signature_Dialog;
import il.co.quatevo.ux.sales.DialogPersonalReports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback of each task and of Signature_Dialog, so every task here is handed this
 * activity and reports back to the matching method.
 */
public class PersonalReportsActivity extends BaseActivity implements Task_Get_PersonalReports_FilesList.Callback, Task_Get_PersonalReports_CR.Callback, Task_Download_PDF.Post_Run_Callback
        , TaskSigningGeneralReport.SignReportCallback, Signature_Dialog.PersonalReportSign {
    /*
    Get list of files from server and show it in dialog
    Get personal report from server and download PDF file
    Show the pdf in recycler_view
    Allow sharing the pdf
    * */

    FloatingActionButton mFabSharePersonalReportPDF;
    private RecyclerView mRecyclerView;
    /**
     * Name of the report last requested, taken from its document link without the last four
     * characters; it is sent with the signature and stays empty until a link arrives.
     */
    private String reportName = "";
    /**
     * True once a download has succeeded and its PDF is on screen, and false again after a
     * refresh; saved so that a recreated activity redraws the stored PDF instead of asking the
     * server again.
     */
    private boolean docIsShown = false;
    /**
     * True once the file list has been requested, so that a recreated activity with no PDF showing
     * does not request it a second time.
     */
    private boolean isOrientationHappened = false;

    public PersonalReportsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_reports);
        Constants.initializeDrawer(this);

        initializeViews();

        // The flags come back only on recreation; on first launch both stay false, so the list
        // request below runs.
        if (savedInstanceState != null) {
            docIsShown = savedInstanceState.getBoolean("docIsShown");
            isOrientationHappened = savedInstanceState.getBoolean("isOrientationHappened");
        }
        // The PDF is read from the file left by the last download rather than downloaded again; if
        // that file is gone, the list stays empty and no request is made.
        if (docIsShown) {
            mRecyclerView.setVisibility(View.VISIBLE);
            final File file = new File(Const_Lib.PATH_ROOT + "lastDocument.pdf");
            if (file.exists()) {
                mRecyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(new PDF_Adapter(this, file));
            }
        } else if (!isOrientationHappened) {
            // Reached only when neither flag is set, which is the first creation; setting the flag
            // stops the next recreation from asking again. The thread pool lets this run alongside
            // other tasks instead of queuing behind them.
            Task_Get_PersonalReports_FilesList task_get_personal_reports_files_list = new Task_Get_PersonalReports_FilesList(this);
            task_get_personal_reports_files_list.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isOrientationHappened = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final int groupId = 0;
        // Item ids 0 and 1 are the cases handled in onOptionsItemSelected: 0 opens the signature
        // dialog and 1 requests the list again.
        menu.add(groupId, 0, 0, "").setIcon(R.drawable.ic_signature).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final int groupId1 = 0;
        menu.add(groupId1, 1, 0, "").setIcon(R.drawable.ic_refresh_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID) {
            case 0:
                // Signature_Dialog hands its result back through OnPersonalReportSigned.
                new Signature_Dialog(this).show();
                return true;
            case 1:
                // Clearing the flag means a later recreation will not redraw the old PDF; the list
                // is requested even while a document is on screen.
                docIsShown = false;
                Task_Get_PersonalReports_FilesList task_get_personal_reports_files_list = new Task_Get_PersonalReports_FilesList(this);
                task_get_personal_reports_files_list.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.pdf_recycler_view);
        mFabSharePersonalReportPDF = (FloatingActionButton) findViewById(R.id.fab_share_personal_report_pdf);
        // Stays hidden until show_fab_share_personal_report_pdf is called.
        mFabSharePersonalReportPDF.hide();
        mFabSharePersonalReportPDF.setOnClickListener(view -> {
            // Shares the same file that on_Download_PDF_Finished displays, so it always sends the
            // latest download; nothing happens if none exists yet.
            File pdfFile = new File(Const_Lib.PATH_ROOT + "lastDocument.pdf");
            if (pdfFile.exists()) {
                /* Share intent */
                try {
                    // The authority must match a FileProvider declared for this package, and the
                    // file must lie in one of its configured paths, or getUriForFile throws; any
                    // failure here is only printed.
                    Uri uriFromFile = FileProvider.getUriForFile(PersonalReportsActivity.this, getPackageName() + ".provider", pdfFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uriFromFile);
                    startActivity(Intent.createChooser(intent, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Public so that code outside this class can reveal the share button once a document is
     * available.
     */
    public void show_fab_share_personal_report_pdf() {
        mFabSharePersonalReportPDF.show();
    }


    private void showPersonalReportDialog(ArrayList<PersonalReports> personalReportsArrayList) {
        final ListView listView = new ListView(this);
        // Each row's text comes from the toString of its PersonalReports entry.
        ArrayAdapter<PersonalReports> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, personalReportsArrayList);
        listView.setAdapter(arrayAdapter);

        AlertDialog personalReportDialog = new AlertDialog.Builder(this)
                .setView(listView)
                .setIcon(R.drawable.ic_file_chart_24dp)
                .setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Personal_Reports))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        personalReportDialog.show();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            PersonalReports personalReports = (PersonalReports) parent.getItemAtPosition(position);
            // Reports with parameters go to DialogPersonalReports for input. Reports without them
            // are requested at once with the file name, a null second argument and "2", and the
            // answer arrives in on_Get_PersonalReports_CR_Finished. The picker closes in both
            // cases.
            if (personalReports.getPersonalReportsArrayList().size() != 0) {
                showParametersDialog(personalReports.getFileName(), personalReports.getPersonalReportsArrayList());
            } else {
                Task_Get_PersonalReports_CR task_get_personal_reports_cr = new Task_Get_PersonalReports_CR(this, null);
                task_get_personal_reports_cr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, personalReports.getFileName(), null, String.valueOf(2));
            }
            personalReportDialog.dismiss();
        });
    }

    private void showParametersDialog(String fileName, ArrayList<PersonalReports.PersonalReportsParameters> parametersArray) {
        DialogPersonalReports dialog = new DialogPersonalReports();
        Bundle args = new Bundle();
        // The dialog reads the list and the file name back under these two keys.
        args.putSerializable("parameters_array", parametersArray);
        args.putString("fileName", fileName);
        dialog.setArguments(args);
        dialog.setStyle(DialogPersonalReports.STYLE_NORMAL, R.style.CustomDialogStyle);
        dialog.show(getFragmentManager(), "dialog");

    }

    @Override
    public void on_Download_PDF_Finished(boolean response) {
        // A failed download leaves the screen and docIsShown unchanged.
        if (response) {
            docIsShown = true;
            mRecyclerView.setVisibility(View.VISIBLE);
            // The download task is expected to have written this path; the layout manager and
            // adapter are rebuilt on each call so the new file replaces any earlier one.
            final File file = new File(Const_Lib.PATH_ROOT + "lastDocument.pdf");
            if (file.exists()) {
                mRecyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(new PDF_Adapter(this, file));
            }
        }
    }

    @Override
    public void OnGet_PersonalReportsFinished(String response) {
        try {
            JSONObject responseJSONObject = new JSONObject(response);
            // Both branches read the Error object, so a response without it, or text that is not
            // JSON, ends in the catch and only prints the stack trace.
            if (responseJSONObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                ArrayList<PersonalReports> personalReportsArrayList = new ArrayList<>();
                JSONArray personalReportsFilesList = responseJSONObject.getJSONArray("PersonalReportsFilesList");
                for (int i = 0; i < personalReportsFilesList.length(); i++) {
                    PersonalReports personalReports = new PersonalReports();
                    // Entries that parcelJSONObject rejects are skipped; if none survive, no
                    // dialog appears and the user is told nothing.
                    if (personalReports.parcelJSONObject(personalReportsFilesList.get(i).toString()))
                        personalReportsArrayList.add(personalReports);
                }
                if (!personalReportsArrayList.isEmpty())
                    showPersonalReportDialog(personalReportsArrayList);

            } else {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage("ErrorCode: " + responseJSONObject.getJSONObject("Error").getInt("ErrorCode") +
                                "\n" + responseJSONObject.getJSONObject("Error").getString("ErrorMessage"))
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void on_Get_PersonalReports_CR_Finished(String response) {

        try {
            JSONObject responseJSONObject = new JSONObject(response);
            // This answer reports errors under errorDetails, not under Error as the list answer
            // does.
            if (responseJSONObject.getJSONObject("errorDetails").getInt("ErrorCode") == 0) {
                String docLink = responseJSONObject.getString("docLink");
                File file = new File(docLink);
                // Drops the last four characters of the link's final path segment, so a link
                // ending in /Sales_Q1.pdf gives reportName Sales_Q1.
                reportName = file.getName().substring(0, file.getName().length() - 4);

                // The download result arrives in on_Download_PDF_Finished.
                Task_Download_PDF task_download_pdf = new Task_Download_PDF(this);
                task_download_pdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docLink);

            } else {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage("ErrorCode: " + responseJSONObject.getJSONObject("errorDetails").getInt("ErrorCode")
                                + "\n" + responseJSONObject.getJSONObject("errorDetails").getString("ErrorNote")
                                + "\n" + responseJSONObject.getJSONObject("errorDetails").getString("ErrorMessage"))
                        .setPositiveButton(android.R.string.ok, null).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnPersonalReportSigned(Bitmap sign, String salesEmp, String salesPhone, String deliveryBPName, String deliveryBusinessPhone) {
        // A null bitmap means no signature was captured, so only a toast is shown.
        if (sign == null) {
            Toast.makeText(this, getString(R.string.Signature_Activity_error_save_sign), Toast.LENGTH_LONG).show();
        } else {
            // The signature is sent only if signature.png was written; a write failure is not
            // reported to the user.
            if (getSignatureWithNameBitmap(sign, salesEmp, salesPhone, deliveryBPName, deliveryBusinessPhone)) {
                // Salesperson code from mSettingsPreferences, or 0 if it was never stored. It is
                // sent as text with the format, report name and file path, and the reply arrives
                // in OnSignReportCallbackFinished.
                String SlpCode = String.valueOf(mSettingsPreferences.getInt("slpCode", 0));
                String format = "png";
                String signatureFilePath = Const_Lib.PATH_ROOT + "signature.png";
                new TaskSigningGeneralReport(this).execute(SlpCode, format, reportName, signatureFilePath);
            }
        }
    }

    /**
     * Writes signature.png: the non-empty fields as text lines, with the signature below them.
     * Each field adds a 22 px row. With three fields the image is 66 px taller, baselines fall at
     * 22, 44 and 66, and the signature is drawn from y = 66. All four strings must be non-null. It
     * returns true once the image is written and the output stream closed.
     */
    private boolean getSignatureWithNameBitmap(Bitmap sign, String salesEmp, String salesPhone, String deliveryBPName, String deliveryBusinessPhone) {

        ArrayList<String> fieldsArrayList = new ArrayList<>();
        if (!salesEmp.isEmpty())
            fieldsArrayList.add(salesEmp);

        if (!salesPhone.isEmpty())
            fieldsArrayList.add(salesPhone);

        if (!deliveryBPName.isEmpty())
            fieldsArrayList.add(deliveryBPName);

        if (!deliveryBusinessPhone.isEmpty())
            fieldsArrayList.add(deliveryBusinessPhone);

        int tempHeight = fieldsArrayList.size() * 22;
        Bitmap bitMap = Bitmap.createBitmap(sign.getWidth(), sign.getHeight() + tempHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitMap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        for (int i = 0; i < fieldsArrayList.size(); i++) {
            // x is three quarters of the width with integer division, so a 401 px wide signature
            // starts each line at x = 300; y is the text baseline.
            canvas.drawText(fieldsArrayList.get(i), bitMap.getWidth() / 4 * 3, (i + 1) * 22, paint);
        }
        canvas.drawBitmap(sign, 0, tempHeight, null);

        boolean b;
        try {
            File file = new File(Const_Lib.PATH_ROOT, "signature.png");
            // Deleting first, then writing, replaces any earlier signature; the result of delete
            // is ignored.
            file.delete();
            FileOutputStream fileOutputStream = new FileOutputStream(Const_Lib.PATH_ROOT + "signature.png");
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            b = true;
        } catch (IOException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

    @Override
    public void OnSignReportCallbackFinished(String response) {
        try {
            JSONObject responseJSONObject = new JSONObject(response);
            String errorMessage = responseJSONObject.getString("ErrorMessage");
            int errorCode = responseJSONObject.getInt("ErrorCode");
            // On success, ErrorNote carries the signed document's link; when it holds the literal
            // text "null", no link was returned and a dialog shows that instead.
            if (errorCode == 0) {
                String errorNote = responseJSONObject.getString("ErrorNote");
                if (errorNote.equals("null")) {
                    new AlertDialog.Builder(this)
                            .setTitle("ErrorCode: " + errorCode)
                            .setMessage("ErrorNote: " + errorNote)
                            .setNegativeButton(android.R.string.ok, null)
                            .show();
                } else {
                    // Downloaded like any report, so on_Download_PDF_Finished replaces the view
                    // with the signed PDF; execute runs on AsyncTask's serial executor, unlike the
                    // thread-pool calls elsewhere here.
                    new Task_Download_PDF(this).execute(errorNote);
                }

            } else
                new AlertDialog.Builder(this)
                        .setTitle("ErrorCode: " + errorCode)
                        .setMessage(errorMessage)
                        .setNegativeButton(android.R.string.ok, null)
                        .show();
        } catch (JSONException e) {
            // A missing key or a malformed response ends in this failure toast.
            Toast.makeText(PersonalReportsActivity.this, "פעולה נכשלה", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both flags are read back in onCreate.
        savedInstanceState.putBoolean("docIsShown", docIsShown);
        savedInstanceState.putBoolean("isOrientationHappened", isOrientationHappened);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

}
