/*
 * Forwards loopj success and failure events to an HttpResponseCallback, copying each Apache header
 * into a ResponseHeader first. The status code, body and error pass through unchanged.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public final class HttpResponseHandlerAdapter extends AsyncHttpResponseHandler
{
    private HttpResponseCallback handler;

    public HttpResponseHandlerAdapter(HttpResponseCallback handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        handler.onResponse(statusCode, toResponseHeaders(headers), responseBody);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        handler.onFailure(statusCode, toResponseHeaders(headers), responseBody, error);
    }

    /**
     * A null array stays null; otherwise the copy keeps order and repeated names, e.g. two
     * Set-Cookie headers become two entries.
     */
    private static ResponseHeader[] toResponseHeaders(Header[] headers)
    {
        if (headers == null)
        {
            return null;
        }

        ResponseHeader[] responseHeaders = new ResponseHeader[headers.length];
        for (int i = 0; i < responseHeaders.length; i++)
        {
            responseHeaders[i] = new ResponseHeader(headers[i].getName(), headers[i].getValue());
        }

        return responseHeaders;
    }
}
