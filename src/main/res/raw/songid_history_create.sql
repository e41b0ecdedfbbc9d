-- Schema of the song ID history (SongIdHistoryDB): one row per song that song ID recognised, its
-- names, when (timestamp, epoch milliseconds) and the frozen Song in data.
CREATE TABLE songid_history (
    song_id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    artist TEXT,
    album TEXT,
    timestamp INTEGER,
    data BLOB
)
go;
