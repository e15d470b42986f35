package com.jd2025.xufujipark.videoplayer.bean;

import java.io.Serializable;
import java.util.List;

public class PlatformDetail implements Serializable {
    public String platformCode;
    public List<DigitalPlatformDetailDto> workingTaskList;
    public List<DigitalPlatformDetailDto> expTaskList;
    public List<DigitalPlatformDetailDto> stockingTaskList;

    /**
     * Static, so that Gson builds it with its constructor and the -1 defaults below apply.
     */
    public static class DigitalPlatformDetailDto {
        public String carLicense;
        public String hangCarLicense;
        public String useTimeStr;
        public String sendCarItemCode;
        public int listType; // 0预占 1停靠 2异常
        /**
         * -1 stays when the payload does not set the field.
         */
        public int progress = -1;
        public int loadType = -1;
    }
}
