package app.logging;

/**
 * Maps one object to another; the result may differ in type.
 */
public interface Transformer {
	Object transform(Object obj);
}
