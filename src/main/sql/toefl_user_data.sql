PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- The levels the user has chosen to learn: 1 chosen, 0 not. The first row is read; A1 is chosen at first.
CREATE TABLE table_user_data (_id INTEGER PRIMARY KEY, lang_level_user_choice_a1 INTEGER DEFAULT 0,
  lang_level_user_choice_a2 INTEGER DEFAULT 0, lang_level_user_choice_b1 INTEGER DEFAULT 0,
  lang_level_user_choice_b2 INTEGER DEFAULT 0, lang_level_user_choice_c1 INTEGER DEFAULT 0,
  lang_level_user_choice_c2 INTEGER DEFAULT 0, lang_level_user_choice_my INTEGER DEFAULT 0);
INSERT INTO table_user_data (_id, lang_level_user_choice_a1) VALUES (0, 1);
