// Stand-in for the WeWork API (not served by any registry): the sign-in request and its answer
// (errCode 0 signed in with an auth code, -1 cancelled, 1 failed).
package com.tencent.wework.api.model;

public class WWAuthMessage {
    public static final int ERR_FAIL = 1;

    public static class Req extends BaseMessage {
        public String sch;
        public String appId;
        public String agentId;
        public String state;
    }

    public static class Resp extends BaseMessage {
        public int errCode;
        public String code;
    }
}
