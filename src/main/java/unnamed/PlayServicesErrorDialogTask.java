/*
 * Shows the Google Play Services error dialog for a stored result code on the current activity;
 * PushRegistration.checkPlayServices posts it to the UI thread.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.obtarel.sakasho.core.SakashoSystem;

final class PlayServicesErrorDialogTask implements Runnable {

    final int errorCode;

    PlayServicesErrorDialogTask(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        Activity activity = SakashoSystem.getActivity();
        GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000).show();
    }
}
