/*
 * Holds one column subscription entry read from an XML response and fills itself from a pull
 * parser positioned inside that entry. parseIntfXml walks the events and copies the text of each
 * known child element into the matching field. It stops at the end tag named by tage and leaves
 * the parser on that tag. Unknown elements are passed over, and a parser or I/O error ends parsing
 * early, keeping whatever fields were already set.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.util.XmlReader;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *微营销栏目管理信息实体
 */
public class SubItemInfo implements Serializable {
    public String itemId; //栏目id
    public String contentId; //节目id

    public String itemName;
    public String pubAccount; //公众帐号
    public String pubAccName; //公众帐号名称
    public String pubAccUrl;  //公众帐号二维码url
    public String subTime;   //订购时间
    public String thumbnailURL;//缩略图url
    public String bigthumbnailURL;//大缩略图url
    public String path; //内容详情路径
    public int    contentType; //内容类型  0-普通内容 1-链接类内容

    /**
     * tage is the enclosing element's name. The loop handles the current event before advancing,
     * so the caller must place the parser on or before the entry's first child.
     */
    public void parseIntfXml(XmlReader parser, String tage) {
        boolean isRun = true;
        while (isRun) {
            try {
                int eventType = parser.getEventType();
                // getName is read for every event; for text events it is null, but it is only
                // dereferenced in the END_TAG branch, where a name is present.
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("itemId".equals(tagName)) {
                            // nextText consumes through the child's end tag, so that END_TAG never
                            // reaches the switch and cannot end the loop early.
                            itemId = parser.nextText();//栏目id
                        }else if ("contentId".equals(tagName)) {
                            contentId = parser.nextText();//节目id
                        } else if ("itemName".equals(tagName)) {
                            itemName = parser.nextText();
                        } else if ("pubAccount".equals(tagName)) {
                            pubAccount = parser.nextText();
                        }else if ("pubAccName".equals(tagName)) {
                            pubAccName = parser.nextText();
                        }else if ("pubAccUrl".equals(tagName)) {
                            pubAccUrl = parser.nextText();
                        }else if ("subTime".equals(tagName)) {
                            subTime = parser.nextText();
                        }else if ("thumbnailURL".equals(tagName)) {
                            thumbnailURL = parser.nextText();
                        }else if ("bigthumbnailURL".equals(tagName)) {
                            bigthumbnailURL = parser.nextText();
                        }else if ("path".equals(tagName)) {
                            path = parser.nextText();
                        }else if ("contentType".equals(tagName)) {
                            // When TransStringUtil.isEmpty passes the type becomes 0. A non-numeric value makes
                            // Integer.valueOf throw NumberFormatException, which is not caught
                            // here and leaves the method.
                            String typeStr=parser.nextText();
                            contentType=TransStringUtil.isEmpty(typeStr)? 0:Integer.valueOf(typeStr);
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // Only the end tag matching tage stops the loop; end tags of unknown
                        // children just lead to the next event.
                        if (tagName.equals(tage))
                            isRun = false;
                        break;
                    }
                    default:
                        break;
                }
                // Leaving here before next() keeps the parser on the closing tag, so the caller
                // continues from there.
                if (!isRun)
                    break;
                parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
