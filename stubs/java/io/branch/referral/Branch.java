// Stands in for the Branch SDK's Branch: a plain local stand-in for its link server, which is not on this machine.
package io.branch.referral;

public class Branch {

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
