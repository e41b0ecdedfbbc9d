-- Schema of the news cache (NewsDB): the user's news feed (NewsCache), a row per item with its
-- key, the frozen item in value and its place in the list (colOrder).
CREATE TABLE news (
    key TEXT,
    value BLOB,
    colOrder INTEGER
)
go;
