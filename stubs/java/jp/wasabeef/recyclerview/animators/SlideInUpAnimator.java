/*
 * Stand-in for the recyclerview-animators library's SlideInUpAnimator: the only served version (1.1.0) is
 * built against an older RecyclerView and fails with support 28, so items animate as
 * RecyclerView's default animator does.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class SlideInUpAnimator extends DefaultItemAnimator {
}
