package com.veltazo.wallmate;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import org.robolectric.RuntimeEnvironment;

/** What the browser's list shows, for BrowserTest and CloudTest. */
final class BrowserRows {
    private BrowserRows() {
    }

    /** The list row with this title, or null while the list does not show it. */
    static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_browse);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
        }
        return null;
    }

    /** Whether the row shows a loaded bitmap rather than the placeholder thumbnail. */
    static boolean showsBitmap(Activity activity, String title) {
        View row = row(activity, title);
        return row != null && ((ImageView) row.findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable;
    }

    /** A thumbnail file the app writes under external storage. */
    static File thumb(String name) {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/.thumbs/" + name);
    }
}
