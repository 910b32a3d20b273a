package com.veltazo.wallmate;

/**
 * Values for the "mode" argument of the scene fragment. The tutorial edits in the same editor
 * screen as the full editor, so it uses the editor mode of WallpaperGame.
 */
public class SceneMode {
    public static int TUTORIAL = WallpaperGame.MODE_EDITOR;
}
