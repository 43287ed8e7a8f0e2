// Stand-in for Firebase Messaging (not resolvable here): subscribing to and unsubscribing from a topic complete at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return new Task<>();
    }
}
