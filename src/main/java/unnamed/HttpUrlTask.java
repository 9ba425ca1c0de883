/*
 * Performs one prepared HttpURLConnection request on an AsyncTask and passes the result to
 * request.handler on the main thread. The background step writes request.body when the connection
 * allows output, then reads the response stream. On any throwable it keeps the error and reads the
 * error stream instead, and it disconnects in every case. onPostExecute then picks the callback: a
 * readable body goes to onResponse below status 300 and to onFailure otherwise, while a missing
 * body sends onFailure with the stored error.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

public class HttpUrlTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Set only when the constructor gets both a connection and a request.
	 */
	private HttpURLConnection connection;
	/**
	 * Filled by performRequest from the input or error stream; null means neither could be read.
	 */
	private byte[] responseBody;
	private HttpUrlRequest request;
	/**
	 * Cleared at the start of performRequest and set by its catch.
	 */
	private Throwable error;

	@Override
	protected Void doInBackground(Void... args) {
		return performRequest();
	}

	@Override
	protected void onPostExecute(Void result) {
		HttpResponseCallback handler =  request.handler;
        SakashoSystem.isLogEnabled();
        new StringBuilder("onPostExecute result=").append(result).append(", handler=").append(handler).append(", exception=")
                .append(error).append(", response=").append(responseBody);

		// With no handler, the result is dropped.
		if (handler != null) {
			if (responseBody != null) {
				try {
					int responseCode = connection.getResponseCode();
					ResponseHeader[] responseHeaders = toResponseHeaders(connection.getHeaderFields());
					// Example: 204 goes to onResponse. A 404 with an error body comes here too,
					// and goes to onFailure with that body and a null Throwable even though error
					// was set.
					if (300 > responseCode) {
						handler.onResponse(responseCode, responseHeaders, responseBody);
					} else {
						handler.onFailure(responseCode, responseHeaders, responseBody, null);
					}
				} catch (Exception e) {
					SakashoSystem.isLogEnabled();
				}
			} else {
				int responseCode = 0;
				try {
					// レスポンスが無い場合もステータスコードを取得する。
					responseCode = connection.getResponseCode();
				} catch(IOException e){
					SakashoSystem.isLogEnabled();
				}
				// The headers slot carries request.headers, and the status is 0 when it could not
				// be read.
				handler.onFailure(responseCode, request.headers, null, error);
			}
		}
	}

	public HttpUrlTask(HttpURLConnection connection, HttpUrlRequest request){
		super();
		if (connection == null || request == null)
        {
			SakashoSystem.isLogEnabled();
            return;
        }
		this.connection = connection;
		this.request = request;
	}

	private Void performRequest()
    {
        SakashoSystem.isLogEnabled();
        new StringBuilder("httpEntity ").append(request.body);

        this.error = null;

        try
        {
            final byte[] body = request.body;

            if (body != null)
            {
                SakashoSystem.isLogEnabled();
                new StringBuilder("content ").append(new String(body, "UTF-8"));
            }

            // The body is written only when the connection is set for output and has at least one
            // byte; a null or empty body skips getOutputStream.
            if(connection.getDoOutput() && body != null && (body.length != 0))
            {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.flush();
                outputStream.close();
            }

            // For error statuses HttpURLConnection throws here, which sends control to the catch
            // and its error-stream read.
            final InputStream inputStream = connection.getInputStream();
            responseBody = readStream(inputStream);

        }
        catch (Throwable e)
        {
        	SakashoSystem.isLogEnabled();
            error = e;
            try
            {
                // getErrorStream can return null, which leaves responseBody null and leads to the
                // no-body failure path.
                InputStream errorStream = connection.getErrorStream();
                responseBody = readStream(errorStream);
                SakashoSystem.isLogEnabled();
                new StringBuilder("ResponseCode ").append(connection.getResponseCode());
            }
            catch (IOException e2)
            {
                SakashoSystem.isLogEnabled();
            }
        }
        finally
        {
            SakashoSystem.isLogEnabled();
            connection.disconnect();
        }
		return null;
	}

	/**
	 * Returns null for a null stream; otherwise it reads at most 1024 bytes per call until -1 and
	 * returns all bytes read, e.g. 2500 bytes take at least three reads. Closing the buffered
	 * wrapper also closes the source stream.
	 */
	private static byte[] readStream(InputStream inputStream) throws IOException
	{
        SakashoSystem.isLogEnabled();
	    if (inputStream == null)
	    {
            SakashoSystem.isLogEnabled();
	        return null;
	    }

        InputStream in = new BufferedInputStream(inputStream);

	    final ByteArrayOutputStream out = new ByteArrayOutputStream();

	    final byte[] buffer = new byte[1024];
	    final int BUFFER_LENGTH = buffer.length;
	    for (;;)
	    {
	        final int rc = inputStream.read(buffer, 0, BUFFER_LENGTH);
	        if (rc == -1)
	        {
	            break;
	        }
	        out.write(buffer, 0, rc);
	    }

	    in.close();

	    return out.toByteArray();
	}

	/**
	 * Flattens the multi-valued map into one ResponseHeader per value, e.g. Set-Cookie with values
	 * a and b gives two entries. HttpURLConnection lists the status line under a null key, which
	 * comes out as a header with a null name.
	 */
	private static ResponseHeader[] toResponseHeaders(Map<String, List<String>> headers)
    {
        List<ResponseHeader> responseHeaderList = new ArrayList<ResponseHeader>();

        for (Map.Entry<String, List<String>> entry : headers.entrySet())
        {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            for(String value : values)
            {
                responseHeaderList.add(new ResponseHeader(key, value));
            }
        }

        return responseHeaderList.toArray(new ResponseHeader[0]);
    }
}
