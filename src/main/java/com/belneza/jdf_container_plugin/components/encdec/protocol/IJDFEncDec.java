/*
 * Interface that JDFEncDecHelper casts the registered component to. It has two triple-DES
 * encrypt/decrypt pairs: one takes a flag string and the other a key string. Each returns a
 * boolean and reports through a callback.
 */
package com.belneza.jdf_container_plugin.components.encdec.protocol;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;

public interface IJDFEncDec {
    boolean encryptThreeDesEcbOrBcb(String content, String flag, IJDFMessageResult callback);
    boolean decryptThreeDesEcbOrBcb(String content, String flag, IJDFMessageResult callback);

    boolean encryptThreeDESECB(String content, String key, IJDFMessageResult callback);
    boolean decryptThreeDESECB(String content, String key, IJDFMessageResult callback);
}
