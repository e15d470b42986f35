package com.belneza.jdf_container_plugin.components.toast.protocol;

/**
 * Contract for the "jdtoast" component.
 */
public interface IJDFToast {
    void showToast(String msg, int duration, int type);

    void showCustomToast(String msg, int duration, int type);
}
