// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid); no Firebase server: the
// app's own subclass runs as a plain Service, and onTokenRefresh is called by whoever refreshes the token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
