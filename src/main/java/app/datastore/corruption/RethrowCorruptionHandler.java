package app.datastore.corruption;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

// Does not recover from corrupted data; the exception is passed back to the caller.
public final class RethrowCorruptionHandler<T> implements CorruptionHandler<T> {
    @Override
    public Object handleCorruption(CorruptionException exc, Continuation<? super T> continuation) {
        // Rethrowing the same instance keeps its original message and stack trace. The Kotlin
        // interface declares no checked exceptions, so it is thrown the way Kotlin throws it.
        RethrowCorruptionHandler.<RuntimeException>rethrow(exc);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void rethrow(Throwable exc) throws E {
        throw (E) exc;
    }
}
