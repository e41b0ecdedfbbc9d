/*
 * Reads a binary bundle from a stream and turns it into BundleItem objects, each holding an ID,
 * version, revision, delete flag, date chunks, fingerprint chunks and metadata chunks. A stream
 * may start with a bundle stamp followed by a header and many item records, or with an item stamp
 * for a single record. Each record's fixed header comes straight from the stream. Its payload is
 * then either read raw or produced by decryptBundle, and is sliced in memory into typed chunks.
 * The stream, the byte counter, the per-segment limit and the done flag are shared instance state.
 * Callers start with parseFirstBundleSegment, then call parseBundleSegment until isDone reports
 * true; parseBundleIDFromStartofInputStream can peek at the ID beforehand without consuming bytes.
 */
package com.ixdavan.mmid.MobileSDK;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Holds one buffered stream plus counters, so an instance parses one bundle and is not reusable
 * once the stream is closed.
 */
class GNBundleIngest  {
    /**
     * Chunk type codes matched in parseBundleItem's switch; each chunk in a payload starts with
     * one of these as a 4-byte big-endian integer.
     */
    private static final int FP_CHUNK_TYPE_DATE_START = 1;
    private static final int FP_CHUNK_TYPE_DATE_END = 2;
    private static final int FP_CHUNK_TYPE_FP_PHILIPS = 3;
    private static final int FP_CHUNK_TYPE_META_VIDEO_WORK = 4;
    private static final int FP_CHUNK_TYPE_META_TVPROG = 5;
    private static final int FP_CHUNK_TYPE_ALBUM = 6;
    private static final int FP_CHUNK_TYPE_META_USER = 7;

    /**
     * Number of leading ASCII hex characters in a compressed payload that give the inflated size,
     * parsed in base 16 by deCompressDataFromData.
     */
    private static final int GCSL_COMPRESSION_NUMLEN = 8;

    private static int INT_32_SIZE = 4;
    private static int INT_64_SIZE = 8;

    private static int CHAR_SIZE = 1;
    /**
     * Both stamp strings are exactly this many characters, and a stamp read from the stream is
     * compared case-insensitively after trimming at the first zero byte.
     */
    private static int STAMP_SIZE = 10;
    /**
     * Width of the checksum in bundle and item headers; it is also subtracted from a chunk's size
     * field to get the length of its data slice.
     */
    private static int CHECKSUM_SIZE = 16;
    /**
     * An item payload always begins with an ID of this many bytes, trimmed at its first zero byte.
     */
    private static int BUNDLE_ITEM_ID_SIZE = 64;

    private static String BUNDLESTAMP = "GNFPBUNDLE";
    private static String BUNDLEITEMSTAMP = "GNFPBNDITM";

    /**
     * Counts bytes consumed by parseBundleSegment and parseBundleItem; the bundle header and the
     * first stamp read by parseFirstBundleSegment are not counted.
     */
    protected int totalBytesRead = 0;
    /**
     * Soft cap on totalBytesRead per segment, checked only before each item, so a segment can run
     * past it by up to one item.
     */
    private int MAXBYTES = 10000000;
    private BufferedInputStream input = null;
    /**
     * Set when a single item has been parsed or when the stream reports no more available bytes;
     * callers poll it through isDone.
     */
    private boolean done = false;

    static {
        // The literal suffix is non-empty, so the conditional always takes its first branch and
        // appends a dot and the suffix to the prefix.
        String lLibName = "gnencryption" + ("3.1.1.10".length() != 0 ? "." + "3.1.1.10" : "3.1.1.10");
        // A load failure is only logged: the methods below hand on to the Java stand-in
        // LibGnEncryption, which needs no library.
        try {
            System.loadLibrary(lLibName);
        } catch (UnsatisfiedLinkError e) {
            Log.e("JNI", "WARNING: Could not load libgnencryption.so");
        }
    }

    protected static byte[] encrypt(byte[] inData, int length) {
        return LibGnEncryption.encrypt(inData, length);
    }
    protected static byte[] decrypt(byte[] inData, int length) {
        return LibGnEncryption.decrypt(inData, length);
    }
    /**
     * Used for items whose encryption type is 1: the result of this call becomes the whole item
     * payload.
     */
    protected static byte[] decryptBundle(String secret, byte[] encryptedKey, int encryptedKeyLength, byte[] iv, int ivLength) {
        return LibGnEncryption.decryptBundle(secret, encryptedKey, encryptedKeyLength, iv, ivLength);
    }

    /**
     * Wrapping in BufferedInputStream gives mark/reset support, which
     * parseBundleIDFromStartofInputStream needs in order to peek without consuming.
     */
    public GNBundleIngest(InputStream is)
    {
        input = new BufferedInputStream(is);
    }

    protected boolean isDone() {
        return done;
    }

    /**
     * Close failures are only logged; this may run after parseBundleSegment has already closed the
     * stream.
     */
    protected void closeInputStream() {
        if (null != input) {
            try {
                input.close();
            } catch (IOException e) {
                Log.e("Parse Bundle", "failed to close input stream");
            }
        }
    }

    /**
     * Reads the 10-byte stamp to pick the layout: a bundle stamp leads to the 88-byte header and
     * then a first segment of items, while an item stamp yields a one-item list and marks the
     * parse done. Every exception thrown inside, including "Invalid Data", ends in one of the
     * three catch blocks. The last of these replaces the message with a generic one and drops the
     * cause.
     */
    protected ArrayList<BundleItem> parseFirstBundleSegment() throws Exception {
        try {
            if (input == null) throw new Exception("Input stream is null");
            byte[] stamp = new byte[STAMP_SIZE];
            // A short read, including -1 at end of stream, is treated as bad data rather than
            // retried.
            if (input.read(stamp, 0, STAMP_SIZE) != STAMP_SIZE) {
                throw new Exception("Invalid Data");
            }

            String stampSring = bytesToString(stamp);
            if (stampSring.equalsIgnoreCase(BUNDLESTAMP)) {
                parseBundleHeader(input);
                return parseBundleSegment();
            } else if (stampSring.equalsIgnoreCase(BUNDLEITEMSTAMP)) {
                ArrayList<BundleItem> items = new ArrayList<BundleItem>();
                BundleItem item = parseBundleItem(input);
                items.add(item);
                done = true;
                return items;
            } else
                throw new Exception("Invalid Data");
        } catch (FileNotFoundException e) {
            throw new Exception("File doesn't exist");
        } catch (IOException e) {
            throw new Exception("I/O exception occured while reading file");
        } catch (Exception e) {
            throw new Exception("Exception occured while parsing bundle");
        }
    }

    /**
     * The body is empty, so every log call here only evaluates its argument string.
     */
    private static void log(Object obj) {
    }

    /**
     * The first 8 bytes are hex text giving the inflated size, and the rest is the deflate stream.
     * For example, text "0000012C" gives 300 and inflates into a 300-byte buffer. Text "FFFFFFFF"
     * parses to 4294967295, whose intValue is -1, so null is returned. Non-hex text throws
     * NumberFormatException, which the chunk parsers catch and rethrow.
     */
    private static byte[] deCompressDataFromData(byte[] data) {
        byte[] numbers = subbytes(data, 0, GCSL_COMPRESSION_NUMLEN);
        String st = bytesToString(numbers);
        BigInteger bi = new BigInteger(st , 16);

        int decompressedSize = bi.intValue();

        return (decompressedSize == -1) ? null : decompress(subbytes(data, GCSL_COMPRESSION_NUMLEN), decompressedSize);
    }

    /**
     * Makes a single inflate call into a buffer of the declared size, then copies out only the
     * bytes actually produced. Output longer than the declared size is cut at that size. A
     * DataFormatException yields null, and end() frees the Inflater's native memory on both paths.
     */
    private static byte[] decompress(byte[] data, int decompressedSize) {
        Inflater decompresser = new Inflater();
        decompresser.setInput(data, 0, data.length);
        byte[] tmpDecompressed = new byte[decompressedSize];
        byte[] decompressed = null;

        try {
            int decompressed_length = decompresser.inflate(tmpDecompressed);
            decompressed = new byte[decompressed_length];
            System.arraycopy(tmpDecompressed, 0, decompressed, 0, decompressed_length);
        } catch (DataFormatException e) {
            e.printStackTrace();
        }

        decompresser.end();
        return decompressed;
    }


    /**
     * Consumes the 88 header bytes that follow the bundle stamp: a 4-byte version, a 16-byte
     * checksum, a 64-byte ID and a 4-byte size. The values only reach log, so in effect this
     * advances the stream to the first item.
     */
    private void parseBundleHeader(BufferedInputStream stream) throws Exception {
        try {

            if (stream == null) throw new Exception("Input stream is null");

            int length = 4;
            byte[] temp = new byte[length];
            if (stream.read(temp, 0, temp.length) != length) {
                throw new Exception("Invalid data");
            }
            int version = bytesToInt(temp);
            log("Version "+version);

            length = 16;
            byte[] cksum = new byte[length];
            if (stream.read(cksum, 0, cksum.length) != length) {
                throw new Exception("Invalid data");
            }

            length = 64;
            byte[] id = new byte[length];
            if (stream.read(id, 0, id.length) != length) {
                throw new Exception("Invalid data");
            }

            String bid = bytesToString(id);
            log("Id "+bid);

            length = 4;
            byte[] size = new byte[length];
            if (stream.read(size, 0, size.length) != length) {
                throw new Exception("Invalid data");
            }

            log("bundleSize "+bytesToInt(size));
        } catch (IOException e) {
            throw new Exception("I/O exception occured while reading file");
        }

    }

    /**
     * Reads item records back to back; each must start with the item stamp, or the whole call
     * throws. The loop stops when available() reports zero or totalBytesRead passes MAXBYTES, and
     * items read so far are returned.
     */
    protected ArrayList<BundleItem> parseBundleSegment() throws Exception {
        try {
            if (input == null) throw new Exception("Input stream is null");

            ArrayList<BundleItem> items = new ArrayList<BundleItem>();

            BundleItem item;
            while (input.available() > 0 && totalBytesRead <= MAXBYTES) {
                byte[] stamp = new byte[STAMP_SIZE];
                int bytesRead = input.read(stamp, 0, STAMP_SIZE);
                totalBytesRead += bytesRead;
                if (bytesRead != STAMP_SIZE) {
                    throw new Exception("Invalid Data");
                }
                String bundleItemStamp = bytesToString(stamp);
                if (bundleItemStamp.equalsIgnoreCase(BUNDLEITEMSTAMP)) {
                    item = parseBundleItem(input);
                    items.add(item);
                } else {
                    Log.e("parseBundle: bundleItemStamp", bundleItemStamp);
                    throw new Exception("Invalid Data");
                }
            }

            // Moves the window forward for the next call: a segment ending at 10,000,250 bytes
            // sets the next limit to 20,000,250.
            MAXBYTES = totalBytesRead + 10000000;

            // Only an exhausted stream sets done and closes it; a segment cut by the byte limit
            // leaves the stream open for the next parseBundleSegment call.
            if(input.available()==0 ){
                done = true;
                input.close();
            }

            return items;
        } catch (IOException e) {
            throw new Exception("I/O exception occured while reading file");
        }
    }

    private static byte[] subbytes(byte[] data, int start) {
        return subbytes(data, start, data.length);
    }

    private static byte[] subbytes(byte[] data, int start, int end) {
        byte[] subbytes = new byte[end - start];
        getBytes(data, start, end, subbytes, 0);
        return subbytes;
    }

    private static void getBytes(byte[] array, int start, int end, byte[] result, int result_pos) {
        System.arraycopy(array, start, result, result_pos, end - start);
    }


    /**
     * After the stamp, an item header holds a 4-byte version, a 16-byte checksum, a 4-byte size
     * and a 4-byte encryption type. For type 1, a length-prefixed key and a length-prefixed IV
     * follow, and decryptBundle returns the payload. Otherwise the payload is read raw. The
     * payload is then laid out as a 64-byte ID, a 4-byte revision, a 1-byte delete flag and a run
     * of chunks.
     */
    private BundleItem parseBundleItem(InputStream stream) throws Exception {
        try {

            if (stream == null) throw new Exception("Invalid argument");

            int length = 4;

            byte[] version = new byte[length];
            int bytesRead = stream.read(version, 0, version.length);
            totalBytesRead += bytesRead;
            if (bytesRead != length) {
                throw new Exception("Invalid data");
            }
            int iVersion = bytesToInt(version);
            log("Version "+iVersion);

            length = 16;
            byte[] cksum = new byte[length];
            bytesRead = stream.read(cksum, 0, cksum.length);
            totalBytesRead += bytesRead;
            if (bytesRead != length) {
                throw new Exception("Invalid data");
            }

            length = 4;
            byte[] sizeBytes = new byte[length];
            bytesRead = stream.read(sizeBytes, 0, sizeBytes.length);
            totalBytesRead += bytesRead;
            if (bytesRead != length) {
                throw new Exception("Invalid data");
            }
            int size = bytesToInt(sizeBytes);
            log("Size "+size);

            length = 4;
            byte[] encryptionType = new byte[length];
            bytesRead = stream.read(encryptionType, 0, encryptionType.length);
            totalBytesRead += bytesRead;
            if (bytesRead != length) {
                throw new Exception("Invalid data");
            }
            int iEncryptionType = bytesToInt(encryptionType);
            log("EncryptionType "+iEncryptionType);


            // Only a non-1 encryption type sets this, so a raw payload is read only for
            // unencrypted items.
            boolean toRead = false;
            byte[] data = null;

            if (iEncryptionType == 1) {
                length = 4;
                byte[] sKeySizeBytes = new byte[length];
                bytesRead = stream.read(sKeySizeBytes, 0, sKeySizeBytes.length);
                totalBytesRead += bytesRead;
                if (bytesRead != length) {
                    throw new Exception("Invalid data");
                }
                int iKeySize = bytesToInt(sKeySizeBytes);
                log("EncryptedKeySize "+iKeySize);

                length = iKeySize;
                byte[] bKey = new byte[length];
                bytesRead = stream.read(bKey, 0, bKey.length);
                totalBytesRead += bytesRead;
                if (bytesRead != length) {
                    throw new Exception("Invalid data");
                }

                length = 4;
                byte[] sIVsizeBytes = new byte[length];
                bytesRead = stream.read(sIVsizeBytes, 0, sIVsizeBytes.length);
                totalBytesRead += bytesRead;
                if (bytesRead != length) {
                    throw new Exception("Invalid data");
                }
                int iIVsize = bytesToInt(sIVsizeBytes);
                log("EncryptedKeySize "+iIVsize);

                length = iIVsize;
                byte[] bIV = new byte[length];
                bytesRead = stream.read(bIV, 0, bIV.length);
                totalBytesRead += bytesRead;
                if (bytesRead != length) {
                    throw new Exception("Invalid data");
                }

                byte[] decKey = null;

                if(bKey != null && bIV != null
                        && iKeySize > 0
                        && (iIVsize > 0)) {

                    String myKey =  "YOUR_BUNDLE_DECRYPTION_KEY";

                    decKey = decryptBundle(myKey,bKey,iKeySize,bIV,iIVsize);
                } else {
                    Log.i("decryption", "aborted, wrong inputs");
                }

                if (decKey != null) {
                    data = decKey;
                }else{
                    Log.i("decryption", "failed");
                }

            } else {
                toRead = true;
            }

            if (toRead) {
                // The size field counts the stamp and the four header fields, 38 bytes in all, so
                // a size of 200 leaves a 162-byte payload.
                length = size - 4 /* the version length */ - CHECKSUM_SIZE - 4 /* size length */ - 4 /* encryption type length */ - 10 /* stamp size */;
                data = new byte[length];
                bytesRead = stream.read(data, 0, data.length);
                totalBytesRead += bytesRead;
                if (bytesRead != length) {
                    throw new Exception("Invalid data");
                }
            }

            length = BUNDLE_ITEM_ID_SIZE;
            byte[] id = subbytes(data, 0, length);
            String sId = bytesToString(id);
            log("ID "+sId);

            int start = length;
            length = 4;
            int revision = bytesToInt(subbytes(data, start, start + length));
            start += length;
            log("Revision "+revision);

            length = 1;
            // Only a byte equal to 1 gives true; 0 and every other value give false.
            boolean deleteFlag = bytesToBool(subbytes(data, start, start + length));
            start += length;
            log("DeleteFlag "+deleteFlag);

            DateChunk startTimeChunk = null, endTimeChunk = null;
            ArrayList<FPChunk> fpchunks = new ArrayList<FPChunk>();
            ArrayList<MetadataChunk> metaDataChunks = new ArrayList<MetadataChunk>();

            // Each chunk begins with a 4-byte type, and its parser receives the offset just after
            // that type. Since the chunk's size field counts the type word, adding size - 4 lands
            // on the next chunk: a chunk at offset 69 of size 24 moves start to 73, then to 93.
            // The loop ends only when start equals the payload length exactly; any other offset
            // makes the next slice throw.
            while (true) {
                log(start);

                if (start == data.length) break;

                length = 4;
                int chunkType = bytesToInt(subbytes(data, start, start + length));
                start += length;
                log("Chunk Type "+chunkType);

                switch (chunkType) {
                    case FP_CHUNK_TYPE_DATE_START:
                        // A start date, like an end date, may appear at most once per item; a
                        // second one aborts the item.
                        if (startTimeChunk == null) {
                            startTimeChunk = parseDateChunk(data, chunkType, start);
                            start += startTimeChunk.getSize() - 4;
                        } else throw new Exception("Invalid data");
                        break;

                    case FP_CHUNK_TYPE_DATE_END:
                        if (endTimeChunk == null) {
                            endTimeChunk = parseDateChunk(data, chunkType, start);
                            start += endTimeChunk.getSize() - 4;
                        } else throw new Exception("Invalid data");
                        break;

                    case FP_CHUNK_TYPE_FP_PHILIPS:
                        FPChunk chunk = parseFpPhilipsChunk(data, chunkType, start);
                        if (chunk != null) {
                            fpchunks.add(chunk);
                            start += chunk.getSize() - 4;
                        }
                        break;

                    case FP_CHUNK_TYPE_META_VIDEO_WORK:
                    case FP_CHUNK_TYPE_META_TVPROG:
                        // Types 4, 5 and 7 are skipped using only their size field, so their
                        // contents never reach the BundleItem.
                        start += parseChunkSize(data, chunkType, start) - 4;
                        break;

                    case FP_CHUNK_TYPE_ALBUM:
                        MetadataChunk dchunk = parseMetadataChunk(data, chunkType, start);
                        if (dchunk != null) {
                            metaDataChunks.add(dchunk);
                            start += dchunk.getSize() - 4;
                        }
                        break;

                    case FP_CHUNK_TYPE_META_USER:
                        start += parseChunkSize(data, chunkType, start) - 4;
                        break;

                    // Any unknown type code aborts the whole item, because its length cannot be
                    // known.
                    default:
                        throw new Exception("Invalid data");

                }

                log("--------------------------------------------");

            }

            BundleItem item = new BundleItem(sId, iVersion, revision, deleteFlag, startTimeChunk, endTimeChunk, fpchunks, metaDataChunks);
            return item;
        } catch (IOException e) {
            throw new Exception("I/O exception occured while reading file");
        }
    }

    /**
     * Reads a 4-byte version at start, a 4-byte size at start + 4 and an 8-byte big-endian time at
     * start + 8. Any failure, including an out-of-range slice, is rethrown with the I/O message.
     */
    private static DateChunk parseDateChunk(byte[] data, int type, int start) throws Exception {
        try {

            if (data == null) throw new Exception("Invalid argument");

            //a chunk has 3 parts !
            int length = 4;
            int version = bytesToInt(subbytes(data, start, start + length));
            log("Version "+version);
            start += length;

            int size = bytesToInt(subbytes(data, start, start + length));
            log("Size "+size);
            start += length;

            length = 8;
            long time = bytesToLong(subbytes(data, start, start + length));
            log("Time "+time);

            DateChunk chunk = new DateChunk(type, size, version, time);
            return chunk;
        } catch (Exception e) {
            throw new Exception("I/O exception occured while reading file");
        }
    }

    /**
     * Reads a 4-byte version, a 4-byte size and a 4-byte compression type, then slices size - 16
     * bytes that begin just after the compression type, so a size of 116 gives a 100-byte slice.
     * For compression type 1, the slice is inflated and then un-chained by _unxor32. If inflation
     * yields null, the length access throws and the catch rethrows it.
     */
    private static FPChunk parseFpPhilipsChunk(byte[] data, int type, int start) throws Exception {
        try {

            if (data == null) throw new Exception("Invalid argument");

            int length = 4;
            int version = bytesToInt(subbytes(data, start, start + length));
            log("Version "+version);
            start += length;

            int size = bytesToInt(subbytes(data, start, start + length));
            log("Size "+size);
            start += length;

            length = 4;
            int compressionType = bytesToInt(subbytes(data, start, start + length));
            log("Compression Type "+compressionType);
            start += length;

            length = size -CHECKSUM_SIZE /*checksum size*/;

            byte[] mdata = subbytes(data, start, start + length);

            if (compressionType == 1) {
                byte[] decompressedMdata = deCompressDataFromData(mdata);
                mdata = _unxor32(decompressedMdata, decompressedMdata.length);
            }

            FPChunk chunk = new FPChunk(type, version, size, mdata);
            return chunk;
        } catch (Exception e) {
            throw new Exception("I/O exception occured while reading file");
        }
    }

    /**
     * Decodes in place and returns the same array. The first 4 bytes are kept as the seed, and
     * each later byte is XORed with the already decoded byte 4 places before it. With seed byte
     * 0x10, an encoded 0x13 at index 4 becomes 0x03, and an encoded 0x05 at index 8 becomes 0x06.
     * Trailing bytes beyond the last full group of 4 are left as they are, and an input shorter
     * than 4 bytes throws.
     */
    private static byte[] _unxor32(byte[] inp, int len)
    {
        byte key[] = new byte[4];

/* copy the key data into temporary key */

        key[0] = inp[0];
        key[1] = inp[1];
        key[2] = inp[2];
        key[3] = inp[3];

/* go through all data, decrypting 4 bytes at a time */

        for (int i = 1; i < len/4; i++) {
            inp[4*i] = (byte) (inp[4*i] ^ key[0]);
            key[0] = inp[4*i];

            inp[4*i + 1] = (byte) (inp[4*i + 1] ^ key[1]);
            key[1] = inp[4*i + 1];

            inp[4*i + 2] = (byte) (inp[4*i + 2] ^ key[2]);
            key[2] = inp[4*i + 2];

            inp[4*i + 3] = (byte) (inp[4*i + 3] ^ key[3]);
            key[3] = inp[4*i + 3];
        }
        return inp;

    }

    /**
     * Has the same 12-byte header and size - 16 data slice as the fingerprint chunk. For the album
     * type only, the slice is optionally inflated and then decoded as a zero-terminated UTF-8
     * string; any other type returns null.
     */
    private static MetadataChunk parseMetadataChunk(byte[] data, int type, int start) throws Exception {

        MetadataChunk chunk = null;
        try {

            if (data == null) throw new Exception("Invalid argument");

            int length = 4;
            int version = bytesToInt(subbytes(data, start, start + length));
            start += length;
            log("Version "+version);


            int size = bytesToInt(subbytes(data, start, start + length));
            start += length;
            log("Size "+size);

            length = 4;
            int compressionType = bytesToInt(subbytes(data, start, start + length));
            start += length;
            log("Compression Type "+compressionType);

            length = size -CHECKSUM_SIZE /*checksum size*/;
            byte[] mdata = subbytes(data, start, start + length);

            String sdata ="";
            //convert the data
            if(type ==FP_CHUNK_TYPE_ALBUM ) {
                if(compressionType ==1) {
                    //it is zipped
                    mdata = deCompressDataFromData(mdata);
                    // A failed inflate is turned into an exception, which the catch below
                    // rethrows, so the item fails rather than carrying empty metadata.
                    if (mdata == null) throw new Exception("Invalid data");
                }
                sdata = bytesToString(mdata);
                log("MetadataXMl"+sdata);
                 chunk= new MetadataChunk(type, version, size, sdata);
            }


        } catch (Exception e) {
            throw new Exception("I/O exception occured while reading file");
        }

        return chunk;
    }

    /**
     * Returns the size field, which sits 4 bytes after start, so the caller can skip a chunk it
     * does not decode; the version is only logged.
     */
    private static int parseChunkSize(byte[] data, int type, int start) throws Exception {
        try {

            if (data == null) throw new Exception("Invalid argument");

            int length = 4;
            // 1)version
            log("Version "+bytesToInt(subbytes(data, start, start + length)));
            start += length;

            // 2)size parse and convert
            int size = bytesToInt(subbytes(data, start, start + length));
            log("Size "+size);

            return size;
        } catch (Exception e) {
            throw new Exception("I/O exception occured while reading file");
        }
    }

    /**
     * Checks only for a null stream and reads nothing from it.
     */
    private static void parseMetadataUserChunk(InputStream stream) throws Exception {
        try {

            if (stream == null) throw new Exception("Invalid argument");

        } catch (Exception e) {
            throw new Exception("I/O exception occured while reading file");
        }
    }

    /**
     * Reads one 4-byte type straight from the stream and adds the read count to totalBytesRead. It
     * returns -1 when nothing was read. A partial read still converts all 4 buffer bytes, with the
     * unread ones left at zero.
     */
    private int getChunkType(InputStream stream) throws IOException {
        int type = -1;

        byte[] bytes = new byte[INT_32_SIZE]; // assuming chunks are 32bit max
        int bytesRead = stream.read(bytes, 0, bytes.length);
        totalBytesRead += bytesRead;
        if (bytesRead > 0) {
            type = bytesToInt(bytes);
            log(type);
        }

        return type;
    }

    /**
     * Stops at the first zero byte, so a 64-byte ID holding "abc" followed by zeros gives "abc". A
     * decoding failure returns the empty string.
     */
    private static String bytesToString(byte[] bytes) {
        String str = "";
        try {
            int ndx = 0;
            for (ndx = 0; ndx < bytes.length; ++ndx) {
                if (bytes[ndx] == 0) {
                    break;
                }
            }
            str = new String(bytes, 0, ndx, "UTF-8");
        } catch (Exception ex) {
        }
        return str;
    }

    /**
     * Looks only at the first byte; an empty array throws BufferUnderflowException, which is
     * caught, and false is returned.
     */
    private static boolean bytesToBool(byte[] bytes) {
        boolean value = false;
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            String bs = Byte.toString(byteBuffer.get());
            if (bs.equalsIgnoreCase("1")) {
                return true;
            } else if (bs.equalsIgnoreCase("0")) {
                return false;
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Uses ByteBuffer's default big-endian order, so 00 00 01 2C gives 300. Fewer than 4 bytes
     * returns -1, the same value a real field holding -1 would give.
     */
    private static int bytesToInt(byte[] bytes) {
        int value = -1;
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            value = byteBuffer.getInt();
        } catch (Exception ex) {

        }
        return value;
    }

    /**
     * Big-endian like bytesToInt; fewer than 8 bytes returns -1.
     */
    private static long bytesToLong(byte[] bytes) {
        long value = -1;
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            value = byteBuffer.getLong();
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Must be called before any parse method consumes bytes. It reads the 10-byte stamp, skips 20
     * bytes of version and checksum, and reads the 64-byte ID, then resets the stream to where it
     * was. It returns null when the stamp is not a bundle stamp, when the ID read is short, or
     * when an I/O error occurs.
     */
    protected String parseBundleIDFromStartofInputStream() {
        /*
            bundleHeader in input stream has following structure:
                10 bytes: GNFPBUNDLE
                4 bytes: version
                16 bytes: checkSum
                64 bytes: bundleID
                4 bytes: bundle size in bytes
         */

        String bundleID = null;
        try {
            if (input == null) {
                Log.e("parse bundleID", "input stream is null");
            } else if (!input.markSupported()) {
                Log.e("parseBundleId", "failed to peek into stream, BufferedInputStream.mark() not supported");
            } else {
                // The read limit of 110 covers the 94 bytes read here, so reset stays valid.
                input.mark(10 + 100);

                byte[] tenBytes = new byte[10];
                int numBytesRead = input.read(tenBytes, 0, tenBytes.length);
                if (numBytesRead == 10) {
                    String bundleHeaderStamp = bytesToString(tenBytes);
                    if (bundleHeaderStamp.equalsIgnoreCase(BUNDLESTAMP)) {
                        byte[] bytesWeDontCareAbout = new byte[20];
                        numBytesRead = input.read(bytesWeDontCareAbout, 0, bytesWeDontCareAbout.length);

                        byte[] bundleIDBytes = new byte[64];
                        numBytesRead = input.read(bundleIDBytes, 0, bundleIDBytes.length);

                        if (numBytesRead == bundleIDBytes.length)
                            bundleID = bytesToString(bundleIDBytes);
                    }
                }
                // Runs whenever the mark was set, even after a stamp mismatch, so
                // parseFirstBundleSegment always sees the stream from its first byte.
                input.reset();
            }
        } catch (FileNotFoundException e1) {
        } catch (IOException e) {
        }

        return bundleID;
    }

}
