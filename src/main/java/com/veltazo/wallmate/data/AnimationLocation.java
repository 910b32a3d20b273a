package com.veltazo.wallmate.data;

import com.veltazo.wallmate.model2.Animation2;

/**
 * Folder an animation file is loaded from (AnimationLoader): BUNDLED is the app's assets
 * animations/, USER the local animations/; any other value means the local onlineanimations/.
 */
public class AnimationLocation {
    public static final int BUNDLED = Animation2.LOCATION_BUNDLED;
    public static final int USER = Animation2.LOCATION_USER;
}
