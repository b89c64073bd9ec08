/*
 * Tracks which in-app guide dialogs have been shown. A static map links each key to an entry
 * holding a seen flag and the string resource ids of the dialog's title and message. The map
 * starts with every entry unseen, and loadGuides swaps in the map last written by saveGuides.
 * Callers mark an entry with setSeen and save again to keep that across launches.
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
import java.util.HashMap;

/**
 * Instances come only from the private constructor, so the built-in map is the only place where
 * guide entries are created.
 */
public class GuideData implements Serializable {
    public static HashMap<String, GuideData> guides = new HashMap<String, GuideData>() {{
        put("Lesson0_word", new GuideData(false, R.string.lesson0_word_title, R.string.lesson0_word_message));
        put("Lesson0_meaning", new GuideData(false, R.string.lesson0_meaning_title, R.string.lesson0_meaning_message));
        put("Lesson0_example", new GuideData(false, R.string.lesson0_example_title, R.string.lesson0_example_message));
        put("Lesson0_long_press", new GuideData(false, R.string.lesson0_long_press_title, R.string.lesson0_long_press_message));
        put("Lesson0_switch", new GuideData(false, R.string.lesson0_switch_title, R.string.lesson0_switch_message));
        put("Lesson0_continue", new GuideData(false, R.string.lesson0_continue_title, R.string.lesson0_continue_message));
        put("Lesson1_question", new GuideData(false, R.string.lesson1_meaning_title, R.string.lesson1_meaning_message));
        put("Lesson1_answer", new GuideData(false, R.string.lesson1_answer_title, R.string.lesson1_answer_message));
        put("Lesson1_check", new GuideData(false, R.string.lesson1_check_title, R.string.lesson1_check_message));
        put("Lesson2_write_answer", new GuideData(false, R.string.lesson2_write_answer_title, R.string.lesson2_write_answer_message));
        put("Lesson2_tip", new GuideData(false, R.string.lesson2_tip_title, R.string.lesson2_tip_message));
        put("Learn_fragment_goal", new GuideData(false, R.string.learn_fragment_goal_title, R.string.learn_fragment_goal_message));
        put("Learn_fragment_chart", new GuideData(false, R.string.learn_fragment_chart_title, R.string.learn_fragment_chart_message));
        put("Learn_fragment_rate", new GuideData(false, R.string.learn_fragment_rate_title, R.string.learn_fragment_rate_message));
        put("Learn_fragment_friends", new GuideData(false, R.string.learn_fragment_friends_title, R.string.learn_fragment_friends_message));
        // This entry and Vocs_flashcard use the same title and message resources but keep separate
        // seen flags, so each can be shown once on its own.
        put("Learn_fragment_flashcard", new GuideData(false, R.string.dialoge_flashcard_title, R.string.dialoge_flashcard_message));
        put("ToolBar_rubin", new GuideData(false, R.string.learn_fragment_rubin_title, R.string.learn_fragment_rubin_message));
        put("Vocs_flashcard", new GuideData(false, R.string.dialoge_flashcard_title, R.string.dialoge_flashcard_message));
        put("Vocs_add_new_word", new GuideData(false, R.string.vocs_add_new_word_title, R.string.vocs_add_new_word_message));
        put("Lesson1_xp", new GuideData(false, R.string.lesson1_xp_title, R.string.lesson1_xp_message));
        put("Lesson1_xp_advice", new GuideData(false, R.string.lesson1_xp_advice_title, R.string.lesson1_xp_advice_message));
        put("Test_fragment_open_test", new GuideData(false, R.string.test_fragment_open_test_title, R.string.test_fragment_open_test_message));
    }};
    private boolean seen;
    private int titleRes;
    private int messageRes;

    //private constructor
    private GuideData(boolean seen, int titleRes, int messageRes) {
        this.seen = seen;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    /**
     * A successful read replaces the whole map, so a key that exists only in the defaults is
     * absent afterwards and get on it returns null. On failure the exception is printed and the
     * current map is returned as it was.
     */
    public static HashMap<String, GuideData> loadGuides(Context context) {
        try (FileInputStream fileInputStream = context.openFileInput("toefl3000GuideData.ser");
             ObjectInputStream in = new ObjectInputStream(fileInputStream)) {
            // The cast is unchecked: the key and value types are not verified at runtime, so a
            // wrong entry type shows up only when a value is used.
            guides = (HashMap<String, GuideData>) in.readObject();
        } catch (IOException i) {
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        }
        return guides;
    }

    /**
     * Writes the entire map on every call, so a seen flag persists only if this runs after
     * setSeen; errors are printed and otherwise ignored.
     */
    public static void saveGuides(Context context) {
        try (FileOutputStream fileOutputStream = context.openFileOutput("toefl3000GuideData.ser", Context.MODE_PRIVATE);
             ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            out.writeObject(guides);
        } catch (IOException i) {
            i.printStackTrace();
        }
    }

    public int getMessageRes() {
        return messageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
