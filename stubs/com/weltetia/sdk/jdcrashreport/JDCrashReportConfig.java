// Stand-in for the maker's crash report SDK (not served by any registry): the settings of JdCrashReport.
package com.weltetia.sdk.jdcrashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JDCrashReportConfig {
    Context context;
    String appId;
    String userId = "";
    String versionName = "";
    int versionCode;
    String deviceUniqueId = "";
    String partner = "";
    boolean enableAnr;
    boolean enableNative;
    int reportDelay;
    final List<String> filters = new ArrayList<>();

    public static class Builder {
        private final JDCrashReportConfig config = new JDCrashReportConfig();

        public Builder setContext(Context context) {
            config.context = context;
            return this;
        }

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setVersionName(String versionName) {
            config.versionName = versionName;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            config.versionCode = versionCode;
            return this;
        }

        public Builder setDeviceUniqueId(String deviceUniqueId) {
            config.deviceUniqueId = deviceUniqueId;
            return this;
        }

        public Builder setPartner(String partner) {
            config.partner = partner;
            return this;
        }

        public Builder setEnableAnr(boolean enableAnr) {
            config.enableAnr = enableAnr;
            return this;
        }

        public Builder setEnableNative(boolean enableNative) {
            config.enableNative = enableNative;
            return this;
        }

        public Builder setReportDelay(int reportDelay) {
            config.reportDelay = reportDelay;
            return this;
        }

        public Builder addFilters(String... filters) {
            config.filters.addAll(Arrays.asList(filters));
            return this;
        }

        public JDCrashReportConfig build() {
            return config;
        }
    }
}
