package com.veltazo.wallmate.ads;

import android.util.Base64;

/**
 * Base64 decoding for the purchase checks; bad input becomes a checked DataException.
 */
public class Base642 {

    public static byte[] decode(String s) throws DataException {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new DataException(e.getMessage());
        }
    }
}
