/*
 * Manages OneDrive OAuth sign-in as a single shared instance. Login, logout, code exchange and
 * token refresh go through an OAuthExecutor, after which the signed-in user's drive info and
 * profile are fetched from Microsoft Graph and cached both in memory and in SharedPreferences.
 * init must run before the other calls, because it creates the executor, both preference stores
 * and the worker thread. The asynchronous flows run through handleAccessTokenResponse and
 * fetchUserInfo, which post CloudOAuthEvents on the default EventBus and clear the in-progress
 * flag. refreshUserInfo is a blocking alternative that posts the refresh request itself and reads
 * user info on the caller's thread.
 */
package com.obtazo.consolidator.oauth.OneDrive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.consolidator.event.CloudOAuthEvent;
import com.obtazo.consolidator.oauth.Configuration;
import com.obtazo.consolidator.oauth.Helper;
import com.obtazo.consolidator.oauth.OAuthExecutor;
import com.obtazo.consolidator.oauth.Profile;
import com.obtazo.consolidator.oauth.UserInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveOAuthManager {
    private static final String TAG = "OneDriveOAuthManager";
    /**
     * The flag is set by the compareAndSet in refreshAuth and cleared at the end of
     * notifyOAuthEvent, so it reads true from the start of a refresh until its first event is
     * posted.
     */
    public boolean getIsInProgress() {
        return mIsInProgress.get();
    }
    /**
     * Double-checked locking: the volatile field lets threads skip the lock once the instance
     * exists. The returned object is not usable until init has been called.
     */
    public static OneDriveOAuthManager getInstance() {
        if (instance == null) {
            synchronized (OneDriveOAuthManager.class) {
                if (instance == null) {
                    instance = new OneDriveOAuthManager();
                }
            }
        }
        return instance;
    }
    public void init(Context context)
    {
        // The configuration is kept in a field because refreshTokenSync reads the client id from
        // it.
        mConfiguration = Configuration.createOneDriveConfiguration(context);
        mOneDriveAuthExecutor = new OAuthExecutor(context, mConfiguration);

        mPrefsUser = context.getSharedPreferences(STORE_NAME,
                Context.MODE_PRIVATE);
        mPrefsAuthState = context.getSharedPreferences("AuthState",
                Context.MODE_PRIVATE);

        // Restores the cached user info and profile so getUserInfo works before any network fetch.
        // Entries that are missing or fail to parse come back as null.
        mUserInfo.set(readUserInfo());
        mProfile.set(readUserProfile());
        // A single thread runs fetchUserInfo's network work, so overlapping fetches are queued
        // rather than run in parallel.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * mExecutor is dereferenced without a check, so init must have run first. shutdown still lets
     * queued fetches finish. Once the auth executor is nulled, refreshAuth reports NotAuthorized
     * and login and logout do nothing.
     */
    public void uninit() {
        if (!mExecutor.isShutdown()) {
            mExecutor.shutdown();
        }
        if (mOneDriveAuthExecutor != null) {
            mOneDriveAuthExecutor.dispose();
            mOneDriveAuthExecutor = null;
        }
    }

    public void refreshAuth() {
        // Only the caller that flips the flag from false to true starts a refresh. A second call
        // made while one is running returns silently and posts no event.
        if (mIsInProgress.compareAndSet(false, true)) {
            if (mOneDriveAuthExecutor != null) {
                mOneDriveAuthExecutor.refreshToken(
                        this::handleAccessTokenResponse);
            }
            else {
                // notifyOAuthEvent also clears the flag that was just set, so a later call can try
                // again.
                notifyOAuthEvent(CloudOAuthEvent.OAuthResult.NotAuthorized);
            }
        }
    }

    public void login(Activity currentActivity) {
        if (mOneDriveAuthExecutor != null) {
            mOneDriveAuthExecutor.login(currentActivity);
        }
    }

    public void logout() {
        if (mOneDriveAuthExecutor != null) {
            mOneDriveAuthExecutor.logout();
            // Forces a reread from preferences so the cached AuthState matches whatever the
            // executor left after logging out.
            getCurrentAuthState(true);
        }
    }

    private void updateUserInfo(JSONObject jsonObject)
    {
        // Keeps the in-memory object and the persisted JSON in step. A null jsonObject removes the
        // stored entry.
        mUserInfo.set(UserInfo.fromJSONObject(jsonObject));
        WriteIntoUserStore(KEY_ONEDRIVE_BASIC, jsonObject);
    }

    private void updateUerProfile(JSONObject jsonObject)
    {
        // Mirrors updateUserInfo for the profile, which is stored under its own key.
        mProfile.set(Profile.fromJSONObject(jsonObject));
        WriteIntoUserStore(KEY_ONEDRIVE_PROFILE, jsonObject);
    }

    /**
     * The profile is attached to the cached UserInfo instance itself on every call, so earlier
     * callers see the change. When no user info exists, null is returned and the profile is
     * dropped.
     */
    public UserInfo getUserInfo() {
        UserInfo info = mUserInfo.get();
        if (info != null) {
            info.setProfile(mProfile.get());
        }
        return info;
    }

    /**
     * Loads the stored state only if nothing is cached yet. Returns false and keeps the cached
     * copy when a state was already present, so a stale cache survives this call.
     */
    public boolean updateCurrentAuthState() {
        AuthState authState = Helper.readState(mPrefsAuthState);
        return mCurrentAuthState.compareAndSet(null, authState);
    }

    /**
     * With false, preferences are read only on first use or while the cache is null. With true,
     * the cache is always replaced by a fresh read.
     */
    public AuthState getCurrentAuthState(boolean forceToRetrieve) {
        if (forceToRetrieve || mCurrentAuthState.get() == null) {
            AuthState authState = Helper.readState(mPrefsAuthState);
            mCurrentAuthState.set(authState);
        }
        return mCurrentAuthState.get();
    }

    private UserInfo readUserInfo() {
        // Shares the lock with WriteIntoUserStore so a read never overlaps a commit from the
        // worker thread.
        mPrefsLock.lock();
        try {
            String serialized = mPrefsUser.getString(KEY_ONEDRIVE_BASIC, null);
            if (serialized == null) {
                return null;
            }
            try {
                return UserInfo.fromJSONString(serialized);
            } catch (Exception ex) {
                Log.w(TAG, "Failed to deserialize stored OneDrive user info - discarding");
                return null;
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    private Profile readUserProfile() {
        mPrefsLock.lock();
        try {
            String serialized = mPrefsUser.getString(KEY_ONEDRIVE_PROFILE, null);
            if (serialized == null) {
                return null;
            }
            try {
                return Profile.fromJSONString(serialized);
            } catch (Exception ex) {
                Log.w(TAG, "Failed to deserialize stored OneDrive user profile - discarding");
                return null;
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    /**
     * commit is synchronous and reports failure, which is turned into an IllegalStateException.
     * Inside fetchUserInfo's task that exception is caught there and becomes a GetUserInfoFailed
     * or GetProfileFailed event.
     */
    private void WriteIntoUserStore(String key, JSONObject jsonObject)
    {
        mPrefsLock.lock();
        try {
            SharedPreferences.Editor editor = mPrefsUser.edit();
            if (jsonObject == null) {
                editor.remove(key);
            }
            else {
                editor.putString(key, jsonObject.toString());
            }
            if (!editor.commit()) {
                throw new IllegalStateException("Failed to write OneDrive user info to shared prefs");
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    private void notifyOAuthEvent(CloudOAuthEvent.OAuthResult result)
    {
        switch (result) {
            case Authorized:
                // The auth state is reread before posting, so subscribers that call
                // getCurrentAuthState(false) on Authorized see the new tokens.
                getCurrentAuthState(true);
                break;
            default:
                break;
        }

        EventBus.getDefault().post(new CloudOAuthEvent(
                CloudOAuthEvent.Type.RefreshToken, result));

        // The flag is cleared only after posting, so a subscriber that calls refreshAuth from its
        // handler while still inside this post is ignored.
        mIsInProgress.compareAndSet(true, false);
    }

    private void handleAccessTokenResponse(TokenResponse tokenResponse,
                                           AuthorizationException authException)
    {
        if (mOneDriveAuthExecutor == null) {
            notifyOAuthEvent(CloudOAuthEvent.OAuthResult.NotAuthorized);
            return;
        }
        // The executor's state is updated first, so the isAuthorized check below reflects this
        // response.
        mOneDriveAuthExecutor.updateAfterTokenResponse(tokenResponse,
                authException);

        // Failure with no token at all; the next branch covers a response that leaves the executor
        // unauthorized for any other reason.
        if (tokenResponse == null && authException != null) {
            notifyOAuthEvent(
                        CloudOAuthEvent.OAuthResult.NotAuthorized);
        }
        else if (!mOneDriveAuthExecutor.isAuthorized()) {
            if (authException != null) {
                String error = authException.error;
            }
            notifyOAuthEvent(
                    CloudOAuthEvent.OAuthResult.NotAuthorized);
        }
        else {
            // On success the flow continues in fetchUserInfo with fresh tokens, and the
            // in-progress flag stays set until that path posts its first event.
            mOneDriveAuthExecutor.getUserInfo(this::fetchUserInfo);
        }
    }

    /**
     * Blocks on two network calls, so it must not run on Android's main thread. It returns false
     * when no access token is obtained or the user info request fails. The profile is not fetched,
     * no event is posted and mIsInProgress is left untouched.
     */
    public boolean refreshUserInfo() {
        String accessToken = refreshTokenSync();
        if(TextUtils.isEmpty(accessToken)) {
            return false;
        }
        return fetchUserInfoSync(accessToken);
    }

    /**
     * Returns the new access token, or an empty string on any failure, which refreshUserInfo
     * checks with TextUtils.isEmpty.
     */
    private String refreshTokenSync() {
        String response = "";
        URL refreshTokenEndpoint;
        try {
            refreshTokenEndpoint = new URL(ENDPOINT_REFRESHTOKEN);
        } catch (MalformedURLException urlEx) {
            Log.e(TAG, "Failed to construct refresh token endpoint URL", urlEx);
            return response;
        }

        HttpURLConnection conn = null;
        try {
            AtomicReference<String> refreshTokenResponseJson = new AtomicReference<>("");
            conn = (HttpURLConnection) refreshTokenEndpoint.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body carries the configured client id and the refresh token from the cached auth
            // state, loaded from preferences on first use.
            String postData = String.format("client_id=%s&grant_type=refresh_token&refresh_token=%s", mConfiguration.getClientId(), getCurrentAuthState(false).getRefreshToken());
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length()));
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();

            byte[] postDataBytes = postData.getBytes();
            os.write(postDataBytes);

            // Any non-200 status leaves the result empty without reading the body.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                BufferedSource source = Okio.buffer(Okio.source(conn.getInputStream()));
                refreshTokenResponseJson.set(source.readString(Charset.forName("UTF-8")));

                JSONObject responseJson = new JSONObject(refreshTokenResponseJson.get());
                if (responseJson.has("access_token")) {
                    response = responseJson.getString("access_token");
                    // Wraps the raw JSON in a TokenResponse built on a refresh request from the
                    // current state, so the executor records the new tokens exactly as the
                    // asynchronous path does. The forced reread afterwards replaces the cached
                    // AuthState.
                    mOneDriveAuthExecutor.updateAfterTokenResponse(new TokenResponse.Builder(getCurrentAuthState(false).createTokenRefreshRequest()).fromResponseJson(responseJson).build(), null);
                    getCurrentAuthState(true);
                }
            }
        } catch (Exception networkEx) {
            // IO, JSON and missing-state failures all land here and yield the empty string.
            Log.e(TAG, "Network error when querying refresh token endpoint", networkEx);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private boolean fetchUserInfoSync(String accessToken) {
        URL userInfoEndpoint;
        try {
            userInfoEndpoint = new URL(ENDPOINT_USERINFO);
        } catch (MalformedURLException urlEx) {
            Log.e(TAG, "Failed to construct user info endpoint URL", urlEx);
            // Clears only the in-memory JSON; the stored user info is left as it was.
            updateUserInfoWithResponse(null);
            return false;
        }

        HttpURLConnection conn = null;
        try {
            AtomicReference<String> userInfoResponse = new AtomicReference<>("");
            conn = (HttpURLConnection) userInfoEndpoint.openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + accessToken);
            // With redirects off, the bearer token is sent only to this endpoint.
            conn.setInstanceFollowRedirects(false);
            // HttpURLConnection throws from getInputStream on 4xx and 5xx statuses, so those
            // responses end in the catch and return false.
            BufferedSource source = Okio.buffer(Okio.source(conn.getInputStream()));
            userInfoResponse.set(source.readString(Charset.forName("UTF-8")));
            updateUserInfoWithResponse(userInfoResponse.get());
            return true;
        } catch (Exception networkEx) {
            Log.e(TAG, "Network error when querying userinfo endpoint", networkEx);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Callback from the executor's getUserInfo, handed the access token to use. An exception here
     * ends the flow as NotAuthorized.
     */
    private void fetchUserInfo(String accessToken, String idToken, AuthorizationException ex) {
        if (ex != null) {
            Log.e(TAG, "Token refresh failed when fetching user info");
            updateUserInfoWithResponse(null);
            notifyOAuthEvent(
                    CloudOAuthEvent.OAuthResult.NotAuthorized);
            return;
        }

        URL userInfoEndpoint;
        URL userProfileEndpoint;
        try {
            userInfoEndpoint = new URL(ENDPOINT_USERINFO);
            userProfileEndpoint = new URL(ENDPOINT_USERPROFILE);
        } catch (MalformedURLException urlEx) {
            Log.e(TAG, "Failed to construct user info endpoint URL", urlEx);
            updateUserInfoWithResponse(null);
            notifyOAuthEvent(
                    CloudOAuthEvent.OAuthResult.NotAuthorized);
            return;
        }
        // A mutable holder is used because a lambda cannot reassign captured locals.
        AtomicReference<String> userInfoResponseJson = new AtomicReference<>("");
        // Both requests run in order on the worker thread. The profile is requested only after the
        // user info request succeeded.
        mExecutor.submit(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) userInfoEndpoint.openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                conn.setInstanceFollowRedirects(false);
                BufferedSource source = Okio.buffer(Okio.source(conn.getInputStream()));
                userInfoResponseJson.set(source.readString(Charset.forName("UTF-8")));
                updateUserInfoWithResponse(userInfoResponseJson.get());
            } catch (Exception ioEx) {
                Log.e(TAG, "Network error when querying userinfo endpoint", ioEx);
                // Ends the task with GetUserInfoFailed, and no Authorized event follows.
                notifyOAuthEvent(
                        CloudOAuthEvent.OAuthResult.GetUserInfoFailed);
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            try {
                // conn is reused after the finally above disconnected the first connection.
                userInfoResponseJson.set("");
                conn = (HttpURLConnection) userProfileEndpoint.openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                conn.setInstanceFollowRedirects(false);
                BufferedSource source = Okio.buffer(Okio.source(conn.getInputStream()));
                userInfoResponseJson.set(source.readString(Charset.forName("UTF-8")));
                updateUserProfileWithResponse(userInfoResponseJson.get());
            } catch (Exception ioEx) {
                Log.e(TAG, "Network error when querying profile endpoint", ioEx);
                notifyOAuthEvent(
                        CloudOAuthEvent.OAuthResult.GetProfileFailed);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Posted even when the profile request failed, so subscribers may receive
            // GetProfileFailed followed by Authorized. The first post already cleared
            // mIsInProgress.
            notifyOAuthEvent(CloudOAuthEvent.OAuthResult.Authorized);
        });
    }

    private void updateUserInfoWithResponse(String response) {
        // An empty or null body clears only the in-memory JSON, and the stored copy stays.
        if (response == null || response.isEmpty()) {
            mUserInfoJson.set(null);
        } else {
            try {
                mUserInfoJson.set(new JSONObject(response));
            } catch (JSONException jsonEx) {
                // After a parse failure the previous JSON is kept. For example, a good response
                // followed by malformed text writes the earlier JSON to the store again.
                Log.e(TAG, "Failed to parse userinfo response");
            }
            updateUserInfo(mUserInfoJson.get());
        }
    }

    private void updateUserProfileWithResponse(String response) {
        if (response == null || response.isEmpty()) {
            mUserProfileJson.set(null);
        } else {
            try {
                mUserProfileJson.set(new JSONObject(response));
            } catch (JSONException jsonEx) {
                Log.e(TAG, "Failed to parse userprofile response");
            }
            updateUerProfile(mUserProfileJson.get());
        }
    }

    public void exchangeAuthorizationCode(
            AuthorizationResponse response, AuthorizationException ex) {
        // The executor is used without a null check, so init must have run. When both arguments
        // are null, the executor is not updated.
        if (response != null || ex != null) {
            mOneDriveAuthExecutor.updateAfterAuthorization(response, ex);
        }

        if (response != null && response.authorizationCode != null) {
            // The exchange result arrives in handleAccessTokenResponse, the same handler as
            // refreshAuth uses.
            mOneDriveAuthExecutor.performTokenRequest(response.createTokenExchangeRequest(), this::handleAccessTokenResponse);
        }
        else {
            // Both branches post NotAuthorized, which also clears the in-progress flag even though
            // this flow never set it.
            if (ex != null) {
                notifyOAuthEvent(
                        CloudOAuthEvent.OAuthResult.NotAuthorized);
            }
            else {
                notifyOAuthEvent(
                        CloudOAuthEvent.OAuthResult.NotAuthorized);
            }
        }
    }

    private Configuration mConfiguration;
    private OAuthExecutor mOneDriveAuthExecutor;
    private static final String STORE_NAME = "UserInfo";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile OneDriveOAuthManager instance;
    private
    ExecutorService mExecutor;
    private final String KEY_ONEDRIVE_BASIC = "OneDrive_BasicInfo";
    private final String KEY_ONEDRIVE_PROFILE = "OneDrive_Profile";
    /**
     * The Graph and login hosts can be overridden through system properties, which are read once
     * when the instance is constructed, with the public Microsoft hosts as defaults.
     */
    private String ENDPOINT_USERINFO = System.getProperty("onedrive.graph.url", "https://graph.microsoft.com") + "/v1.0/me/drive";
    private String ENDPOINT_USERPROFILE = System.getProperty("onedrive.graph.url", "https://graph.microsoft.com") + "/v1.0/me/";
    private  String ENDPOINT_REFRESHTOKEN = System.getProperty("onedrive.login.url", "https://login.microsoftonline.com") + "/common/oauth2/v2.0/token";
    /**
     * Guards all reads and writes of mPrefsUser.
     */
    private final ReentrantLock mPrefsLock;
    private SharedPreferences mPrefsUser;
    private SharedPreferences mPrefsAuthState;
    private final AtomicReference<UserInfo> mUserInfo;
    private final AtomicReference<Profile> mProfile;
    private final AtomicReference<AuthState> mCurrentAuthState;
    /**
     * True while a refresh started by refreshAuth has not yet posted its first event.
     */
    private AtomicBoolean mIsInProgress;
    /**
     * Last successfully parsed responses, kept across failed parses and passed on to
     * updateUserInfo and updateUerProfile.
     */
    private final AtomicReference<JSONObject> mUserInfoJson;
    private final AtomicReference<JSONObject> mUserProfileJson;
    private OneDriveOAuthManager() {
        mUserInfo = new AtomicReference<>();
        mProfile = new AtomicReference<>();
        mCurrentAuthState = new AtomicReference<>();
        mIsInProgress = new AtomicBoolean(false);
        mUserInfoJson = new AtomicReference<>();
        mUserProfileJson = new AtomicReference<>();
        mPrefsLock = new ReentrantLock();
    }
}
