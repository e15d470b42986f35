/*
 * Measures elapsed times with SystemClock.elapsedRealtime and logs them in milliseconds. Each
 * begin or start call stores the current time in a shared concurrent map under a kind prefix plus
 * the URL. The matching end or finish call removes that entry and logs the difference, and the
 * prefixes keep a trace, a request and a network timing of the same URL apart. First render is
 * measured from init instead, so init must run before onFirstRender or the logged value is the raw
 * uptime.
 */
package com.belneza.jdf_container_plugin.components.perfmonitor.impl;

import android.content.Context;
import android.os.SystemClock;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.perfmonitor.protocol.IJDFPerfMonitor;
import com.belneza.jdf_container_plugin.container.IJDFComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The "jdperfmonitor" component: times traces, requests and page loads by their names and writes
 * the durations and errors to the "JDFPerfMonitor" logger.
 */
public class JDFPerfMonitorModule implements IJDFPerfMonitor, IJDFComponent {
    private final JDFLogger logger = JDFLogger.getLogger("JDFPerfMonitor");
    /**
     * Keyed by prefix plus URL, so two overlapping timings of the same kind and URL share one
     * slot, and the second start overwrites the first.
     */
    private final Map<String, Long> starts = new ConcurrentHashMap<>();
    private long initTime;

    @Override
    public void init(Context context) {
        initTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onFirstRender() {
        logger.i("firstRender " + (SystemClock.elapsedRealtime() - initTime) + "ms");
    }

    @Override
    public void onRequestBegin(String url) {
        start("request:" + url);
    }

    @Override
    public void onResponceSuccess(String url) {
        logger.i("request " + url + " " + finish("request:" + url) + "ms");
    }

    @Override
    public void onResponseError(String url, String status, String errorMsg) {
        logger.i("request " + url + " " + finish("request:" + url) + "ms error " + status + " " + errorMsg);
    }

    @Override
    public void startTraceTime(String url) {
        start("trace:" + url);
    }

    @Override
    public void finishTraceTime(String url) {
        logger.i("trace " + url + " " + finish("trace:" + url) + "ms");
    }

    @Override
    public void beginNetwork(String url) {
        start("network:" + url);
    }

    @Override
    public void endNetwork(String url, String status, String errorMsg) {
        // The error suffix is left out only when both status and errorMsg are null; if just one is
        // null, it still prints as "null".
        logger.i("network " + url + " " + finish("network:" + url) + "ms"
                + (status == null && errorMsg == null ? "" : " error " + status + " " + errorMsg));
    }

    private void start(String key) {
        starts.put(key, SystemClock.elapsedRealtime());
    }

    /** The time since the matching start, or -1 without one. */
    private long finish(String key) {
        Long start = starts.remove(key);
        return start == null ? -1 : SystemClock.elapsedRealtime() - start;
    }
}
