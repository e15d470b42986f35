// Stand-in for the risk SDK's core initialiser (device risk SDK, not rebuilt): init does nothing.
package com.selroza.sdk.core;

public final class SdkCore {

    private SdkCore() {
    }

    public static void init() {
    }
}
