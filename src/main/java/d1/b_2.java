package d1;

/**
 * A piece of work that must run while holding the event store's guard; g runs it and gives its
 * result.
 */
public interface b_2 {
    Object g();
}
