package com.jd.loginSdk.common;

/**
 * The environment whose login page the SDK shows.
 */
public enum ProfileEnum {
    PRO, UAT, TEST
}
