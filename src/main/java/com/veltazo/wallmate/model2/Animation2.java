package com.veltazo.wallmate.model2;

/**
 * One entry of the wallpaper lists: a local, bundled, downloaded or online animation file with its
 * thumbnail name, owner and share state. fileLocation is the folder the file is loaded from
 * (AnimationLoader: BUNDLED = assets, USER = files/animations, anything else = files/onlineanimations);
 * LOCATION_ONLINE marks a share that is still only on the server.
 */
public class Animation2 {
    public static final int LOCATION_USER = 0;
    public static final int LOCATION_BUNDLED = 1;
    public static final int LOCATION_SHARED = 2;
    public static final int LOCATION_ONLINE = 3;
    public static final int LOCATION_DEFAULT = LOCATION_BUNDLED;
    public static final int DEFAULT_LOCATION = LOCATION_DEFAULT;
    public static final int SOURCE_ASSET = LOCATION_BUNDLED;
    public static final int SOURCE_ONLINE = LOCATION_SHARED;
    public static final int TYPE_OWN = LOCATION_USER;
    public static final int TYPE_ANIMATION = LOCATION_USER;
    public static final int TYPE_DOWNLOADED = LOCATION_SHARED;
    public static final int TYPE_ONLINE = LOCATION_ONLINE;
    public static final int CATEGORY_DEFAULT = 0;

    public String fileName;
    public String animationId;
    public String userId;
    public String uid;
    public String url;
    public String thumbName;
    public String appName;
    public long lastModified;
    public long thumbStamp;
    public long syncStamp;
    public int fileLocation;
    public int category;
    public int rating;
    public int userType;
    public int status;
    public boolean isLocal;
    public boolean shared;
    public boolean downloaded;
    public boolean markedForDelete;
    public boolean deleted;
    public boolean corrupted;
    public boolean hasLocalThumb;

    /** Copies every field of this entry into target. */
    public void copyTo(Animation2 target) {
        target.fileName = fileName;
        target.animationId = animationId;
        target.userId = userId;
        target.uid = uid;
        target.url = url;
        target.thumbName = thumbName;
        target.appName = appName;
        target.lastModified = lastModified;
        target.thumbStamp = thumbStamp;
        target.syncStamp = syncStamp;
        target.fileLocation = fileLocation;
        target.category = category;
        target.rating = rating;
        target.userType = userType;
        target.status = status;
        target.isLocal = isLocal;
        target.shared = shared;
        target.downloaded = downloaded;
        target.markedForDelete = markedForDelete;
        target.deleted = deleted;
        target.corrupted = corrupted;
        target.hasLocalThumb = hasLocalThumb;
    }

    /** Copies every field of source into this entry. */
    public void copyFrom(Animation2 source) {
        source.copyTo(this);
    }
}
