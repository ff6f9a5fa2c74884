/*
 * Asks the print server, through the shared engine, for the printers available for the given id,
 * tagging the request with id 81921 and passing this service and the caller's listener along.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PrintServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class PrinterService extends BaseLogic {
    private PrintServer printServer;

    public PrinterService(Context context) {
        super(context);
        printServer = createServer(PrintServer.class);
    }

    public void requestPrinterList(String mgsId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(81921);
        engine.enqueue(printServer.getAblePrinterList(mgsId), getContext(), request, this, listener);
    }
}
