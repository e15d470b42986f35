// Stand-in for the device-fingerprint security SDK (not served by any registry): its start options.
package com.jd.sec;

public class InitParams {
    final boolean acceptPrivacy;

    InitParams(boolean acceptPrivacy) {
        this.acceptPrivacy = acceptPrivacy;
    }

    public static class InitParamsBuilder {
        private boolean acceptPrivacy;

        public InitParamsBuilder acceptPrivacy(boolean accept) {
            acceptPrivacy = accept;
            return this;
        }

        public InitParams build() {
            return new InitParams(acceptPrivacy);
        }
    }
}
