// Stand-in for Firebase Remote Config (not resolvable here): there is no server, so a fetch
// completes with nothing new and every key reads its default (or the static value when it has none).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>();
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return new Task<>();
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return new Task<>();
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>();
    }

    public FirebaseRemoteConfigValue getValue(final String key) {
        return () -> defaults.containsKey(key) ? VALUE_SOURCE_DEFAULT : VALUE_SOURCE_STATIC;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(String.valueOf(defaults.get(key)));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String value = String.valueOf(defaults.get(key));
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
}
