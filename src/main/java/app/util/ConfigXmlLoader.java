/*
 * Reads an XML resource entry by entry and copies the recognised settings into the ProjectData
 * singleton. The parser loop remembers the current element name, collects the text of the key and
 * value children, and on each closing entryTag applies the pair and clears it. A parse or read
 * error is logged and stops the load, and values already applied stay set.
 */
package app.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.almetor.even.monzino.models.common.ProjectData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Fills ProjectData from the defaults XML, so requests have their url without remote config.
 */
public class ConfigXmlLoader {

    public static final String TAG = ConfigXmlLoader.class.getSimpleName();

    /**
     * Reads the key and value of every entryTag element and copies the five known keys (url,
     * servlet_name, typereq, classname, version_classname) into ProjectData; others are ignored.
     */
    public static void loadProjectConfig(Context context, int xmlRes, String entryTag) {
        ProjectData data = ProjectData.getInstance();
        try (XmlResourceParser xml = context.getResources().getXml(xmlRes)) {
            String tag = null;
            String key = null;
            String value = null;
            // getEventType returns the parser's current event, which is START_DOCUMENT for a fresh
            // parser; the loop then steps through events until END_DOCUMENT.
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // The name is held until the next end tag, so only text that directly follows
                    // a key or value start tag is captured.
                    tag = xml.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = xml.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = xml.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    // Key and value are cleared at the end of every entry, so an entry that lacks
                    // its value cannot reuse the value of the previous entry.
                    if (xml.getName().equals(entryTag)) {
                        if (key != null && value != null) {
                            switch (key) {
                                case "url":
                                    data.setUrl(value);
                                    break;
                                case "servlet_name":
                                    data.setServletName(value);
                                    break;
                                case "typereq":
                                    data.setTypereq(value);
                                    break;
                                case "classname":
                                    data.setClassname(value);
                                    break;
                                case "version_classname":
                                    data.setVersionClassname(value);
                                    break;
                            }
                        }
                        key = null;
                        value = null;
                    }
                    // Clearing tag at every end tag keeps whitespace text between elements from
                    // overwriting key or value.
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot read the config XML", e);
        }
    }
}
