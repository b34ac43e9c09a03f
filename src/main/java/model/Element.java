package model;

/**
 * Base of the value objects that describe a piece of input for the calendar's text helpers (e.g.
 * EventList, the delimiters to split by).
 */
public abstract class Element {
}
