/*
 * Image downloader for Universal Image Loader that keeps the usual per-scheme sources but fetches
 * network images from Firebase Storage. getStream picks the source by URI scheme. HTTP, HTTPS and
 * unrecognised schemes all go to getStreamFromNetwork, which blocks until the storage download
 * delivers a stream.
 */
package com.veltazo.wallmate.image;

import android.content.Context;

import com.veltazo.wallmate.cloud.ShareLinks;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StreamDownloadTask;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class RemoteImageLoader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

    public RemoteImageLoader(Context context) {
        super(context);
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws java.io.IOException {
        InputStream imageStream;
        // Scheme.ofUri yields UNKNOWN for any other prefix, and the default branch also sends that
        // case to storage.
        switch (com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                imageStream = getStreamFromNetwork(imageUri, extra);
                break;
            case FILE:
                imageStream = getStreamFromFile(imageUri, extra);
                break;
            case CONTENT:
                imageStream = getStreamFromContent(imageUri, extra);
                break;
            case ASSETS:
                imageStream = getStreamFromAssets(imageUri, extra);
                break;
            case DRAWABLE:
                imageStream = getStreamFromDrawable(imageUri, extra);
                break;
            default:
                imageStream = getStreamFromNetwork(imageUri, extra);
        }
        return imageStream;
    }

    // Network images are read from cloud storage
    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object options) {

        // imageUri is used unchanged as a child path below the storage root.
        StreamDownloadTask task = ShareLinks.StorageRef.getRoot().child(imageUri).getStream();

        // On either exception the error is only printed and null is returned. Stream and task are
        // local, because UIL's loader threads share this one downloader.
        InputStream inputStream = null;
        try {
            // Tasks.await blocks this thread until the download task completes and throws if
            // called on the main thread. This method must therefore run on a worker thread such as
            // UIL's loaders.
            inputStream = Tasks.await(task).getStream();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

}
