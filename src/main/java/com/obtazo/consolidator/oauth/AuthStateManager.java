/*
 * Keeps the AuthState in an AtomicReference so threads share one instance.
 */
package com.obtazo.consolidator.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

/**
 * Keeps one AuthState in memory and stores each replacement in the "AuthState" preferences, where
 * OneDriveOAuthManager reads it back. The first getCurrent reads the stored state.
 */
public class AuthStateManager {

    private final SharedPreferences mPrefs;
    private final AtomicReference<AuthState> mCurrentAuthState = new AtomicReference<>();

    public AuthStateManager(Context context) {
        mPrefs = context.getSharedPreferences("AuthState", Context.MODE_PRIVATE);
    }

    public AuthState getCurrent() {
        // The stored state is read only while nothing is cached. Afterwards every call returns the
        // in-memory instance.
        if (mCurrentAuthState.get() == null) {
            // compareAndSet means that if two threads race, the first stored value wins and both
            // return it.
            mCurrentAuthState.compareAndSet(null, Helper.readState(mPrefs));
        }
        return mCurrentAuthState.get();
    }

    public AuthState replace(AuthState state) {
        // Writes to preferences before updating memory, so the stored copy is never behind the
        // cached one.
        Helper.writeState(mPrefs, state);
        mCurrentAuthState.set(state);
        return state;
    }

    public void updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        // Changes the shared instance in place, then stores it again.
        current.update(response, ex);
        replace(current);
    }
}
