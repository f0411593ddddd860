package com.syterel.videopeganna.ffmpeg;

public class SubStringBetween {

    /**
     * The text between the last {@code before} and the next {@code after} following it, e.g.
     * "/a/b/clip.mp4", "/", "." gives "clip". Without a following {@code after} the text runs to
     * the end.
     */
    public static String subStringBetween(String sentence, String before, String after) {
        int start = sentence.lastIndexOf(before) + before.length();
        int end = sentence.indexOf(after, start);
        return sentence.substring(start, end < 0 ? sentence.length() : end);
    }
}
