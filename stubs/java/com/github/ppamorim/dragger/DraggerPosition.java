/* Stand-in for the Dragger library: the edge a DraggerActivity is dragged from. */
package com.github.ppamorim.dragger;

public enum DraggerPosition {
    TOP
}
