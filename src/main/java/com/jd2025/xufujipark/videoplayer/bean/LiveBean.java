/*
 * Plain data holder for one live stream's channel, snapshot and per-format stream addresses.
 */
package com.jd2025.xufujipark.videoplayer.bean;

public class LiveBean {
    public boolean audioEnable;
    public String rtmp;
    public String hls;
    public String flv;
    public String wsFlv;
    public String snapUrl;
    public String channelCode;

}
