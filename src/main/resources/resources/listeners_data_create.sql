-- Schema of the listeners data (ListenersData): one fans_activity row per follower uuid, whether
-- it still counts as a new fan (isnew 1 or 0), and when it was added and last seen (Unix seconds).
CREATE TABLE fans_activity (
    uuid TEXT,
    isnew INTEGER,
    when_added INTEGER,
    last_seen INTEGER
)
go;
