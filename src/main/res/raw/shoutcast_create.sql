-- Schema of the SHOUTcast stations kept on the device (radio.shoutcast.ShoutCastData): the
-- favourites and the recently heard stations, one row per tune_url; last_listen_date is the time
-- in milliseconds, as text.
CREATE TABLE shoutcast_stations (
    station_id INTEGER PRIMARY KEY AUTOINCREMENT,
    sc_id INTEGER,
    name TEXT,
    mime_type TEXT,
    bitrate TEXT,
    genre TEXT,
    tune_url TEXT,
    favorite INTEGER DEFAULT 0,
    last_listen_date TEXT
)
go;
