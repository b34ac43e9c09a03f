package app.logging;

public interface Describer {
	String format(Object obj);
}
