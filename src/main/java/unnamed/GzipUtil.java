/*
 * Provides gzip helpers. decompressInto inflates a gzip byte array into a caller-owned buffer and
 * advances a shared offset. readLittleEndianInt reads the last four bytes of an array as a
 * little-endian int of unsigned bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Gzip圧縮に関する共通クラスです。
 */
public class GzipUtil {
    /**
     * Gzip圧縮されたデータを展開します。
     * @param buffer  展開結果を格納するバッファ。
     * @param offset  bufferのオフセットを格納する変数。<br>[Out]処理後の bufferのオフセットを返します。
     * @param compressedData  圧縮されたデータ。
     */
    public static void decompressInto (byte[] buffer, int[] offset, byte[] compressedData) throws IOException {
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(compressedData));
            // Output is streamed in 16 KiB chunks, so memory use here does not grow with the
            // uncompressed size. The caller's buffer must already be large enough.
            final byte[] readBuf = new byte[16384];
            int outLength = 0;
            int readCount;
            while ((readCount = in.read(readBuf)) != -1) {
                outLength += readCount;
                // Checked per chunk before copying. With buffer length 100, offset 90 and a
                // 16-byte chunk, 106 > 100 throws. When this happens, earlier chunks are already
                // copied and offset[0] already advanced past them.
                if (offset[0] + readCount > buffer.length) {
                    throw new IOException("Buffer overflow: " + buffer.length + " < " + (offset[0] + readCount));
                }
                System.arraycopy(readBuf, 0, buffer, offset[0], readCount);
                // offset[0] is the out value. After a successful call it points just past the last
                // written byte, so it can be passed again to append more data.
                offset[0] += readCount;
            }
            SakashoSystem.isDebugMode();
            // ログ用メッセージ (出力はされない)
            new StringBuilder().append(compressedData.length).append(" -> ").append(outLength);
        } finally {
            // Closing happens even when decompression or the overflow check throws. A failure
            // while closing is ignored so it cannot replace the original exception.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    
    /**
     * バイト配列の末尾の4byteを little endian として int を読み取ります。<br>
     * 1byte は 8bit の unsigned として数値化して扱います。<br>
     * バイト数が足りない場合などは -1 を返します。
     * @param raw バイト配列
     * @return int値
     */
    public static int readLittleEndianInt(final byte[] raw) {

        // null or fewer than four bytes gives -1.
        if ((raw == null) || (4 > raw.length)) {

            return -1;
        }

        // Masking with 0xff stops sign extension: byte 0x80 would otherwise become 0xFFFFFF80 and
        // fill the upper bits. Example: an array ending 0x10 0x00 0x00 0x00 gives 16, and a final
        // byte of 0x80 or more gives a negative int.
        return ((raw[raw.length - 1] & 0xff) << 24)
                | ((raw[raw.length - 2] & 0xff) << 16)
                | ((raw[raw.length - 3] & 0xff) << 8)
                | (raw[raw.length - 4] & 0xff);
    }
    
    /**
     * このクラスはインスタンス化させません。
     */
    private GzipUtil() {
    }
}
