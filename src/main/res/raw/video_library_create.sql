-- Schema of the videos the user keeps in the library (common.db.VideoLibraryDB): one row per kept
-- video, its title for sorting and the frozen Video in data.
CREATE TABLE video_library (
    video_id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    data BLOB
)
go;
