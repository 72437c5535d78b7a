// Stand-in for me.kaede.tagview.Tag (android-tagview, the app's fork; not served): a tag's text and style.
// l is the fork's selected flag.
package me.kaede.tagview;

import android.graphics.Color;

public class Tag {

    public int id;
    public String text;
    public int tagTextColor = Color.WHITE;
    public float tagTextSize = 14f;
    public int layoutColor = Color.parseColor("#AED374");
    public int layoutColorPress = Color.parseColor("#88363636");
    public boolean isDeletable;
    public float radius = 100f;
    /** selected */
    public boolean l;

    public Tag(String text) {
        this.text = text;
    }
}
