/*
 * Provides argument checks that return normally when a value is acceptable and otherwise throw
 * IllegalArgumentException. Callers such as SharedResourceApi catch the exception and answer with
 * ILLEGAL_ARGUMENT.
 */
package unnamed;

/**
 * パラメタ値のバリデーションを行うヘルパークラスです。<br>
 * バリデーションNGの場合は IllegalArgumentException を投げます。
 */
final public class ParamValidator {

    /**
     * 文字列配列が null でないかどうかを判定します。<br>
     * @param strs 対象の文字列配列
     */
    public static void checkStringArrayNotNull(final String[] strs) {
        if (strs == null) {
            throw new IllegalArgumentException(
                    "string array validate error, String[] is null");
        }
    }

    /**
     * int配列が null でないかどうかを判定します。<br>
     * @param ints 対象のint配列
     */
    public static void checkIntArrayNotNull(final int[] ints) {
        // Only null fails; an empty array passes, unlike in checkIntArrayNotEmpty.
        if (ints == null) {
            throw new IllegalArgumentException(
                    "int array validate error, int[] is null");
        }
    }

    /**
     * 文字列が空・nullでないかどうかを判定します。<br>
     * @param str 対象の文字列
     */
    public static void checkStringNotEmpty(final String str) {
        // Only length is checked, not content, so a single space passes.
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("string validate error");
        }
    }

    /**
     * 文字列配列が空・null でないかどうかを判定します。<br>
     * 文字列配列内の各要素は空・null でないかどうかを判定します。
     * @param strs 対象の文字列配列
     */
    public static void checkStringArrayNotEmpty(final String[] strs) {
        if (strs == null || strs.length == 0) {
            throw new IllegalArgumentException("string array validate error");
        }
        // Each element is checked after the array itself, so {"a", ""} or {"a", null} fails on the
        // second element. The exception then carries the single-string message.
        for(int i = 0; i < strs.length; ++i) {
            checkStringNotEmpty(strs[i]);
        }
    }

    /**
     * int配列が空・null でないかどうかを判定します。<br>
     * @param ints 対象のint配列
     */
    public static void checkIntArrayNotEmpty(final int[] ints) {
        // Elements are not inspected, so {0} or {-1} passes.
        if (ints == null || ints.length == 0) {
            throw new IllegalArgumentException("int array validate error");
        }
    }

    /**
     * long配列が空・null でないかどうかを判定します。<br>
     * @param longs 対象のlong配列
     */
    public static void checkLongArrayNotEmpty(final long[] longs) {
        if (longs == null || longs.length == 0) {
            throw new IllegalArgumentException("long array validate error");
        }
    }

    /**
     * オブジェクト配列が空・null でないかどうかを判定します。<br>
     * @param objects 対象のオブジェクト配列
     */
    public static void checkObjectArrayNotEmpty(final Object[] objects) {
        if (objects == null || objects.length == 0) {
            throw new IllegalArgumentException("object array validate error");
        }
    }
}
