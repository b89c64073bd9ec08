PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
-- Row _id 0 keeps the order id of each stored purchase ('empty' when the order had none);
-- '' means not bought. A1 is free, so it has no column.
CREATE TABLE purchases (_id INTEGER PRIMARY KEY, purchase_a2 TEXT DEFAULT '', purchase_b1 TEXT DEFAULT '',
  purchase_b2 TEXT DEFAULT '', purchase_c1 TEXT DEFAULT '', purchase_c2 TEXT DEFAULT '', purchase_my TEXT DEFAULT '',
  purchase_premium TEXT DEFAULT '', purchase_premium_promo TEXT DEFAULT '');
INSERT INTO purchases (_id) VALUES (0);
