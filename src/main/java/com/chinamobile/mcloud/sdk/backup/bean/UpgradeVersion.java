/*
 * Carries one upgrade offer and converts it to and from a single string. The string holds eight
 * fields joined by #@#, in the order name, version, description, url, size, md5, forceupdate,
 * updateMode, and encode and decode must keep that order in step. isForceVersion treats only the
 * exact text "1" as forced. equalsByVersionCode compares version strings ignoring case.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import java.io.Serializable;

public class UpgradeVersion implements Serializable {

    private static final long serialVersionUID = 2122263867375508306L;
    
    public String name;
    public String version;
    public String description;
    public String url;
    public String size;
    public String md5;
    public String forceupdate;
    public String updateMode;
    
    private static final String Delimiter = "#@#";

    public static UpgradeVersion decode(String value) {
        UpgradeVersion UpgradeVersionCache = null;
        try {
            // Null or empty input returns null. Fewer than eight fields makes the array access
            // throw, which is caught and also gives null. The trailing delimiter written by encode
            // leaves an empty last element, which split drops, so an encoded value decodes to
            // eight fields.
            if (value != null && value.length() > 0) {
                // split takes a regular expression; the delimiter has no special characters, so it
                // matches literally.
                String[] strArray = value.split(Delimiter);
                if (strArray != null) {
                    int  i = 0;
                    UpgradeVersionCache = new UpgradeVersion();
                    UpgradeVersionCache.name = strArray[i++];
                    UpgradeVersionCache.version = strArray[i++];
                    UpgradeVersionCache.description = strArray[i++];
                    UpgradeVersionCache.url = strArray[i++];
                    UpgradeVersionCache.size = strArray[i++];
                    UpgradeVersionCache.md5 = strArray[i++];
                    UpgradeVersionCache.forceupdate = strArray[i++];
                    UpgradeVersionCache.updateMode = strArray[i++];
                }
            }
        } catch (Exception e) {
            UpgradeVersionCache = null;
        }
        return UpgradeVersionCache;
    }

    public static String encode(UpgradeVersion UpgradeVersionCache) {
        StringBuilder buffer = null;
        if (null != UpgradeVersionCache) {
            buffer = new StringBuilder();
            // StringBuilder writes a null field as the text "null", and decode reads it back as
            // that string, not as null.
            buffer.append(UpgradeVersionCache.name).append(Delimiter)
            .append(UpgradeVersionCache.version).append(Delimiter).append(UpgradeVersionCache.description)
            .append(Delimiter).append(UpgradeVersionCache.url).append(Delimiter).append(UpgradeVersionCache.size).
            append(Delimiter).append(UpgradeVersionCache.md5).append(Delimiter).append(UpgradeVersionCache.forceupdate)
            .append(Delimiter).append(UpgradeVersionCache.updateMode).append(Delimiter);
            return buffer.toString();
        } else {
            return null;
        }
    }


    /**
     * 判断是否强制更新
     * 
     * @param verison
     * @return
     */
    public static boolean isForceVersion(UpgradeVersion verison) {
        if(verison!=null && verison.forceupdate!=null ) {
            return verison.forceupdate.equals("1");
        }
        return false;
    }
    
    public  boolean equalsByVersionCode(UpgradeVersion other) {
        if(other !=null) {
            // this.version must be non-null; a null other.version makes equalsIgnoreCase return
            // false.
            return this.version.equalsIgnoreCase(other.version);
        }
       
        return false;
    }
    
   

    @Override
    public String toString() {
        return "UpgradeVersion{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", size='" + size + '\'' +
                ", md5='" + md5 + '\'' +
                ", forceupdate='" + forceupdate + '\'' +
                ", updateMode='" + updateMode + '\'' +
                '}';
    }

}
