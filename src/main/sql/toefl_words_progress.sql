PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- One row per word of toefl_words.db, same _id. A new word: is_learning 1, repeat_calc 0 (the new
-- list takes these). Skipped: is_learning 0. Learned: repeat_calc 1..10, mastered: above 10.
-- Dates are epoch milliseconds, 0 until the word is first learned.

CREATE TABLE table_words_progress_a1 (_id INTEGER PRIMARY KEY, is_learning INTEGER DEFAULT 1, repeat_calc INTEGER DEFAULT 0, first_repeat_date INTEGER DEFAULT 0, next_repeat_date INTEGER DEFAULT 0);
INSERT INTO table_words_progress_a1 (_id)
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 29) SELECT i FROM n;

CREATE TABLE table_words_progress_a2 (_id INTEGER PRIMARY KEY, is_learning INTEGER DEFAULT 1, repeat_calc INTEGER DEFAULT 0, first_repeat_date INTEGER DEFAULT 0, next_repeat_date INTEGER DEFAULT 0);
INSERT INTO table_words_progress_a2 (_id)
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 29) SELECT i FROM n;

CREATE TABLE table_words_progress_b1 (_id INTEGER PRIMARY KEY, is_learning INTEGER DEFAULT 1, repeat_calc INTEGER DEFAULT 0, first_repeat_date INTEGER DEFAULT 0, next_repeat_date INTEGER DEFAULT 0);
INSERT INTO table_words_progress_b1 (_id)
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 29) SELECT i FROM n;

CREATE TABLE table_words_progress_b2 (_id INTEGER PRIMARY KEY, is_learning INTEGER DEFAULT 1, repeat_calc INTEGER DEFAULT 0, first_repeat_date INTEGER DEFAULT 0, next_repeat_date INTEGER DEFAULT 0);
INSERT INTO table_words_progress_b2 (_id)
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 29) SELECT i FROM n;

CREATE TABLE table_words_progress_c1 (_id INTEGER PRIMARY KEY, is_learning INTEGER DEFAULT 1, repeat_calc INTEGER DEFAULT 0, first_repeat_date INTEGER DEFAULT 0, next_repeat_date INTEGER DEFAULT 0);
INSERT INTO table_words_progress_c1 (_id)
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 29) SELECT i FROM n;

CREATE TABLE table_words_progress_c2 (_id INTEGER PRIMARY KEY, is_learning INTEGER DEFAULT 1, repeat_calc INTEGER DEFAULT 0, first_repeat_date INTEGER DEFAULT 0, next_repeat_date INTEGER DEFAULT 0);
INSERT INTO table_words_progress_c2 (_id)
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 29) SELECT i FROM n;
