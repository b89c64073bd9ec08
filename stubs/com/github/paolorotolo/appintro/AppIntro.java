// Stand-in for AppIntro (com.github.paolorotolo.appintro; the served 4.1.0 is built on the old support library,
// which IntroActivity's androidx types don't fit): a small working intro on androidx. Its layout, built in code,
// is a ViewPager showing the slides over a separator and a bar with Skip, the page dots, Next and Done (Done on
// the last slide only). The buttons are tagged "skip", "next" and "done"; Skip and Done call onSkipPressed and
// onDonePressed with the current slide, and each page change calls onSlideChanged.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    protected ViewPager pager;

    private final List<Fragment> fragments = new ArrayList<>();
    private Button nextButton;
    private Button doneButton;
    private Button skipButton;

    private FragmentPagerAdapter pagerAdapter;
    private LinearLayout bar;
    private View separator;
    private TextView indicator;
    private boolean skipButtonEnabled = true;
    private boolean progressButtonEnabled = true;
    private int selectedIndicatorColor = Color.DKGRAY;
    private int unselectedIndicatorColor = Color.LTGRAY;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onSlideChanged is the only notice of a page change here; the library also tells
                // slides that implement its selection listener that they were selected or
                // deselected.
                Fragment oldFragment = currentPosition < fragments.size() ? fragments.get(currentPosition) : null;
                currentPosition = position;
                updateBar();
                onSlideChanged(oldFragment, fragments.get(position));
            }
        });

        separator = new View(this);
        bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = addButton("Skip", "skip", v -> onSkipPressed(currentSlide()));
        indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // Next only moves the pager on by one; the library first asks the current slide, through
        // its slide policy, whether it may be left.
        nextButton = addButton("Next", "next", v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        doneButton = addButton("Done", "done", v -> onDonePressed(currentSlide()));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) getResources().getDisplayMetrics().density)));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateBar();
    }

    private Button addButton(String text, String tag, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(tag);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private Fragment currentSlide() {
        return fragments.isEmpty() ? null : fragments.get(pager.getCurrentItem());
    }

    private void updateBar() {
        boolean lastSlide = pager.getCurrentItem() >= fragments.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !lastSlide ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(progressButtonEnabled && !lastSlide ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && lastSlide ? View.VISIBLE : View.GONE);
        // The dots are bullet characters in one TextView, coloured by spans and rebuilt on every
        // update; the library's default indicator is a row of dot images.
        SpannableStringBuilder dots = new SpannableStringBuilder();
        for (int i = 0; i < fragments.size(); i++) {
            int start = dots.length();
            dots.append("\u25CF ");
            int color = i == pager.getCurrentItem() ? selectedIndicatorColor : unselectedIndicatorColor;
            dots.setSpan(new ForegroundColorSpan(color), start, dots.length(), 0);
        }
        indicator.setText(dots);
    }

    public void addSlide(Fragment fragment) {
        fragments.add(fragment);
        pagerAdapter.notifyDataSetChanged();
        updateBar();
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    public void setFadeAnimation() {
        pager.setPageTransformer(false, (page, position) -> page.setAlpha(Math.max(0f, 1f - Math.abs(position))));
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean showButton) {
        skipButtonEnabled = showButton;
        updateBar();
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        this.progressButtonEnabled = progressButtonEnabled;
        updateBar();
    }

    public void setColorDoneText(int colorDoneText) {
        doneButton.setTextColor(colorDoneText);
    }

    public void setColorSkipButton(int colorSkipButton) {
        skipButton.setTextColor(colorSkipButton);
    }

    /**
     * Colours the text of this stub's text Next button; in the library this tints an arrow image.
     */
    public void setNextArrowColor(int color) {
        nextButton.setTextColor(color);
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        updateBar();
    }
}
