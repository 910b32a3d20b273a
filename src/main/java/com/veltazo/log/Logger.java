package com.veltazo.log;

public class Logger {

    /**
     * Each argument is printed through toString and followed by " | ", the last one included. Null
     * prints as "null", so log("a", 1) prints "a | 1 | ".
     */
    public static void log(Object ... objects) {
        final int length = objects.length;
        final StringBuilder logBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (objects[i] == null) {
                logBuilder.append("null");
            } else {
                logBuilder.append(objects[i].toString());
            }
            logBuilder.append(" | ");
        }
        System.out.println(logBuilder);
    }
}
