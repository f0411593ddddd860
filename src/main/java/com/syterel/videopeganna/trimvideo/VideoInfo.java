/*
 * Keeps clip data in six growing lists. The set methods append rather than replace, and the
 * getters return the live lists, so a caller's changes show here. Nothing keeps the lists the same
 * length: callers must append to each list in step so that index i still names one clip. The min
 * and max lists also take insert and remove by index, which lets one clip's value be changed in
 * place.
 */
package com.syterel.videopeganna.trimvideo;

import java.util.ArrayList;

/**
 * The clips of a merge as parallel lists: index i of every list belongs to clip i. The min and
 * max values are its trim start and length in whole seconds; the cmd input paths are the
 * re-encoded parts that get merged.
 */
public class VideoInfo {

    private ArrayList<String> videoinputpath = new ArrayList<>();
    private ArrayList<Integer> videominvalue = new ArrayList<>();
    private ArrayList<Integer> videomaxvalue = new ArrayList<>();
    private ArrayList<Integer> videoWidth = new ArrayList<>();
    private ArrayList<Integer> videoHeight = new ArrayList<>();
    private ArrayList<String> cmdinputpath = new ArrayList<>();

    /**
     * Returns the list itself, not a copy, so edits made through it change this object.
     */
    public ArrayList<String> getVideoinputpath() {
        return videoinputpath;
    }

    /**
     * Adds one more path at the end. Calling it twice lists two clips; it does not overwrite.
     */
    public void setVideoinputpath(String path) {
        videoinputpath.add(path);
    }

    public void clearVideoinputpath() {
        videoinputpath.clear();
    }

    public ArrayList<Integer> getVideominvalue() {
        return videominvalue;
    }

    public void setVideominvalue(int value) {
        videominvalue.add(value);
    }

    /**
     * Inserts at index and moves later values up by one. removeVideominvalue(i) followed by this
     * with i puts a new value at the same place.
     */
    public void addVideominvalue(int index, int value) {
        videominvalue.add(index, value);
    }

    /**
     * Because the parameter is an int, ArrayList.remove(int) removes by position, not the first
     * element equal to the value.
     */
    public void removeVideominvalue(int index) {
        videominvalue.remove(index);
    }

    public void clearVideominvalue() {
        videominvalue.clear();
    }

    public ArrayList<Integer> getVideomaxvalue() {
        return videomaxvalue;
    }

    public void setVideomaxvalue(int value) {
        videomaxvalue.add(value);
    }

    public void addVideomaxvalue(int index, int value) {
        videomaxvalue.add(index, value);
    }

    public void removeVideomaxvalue(int index) {
        videomaxvalue.remove(index);
    }

    public void clearVideomaxvalue() {
        videomaxvalue.clear();
    }

    public ArrayList<Integer> getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int width) {
        videoWidth.add(width);
    }

    public void clearVideoWidth() {
        videoWidth.clear();
    }

    public ArrayList<Integer> getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int height) {
        videoHeight.add(height);
    }

    public void clearVideoHeight() {
        videoHeight.clear();
    }

    public ArrayList<String> getCmdinputpath() {
        return cmdinputpath;
    }

    public void setCmdinputpath(String path) {
        cmdinputpath.add(path);
    }

    public void clearCmdinputpath() {
        cmdinputpath.clear();
    }
}
