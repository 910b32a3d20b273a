/*
 * Declares the notifications a scene can send to its host: preview and load results with an error
 * code and file name, draw start and finish, thumbnail and screenshot pixel buffers, selection,
 * curve points, labels, undo state, and requests to refresh structure, controls and panels.
 */
package com.veltazo.wallmate;

import com.veltazo.wallmate.curve.CurvePoint;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.model2.EditorBase;

public interface SceneCallbacks
{
    void onPreviewReady();
    void onLoadError(int errorCode, String fileName);
    void onKeyframeLimitReached();
    void onDrawStarted();
    void refreshStructure();
    void onDrawFinished();
    void onThumbnailFailed(Animation2 animation);
    void showLabel(String labels, String values);
    void setSelectedItem(EditorBase.EditorItem item);
    void refreshControls();
    void refreshPanels();
    void applyPixels(int[] pixels, String name);
    void showCurvePoint(CurvePoint curve);
    void onThumbnailReady(int[] pixels, Animation2 animation);
    void setUndoState(boolean canUndo, boolean canRedo);
    void applyScreenshot(int[] pixels,int width, int height);
}
