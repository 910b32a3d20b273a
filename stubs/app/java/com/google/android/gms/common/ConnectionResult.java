// Stand-in for Google Play services' ConnectionResult (handed to OnConnectionFailedListener; never produced in
// process).
package com.google.android.gms.common;

public final class ConnectionResult {
}
