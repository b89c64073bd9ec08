PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- One row a day from 1970-01-01 to 2032-12-31. day is 12:00 UTC of that date in epoch ms; the
-- readers take the row within 12 hours of a moment, so a moment finds the row of its UTC date.
-- word_line is the word's _id in table_words_<language_level> of toefl_words.db: the levels
-- take turns day by day, and each level goes through its 30 words.
CREATE TABLE table_word_of_the_day (_id INTEGER PRIMARY KEY, day INTEGER, word_line INTEGER, language_level TEXT);
INSERT INTO table_word_of_the_day (_id, day, word_line, language_level)
WITH RECURSIVE d(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM d
                        WHERE i < julianday('2032-12-31') - julianday('1970-01-01'))
SELECT i, (strftime('%s', '1970-01-01') + i * 86400 + 43200) * 1000, i / 6 % 30,
       substr('A1A2B1B2C1C2', i % 6 * 2 + 1, 2) FROM d;
