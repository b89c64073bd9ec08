/*
 * Keeps learning statistics in one static instance, current. It holds four maps from a count
 * threshold to whether that milestone was reached, plus event and session totals, a day streak
 * with its best value, and the date of the last event. loadData replaces current from a private
 * file when it reads back, and saveData writes current out. Changes made through the getters and
 * setters therefore persist only after a save.
 */
package app.persistence;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

// Class for saving and loading app events statistics
public class EventsData implements Serializable {
    // default values
    public static EventsData current = new EventsData(
            new HashMap<Integer, Boolean>() {{
                // The word, phrase and verb maps share the thresholds 10, 30, 60, 100, 150, 200
                // and 500, each starting false.
                put(10, false);
                put(30, false);
                put(60, false);
                put(100, false);
                put(150, false);
                put(200, false);
                put(500, false);
            }},
            new HashMap<Integer, Boolean>() {{
                put(10, false);
                put(30, false);
                put(60, false);
                put(100, false);
                put(150, false);
                put(200, false);
                put(500, false);
            }},
            new HashMap<Integer, Boolean>() {{
                put(10, false);
                put(30, false);
                put(60, false);
                put(100, false);
                put(150, false);
                put(200, false);
                put(500, false);
            }},
            new HashMap<Integer, Boolean>() {{
                // Quiz milestones use smaller steps, 5, 10, 20 and 50, also starting false.
                put(5, false);
                put(10, false);
                put(20, false);
                put(50, false);
            }},
            0,
            0,
            null,
            0,
            0
    );
    private HashMap<Integer, Boolean> wordMilestones;
    private HashMap<Integer, Boolean> phraseMilestones;
    private HashMap<Integer, Boolean> verbMilestones;
    private HashMap<Integer, Boolean> quizMilestones;
    private int totalEvents;
    private int totalSessions;
    /**
     * Null in the defaults, so getLastEventDate returns null until a date is set or loaded.
     */
    private Calendar lastEventDate;
    private int streakDays;
    private int bestStreak;

    public EventsData(HashMap<Integer, Boolean> wordMilestones, HashMap<Integer, Boolean> phraseMilestones,
                      HashMap<Integer, Boolean> verbMilestones, HashMap<Integer, Boolean> quizMilestones,
                      int totalEvents, int totalSessions, Calendar lastEventDate,
                      int streakDays, int bestStreak) {
        this.wordMilestones = wordMilestones;
        this.phraseMilestones = phraseMilestones;
        this.verbMilestones = verbMilestones;
        this.quizMilestones = quizMilestones;
        this.totalEvents = totalEvents;
        this.totalSessions = totalSessions;
        this.lastEventDate = lastEventDate;
        this.streakDays = streakDays;
        this.bestStreak = bestStreak;
    }

    /**
     * On any read failure the exception is printed and the existing current is returned unchanged,
     * at first the defaults.
     */
    public static EventsData loadData(Context context) {
        try (FileInputStream fileInputStream = context.openFileInput("phrasalVerbsEventsData.ser");
             ObjectInputStream in = new ObjectInputStream(fileInputStream)) {
            current = (EventsData) in.readObject();

        } catch (IOException i) {
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        }

        return current;
    }

    /**
     * Writes the whole current object each time; I/O errors are printed and not reported to the
     * caller.
     */
    public static void saveData(Context context) {
        try (FileOutputStream fileOutputStream = context.openFileOutput("phrasalVerbsEventsData.ser", Context.MODE_PRIVATE);
             ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            out.writeObject(current);
        } catch (IOException i) {
            i.printStackTrace();
        }
    }

    public int getStreakDays() {
        return streakDays;
    }

    public void setStreakDays(int streakDays) {
        this.streakDays = streakDays;
    }

    public int getBestStreak() {
        return bestStreak;
    }

    public void setBestStreak(int bestStreak) {
        this.bestStreak = bestStreak;
    }

    public Calendar getLastEventDate() {
        return lastEventDate;
    }

    public void setLastEventDate(Calendar lastEventDate) {
        this.lastEventDate = lastEventDate;
    }

    /**
     * Returns the live map, not a copy, so a put on it changes current directly and is written by
     * the next saveData.
     */
    public HashMap<Integer, Boolean> getWordMilestones() {
        return wordMilestones;
    }


    public HashMap<Integer, Boolean> getPhraseMilestones() {
        return phraseMilestones;
    }
}
