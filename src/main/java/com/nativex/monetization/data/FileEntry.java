/*
 * Pairs a CachedFile with an int position; they start as null and 0 and change only through the
 * setters.
 */
package com.nativex.monetization.data;

public class FileEntry {
    private int position;
    private CachedFile file;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public CachedFile getFile() {
        return file;
    }

    public void setFile(CachedFile file) {
        this.file = file;
    }
}
