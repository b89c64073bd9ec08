PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- The user's own words, added in the app; same columns as toefl_words.db.
CREATE TABLE table_words_my (_id INTEGER PRIMARY KEY, language_level TEXT DEFAULT 'my', part_of_speech TEXT, word TEXT, audio TEXT DEFAULT '', meaning TEXT, example_1 TEXT, example_2 TEXT, example_3 TEXT, example_4 TEXT, example_5 TEXT, example_6 TEXT, example_7 TEXT, example_8 TEXT, example_9 TEXT);
