package com.veltazo.wallmate;

import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.model2.EditorBase;

/**
 * Events reported by the scene to its host. All methods return void, so an implementation can
 * react to a change but cannot veto it.
 */
public interface SceneCallbacks
{
    void onPreviewReady();
    void onLoadError(int result, String text);
    void refreshSeekBar();
    void onDrawStarted();
    void refreshStructure();
    void onPlaybackStarted();
    void onThumbnailFailed(Animation2 h);
    void showLabel(String fileName, String category);
    void setSelectedItem(EditorBase.EditorItem action);
    void refreshControls();
    void refreshPanels();
    void applyPixels(int[] selectedItems, String text);
    void showCurvePoint(CurvePoint curve);
    void onThumbnailReady(int[] selected, Animation2 shapes);
    void setUndoState(boolean shift, boolean ctrl);
    void applyScreenshot(int[] oldPosition,int oldIndex, int newIndex);
}
