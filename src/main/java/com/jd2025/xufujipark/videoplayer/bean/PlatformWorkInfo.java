/*
 * Plain data holder for a platform's current work: staff count, truck and trailer plates, loading
 * rate.
 */
package com.jd2025.xufujipark.videoplayer.bean;

public class PlatformWorkInfo {

    public String platformCode;
    public int manNums;
    public String carLicense;
    public String loadingRate;
    public String hangCarLicense;

}
