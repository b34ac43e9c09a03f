package json;

/**
 * The type under which the library versions are registered into a set; JsonRegistry
 * (SwitchDispatcher's default kind) takes that set.
 */
public interface JsonConverter {
}
