package com.selroza.captcha;

/**
 * Gesture events from the captcha's picture and slide bar. part tells the source: 0 semantic
 * picture, 1 slide picture, 2 slide bar.
 */
public interface CaptchaListener {

    void onSlideStart(int x, int y, int part);

    void onSlideMove(int x, int y, float percent, int part);

    void onSlideEnd(int x, int y, int part);
}
