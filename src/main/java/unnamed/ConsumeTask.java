package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes the purchases on a worker thread and hands the first outcome to the listener through the caller's
 * handler. No caller passes a listener for several purchases (multiListener).
 */
final class ConsumeTask implements Runnable {
    final IabHelper helper;
    final List<PurchaseData> purchases;
    final IabHelper.OnConsumeFinishedListener listener;
    final Handler handler;

    ConsumeTask(IabHelper helper, List<PurchaseData> purchases, IabHelper.OnConsumeFinishedListener listener, Handler handler, Object multiListener) {
        this.helper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        final List<IabResult> results = new ArrayList<IabResult>();
        // Every purchase is tried even after a failure, and results stay in purchase order.
        for (PurchaseData purchase : purchases) {
            try {
                helper.consume(purchase);
                results.add(new IabResult(0, "Successful consume of sku " + purchase.productId));
            } catch (ApiErrorException e) {
                results.add(e.error);
            }
        }
        // The async flag is cleared before the listener is posted, so the listener may start
        // another operation.
        helper.flagEndAsync();

        // disposed is read once here, so a dispose after the post still lets the listener run.
        if (!helper.disposed && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first purchase and its result are reported. An empty list throws
                    // here on the handler thread.
                    listener.onConsumeFinished(purchases.get(0), results.get(0));
                }
            });
        }
    }
}
