package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltario.toefl.R;

/**
 * The spelling lesson's hints: a row of free tips (the count given) and a row of paid tips (the
 * stored count) inside tipsArea. A tip is spent by removing its view.
 */
public class TipsManager {
    private final Context context;
    private final LinearLayout freeTipsArea;
    private final LinearLayout paidTipsArea;

    public TipsManager(Context context, LinearLayout tipsArea, int maxTips) {
        this.context = context;
        tipsArea.removeAllViews();
        freeTipsArea = addRow(tipsArea, maxTips, R.drawable.ic_tip_free);
        paidTipsArea = addRow(tipsArea, prefs().getInt("paid_tips", 0), R.drawable.ic_tip_paid);
    }

    private LinearLayout addRow(LinearLayout tipsArea, int count, int drawable) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < count; i++) {
            ImageView tip = new ImageView(context);
            tip.setImageResource(drawable);
            row.addView(tip);
        }
        tipsArea.addView(row);
        return row;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("tips_manager", Context.MODE_PRIVATE);
    }

    public LinearLayout getFreeTipsArea() {
        return freeTipsArea;
    }

    public LinearLayout getPaidTipsArea() {
        return paidTipsArea;
    }

    public boolean hasPaidTips() {
        return paidTipsArea.getChildCount() > 0;
    }

    public void updatePaidTipCount(int count) {
        prefs().edit().putInt("paid_tips", count).apply();
    }
}
