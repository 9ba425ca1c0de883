package unnamed;

/**
 * Marks the logger that SakashoSystem.setLogger installs: the loader of the native library.
 */
public interface NativeBridge {
}
