/*
 * Static entry points used after a browser-based LINE login: one asks LineLinkage to create a
 * player, the other to link an account, and neither takes arguments.
 */
package jp.obtarel.sakasho.api;

import unnamed.LineLinkage;

/**
 * LINE関連のコールバックorメソッドをまとめるAPIクラス。<br>
 *
 */
public class SakashoLine {

    private SakashoLine() {

    }

	/**
	 * ブラウザを用いた認証で、ネイティブ側で表示したログインページ（LINE アプリでなく Webページ）による認証完了後、Unity側の処理から用いるメソッドです。
	 */
	public static void callCreatePlayerFromLineAfterOAuth() {
		LineLinkage.createPlayerAfterOAuth();
	}

	/**
	 * ブラウザを用いた認証で、ネイティブ側で表示したログインページ（LINE アプリでなく Webページ）による認証完了後、Unity側の処理から用いるメソッドです。
	 */
	public static void callLinkWithLineAfterOAuth() {
		LineLinkage.linkLineAfterOAuth();
	}
}
