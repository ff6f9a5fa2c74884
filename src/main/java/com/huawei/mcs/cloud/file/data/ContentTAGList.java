/*
 * Holds the tag list of a content entry: a length attribute plus its item entries. ContentInfo
 * calls parseXml while the parser is on the contentTAGList start tag, and each item element is
 * handed to a new Item that parses itself from the same parser.
 */
package com.huawei.mcs.cloud.file.data;

import com.huawei.tep.utils.TextUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ContentTAGList.
 */
@Root(name = "contentTAGList", strict = false)
public class ContentTAGList implements Serializable
{
    @Attribute(name = "length")
    public int length;
    @ElementList(entry = "item", inline = true, required = false)
    public List<Item> list;

    @Override
    public String toString()
    {
        return "ContentTAGList [length=" + length + ", list=" + list + "]";
    }

    public void parseXml(com.huawei.mcs.util.XmlReader parser, String part) throws XmlPullParserException, IOException
    {
        boolean flag = true;
        String name = "";
        while (flag)
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("contentTAGList".equals(name))
                    {
                        // Read from the start tag's attributes with no namespace; a blank value
                        // keeps the prior length, and the number is not compared with how many
                        // items are added.
                        String temp = parser.getAttributeValue(null, "length");
                        if (!TextUtil.isBlank(temp))
                            length = Integer.parseInt(temp);
                        // A new list replaces any earlier one each time this start tag is seen,
                        // and it has to exist before the first item arrives.
                        list = new ArrayList<Item>();
                    }
                    else if ("item".equals(name))
                    {
                        // The Item is added before it parses, so it stays in the list even if its
                        // parse throws.
                        Item item = new Item();
                        list.add(item);
                        item.parseXml(parser, name);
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
