// Stand-in for the risk-tracking security SDK (not served by any registry): the privacy switch.
package com.jd.stat.security;

public interface PrivacyHelper {
    boolean isOpen();
}
