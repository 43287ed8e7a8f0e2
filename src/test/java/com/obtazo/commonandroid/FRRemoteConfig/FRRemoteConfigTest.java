package com.obtazo.commonandroid.FRRemoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.consolidator.AppTestSupport;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = FRRemoteConfigTest.ServedConfig.class)
public class FRRemoteConfigTest extends AppTestSupport {
    /** The remote config stand-in with values the server published, in its string form. */
    @Implements(FirebaseRemoteConfig.class)
    public static class ServedConfig {
        private static final Map<String, String> SERVED = Map.of("android_abtest_show_moread", "true", "NSP_Reward_ad", "3", "NSP_StreamDuration", "7");

        @Implementation
        protected FirebaseRemoteConfigValue getValue(String key) {
            return () -> SERVED.containsKey(key) ? FirebaseRemoteConfig.VALUE_SOURCE_REMOTE : FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT;
        }

        @Implementation
        protected long getLong(String key) {
            return Long.parseLong(SERVED.get(key));
        }

        @Implementation
        protected boolean getBoolean(String key) {
            return Boolean.parseBoolean(SERVED.get(key));
        }
    }

    @Test
    public void servedValuesReachTheConfiguration() {
        long rewards = Configuration.RewardAdCount, wait = Configuration.previewOnCloseAdsWaitMin;
        try {
            FRRemoteConfig.getInstance().setupWithContext(RuntimeEnvironment.getApplication());
            assertTrue(Configuration.NSPShowMoreAds);
            assertEquals(3, Configuration.RewardAdCount);
            assertEquals(7, Configuration.previewOnCloseAdsWaitMin);
        } finally {
            Configuration.NSPShowMoreAds = false;
            Configuration.RewardAdCount = rewards;
            Configuration.previewOnCloseAdsWaitMin = wait;
        }
    }
}
