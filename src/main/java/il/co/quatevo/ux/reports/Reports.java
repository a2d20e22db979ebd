/*
 * Hosts one report fragment at a time in R.id.fragments_container, chosen on first creation by the
 * "fragment_name" int extra: agent report, general ledger, document copy or SAP query. Background
 * tasks report back through the callbacks this class implements. Results meant for a fragment are
 * routed by looking it up under the tag it was added with, and are dropped when it is gone.
 * Document and receipt HTML results store the URL in the "CurrentDoc" preferences and start
 * DocumentHTML. The intent's "bp_card" extra and ACTION_DRAFT_COPY action become arguments for the
 * ledger and document copy fragments.
 */
package il.co.quatevo.ux.reports;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.SapQueryListAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.SapQuery;
import il.co.quatevo.old_lib.objects.SapQueryList;
import il.co.quatevo.old_lib.tasks.Task_Download_PDF;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_GeneralLedgerReport_CR;
import il.co.quatevo.old_lib.tasks.Task_Get_Receipt_HTML;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.util.List;

public class Reports extends BaseActivity implements Task_Get_Document_HTML.Post_Run_Callback,
        Task_Get_Receipt_HTML.Post_Run_Callback,
        Task_Get_Document_Attachment_Files_List.Post_Run_Callback,
        Task_Get_GeneralLedgerReport_CR.Post_Run_Callback,
        Task_Download_PDF.Post_Run_Callback,
        Task_Get_Document_UDF_List.Post_Run_Callback,
        SapQueryListAdapter.OnSapResultListener,
        SapQueryListAdapter.OnSapListItemPicked{

    /**
     * Static, so it holds the last requested report id across instances; it is set only on first
     * creation.
     */
    private static int fragment_id;
    /**
     * Partner from the "bp_card" extra, possibly null; passed to the ledger fragment as its
     * argument.
     */
    private BPCard mBPCard;

    /**
     * Reference to the SAP query fragment. It is null after recreation until a callback finds the
     * restored fragment by tag.
     */
    private QuerySapReportsFragment querySapReportsFragment;
    /**
     * Intent action that makes the document copy fragment show drafts.
     */
    public static final String ACTION_DRAFT_COPY = "ACTION_DRAFT_COPY";

    public SalesMan getSalesMan() {
        return salesMan;
    }

    private SalesMan salesMan;
    /**
     * Read from the launching intent before any fragment is built, because replaceFragment copies
     * it into the fragment's arguments.
     */
    private boolean isDraftCopy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.reports, null, false);
        contentView = Constants.setUiElements(this, contentView, Constants.ACTIVITY_ID_Reports);
        setContentView(contentView);
        Constants.initializeDrawer(this);

        if(getIntent() != null){
            // Null when the extra is absent.
            mBPCard = (BPCard) getIntent().getSerializableExtra("bp_card");
            if(getIntent().getAction() != null){
                switch (getIntent().getAction()){
                    case ACTION_DRAFT_COPY:
                        isDraftCopy = true;
                        break;
                }
            }

        }


        // Fragments are chosen only on first creation. On recreation the fragment manager restores
        // them; the document copy fragment is committed again only if it is not attached.
        if( savedInstanceState == null ) {
            // Defaults to 0 when the extra is missing; replaceFragment then adds nothing unless 0
            // equals one of the four drawer constants.
            fragment_id = getIntent().getIntExtra("fragment_name", 0);
            replaceFragment(fragment_id);
        }
        else{

            // Only a fragment found under the tag but not attached is committed again; an attached
            // one is left as the manager restored it.
            DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
            if(documentCopyFragment != null && !documentCopyFragment.isAdded()){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragments_container, documentCopyFragment, "DocumentCopy");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("DocumentCopy");
                transaction.commit();
            }


        }
    }

    /**
     * Only the four report ids below add a fragment; any other id leaves the transaction
     * uncommitted. Each fragment goes on the back stack, so Back pops it before leaving the
     * activity.
     */
    public void replaceFragment(int id )
    {
        // Getting FragmentManager for all transaction.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Getting a transaction from the FragmentManager.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Chose the relevant fragment by the id passed in the "fragment_name" extra.
        switch( id )
        {
            // Each branch commits its own transaction. The tag passed to replace is the name the
            // callbacks below pass to findFragmentByTag, so the two must change together.
            case Constants.DRAWER_ITEM_Reports_agent:
                transaction.replace(R.id.fragments_container, new AgentReportFragment(), "AgentReport");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("AgentReport");
                transaction.commit();
                break;
            case Constants.DRAWER_ITEM_Reports_karteset:
                GeneralLedgerFragment generalLedgerFragment = new GeneralLedgerFragment();
                Bundle generalLedgerArg = new Bundle();
                // The bundle may carry a null card when the intent had no "bp_card" extra.
                generalLedgerArg.putSerializable("bp_card", mBPCard );
                generalLedgerFragment.setArguments(generalLedgerArg);
                transaction.replace(R.id.fragments_container, generalLedgerFragment, "GeneralLedger");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("GeneralLedger");
                transaction.commit();
                break;

            case Constants.DRAWER_ITEM_Reports_documentCopy:
                DocumentCopyFragment documentCopyFragment = new DocumentCopyFragment();
                Bundle documentCopyArg = new Bundle();
                // Carries the ACTION_DRAFT_COPY result read in onCreate.
                documentCopyArg.putBoolean("show_doc_draft", isDraftCopy);
                documentCopyFragment.setArguments(documentCopyArg);
                transaction.replace(R.id.fragments_container, documentCopyFragment, "DocumentCopy");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("DocumentCopy");
                transaction.commit();
                break;

            case Constants.DRAWER_ITEM_Reports_sap_query:
                // Kept in the field so the SAP callbacks can reach it without a tag lookup.
                querySapReportsFragment = new QuerySapReportsFragment();
                transaction.replace(R.id.fragments_container, querySapReportsFragment, "SapQuery");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack("SapQuery");
                transaction.commit();
        }
    }

    @Override
    public void on_Get_GeneralLedgerReport_CR_Finished(String filepath)
    {
        // The result is dropped when the "GeneralLedger" fragment is no longer attached.
        GeneralLedgerFragment generalLedgerFragment = (GeneralLedgerFragment) getSupportFragmentManager().findFragmentByTag("GeneralLedger");

        if( generalLedgerFragment != null )
            generalLedgerFragment.fetch_general_ledger_report( filepath );
    }

    // Callback function from Task_Download_PDF.
    @Override
    public void on_Download_PDF_Finished( boolean result )
    {
        // A failed download is ignored. On success the ledger fragment, if still attached, opens
        // the file.
        if( result )
        {
            GeneralLedgerFragment generalLedgerFragment = (GeneralLedgerFragment) getSupportFragmentManager().findFragmentByTag("GeneralLedger");

            if( generalLedgerFragment != null )
                generalLedgerFragment.open_pdf_file();
        }
    }

    /**
     * Its single View parameter fits the signature Android requires for click handlers named in
     * layout XML.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onBackPressed()
    {
        // While the ledger fragment shows its PDF, Back only hides the PDF and stays on the
        // report. Otherwise the default behaviour pops the back stack. Every report fragment was
        // added to that stack, so the first Back removes the fragment and a second one leaves the
        // activity.
        GeneralLedgerFragment generalLedgerFragment = (GeneralLedgerFragment) getSupportFragmentManager().findFragmentByTag("GeneralLedger");
        if( generalLedgerFragment != null ) {
            if (generalLedgerFragment.is_pdf_visible()) {
                generalLedgerFragment.set_pdf_invisible();
                return;
            } else {
                super.onBackPressed();
            }
        }
        else
            super.onBackPressed();
    }

    @Override
    public void on_Get_HTML_Finished(String url_string, String type, String number, String cardCode, String documentStatus, boolean isTarget, boolean isDraft)
    {

        // Create new sharedPreferences , store url in the preferences.
        SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
        editor.putString("document_url", url_string);
        // apply writes in the background but updates the in-memory preferences at once, so the
        // next activity in this process reads the new URL.
        editor.apply();

        // Create a new intent that represent an action, the intent will define the screen parameters.
        Intent intent = new Intent(Reports.this, DocumentHTML.class);
        intent.putExtra("document_number", number);
        intent.putExtra("document_status", documentStatus);
        // Integer.valueOf throws NumberFormatException if type is not numeric.
        intent.putExtra("document_type", Integer.valueOf(type));
        intent.putExtra("isTargetDraft", isTarget);
        intent.putExtra("is_draft", isDraft);
        intent.putExtra("print_action", 1);
        // The card code extra is left out entirely when the task reports none.
        if( cardCode != null )
            intent.putExtra("document_html_card_code", cardCode);
        startActivity( intent );
    }

    @Override
    public void on_Get_Document_Attachment_Files_List_Finished(String results)
    {
        DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment) getSupportFragmentManager().findFragmentByTag("DocumentCopy");
        // The result is dropped when the "DocumentCopy" fragment is no longer attached.
        if(documentCopyFragment != null){
            documentCopyFragment.showAttachmentFilesList( results );
        }
    }

    @Override
    public void on_Get_Receipt_HTML_Finished(String url_string, String type, String number, String cardCode)
    {
        SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
        editor.putString("document_url", url_string);
        editor.apply();

        Intent intent = new Intent(Reports.this, DocumentHTML.class);
        intent.putExtra("document_number", number);
        intent.putExtra("document_type", Integer.valueOf(type));
        // Receipts use print_action 4 plus the "is_receipt" marker, unlike the document path
        // above.
        intent.putExtra("print_action", 4);
        intent.putExtra("document_html_card_code", cardCode);
        intent.putExtra("is_receipt", "is_receipt");
        startActivity(intent);
    }

    @Override
    public void on_Get_Document_UDF_List_Finished( String results )
    {
        DocumentCopyFragment documentCopyFragment = (DocumentCopyFragment)getSupportFragmentManager().findFragmentByTag("DocumentCopy");
        // The UDF list is dropped when the "DocumentCopy" fragment is no longer attached.
        if( documentCopyFragment != null )
            documentCopyFragment.setUdfList( results );
    }

    @Override
    public void SapListItemPickedListener(SapQueryList sapQueryList) {
        // The field is null after recreation, so the fragment restored by the manager is first
        // looked up by its tag. If none exists, a new instance is only stored in the field, and
        // the picked list is not delivered to it.
        if(querySapReportsFragment == null )
            querySapReportsFragment = (QuerySapReportsFragment) getSupportFragmentManager().findFragmentByTag("SapQuery");
        if(querySapReportsFragment != null ){
            querySapReportsFragment.fetchQueryListPicked(sapQueryList);
        }
        else{
            querySapReportsFragment = new QuerySapReportsFragment();
        }

    }

    @Override
    public void onSapResultListener(List<SapQuery> result) {
        // Checks only the field, without the tag lookup the picked-list callback does, so after
        // recreation a result arriving first is not delivered.
        if(querySapReportsFragment != null ){
            querySapReportsFragment.fetchQueryResults(result);
        }
        else{
            querySapReportsFragment = new QuerySapReportsFragment();
        }
    }

}
