package com.belneza.jdf_container_plugin.container;

import android.content.Context;

/**
 * A component of the container. The container hands it the application context when it is
 * registered.
 */
public interface IJDFComponent {
    void init(Context context);
}
