/*
 * Builds a popup bubble holding a text view and shows it beside an anchor view, then closes it
 * three seconds later. build must run before show, because show uses the popup that build creates.
 * build returns the same Tooltip, so the two calls can be chained.
 */
package app.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltario.toefl.R;

/** A short text in a bubble beside a view; it closes on a touch outside or after three seconds. */
public class Tooltip {
    private final Context context;
    private final View anchor;
    private final String text;
    private final float textSize;
    private final int above;
    private final int offsetX;
    private PopupWindow popup;

    /** textSize in sp (0: the default size); above 1 shows it above the anchor, 0 below; offsetX in pixels. */
    public Tooltip(Context context, View anchor, String text, float textSize, int above, int offsetX) {
        this.context = context;
        this.anchor = anchor;
        this.text = text;
        this.textSize = textSize;
        this.above = above;
        this.offsetX = offsetX;
    }

    public Tooltip build() {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setBackgroundColor(context.getResources().getColor(R.color.colorOxfordDARK));
        // Padding values are raw pixels, not dp.
        textView.setPadding(24, 16, 24, 16);
        // A size of zero or below keeps the TextView's default text size.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        return this;
    }

    public void show() {
        int offsetY = 0;
        // Only exactly 1 moves the bubble up; any other value leaves it below the anchor.
        if (above == 1) {
            // The content view has not been laid out yet, so it is measured without limits to
            // learn its height. The offset then lifts the bubble from below the anchor's bottom
            // edge to above its top: an anchor of 48 px and a bubble of 60 px give -108.
            popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            offsetY = -anchor.getHeight() - popup.getContentView().getMeasuredHeight();
        }
        popup.showAsDropDown(anchor, offsetX, offsetY);
        // Posted on the anchor so the dismiss runs on the UI thread after 3000 ms, even if the
        // bubble was already closed by a touch.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 3000);
    }
}
