package com.chinamobile.mcloud.sdk.backup.bean;

/**
 * Log levels of the backup SDK. A message passes when the current level's value is at least the
 * message level's value, so VERBOSE lets everything through and ERROR only errors.
 */
public enum LogLevel {
    ERROR(1), WARN(2), INFO(3), DEBUG(4), VERBOSE(5);

    public final int level;

    LogLevel(int level) {
        this.level = level;
    }

    /** The level with this name (any case); DEBUG for an unknown or empty name. */
    public static LogLevel getLogLevelByName(String name) {
        if (name != null) {
            for (LogLevel value : values()) {
                if (value.name().equalsIgnoreCase(name.trim())) {
                    return value;
                }
            }
        }
        return DEBUG;
    }
}
