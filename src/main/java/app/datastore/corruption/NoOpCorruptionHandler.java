package app.datastore.corruption;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

/**
 * Does nothing to recover: the exception goes back to the caller, as the library's own default does.
 */
public final class NoOpCorruptionHandler<T> implements CorruptionHandler<T> {
    @Override
    public Object handleCorruption(CorruptionException exc, Continuation<? super T> continuation) {
        return new RethrowCorruptionHandler<T>().handleCorruption(exc, continuation);
    }
}
