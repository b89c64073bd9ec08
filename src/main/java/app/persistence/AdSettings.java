/*
 * Holds word and test counters in one serializable singleton, current. loadData replaces it with
 * the object read from the app-private file toefl3000Stats.ser, and saveData writes it back whole.
 * Every counter is a plain field with a getter and setter, so callers change current in memory and
 * must call saveData for a change to last; a later loadData overwrites unsaved values. The file
 * uses Java serialization and the class declares no serialVersionUID, so changing its fields can
 * make older files unreadable, which leaves current as it was.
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

// Class for saving and loading the word statistics: per level, per day and in all
public class AdSettings implements Serializable {
    // default values
    public static AdSettings current = new AdSettings();
    /**
     * Per-level counters for A1 to C2 and the user's own words come in three groups: learned,
     * mastered and total. Nothing in this class keeps them consistent with each other or with
     * learned and total below.
     */
    private int learnedA1;
    private int learnedA2;
    private int learnedB1;
    private int learnedB2;
    private int learnedC1;
    private int learnedC2;
    private int learnedMy;
    private int masteredA1;
    private int masteredA2;
    private int masteredB1;
    private int masteredB2;
    private int masteredC1;
    private int masteredC2;
    private int masteredMy;
    private int totalA1;
    private int totalA2;
    private int totalB1;
    private int totalB2;
    private int totalC1;
    private int totalC2;
    private int totalMy;
    /**
     * Five day counters kept apart from the days array; no code in this class links a counter to a
     * date.
     */
    private int day1;
    private int day2;
    private int day3;
    private int day4;
    private int day5;
    private int inProgress;
    private int learned;
    private int total;
    /**
     * Set in the constructor, and not recomputed on load, because deserialization does not run
     * this constructor. A loaded object therefore keeps the dates from when it was first built.
     */
    private Calendar[] days;
    /**
     * The three test maps start as null and are filled only through their setters, so callers must
     * check for null or set them first.
     */
    private HashMap<String, HashMap<String, Integer>> testCounts;
    private HashMap<String, HashMap<String, Integer>> testCompleted;
    private HashMap<String, HashMap<String, Integer>> testScores;

    /**
     * Private, so apart from deserialization the only instance is the one made for current.
     */
    private AdSettings() {
        days = new Calendar[5];
        for (int i = 0; i < 5; i++) {
            days[i] = Calendar.getInstance();
            // Calendar.add rolls over months and years: on the first of a month, i = 1 gives the
            // last day of the previous month.
            days[i].add(Calendar.DAY_OF_MONTH, -i);
        }
    }

    /**
     * On any read failure current is left unchanged, so callers get the defaults or the last
     * loaded data.
     */
    public static AdSettings loadData(Context context) {
        // On a first run there is no file, so openFileInput throws FileNotFoundException and the
        // IOException catch below takes it. Try-with-resources closes both streams.
        try (FileInputStream fileInputStream = context.openFileInput("toefl3000Stats.ser");
             ObjectInputStream in = new ObjectInputStream(fileInputStream)) {
            // The cast throws ClassCastException, which is not caught here, if the file holds
            // another type.
            current = (AdSettings) in.readObject();
        } catch (IOException i) {
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        }
        return current;
    }

    public static void saveData(Context context) {
        // MODE_PRIVATE overwrites any existing file, so each save writes the full object afresh.
        try (FileOutputStream fileOutputStream = context.openFileOutput("toefl3000Stats.ser", Context.MODE_PRIVATE);
             ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            // Serializes every field at once, including the Calendar array and the nested maps.
            out.writeObject(current);
        } catch (IOException i) {
            i.printStackTrace();
        }
    }

    /**
     * These accessors only read and write fields and none of them saves, so changes stay in memory
     * until saveData.
     */
    public int getLearnedA1() {
        return learnedA1;
    }

    public void setLearnedA1(int learnedA1) {
        this.learnedA1 = learnedA1;
    }

    public int getLearnedA2() {
        return learnedA2;
    }

    public void setLearnedA2(int learnedA2) {
        this.learnedA2 = learnedA2;
    }

    public int getLearnedB1() {
        return learnedB1;
    }

    public void setLearnedB1(int learnedB1) {
        this.learnedB1 = learnedB1;
    }

    public int getLearnedB2() {
        return learnedB2;
    }

    public void setLearnedB2(int learnedB2) {
        this.learnedB2 = learnedB2;
    }

    public int getLearnedC1() {
        return learnedC1;
    }

    public void setLearnedC1(int learnedC1) {
        this.learnedC1 = learnedC1;
    }

    public int getLearnedC2() {
        return learnedC2;
    }

    public void setLearnedC2(int learnedC2) {
        this.learnedC2 = learnedC2;
    }

    public int getLearnedMy() {
        return learnedMy;
    }

    public void setLearnedMy(int learnedMy) {
        this.learnedMy = learnedMy;
    }

    public int getMasteredA1() {
        return masteredA1;
    }

    public void setMasteredA1(int masteredA1) {
        this.masteredA1 = masteredA1;
    }

    public int getMasteredA2() {
        return masteredA2;
    }

    public void setMasteredA2(int masteredA2) {
        this.masteredA2 = masteredA2;
    }

    public int getMasteredB1() {
        return masteredB1;
    }

    public void setMasteredB1(int masteredB1) {
        this.masteredB1 = masteredB1;
    }

    public int getMasteredB2() {
        return masteredB2;
    }

    public void setMasteredB2(int masteredB2) {
        this.masteredB2 = masteredB2;
    }

    public int getMasteredC1() {
        return masteredC1;
    }

    public void setMasteredC1(int masteredC1) {
        this.masteredC1 = masteredC1;
    }

    public int getMasteredC2() {
        return masteredC2;
    }

    public void setMasteredC2(int masteredC2) {
        this.masteredC2 = masteredC2;
    }

    public int getMasteredMy() {
        return masteredMy;
    }

    public void setMasteredMy(int masteredMy) {
        this.masteredMy = masteredMy;
    }

    public int getTotalA1() {
        return totalA1;
    }

    public void setTotalA1(int totalA1) {
        this.totalA1 = totalA1;
    }

    public int getTotalA2() {
        return totalA2;
    }

    public void setTotalA2(int totalA2) {
        this.totalA2 = totalA2;
    }

    public int getTotalB1() {
        return totalB1;
    }

    public void setTotalB1(int totalB1) {
        this.totalB1 = totalB1;
    }

    public int getTotalB2() {
        return totalB2;
    }

    public void setTotalB2(int totalB2) {
        this.totalB2 = totalB2;
    }

    public int getTotalC1() {
        return totalC1;
    }

    public void setTotalC1(int totalC1) {
        this.totalC1 = totalC1;
    }

    public int getTotalC2() {
        return totalC2;
    }

    public void setTotalC2(int totalC2) {
        this.totalC2 = totalC2;
    }

    public int getTotalMy() {
        return totalMy;
    }

    public void setTotalMy(int totalMy) {
        this.totalMy = totalMy;
    }

    public int getDay1() {
        return day1;
    }

    public void setDay1(int day1) {
        this.day1 = day1;
    }

    public int getDay2() {
        return day2;
    }

    public void setDay2(int day2) {
        this.day2 = day2;
    }

    public int getDay3() {
        return day3;
    }

    public void setDay3(int day3) {
        this.day3 = day3;
    }

    public int getDay4() {
        return day4;
    }

    public void setDay4(int day4) {
        this.day4 = day4;
    }

    public int getDay5() {
        return day5;
    }

    public void setDay5(int day5) {
        this.day5 = day5;
    }

    public int getInProgress() {
        return inProgress;
    }

    public void setInProgress(int inProgress) {
        this.inProgress = inProgress;
    }

    public int getLearned() {
        return learned;
    }

    public void setLearned(int learned) {
        this.learned = learned;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the array itself, so changing its elements changes current directly.
     */
    public Calendar[] getDays() {
        return days;
    }

    /**
     * Stores the caller's array as given; later changes to it show up here and are saved with it.
     */
    public void setDays(Calendar[] days) {
        this.days = days;
    }

    // per test type ("meaning", "context") and level: the tests, those complete and their score sum
    public HashMap<String, HashMap<String, Integer>> getTestCounts() {
        return testCounts;
    }

    public HashMap<String, HashMap<String, Integer>> getTestCompleted() {
        return testCompleted;
    }

    public HashMap<String, HashMap<String, Integer>> getTestScores() {
        return testScores;
    }

    /**
     * These setters keep the caller's map itself rather than a copy, so later edits to that map
     * change current.
     */
    public void setTestCounts(HashMap<String, HashMap<String, Integer>> testCounts) {
        this.testCounts = testCounts;
    }

    public void setTestCompleted(HashMap<String, HashMap<String, Integer>> testCompleted) {
        this.testCompleted = testCompleted;
    }

    public void setTestScores(HashMap<String, HashMap<String, Integer>> testScores) {
        this.testScores = testScores;
    }
}
