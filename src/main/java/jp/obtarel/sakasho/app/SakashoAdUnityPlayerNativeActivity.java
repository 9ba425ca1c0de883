/*
 * Unity player activity that adopts each newly delivered intent, so later getIntent calls return
 * the latest one rather than the launch intent.
 */
package jp.obtarel.sakasho.app;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

public class SakashoAdUnityPlayerNativeActivity extends UnityPlayerActivity {

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
