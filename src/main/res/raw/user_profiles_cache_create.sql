-- Schema of the user profile cache (UserProfileCacheDB): one row per user, the profile frozen
-- into data; last_used is Unix seconds.
CREATE TABLE profiles (
    uuid TEXT PRIMARY KEY,
    data BLOB,
    last_used INTEGER
)
go;
