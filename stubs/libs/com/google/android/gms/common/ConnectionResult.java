// Stand-in for Google Play services' ConnectionResult (not resolvable here): the result code used.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
