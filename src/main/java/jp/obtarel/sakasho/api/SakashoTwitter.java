/*
 * Static entry points used after a browser-based Twitter login, each finishing a TwitterLinkage
 * flow: one completes player creation, the other completes account linking.
 */
package jp.obtarel.sakasho.api;

import unnamed.TwitterLinkage;

/**
 * Sakasho SDKが提供するTwitter連携APIです。<br>
 */
public class SakashoTwitter {

    /**
     * Private constructor: the class is only used statically.
     */
    private SakashoTwitter() {

    }

    /**
     * ブラウザを用いた認証で、ネイティブ側で表示したログインページ（Twitter アプリでなく Webページ）による認証完了後、Unity側の処理から用いるメソッドです。
     */
    public static void callCreatePlayerFromTwitterAfterOAuth() {
        TwitterLinkage.finishCreatePlayerWithTwitter();
    }


    /**
     * ブラウザを用いた認証で、ネイティブ側で表示したログインページ（Twitter アプリでなく Webページ）による認証完了後、Unity側の処理から用いるメソッドです。
     */
    public static void callLinkWithTwitterAfterOAuth() {
        TwitterLinkage.finishLinkWithTwitter();
    }
}
