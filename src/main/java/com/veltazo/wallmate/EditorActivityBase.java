package com.veltazo.wallmate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.veltazo.wallmate.adapter.model.ColorPalette;
import com.veltazo.wallmate.adapter.model.ShapeList;
import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.model2.EditorBase;
import com.veltazo.wallmate.model2.ItemCollection;
import com.veltazo.wallmate.model2.PaletteStore;
import com.veltazo.wallmate.model2.Settings;

/**
 * Base host for the editor screens. Every getter returns null and every callback does nothing. A
 * subclass overrides only what it needs, and callers of a getter that is not overridden receive
 * null.
 */
public class EditorActivityBase extends AppCompatActivity implements AndroidFragmentApplication.Callbacks
{
    public void onArrayEvent(final int[] index, final String result)
    {
    }

    public void onEditorReset() { }

    public ItemCollection getSelectedBrush() { return null; }

    public Settings getSelectedTool() { return null; }

    public com.veltazo.wallmate.timeline.Animation2 getSceneHelper() { return null; }

    public EditorBase getSceneListener() { return null;}

    public void onTimelineRefresh() {}

    public void applyAction(EditorBase.EditorItem editorItem) {}

    public void stopTimeline() {}

    public void newScene() {}

    public void setSceneEnabled(boolean enabled) {}

    public void onCurvePointChanged(CurvePoint curve) {}

    public PaletteStore getSceneSettings() { return null; }

    public ColorPalette getDataProviderAdapter() { return null; }

    public void refreshLevels() { }

    public void onFlagsChanged(boolean shift, boolean internal) {}

    public void resetSceneCamera() {}

    public ShapeList getLevelAdapter() { return null; }

    public void onPause2() {}

    public void onResume2() {}

    @Override
    public void exit() { finish(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true without inflating anything; subclasses inflate their own menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
