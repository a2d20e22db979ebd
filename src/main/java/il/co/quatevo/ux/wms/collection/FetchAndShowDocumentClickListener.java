package il.co.quatevo.ux.wms.collection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.ux.sales.DocumentHTML;

class FetchAndShowDocumentClickListener implements View.OnClickListener {
    final CollectionFragment this$0;

    FetchAndShowDocumentClickListener( CollectionFragment fragment ) {
        this.this$0 = fragment;
    }

    /**
     * passedBp may be null here; an empty card code is passed to the task in that case.
     */
    public void onClick( View view ) {
        (new Task_Get_Document_HTML( this.this$0.mActivity, Constants.getDocumentTypeName(this.this$0.globalDocumentType, this.this$0.mActivity), String.valueOf(this.this$0.pdfNUMBER), this.this$0.passedBp != null ? this.this$0.passedBp.getCardCode() : "", "", true, false, this.this$0.isDraftCreated, ( documentUrl, secondValue, documentNumber, cardCode, fifthValue, firstFlag, isDraft ) -> {
            // The URL is kept in the "CurrentDoc" preferences. apply writes it asynchronously.
            SharedPreferences.Editor editor = this.this$0.mActivity.getSharedPreferences("CurrentDoc", 0).edit();
            editor.putString("document_url", documentUrl);
            editor.apply();
            Intent intent = new Intent( this.this$0.mActivity, DocumentHTML.class );
            intent.putExtra("document_number", documentNumber);
            intent.putExtra("document_type", this.this$0.globalDocumentType);
            intent.putExtra("document_status", "O");
            intent.putExtra("is_draft", isDraft);
            intent.putExtra("isCollection", true);
            intent.putExtra("document_html_card_code", cardCode);
            intent.putExtra("sales_new_document", true);
            intent.putExtra("print_action", 2);
            if (this.this$0.passedBp != null) {
                // Replaces the card code returned by the task with passedBp's own code.
                intent.putExtra("document_html_card_code", this.this$0.passedBp.getCardCode());
                if (this.this$0.passedBp.getEMail() != null) {
                    intent.putExtra("bpEmailAddress", this.this$0.passedBp.getEMail());
                }
            }

            this.this$0.startActivity(intent);
        })).execute( new String[]{"theToken", String.valueOf(this.this$0.pdfNUMBER), String.valueOf(this.this$0.globalDocumentType)});
        // The dialog closes at once, and the task callback runs later.
        this.this$0.dialog.dismiss();
    }
}
