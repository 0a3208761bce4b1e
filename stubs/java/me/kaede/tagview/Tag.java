/* Stand-in for the TagView library: one tag's text and colours, as the app fills them in. */
package me.kaede.tagview;

public class Tag {
    public String text;
    public boolean isDeletable;
    public int tagTextColor;
    public int layoutColor;
    public int deleteIndicatorColor;
    public float layoutBorderSize;
    public int layoutBorderColor;

    public Tag(String text) {
        this.text = text;
    }
}
