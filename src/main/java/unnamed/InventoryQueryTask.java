package unnamed;

import android.os.Handler;

import java.util.List;

/**
 * Reads the owned purchases on a worker thread and hands them to the listener through the caller's handler.
 * Details of the owned skus are not fetched: no caller reads them.
 */
final class InventoryQueryTask implements Runnable {
    final IabHelper helper;
    final IabHelper.OnInventoryQueryListener listener;
    final Handler handler;

    InventoryQueryTask(IabHelper helper, boolean querySkuDetails, List<String> moreSkus, IabHelper.OnInventoryQueryListener listener, Handler handler) {
        this.helper = helper;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        IabResult result = new IabResult(0, "Inventory refresh successful.");
        InventoryData inventory = null;
        try {
            inventory = helper.queryInventory();
        } catch (ApiErrorException e) {
            // On failure the listener gets the error and a null inventory.
            result = e.error;
        }
        // Released before posting, and on failure too, so the listener may start the next
        // operation.
        helper.flagEndAsync();

        final IabResult finalResult = result;
        final InventoryData finalInventory = inventory;
        // With the helper disposed or no listener, nothing is posted, but the flag is still
        // released.
        if (!helper.disposed && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(finalResult, finalInventory);
                }
            });
        }
    }
}
