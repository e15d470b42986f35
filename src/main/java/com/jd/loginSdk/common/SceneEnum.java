package com.jd.loginSdk.common;

/**
 * What an SMS code is sent for.
 */
public enum SceneEnum {
    REGISTER_SMS_SCENE("register");

    private final String scene;

    SceneEnum(String scene) {
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }
}
