package com.veltazo.wallmate;

import com.badlogic.gdx.Screen;

/**
 * Process-wide mutable statics shared by all screens. reloadPlayer resets currentScreen. lock is
 * final, so every synchronizing thread uses one monitor.
 */
public class AppState {
    public static Screen currentScreen;
    public static String errorMessage = "";
    public static long nextId;
    public static int thumbSize = 300;
    public static final Object lock = new Object();
    public static boolean reloadWallpaper;
    public static boolean squareScene = true;
    public static boolean newerVersion = false;
    public static boolean fileCorrupted = false;
    public static boolean fileMissing = false;
    public static boolean finished = false;
    public static boolean failed = false;
    public static boolean visible = true;
    public static String userName = "";
    public static boolean wifiOnly = false;
    public static boolean dirty = false;
    public static boolean premium = false;
}
