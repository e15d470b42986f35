/*
 * Plain data holder for one platform: its names and codes, replay URL, status, stock count and
 * selection flag.
 */
package com.jd2025.xufujipark.videoplayer.bean;

public class PlatformBean {

    public String platformName;
    public String platformCode;
    public String stationCode;
    public String channelCode;
    public String replayUrl;
    public int platformStatus;
    public int stockCnt;
    public boolean isSelected;

}
