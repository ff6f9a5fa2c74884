package com.huawei.mcs.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * The cloud SDK's reader of the service's XML answers: a pull parser over the answer's text, for
 * the parseXml methods of the data classes.
 */
public class XmlReader {

    private final XmlPullParser parser;

    public XmlReader(String xml) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        parser = factory.newPullParser();
        parser.setInput(new StringReader(xml == null ? "" : xml));
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public String getName() {
        return parser.getName();
    }

    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public String nextText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }

    public String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }
}
