/*
 * Prints labels on a Zebra printer over an insecure Bluetooth connection by writing ZPL text.
 * sendZplOverBluetooth shows a progress dialog and runs printLabel on a new thread. printLabel
 * checks printer status over one connection, then opens a second one and writes either a test
 * label, clean-flow labels for the current distribution point and wearer, or soiled labels with a
 * total quantity. The progress field is shared between the UI thread and the worker, and
 * updateProgressMessage posts text to it on the UI thread. The not-ready, success and error paths
 * each dismiss the dialog and, when ctx is a GarmentIssuedActivity, ask it whether the label
 * printed correctly.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.customviews.MaterialProgressDialog;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrintViaBluetooth {

    private static final String TAG = PrintViaBluetooth.class.getName();

    /**
     * The Context.
     */
    private Context ctx;

    /**
     * The Mac address.
     */
    private String printerMacAddress;

    /**
     * Created anew by each sendZplOverBluetooth call; printLabel and updateProgressMessage
     * dereference it, so they depend on that call having run first.
     */
    private MaterialProgressDialog progress;

    /**
     * Print via bluetooth.
     *
     * @param ctx                   the ctx
     * @param printerMacAddress     the printer mac address
     */
    public PrintViaBluetooth(Context ctx, String printerMacAddress) {
        this.ctx = ctx;
        this.printerMacAddress = printerMacAddress;
    }

    /**
     * Send zpl over bluetooth.
     *
     * @param labels     the labels
     * @param quantity   the quantity
     * @param printTest  the print test
     */
    public void sendZplOverBluetooth(Map labels, int quantity, boolean printTest) {
        progress = new MaterialProgressDialog(ctx, "");
        progress.setTitle(ctx.getResources().getString(R.string.msgPrinting));
        progress.setMessage(ctx.getResources().getString(R.string.msgCheckPrinting));
        progress.show();

        // Status checks, writes and the blocking sleeps all run on this worker thread, keeping
        // them off the UI thread.
        new Thread(() -> printLabel(printTest, labels, quantity)).start();
    }

    /**
     * The raw map is expected to hold String keys and Integer values; any other types raise a
     * ClassCastException, which the catch block below handles like a print failure.
     */
    private void printLabel(boolean printTest, Map labels, int quantity) {
        Connection connection = null;
        try {
            if (!isPrinterReady()) {
                // Keeps the status message set by isPrinterReady on screen for 2.5 seconds before
                // the dialog closes.
                Thread.sleep(2500);
                progress.dismiss();
                if (ctx instanceof GarmentIssuedActivity) {
                    ((GarmentIssuedActivity) ctx).askIfLabelWasPrintedCorrectly();
                }
                return;
            }

            updateProgressMessage("Printing...");
            connection = new BluetoothConnectionInsecure(printerMacAddress);
            // Gives this worker thread a Looper, which is quit after the connection closes;
            // Looper.prepare throws if a thread already has one, and each print runs on a new
            // thread.
            Looper.prepare();
            connection.open();

            // A test print ignores both the labels map and the quantity.
            if (printTest) {
                connection.write(createTestLabel().getBytes());
            } else {
                String data;
                if (ItemDispenseApp.isCleanFlow()) {
                    data = createCleanLabels(labels);
                } else {
                    data = createSoilLabelsFlags(labels, quantity);
                }
                connection.write(data.getBytes());
            }

            progress.dismiss();
            if (ctx instanceof GarmentIssuedActivity) {
                ((GarmentIssuedActivity) ctx).askIfLabelWasPrintedCorrectly();
            }

            Thread.sleep(500);
            connection.close();
            Looper.myLooper().quit();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
            close(connection);
            updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrint));
            try {
                Thread.sleep(2500);
            } catch (InterruptedException ei) {
                ItemDispenseLog.e(TAG, ei);
                // Restores the interrupt flag, because catching InterruptedException clears it.
                Thread.currentThread().interrupt();
            }
            progress.dismiss();
            if (ctx instanceof GarmentIssuedActivity) {
                ((GarmentIssuedActivity) ctx).askIfLabelWasPrintedCorrectly();
            }
        }
    }

    /**
     * Opens its own short-lived connection, reads the status and returns true only when the
     * printer reports ready. Otherwise it shows one message, checked in this order: paused, head
     * open, paper out, then unknown. Connection errors and an unrecognised printer language also
     * return false, each with its own message.
     */
    private boolean isPrinterReady() {
        boolean ok = false;
        Connection connection = new BluetoothConnectionInsecure(printerMacAddress);
        try {
            connection.open();
            // The factory detects the printer's control language; if it cannot, it throws
            // ZebraPrinterLanguageUnknownException.
            ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
            PrinterStatus printerStatus = printer.getCurrentStatus();

            if (printerStatus.isReadyToPrint) {
                ok = true;
            } else if (printerStatus.isPaused) {
                updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintPaused));
            } else if (printerStatus.isHeadOpen) {
                updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintDoor));
            } else if (printerStatus.isPaperOut) {
                updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintPaper));
            } else {
                updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintUnk));
            }

            connection.close();
        } catch (ConnectionException e1) {
            close(connection);
            updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintConn));
        } catch (ZebraPrinterLanguageUnknownException e2) {
            close(connection);
            updateProgressMessage(ctx.getResources().getString(R.string.msgCannotPrintLang));
        }
        return ok;
    }

    /**
     * Releases a connection that a failure left open; closing one that is not open does nothing.
     */
    private void close(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (ConnectionException e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    private String createCleanLabels(Map labels) {
        // Both records come from the current application state; they are read only inside the page
        // loop, so an empty map never touches them and yields an empty string.
        DistributionPointDTO distributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        WearerEmploymentDTO wearerEmployment = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());

        List<String> labelsList = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>();

        // Items keep the map's iteration order and are stored in two parallel lists, text and
        // quantity, at the same index.
        for (Object object : labels.entrySet()) {
            Map.Entry pair = (Map.Entry) object;
            labelsList.add((String) pair.getKey());
            quantities.add((Integer) pair.getValue());
        }

        StringBuilder sb = new StringBuilder();
        // Values are in printer dots. With a long description such as "North Main Store" (16
        // chars, contains a space), the block start moves from 152 to 224, a page holds 11 items
        // instead of 12, and dateStartPos drops from 620 to 548.
        int labelsPerPage = 12;
        int infoStartXPositions = 152;
        int dateStartPos = 620;
        // A long point name wraps to a second line, leaving room for one label less per page.
        if (!labelsList.isEmpty() && distributionPoint.getDescription().length() > 12 && distributionPoint.getDescription().contains(" ")) {
            infoStartXPositions += 72;
            labelsPerPage--;
            dateStartPos -= 72;
        }
        // Ceiling division: 25 items at 12 per page gives 2 + 1 = 3 pages, 24 items gives 2 pages,
        // and 0 items gives 0 pages.
        int numPages = labelsList.size() % labelsPerPage == 0 ?
                labelsList.size() / labelsPerPage :
                labelsList.size() / labelsPerPage + 1;
        int copied = 0;
        for (int k = 0; k < numPages; k++) {
            // Each page is a complete ^XA…^XZ label 384 dots wide, printed inverted (^POI). The
            // wearer name sits 60 dots above the item block, at y 92 for short descriptions or y
            // 164 for long ones.
            String headerLabel = String.format("^XA^MNW^POI^PW384^LH0,0\r\n^FO10,20^AV,N,%d,%d^FB380,2,,^FD%s^FS" +
                            "^FO10,%d^A0,N,30,30^FB380,2,,^FD%s^FS",
                    36,
                    36,
                    distributionPoint.getDescription(),
                    infoStartXPositions - 60,
                    wearerEmployment.getWearerName());
            // ^LH moves the label home to the top of the item block, so every later ^FO on this
            // page, including the date, is offset from it.
            String wearerPartLabels = String.format("^LH10,%d", infoStartXPositions);
            StringBuilder sb1 = new StringBuilder(wearerPartLabels);
            int counter = 0;
            // i is the position on the page and copied is the running total that stops the last,
            // partial page. For example, page k = 1 with 12 per page starts at list index 12.
            for (int i = 0; i < labelsPerPage && copied < labelsList.size(); i++, copied++, counter++) {
                String item = quantities.get(i + (k * labelsPerPage)) + " " + labelsList.get(i + (k * labelsPerPage));
                // Rows are 50 dots apart, and each item may wrap to two lines within a 380-dot
                // block.
                sb1.append(String.format("^FO0,%d^A0,N,23,23^FB380,2,,^FD%s^FS", (counter * 50), item));
            }
            // Relative to the home set above, the date prints at y 152 + 620 = 772, or 224 + 548 =
            // 772 for a long description, so the date stays in the same place on every page.
            sb1.append(String.format("^FO160,%d^A0,N,23,23^FD" + Utils.formatDateUsingDeviceSettings(ctx, new Timestamp(System.currentTimeMillis()), true) + "^FS", dateStartPos));
            sb1.append("^XZ");
            String label = String.format("%s%s", headerLabel, sb1.toString());
            sb.append(label);
        }

        return sb.toString();
    }

    private String createSoilLabelsFlags(Map labels, int quantity) {
        List<String> labelsList = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>();

        for (Object object : labels.entrySet()) {
            Map.Entry pair = (Map.Entry) object;
            labelsList.add((String) pair.getKey());
            quantities.add((Integer) pair.getValue());
        }

        StringBuilder sb = new StringBuilder();
        int labelsPerPage = 12;
        int numPages;

        if ((labelsList.size() % labelsPerPage) == 0) {
            numPages = labelsList.size() / labelsPerPage;
        } else {
            numPages = labelsList.size() / labelsPerPage + 1;
        }

        // An empty map with a positive quantity still prints one page showing only the header and
        // total; an empty map with quantity 0 prints nothing.
        if (numPages == 0 && quantity > 0) {
            numPages = 1;
        }

        int copied = 0;
        int infoStartXPositions = 140;
        for (int k = 0; k < numPages; k++) {
            // The header holds the soiled title, the quantity caption in a 320-dot block, and the
            // total quantity at x 340 on the same row.
            String headerLabel = String.format("^XA^MNW^POI^PW384^LH0,0\r\n^FO10,20^A0,N,30,30^FB380,2,,^FD%s^FS" +
                            "^FO10,80^A0,N,30,30^FB320,2,,^FD%s^FS^FO340,80^A0,N,30,30^FD%d^FS",
                    ctx.getResources().getString(R.string.msgPrintSoiled),
                    ctx.getResources().getString(R.string.msgPrintQuantity),
                    quantity);
            String wearerPartLabels = String.format("^LH10,%d", infoStartXPositions);
            StringBuilder sb1 = new StringBuilder(wearerPartLabels);
            int counter = 0;
            for (int i = 0; i < labelsPerPage && copied < labelsList.size(); i++, copied++, counter++) {
                String description = labelsList.get(i + (k * labelsPerPage));
                Integer qty = quantities.get(i + (k * labelsPerPage));
                // The description wraps within 320 dots, and its quantity prints at x 330 on the
                // same 50-dot row.
                sb1.append(String.format("^FO0,%d^A0,N,23,23^FB320,2,,^FD%s^FS^FO330,%d^A0,N,23,23^FD%d^FS", (counter * 50), description, (counter * 50), qty));
            }
            // With home at y 140, the date lands at y 760 on every page.
            sb1.append("^FO160,620\r\n^A0,N,23,23^FD" + Utils.formatDateUsingDeviceSettings(ctx, new Timestamp(System.currentTimeMillis()), true) + "^FS");
            sb1.append("^XZ");
            String label = String.format("%s%s", headerLabel, sb1);
            sb.append(label);
        }

        return sb.toString();
    }

    private String createTestLabel() {
        return "^XA^POI^PW384^LH0,0^FO10,30^A0,N,30,30FB380,2,,^FD TEST 123456789 ^FS^XZ";
    }

    /**
     * Update progress message.
     *
     * @param message the message
     */
    public void updateProgressMessage(final String message) {
        // The lock only orders the posting; setMessage runs later on the UI thread, and the cast
        // requires ctx to be an Activity.
        synchronized (this) {
            ((Activity) ctx).runOnUiThread(() -> progress.setMessage(message));
        }
    }
}
