/*
 * Shows a dialog titled with the partner's name when card_code matches a local card, and shows the
 * e-mail button only when that card has a non-empty address. Both buttons go through share, which
 * turns the stored PDF into a content URI through FileProvider, opens a chooser with a send
 * intent, and then closes the dialog.
 */
package il.co.quatevo.ux.sales;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.File;

/**
 * Shares the PDF just downloaded (Const_Lib.PATH_ROOT + "lastDocument.pdf"): by e-mail to the
 * business partner of the "card_code" argument, or with any app the user picks. The optional
 * "document_number" argument names the document in the subject.
 */
public class DialogShare extends DialogFragment {

    /**
     * Holds no arguments. Without setArguments, onViewCreated works from an empty bundle.
     */
    public static DialogShare getInstance() {
        return new DialogShare();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_pdf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments act as an empty bundle: no card, and document number 0, which adds no
        // subject.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        String cardCode = arguments.getString("card_code");
        int documentNumber = arguments.getInt("document_number", 0);

        BPCard card = null;
        if (cardCode != null) {
            // The lookup may return null, which is treated like a missing card.
            card = new GeneralRoomHandler(requireActivity().getApplication()).getBPCard(cardCode);
        }

        TextView title = view.findViewById(R.id.dialog_share_title);
        title.setText(card != null ? card.getCardName() : getString(R.string.common_share));

        final String email = card != null ? card.getEMail() : null;
        View emailButton = view.findViewById(R.id.dialog_share_email_btn);
        // A null or empty address hides the e-mail button, while the title can still show the card
        // name.
        emailButton.setVisibility(email != null && !email.isEmpty() ? View.VISIBLE : View.GONE);
        emailButton.setOnClickListener(v -> share(email, documentNumber));

        // Passing null leaves out the recipient, so any app can take the same PDF.
        view.findViewById(R.id.dialog_share_apps_btn).setOnClickListener(v -> share(null, documentNumber));
        view.findViewById(R.id.dialog_share_close_btn).setOnClickListener(v -> dismiss());
    }

    private void share(String email, int documentNumber) {
        Context context = requireContext();
        File file = new File(Const_Lib.PATH_ROOT + "lastDocument.pdf");
        // Checked on each tap, so a file removed after the dialog opened gives a toast instead of
        // an empty share.
        if (!file.exists()) {
            AppUtils.showToast(context, getString(R.string.download_pdf_failed));
            return;
        }

        // The authority is the package name plus ".provider" and must match a provider declared by
        // the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Zero means no number here, so a document numbered 0 gets no subject.
        if (documentNumber != 0) {
            intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(documentNumber));
        }
        if (email != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        // The chooser opens for the e-mail button too, so the user still picks the mail app.
        startActivity(Intent.createChooser(intent, getString(R.string.common_share)));
        // Dismissed right after the chooser starts; the missing-file path above leaves the dialog
        // open.
        dismiss();
    }
}
