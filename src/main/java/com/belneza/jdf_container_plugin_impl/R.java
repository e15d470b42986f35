package com.belneza.jdf_container_plugin_impl;

public final class R {
    private R() {
    }

}
