package persistence;

/**
 * A step run against the event store: given the database (inside a transaction) or a query's
 * cursor, it gives the step's result.
 */
public interface ResultMapper {
    Object transform(Object input);
}
