package com.veltazo.wallmate;

import com.badlogic.gdx.Screen;

/**
 * Process-wide mutable statics shared by all screens. reloadPlayer resets assetManager. lock is
 * final, so every synchronizing thread uses one monitor.
 */
public class AppState {
    public static Screen assetManager;
    public static String errorMessage = "";
    public static long startTime;
    public static int refreshIntervalMs = 300;
    public static final Object lock = new Object();
    public static boolean initialized;
    public static boolean soundEnabled = true;
    public static boolean paused = false;
    public static boolean debugMode = false;
    public static boolean loading = false;
    public static boolean finished = false;
    public static boolean failed = false;
    public static boolean visible = true;
    public static String lastUrl = "";
    public static boolean wifiOnly = false;
    public static boolean dirty = false;
    public static boolean premium = false;
}
