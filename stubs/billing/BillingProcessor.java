/*
 * Stand-in for the app store's in-app billing service, which is not here. It answers that nothing
 * is owned and ends every purchase unpaid; only a test's own call to setBoughtForTest makes it
 * answer bought. It checks no key.
 */
package billing;

import android.app.Activity;
import android.content.Context;

public class BillingProcessor {
    private static boolean bought = false;

    private final PurchaseListener listener;

    public BillingProcessor(Context context, String licenseKey, PurchaseListener listener) {
        this.listener = listener;
    }

    /** For tests only. */
    public static void setBoughtForTest(boolean answerBought) {
        bought = answerBought;
    }

    public boolean isPurchased(String productId) {
        return bought;
    }

    public void purchase(Activity activity, String productId) {
        if (bought) {
            listener.onProductPurchased(productId);
        } else {
            listener.onPurchaseFailed(productId);
        }
    }

    public interface PurchaseListener {
        void onProductPurchased(String productId);

        void onPurchaseFailed(String productId);
    }
}
