package report;

import check.Payload;

import e2.a_2;

/**
 * A crash report to be sent: its id (tag) and its encoded content.
 */
public final class ColorSelectListener implements a_2 {
    public final String tag;
    public final Payload payload;

    public ColorSelectListener(String tag, Payload payload) {
        this.tag = tag;
        this.payload = payload;
    }
}
