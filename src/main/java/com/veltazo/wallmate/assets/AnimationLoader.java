/*
 * Loads an Animation2 asset for libGDX's AssetManager and reports how the load went through the
 * static AppState flags instead of by throwing. The load method resolves the path from the
 * parameters, then either deserializes JSON or hands the file to loadFlatBuffer. loadFlatBuffer
 * tries decompress first and falls back to the raw bytes when the data is not zlib. On a missing,
 * corrupted or too-new file the caller always gets an empty Animation2 and reads the flags to tell
 * the cases apart. parseFlatBuffer parses bytes already in memory without decompressing them or
 * looking at the error code.
 */
package com.veltazo.wallmate.assets;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.Json;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.data.AnimationLocation;
import com.veltazo.wallmate.timeline.Animation2;
import com.veltazo.wallmate.schema.Document;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Loads Animation2 assets. The location parameter picks the folder. The format is JSON when
 * FileNames.getExtension(fileName) equals "json", and a flat buffer otherwise.
 */
public class AnimationLoader extends SynchronousAssetLoader<Animation2, AnimationLoader.AnimationParameters> {


    /**
     * One Json instance is kept per loader and reused for every JSON load.
     */
    private final Json json;


    public AnimationLoader(FileHandleResolver resolver) {
        super(resolver);
        json = new Json();
    }


    /**
     * Runs synchronously on the AssetManager's loading thread, so callers that use finishLoading
     * can read the AppState flags as soon as that call returns.
     */
    @Override
    public Animation2 load(com.badlogic.gdx.assets.AssetManager assetManager, String fileName, com.badlogic.gdx.files.FileHandle file, AnimationParameters parameter) {

        // All three flags are reset on every load and then report only this load's outcome:
        // fileMissing for a missing file, newerVersion for error 101, fileCorrupted for an exception.
        AppState.newerVersion = false;
        AppState.fileCorrupted = false;
        AppState.fileMissing = false;

        Animation2 model;
        com.badlogic.gdx.files.FileHandle animationFile;
        // Example: location USER with "a.json" reads local "animations/a.json", and any value
        // other than BUNDLED or USER reads local "onlineanimations/a.json".
        if (parameter.location == AnimationLocation.BUNDLED) {
            animationFile = Gdx.files.internal("animations/" + fileName);
        } else if (parameter.location == AnimationLocation.USER) {
            animationFile = Gdx.files.local("animations/" + fileName);
        } else {
            animationFile = Gdx.files.local("onlineanimations/" + fileName);
        }
        Logger.log("parameter.location", parameter.location, animationFile.path());


        // A missing file is not an error here: an empty Animation2 comes back, and fileMissing
        // lets callers treat it as a new animation.
        if (!animationFile.exists()) {
            Logger.log("AnimationLoader: NEW ANIMATION " + fileName);
            AppState.fileMissing = true;
            model = new Animation2();
        } else {
            Logger.log("AnimationLoader: " + fileName);
            try {

                // The format is chosen from the requested name, not from the resolved path or the
                // file contents.
                String extension = FileNames.getExtension(fileName);
                if (extension.equals("json")) {
                    model = json.fromJson(Animation2.class, animationFile.readString("utf-8"));
                    // fileCorrupted was cleared at the top of this method and nothing else here
                    // sets it, so only code run inside fromJson can have set it.
                    if (AppState.fileCorrupted) {
                        Logger.log("AnimationLoader", this);
                        // The partly read model is disposed before it is replaced by an empty one.
                        model.dispose();
                        return new Animation2();
                    }
                }else {
                    model = loadFlatBuffer(animationFile, parameter.forceShadow);
                    if (AppState.newerVersion) {
                        return new Animation2();
                    }
                }
            } catch (Exception e) {
                // Any exception from either format path, including parse failures, ends up as
                // fileCorrupted with an empty model.
                Logger.log(e);
                AppState.fileCorrupted = true;
                return new Animation2();
            }
        }
        return model;
    }

    /**
     * Unlike loadFlatBuffer, this ignores the error code from readFrom, so it never sets
     * AppState.newerVersion.
     */
    public static Animation2 parseFlatBuffer(byte[] bytes, boolean forceShadow){
        Animation2 model = new Animation2();
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        Document settings = Document.getRootAsDocument(bb);
        model.readFrom(settings, forceShadow);
        return model;
    }

    private Animation2 loadFlatBuffer(com.badlogic.gdx.files.FileHandle file, boolean forceShadow){
        Logger.log("================loadFlatBuffer", file.name());
        Animation2 model = new Animation2();
        ByteBuffer bb = null;
        try {
            // A DataFormatException from decompress means the bytes are not zlib data, so the file
            // is read a second time and parsed as it is.
            bb = ByteBuffer.wrap(decompress(file.readBytes()));
        } catch (DataFormatException e) {
            // not compressed, use the raw bytes
            bb = ByteBuffer.wrap(file.readBytes());
        } catch (IOException e) {
            // A cut-short compressed file arrives here as the EOFException from decompress, and bb
            // stays null.
            e.printStackTrace();
        }

        Document settings = Document.getRootAsDocument(bb);
        // readFrom returns an error code. Only 101 gets special treatment below.
        int error = model.readFrom(settings, forceShadow);
        Logger.log("ERROR", error);
        // Error 101 from readFrom is reported only through AppState.newerVersion, which makes the load
        // method return an empty Animation2 instead of this model.
        if (error == 101) {
            AppState.newerVersion = true;
        }
        return model;
    }

    /**
     * Inflates zlib data by refilling one buffer 40 times the input size and appending each chunk
     * to the output stream. Example: 1,000 input bytes give a 40,000-byte buffer, so 100,000
     * inflated bytes take at least three inflate calls. Raw flat buffer bytes fail the zlib header
     * check, and inflate throws DataFormatException.
     */
    public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        int allocated = data.length * 40;
        byte[] buffer = new byte[allocated];
        Logger.log("decompress", allocated, buffer);
        // Empty input is reported as DataFormatException, the "not compressed" case, so
        // loadFlatBuffer retries with the raw empty bytes rather than treating the file as cut
        // short.
        if (allocated == 0) {
            inflater.end();
            throw new DataFormatException();
        }
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Input used up before the end of the data: the file is cut short.
                if (count == 0 && inflater.needsInput()) {
                    throw new EOFException("Compressed data ends early");
                }
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException | DataFormatException e) {
            // Raw files and cut-short ones end here; the inflater's native memory is freed before
            // loadFlatBuffer falls back to the raw bytes or reports the file.
            inflater.end();
            throw e;
        }
        Logger.log("decompress3", allocated, buffer);
        outputStream.close();
        byte[] output = outputStream.toByteArray();

        Logger.log("Original: " + data.length);
        Logger.log("Uncompressed: " + output.length);
        Logger.log("Allocated: " + allocated);

        // Frees the inflater's native memory on the success path.
        inflater.end();
        return output;
    }

    /**
     * The AssetManager loads both circle models before it calls load for an Animation2.
     */
    @Override
    public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor> getDependencies(String fileName, com.badlogic.gdx.files.FileHandle file, AnimationParameters parameter) {

        com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor> deps = new com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor>(1);
        deps.add(new com.badlogic.gdx.assets.AssetDescriptor("models/circle.g3dj", Model.class));
        deps.add(new com.badlogic.gdx.assets.AssetDescriptor("models/circle_lite.g3dj", Model.class));
        return deps;
    }

    /**
     * location is compared with AnimationLocation.BUNDLED and USER. forceShadow is passed to
     * readFrom as its forceShadow argument.
     */
    public static class AnimationParameters extends com.badlogic.gdx.assets.AssetLoaderParameters<Animation2> {
        /**
         * Holds an AnimationLocation constant; the value picks the storage root and folder in
         * load.
         */
        public int location;
        public boolean forceShadow;
        public AnimationParameters(int location, boolean forceShadow){
            this.location = location;
            this.forceShadow = forceShadow;
        }
    }





}
