package com.jd2025.xufujipark.videoplayer;

/**
 * Sensor angle bounds, in degrees: portrait is up to the start or from the end of its range,
 * landscape lies between its start and end.
 */
public class OrientationOption {
    private final int normalPortraitAngleStart = 30;
    private final int normalPortraitAngleEnd = 330;
    private final int normalLandAngleStart = 240;
    private final int normalLandAngleEnd = 300;

    public int getNormalPortraitAngleStart() {
        return normalPortraitAngleStart;
    }

    public int getNormalPortraitAngleEnd() {
        return normalPortraitAngleEnd;
    }

    public int getNormalLandAngleStart() {
        return normalLandAngleStart;
    }

    public int getNormalLandAngleEnd() {
        return normalLandAngleEnd;
    }
}
