package com.veltazo.wallmate;

public class AppConstants 
{
    public static String apiKey = "YOUR_FLURRY_API_KEY";

    /**
     * Duration bounds run from 0.1 to 3.0; minDuration must stay below maxDuration.
     */
    public final static Float minDuration = 0.1f;
    public final static Float maxDuration = 3.0f;

    /**
     * Three distinct load-error codes, 1 to 3.
     */
    public static int errorCorrupted = 1;
    public static int errorMissing = 2;
    public static int errorNewerVersion = 3;
}
