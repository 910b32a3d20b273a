/*
 * Static helpers that split and rebuild dot- and underscore-separated file names, and make short
 * random ids.
 */
package com.veltazo.wallmate.ads;

import com.veltazo.wallmate.model2.Animation2;

public class FileNames {

    /**
     * Joins the first and second dot-separated parts of the name with an underscore.
     */
    public static String toFolderName(Animation2 anim) {
        // Takes the text between the first and last dot, so "head.mid.ext" becomes "head_mid".
        // toBinName turns "head_mid" back into "head.mid.bin".
        String s = anim.fileName.substring(anim.fileName.indexOf(".") + 1,
                anim.fileName.lastIndexOf("."));
        s = anim.fileName.substring(0, anim.fileName.indexOf(".")) + "_" + s;
        return s;
    }

    /**
     * Static method to generate random String (used as id)
     */
    public static String randomId() {
        String id = "";
        for (int i = 0; i < 7; i++) {
            // Each of the seven picks draws from 36 symbols, giving 36^7 possible ids.
            int ch = (int) (Math.random() * "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".length());
            id = id + "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(ch);
        }
        return id;
    }

    public static String stripExtension(String s) {
        return s.substring(0, s.lastIndexOf('.'));
    }

    public static String getHeadSegment(Animation2 anim) {
        return anim.fileName.substring(0, anim.fileName.indexOf("."));
    }

    public static String getExtension(String s) {
        // With no dot, lastIndexOf gives -1, so the whole string is returned.
        int dot = s.lastIndexOf(".") + 1;
        return s.substring(dot, s.length());
    }

    public static String extractSuffixId(String s) {
        // Returns the seven characters before the last four, so "abcXYZ1234.png" gives "XYZ1234".
        // Names shorter than 11 characters throw.
        return s.substring(s.length() - 11, s.length() - 4);
    }

    public static String toBinName(String s) {
        String head = s.substring(0, s.indexOf("_")) + ".";
        String tail = s.substring(s.indexOf("_") + 1, s.length()) + ".";
        return head + tail + "bin";
    }

    public static String getBeforeDot(String s) {
        return s.substring(0, s.indexOf("."));
    }

}
