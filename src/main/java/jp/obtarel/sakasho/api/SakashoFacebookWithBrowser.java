/*
 * Static entry points called after a browser-based Facebook login finishes. Each forwards the
 * access token to FacebookLinkage, one to create a player and the other to link an account.
 */
package jp.obtarel.sakasho.api;

import unnamed.FacebookLinkage;

/**
 * <p>Sakasho SDKが提供するFacebook連携APIです。<br>
 */
public class SakashoFacebookWithBrowser {

    /**
     * Private constructor keeps the class static-only.
     */
    private SakashoFacebookWithBrowser() {

    }

	/**
	 * <p>ブラウザを用いた認証で、ネイティブ側で表示したログインページ（Facebook アプリでなく Webページ）による認証完了後、Unity側の処理から用いるメソッドです。<br>
	 * @param fbAccessToken FacebookのAccessToken
	 */
	public static void callCreatePlayerFromFacebookAfterOAuth(String fbAccessToken) {
		FacebookLinkage.createPlayerAfterFacebookOAuth(fbAccessToken);
	}

	/**
	 * ブラウザを用いた認証で、ネイティブ側で表示したログインページ（Facebook アプリでなく Webページ）による認証完了後、Unity側の処理から用いるメソッドです。
	 * @param fbAccessToken FacebookのAccessToken
	 */
	public static void callLinkWithFacebookAfterOAuth(String fbAccessToken) {
		FacebookLinkage.linkFacebookAfterOAuth(fbAccessToken);
	}

}
