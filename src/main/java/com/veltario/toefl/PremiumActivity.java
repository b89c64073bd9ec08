/*
 * Sells level packs and a premium unlock through Google Play Billing, and unlocks content only for
 * orders that pass an order-ID whitelist. onCreate binds the views and the SKU-to-button map,
 * starts a Remote Config fetch that replaces the whitelist, then builds the billing client and
 * connects. Once connected, owned purchases are re-checked, and SKU details give each button its
 * title and purchase click handler. New purchases from the listener and owned ones from the query
 * both go through verifyPurchase2. It stores the result in AppSettings and a purchases database,
 * updates the button, logs analytics and acknowledges the purchase.
 */
package com.veltario.toefl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.persistence.AppSettings;
import app.words.WordDatabaseHelper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PremiumActivity extends AppCompatActivity {

    /**
     * This string is the Play SKU queried for premium and its key in buttonsBySku;
     * savePurchaseState matches it in its "premium" case.
     */
    private static String suffixAccessPremium="premium";

    private ImageView crownView;
    private ImageButton closeButton;
    private RelativeLayout waitingScreen;

    private boolean isPromo;
    boolean holidayPromoEnabled;
    /**
     * Reset to false in onCreate and set to true by verifyPurchase2 once a purchase passes the
     * check.
     */
    private boolean purchased;

    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Holds this activity for use inside anonymous callbacks. It is assigned first in onCreate,
     * before any billing callback can read it.
     */
    private Activity activity;

    /* Client for Google Play Billing. */
    BillingClient billingClient;
    /**
     * Maps each SKU string to its button. initButtons fills it, and activateButton,
     * verifyPurchase2 and resetAllButtons read it, so keys must match the queried SKUs exactly.
     */
    private Map<String, Button> buttonsBySku = new HashMap<>();

    /**
     * Counts taps on the crown; the seventh tap triggers the purchase reset in setupListeners.
     */
    int crownTapCount = 0;

    private String promoCode ="";
    /**
     * Starts empty, so until Remote Config loads, isOrderWhitelisted accepts only orders
     * containing "GPA.33". After loading, it is never empty.
     */
    private ArrayList<String> gpaWhiteList = new ArrayList<>();

    private static final String TAG = "toefl.Premium";

    private synchronized void activateButton(final SkuDetails skuDetails) {
        Log.d(TAG, "activateButtons()");

        // The SKU picks which button gets this product's title and handler.
        final String suffix = skuDetails.getSku();

        final Button button = buttonsBySku.get(suffix);
        final String title = skuDetails.getTitle();

        Log.d(TAG, "activateButtons(): button.setText(): " + title);

        // View changes are posted to the UI thread because this is called from the SKU details
        // callback.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        button.setText(title);

                        Log.d(TAG, "activateButtons(): button.setOnClickListener()");

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the Play purchase screen for this SKU. Its outcome arrives
                                // in the listener set in initBillingClient2, not here.
                                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails).build());
                            }
                        });
                    }
                });

    }

    private void queryOwnedProducts() {
        Log.d(TAG, "checkExistProducts()");
        // Get existing list of purchases
        PremiumActivity that = this;
        // Asynchronous; the owned in-app purchases are passed to handleExistingPurchases.
        billingClient.queryPurchasesAsync("inapp", (billingResult, list) -> that.handleExistingPurchases(billingResult, list));
    }

    private void connectToBilling() {
        Log.d(TAG, "connectToGooglePlayBilling()");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "connectToGooglePlayBilling(): onBillingSetupFinished()");
                Log.d(TAG, "connectToGooglePlayBilling(): billingResult.getResponseCode(): " + billingResult.getResponseCode());

                // 0 is the OK response code. On any other setup result neither query runs, so the
                // buttons keep their layout text and get no click handler.
                if (billingResult.getResponseCode() == 0) {
                    queryOwnedProducts();
                    queryProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "connectToGooglePlayBilling(): onBillingServiceDisconnected()");
                // Retry the connection
                connectToBilling();
            }
        });
    }

    private String skuToOrderType(String sku)
    {
        // Maps level SKUs to the short codes used by AppSettings.setLevelPurchased and by the
        // database columns. For example, "access_to_b2" gives "b2" and the column "purchase_b2".
        // The premium SKUs return null and are handled in savePurchaseState.
        switch (sku) {
            case "access_to_a2":
                return "a2";
            case "access_to_b1":
                return "b1";
            case "access_to_b2":
                return "b2";
            case "access_to_c1":
                return "c1";
            case "access_to_c2":
                return "c2";
            case "access_to_my":
                return "my";
            // if matching sku is not found
            default:
                return null;
        }
    }

    private void queryProductDetails() {
        Log.d(TAG, "getProductDetails()");
        // The same seven SKUs that initButtons maps to buttons; only SKUs that Play returns get a
        // title and click handler.
        List<String> skuList = new ArrayList<>();
        skuList.add("access_to_a2");
        skuList.add("access_to_b1");
        skuList.add("access_to_b2");
        skuList.add("access_to_c1");
        skuList.add("access_to_c2");
        skuList.add("access_to_my");
        skuList.add(suffixAccessPremium);

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType("inapp")
                .build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                if (billingResult.getResponseCode() == 0) {
                    if (list != null) {

                        Log.d(TAG, "getProductDetails():      list.size(): " + list.size());

                        for (final SkuDetails skuDetails : list) {
                            activateButton(skuDetails);
                        }
                    }
                }
            }
        });
    }

    private void goToMain() {
        showWaitingScreen(true);

        // MainActivity starts after 500 ms. This activity is not finished here, and the waiting
        // screen stays visible.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(PremiumActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }, 500);
    }


    // Splits the comma-separated list, falling back to "GPA" when nothing is left
    private ArrayList<String> parseWhiteList(String gpaWhiteList) {
        if (gpaWhiteList == null || gpaWhiteList.equals(""))
            gpaWhiteList = "GPA";
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(gpaWhiteList.split(",")));
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
            String item = iterator.next();
            // Blank entries from doubled or trailing commas are dropped; for example, "A,,B" gives
            // A and B.
            if (item.equals(""))
                iterator.remove();
        }

        // Guarantees a non-empty list, so once this has run the "GPA.33" fallback in
        // isOrderWhitelisted is no longer reached.
        if (list.size() == 0) {
            list.add("GPA");
        }
        return list;
    }


    private void initBillingClient2() {
        Log.d(TAG, "initBillingClient()");
        // Pending purchases are enabled. The listener receives the results of the billing flows
        // launched from the buttons.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {
                    Log.d(TAG, "initBillingClient(): onPurchasesUpdated: billingResult.getResponseCode(): " + billingResult.getResponseCode());
                    Log.d(TAG, "initBillingClient(): onPurchasesUpdated:                            list: " + list);

                    if (billingResult.getResponseCode() == 0 && list != null) {
                        // handle updates
                        for (Purchase purchase : list) {
                            Log.d(TAG, "initBillingClient(): onPurchasesUpdated:     purchase.getPurchaseState(): " + purchase.getPurchaseState());
                            Log.d(TAG, "initBillingClient(): onPurchasesUpdated:       purchase.isAcknowledged(): " + purchase.isAcknowledged());

                            // State 1 is PURCHASED. Pending purchases and already acknowledged
                            // ones are skipped here.
                            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                                verifyPurchase2(purchase, false);
                            }
                        }
                    }
                })
                .build();

        // Connects only after billingClient is built, since the connection callbacks run their
        // queries through it.
        connectToBilling();
    }

    private void initButtons() {

        Log.d(TAG, "initButtons()");
        // initialization of view objects
        closeButton = (ImageButton) findViewById(R.id.button_close);
        crownView = (ImageView) findViewById(R.id.crown);

        // Keys are the Play SKU strings, so SKU details and purchases can find their button
        // directly.
        buttonsBySku.put("access_to_a2", (Button) findViewById(R.id.get_it_access_to_a2));
        buttonsBySku.put("access_to_b1", (Button) findViewById(R.id.get_it_access_to_b1));
        buttonsBySku.put("access_to_b2", (Button) findViewById(R.id.get_it_access_to_b2));
        buttonsBySku.put("access_to_c1", (Button) findViewById(R.id.get_it_access_to_c1));
        buttonsBySku.put("access_to_c2", (Button) findViewById(R.id.get_it_access_to_c2));
        buttonsBySku.put("access_to_my", (Button) findViewById(R.id.get_it_access_to_my));
        buttonsBySku.put(suffixAccessPremium, (Button) findViewById(R.id.get_it_premium));
    }

    private void initWaitingScreen() {
        waitingScreen = (RelativeLayout) findViewById(R.id.waiting_screen);
    }

    private boolean isOrderWhitelisted(String order) {
        Log.d(TAG, "isOrderWhite()");
        Log.d(TAG, "isOrderWhite():                order: " + order);
        Log.d(TAG, "isOrderWhite():         gpaWhiteList: " + gpaWhiteList);

        // Matching is by substring: any whitelist entry found anywhere in the order ID accepts it.
        // With the default list holding "GPA", an ID that starts "GPA." passes.
        if (gpaWhiteList != null && gpaWhiteList.size() > 0) {
            for (int i = 0; i < gpaWhiteList.size(); i++) {
                Log.d(TAG, "isOrderWhite():  gpaWhiteList.get(: " + i + "): " + gpaWhiteList.get(i));
                if (order.contains(gpaWhiteList.get(i)))
                    return true;
            }
            return false;
        } else {
            // Reached only while the list is still the initial empty one.
            return order.contains("GPA.33");
        }
    }

    /**
     * Handles the list of purchases the user already owns.
     */
    private void handleExistingPurchases(BillingResult billingResult, List list) {

        Log.d(TAG, "checkExistProducts(): list.size(): " + list.size());
        Log.d(TAG, "checkExistProducts():        list: " + list);

        // An empty owned list clears every stored purchase and re-enables all buttons, so anything
        // no longer owned locks again.
        if (list.size() == 0) {
            Log.d(TAG, "checkExistProducts():         No product");
            resetAllButtons();
        } else {
            List<Purchase> purchaseList = list;

            // A non-empty list re-verifies each owned purchase as restored; SKUs missing from it
            // keep their stored state.
            for (Purchase purchase : purchaseList) {
                Log.d(TAG, "checkExistProducts():     product: " + purchase.getSkus() + ", state: " + purchase.getPurchaseState() + ", order: " + purchase.getOrderId());

                FirebaseCrashlytics.getInstance().log("toefl.Premium: checkExistProducts(): product Exist: " + purchase.getSkus());
                Log.d(TAG, "checkExistProducts():      product Exist: " + purchase.getSkus());
                Log.d(TAG, "checkExistProducts():   isAcknowledged(): " + purchase.isAcknowledged());

                verifyPurchase2(purchase, true);
            }
        }
    }

    private void initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // A minimum fetch interval of 0 asks for fresh values each time. Only a successful
            // fetch activates them and replaces the whitelist; otherwise the current list stays.
            remoteConfig.fetch(0)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                remoteConfig.activate();
                                loadGpaWhiteList();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetAllButtons() {
        for (Map.Entry<String, Button> entry : buttonsBySku.entrySet()) {
            String suffix = entry.getKey();
            Button button = entry.getValue();
            // An empty order ID makes savePurchaseState store not bought and write "empty" in the
            // database.
            savePurchaseState(suffix, "");
            setButtonState(button, suffix, false);
        }
        Toast.makeText(this, "all purchases equal " + null + " since now!", Toast.LENGTH_SHORT).show();
    }

    private synchronized void setButtonState(final Button button, final String suffix, final boolean isPurchased) {

        Log.d(TAG, "setButtonColors:        suffix: " + suffix);

        // Purchased buttons get the disabled background and stop taking clicks; the others get the
        // active background and can buy.
        if (isPurchased) {
            button.setBackground(getResources().getDrawable(R.drawable.button_select_voc_disable));
            Log.d(TAG, "setButtonColors:button.setEnabled(false)");
            button.setEnabled(false);
        } else {
            button.setBackground(activity.getResources().getDrawable(R.drawable.button_select_voc_first));
            Log.d(TAG, "setButtonColors:button.setEnabled(true)");
            button.setEnabled(true);
        }
    }

    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMain();
            }
        });

        // Seven taps on the crown reset all purchases
        crownView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                crownTapCount += 1;
                if(crownTapCount == 7)
                    {
                    // The listener is removed so later taps do nothing; the counter starts over
                    // only when the activity is created again.
                    crownView.setOnClickListener(null);
                    resetAllButtons();
                }
            }
        });

    }

    private void loadGpaWhiteList() {
        // Reads the "gpa_white_list" string from the activated config and splits it into entries.
        gpaWhiteList = parseWhiteList(remoteConfig.getString("gpa_white_list"));
        Log.d(TAG, "setGpaWhiteList(): gpaWhiteList.size(): " + gpaWhiteList.size());
        Log.d(TAG, "setGpaWhiteList():        gpaWhiteList: " + gpaWhiteList);
    }

    private void savePurchaseState(String sku, String orderId){
        String db_key = "";
        // Only a real order unlocks; "" (reset) and "0" (rejected order) lock again
        boolean bought = !orderId.equals("") && !orderId.equals("0");
        // Level SKUs map through skuToOrderType. "premium" and "premium_promo" both set the
        // premium flag but write to separate columns.
        String orderType = skuToOrderType(sku);
        if (orderType != null) {
            AppSettings.settings.setLevelPurchased(this, orderType, bought);
            db_key = "purchase_" + orderType;
        }
        else {
            switch (sku) {
                case "premium":
                    AppSettings.settings.setPremium(this, bought);
                    db_key = "purchase_premium";
                    break;
                case "premium_promo":
                    AppSettings.settings.setPremium(this, bought);
                    db_key = "purchase_premium_promo";
                    break;}
        }
        writePurchaseToDb(db_key, orderId);
    }

    private void writePurchaseToDb(String key, String value) {
        try {
            // Opens the separate purchases database, where all state lives in columns of the
            // single row with _id 0.
            WordDatabaseHelper toeflDatabaseHelper = new WordDatabaseHelper(this, "toefl_purchases.db", 1);
            SQLiteDatabase db = toeflDatabaseHelper.getWritableDatabase();

            Cursor cursor = db.query("purchases",
                    null,
                    "_id = ?",
                    new String[]{Integer.toString(0)},
                    null, null, null);

            // Updates only when that row exists; no row is created here.
            if (cursor.moveToFirst()) {
                ContentValues updatedValues;
                updatedValues = new ContentValues();
                // An empty value is saved as "empty". The column therefore holds an order ID, "0"
                // for a rejected order, or "empty" after a reset.
                if (value.equals("")) {
                    updatedValues.put(key, "empty");
                } else {
                    updatedValues.put(key, value);
                }
                db.update("purchases", updatedValues, "_id = ?",
                        new String[]{Integer.toString(0)});
            }

            cursor.close();
            toeflDatabaseHelper.close();
        } catch (Exception e) {
            // Any database error is only printed, so AppSettings may already show the new state
            // while the database does not.
            e.printStackTrace();
        }
    }

    /**
     * Checks a purchase and unlocks its content when the order is valid.
     *
     * @param purchase
     */

    private synchronized void verifyPurchase2(Purchase purchase, boolean restored) {
        Log.d(TAG, "verifyPurchase()");

        Bundle eventParams = new Bundle();

        // Only the first SKU of the purchase is used, both for storing state and for finding the
        // button.
        String sku = purchase.getSkus().get(0);
        String orderId = purchase.getOrderId();
        boolean isPurchased = purchase.getPurchaseState() == 1;
        boolean isOrderWhite = isOrderWhitelisted(orderId);

        Log.d(TAG, "verifyPurchase(): isPurchased" + isPurchased + ", isOrderWhite: " + isOrderWhite);

        // Both the PURCHASED state and a whitelisted order ID are required; anything else goes to
        // the locking branch below.
        if (isPurchased && isOrderWhite) {
            Log.d(TAG, "verifyPurchase():        purchase.getSkus(): " + purchase.getSkus());

            savePurchaseState(sku, orderId);

            /** Change buttons colors and texts **/
            final Button button = buttonsBySku.get(sku);

            // The button change is posted to the UI thread because this runs from billing
            // callbacks.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            setButtonState(button, sku, true);
                        }
                    });

            /** let person know his achievements **/
            if (!restored) {
                // New purchases are logged to Crashlytics with the day count and thanked with a
                // dialog. Restored ones from handleExistingPurchases only log an analytics event.
                FirebaseCrashlytics.getInstance().log("Purchase successful.");
                FirebaseCrashlytics.getInstance().log("purchase_complete_SKU: " + purchase.getSkus());
                FirebaseCrashlytics.getInstance().log("purchase_complete_State: " + purchase.getPurchaseState());
                FirebaseCrashlytics.getInstance().log("purchase_complete_Payload: " + purchase.getDeveloperPayload());
                FirebaseCrashlytics.getInstance().log("purchase_complete_Order: " + purchase.getOrderId());

                eventParams.putInt("day", AppSettings.settings.getDaysInUse(activity));

                eventParams.putString("sku", purchase.getSkus().get(0));
                eventParams.putString("order", orderId);

                analytics.logEvent("in_app_purchase_sku", eventParams);
                showMessageDialog("Thank you for upgrading your learning plan!");
            } else {
                eventParams.putString("sku", purchase.getSkus().get(0));
                eventParams.putString("order", orderId);
                analytics.logEvent("in_app_purchase_restored", eventParams);
            }

            purchased = true;

            // Acknowledge the purchase.
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // Every verified purchase is acknowledged, restored or new. The toast is shown
            // whatever the response code is.
            billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Toast.makeText(PremiumActivity.this, "Purchase acknowledged", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {

            Log.d(TAG, "verifyPurchase(): in_app_purchase_violence");

            // A rejected order is stored as "0", which savePurchaseState treats as not bought, so
            // the SKU locks.
            savePurchaseState(sku, "0");

            Toast.makeText(activity, "Wrong GPA order", Toast.LENGTH_SHORT).show();

            /** analytics **/
            eventParams.putString("isOrder", orderId + "_" + purchase.getSkus().get(0) + "_" + AppSettings.settings.getUserId(activity));
            analytics.logEvent("in_app_purchase_violence", eventParams);
        }
    }


    void showMessageDialog(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setPositiveButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    protected void showWaitingScreen(boolean visible) {

        // INVISIBLE hides the screen but keeps its layout space.
        if (visible)
            waitingScreen.setVisibility(View.VISIBLE);
        else
            waitingScreen.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        activity = this;
        analytics = FirebaseAnalytics.getInstance(this);

        // Views and the SKU map are set up before billing starts, since billing callbacks look
        // buttons up in buttonsBySku.
        initWaitingScreen();
        initButtons();
        setupListeners();
        // The Remote Config fetch starts before billing connects, but either may finish first.
        // Purchases checked before the fetch completes use the initial empty whitelist.
        initRemoteConfig();

        final Intent intent = getIntent();
        isPromo = intent.getBooleanExtra("isPromo", false);
        holidayPromoEnabled = intent.getBooleanExtra("holiday_promo_enabled", false);
        // Null when the launching intent has no promoCode extra.
        promoCode = intent.getStringExtra("promoCode");

        purchased = false;

        initBillingClient2();
    }

}
