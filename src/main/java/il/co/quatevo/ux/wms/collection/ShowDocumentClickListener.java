/*
 * Opens the document screen at once for the fragment's pdfNUMBER and the document type given at
 * construction, without fetching anything first. The document is always sent as open ("O") and not
 * a draft, and a card code is added only when the fragment has a business partner.
 */
package il.co.quatevo.ux.wms.collection;

import android.content.Intent;
import android.view.View;

import il.co.quatevo.ux.sales.DocumentHTML;

class ShowDocumentClickListener implements View.OnClickListener {
    final CollectionFragment fragment;
    final int docType;

    ShowDocumentClickListener( CollectionFragment fragment, int docType ) {
        this.fragment = fragment;
        this.docType = docType;
    }

    public void onClick( View view ) {
        Intent intent = new Intent( this.fragment.mActivity, DocumentHTML.class );
        intent.putExtra( "document_number", this.fragment.pdfNUMBER );
        intent.putExtra( "document_type", this.docType );
        intent.putExtra( "document_status", "O" );
        intent.putExtra( "is_draft", false );
        intent.putExtra( "show_document_button_pressed", true );
        intent.putExtra("print_action", 2);
        if (this.fragment.passedBp != null) {
            intent.putExtra("document_html_card_code", this.fragment.passedBp.getCardCode());
        }

        this.fragment.startActivity(intent);
    }
}
