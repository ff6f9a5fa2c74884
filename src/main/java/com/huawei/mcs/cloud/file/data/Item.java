/*
 * Holds the text of one tag entry, filled from a pull-parser stream while ContentTAGList walks its
 * item elements.
 */
package com.huawei.mcs.cloud.file.data;

import java.io.IOException;
import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Item.
 */
@Root(name = "item", strict = false)
public class Item implements Serializable
{
    @Element(name = "item", required = false)
    public String item;

    @Override
    public String toString()
    {
        return "Item [item=" + item + "]";
    }

    /**
     * Reads the text of an item start tag into item, and stops without advancing once the current
     * event is an end tag named part; next() passes over any other event.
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
                    if ("item".equals(name))
                    {
                        item = parser.nextText();
                    }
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

}
