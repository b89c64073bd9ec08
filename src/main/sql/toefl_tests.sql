PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- One row per test; _id is the test id the test screens get. Each level has three tests of ten
-- words; test_words lists their _ids in table_words_<level> of toefl_words.db, comma-separated.
-- The first test of a level is unlocked. The rest is written when a test is taken: start time
-- (epoch ms), completion, best score, percent right, and the expected and given answers.
CREATE TABLE table_tests_meaning (_id INTEGER PRIMARY KEY, test_language_level TEXT, test_words TEXT,
  test_is_unlocked INTEGER DEFAULT 0, test_is_complete INTEGER DEFAULT 0, test_score INTEGER DEFAULT 0,
  test_progress INTEGER DEFAULT 0, test_start_time INTEGER DEFAULT 0,
  test_expected_answers TEXT DEFAULT '', test_user_answers TEXT DEFAULT '');
INSERT INTO table_tests_meaning (_id, test_language_level, test_words, test_is_unlocked)
WITH RECURSIVE t(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM t WHERE i < 17),
  w(i, n, list) AS (SELECT i, 1, i % 3 * 10 FROM t
                    UNION ALL SELECT i, n + 1, list || ',' || (i % 3 * 10 + n) FROM w WHERE n < 10)
SELECT i, substr('A1A2B1B2C1C2', i / 3 * 2 + 1, 2), list, i % 3 = 0 FROM w WHERE n = 10 ORDER BY i;
-- The context test has the same tests.
CREATE TABLE table_tests_context (_id INTEGER PRIMARY KEY, test_language_level TEXT, test_words TEXT,
  test_is_unlocked INTEGER DEFAULT 0, test_is_complete INTEGER DEFAULT 0, test_score INTEGER DEFAULT 0,
  test_progress INTEGER DEFAULT 0, test_start_time INTEGER DEFAULT 0,
  test_expected_answers TEXT DEFAULT '', test_user_answers TEXT DEFAULT '');
INSERT INTO table_tests_context SELECT * FROM table_tests_meaning;
