-- Schema of the tag-edit history (HistoryDBManager): one sessions row per saved edit of an album,
-- artist or song (entity_type 0, 1, 2; datetime in Unix seconds), its changed fields in changes
-- and the edited files in tracks, both under the session's _id.
CREATE TABLE sessions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    artist TEXT,
    album TEXT,
    song TEXT,
    datetime INTEGER,
    entity_id INTEGER,
    entity_type INTEGER
)
go;
CREATE TABLE changes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    session_id INTEGER,
    old_value TEXT,
    new_value TEXT,
    field_type INTEGER
)
go;
CREATE TABLE tracks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    session_id INTEGER,
    data TEXT
)
go;
