/*
 * Returns true at the first negative element; an empty array gives false.
 */
package unnamed;

public final class ArrayChecks {
    public static boolean hasNegative(int[] arr) {
        for (int i : arr) {
            if (i < 0) {
                return true;
            }
        }

        return false;
    }
}
