/*
 * Receives an HTTP outcome: status, headers and body on success, plus a Throwable on failure that
 * may be null.
 */
package unnamed;

public interface HttpResponseCallback
{
    public void onResponse(int responseCode, ResponseHeader[] headers, byte[] responseBody);
    public void onFailure(int responseCode, ResponseHeader[] headers, byte[] responseBody, Throwable e);

}
