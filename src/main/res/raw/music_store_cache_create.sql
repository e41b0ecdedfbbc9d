-- Schema of the music store cache (MusicStoreCache): one row per store lookup, the answer
-- frozen into data; updated_at and last_used are Unix seconds.
CREATE TABLE music_cache (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    store_name TEXT NOT NULL,
    rec_type INTEGER NOT NULL,
    artist TEXT,
    album TEXT,
    track TEXT,
    data BLOB,
    updated_at INTEGER,
    last_used INTEGER
)
go;
CREATE INDEX music_cache_lookup ON music_cache (store_name, rec_type, artist, album, track)
go;
