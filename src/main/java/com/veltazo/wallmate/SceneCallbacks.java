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
    void onClear();
    void onMessage(int result, String text);
    void onReset();
    void onSnap();
    void onZoomIn();
    void onZoomOut();
    void onSceneUpdate(Animation2 h);
    void onFileSaved(String fileName, String category);
    void onActionApplied(EditorBase.EditorItem action);
    void onRedo();
    void onUndo();
    void onNameChanged(int[] selectedItems, String text);
    void onCurveChanged(CurvePoint curve);
    void onGroupChanged(int[] selected, Animation2 shapes);
    void onToolStateChanged(boolean shift, boolean ctrl);
    void onPositionChanged(int[] oldPosition,int oldIndex, int newIndex);
}
