/*
 * Keeps one shared set of ad display settings and ad copy in the static remoteSettings. It starts
 * from built-in defaults, is replaced by loadData when the app's private file reads back, and is
 * written out again by saveData. Callers read and change that shared instance through its getters
 * and setters, so a change lasts across launches only if saveData runs after it. The two unit-id
 * methods choose a string by the current weekday in GMT and read no instance state.
 */
package app.persistence;

import android.content.Context;

import com.veltario.toefl.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

//Class for saving and loading ads Settings
public class AdsData implements Serializable {
    /**
     * Fixed at 100 and returned by getPercentCeiling; because it is final, no setter can change
     * it.
     */
    private final int percentCeiling = 100;
    private boolean autoShow;
    private boolean enabled;
    private int percentShow;
    private int startDelay;
    private int percentSmall;
    private int percentMedium;
    private int percentLarge;
    private int percentHuge;
    private int percentDouble;
    private int percentTriple;
    private int percentQuad;
    private int percentSpecial;
    /**
     * Not a constructor parameter, so every instance, the defaults included, starts with 100 here.
     */
    private int percentLimit = 100;
    private final int percentMax = 100;
    private int retryCount;
    private int shortInterval;
    private int mediumInterval;
    private int longInterval;
    private int extraInterval;
    /**
     * Epoch milliseconds, written by refresh; the defaults start it at 0.
     */
    private long lastUpdate;
    /**
     * pageCount, lessonCount, sessionCount and eventCount are not constructor parameters, so each
     * starts at 0 and changes only through its setter.
     */
    private int pageCount;
    private int lessonCount;
    private int maxShows;
    private int sessionCount;
    private int clickCount;
    private int eventCount;
    private long lastShownTime;
    private boolean showInterstitial;
    private boolean showButton;
    /**
     * adUrl, adTitle, adBody and buttonText hold the text and target of a house ad; the defaults
     * fill all four, and getButtonText reads buttonText with a fallback.
     */
    private String adUrl;
    private String adTitle;
    private String adBody;
    private String buttonText;
    private int adFrequency;
    /**
     * Defaults to 0, and setScale stores any float as given.
     */
    private float scale;
    private boolean showBanner;
    private boolean showNative;
    private boolean showRewarded;
    private boolean showTop;
    private boolean showFooter;
    private boolean showExit;
    private boolean showSplash;


    //default values
    public static AdsData remoteSettings = new AdsData(
            true,
            0,
            10,
            41,
            20,
            30,
            40,
            50,
            4,
            false,
            100,
            15,
            20,
            30,
            40,
            50,
            60,
            70,
            90,
            0,
            false,
            "http://www.kqzyfj.com/click-PUBLISHER_ID-AD_ID",
            "Online language tutoring from $5 per hour",
            "Learn English with an online tutor. Anytime. Anywhere.",
            false,
            "Learn more",
            0,
            0,
            0,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    );


    /**
     * Arguments are positional and in a different order from the fields, so the defaults read as:
     * enabled true, lastUpdate 0, maxShows 10, startDelay 41, short/medium/long/extra intervals
     * 20, 30, 40 and 50, adFrequency 4, autoShow false, percentShow 100, percentSmall through
     * percentSpecial 15, 20, 30, 40, 50, 60, 70 and 90, retryCount 0, lastShownTime, scale and
     * clickCount 0, and all eight show flags false.
     */
    public AdsData(boolean enabled, long lastUpdate, int maxShows, int startDelay, int shortInterval, int mediumInterval, int longInterval, int extraInterval,
                   int adFrequency, boolean autoShow,
                   int percentShow, int percentSmall, int percentMedium, int percentLarge, int percentHuge,
                   int percentDouble, int percentTriple, int percentQuad, int percentSpecial, int retryCount,
                   boolean showInterstitial, String adUrl, String adTitle, String adBody,
                   boolean showButton, String buttonText,
                   long lastShownTime, float scale, int clickCount,
                   boolean showBanner,
                   boolean showNative, boolean showRewarded,
                   boolean showTop, boolean showFooter, boolean showExit,
                   boolean showSplash) {
        this.enabled = enabled;
        this.lastUpdate = lastUpdate;
        this.maxShows = maxShows;
        this.startDelay = startDelay;
        this.shortInterval = shortInterval;
        this.mediumInterval = mediumInterval;
        this.longInterval = longInterval;
        this.extraInterval = extraInterval;
        this.adFrequency = adFrequency;
        this.autoShow = autoShow;
        this.percentShow = percentShow;
        this.percentSmall = percentSmall;
        this.percentMedium = percentMedium;
        this.percentLarge = percentLarge;
        this.percentHuge = percentHuge;
        this.percentDouble = percentDouble;
        this.percentTriple = percentTriple;
        this.percentQuad = percentQuad;
        this.percentSpecial = percentSpecial;
        this.retryCount = retryCount;
        this.showInterstitial = showInterstitial;
        this.adUrl = adUrl;
        this.adTitle = adTitle;
        this.adBody = adBody;
        this.showButton = showButton;
        this.buttonText = buttonText;
        this.lastShownTime = lastShownTime;
        this.scale = scale;
        this.clickCount = clickCount;
        this.showBanner = showBanner;
        this.showNative = showNative;
        this.showRewarded = showRewarded;
        this.showTop = showTop;
        this.showFooter = showFooter;
        this.showExit = showExit;
        this.showSplash = showSplash;
    }

    /**
     * Reads the whole object back and replaces the shared instance. On a missing file, an I/O
     * error or an unknown class, the exception is only printed and the previous instance is
     * returned, at first the defaults. No serialVersionUID is declared, so adding or removing
     * fields changes the computed version. A file written before such a change then fails with
     * InvalidClassException, an IOException, and falls back the same way.
     */
    public static AdsData loadData(Context context) {
        try (FileInputStream fileInputStream = context.openFileInput("toeflAdsData.ser");
             ObjectInputStream in = new ObjectInputStream(fileInputStream)) {
            // The cast expects the file to hold an AdsData; any other serialized type throws
            // ClassCastException, which neither catch handles.
            remoteSettings = (AdsData) in.readObject();

        } catch (IOException i) {
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        }
        return remoteSettings;
    }

    /**
     * Always writes the shared remoteSettings, never a passed instance, and MODE_PRIVATE replaces
     * the earlier file. Write errors are printed and dropped, so the caller gets no sign that
     * saving failed.
     */
    public static void saveData(Context context) {
        try (FileOutputStream fileOutputStream = context.openFileOutput("toeflAdsData.ser", Context.MODE_PRIVATE);
             ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            out.writeObject(remoteSettings);
        } catch (IOException i) {
            i.printStackTrace();
        }
    }


    public static String getBannerAdUnitId() {
        // The weekday is taken in GMT, so near local midnight the id can belong to the next or
        // previous day. For example, 23:30 on a Monday at UTC−2 is 01:30 Tuesday in GMT and
        // returns the Tuesday id. An id that TimeZone does not recognise also gives GMT, so the
        // zone is GMT either way.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // The days start from Sunday - 1 till saturday 7
        switch (day) {
            case 2:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_MONDAY";
            case 3:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_TUESDAY";
            case 4:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_WEDNESDAY";
            case 5:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_THURSDAY";
            case 6:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_FRIDAY";
            case 7:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_SATURDAY";
            case 1:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_SUNDAY";
            // DAY_OF_WEEK only yields 1 to 7, so this branch is a fallback that a normal calendar
            // does not reach.
            default:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_DEFAULT";
        }
    }

    /**
     * Same weekday choice as getBannerAdUnitId, returning the interstitial ids instead.
     */
    public static String getInterstitialAdUnitId() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // The days start from Sunday - 1 till saturday 7
        switch (day) {
            case 2:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_MONDAY";
            case 3:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_TUESDAY";
            case 4:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_WEDNESDAY";
            case 5:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_THURSDAY";
            case 6:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_FRIDAY";
            case 7:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_SATURDAY";
            case 1:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_SUNDAY";
            default:
                return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_DEFAULT";
        }
    }

    /**
     * Fixed key, independent of any stored or loaded setting.
     */
    public static String getAdKey() {
        return "toefl";
    }

    public boolean isShowInterstitial() {
        return showInterstitial;
    }

    public boolean isShowBanner() {
        return showBanner;
    }

    public boolean isShowTop() {
        return showTop;
    }

    public boolean isShowExit() {
        return showExit;
    }

    public boolean isShowNative() {
        return showNative;
    }

    public boolean isShowRewarded() {
        return showRewarded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public int getPercentShow() {
        return percentShow;
    }

    public int getPercentLarge() {
        return percentLarge;
    }

    public int getPercentHuge() {
        return percentHuge;
    }

    public int getPercentDouble() {
        return percentDouble;
    }

    public int getPercentTriple() {
        return percentTriple;
    }

    public int getPercentQuad() {
        return percentQuad;
    }

    public int getPercentMedium() {
        return percentMedium;
    }

    public int getPercentCeiling() {
        return percentCeiling;
    }

    public int getPercentLimit() {
        return 100;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Percent setters store the value without a range check, so values below 0 or above 100 are
     * kept as given.
     */
    public void setPercentShow(int percentShow) {
        this.percentShow = percentShow;
    }

    public int getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    public void setPercentSmall(int percentSmall) {
        this.percentSmall = percentSmall;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getShortInterval() {
        return shortInterval;
    }

    public void setShortInterval(int shortInterval) {
        this.shortInterval = shortInterval;
    }

    public int getMediumInterval() {
        return mediumInterval;
    }

    public void setMediumInterval(int mediumInterval) {
        this.mediumInterval = mediumInterval;
    }

    public int getLongInterval() {
        return longInterval;
    }

    public void setLongInterval(int longInterval) {
        this.longInterval = longInterval;
    }

    public int getExtraInterval() {
        return extraInterval;
    }

    public void setExtraInterval(int extraInterval) {
        this.extraInterval = extraInterval;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public int getMaxShows() {
        return maxShows;
    }

    public void setMaxShows(int maxShows) {
        this.maxShows = maxShows;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setShowInterstitial(boolean showInterstitial) {
        this.showInterstitial = showInterstitial;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
    }

    public void setShowNative(boolean showNative) {
        this.showNative = showNative;
    }

    public void setShowExit(boolean showExit) {
        this.showExit = showExit;
    }

    public void setShowRewarded(boolean showRewarded) {
        this.showRewarded = showRewarded;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdBody() {
        return adBody;
    }

    public void setAdBody(String adBody) {
        this.adBody = adBody;
    }

    /**
     * Uses the stored text unless it is empty, in which case it falls back to the localized
     * continue_button string; the defaults store non-empty text, so they return it unchanged.
     * buttonText must not be null, because equals is called on it and a null throws
     * NullPointerException.
     */
    public String getButtonText(Context context) {
        String text;
        if (!this.buttonText.equals("")) {
            text = buttonText;
        } else {
            text = context.getResources()
                    .getString(R.string.continue_button);
        }

        return text;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getAdFrequency() {
        return adFrequency;
    }

    public void setAdFrequency(int adFrequency) {
        this.adFrequency = adFrequency;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setPercentMedium(int percentMedium) {
        this.percentMedium = percentMedium;
    }

    public void setPercentLarge(int percentLarge) {
        this.percentLarge = percentLarge;
    }

    public void setPercentHuge(int percentHuge) {
        this.percentHuge = percentHuge;
    }

    public void setPercentDouble(int percentDouble) {
        this.percentDouble = percentDouble;
    }

    public void setPercentTriple(int percentTriple) {
        this.percentTriple = percentTriple;
    }

    public void setPercentQuad(int percentQuad) {
        this.percentQuad = percentQuad;
    }

    public void setPercentSpecial(int percentSpecial) {
        this.percentSpecial = percentSpecial;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    // stamps the moment the settings were last looked at before an ad decision
    public void refresh() {
        // Changes only the in-memory object; the stamp reaches the file only when saveData next
        // runs on this shared instance.
        lastUpdate = System.currentTimeMillis();
    }
}
