/*
 * Wraps a ResponseCallback so replies pass through two handoffs. Its own onResponse and onError
 * capture their arguments in a Runnable given to SakashoSystem.post, and that Runnable calls the
 * abstract handleResponse or handleError that a subclass supplies. The protected
 * mainThreadDelegate forwards to the wrapped callback instead: it calls it inline when
 * SakashoSystem.isOnUnity() is true, and through SakashoSystem.runOnMainThread otherwise. The
 * token always comes from the wrapped callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * The abstract class that will wrap decorator which executes the delegate method on the main thread.
 */
public abstract class MainThreadDelegate implements ResponseCallback {
    /**
     * The wrapped callback. Both mainThreadDelegate and getToken read it when they are called, so
     * it must be non-null before any reply arrives.
     */
    ResponseCallback delegate;
    protected ResponseCallback mainThreadDelegate;

    public MainThreadDelegate(ResponseCallback delegate) {
        super();
        this.delegate = delegate;

        // Built once per wrapper and reachable by subclasses. Each of its calls ends at the
        // wrapped callback.
        this.mainThreadDelegate = new ResponseCallback() {
            @Override
            public final void onResponse(final int httpStatusCode, final ResponseHeader[] headers, final byte[] body) {
                Runnable r = new Runnable() {
                    @Override
                    public final void run() {

                        MainThreadDelegate.this.delegate.onResponse(httpStatusCode, headers, body);
                    }
                };

                // Under Unity the wrapped callback runs on the current thread; otherwise the
                // Runnable is passed to runOnMainThread with true.
                if (SakashoSystem.isOnUnity()) {
                    r.run();
                } else {
                    SakashoSystem.runOnMainThread(r, true);
                }
            }

            @Override
            public final void onError(final int httpStatusCode, final String errorCode, final byte[] body) {
                Runnable r = new Runnable() {
                    @Override
                    public final void run() {
                        
                        MainThreadDelegate.this.delegate.onError(httpStatusCode, errorCode, body);
                    }
                };

                if (SakashoSystem.isOnUnity()) {
                    r.run();
                } else {
                    SakashoSystem.runOnMainThread(r, true);
                }
            }

            @Override
            public final int getToken() {
                return MainThreadDelegate.this.delegate.getToken();
            }
        };
    }

    protected abstract void handleResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body);

    protected abstract void handleError(int httpStatusCode, String errorCode, byte[] body);

    /**
     * The arguments are final so the Runnable can capture them. The subclass hook runs from the
     * posted Runnable rather than directly from this call.
     */
    @Override
    public final void onResponse(final int httpStatusCode, final ResponseHeader[] headers, final byte[] body) {
        Runnable r = new Runnable() {
            @Override
            public final void run() {

                handleResponse(httpStatusCode, headers, body);
            }
        };

        SakashoSystem.post(r);
    }

    @Override
    public final void onError(final int httpStatusCode, final String errorCode, final byte[] body) {
        Runnable r = new Runnable() {
            @Override
            public final void run() {

                handleError(httpStatusCode, errorCode, body);
            }
        };
        SakashoSystem.post(r);
    }

    @Override
    public final int getToken() {
        return delegate.getToken();
    }
}
