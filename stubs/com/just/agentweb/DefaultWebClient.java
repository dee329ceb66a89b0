// A small stand-in for AgentWeb (com.just.agentweb), which the registry does not serve.
package com.just.agentweb;

/**
 * Holds how pages that belong to other apps are opened.
 */
public class DefaultWebClient {

    /** DISALLOW: links to other apps are never opened. */
    public enum OpenOtherPageWays {
        DISALLOW
    }
}
