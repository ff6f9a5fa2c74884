/*
 * Holds one subscribed service record and fills itself from a pull parser positioned inside that
 * record. The text of each known child element goes to its field, with subscribeId feeding
 * svcSubId, and the loop ends on the end tag named by tage. The numeric children type and
 * diskVolume are parsed from text, and blank text gives 0. A parser or I/O error stops parsing and
 * keeps the fields read so far.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.huawei.mcs.util.XmlReader;
import com.huawei.tep.utils.TextUtil;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务实体
 */
public class SubSvcInfo implements Serializable {

    // 服务实例ID
    public String svcSubId;

    // Biz服务产品订购编码
    public String productId;

    // type=1 磅数内容 2永久
    public int type;

    //磅数容量
    public long diskVolume;

    // 服务名称
    public String serviceName;

    // 标准价
    public String originalPrice;

    //订购时间
    public String createDate;

    //开始时间
    public String startDate;

    //结束时间
    public String endDate;

    /**
     * Handles the current event before each advance. It returns with the parser on the closing tag
     * of tage, or at the failing position after an exception.
     */
    public void parseIntfXml(XmlReader parser, String tage) {
        boolean isRun = true;
        while (isRun) {
            try {
                int eventType = parser.getEventType();
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("subscribeId".equals(tagName)) {
                            // The XML element is subscribeId, while the field is svcSubId.
                            svcSubId = parser.nextText();
                        } else if ("productId".equals(tagName)) {
                            productId = parser.nextText();
                        } else if ("type".equals(tagName)) {
                            String tempStr = parser.nextText();
                            // Numeric text that does not parse throws NumberFormatException out of
                            // this method. Only the TextUtil.isBlank check maps input to 0.
                            type = TextUtil.isBlank(tempStr) ? 0 : Integer.parseInt(tempStr);
                        } else if ("diskVolume".equals(tagName)) {
                            String tempStr = parser.nextText();
                            // Blank text follows the same rule as type. Non-numeric text, or a
                            // value beyond long range, throws NumberFormatException out of the
                            // method, since only XmlPullParserException and IOException are
                            // caught.
                            diskVolume = TextUtil.isBlank(tempStr) ? 0L : Long.parseLong(tempStr);
                        } else if ("serviceName".equals(tagName)) {
                            serviceName = parser.nextText();
                        } else if ("originalPrice".equals(tagName)) {
                            originalPrice = parser.nextText();
                        }else if ("createDate".equals(tagName)) {
                            createDate = parser.nextText();
                        }else if ("startDate".equals(tagName)) {
                            startDate = parser.nextText();
                        }else if ("endDate".equals(tagName)) {
                            endDate = parser.nextText();
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // Children read with nextText never reach this branch, because nextText
                        // has already consumed their end tags.
                        if (tagName.equals(tage))
                            isRun = false;
                        break;
                    }
                    default:
                        break;
                }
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
