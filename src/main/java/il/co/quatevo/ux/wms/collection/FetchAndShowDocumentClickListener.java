/*
 * Click handler that asks the server for a document's HTML and then opens the document screen with
 * the result. The task receives the fragment's document type name, pdfNUMBER, the business
 * partner's card code (or empty) and its draft flag. On completion, the URL goes into the
 * "CurrentDoc" preferences, and DocumentHTML starts with extras marking it as an open collection
 * document. The fragment's dialog is closed right after the task starts, without waiting for the
 * reply.
 */
package il.co.quatevo.ux.wms.collection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.ux.sales.DocumentHTML;

class FetchAndShowDocumentClickListener implements View.OnClickListener {
    final CollectionFragment fragment;

    FetchAndShowDocumentClickListener( CollectionFragment fragment ) {
        this.fragment = fragment;
    }

    /**
     * passedBp may be null here; an empty card code is passed to the task in that case.
     */
    public void onClick( View view ) {
        (new Task_Get_Document_HTML( this.fragment.mActivity, Constants.getDocumentTypeName(this.fragment.globalDocumentType, this.fragment.mActivity), String.valueOf(this.fragment.pdfNUMBER), this.fragment.passedBp != null ? this.fragment.passedBp.getCardCode() : "", "", true, false, this.fragment.isDraftCreated, ( documentUrl, documentType, documentNumber, cardCode, documentStatus, isTargetDraft, isDraft ) -> {
            // The URL reaches DocumentHTML through shared preferences, not through an intent
            // extra.
            SharedPreferences.Editor editor = this.fragment.mActivity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit();
            editor.putString("document_url", documentUrl);
            editor.apply();
            Intent intent = new Intent( this.fragment.mActivity, DocumentHTML.class );
            intent.putExtra("document_number", documentNumber);
            intent.putExtra("document_type", this.fragment.globalDocumentType);
            intent.putExtra("document_status", "O");
            intent.putExtra("is_draft", isDraft);
            intent.putExtra("isCollection", true);
            intent.putExtra("document_html_card_code", cardCode);
            intent.putExtra("sales_new_document", true);
            intent.putExtra("print_action", 2);
            if (this.fragment.passedBp != null) {
                // When a partner is set, its card code replaces the one returned by the task.
                intent.putExtra("document_html_card_code", this.fragment.passedBp.getCardCode());
                if (this.fragment.passedBp.getEMail() != null) {
                    intent.putExtra("bpEmailAddress", this.fragment.passedBp.getEMail());
                }
            }

            this.fragment.startActivity(intent);
        })).execute( new String[]{"theToken", String.valueOf(this.fragment.pdfNUMBER), String.valueOf(this.fragment.globalDocumentType)});
        // Runs right after execute, before the callback, so the dialog closes even if the fetch
        // never returns.
        this.fragment.dialog.dismiss();
    }
}
