// Stand-in for Firebase's message forwarding service (com.google.firebase.messaging.MessageForwardingService): Firebase Messaging is not rebuilt.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes the intent it is started with and stops; there is no Firebase here to hand the message on to.
 */
public class MessageForwardingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
