/*
 * Describes what to share, read from JSON: a text, an image path and a file path.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class ShareInfo {
    private String filePath;
    private String imagePath;
    private String text;

    /**
     * Returns null when the JSON is malformed, so callers must check the result before reading the
     * paths.
     */
    public static ShareInfo parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, ShareInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getText() {
        return text;
    }
}
