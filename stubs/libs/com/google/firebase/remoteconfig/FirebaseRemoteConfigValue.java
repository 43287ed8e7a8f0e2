// Stand-in for Firebase Remote Config's value (not resolvable here): where a value comes from.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    int getSource();
}
