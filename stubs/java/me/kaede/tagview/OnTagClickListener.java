// Stand-in for me.kaede.tagview.OnTagClickListener (android-tagview, not served).
package me.kaede.tagview;

public interface OnTagClickListener {
    void onTagClick(Tag tag, int position);
}
