/*
 * Stand-in, not the mediation ad SDK: the cache state of a placement.
 */
package com.anythink.core.api;

public class ATAdStatusInfo {

    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    /** The best cached ad, or null when none is cached. */
    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
