package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.words.Word;

/**
 * The meaning card of a word: shows in its text view the word's meaning, or in translation mode
 * its translation (a user's own word, which has no translation, always shows its meaning). The
 * word itself, its progress and whether it has several translations are taken but not shown.
 */
public class MeaningCardHelper {
    private final Activity activity;
    private final int textColor;
    private LinearLayout meaningLayout;
    private TextView meaningView;
    private boolean translationMode;
    private boolean myWord;
    private String meaning;
    private String translation;

    public MeaningCardHelper(Activity activity, int textColorRes) {
        this.activity = activity;
        this.textColor = textColorRes;
    }

    public void setMeaningLayout(LinearLayout meaningLayout) {
        this.meaningLayout = meaningLayout;
    }

    public void setMeaningView(TextView meaningView) {
        this.meaningView = meaningView;
    }

    /** true shows the translation, false the meaning (AppSettings isTranslationMode). */
    public void setDisplayMode(boolean translationMode) {
        this.translationMode = translationMode;
    }

    public void init() {
        if (meaningView != null) {
            meaningView.setTextColor(activity.getResources().getColor(textColor));
        }
    }

    public void bind(Word word) {
        this.meaning = word.getMeaning();
        this.translation = word.getFirstTranslation();
    }

    public void setMultipleTranslations(boolean multipleTranslations) {
    }

    public void reset() {
        if (meaningView != null) {
            meaningView.setText("");
        }
    }

    public void setMyWord(boolean myWord) {
        this.myWord = myWord;
    }

    public void setWord(String word) {
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setProgress(int progress) {
    }

    public void show() {
        if (meaningView != null) {
            meaningView.setText(translationMode && !myWord && translation != null ? translation : meaning);
        }
        if (meaningLayout != null) {
            meaningLayout.setVisibility(View.VISIBLE);
        }
    }
}
