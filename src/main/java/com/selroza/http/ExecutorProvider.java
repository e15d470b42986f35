/*
 * Hands out the one shared thread-pool executor; method and config do not affect the choice.
 */
package com.selroza.http;

public final class ExecutorProvider {

    public static RequestExecutor getExecutor(int method, RequestExecutor.RequestConfig config) {
        return ThreadPoolRequestExecutor.getInstance();
    }
}
