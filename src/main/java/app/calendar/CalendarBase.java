/*
 * Empty abstract subclass of CommonUtils that gives the calendar package a shared base type.
 */
package app.calendar;

import app.check.CommonUtils;

public abstract class CalendarBase extends CommonUtils {
}
