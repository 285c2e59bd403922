// Stand-in for the China Mobile MM billing SDK: the listener the SDK reports init, order and query results to.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap arg1);

    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();

    void onQueryFinish(int code, HashMap arg1);

    void onUnsubscribeFinish(int code);
}
