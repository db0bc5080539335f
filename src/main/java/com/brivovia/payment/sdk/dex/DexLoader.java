package com.brivovia.payment.sdk.dex;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DexLoader {

    /**
     * The version an entry.xml names in the first element's version attribute found, e.g.
     * {@code <entry version="3.5.0.12"/>}; empty when the file is missing or names none.
     */
    public static String getEntryVersion(String entryXmlPath) throws IOException, XmlPullParserException {
        File file = new File(entryXmlPath);
        // A directory also gives "".
        if (!file.isFile()) {
            return "";
        }
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Any element counts, not just the root; the null namespace matches an unprefixed
                // attribute.
                String version = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "version") : null;
                if (version != null) {
                    return version.trim();
                }
            }
        }
        return "";
    }
}
