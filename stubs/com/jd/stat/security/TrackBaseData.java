// Stand-in for the risk-tracking security SDK (not served by any registry): the app's identity.
package com.jd.stat.security;

public class TrackBaseData {
    String partner;
    String deviceCode;
    String subunionId;
    String unionId;
    String pin;
    boolean useRemoteConfig;
    PrivacyHelper privacyHelper;

    public static class TrackBaseDataBuilder {
        private final TrackBaseData data = new TrackBaseData();

        public TrackBaseDataBuilder partner(String partner) {
            data.partner = partner;
            return this;
        }

        public TrackBaseDataBuilder deviceCode(String deviceCode) {
            data.deviceCode = deviceCode;
            return this;
        }

        public TrackBaseDataBuilder subunionId(String subunionId) {
            data.subunionId = subunionId;
            return this;
        }

        public TrackBaseDataBuilder unionId(String unionId) {
            data.unionId = unionId;
            return this;
        }

        public TrackBaseDataBuilder pin(String pin) {
            data.pin = pin;
            return this;
        }

        public TrackBaseDataBuilder useRemoteConfig(boolean useRemoteConfig) {
            data.useRemoteConfig = useRemoteConfig;
            return this;
        }

        public TrackBaseDataBuilder privacyHelper(PrivacyHelper privacyHelper) {
            data.privacyHelper = privacyHelper;
            return this;
        }

        public TrackBaseData build() {
            return data;
        }
    }
}
