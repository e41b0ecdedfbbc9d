-- Schema of the song history cache (SongHistoryDb): the pages of a listener's song history, one
-- row per played song of an owner (the listener's uuid); date_time is Unix seconds, reshares_info
-- the frozen ResharesInfo.
CREATE TABLE song_history_cache (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    owner TEXT,
    date_time INTEGER,
    artist TEXT,
    artist_id TEXT,
    album TEXT,
    album_id TEXT,
    title TEXT,
    title_id TEXT,
    like_count INTEGER,
    comment_count INTEGER,
    source TEXT,
    visibility INTEGER,
    group_id TEXT,
    history_id TEXT,
    is_liked INTEGER,
    is_share INTEGER,
    reshares_info BLOB,
    UNIQUE (owner, history_id)
)
go;
