PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- Progress of the user's own words, one row per word of toefl_words_my.db, same _id.
CREATE TABLE table_words_progress_my (_id INTEGER PRIMARY KEY, is_learning INTEGER DEFAULT 1, repeat_calc INTEGER DEFAULT 0, first_repeat_date INTEGER DEFAULT 0, next_repeat_date INTEGER DEFAULT 0);
