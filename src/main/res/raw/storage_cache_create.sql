-- Schema of the storage cache index (StorageCacheDb, index.db in the cache folder): one item per
-- uri with its status and times (milliseconds), the files of its streams, and its extras.
CREATE TABLE tableItems (
    colItemId INTEGER PRIMARY KEY AUTOINCREMENT,
    colItemUri TEXT UNIQUE,
    colItemStatus INTEGER,
    colItemTimeExpire INTEGER,
    colItemTimeLastAccess INTEGER
)
go;
CREATE TABLE tableStreams (
    colStreamItemId INTEGER,
    colStreamUri TEXT,
    colStreamFile TEXT,
    colStreamSize INTEGER,
    UNIQUE (colStreamItemId, colStreamUri)
)
go;
CREATE TABLE tableExtras (
    colExtraItemId INTEGER,
    colExtraKey TEXT,
    colExtraValue TEXT
)
go;
