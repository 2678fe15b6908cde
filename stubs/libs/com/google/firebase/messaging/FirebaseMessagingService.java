// Stand-in for Firebase Messaging's service (Google's push service can't be had here): a plain
// Service whose two callbacks the app overrides; nothing delivers pushes to it but a caller.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {}

    public void onMessageReceived(RemoteMessage message) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
