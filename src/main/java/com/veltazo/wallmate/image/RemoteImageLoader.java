package com.veltazo.wallmate.image;

import android.content.Context;

import com.veltazo.wallmate.cloud.ShareLinks;
import com.google.android.gms.c.h;
import com.google.firebase.a.k;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class RemoteImageLoader extends com.c.a.b.d.a {

    private InputStream inputStream;
    private k ref;

    public RemoteImageLoader(Context context) {
        super(context);
    }

    @Override
    public InputStream a(String imageUri, Object extra) {
        InputStream imageStream;
        // Each URI scheme is routed to its own reader. Any scheme not listed goes to the network
        // path.
        switch (com.c.a.b.d.b.a.a(imageUri)) {
            case HTTP:
            case HTTPS:
                imageStream = b(imageUri, extra);
                break;
            case FILE:
                imageStream = d(imageUri, extra);
                break;
            case CONTENT:
                imageStream = e(imageUri, extra);
                break;
            case ASSETS:
                imageStream = f(imageUri, extra);
                break;
            case DRAWABLE:
                imageStream = g(imageUri, extra);
                break;
            default:
                imageStream = b(imageUri, extra);
        }
        return imageStream;
    }

    // Network images are read from cloud storage
    @Override
    protected InputStream b(String imageUri, Object options) {

        // The image URI is passed as given to the storage root call.
        ref = ShareLinks.StorageRef.getRoot().a(imageUri).d();

        // On either exception the error is only printed. The inputStream field then keeps whatever
        // value it held before, which is null if no earlier read succeeded.
        try {
            inputStream = h.a(ref).b();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

}
