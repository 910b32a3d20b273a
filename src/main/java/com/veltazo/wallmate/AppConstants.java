package com.veltazo.wallmate;

public class AppConstants 
{
    public static String apiKey = "YOUR_FLURRY_API_KEY";

    /**
     * Scale bounds run from 0.1 to 3.0; minScale must stay below maxScale.
     */
    public final static Float minScale = 0.1f;
    public final static Float maxScale = 3.0f;

    /**
     * Three distinct mode codes, 1 to 3.
     */
    public static int modeSelect = 1;
    public static int modeMove = 2;
    public static int modeDraw = 3;
}
