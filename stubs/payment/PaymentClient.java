// Stand-in for the mobile payment app SDK (the "wx" pay type) that the app hands a top-up's pay
// params to. There is no payment app here: every payment request answers "not paid" (error code
// "-1"), so no order is ever taken as paid. Nothing in the app can change that; only a test may
// call answerNextWith to see how the app takes another answer.
package payment;

public final class PaymentClient {

    /** Error code of a payment that did not happen. */
    public static final String NOT_PAID = "-1";

    /** How a payment request ends: errorCode "0" paid, "-1" not paid, "-2" cancelled. */
    public interface Callback {
        void onResult(String errorCode, String errorValue);
    }

    private static String nextCode;

    private PaymentClient() {
    }

    /** For tests only: the answer the next payment request gets (once). */
    public static synchronized void answerNextWith(String errorCode) {
        nextCode = errorCode;
    }

    /** Asks the payment app to pay with params (the order's pay params); callback gets the outcome. */
    public static void pay(Object params, Callback callback) {
        String code;
        synchronized (PaymentClient.class) {
            code = nextCode != null ? nextCode : NOT_PAID;
            nextCode = null;
        }
        if (callback != null) {
            callback.onResult(code, NOT_PAID.equals(code) ? "not paid: no payment app" : null);
        }
    }
}
