-- Schema of the language cache (LanguageDB): the lyric languages the service offers
-- (LanguageCache), a row per language with its key, the frozen language in value and its place
-- in the list (colOrder).
CREATE TABLE language (
    key TEXT,
    value BLOB,
    colOrder INTEGER
)
go;
