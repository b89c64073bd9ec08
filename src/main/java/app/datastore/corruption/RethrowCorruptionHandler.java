package app.datastore.corruption;

import androidx.datastore.core.CorruptionException;

import yd.d_2;

// Does not recover from corrupted data; the exception is passed back to the caller.
public final class RethrowCorruptionHandler<T> implements k0.a_2<T> {
    @Override
    public Object a(CorruptionException exc, d_2<? super T> continuation) throws CorruptionException {
        // Rethrowing the same instance keeps its original message and stack trace.
        throw exc;
    }
}
