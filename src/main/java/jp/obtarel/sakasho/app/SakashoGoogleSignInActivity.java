/*
 * Runs Google Sign-In for one link or create request and hands the resulting ID token to the
 * Sakasho APIs. The intent extras clientId and mode drive the flow. onCreate tries a silent
 * sign-in when an account was signed in before, and otherwise opens the sign-in UI. Each branch's
 * result is passed to getIdTokenAndFinish, which finishes the activity and then links or logs in
 * using the static state held on GoogleLinkageApi.
 */
package jp.obtarel.sakasho.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.GoogleLinkageApi;
import unnamed.SakashoTokenApi;
import unnamed.ErrorDispatcher;
import unnamed.ApiErrorCode;

public class SakashoGoogleSignInActivity extends Activity {

    private static final String TAG = "SakashoGoogleSignInActivity";
    /**
     * Stays null when the extras are missing or the client id is rejected; by then the activity
     * has already finished.
     */
    private GoogleSignInClient googleSignInClient;
    private String clientId;
    /**
     * Only link or create trigger a callback; any other value, or null, just finishes the
     * activity.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SakashoSystem.debugLog();
        super.onCreate(savedInstanceState);
        clientId = getIntent().getStringExtra("clientId");
        mode = getIntent().getStringExtra("mode");
        // A missing extra ends the flow with a null account, which is reported as a failure only
        // if mode is still link or create.
        if (clientId == null || mode == null) {
            getIdTokenAndFinish(null);
            return;
        }

        // Configure Google Sign In and build a GoogleSignInClient with the options
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId)
                    .requestEmail()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(this, gso);
        } catch (IllegalArgumentException e) {
            // invalid client id.
            getIdTokenAndFinish(null);
            return;
        }

        // A known previous account makes a silent sign-in worth trying before showing any UI.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            trySilentSignIn();
        } else {
            showSignInUI();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: the sign-in UI, started with code 0, is the only
        // activity this class launches for a result.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        GoogleSignInAccount account = handleSignInResult(task);
        getIdTokenAndFinish(account);
    }

    private void showSignInUI() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 0);
    }

    private void trySilentSignIn() {
        Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();

        // A task that has already succeeded is used at once; a pending or failed one goes through
        // the listener, where failure falls back to the sign-in UI.
        if (task.isSuccessful()) {
            getIdTokenAndFinish(task.getResult());
        } else {
            task.addOnCompleteListener(
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            try {
                                GoogleSignInAccount account = task.getResult(ApiException.class);
                                getIdTokenAndFinish(account);
                            } catch (ApiException apiException) {
                                // Player will need to sign-in explicitly using via UI
                                showSignInUI();
                            }
                        }
                    });
        }
    }

    /**
     * Turns an ApiException into a null account, which getIdTokenAndFinish reports as a sign-in
     * failure in link or create mode.
     */
    private GoogleSignInAccount handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount account = null;
        try {
            account = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            String message = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());
            SakashoSystem.debugLog();
            new StringBuilder("signInResult:failed code=").append(e.getStatusCode()).append(message);
        }
        return account;
    }

    /**
     * Link passes GoogleLinkageApi.isOverwritable along with the token, and create passes
     * keepOtherPlayerDevices. A null account or a missing ID token becomes GOOGLE_SIGN_IN_FAILED
     * on the stored callback.
     */
    private void getIdTokenAndFinish(GoogleSignInAccount account) {
        String idToken = null;
        if (account != null) {
            idToken = account.getIdToken();
        }

        // finish only schedules teardown, so the dispatch below still runs.
        finish();

        if ("link".equals(mode)) {
            if (idToken == null) {
                ErrorDispatcher.respondErrorCode(GoogleLinkageApi.callback, ApiErrorCode.GOOGLE_SIGN_IN_FAILED, "Failed in Google sign-in flow.");
            } else {
                GoogleLinkageApi.linkGoogleAccount(GoogleLinkageApi.isOverwritable, idToken, GoogleLinkageApi.callback);
            }
            // The shared callback is cleared after one use, so each new request must set its own.
            GoogleLinkageApi.callback = null;
            return;
        }

        if ("create".equals(mode)) {
            if (idToken == null) {
                ErrorDispatcher.respondErrorCode(GoogleLinkageApi.callback, ApiErrorCode.GOOGLE_SIGN_IN_FAILED, "Failed in Google sign-in flow.");
            } else {
                SakashoTokenApi.loginWithGoogleIdToken(GoogleLinkageApi.keepOtherPlayerDevices, idToken, GoogleLinkageApi.callback);
            }
            GoogleLinkageApi.callback = null;
            return;
        }
    }
}
