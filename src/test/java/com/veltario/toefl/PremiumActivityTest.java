/*
 * Tests PremiumActivity's purchase handling against a BillingClient whose purchases tests can add
 * and clear, with a remote config default holding the order white-list value. The whitelisted
 * order begins with that value and the other order does not. Only the first unlocks its level, has
 * its order id stored in the purchases database, disables its button and is acknowledged. stored
 * reads one column of the purchases row, and acknowledged checks the first queried purchase. Other
 * tests cover the seven-tap crown reset and the close button.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import app.persistence.AppSettings;
import app.words.WordDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    /**
     * Begins with the white-list value set in setUp.
     */
    private static final String WHITE_ORDER = "GPA.3301-2345-6789-01234";
    /**
     * All seven purchase buttons: five levels, "my" and premium.
     */
    private static final int[] SKU_BUTTONS = {R.id.get_it_access_to_a2, R.id.get_it_access_to_b1,
            R.id.get_it_access_to_b2, R.id.get_it_access_to_c1, R.id.get_it_access_to_c2,
            R.id.get_it_access_to_my, R.id.get_it_premium};

    @Before
    public void setUp() {
        AppSettings.settings = new AppSettings();
        // Purchases added for tests would otherwise carry over into later tests.
        BillingClient.clearPurchasesForTest();
        // The activity checks purchase order ids against this default value.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.<String, Object>singletonMap("gpa_white_list", "GPA.33"));
    }

    private PremiumActivity start() {
        return Robolectric.buildActivity(PremiumActivity.class).setup().get();
    }

    /**
     * Reads one column of row _id 0 in the purchases table; each level has a purchase_<level>
     * column holding the stored order id, or "empty" after a reset.
     */
    private static String stored(Context context, String column) {
        WordDatabaseHelper helper = new WordDatabaseHelper(context, "toefl_purchases.db", 1);
        Cursor cursor = helper.getReadableDatabase().query("purchases", new String[]{column}, "_id = 0",
                null, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        helper.close();
        return value;
    }

    /**
     * A one-element array lets the lambda write the result; because it is read straight after the
     * call, the callback must have run before queryPurchasesAsync returns, or false is returned.
     */
    private static boolean acknowledged(Context context) {
        final boolean[] result = {false};
        BillingClient.newBuilder(context).build().queryPurchasesAsync(BillingClient.SkuType.INAPP,
                (billingResult, purchases) -> result[0] = purchases.get(0).isAcknowledged());
        return result[0];
    }

    @Test
    public void unpaidShowsEnabledSkuButtonsAndUnlocksNothing() {
        PremiumActivity activity = start();
        for (int id : SKU_BUTTONS) {
            Button button = activity.findViewById(id);
            assertTrue(button.isEnabled());
            assertTrue(button.hasOnClickListeners());
        }
        assertEquals("Access to b1", ((Button) activity.findViewById(R.id.get_it_access_to_b1)).getText().toString());
        assertFalse(AppSettings.settings.hasLevelAccess(activity, "b1"));
        assertFalse(AppSettings.settings.isPremium(activity));
    }

    @Test
    public void whitelistedPurchaseUnlocksItsLevelAndIsAcknowledged() {
        BillingClient.addPurchaseForTest(WHITE_ORDER, "access_to_b1", "token-b1");
        PremiumActivity activity = start();
        assertTrue(AppSettings.settings.hasLevelAccess(activity, "b1"));
        assertFalse(AppSettings.settings.hasLevelAccess(activity, "c1"));
        // Once b1 is unlocked, its purchase button is disabled.
        assertFalse(activity.findViewById(R.id.get_it_access_to_b1).isEnabled());
        assertEquals(WHITE_ORDER, stored(activity, "purchase_b1"));
        assertTrue(acknowledged(activity));
    }

    @Test
    public void orderOutsideWhitelistUnlocksNothing() {
        BillingClient.addPurchaseForTest("12999763169054705758.1371079406387615", "premium", "token-p");
        PremiumActivity activity = start();
        assertFalse(AppSettings.settings.isPremium(activity));
        assertFalse(AppSettings.settings.hasLevelAccess(activity, "b1"));
        // The premium button stays enabled and the purchase is not acknowledged, so it is neither
        // used nor confirmed.
        assertTrue(activity.findViewById(R.id.get_it_premium).isEnabled());
        assertFalse(acknowledged(activity));
    }

    @Test
    public void sevenCrownTapsResetStoredPurchases() {
        BillingClient.addPurchaseForTest(WHITE_ORDER, "access_to_c2", "token-c2");
        PremiumActivity activity = start();
        // Six taps leave the stored purchase in place; only the seventh resets it, writing "empty"
        // and enabling the button again.
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.crown).performClick();
        }
        assertTrue(AppSettings.settings.hasLevelAccess(activity, "c2"));
        activity.findViewById(R.id.crown).performClick();
        assertFalse(AppSettings.settings.hasLevelAccess(activity, "c2"));
        assertEquals("empty", stored(activity, "purchase_c2"));
        assertTrue(activity.findViewById(R.id.get_it_access_to_c2).isEnabled());
    }

    @Test
    public void closeReturnsToMain() {
        PremiumActivity activity = start();
        activity.findViewById(R.id.button_close).performClick();
        // Idling half a second lets any delayed work from the click run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
