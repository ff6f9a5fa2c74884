package com.chinamobile.mcloud.sdk.base.util;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

/**
 * XML of the SDK's requests and answers, through Simple XML's annotations on the beans.
 */
public class XmlUtil {

    private static final String TAG = "XmlUtil";

    private XmlUtil() {
    }

    /**
     * The XML of a bean, or null when it can't be written.
     */
    public static String Object2XmlString(Object object) {
        if (object == null) {
            return null;
        }
        Serializer serializer = new Persister();
        StringWriter writer = new StringWriter();
        try {
            serializer.write(object, writer);
        } catch (Exception e) {
            Logger.e(TAG, "Object2XmlString failed: " + e.getMessage());
            return null;
        }
        return writer.toString();
    }

    /**
     * The bean read from XML (unknown elements are skipped), or null when it can't be read.
     */
    public static <T> T xml2Object(String xml, Class<T> clazz) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        Serializer serializer = new Persister();
        try {
            return serializer.read(clazz, xml, false);
        } catch (Exception e) {
            Logger.e(TAG, "xml2Object failed: " + e.getMessage());
            return null;
        }
    }
}
