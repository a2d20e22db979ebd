package il.co.quatevo.printer.sewoo_printer;

import android.app.Activity;
import android.widget.Toast;

import com.sewoo.jpos.printer.ESCPOSPrinter;

import il.co.quatevo.R;

import java.io.IOException;

/**
 * Prints on the connected 2 inch Sewoo printer.
 */
public class Sewoo_Printer_2_Inch {

    private final Activity mActivity;

    public Sewoo_Printer_2_Inch(Activity activity) {
        mActivity = activity;
    }

    /**
     * Prints the slip text that the credit card server returned for a transaction.
     */
    public void printNewCreditCardSlip(String slip) {
        try {
            ESCPOSPrinter printer = new ESCPOSPrinter();
            printer.printNormal(slip + "\n");
            printer.lineFeed(4);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.sewoo_printer_print_failed, Toast.LENGTH_LONG).show();
        }
    }
}
