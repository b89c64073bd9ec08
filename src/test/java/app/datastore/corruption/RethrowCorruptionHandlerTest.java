/*
 * Checks that RethrowCorruptionHandler throws back the very CorruptionException it was given.
 */
package app.datastore.corruption;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import androidx.datastore.core.CorruptionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RethrowCorruptionHandlerTest {

    @Test
    public void passesTheExceptionBack() {
        CorruptionException corruption = new CorruptionException("bad file", null);
        try {
            // fail() throws an AssertionError, which catch (Exception) does not catch, so the test
            // fails if handleCorruption returns. assertSame rejects a wrapped or copied exception.
            new RethrowCorruptionHandler<String>().handleCorruption(corruption, null);
            fail();
        } catch (Exception e) {
            assertSame(corruption, e);
        }
    }
}
