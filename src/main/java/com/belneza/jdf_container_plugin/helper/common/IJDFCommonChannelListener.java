package com.belneza.jdf_container_plugin.helper.common;

import java.util.List;
import java.util.Map;

/**
 * A native listener of JDFCommonChannel: it answers the functions named by getMethodNames, and its
 * answer reaches Dart under getName.
 */
public interface IJDFCommonChannelListener {
    String getName();

    List<String> getMethodNames();

    Object onMethodCalled(String function, Map<String, Object> args);
}
