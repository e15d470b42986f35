package com.jd.lomir.idaas.sdk;

/**
 * The sign-in environment a LoginParamConfig targets.
 */
public enum LoginEnum {
    PRO, UAT, TEST
}
