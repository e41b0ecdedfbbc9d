-- Schema of the songbox cache (SongBoxDB): the saved song feeds, one table per feed (trending and
-- photostream: TrendingCache; active_song_box: ActiveSongBoxCache; playbacks:
-- SongBoxPlaybacksCache), a row per item with its key, the frozen item in value and its place in
-- the list (colOrder); tableMentions holds the names last mentioned (CacheMentions).
CREATE TABLE trending (
    key TEXT,
    value BLOB,
    colOrder INTEGER
)
go;
CREATE TABLE photostream (
    key TEXT,
    value BLOB,
    colOrder INTEGER
)
go;
CREATE TABLE active_song_box (
    key TEXT,
    value BLOB,
    colOrder INTEGER
)
go;
CREATE TABLE playbacks (
    key TEXT,
    value BLOB,
    colOrder INTEGER
)
go;
CREATE TABLE tableMentions (
    key TEXT,
    colOrder INTEGER
)
go;
