// Stand-in for Google Mobile Ads' AdView, with the short member name the app's code calls: an empty banner frame;
// a (loadAd) fetches nothing (no ad network in process).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** loadAd */
    public void a(c request) {
    }
}
