/*
 * Binds a list of Word objects to rows of item_learning_word, one row per list entry, with the row
 * count read from the list each time. Each bind fills in the word text, a progress bar capped at
 * 10 and the meaning line. For premium users the meaning line shows the word's last translation,
 * unless the word's level is "my"; everyone else sees the plain meaning. Tapping a row opens a
 * WordDetailDialog for that word, and premium users also get the row's meaning view passed along.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltario.toefl.R;

import java.util.ArrayList;

import app.words.Word;
import dialogs.WordDetailDialog;

/**
 * The words being learned: each row shows the word, its repeat progress (of 10 steps) and, when
 * showMeaning, its meaning (premium users: its translation). A tap opens the word's card.
 */
public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordHolder> {
    private final Context context;
    private final ArrayList<Word> words;
    private final boolean isPremium;
    private final boolean showMeaning;

    public WordListAdapter(Context context, ArrayList<Word> words, boolean isPremium, boolean showMeaning) {
        this.context = context;
        this.words = words;
        this.isPremium = isPremium;
        this.showMeaning = showMeaning;
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learning_word, parent, false));
    }

    @Override
    public void onBindViewHolder(final WordHolder holder, int position) {
        final Word word = words.get(position);
        holder.word.setText(word.getWord());
        // Repeat counts above 10 are clamped, so a count of 13 shows as 10 and the bar never goes
        // past that value.
        holder.progress.setProgress(Math.min(word.getRepeatCalc(), 10));
        holder.meaning.setVisibility(showMeaning ? View.VISIBLE : View.GONE);
        // If anything in the choice throws, such as a null level failing on equals, the catch
        // falls back to the plain meaning, so one bad word cannot break the whole list.
        try {
            holder.meaning.setText(isPremium && !word.getLevel().equals("my") ? word.getLastTranslation() : word.getMeaning());
        } catch (Exception e) {
            holder.meaning.setText(word.getMeaning());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context is cast to Activity here, so the adapter must be built
                // with an Activity, or the tap throws ClassCastException.
                new WordDetailDialog((Activity) context, word, isPremium ? holder.meaning : null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        final TextView word;
        final TextView meaning;
        final ProgressBar progress;

        WordHolder(View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.learning_word);
            meaning = itemView.findViewById(R.id.learning_word_meaning);
            progress = itemView.findViewById(R.id.learning_word_progress);
        }
    }
}
