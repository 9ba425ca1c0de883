package unnamed;

/**
 * Mutable static strings; all are null until something assigns them.
 */
public final class Constants {
    public static String first;
    public static String second;
    public static String third;
}
