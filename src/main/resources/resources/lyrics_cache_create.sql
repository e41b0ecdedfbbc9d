-- Schema of the lyrics cache (LyricsCache): the lyrics of a song under the hash of its names,
-- frozen into data; last_used is in Unix seconds.
CREATE TABLE lyrics (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    hash TEXT NOT NULL,
    version INTEGER,
    group_id INTEGER,
    data BLOB,
    last_used INTEGER
)
go;
CREATE INDEX lyrics_hash ON lyrics (hash)
go;
