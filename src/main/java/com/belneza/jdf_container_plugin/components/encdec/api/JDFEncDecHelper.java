/*
 * Static wrapper around the encryption component stored under "jdencryptdecrypt". Each method
 * looks up the component again and passes its arguments and callback through unchanged. When the
 * lookup returns null, it returns false and calls nothing. Results come back through the
 * IJDFMessageResult callback, and otherwise the boolean is whatever the component returns.
 */
package com.belneza.jdf_container_plugin.components.encdec.api;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.encdec.protocol.IJDFEncDec;
import com.belneza.jdf_container_plugin.container.JDFContainer;

public class JDFEncDecHelper {
    private static IJDFEncDec getEncDecComponent() {
        return (IJDFEncDec) JDFContainer.getComponent("jdencryptdecrypt");
    }

    public static boolean encryptThreeDesEcbOrBcb(String content, String flag, IJDFMessageResult callback) {
        // getEncDecComponent runs twice here, once for the check and once for the call, so each
        // method does two container lookups.
        if (null != getEncDecComponent()) {
            return getEncDecComponent().encryptThreeDesEcbOrBcb(content, flag, callback);
        } else {
            return false;
        }
    }

    public static boolean decryptThreeDesEcbOrBcb(String content, String flag, IJDFMessageResult callback) {
        if (null != getEncDecComponent()) {
            return getEncDecComponent().decryptThreeDesEcbOrBcb(content, flag, callback);
        } else {
            return false;
        }
    }


    public static boolean encryptThreeDESECB(String content, String key, IJDFMessageResult callback) {
        if (null != getEncDecComponent()) {
            return getEncDecComponent().encryptThreeDESECB(content, key, callback);
        } else {
            return false;
        }
    }

    public static boolean decryptThreeDESECB(String content, String key, IJDFMessageResult callback) {
        if (null != getEncDecComponent()) {
            return getEncDecComponent().decryptThreeDESECB(content, key, callback);
        } else {
            return false;
        }
    }
}
