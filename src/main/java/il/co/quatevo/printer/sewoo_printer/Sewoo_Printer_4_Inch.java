/*
 * Turns a sales document, a stock transfer or a set of closed POD packs into the same four fields
 * (card name, card code, order number, address) and prints stickers through printStickers. start
 * and total choose which stickers of the run come out: indexes start to total-1, each labelled
 * with its 1-based number over total. The free sticker text is read from the settings once per run
 * and printed on every sticker.
 */
package il.co.quatevo.printer.sewoo_printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.sewoo.jpos.printer.ESCPOSPrinter;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.objects.supply_chain.pod.PODCollect;

import java.io.IOException;

/**
 * Prints shipping stickers on the connected 4 inch Sewoo printer: one sticker per package, each
 * numbered "n/total", with the card, the order number, the address and the free sticker text.
 */
public class Sewoo_Printer_4_Inch {

    /**
     * Columns of the 4 inch paper, used to push the n/total label to the right edge.
     */
    private static final int WIDTH = 64;

    private final Context mContext;
    private final SharedPreferences mSettingsPreferences;

    public Sewoo_Printer_4_Inch(Context context) {
        mContext = context;
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    public void printSticker(Document document, int start, int total) {
        BPCard card = document.getBPCard();
        // A document without a card prints empty card lines instead of failing.
        printStickers(card != null ? card.getCardName() : "", card != null ? card.getCardCode() : "",
                String.valueOf(document.getDocNumToUpdate()), document.getAddress(), start, total);
    }

    public void printSticker(StockTransferDetails stockTransferDetails, int start, int total) {
        StockTransferDetails.Doc doc = stockTransferDetails.doc;
        // Null fields of the transfer become empty lines through nonNull.
        printStickers(doc.CardName, doc.CardCode, String.valueOf(doc.DocNum), doc.Address, start, total);
    }

    /**
     * One sticker for each box of the closed packs.
     */
    public void printPODClosedPacks(PODCollect.oPackItems packItems, BPCard bpCard, int orderEntry) {
        int boxes = 0;
        if (packItems.PackItems != null) {
            for (PODCollect.oPackItems.PackItems item : packItems.PackItems) {
                boxes += item.BoxQty;
            }
        }
        // Always prints from the first sticker; with no pack items or zero boxes one sticker still
        // prints, labelled 1/1.
        printStickers(bpCard != null ? bpCard.getCardName() : "", bpCard != null ? bpCard.getCardCode() : "",
                String.valueOf(orderEntry), bpCard != null ? bpCard.getAddress() : "", 0, Math.max(boxes, 1));
    }

    private void printStickers(String cardName, String cardCode, String orderNumber, String address, int start, int total) {
        String freeText = mSettingsPreferences.getString("sticker_free_text", "");
        try {
            ESCPOSPrinter printer = new ESCPOSPrinter();
            // Example: start 2 and total 5 print stickers 3/5, 4/5 and 5/5; a start at or past
            // total prints nothing.
            for (int i = start; i < total; i++) {
                StringBuilder text = new StringBuilder();
                text.append(nonNull(cardName)).append("\n");
                text.append(nonNull(cardCode)).append("\n");
                text.append(mContext.getString(R.string.sewoo_printer_order_number)).append(" ").append(orderNumber).append("\n");
                text.append(nonNull(address)).append("\n");
                if (!freeText.isEmpty()) {
                    text.append(freeText).append("\n");
                }
                // An empty left side right-aligns the label: "3/5" gets 61 spaces before it.
                text.append(SewooPrinter_Connect.row("", (i + 1) + "/" + total, WIDTH));
                printer.printNormal(text.toString());
                printer.lineFeed(3);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error leaves the loop, so stickers after the failed one are not printed.
            Toast.makeText(mContext, R.string.sewoo_printer_print_failed, Toast.LENGTH_LONG).show();
        }
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}
