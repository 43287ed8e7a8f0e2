// Stand-in for Firebase Messaging's service (not resolvable here): a Service whose
// onMessageReceived gets the push messages handed to it (the launcher delivers them).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
