package app.datastore.corruption;

/**
 * Declares no members, so only what the interface itself provides applies.
 */
public final class NoOpCorruptionHandler<T> implements k0.a_2<T> {

}
