/*
 * Supplies empty defaults for the editor callbacks that panels and the scene call on their host
 * activity. Void methods do nothing and getters return null, so a subclass overrides only the ones
 * it supports. It also fills the libGDX fragment host role, where exit() closes the activity.
 */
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

public class EditorActivityBase extends AppCompatActivity implements AndroidFragmentApplication.Callbacks
{
    public void onShapeIconCaptured(final int[] pixels, final String name)
    {
    }

    public void onStructureChanged() { }

    /**
     * Callers holding this base type must accept null from every getter here until a subclass
     * overrides it.
     */
    public ItemCollection getItemList() { return null; }

    public Settings getTimelineSettings() { return null; }

    public com.veltazo.wallmate.timeline.Animation2 getAnimation() { return null; }

    public EditorBase getEditor() { return null;}

    public void onTimelineRefresh() {}

    public void onSelectionChanged(EditorBase.EditorItem item) {}

    public void resetTimelineSettings() {}

    public void newScene() {}

    public void setSceneEnabled(boolean enabled) {}

    public void onCurvePointChanged(CurvePoint curve) {}

    public PaletteStore getPalettes() { return null; }

    public ColorPalette getButtonModel() { return null; }

    public void refreshLayers() { }

    public void onUndoStateChanged(boolean canUndo, boolean canRedo) {}

    public void deselectAll() {}

    public ShapeList getShapeList() { return null; }

    public void onDrawStarted() {}

    public void onDrawFinished() {}

    @Override
    public void exit() { finish(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returning true with no items inflated still allows the options menu to be shown; subclasses
     * inflate their own menu before returning.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
