// Stand-in for Google Play services' GoogleApiClient, under the short names the app's code calls (nothing to connect
// to in process).
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.a_2;

public class e {

    /** OnConnectionFailedListener */
    public interface c {
        /** onConnectionFailed */
        void a(a_2 result);
    }

    /** Builder */
    public static final class a {
        public a(Context context) {
        }

        /** enableAutoManage */
        public a a(FragmentActivity activity, c listener) {
            return this;
        }

        /** addApi */
        public <O> a a(Api<O> api, O options) {
            return this;
        }

        /** build */
        public e b() {
            return new e();
        }
    }
}
