/* Stand-in for the TagView library: told which tag the user deleted. */
package me.kaede.tagview;

public interface OnTagDeleteListener {
    void onTagDeleted(int position, Tag tag);
}
