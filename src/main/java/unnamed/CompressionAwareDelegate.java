/*
 * Passes a response through CookedResponseDelegate to the wrapped callback, first routing it
 * through GzipResponseDelegate when the headers set X-Sakasho-Compression to true. The nested
 * delegate rewrites the JSON body in two parse passes over the same bytes: the first decodes each
 * gzipped member and sizes the output, and the second builds the output with the inflated data in
 * place. Errors skip the gzip step.
 */
package unnamed;

import android.util.SparseArray;

import java.io.IOException;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public class CompressionAwareDelegate implements ResponseCallback {

  private static final ResponseHeader COMPRESSION_HEADERS[] = {
    new ResponseHeader("X-Sakasho-Compression", "true")
  };

  private ResponseCallback callback;

  public CompressionAwareDelegate(ResponseCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onResponse(int statusCode, ResponseHeader headers[], byte body[]) {
    // The header name matches case-insensitively, but the trimmed value must equal true exactly,
    // so TRUE or a missing header leaves the body as it is.
    boolean useGzipDelegate = false;
    if (headers != null) {
        for (ResponseHeader responseheader : headers) {
            if ("X-Sakasho-Compression".equalsIgnoreCase(responseheader.name) &&
                    "true".equals(responseheader.value.trim())) {
                useGzipDelegate = true;
                break;
            }
        }
    }
    ResponseCallback responseCallback;
    if (useGzipDelegate) {
        SakashoSystem.debugLog();
        responseCallback = new GzipResponseDelegate(callback);
    } else {
        SakashoSystem.debugLog();
        responseCallback = callback;
    }
    // CookedResponseDelegate is the outermost wrapper around whichever callback was chosen.
    new CookedResponseDelegate(responseCallback).onResponse(statusCode, headers, body);
  }

  @Override
  public final void onError(int statusCode, String errorCode, byte body[]) {
    new CookedResponseDelegate(callback).onError(statusCode, errorCode, body);
  }

  @Override
  public final int getToken() {
    return callback.getToken();
  }

  // Replaces each "base64_gzipped_data" member with a "data" member holding the inflated content.
  public static final class GzipResponseDelegate extends MainThreadDelegate {

    /**
     * Copies append[beginOffset, endOffset) into buf at bufLen[0] and advances it; the one-element
     * array is a mutable offset shared with the listeners. Writing past the precomputed size
     * throws instead of growing the buffer, e.g. 10 bytes used of 12 plus 5 more reports 12 < 15.
     */
    private static void appendBytes(byte buf[], int bufLen[], byte append[], int beginOffset, int endOffset) throws IOException {
        int len = endOffset - beginOffset;
        if (bufLen[0] + len > buf.length) {
            throw new IOException((new StringBuilder()).append("Buffer overflow: ").append(buf.length).append(" < ").append(bufLen[0] + len).toString());
        }
        System.arraycopy(append, beginOffset, buf, bufLen[0], len);
        bufLen[0] = bufLen[0] + len;
    }
    @Override
    protected final void handleResponse(final int statusCode, final ResponseHeader headers[], final byte bytes[]) {
        final JsonParser parser = new JsonParser(bytes);
        try {
            // Starts at the input length and is adjusted for each gzipped member; e.g. a 100-byte
            // body with a 21-byte key and a 40-byte quoted value, replaced by a 6-byte data key
            // and 50 inflated bytes, gives 100 - 21 + 6 - 40 + 50 = 95.
            final int dstLen[] = {
                bytes.length
            };
            // Decoded bytes keyed by the value's start offset, which the second pass looks up
            // because both passes parse the same bytes.
            final SparseArray<byte[]> map = new SparseArray<byte[]>();
            // First pass: decode the gzipped members and compute the output length.
            parser.parse(new JsonParser.Listener() {

                @Override
                public final void onMember(byte buf[], int keyStart, int keyEnd, int valStart, int valEnd, int type) {
                    boolean isGzipKey = false;
                    // Only members of type 3 are tested, and the key range must include its
                    // quotes, as GZIPPED_DATA_KEY does.
                    if (type == 3) {
                        byte gzipKey[] = CompressionAwareDelegate.GzipResponseDelegate.GZIPPED_DATA_KEY;
                        if (gzipKey.length == keyEnd - keyStart) {
                            isGzipKey = true;
                            for (int i = 0; i < gzipKey.length; i++) {
                                if (gzipKey[i] != buf[keyStart + i]) {
                                    isGzipKey = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (isGzipKey) {
                        byte gzipBuf[] = null;
                        // The value must be a quoted string; the base64 text between the quotes is
                        // decoded, and an empty result counts as missing.
                        if (buf[valStart] == '"' && buf[valEnd - 1] == '"') {
                            int b64Start = valStart + 1;
                            int b64End = valEnd - 1;
                            gzipBuf = UrlEncoder.base64DecodeRange(buf, b64Start, b64End - b64Start);
                            if (gzipBuf.length == 0) {
                                gzipBuf = null;
                            }
                        }
                        int dstDataLen = GzipUtil.readLittleEndianInt(gzipBuf);
                        SakashoSystem.debugLog();
                        new StringBuilder("gunzipped data length=").append(dstDataLen);
                        // Without decoded bytes, or with a length of -1, the member cannot be
                        // sized, and the exception reaches the outer catch as a JSON error.
                        if (gzipBuf != null && dstDataLen != -1) {
                            dstLen[0] = dstLen[0] - (keyEnd - keyStart);
                            dstLen[0] = dstLen[0] + CompressionAwareDelegate.GzipResponseDelegate.DATA_KEY.length;
                            dstLen[0] = dstLen[0] - (valEnd - valStart);
                            dstLen[0] = dstLen[0] + dstDataLen;
                            map.put(valStart, gzipBuf);
                        } else {
                            throw new IllegalArgumentException("Cannot get gunzipped data length");
                        }
                    }
                }

            });  // end of parse
            byte dst[] = new byte[dstLen[0]];
            final int dstOffset[] = {
                0
            };
            final int lastSrcOffset[] = {
                0
            };
            // Second pass: copy the response and write the inflated data in place of each gzipped member.
            parser.parse(new JsonParser.Listener() {

                @Override
                public final void onMember(byte buf[], int keyStart, int keyEnd, int valStart, int valEnd, int type) {
                    boolean isGzipKey = false;
                    if (type == 3) {
                        byte gzipKey[] = CompressionAwareDelegate.GzipResponseDelegate.GZIPPED_DATA_KEY;
                        if (gzipKey.length == keyEnd - keyStart) {
                            isGzipKey = true;
                            for (int i = 0; i < gzipKey.length; i++) {
                                if (gzipKey[i] != buf[keyStart + i]) {
                                    isGzipKey = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (!isGzipKey)
                        return;

                    try {
                        // Copies the source from the last member up to this key, then the data
                        // key, then the bytes between key and value such as the colon; the
                        // inflated data follows, and moving lastSrcOffset to valEnd skips the
                        // original value.
                        appendBytes(dst, dstOffset, buf, lastSrcOffset[0], keyStart);
                        appendBytes(dst, dstOffset, CompressionAwareDelegate.GzipResponseDelegate.DATA_KEY, 0, CompressionAwareDelegate.GzipResponseDelegate.DATA_KEY.length);
                        appendBytes(dst, dstOffset, buf, keyEnd, valStart);
                        byte gzipBuf[] = map.get(valStart);
                        if (gzipBuf == null) {
                            throw new IOException("May logic error: gzipped data not found");
                        }
                        GzipUtil.decompressInto(dst, dstOffset, gzipBuf);
                    } catch (IOException ex) {
                        // onMember cannot throw IOException, so it is wrapped to escape the parser
                        // and reach the outer catch.
                        throw new RuntimeException(ex);
                    }
                    lastSrcOffset[0] = valEnd;
                }

            });  // end of parse
            // Copies the tail after the last gzipped member, or the whole body when there was
            // none.
            appendBytes(dst, dstOffset, bytes, lastSrcOffset[0], bytes.length);
            mainThreadDelegate.onResponse(statusCode, headers, dst);
        } catch (Exception ex) {
           SakashoSystem.debugLog();
           ErrorDispatcher.respondError(mainThreadDelegate, "Can't parse JSON");
        }
    }
    @Override
    protected final void handleError(int statusCode, String errorCode, byte body[]) {
        mainThreadDelegate.onError(statusCode, errorCode, body);
    }

    public GzipResponseDelegate(ResponseCallback callback) {
        super(callback);
    }
    /**
     * Both keys keep their JSON quotes, so they are compared and copied as raw key bytes.
     */
    private static final byte GZIPPED_DATA_KEY[] = ResponseDecoder.encode("\"base64_gzipped_data\"");
    private static final byte DATA_KEY[] = ResponseDecoder.encode("\"data\"");

  }
}
