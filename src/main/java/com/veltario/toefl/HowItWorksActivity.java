package com.veltario.toefl;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HowItWorksActivity extends AppCompatActivity {
    /**
     * Set once in onCreate; onBackPressed subtracts it from closeTimeMillis to get the reading
     * time in seconds.
     */
    long openTimeMillis;
    long closeTimeMillis;
    private FirebaseAnalytics analytics;

    private void highlightWordCounts()
    {
        // Each view gets a count string on its first line and the words string on its second, and
        // only the first line is styled.
        TextView words20_30 = (TextView) findViewById(R.id.words_20_30);
        TextView words90_100 = (TextView) findViewById(R.id.words_90_100);
        String textWords20_30String = getResources().getString(R.string.words_80_90);
        String fullWords20_30String = textWords20_30String+"\n"+getResources().getString(R.string.words);
        String textWords90_100String = getResources().getString(R.string.words_400_450);
        String fullWords90_100String = textWords90_100String+"\n"+getResources().getString(R.string.words);

        // The end index is the count string's length, so the spans stop before the newline.
        // Because applyHighlight multiplies the scale by 1.1, a scale of 1.0f gives 1.1x and 1.1f
        // gives 1.21x.
        applyHighlight(words20_30,fullWords20_30String,textWords20_30String.length(),R.color.redMAIN,1.0f);
        applyHighlight(words90_100,fullWords90_100String,textWords90_100String.length(),R.color.firstDARK,1.1f);
    }

    private void showAppVersion()
    {
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo != null)
            {
                // Shows, for example, "Version 2.3 (41)" from versionName and versionCode; if the
                // lookup fails, the view keeps its layout text.
                String text = "Version " + pInfo.versionName+" ("+pInfo.versionCode+")";
                TextView version = (TextView) findViewById(R.id.version);
                version.setText(text);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void applyHighlight(TextView tv, String text, int endIndex, int color, float scaleSize) {
        SpannableString spannable = new SpannableString(text);
        // All three spans cover the range from 0 up to endIndex, so the remaining text keeps the
        // view's default size, color and weight.
        spannable.setSpan(new RelativeSizeSpan(scaleSize*1.1f), 0, endIndex, 0);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, endIndex, 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, endIndex, 0);
        tv.setText(spannable);
    }

    private void showCopyrightYear()
    {
        TextView copyright = (TextView) findViewById(R.id.all_right_reserved);
        // Builds on the text already in the layout: in 2025 it appends "-2025", while in 2018 or
        // earlier nothing is added.
        String copyrightMessage = copyright.getText().toString();
        Calendar calendar = Calendar.getInstance();
        if(calendar.get(Calendar.YEAR)>2018)
            copyrightMessage+="-"+calendar.get(Calendar.YEAR);

        copyright.setText(copyrightMessage);
    }

    private void setupDayDates()
    {
        int daysCount = 4;
        Calendar[] day = new Calendar[daysCount];
        for(int i=0; i<daysCount;i++)
        {
            day[i] = Calendar.getInstance();
        }
        // Today and the next three days
        for(int i=1; i<daysCount;i++)
        {
            // day[0] stays today and day[i] moves i days ahead, so the four views show today
            // through three days later; Calendar.add rolls over month and year ends.
            day[i].add(Calendar.DATE, i);
        }

        TextView[] dayTV = new TextView[daysCount];
        dayTV[0] = findViewById(R.id.day_1);
        dayTV[1] = findViewById(R.id.day_2);
        dayTV[2] = findViewById(R.id.day_3);
        dayTV[3] = findViewById(R.id.day_4);

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        for(int i=0; i<daysCount;i++)
        {
            // MEDIUM style in the default locale, so the written form of the date follows the
            // device settings.
            dayTV[i].setText(""+ dateFormat.format(day[i].getTime()));
        }
    }

    @Override
    public void onBackPressed() {
        closeTimeMillis = Calendar.getInstance().getTimeInMillis();
        // The long difference is cast to int before dividing. For example, 75,500 ms gives 75
        // seconds, which marks the page as read because it is at least 60.
        int spentTimeSec = (int)(closeTimeMillis-openTimeMillis)/1000;

        Bundle bundle = new Bundle();
        bundle.putBoolean("isRead", spentTimeSec>=60);
        bundle.putInt("time_sec", spentTimeSec);
        analytics.logEvent("how_it_works", bundle);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);

        analytics = FirebaseAnalytics.getInstance(this);

        // The reading time starts here, so a recreated activity restarts the timer.
        openTimeMillis = Calendar.getInstance().getTimeInMillis();
        closeTimeMillis=openTimeMillis;

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.how_to_use));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // These helpers look up views from the inflated layout, so they must run after
        // setContentView.
        setupDayDates();
        highlightWordCounts();
        showCopyrightYear();
        showAppVersion();
    }

}
