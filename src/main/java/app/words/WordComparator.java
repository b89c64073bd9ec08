/*
 * Sorts words by repeatCalc in descending order, so 5 comes before 2.
 */
package app.words;

import java.util.Comparator;

public class WordComparator implements Comparator<Word> {
    @Override
    public int compare(Word word1, Word word2) {
        return word2.getRepeatCalc() - word1.getRepeatCalc();
    }
}
