// Stands in for the Facebook SDK's FacebookException: a plain local stand-in for a host service that is not on this
// machine.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
