// Stand-in for Unity's host activity (com.unity3d.player.UnityPlayerActivity): Unity cannot be had here.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity, the player is not set as the content view.
        mUnityPlayer = new UnityPlayer(this);
    }
}
