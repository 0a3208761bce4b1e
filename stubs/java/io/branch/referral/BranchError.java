// Stands in for the Branch SDK's BranchError: a plain local stand-in for its link server, which is not on this machine.
package io.branch.referral;

public class BranchError {

    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
