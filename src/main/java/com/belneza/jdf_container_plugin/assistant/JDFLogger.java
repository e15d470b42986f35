package com.belneza.jdf_container_plugin.assistant;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Named loggers over android.util.Log. Info lines of a module can be switched off; errors are
 * always written.
 */
public class JDFLogger {
    private static final String BASE_NAME = "JDF";
    /** The names of the loggers handed out so far. */
    public static final List<String> moduellist = new ArrayList<>();
    private static final Map<String, JDFLogger> loggers = new HashMap<>();
    private static final Set<String> disabled = new HashSet<>();

    private final String name;

    private JDFLogger(String name) {
        this.name = name;
    }

    public static JDFLogger getJDFLogger() {
        return getLogger(BASE_NAME);
    }

    public static synchronized JDFLogger getLogger(String name) {
        JDFLogger logger = loggers.get(name);
        if (logger == null) {
            logger = new JDFLogger(name);
            loggers.put(name, logger);
            moduellist.add(name);
        }
        return logger;
    }

    /**
     * Switches the info lines of the named modules on or off.
     */
    public static synchronized void initBaseModuleLogger(List<String> modules, boolean enabled) {
        for (String module : new ArrayList<>(modules)) {
            if (enabled) {
                disabled.remove(module);
            } else {
                disabled.add(module);
            }
        }
    }

    public void i(String msg) {
        synchronized (JDFLogger.class) {
            if (disabled.contains(name)) {
                return;
            }
        }
        Log.i(name, msg);
    }

    public void e(String msg) {
        Log.e(name, msg);
    }
}
