// Stand-in for Google Play services' ConnectionResult, under the short name the app's code uses (handed to
// OnConnectionFailedListener; never produced in process).
package com.google.android.gms.common;

public final class a_2 {
}
