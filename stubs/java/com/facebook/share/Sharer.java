// Stands in for the Facebook SDK's Sharer: a plain local stand-in for a host service that is not on this machine.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
