/*
 * Holds the metadata of one stored content entry, filled either through the Simple XML annotations
 * or through parseXml, which walks a pull-parser stream by hand. parseXml dispatches each start
 * tag by name to one field, converts numeric text, and leaves fields whose tags are absent or
 * blank unchanged. The contentTAGList and exif children go to new ContentTAGList and Exif objects
 * that read from the same parser. Those objects return on their own end tag, after which this loop
 * resumes.
 */
package com.huawei.mcs.cloud.file.data;

import com.huawei.mcs.cloud.Exif;
import com.huawei.tep.utils.TextUtil;

import java.io.IOException;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ContentInfo.
 */
@Root(name = "contentInfo", strict = false)
public class ContentInfo implements Serializable
{
    /**
     * Every element is optional in the Simple XML mapping, so a missing element leaves the Java
     * default: null for strings, 0 for numbers, false for isShared.
     */
    @Element(name = "contentID", required = false)
    public String contentID;
    @Element(name = "contentName", required = false)
    public String contentName;
    @Element(name = "contentSuffix", required = false)
    public String contentSuffix;
    @Element(name = "contentSize", required = false)
    public long contentSize;
    @Element(name = "contentDesc", required = false)
    public String contentDesc;
    @Element(name = "isShared", required = false)
    public boolean isShared;
    @Element(name = "contentType", required = false)
    public int contentType;
    @Element(name = "contentOrigin", required = false)
    public int contentOrigin;
    @Element(name = "updateTime", required = false)
    public String updateTime;
    @Element(name = "commentCount", required = false)
    public int commentCount;
    @Element(name = "thumbnailURL", required = false)
    public String thumbnailURL;
    @Element(name = "bigthumbnailURL", required = false)
    public String bigthumbnailURL;
    @Element(name = "presentURL", required = false)
    public String presentURL;
    @Element(name = "presentLURL", required = false)
    public String presentLURL;
    @Element(name = "presentHURL", required = false)
    public String presentHURL;
    @Element(name = "shareDoneeCount", required = false)
    public int shareDoneeCount;
    @Element(name = "safestate", required = false)
    public int safestate;
    @Element(name = "transferstate", required = false)
    public int transferstate;
    @Element(name = "isFocusContent", required = false)
    public int isFocusContent;
    @Element(name = "updateShareTime", required = false)
    public String updateShareTime;
    @Element(name = "uploadTime", required = false)
    public String uploadTime;
    /**
     * The annotation expects the tag EtagOprType, while parseXml matches eTagOprType ignoring
     * case, so both spellings fill this field there.
     */
    @Element(name = "EtagOprType", required = false)
    public int eTagOprType;
    @Element(name = "openType", required = false)
    public int openType;
    @Element(name = "auditResult", required = false)
    public int auditResult;
    @Element(name = "parentCatalogId", required = false)
    public String parentCatalogId;
    @Element(name = "channel", required = false)
    public String channel;
    @Element(name = "geoLocFlag", required = false)
    public String geoLocFlag;
    @Element(name = "digest", required = false)
    public String digest;
    @Element(name = "modifierNickName", required = false)
    public String modifierNickName;
    @Element(name = "version", required = false)
    public String version;
    /**
     * fileEtag and fileVersion are longs and are parsed with Long.parseLong, so values beyond the
     * int range are accepted for them.
     */
    @Element(name = "fileEtag", required = false)
    public long fileEtag;
    @Element(name = "fileVersion", required = false)
    public long fileVersion;
    @Element(name = "tombstoned", required = false)
    public int tombstoned;
    @Element(name = "proxyID", required = false)
    public String proxyID;
    @Element(name = "moved", required = false)
    public int moved;
    @Element(name = "midthumbnailURL", required = false)
    public String midthumbnailURL;
    @Element(name = "owner", required = false)
    public String owner;
    @Element(name = "modifier", required = false)
    public String modifier;
    @Element(name = "shareType", required = false)
    public int shareType;
    /**
     * Both nested objects are created fresh by parseXml only when their start tag appears, so on a
     * new object they stay null when the tag is absent.
     */
    @Element(name = "contentTAGList", required = false)
    public ContentTAGList contentTAGList;
    @Element(name = "exif", required = false)
    public Exif exif;
    @Element(name = "localPath", required = false)
    public String localPath;

    @Override
    public String toString()
    {
        // Concatenates field values, with null strings printed as "null"; presentLURL,
        // presentHURL, modifierNickName, contentTAGList, exif and localPath do not appear in the
        // text.
        return "ContentInfo [contentID=" + contentID + ", contentName=" + contentName + ", contentSuffix="
                + contentSuffix + ", contentSize=" + contentSize + ", contentDesc=" + contentDesc + ", isShared="
                + isShared + ", contentType=" + contentType + ", contentOrigin=" + contentOrigin + ", updateTime="
                + updateTime + ", commentCount=" + commentCount + ", thumbnailURL=" + thumbnailURL
                + ", bigthumbnailURL=" + bigthumbnailURL + ", presentURL=" + presentURL + ", shareDoneeCount="
                + shareDoneeCount + ", safestate=" + safestate + ", transferstate=" + transferstate
                + ", isFocusContent=" + isFocusContent + ", updateShareTime=" + updateShareTime + ", uploadTime="
                + uploadTime + ", ETagOprType=" + eTagOprType + ", openType=" + openType + ", auditResult="
                + auditResult + ", parentCatalogId=" + parentCatalogId + ", channel=" + channel + ", geoLocFlag="
                + geoLocFlag + ", digest=" + digest + ", version=" + version + ", fileEtag=" + fileEtag
                + ", fileVersion=" + fileVersion + ", tombstoned=" + tombstoned + ", proxyID=" + proxyID + ", moved="
                + moved + ", midthumbnailURL=" + midthumbnailURL + ", owner=" + owner + ", modifier=" + modifier
                + ", shareType=" + shareType + ", extInfo=]";
    }

    /**
     * Processes events from the current one onward and stops on the first end tag whose name
     * equals part, leaving the parser on it. Tag names are compared case-sensitively except
     * eTagOprType. Because matching is by name alone, a known tag nested inside an unrecognised
     * element still sets its field, while tags with no branch are passed over by next().
     */
    public void parseXml(com.huawei.mcs.util.XmlReader parser, String part) throws XmlPullParserException, IOException
    {
        boolean flag = true;
        String name = "";
        // The loop has no end-of-document check: it ends only when an end tag named part becomes
        // the current event, or when the parser or a number conversion throws.
        while (flag)
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("contentID".equals(name))
                        this.contentID = parser.nextText();
                    else if ("contentName".equals(name))
                        this.contentName = parser.nextText();
                    else if ("contentSuffix".equals(name))
                        this.contentSuffix = parser.nextText();
                    else if ("contentSize".equals(name))
                    {
                        String temp = parser.nextText();
                        // When TextUtil.isBlank(temp) is true the field keeps its prior value. Otherwise
                        // parseLong throws NumberFormatException on non-digit text or on a value
                        // outside the long range. That exception is unchecked, so it leaves this
                        // method with the fields read so far already set.
                        if (!TextUtil.isBlank(temp))
                            this.contentSize = Long.parseLong(temp);
                    }
                    else if ("contentDesc".equals(name))
                        this.contentDesc = parser.nextText();
                    else if ("isShared".equals(name))
                    {
                        // Only a case-insensitive "true" sets the flag; "false", "1" or blank text
                        // leave it as it was, so a reused object keeps an earlier true.
                        String temp = parser.nextText();
                        if ("true".equalsIgnoreCase(temp))
                            this.isShared = true;
                    }
                    else if ("contentType".equals(name))
                    {
                        // Same blank rule as contentSize, but Integer.parseInt throws
                        // NumberFormatException for text outside the int range, such as
                        // 2147483648, which contentSize would accept.
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.contentType = Integer.parseInt(temp);
                    }
                    else if ("contentOrigin".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.contentOrigin = Integer.parseInt(temp);
                    }
                    else if ("updateTime".equals(name))
                        this.updateTime = parser.nextText();
                    else if ("commentCount".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.commentCount = Integer.parseInt(temp);
                    }
                    else if ("thumbnailURL".equals(name))
                        this.thumbnailURL = parser.nextText();
                    else if ("bigthumbnailURL".equals(name))
                        this.bigthumbnailURL = parser.nextText();
                    else if ("presentURL".equals(name))
                        this.presentURL = parser.nextText();
                    else if ("presentLURL".equals(name))
                        this.presentLURL = parser.nextText();
                    else if ("presentHURL".equals(name))
                        this.presentHURL = parser.nextText();
                    else if ("shareDoneeCount".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.shareDoneeCount = Integer.parseInt(temp);
                    }
                    else if ("safestate".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.safestate = Integer.parseInt(temp);
                    }
                    else if ("transferstate".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.transferstate = Integer.parseInt(temp);
                    }
                    else if ("isFocusContent".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.isFocusContent = Integer.parseInt(temp);
                    }
                    else if ("updateShareTime".equals(name))
                        this.updateShareTime = parser.nextText();
                    else if ("uploadTime".equals(name))
                        this.uploadTime = parser.nextText();
                    else if ("eTagOprType".equalsIgnoreCase(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.eTagOprType = Integer.parseInt(temp);
                    }
                    else if ("openType".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.openType = Integer.parseInt(temp);
                    }
                    else if ("auditResult".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.auditResult = Integer.parseInt(temp);
                    }
                    else if ("parentCatalogId".equals(name))
                        this.parentCatalogId = parser.nextText();
                    else if ("channel".equals(name))
                        this.channel = parser.nextText();
                    else if ("geoLocFlag".equals(name))
                        this.geoLocFlag = parser.nextText();
                    else if ("digest".equals(name))
                        this.digest = parser.nextText();
                    else if ("version".equals(name))
                        this.version = parser.nextText();
                    else if ("fileEtag".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.fileEtag = Long.parseLong(temp);
                    }
                    else if ("fileVersion".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.fileVersion = Long.parseLong(temp);
                    }
                    else if ("tombstoned".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.tombstoned = Integer.parseInt(temp);
                    }
                    else if ("proxyID".equals(name))
                        this.proxyID = parser.nextText();
                    else if ("moved".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.moved = Integer.parseInt(temp);
                    }
                    else if ("midthumbnailURL".equals(name))
                        this.midthumbnailURL = parser.nextText();
                    else if ("owner".equals(name))
                        this.owner = parser.nextText();
                    else if ("modifier".equals(name))
                        this.modifier = parser.nextText();
                    else if ("shareType".equals(name))
                    {
                        String temp = parser.nextText();
                        if (!TextUtil.isBlank(temp))
                            this.shareType = Integer.parseInt(temp);
                    }
                    else if ("contentTAGList".equals(name))
                    {
                        // The parser is still on the contentTAGList start tag when this call
                        // begins, which is where ContentTAGList reads its length attribute and
                        // creates its list, so no text is read here before the call.
                        this.contentTAGList = new ContentTAGList();
                        contentTAGList.parseXml(parser, name);
                    }
                    else if ("exif".equals(name))
                    {
                        // A new Exif replaces any earlier one; its parseXml consumes the exif
                        // children up to the exif end tag, so createTime never reaches the
                        // branches of this loop.
                        this.exif = new Exif();
                        exif.parseXml(parser, name);
                    }
                    else if ("localPath".equals(name))
                    {
                        this.localPath = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Any end tag other than part, including those of the fields read above, is
                    // ignored.
                    if (parser.getName().equals(part))
                        flag = false;
                    break;
            }
            // Skipping next() once part's end tag is reached leaves the parser on that tag for the
            // caller, just as this loop expects of ContentTAGList and Exif when they return.
            if (flag)
                parser.next();
        }
    }
}
