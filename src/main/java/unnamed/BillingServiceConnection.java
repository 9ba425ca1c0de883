/*
 * Finishes setting up an IabHelper once Android binds Play's billing service. It stores the
 * service stub on the helper and asks whether version 3 in-app billing is supported for the
 * package. It sets setupDone only on a zero answer, and hands exactly one IabResult to the
 * listener, if there is one.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * The connection to Play's billing service: once bound, checks that in-app billing is supported, marks the
 * helper set up and tells the listener.
 */
final class BillingServiceConnection implements ServiceConnection {
    final IabHelper helper;
    final IabHelper.OnIabSetupFinishedListener listener;

    BillingServiceConnection(IabHelper helper, IabHelper.OnIabSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the stub is cleared; setupDone keeps its value.
        helper.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A bind that completes after the helper was disposed is ignored, and the listener is not
        // called.
        if (helper.disposed) return;
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        IabResult result;
        try {
            int response = helper.service.isBillingSupported(IabHelper.API_VERSION, helper.context.getPackageName(), "inapp");
            if (response != 0) {
                result = new IabResult(response, "Error checking for billing v3 support.");
            } else {
                helper.setupDone = true;
                result = new IabResult(0, "Setup successful.");
            }
        } catch (RemoteException e) {
            // -1001 is the code the helper uses for a remote exception in every call.
            result = new IabResult(-1001, "RemoteException while setting up in-app billing.");
        }
        if (listener != null) listener.onIabSetupFinished(result);
    }
}
