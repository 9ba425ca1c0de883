// Stand-in for Unity's native host activity (com.unity3d.player.UnityPlayerNativeActivity): Unity cannot be had here.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity, the player is not set as the content view.
        mUnityPlayer = new UnityPlayer(this);
    }
}
