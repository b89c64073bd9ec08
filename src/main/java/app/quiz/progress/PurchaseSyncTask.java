/*
 * Checks stored purchase codes against a comma-separated list passed in params[0] and sets level
 * and premium flags in AppSettings from the result. It reads the first row of the purchases table:
 * the codes for levels a2, b1, b2, c1, c2 and my, plus two premium codes. Each non-empty code is
 * run through isNewPurchase. A level code that fails clears that level's flag and adds a message
 * to purchaseErrors. Premium is cleared, with a message, only when both premium codes fail.
 */
package app.quiz.progress;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.persistence.AppSettings;
import app.words.WordDatabaseHelper;

public class PurchaseSyncTask extends AsyncTask<String, Void, Void> {
    private Context context;

    /**
     * Messages gathered in doInBackground: one per level whose check fails and one for premium.
     */
    private ArrayList<String> purchaseErrors = new ArrayList<>();

    private Toast toast;

    public PurchaseSyncTask(Context context, Toast toast) {
        this.context = context;
        this.toast = toast;
    }

    /**
     * Returns false for null, "", "empty" or "0", and false when purchase equals any entry of
     * purchases; otherwise true. Example: "x" against {"x", "y"} gives false, and "z" gives true.
     */
    private boolean isNewPurchase(String[] purchases, String purchase) {
        if (purchase == null || purchase.equals("") || purchase.equals("empty") || purchase.equals("0"))
            return false;

        for (String value : purchases) {
            if (value.equals(purchase))
                return false;
        }

        return true;
    }

    @Override
    protected Void doInBackground(String... params) {

        HashMap<String, String> purchases = new HashMap<>();

        String premiumPurchase = "";
        String premiumPromoPurchase = "";

        WordDatabaseHelper purchasesHelper = new WordDatabaseHelper(context,
                "toefl_purchases.db", 1);

        SQLiteDatabase purchasesDb = purchasesHelper.getReadableDatabase();

        Cursor cursor = purchasesDb.query(
                "purchases",
                null,
                null,
                null,
                null,
                null,
                null
        );

        // With no row, the map stays empty and both premium codes stay "", so no flag is changed.
        if (cursor.moveToFirst()) {
            purchases.put("a2", cursor.getString(cursor.getColumnIndex("purchase_a2")));
            purchases.put("b1", cursor.getString(cursor.getColumnIndex("purchase_b1")));
            purchases.put("b2", cursor.getString(cursor.getColumnIndex("purchase_b2")));
            purchases.put("c1", cursor.getString(cursor.getColumnIndex("purchase_c1")));
            purchases.put("c2", cursor.getString(cursor.getColumnIndex("purchase_c2")));
            purchases.put("my", cursor.getString(cursor.getColumnIndex("purchase_my")));

            premiumPurchase = cursor.getString(cursor.getColumnIndex("purchase_premium"));
            premiumPromoPurchase = cursor.getString(cursor.getColumnIndex("purchase_premium_promo"));
        }
        cursor.close();
        purchasesHelper.close();

        // Each stored code is compared with these comma-separated entries exactly as they are,
        // without trimming spaces.
        String[] levelArray = params[0].split(",");

        if (levelArray.length > 0) {
            for (Map.Entry<String, String> entry : purchases.entrySet()) {
                // A null or empty level code is skipped, leaving that level's flag as it was.
                if (entry.getValue() != null && !entry.getValue().equals("")) {
                    if (!isNewPurchase(levelArray, entry.getValue())) {
                        AppSettings.settings.setLevelPurchased(context, entry.getKey(), false);
                        purchaseErrors.add("There is something wrong with your Upgraded " +
                                "access to Level " + entry.getKey().toUpperCase());
                    } else {
                        AppSettings.settings.setLevelPurchased(context, entry.getKey(), true);
                    }
                }
            }

            // Premium is set true if either code passes isNewPurchase, and set false with an error
            // message only when both fail.
            if ((premiumPurchase != null && !premiumPurchase.equals(""))
                    || (premiumPromoPurchase != null && !premiumPromoPurchase.equals(""))) {
                boolean isNewPremium = isNewPurchase(levelArray, premiumPurchase);
                boolean isNewPremiumPromo = isNewPurchase(levelArray, premiumPromoPurchase);

                if (isNewPremium || isNewPremiumPromo) {
                    AppSettings.settings.setPremium(context, true);
                } else {
                    AppSettings.settings.setPremium(context, false);

                    try {
                        if (!premiumPurchase.equals("") || !premiumPromoPurchase.equals(""))
                            purchaseErrors.add("There is something wrong with your Premium access");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
