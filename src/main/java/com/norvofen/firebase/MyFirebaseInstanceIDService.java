/*
 * Keeps the device's Firebase messaging token current: each time Firebase reports a refreshed
 * token, it is fetched and saved to preferences.
 */
package com.norvofen.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.norvofen.util.PrefStore;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    PrefStore prefHelper = new PrefStore(this);


    @Override
    public void onTokenRefresh() {
        // Read from the instance rather than passed in, since this callback receives no arguments.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.e("MyFirebaseIIDServicee", "Refreshed == token: " + refreshedToken);

        saveToken(refreshedToken);
    }

    private void saveToken(String token) {
        prefHelper.put("deviceKey", token);
    }

}
