/*
 * Shows and edits the app's learning preferences: switches for autoplay, sound effects, vibration,
 * word of the day and notifications, a meaning-or-translation choice, the reminder weekdays and a
 * daily reminder time window. All of this state lives in the static AppSettings.settings object.
 * onCreate and onResume load it, and onPause saves it. The views are filled from it first, and
 * then listeners are attached that write each change straight back. A time change goes from a
 * click handler to a managed TimePickerDialog and then to applyTimeInterval, which widens a window
 * that is too short before storing and showing it.
 */
package com.veltario.toefl;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dialogs.LessonLimitDialog;
import app.persistence.AppSettings;
import app.ads.VibrationHelper;
import app.words.WordDatabaseHelper;

public class SettingsActivity extends AppCompatActivity {

    private TextView fromTimeView, toTimeView;
    /**
     * Dialog ids that showDialog passes to onCreateDialog to choose which picker to build. They
     * only need to differ from each other.
     */
    private int FROM_TIME_DIALOG = 1, TO_TIME_DIALOG = 2;
    /**
     * These seed the time pickers' initial hour and minute. They are refreshed from settings
     * before each picker opens and overwritten by the picker listeners.
     */
    private int selectedFromHour, selectedFromMinute;
    private int selectedToHour, selectedToMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(actionBarToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.settings));
        }

        // load must run first, because every getter below and in setupSwitches reads the static
        // settings object that load fills.
        AppSettings.load(this);
        selectedFromHour = AppSettings.settings.getFromHour();
        selectedToHour = AppSettings.settings.getToHour();
        selectedFromMinute = AppSettings.settings.getFromMinute();
        selectedToMinute = AppSettings.settings.getToMinute();

        fromTimeView = findViewById(R.id.set_time_from);
        toTimeView = findViewById(R.id.set_time_to);

        setupSwitches();

        // With notifications stored as off, the same LessonLimitDialog (mode 2) is constructed as
        // when the user turns the notifications switch off.
        if (!AppSettings.settings.isSendNotifications(this)){
            new LessonLimitDialog(this, 2);
        }
    }

    // установить переключатель
    private void setupSwitches (){

        //Обработчики для некоторых функций
        final Switch autoplaySwitch = findViewById(R.id.switch_autoplay);
        final Switch soundEffectSwitcher = findViewById(R.id.switch_sound_effects);
        final Switch notificationsSwitch = findViewById(R.id.switch_send_notifications);
        final Switch wordOfTheDaySwitch = findViewById(R.id.switch_word_of_the_day);
        final Switch vibrateSwitch = findViewById(R.id.switch_vibrate);

        // On the first call no listener is attached yet, so filling the switches from storage
        // writes nothing back and does not vibrate.
        autoplaySwitch.setChecked( AppSettings.settings.isAutoplay(this) );
        soundEffectSwitcher.setChecked( AppSettings.settings.isSoundEffects(this) );
        wordOfTheDaySwitch.setChecked( AppSettings.settings.isWordOfTheDay() );
        notificationsSwitch.setChecked( AppSettings.settings.isSendNotifications(this) );

        // Greys out and disables the day and time controls to match the stored notification flag
        // before any interaction.
        setScheduleEnabled(AppSettings.settings.isSendNotifications(this));
        vibrateSwitch.setChecked( AppSettings.settings.isVibrate(this) );

        autoplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The branch reads the switch rather than isChecked. Inside this callback both
                // hold the same value.
                if(!autoplaySwitch.isChecked()) {
                    AppSettings.settings.setAutoplay(SettingsActivity.this, false);
                }
                else{
                    AppSettings.settings.setAutoplay(SettingsActivity.this, true);
                }
                // A 50 ms vibration gives tap feedback. Every control on this screen does the same
                // after storing its change.
                VibrationHelper.vibrate(SettingsActivity.this, 50L);
            }
        });

        soundEffectSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!soundEffectSwitcher.isChecked()) {
                    AppSettings.settings.setSoundEffects(SettingsActivity.this, false);
                }
                else{
                    AppSettings.settings.setSoundEffects(SettingsActivity.this, true);
                }
                VibrationHelper.vibrate(SettingsActivity.this, 50L);
            }
        });

        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.settings.setVibrate(SettingsActivity.this, vibrateSwitch.isChecked());
                VibrationHelper.vibrate(SettingsActivity.this, 50L);
            }
        });

        wordOfTheDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setWordOfTheDay takes no context, so saveSettings is called right after to write
                // the change without waiting for onPause.
                if(!wordOfTheDaySwitch.isChecked()) {
                    AppSettings.settings.setWordOfTheDay(false);
                }
                else{
                    AppSettings.settings.setWordOfTheDay(true);
                }
                AppSettings.saveSettings(SettingsActivity.this);
                VibrationHelper.vibrate(SettingsActivity.this, 50L);
            }
        });

        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning notifications off stores false, disables the schedule controls and
                // constructs the limit dialog. It then reruns setupSwitches, which refills every
                // view from the stored values and attaches fresh listeners.
                if(!notificationsSwitch.isChecked()) {
                    AppSettings.settings.setSendNotifications(SettingsActivity.this, false);
                    setScheduleEnabled(false);
                    new LessonLimitDialog(SettingsActivity.this, 2);

                    setupSwitches ();
                }
                else{
                    AppSettings.settings.setSendNotifications(SettingsActivity.this, true);
                    setScheduleEnabled(true);
                }
                VibrationHelper.vibrate(SettingsActivity.this, 50L);
            }
        });


        // Значения для выбора языка обучения
        String mCurrentLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        setupLanguageGroup(mCurrentLanguage);

        // выбор дней
        setupDayViews();

        // выбор времени
        setTimeText(fromTimeView, AppSettings.settings.getFromHour(), AppSettings.settings.getFromMinute() );
        setTimeText(toTimeView, AppSettings.settings.getToHour(), AppSettings.settings.getToMinute() );

    }

    // какие дни можно выбрать для напоминаний
    private void setupDayViews()
    {
        // Index 0 is Monday through index 6, Sunday. This order must match the positions of
        // getNotificationDays() and setLearningDay.
        final TextView[] dayViews = new TextView[7];
        dayViews[0] = findViewById(R.id.monday);
        dayViews[1] = findViewById(R.id.tuesday);
        dayViews[2] = findViewById(R.id.wednesday);
        dayViews[3] = findViewById(R.id.thursday);
        dayViews[4] = findViewById(R.id.friday);
        dayViews[5] = findViewById(R.id.saturday);
        dayViews[6] = findViewById(R.id.sunday);

        // установить первоначальные настройки
        for (int i = 0; i < 7; i++){
            // The secondMAIN color marks a selected reminder day, and textColorLIGHT marks an
            // unselected one.
            if (AppSettings.settings.getNotificationDays()[i]){
                dayViews[i].setTextColor( getResources().getColor(R.color.secondMAIN) );
            }
            else {
                dayViews[i].setTextColor( getResources().getColor(R.color.textColorLIGHT) );
            }
            setupDayClick(dayViews, i);
        }

    }

    private void setupDayClick(final TextView[] days, final int position)
    {
        days[position].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // меняет цвет при нажатии
                if (AppSettings.settings.getNotificationDays()[position] == false) {
                    // The toggle decision reads the stored flag, not the text color, so storage
                    // decides the new state and the color is only updated to match it.
                    days[position].setTextColor( getResources().getColor(R.color.secondMAIN) );
                    AppSettings.settings.setLearningDay(position, true );
                } else {
                    days[position].setTextColor( getResources().getColor(R.color.textColorLIGHT) );
                    AppSettings.settings.setLearningDay(position, false );
                }
                AppSettings.saveSettings(SettingsActivity.this);
                VibrationHelper.vibrate(SettingsActivity.this, 50L);
            }
        });
    }

    // выбор между значением и переводом
    private void setupLanguageGroup(String mCurrentLanguage)
    {
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        // если на данный момент эта функция не поддерживается, не использовать
        if(WordDatabaseHelper.isDeviceLanguageSupported()){
            radioGroup.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE alone would still reserve the group's space, so the height is set to 0 to
            // remove the gap.
            radioGroup.getLayoutParams().height = 0;
            radioGroup.setVisibility(View.INVISIBLE);
            ImageView radioGroupDivider = findViewById(R.id.radio_group_divider);
            radioGroupDivider.setVisibility(View.INVISIBLE);
            AppSettings.settings.setTranslationMode(this, false);
        }


        RadioButton radioButtonMeaning = (RadioButton)findViewById(R.id.radioButton_meaning);
        RadioButton radioButtonTranslation = (RadioButton)findViewById(R.id.radioButton_translation);

        // The radio state is set before the listener is attached below, so this initial check does
        // not store or vibrate.
        if(AppSettings.settings.isTranslationMode(this)) {
            radioButtonMeaning.setChecked(false);
            radioButtonTranslation.setChecked(true);
        }
        else {
            radioButtonMeaning.setChecked(true);
            radioButtonTranslation.setChecked(false);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radioButton_meaning:
                        AppSettings.settings.setTranslationMode(SettingsActivity.this, false);
                        break;
                    case R.id.radioButton_translation:
                        AppSettings.settings.setTranslationMode(SettingsActivity.this, true);
                        break;
                    // RadioGroup reports -1 when its selection is cleared rather than moved to
                    // another button.
                    case -1:
                        Toast.makeText(getApplicationContext(), "Ничего не выбрано", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                VibrationHelper.vibrate(SettingsActivity.this, 50L);
            }
        });
    }

    // включить напоминатель
    private void setScheduleEnabled(boolean enabled)
    {
        // These views are looked up here instead of being taken from setupDayViews, because
        // setupSwitches calls this method before the day views are set up.
        LinearLayout timeField = findViewById(R.id.time_field);
        LinearLayout daysField = findViewById(R.id.days_field);

        final TextView[] days = new TextView[7];
        days[0] = findViewById(R.id.monday);
        days[1] = findViewById(R.id.tuesday);
        days[2] = findViewById(R.id.wednesday);
        days[3] = findViewById(R.id.thursday);
        days[4] = findViewById(R.id.friday);
        days[5] = findViewById(R.id.saturday);
        days[6] = findViewById(R.id.sunday);

        TextView time1 = findViewById(R.id.set_time_from);
        TextView time2 = findViewById(R.id.set_time_to);

        if (enabled) {
            timeField.setBackgroundColor( getResources().getColor(R.color.white) );
            timeField.setEnabled(true);
            daysField.setBackgroundColor( getResources().getColor(R.color.white) );
            // setEnabled on a LinearLayout does not disable its children, so each day view and
            // both time views are disabled one by one below.
            daysField.setEnabled(true);
            for (int i = 0; i<7; i++) {
                days[i].setEnabled(true);
            }
            time1.setEnabled(true);
            time2.setEnabled(true);
        }
        else {
            timeField.setBackgroundColor( getResources().getColor(R.color.backgroundDark) );
            timeField.setEnabled(false);
            daysField.setBackgroundColor( getResources().getColor(R.color.backgroundDark) );
            daysField.setEnabled(false);
            for (int i = 0; i<7; i++) {
                days[i].setEnabled(false);
            }
            time1.setEnabled(false);
            time2.setEnabled(false);
        }
    }

    /**
     * The minute is zero-padded but the hour is not. For example, (9, 5) gives "9:05" and (14, 30)
     * gives "14:30".
     */
    private void setTimeText(TextView timeView, int hour, int minute){
        String textToSet = "";
        if(minute<10){
            textToSet = hour+":"+"0"+minute;
        }
        else{
            textToSet = hour+":"+minute;
        }
        timeView.setText(textToSet);
    }

    /**
     * Settings are reloaded so the start-time picker opens on the stored start time.
     */
    public void onClickSetTimeFrom (View view)
    {
        AppSettings.load(this);
        selectedFromHour = AppSettings.settings.getFromHour();
        selectedFromMinute= AppSettings.settings.getFromMinute();
        showDialog(FROM_TIME_DIALOG);
    }

    public void onClickSetTimeTo (View view)
    {
        AppSettings.load(this);
        selectedToHour = AppSettings.settings.getToHour();
        selectedToMinute = AppSettings.settings.getToMinute();
        showDialog(TO_TIME_DIALOG);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // The last argument to TimePickerDialog is true, so both pickers use 24-hour mode, which
        // matches the hour values of 0 to 23 stored and shown here.
        if (id == FROM_TIME_DIALOG) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.TimePickerTheme,
                    fromTimeListener, selectedFromHour, selectedFromMinute, true);
            return timePickerDialog;
        }

        if (id == TO_TIME_DIALOG) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.TimePickerTheme,
                    toTimeListener, selectedToHour, selectedToMinute, true);
            return timePickerDialog;
        }

        // Any other id goes to the base implementation.
        return super.onCreateDialog(id);
    }

    /**
     * This listener is a field, so it exists as soon as the activity is constructed and before
     * onCreateDialog can pass it to a picker.
     */
    TimePickerDialog.OnTimeSetListener fromTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            selectedFromHour = hourOfDay;
            selectedFromMinute = minute;
            // A new start is always validated against the stored end.
            applyTimeInterval(selectedFromHour, selectedFromMinute, AppSettings.settings.getToHour(), AppSettings.settings.getToMinute());
        }
    };

    TimePickerDialog.OnTimeSetListener toTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            selectedToHour = hourOfDay;
            selectedToMinute = minute;
            // A new end is always validated against the stored start.
            applyTimeInterval(AppSettings.settings.getFromHour(), AppSettings.settings.getFromMinute(), selectedToHour, selectedToMinute);
        }
    };

    private void applyTimeInterval(int hourFrom, int minuteFrom, int hourTo, int minuteTo)
    {
        // The minimum window is 360 minutes (6 hours) by default and 480 minutes (8 hours) in
        // extended schedule mode. The toast shows it as minimumTimeInterval/60, for example 6.
        int minimumTimeInterval = 360; // количество минут в диапазоне часов

        if (AppSettings.settings.getScheduleMode() == AppSettings.getExtendedScheduleMode()) {
            minimumTimeInterval = 480;
        }
        // Both ends are converted to minutes since midnight, for example 9:30 becomes 570.
        int timeFrom=hourFrom*60+minuteFrom;
        int timeTo=hourTo*60+minuteTo;

        // проверить, является ли выбранный интервал достаточно большим
        int difference = timeTo-timeFrom;
        // Take a start of 9:00 (540) and an end of 12:00 (720). The difference is 180, which is
        // under 360, and 1440 − 540 = 900 is at least 360, so the end moves to 900 (15:00). An end
        // earlier than the start gives a negative difference and is adjusted the same way.
        if (difference < minimumTimeInterval){
            Toast.makeText(SettingsActivity.this,
                    getResources().getString(R.string.time_interval_for_learning_schedule)+" " +
                            minimumTimeInterval/60 +" " + getResources().getString(R.string.time_interval_hours),
                    Toast.LENGTH_SHORT).show();
            // If the window cannot be extended forward without passing midnight (1440 minutes),
            // the start is pulled back instead. For example, 22:00–23:00 gives timeFrom 1320, and
            // 1440 − 1320 = 120 < 360, so the start becomes 1020 (17:00).
            if ((24*60) - timeFrom < minimumTimeInterval){
                timeFrom = timeTo - minimumTimeInterval; //сдвинуть начало интервала раньше
            }
            else {
                timeTo = timeFrom + minimumTimeInterval;
            }
        }

        // The minutes are split back into hour and minute. For example, 1020 gives 17 and 0, and
        // 555 gives 9 and 15.
        int hf = timeFrom/60; //часов от нулевой отметки
        int ht = timeTo/60;
        int mf = timeFrom - hf*60; //минут сверх целых часов
        int mt = timeTo - ht*60;

        // Both ends are stored and saved, even if only one changed or no adjustment was needed.
        // The views then show the stored window, which may differ from the picked time.
        AppSettings.settings.setFromHour(hf);
        AppSettings.settings.setToHour(ht);
        AppSettings.settings.setFromMinute(mf);
        AppSettings.settings.setToMinute(mt);
        AppSettings.saveSettings(SettingsActivity.this);

        setTimeText(fromTimeView, hf, mf);
        setTimeText(toTimeView, ht, mt);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The static settings object is written to storage whenever the screen leaves the
        // foreground.
        AppSettings.saveSettings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume makes the static settings object reflect the stored values when this
        // screen returns to the foreground.
        AppSettings.load(this);
    }
}
