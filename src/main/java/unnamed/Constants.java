/*
 * Three mutable static strings with no initializer, so each reads null until something assigns it.
 */
package unnamed;

public final class Constants {
    public static String clientType;
    public static String platformClientType;
    public static String sdkVersion;
}
