package instanceid;

/**
 * Client of the push registration service. Its replies are Bundles carrying "registration_id"
 * (or "unregistered") on success and "error" on failure; the continuation that reads a reply turns
 * it into the id or an IOException.
 */
public final class RegistrationClient {
}
