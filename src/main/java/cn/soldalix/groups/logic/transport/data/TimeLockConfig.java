package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * The user's screen time lock, stored in the preferences as JSON: whether it is on, after how
 * many minutes it locks (duration), and the minutes counted so far.
 */
public class TimeLockConfig {
    private boolean enabled;
    private int duration;
    private int count;

    public static TimeLockConfig fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, TimeLockConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Minutes of use before the lock shows. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDuration() {
        return duration;
    }

    /** Minutes counted so far. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The config as JSON, the form the preferences keep. */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
