-- Schema of the store song preview history (PreviewHistoryDb): one row per previewed song of a
-- media store; timestamp is epoch milliseconds.
CREATE TABLE preview_history (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    store_name TEXT,
    song_id TEXT,
    artist TEXT,
    album TEXT,
    song TEXT,
    album_art_url TEXT,
    timestamp INTEGER
)
go;
