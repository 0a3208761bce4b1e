/* Stand-in for the ExpectAnim library: told when an animation has played to its end. */
package com.github.florent37.expectanim.listener;

import com.github.florent37.expectanim.ExpectAnim;

public interface AnimationEndListener {
    void onAnimationEnd(ExpectAnim expectAnim);
}
