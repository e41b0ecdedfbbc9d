-- Schema of the scrobble queue (ScrobbleQueue): one row per play or share event waiting to be
-- sent; status is ready2send, sending, aborted or sent; times are Unix seconds; data is the frozen event.
CREATE TABLE scrobbling (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    author TEXT,
    hash TEXT,
    status TEXT,
    when_added INTEGER,
    when_decided INTEGER,
    when_sent INTEGER,
    data BLOB
)
go;
