package persistence;

/**
 * A store of logged events waiting to be sent; EventDatabase is the one kept in SQLite.
 */
public interface LogStoreBase {
}
