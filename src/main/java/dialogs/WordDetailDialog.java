/*
 * Builds a dialog without a title from the flashcard layout and shows it at once. It fills in the
 * word, its transcription (loaded by the word's id and level) and the meaning, then adds one
 * inflated row per example. Its close button dismisses it.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltario.toefl.R;

import app.words.Word;

/**
 * The word's flashcard, shown at once: the word, its transcription, the text of meaningView when
 * one is given (else the word's meaning) and every example, one example bubble each.
 */
public class WordDetailDialog {

    public WordDetailDialog(Activity activity, Word word, TextView meaningView) {
        final Dialog dialog = new Dialog(activity);
        // The window feature must be requested before setContentView, because Android refuses
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_word_flashcard);

        ((TextView) dialog.findViewById(R.id.word)).setText(word.getWord());
        ((TextView) dialog.findViewById(R.id.transcription)).setText(
                word.loadTranscription(activity, word.getId(), word.getLevel()));
        ((TextView) dialog.findViewById(R.id.meaning)).setText(
                meaningView != null ? meaningView.getText() : word.getMeaning());

        LinearLayout examples = dialog.findViewById(R.id.dialog_word_flashcard_layout);
        // A null examples array leaves the example container empty instead of failing in the loop.
        if (word.getExamples() != null) {
            for (String example : word.getExamples()) {
                // Inflating with attachToRoot false gives the row the container's layout params
                // without adding it, so addView below adds it exactly once.
                View row = LayoutInflater.from(activity).inflate(R.layout.dialog_word_flashcard_layout, examples, false);
                ((TextView) row.findViewById(R.id.example)).setText(example);
                examples.addView(row);
            }
        }
        // The dialog is final so that this anonymous listener can capture it.
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
