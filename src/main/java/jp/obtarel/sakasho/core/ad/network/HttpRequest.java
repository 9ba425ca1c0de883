/*
 * Describes one HTTP call as a mutable, serializable value (method, path, ordered query pairs,
 * headers and an optional body entity), which getUriRequest turns into an Apache HttpClient
 * request against a base URL. The URL is the base plus the path, followed by the query pairs UTF-8
 * form-encoded and joined by "&". POST and PUT carry the body, while DELETE and GET, the fallback
 * for an unset or unknown method, do not. Because the entity is transient, writeObject and
 * readObject store its bytes and content type by hand and rebuild it as a BasicHttpEntity.
 */
package jp.obtarel.sakasho.core.ad.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;

import unnamed.Pair;

public class HttpRequest implements Serializable {

	public static final String POST = "POST";
	public static final String GET = "GET";
	public static final String DELETE = "DELETE";
	public static final String PUT = "PUT";
	
	private static final long serialVersionUID = 1L;

	private String requestMethod;
	private String requestPath;	
	private transient HttpEntity requestBody;
	/**
	 * A list rather than a map, so repeated keys are all sent, in insertion order; getQueryParams
	 * returns this live list.
	 */
	private ArrayList<Pair<String,String>> queryParams = new ArrayList<Pair<String,String>>();
	/**
	 * Keyed by field name, so setting a field again replaces its value and only one value per
	 * field reaches the request.
	 */
	private ConcurrentHashMap<String, String> requestHeaders = new ConcurrentHashMap<String, String>();
	
	public HttpRequest() {
		// Starts empty so getUriRequest can append the path to the base URL without writing
		// "null".
		requestPath = "";
	}

	public void setBody(HttpEntity entity) {
		requestBody = entity;
	}

	public HttpEntity getBody() {
		return requestBody;
	}
	
	public void setPath(String path) {
		requestPath = path;
	}

	public String getPath() {
		return requestPath;
	}

	public void addQueryParam(String aKey, String aValue) {
		Pair<String,String> p = new Pair<String,String>(aKey,aValue);
		queryParams.add(p);
	}

	public ArrayList<Pair<String,String>> getQueryParams() {
		return queryParams;
	}

	public void clearQueryParams() {
		queryParams.clear();
	}

	public void setHeader(String field, String contents) {
		requestHeaders.put(field, contents);
	}

	public ConcurrentHashMap<String, String> getHeaders() {
		return requestHeaders;
	}

	public void removeHeader(String aKey) {
		requestHeaders.remove(aKey);
	}

	public void clearHeaders() {
		requestHeaders.clear();
	}

	public void setMethod(String method) {
		requestMethod = method;
	}

	public String getMethod() {
		// requestMethod stays null until setMethod is called; reporting GET matches the fallback
		// branch in getUriRequest.
		if (requestMethod == null) {
			// default is GET
			return GET;
		}
		return requestMethod;
	}


	/**
	 * Retrieve the UriRequest from the internal variables
	 *
	 * @param url
	 *            the baseurl
	 * @return the HttpUriRequest which can be passed directly to the
	 *         HttpClient.
	 */
	public HttpUriRequest getUriRequest(String url) {
		StringBuffer address = new StringBuffer(url);
		// The path is appended as-is with no separator, so the base URL or the path must supply
		// the slash.
		address.append(requestPath);

		// The "?" is only added when there is at least one pair, which getHttpParams relies on
		// because it strips a trailing "&".
		if (queryParams != null && queryParams.size() != 0) {
			address.append("?");
			try {
				address.append(this.getHttpParams());
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(
						"Unsupported encoding used while encoding");
			}
		}

		// construct request
		HttpUriRequest request = null;
		// Tests the raw field, not getMethod(), and matches case-sensitively, so null, "post" or
		// any unknown value falls through to GET.
		if (POST.equals(requestMethod)) {
			request = addEntityToRequestBase(new HttpPost(address.toString()),
					requestBody);
		} else if (PUT.equals(requestMethod)) {
			request = addEntityToRequestBase(new HttpPut(address.toString()),
					requestBody);
		} else if (DELETE.equals(requestMethod)) {
			request = new HttpDelete(address.toString());
		} else {
			request = new HttpGet(address.toString());
		}

		// set headers
		if (requestHeaders.size() > 0) {
			Iterator<Entry<String, String>> it = requestHeaders.entrySet()
					.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				request.setHeader(entry.getKey(),
						entry.getValue());
			}
		}
		
		return request;
	}

	private String getHttpParams() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Pair<String,String> p: queryParams) {
			sb.append(URLEncoder.encode(p.first, "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(p.second, "UTF-8"));
			sb.append("&");
		}
		// Drops the final "&": the pairs ("a","1") and ("b","x y") give "a=1&b=x+y".
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}


	private HttpEntityEnclosingRequestBase addEntityToRequestBase(
			HttpEntityEnclosingRequestBase reqBase, HttpEntity entity) {
		HttpEntityEnclosingRequestBase base = reqBase;
		// A null entity leaves the POST or PUT without a body.
		if (entity != null) {

			base.setEntity(entity);
		}
		
		return base;
	}
	
	
	
	/*** serialization stuff ***/
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writes the method, path, query list and header map; requestBody is skipped because it is
		// transient.
		out.defaultWriteObject();
		
		// requestBody is transient, so its bytes and content type are written by hand
		if (requestBody != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			requestBody.writeTo(byteArrayOutputStream);
			out.writeObject(byteArrayOutputStream.toByteArray());
			byteArrayOutputStream.close();
			// For a non-null body, the entity must report a content type here.
			out.writeUTF(requestBody.getContentType().getValue());
		} else {
			// The null marker tells readObject there is no body, and in that case no content type
			// follows.
			out.writeObject(null);
		}
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Reads in the same order writeObject wrote: the body bytes first, then the UTF content
		// type only when bytes were present.
		byte[] body = (byte[])in.readObject();
		if (body != null) {
			requestBody = new BasicHttpEntity();
			((BasicHttpEntity)requestBody).setContentType(in.readUTF());
			ByteArrayInputStream bis = new ByteArrayInputStream(body);
			((BasicHttpEntity)requestBody).setContent(bis);
			bis.close();
		}
	}

}
