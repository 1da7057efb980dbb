/*
 * Carries one status between the listing code and the grid adapter as an unchangeable pair of
 * source and display name.
 */
package com.garnovel.whatsappstatussaver.utils;

/** One status: its file path or content URI, and its file name. */
public class DataModel {
    /**
     * Either a file path or a "content:" URI string; MyStatusAdapter.uriOf tells them apart by
     * that prefix.
     */
    public final String path;
    public final String name;

    public DataModel(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
