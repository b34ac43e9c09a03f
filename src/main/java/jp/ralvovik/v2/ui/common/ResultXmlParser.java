/*
 * Turns XML dictionaries into lists of setting or theme records with a pull parser: each closing
 * dict tag ends one record, which is added unless an equal one is already in the list.
 * parseSettings reads a raw resource and takes the value from integer elements and the label from
 * string elements; parseTheme reads an asset file and assigns string elements by their position.
 * Neither method throws: any exception is logged and the records collected so far are returned,
 * and the input stream is closed in finally.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.ralvovik.v2.theme.ThemeInfo;

import org.xmlpull.v1.XmlPullParser;

public class ResultXmlParser {
    private static final String TAG = "ResultXmlParser";

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private ResultXmlParser() {
    };

    public static ArrayList<SettingDictionary> parseSettings(Context context, int resourceId) {
        ArrayList<SettingDictionary> results = new ArrayList<SettingDictionary>();

        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resourceId);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            // One record is filled across the tags of a dict; a repeated integer or string tag
            // within the same dict overwrites the earlier value.
            SettingDictionary current = new SettingDictionary();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:

                    String tag = parser.getName();
                    if ("integer".equals(tag)) {
                        // nextText consumes the element text and its end tag, so the END_TAG case
                        // below never sees integer or string closings.
                        current.setValue(parser.nextText());
                    } else if ("string".equals(tag)) {
                        current.setLabel(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:

                    if ("dict".equals(parser.getName())) {
                        // Duplicate detection uses SettingDictionary's equals; without an override
                        // only the same instance would match.
                        if (!results.contains(current)) {
                            results.add(current);
                        }
                        current = new SettingDictionary();
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // For example, malformed XML after the second dict still returns the first two
            // records.
            Log.w(TAG, "parseSettings exception" + e.getMessage());
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return results;
    }

    public static ArrayList<ThemeInfo> parseTheme(Context context, String path) {
        ArrayList<ThemeInfo> results = new ArrayList<ThemeInfo>();
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");

            // xpp is the same parser object under a second name.
            XmlPullParser xpp = parser;
            int eventType = xpp.getEventType();
            ThemeInfo current = new ThemeInfo();
            // Position of the next string element within the current dict; reset to 0 at each dict
            // end.
            int count = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:

                    String tag = parser.getName();
                    if ("string".equals(tag)) {
                        // Example: a dict with three strings sets id, name and text font, leaving
                        // bold and number fonts unset; a sixth or later string is counted but its
                        // text is not read.
                        switch (count) {
                        case 0:
                            current.setId(parser.nextText());
                            break;
                        case 1:
                            current.setName(parser.nextText());
                            break;
                        case 2:
                            current.setTextFontName(parser.nextText());
                            break;
                        case 3:
                            current.setBoldFontName(parser.nextText());
                            break;
                        case 4:
                            current.setNumberFontName(parser.nextText());
                            break;
                        }
                        count++;
                    }
                    break;
                case XmlPullParser.END_TAG:

                    if ("dict".equals(parser.getName())) {
                        if (!results.contains(current)) {
                            results.add(current);
                        }
                        current = new ThemeInfo();
                        count = 0;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                }
                eventType = xpp.next();
            }
        } catch (final Exception e) {
            Log.w(TAG, e.getMessage());
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return results;
    }
}
