// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging); no Firebase server:
// the app's own subclass runs as a plain Service, and messages reach it through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
