/*
 * Loads the native library named sakasho when the class initializes, catching a link failure so
 * initialization still completes.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * ネイティブライブラリ sakasho をロードするクラスです。
 */
public class NativeLibraryLoader implements NativeBridge {
	static {
		try {
			System.loadLibrary("sakasho");
		} catch (UnsatisfiedLinkError e) {
			SakashoSystem.debugLog();
		}
	}


}
