package com.veltazo.wallmate.assets;

import com.badlogic.gdx.a.a.e;
import com.badlogic.gdx.a.a.n;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.a.e_2;
import com.badlogic.gdx.utils.l;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppFlags;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.data.AnimationLocation;
import com.veltazo.wallmate.timeline.Animation2;
import com.veltazo.wallmate.schema.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Loads Animation2 assets. The location parameter picks the folder. The format is JSON when
 * FileNames.getFileName(fileName) equals "json", and a flat buffer otherwise.
 */
public class AnimationLoader extends n<Animation2, AnimationLoader.AnimationParameters> {


    private final l json;


    public AnimationLoader(e resolver) {
        super(resolver);
        json = new l();
    }


    @Override
    public Animation2 a(com.badlogic.gdx.a.e assetManager, String fileName, com.badlogic.gdx.c.a file, AnimationParameters parameter) {

        // All three flags are reset on every load and then report only this load's outcome:
        // loading for a missing file, paused for error 101, debugMode for an exception.
        AppFlags.paused = false;
        AppFlags.debugMode = false;
        AppFlags.loading = false;

        Animation2 model;
        com.badlogic.gdx.c.a file2;
        // Any location other than BUNDLED or USER falls through to onlineanimations/.
        if (parameter.location == AnimationLocation.BUNDLED) {
            file2 = g.e.b("animations/" + fileName);
        } else if (parameter.location == AnimationLocation.USER) {
            file2 = g.e.d("animations/" + fileName);
        } else {
            file2 = g.e.d("onlineanimations/" + fileName);
        }
        Logger.log("parameter.location", parameter.location, file2.h());


        // A missing file is not an error. It yields an empty Animation2 and sets loading.
        if (!file2.d()) {
            Logger.log("AnimationLoader: NEW ANIMATION " + fileName);
            AppFlags.loading = true;
            model = new Animation2();
        } else {
            Logger.log("AnimationLoader: " + fileName);
            try {

                String extension = FileNames.getFileName(fileName);
                if (extension.equals("json")) {
                    model = json.a(Animation2.class, file2.d("utf-8"));
                    if (AppFlags.debugMode) {
                        Logger.log("AnimationLoader", this);
                        model.dispose();
                        return new Animation2();
                    }
                }else {
                    model = loadFlatBuffer(file2, parameter.flatBuffer);
                    if (AppFlags.paused) {
                        return new Animation2();
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
                AppFlags.debugMode = true;
                return new Animation2();
            }
        }
        return model;
    }

    /**
     * Takes bytes that are already uncompressed; no inflate step is tried here.
     */
    public static Animation2 parseFlatBuffer(byte[] bytes, boolean loadFiles){
        Animation2 model = new Animation2();
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        Settings settings = Settings.getRootAsSettings(bb);
        model.readFrom(settings, loadFiles);
        return model;
    }

    private Animation2 loadFlatBuffer(com.badlogic.gdx.c.a file, boolean loadFiles){
        Logger.log("================loadFlatBuffer", file.i());
        Animation2 model = new Animation2();
        ByteBuffer bb = null;
        // Files may be stored deflated or raw. Inflating is attempted first.
        try {
            bb = ByteBuffer.wrap(decompress(file.o()));
        } catch (DataFormatException e) {
            // not compressed, use the raw bytes
            bb = ByteBuffer.wrap(file.o());
        } catch (IOException e) {
            e.printStackTrace();
        }

        Settings settings = Settings.getRootAsSettings(bb);
        int error = model.readFrom(settings, loadFiles);
        Logger.log("ERROR", error);
        // Error 101 from readFrom is reported only through AppFlags.paused, which makes the load
        // method return an empty Animation2 instead of this model.
        if (error == 101) {
            AppFlags.paused = true;
        }
        return model;
    }

    /**
     * Inflates zlib data, such as the output of AssetRegistry.compress, through a buffer 40 times
     * the input size. For example, 1,000 input bytes give a 40,000-byte buffer, and larger output
     * just takes more passes of the loop.
     */
    public static byte[] decompress(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        int allocated = data.length * 40;
        byte[] buffer = new byte[allocated];
        Logger.log("decompress", allocated, buffer);
        // Empty input gives a zero-length buffer. The throw sends loadFlatBuffer to its raw-bytes
        // path.
        if (allocated == 0) {
            throw new DataFormatException();
        }
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        Logger.log("decompress3", allocated, buffer);
        outputStream.close();
        byte[] output = outputStream.toByteArray();

        Logger.log("Original: " + data.length);
        Logger.log("Uncompressed: " + output.length);
        Logger.log("Allocated: " + allocated);

        inflater.end();
        return output;
    }

    @Override
    public com.badlogic.gdx.utils.a_2<com.badlogic.gdx.a.a_2> a(String fileName, com.badlogic.gdx.c.a file, AnimationParameters parameter) {

        com.badlogic.gdx.utils.a_2<com.badlogic.gdx.a.a_2> deps = new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.a.a_2>(1);
        deps.a(new com.badlogic.gdx.a.a_2("models/circle.g3dj", e_2.class));
        deps.a(new com.badlogic.gdx.a.a_2("models/circle_lite.g3dj", e_2.class));
        return deps;
    }

    /**
     * location is compared with AnimationLocation.BUNDLED and USER. flatBuffer is passed to
     * readFrom as its loadFiles argument.
     */
    public static class AnimationParameters extends com.badlogic.gdx.a.c<Animation2> {
        public int location;
        public boolean flatBuffer;
        public AnimationParameters(int location, boolean flatBuffer){
            this.location = location;
            this.flatBuffer = flatBuffer;
        }
    }





}
