/*
 * Static facade that hands an ad launch URL straight to SakashoAdApi and keeps no state of its
 * own.
 */
package jp.obtarel.sakasho.api;

import unnamed.SakashoAdApi;

/**
 * <p>アド関連APIクラス。<br>
 *
 * <p>アド機能の設定を注入する機能を扱います。<br>
 *
 */
public class SakashoAd {

    private SakashoAd() {

    }

	/**
	 * 広告URLの設定
	 * @param launchURL 広告URL
	 */
	public static void setLaunchURL(String launchURL) {
        SakashoAdApi.setLaunchUrl(launchURL);
	}
}
