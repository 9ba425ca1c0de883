package jp.obtarel.sakasho.core.ad.network.util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * A request body holding JSON text in UTF-8.
 */
public class JsonEntity extends StringEntity {

	public JsonEntity(String json) throws UnsupportedEncodingException {
		super(json, "UTF-8");
		// Replaces the text/plain type that StringEntity set. No charset parameter stays in the
		// header.
		setContentType("application/json");
	}
}
