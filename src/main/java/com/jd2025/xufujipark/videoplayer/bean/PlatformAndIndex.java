/*
 * Pairs a list of platforms with the index of the selected one.
 */
package com.jd2025.xufujipark.videoplayer.bean;

import java.util.List;

public class PlatformAndIndex {

    public List<PlatformBean> platformStr;
    public int selectedIndex;


}
