-- Schema of the lyrics cache (LyricCacheDB): one row per song and language, the lyric lines
-- frozen into data; last_used is Unix seconds.
CREATE TABLE lyrics (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    artist TEXT,
    title TEXT,
    album TEXT,
    lang_code TEXT,
    version INTEGER,
    group_id INTEGER,
    locked_code INTEGER,
    data BLOB,
    last_used INTEGER
)
go;
CREATE INDEX lyrics_lookup ON lyrics (artist, title, album, lang_code)
go;
