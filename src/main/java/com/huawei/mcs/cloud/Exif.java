/*
 * Holds a picture's creation time. It can read that time from a pull-parser stream, write it back
 * as a small exif XML fragment, and check its digit count. Both pack and isValidTime first reduce
 * the time to its digits.
 */
package com.huawei.mcs.cloud;

import android.support.annotation.NonNull;

import com.huawei.mcs.core.request.McsInput;
import com.huawei.mcs.base.constant.McsException;

import java.io.IOException;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * picture exif.
 */
@Root(name = "exif", strict = false)
public class Exif extends McsInput implements Serializable
{
    /**
     * Kept as received; separators are stripped only when the value is packed or checked.
     */
    @Element(name = "createTime", required = false)
    public String createTime;

    /**
     * time length
     */
    private static final int TIME_LENGTH = 14;

    // Keeps only the digits of the time.
    @NonNull
    private static String adjustTime(@NonNull String createTime)
    {
        // Removes every non-digit, so "12-34 56:78" becomes "12345678".
        return createTime.replaceAll("[^0-9]", "").trim();
    }

    /**
     * True only when exactly TIME_LENGTH (14) digits remain; the example above leaves 8 and fails.
     */
    public static boolean isValidTime(@NonNull String createTime)
    {
        return TIME_LENGTH == adjustTime((createTime)).length();
    }

    @Override
    public String pack() throws McsException
    {
        checkInput();
        StringBuilder no = new StringBuilder();

        no.append("<exif>");
        // createTime must be non-null here, because adjustTime calls replaceAll on it; since only
        // digits remain, the value needs no XML escaping.
        no.append("<createTime>").append(adjustTime(createTime)).append("</createTime>");

        no.append("</exif>");

        return no.toString();
    }

    private void checkInput() throws McsException
    {

    }

    /**
     * Starts at the current event and returns with the parser left on the end tag named part, so
     * the caller's next() moves past it.
     */
    public void parseXml(com.huawei.mcs.util.XmlReader parser, String part) throws XmlPullParserException, IOException
    {
        boolean flag = true;
        while (flag)
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("createTime".equals(name))
                        createTime = parser.nextText();
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(part))
                        flag = false;
                    break;
            }
            if (flag)
                parser.next();
        }
    }

    @Override
    public String toString()
    {
        return "Exif [createTime=" + createTime + "]";
    }
}
