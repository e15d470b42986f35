package com.selroza.captcha;

/**
 * Result of a captcha round: on success validate is the service's token and code 0; on failure
 * validate is "" and code is negative (-1 rejected answer, -3..-6 fetch or submit failures).
 */
public interface IJdjrCaptchaCallback {

    void verifyComplete(boolean verifyResult, String validate, int code);
}
