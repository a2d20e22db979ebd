/*
 * Builds a plain text slip from a DocumentDetails or ReceiptDetails JSON reply and sends it to the
 * printer through ESCPOSPrinter. print picks the line width and the receipt or document layout
 * from the print code. It writes a shared header (type name and number, original or copy, a dash
 * line) and passes the same StringBuilder to appendReceipt or appendDocument before adding the
 * footer. line and row are package-level helpers that Sewoo_Printer_4_Inch also uses for its
 * stickers.
 */
package il.co.quatevo.printer.sewoo_printer;

import android.app.Activity;
import android.widget.Toast;

import com.sewoo.jpos.printer.ESCPOSPrinter;

import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocumentType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Prints a document or a receipt, as JSON from the DocumentDetails / ReceiptDetails calls, on the
 * connected Sewoo printer. Print codes: 502/503 document and 505/504 receipt on a 2 inch printer,
 * 509 document and 510 receipt on a 4 inch printer.
 */
public class SewooPrinter_Connect {

    private final Activity mActivity;

    public SewooPrinter_Connect(Activity activity) {
        mActivity = activity;
    }

    public void print(int printCode, String json, String documentNumber, String documentType, String footer, boolean isMakor) {
        // Codes 509 and above get 64 columns and all lower codes get 32, so 510 is a wide receipt
        // and 502 a narrow document.
        int width = printCode >= 509 ? 64 : 32;
        // Every other code, including 502, 503 and 509, takes the document layout.
        boolean isReceipt = printCode == 504 || printCode == 505 || printCode == 510;
        try {
            JSONObject details = new JSONObject(json);
            StringBuilder text = new StringBuilder();

            // For documents the type arrives as a string, and a non-numeric value becomes type 0
            // through parseInt.
            String title = isReceipt ? Constants.getDocumentTypeName(DocumentType.RECEIPT, mActivity)
                    : Constants.getDocumentTypeName(parseInt(documentType), mActivity);
            text.append(title).append(" ").append(documentNumber).append("\n");
            text.append(mActivity.getString(isMakor ? R.string.sewoo_printer_original : R.string.sewoo_printer_copy)).append("\n");
            text.append(line(width));

            if (isReceipt) {
                appendReceipt(details, text, width);
            } else {
                appendDocument(details, text, width);
            }

            if (footer != null && !footer.isEmpty()) {
                text.append(footer).append("\n");
            }

            // The printer is used only after the whole text is built, so a JSON error prints
            // nothing at all.
            ESCPOSPrinter printer = new ESCPOSPrinter();
            printer.printNormal(text.toString());
            printer.lineFeed(4);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            // Malformed JSON and a printer I/O failure end in the same toast.
            Toast.makeText(mActivity, R.string.sewoo_printer_print_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void appendDocument(JSONObject details, StringBuilder text, int width) throws JSONException {
        // getJSONObject throws when "doc" is missing, unlike the opt calls below, so such a reply
        // ends in the failure toast.
        JSONObject doc = details.getJSONObject("doc");
        JSONObject card = doc.optJSONObject("Card");
        if (card != null) {
            text.append(card.optString("CardName")).append("\n");
        }
        text.append(doc.optString("DatePosting")).append("\n");
        text.append(line(width));

        JSONArray items = doc.optJSONArray("item_list");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                text.append(item.optString("ItemName")).append("\n");
                // Each item takes two lines: the name, then quantity x price on the left with the
                // line total right-aligned. Missing numbers print as 0.00, and Locale.US keeps the
                // dot as the decimal separator.
                text.append(row(String.format(Locale.US, "%.2f x %.2f", item.optDouble("Quantity", 0), item.optDouble("ItemPrice", 0)),
                        String.format(Locale.US, "%.2f", item.optDouble("LineTotal", 0)), width));
            }
        }
        text.append(line(width));
        // The total is read from the top-level docTotal, not from inside doc.
        text.append(row(mActivity.getString(R.string.sewoo_printer_total), String.format(Locale.US, "%.2f", details.optDouble("docTotal", 0)), width));
    }

    private void appendReceipt(JSONObject details, StringBuilder text, int width) throws JSONException {
        // A reply without a receipt object prints only the header and the footer.
        JSONObject receipt = details.optJSONObject("receipt");
        if (receipt != null) {
            text.append(receipt.optString("CardName")).append("\n");
            text.append(receipt.optString("DocDate")).append("\n");
            text.append(line(width));
            text.append(row(mActivity.getString(R.string.sewoo_printer_total), String.format(Locale.US, "%.2f", receipt.optDouble("DocTotal", 0)), width));
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String line(int width) {
        StringBuilder line = new StringBuilder();
        // line(32) returns 32 dashes followed by a newline.
        for (int i = 0; i < width; i++) line.append('-');
        return line.append("\n").toString();
    }

    static String row(String left, String right, int width) {
        StringBuilder row = new StringBuilder(left);
        // Pads with spaces until left plus right fill width: row("Total", "12.50", 32) puts 22
        // spaces between them. When the two texts already reach width, no space is added and
        // nothing is cut.
        for (int i = left.length() + right.length(); i < width; i++) row.append(' ');
        return row.append(right).append("\n").toString();
    }
}
