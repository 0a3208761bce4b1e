// Stands in for the Branch SDK's LinkProperties: a plain local stand-in for its link server, which is not on this
// machine. The app sets no link control parameters.
package io.branch.referral.util;

public class LinkProperties {
}
