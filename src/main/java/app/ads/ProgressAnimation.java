package app.ads;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.msquare.widget.mprogressbar.MProgressBar;

/** Fills a progress bar from one value to another over the animation's duration. */
public class ProgressAnimation extends Animation {
    private final View bar;
    private final float from;
    private final float to;
    private final float secondTo;

    /** The ring's first arc goes from..to; its second arc, drawn behind it, ends secondTo further, so the two add up. */
    public ProgressAnimation(MProgressBar bar, float from, float to, float secondTo) {
        this.bar = bar;
        this.from = from;
        this.to = to;
        this.secondTo = to + secondTo;
    }

    public ProgressAnimation(RoundCornerProgressBar bar, float from, float to) {
        this.bar = bar;
        this.from = from;
        this.to = to;
        this.secondTo = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        float value = from + (to - from) * interpolatedTime;
        if (bar instanceof MProgressBar) {
            ((MProgressBar) bar).setProgress((int) value);
            ((MProgressBar) bar).setSecondaryProgress((int) (from + (secondTo - from) * interpolatedTime));
        } else {
            ((RoundCornerProgressBar) bar).setProgress(value);
        }
    }
}
