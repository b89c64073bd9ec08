package app.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.words.Word;

/**
 * The meaning card of a word: shows in its text view the word's meaning, or in translation mode
 * its translation (a user's own word, which has no translation, always shows its meaning): the
 * first one, or all of them where the word has several. Its edit button, shown with a translation,
 * lets the user change the translation and stores it.
 */
public class MeaningCardHelper {
    private final Activity activity;
    private final int textColorRes;
    private LinearLayout meaningLayout;
    private TextView meaningView;
    private boolean translationMode;
    private boolean myWord;
    private String meaning;
    private String translation;
    private boolean multipleTranslations;
    private View editButton;
    private Word word;
    private String wordText;

    public MeaningCardHelper(Activity activity, int textColorRes) {
        this.activity = activity;
        this.textColorRes = textColorRes;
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
            meaningView.setTextColor(activity.getResources().getColor(textColorRes));
        }
    }

    /** As bind(Word), with the button that edits the word's translation. */
    public void bind(View editButton, Word word) {
        this.editButton = editButton;
        bind(word);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTranslation();
            }
        });
    }

    public void bind(Word word) {
        this.word = word;
        this.meaning = word.getMeaning();
        this.translation = word.getTranslation();
    }

    /** true shows all the word's translations, false its first. */
    public void setMultipleTranslations(boolean multipleTranslations) {
        this.multipleTranslations = multipleTranslations;
    }

    public void reset() {
        if (meaningView != null) {
            meaningView.setText("");
        }
    }

    public void setMyWord(boolean myWord) {
        this.myWord = myWord;
    }

    /** The word the edit dialog names. */
    public void setWord(String word) {
        this.wordText = word;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void show() {
        boolean showTranslation = translationMode && !myWord && translation != null;
        if (meaningView != null) {
            meaningView.setText(!showTranslation ? meaning
                    : multipleTranslations ? translation.replace("~", ", ") : translation.split("~")[0]);
        }
        if (editButton != null) {
            editButton.setVisibility(showTranslation ? View.VISIBLE : View.GONE);
        }
        if (meaningLayout != null) {
            meaningLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Several translations are edited as the data holds them, joined with "~". */
    private void editTranslation() {
        final EditText input = new EditText(activity);
        input.setText(translation);
        new AlertDialog.Builder(activity)
                .setTitle(wordText)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        translation = input.getText().toString();
                        word.setTranslation(translation);
                        word.updateTranslation(activity, word.getId(), word.getLevel(), translation);
                        multipleTranslations = word.hasMultipleTranslations();
                        show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
