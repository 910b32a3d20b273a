/*
 * Bundles one animation's timeline settings with the SceneEditor that edits its tracks, and writes
 * and reads both as a FlatBuffers Document. The constructor pairs a new Timeline2 with a
 * SceneEditor and links them both ways. readFrom rebuilds that pair from a loaded Document. save
 * serializes the pair with key, name and category into bytes handed to the AssetRegistry, under a
 * path chosen by its flags. The static version field is shared by every instance and is
 * overwritten by each constructor and each readFrom.
 */
package com.veltazo.wallmate.timeline;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Disposable;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.assets.AssetRegistry;
import com.veltazo.wallmate.schema.Options;
import com.veltazo.wallmate.schema.Document;
import com.veltazo.wallmate.schema.Tracks;
import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Owns one Timeline2 and the SceneEditor that views it, and stores both as a Document flatbuffer.
 */
public class Animation2 implements Disposable {

    /**
     * Static, so it holds the value from whichever constructor or readFrom ran last across all
     * instances; serialize only reads it for logging.
     */
    public static int version = -1;
    public String name = "", animationKey = "", category = "";
    protected AssetRegistry fileStore = AssetRegistry.getInstance(new com.badlogic.gdx.assets.AssetManager());
    private SceneEditor animator;
    private Timeline2 timeline;
    public boolean disposed;

    public Animation2() {
        // Each new animation gets a fresh key, which becomes part of its save file name unless
        // readFrom adopts the key stored in the document.
        animationKey = FileNames.randomId();

        timeline = new Timeline2();
        animator = new SceneEditor(timeline);
        // The timeline keeps a back reference to its editor, so the two point at each other.
        timeline.setView(animator);

        version = -1;
    }

    @Override
    public void dispose() {
        Logger.log("Animation dispose");
        if (animator != null) {
            animator.dispose();
        }
        if (timeline != null) {
            timeline.reset();
        }
        // After this, getAnimator and getTimeline return null; the disposed flag records that
        // state for callers.
        animator = null;
        timeline = null;
        fileStore = null;
        disposed = true;
    }

    public SceneEditor getAnimator() {
        return animator;
    }

    public Timeline2 getTimeline() {
        return timeline;
    }

    public int serialize(FlatBufferBuilder builder) {
        // FlatBuffers needs nested tables and strings built before startDocument.
        int timelineOffset = this.timeline.serialize(builder);
        int tracksOffset = animator.serialize(builder);
        int keyOffset = builder.createString(animationKey);
        int categoryOffset = builder.createString(category);
        int nameOffset = builder.createString(name);

        Document.startDocument(builder);
        Document.addKey(builder, keyOffset);
        Document.addCategory(builder, categoryOffset);
        Document.addName(builder, nameOffset);
        Document.addTimeline(builder, timelineOffset);
        Document.addTracks(builder, tracksOffset);
        // The stored version field is written as -1 whatever the static version holds.
        Document.addVersion(builder, -1);

        // Logs 5 when version is -1 or at least 2, otherwise the loaded version below 2.
        Logger.log("save version: ", Animation2.version == -1 ? 5 : Animation2.version < 2 ? Animation2.version : 5);

        return Document.endDocument(builder);
    }

    public int readFrom(Document buffer, boolean forceShadow) {
        int errorCode = 0;
        category = buffer.getCategory();
        name = buffer.getName();
        Logger.log("readBuffer-----------", name);

        version = buffer.version();

        Logger.log("Version loaded: " + version, "Current version: " + 5);

        // Documents above 5 are refused without touching the current timeline or editor; anything
        // up to 5, including the -1 that serialize writes, is loaded.
        if (version > 5) {
            Logger.log("Old version");
            // 101: unsupported save version
            errorCode = 101;
        } else {
            Logger.log("New version");
            // The stored key is adopted only for unnamed documents or those named after the
            // current user; otherwise the random key from the constructor stays, so a later save
            // writes a separate file.
            if (name.equals("") || name.equals(AppState.userName)) {
                animationKey = buffer.getKey();
            }
            Options options = buffer.getTimeline();
            Tracks tracks = buffer.getTracks();

            // The constructor's editor is replaced, so it is released first.
            animator.dispose();
            // The timeline is filled from its options before a new SceneEditor is built on it and
            // given the tracks; setView then links it back, as the constructor does.
            timeline = new Timeline2();
            timeline.readFrom(options);
            animator = new SceneEditor(timeline);
            animator.loadFrom(tracks, forceShadow);
            timeline.setView(animator);
        }

        return errorCode;
    }

    public void save(String category, String name) {
        save(category, name, false, false);
    }
    public void save(String category, String name, boolean online, boolean _local) {
        this.category = category;
        this.name = name;

        // finish must wrap the root offset before sizedByteArray returns just the used bytes of
        // the buffer.
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        builder.finish(serialize(builder));
        byte[] encoded = builder.sizedByteArray();

        Logger.log("writeBuffer end", name, online, animationKey);

        // _local wins over online; every branch names the file category, a dot, the key and .bin,
        // e.g. category "nature" gives animations/nature.<key>.bin.
        if (_local) {
            fileStore.saveCompressedExternal("WallMate/" + category + "." + animationKey + ".bin", encoded);
        } else
        if (online) {
            fileStore.saveCompressed("onlineanimations/" + category + "." + animationKey + ".bin", encoded);
        } else {
            fileStore.saveCompressed("animations/" + category + "." + animationKey + ".bin", encoded);
        }

        // mark the active animation as changed
        Preferences preferences = Gdx.app.getPreferences("Preferences");
        // The modified preference changes only when the saved animation's key matches the stored
        // animationID; a random number is written so its string differs from the previous one, and
        // flush persists it.
        if (preferences.getString("animationID", "").equals(animationKey)) {
            preferences.putString("modified", String.valueOf(Math.random() * Long.MAX_VALUE));
            preferences.flush();
        }
    }
}
