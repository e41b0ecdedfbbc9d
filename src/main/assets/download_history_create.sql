-- Download history of the download service (DownloadHistoryDb): one row a job, replaced on
-- every state change; data holds the frozen DownloadJob.
CREATE TABLE download_history (
    job_id INTEGER PRIMARY KEY,
    timestamp INTEGER,
    state INTEGER,
    data BLOB
);
