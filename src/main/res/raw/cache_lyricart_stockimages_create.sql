-- Schema of the lyric art stock images cache (CacheLyricArtStockImages): one row per stock image,
-- the uri and size of the original and of its thumbnail, in list order (col_order).
CREATE TABLE cache_lyricart_stockimages (
    col_original_uri TEXT,
    col_original_width INTEGER,
    col_original_height INTEGER,
    col_thumbnail_uri TEXT,
    col_thumbnail_width INTEGER,
    col_thumbnail_height INTEGER,
    col_order INTEGER
)
go;
