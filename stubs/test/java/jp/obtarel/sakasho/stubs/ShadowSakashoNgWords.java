// Stand-in for the native library sakasho (NG-word engine): a Robolectric shadow doing the work in Java.
package jp.obtarel.sakasho.stubs;

import java.text.Normalizer;
import java.util.Locale;

import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Keeps the NG words and tokens it is given; a text holding one of them (case and width folded) fails. */
@Implements(SakashoNgWords.class)
public class ShadowSakashoNgWords {

    private static String[] words;

    @Implementation
    protected static boolean isInitialized() {
        return words != null;
    }

    @Implementation
    protected static void initializeValidator(String systemDic, String userDic, String[] ngWords, String[] ngTokens) {
        String[] all = new String[ngWords.length + ngTokens.length];
        for (int i = 0; i < all.length; i++) {
            all[i] = fold(i < ngWords.length ? ngWords[i] : ngTokens[i - ngWords.length]);
        }
        words = all;
    }

    @Implementation
    protected static boolean validateWithValidator(String text) throws Exception {
        if (words == null) throw new Exception("MORPH_ENGINE_NOT_INITIALIZED");
        String folded = fold(text);
        for (String word : words) {
            if (!word.isEmpty() && folded.contains(word)) return false;
        }
        return true;
    }

    @Implementation
    protected static void finishValidator() {
        words = null;
    }

    @Resetter
    public static void reset() {
        words = null;
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
    }
}
