package com.huawei.mcs.framework.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the cloud SDK's transport: retry counts and delays (ms), the HTTP statuses and
 * service codes worth a retry (comma separated) and whether state errors are reported.
 */
public class McsConfig {

    private static final Map<String, String> CONFIG = new HashMap<>();

    static {
        CONFIG.put("Mcs_Network_RetryCount", "3");
        CONFIG.put("Mcs_Network_RetryDelay", "2000");
        CONFIG.put("Mcs_Http_RetryCount", "3");
        CONFIG.put("Mcs_Http_RetryDelay", "2000");
        CONFIG.put("Mcs_Http_RetryCode", "500,502,503,504");
        CONFIG.put("Mcs_Service_RetryCount", "3");
        CONFIG.put("Mcs_Service_RetryDelay", "2000");
        CONFIG.put("Mcs_Service_RetryCode", "");
        CONFIG.put("Mcs_StateError_Report", "true");
    }

    private McsConfig() {
    }

    public static synchronized String get(String key) {
        return CONFIG.get(key);
    }
}
