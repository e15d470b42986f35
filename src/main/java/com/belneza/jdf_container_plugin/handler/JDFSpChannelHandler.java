/*
 * Exposes a key-value store through the channel. onChannel maps each methodName to the matching
 * JDFSpHelper getter or setter and replies with a map that holds the helper's return value under
 * "result". Getters fall back to fixed defaults. Setters write only when the incoming value has
 * the expected Java type. An unrecognized method name returns with no reply at all.
 */
package com.belneza.jdf_container_plugin.handler;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.sharedpreferences.api.JDFSpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////
//SharedPreferences包
///////////////////////////////////////////////////////////////////////////
public class JDFSpChannelHandler implements IJDFChannelHandler {

    /**
     * Static but not final, so it is shared by every instance and could be reassigned.
     */
    private static String KEY_RESULT = "result";

    @Override
    public String getModuleName() {
        return "jdf_sp_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, final Map<String, Object> intentMap, final IJDFMessageResult<Map> messageResult) {
        JDFLogger.getJDFLogger().i("moduleName=" + moduleName + " methodName=" + methodName + " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));
        // A missing "key" becomes the empty string and a missing "value" becomes null, which then
        // fails every instanceof check below; a null intentMap throws here.
        String key = intentMap.containsKey("key") ? (String) intentMap.get("key") : "";
        Object value = intentMap.containsKey("value") ? intentMap.get("value") : null;
        Map responseData = null;
        if (methodName.equals("getBool")) {
            responseData = new HashMap<>();
            // Defaults for absent entries are false here, 0 for getInt and null for getString.
            responseData.put(KEY_RESULT, JDFSpHelper.getBool(key, false));
        } else if (methodName.equals("getInt")) {
            responseData = new HashMap<>();
            responseData.put(KEY_RESULT, JDFSpHelper.getInt(key, 0));
        } else if (methodName.equals("getString")) {
            responseData = new HashMap<>();
            responseData.put(KEY_RESULT, JDFSpHelper.getString(key, null));
        } else if (methodName.equals("getStringList")) {
            responseData = new HashMap<>();
            responseData.put(KEY_RESULT, JDFSpHelper.getStringList(key));
        } else if (methodName.equals("putBool")) {
            responseData = new HashMap<>();
            // If the type check fails the map stays empty and is still sent as success; for
            // example putBool with the String "true" replies {} and writes nothing.
            if (value instanceof Boolean) {
                responseData.put(KEY_RESULT, JDFSpHelper.putBool(key, (Boolean) value));
            }
        } else if (methodName.equals("putInt")) {
            responseData = new HashMap<>();
            // Only an Integer passes, so a Long or Double value leaves the response empty.
            if (value instanceof Integer) {
                responseData.put(KEY_RESULT, JDFSpHelper.putInt(key, (Integer) value));
            }
        } else if (methodName.equals("putString")) {
            responseData = new HashMap<>();
            if (value instanceof String) {
                responseData.put(KEY_RESULT, JDFSpHelper.putString(key, (String) value));
            }
        } else if (methodName.equals("putStringList")) {
            responseData = new HashMap<>();
            if (value instanceof List) {
                // The list's elements are not checked, so a list holding non-String items is
                // passed on under an unchecked cast.
                responseData.put(KEY_RESULT, JDFSpHelper.putStringList(key, (List<String>) value));
            }
        } else if (methodName.equals("remove")) {
            responseData = new HashMap<>();
            responseData.put(KEY_RESULT, JDFSpHelper.remove(key));
        } else if (methodName.equals("clear")) {
            responseData = new HashMap<>();
            responseData.put(KEY_RESULT, JDFSpHelper.clear());
        } else if (methodName.equals("getAll")) {
            responseData = new HashMap<>();
            responseData.put(KEY_RESULT, JDFSpHelper.getAll());
        } else {
            // Unknown methods exit here without calling messageResult, so the caller never gets an
            // answer.
            return;
        }
        // Every recognized method reaches this line with a non-null responseData, though it may be
        // empty.
        messageResult.success(responseData);
    }
}
