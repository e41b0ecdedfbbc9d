/*
 * Gives JavaScript callers file operations on a per-app creative cache directory: listing,
 * reading, writing base64 data, downloading from a URL, moving, deleting, MIME lookup, free space
 * and age-based cleanup. Each public method first calls initialize(), which lazily resolves root
 * from the context in contextRef; when that fails the method returns null. Every caller-supplied
 * path goes through fileInRoot, which rejects any path whose canonical form leaves root. Methods
 * return a response on success and null on any failure, swallowing exceptions. The instance
 * cleanup method and a static Context-only entry point share the recursive cleanupDirectory.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * JavaScript-callable file operations confined to the creative cache directory.
 */
class MMFileManager extends MMJSObject {

    /**
     * Name of the subdirectory created under the directory returned by AdCache.getCacheDirectory.
     */
    final static String CREATIVE_CACHE_DIR = "creativecache";
    private boolean isInitialized;
    private File root;

    /**
     * Returns null when the context or cache directory is null, when mkdirs fails, when a
     * non-directory already holds the name, or on any exception.
     */
    static File getCreativeCacheDirectory(Context context) {
        try {
            if(context != null) {
                File cacheDir = AdCache.getCacheDirectory(context);
                if(cacheDir != null) {
                    File creativeCacheDir = new File(cacheDir, MMFileManager.CREATIVE_CACHE_DIR + File.separator);
                    // A missing directory counts as usable only if mkdirs succeeds. An existing
                    // entry must actually be a directory.
                    if(!creativeCacheDir.exists() ? creativeCacheDir.mkdirs() : creativeCacheDir.isDirectory()) {
                        return creativeCacheDir;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * isInitialized stays false until root resolves, so each call retries. Once it is true, root
     * is never resolved again.
     */
    private boolean initialize() {
        if(!isInitialized) {
            final Context c = contextRef.get();
            if (c != null) {
                root = getCreativeCacheDirectory(c);

                if (root != null) {
                    isInitialized = true;
                }
            }
        }

        return isInitialized;
    }

    /**
     * Example: with root /c/creativecache, "a/b.txt" resolves inside root and is returned, while
     * "../x" becomes /c/x and yields null. Appending the separator stops a sibling such as
     * /c/creativecacheX from passing the prefix test. The equals branch allows root itself. A
     * canonicalization IOException also yields null.
     */
    private File fileInRoot(String relPath) {
        try {
            File file = new File(root, relPath);
            String rootPath = root.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.equals(rootPath) || filePath.startsWith(rootPath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
        }
        return null;
    }

    public MMJSResponse getFreeDiskSpace(HashMap<String, String> arguments) {
        MMJSResponse response = null;

        if(initialize()) {
            response = new MMJSResponse();
            response.result = 1;
            // Free bytes are available blocks times block size. For example, 1000 blocks of 4096
            // bytes give 4,096,000. The multiplication is done in long because blocks is long.
            StatFs statFs = new StatFs(root.getAbsolutePath());
            long blocks = statFs.getAvailableBlocks();
            response.response = new Long(blocks * statFs.getBlockSize());
        }
        return response;
    }

    public MMJSResponse getDirectoryContents(HashMap<String, String> arguments) {
        MMJSResponse response = null;

        if(initialize()) {
            File currentDir = root;
            // Without a path argument, root itself is listed. A path outside root makes currentDir
            // null and the method returns null.
            if (arguments.containsKey("path")) {
                String relPath = arguments.get("path");
                currentDir = fileInRoot(relPath);
            }

            if (currentDir == null) {
                return null;
            }

            String[] fileNames = currentDir.list();
            if (fileNames == null) {
                return null;
            }

            JSONArray contents = new JSONArray();
            for (String fileName : fileNames) {
                contents.put(fileName);
            }

            response = new MMJSResponse();
            response.result = 1;
            response.response = contents;
        }

        return response;
    }

    public MMJSResponse getFileContents(HashMap<String, String> arguments) {
        MMJSResponse response = null;

        if(initialize() && arguments.containsKey("path")) {
            byte[] buff = null;
            FileInputStream inputStream = null;
            try {
                File currentFile = fileInRoot(arguments.get("path"));
                if (currentFile == null) {
                    return null;
                }
                inputStream = new FileInputStream(currentFile);
                // The buffer is sized to the file length at call time, cast to int.
                buff = new byte[(int)currentFile.length()];
                inputStream.read(buff);
            } catch(Exception e) {
                // Any exception discards the buffer, so no response is built.
                buff = null;
            } finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch(Exception ignored) {}
                }
            }

            if(buff != null) {
                response = new MMJSResponse();
                response.result = 1;
                // The raw bytes go in dataResponse instead of response.
                response.dataResponse = buff;
            }
        }

        return response;
    }

    public MMJSResponse writeData(HashMap<String, String> arguments) {
        MMJSResponse response = null;

        if(initialize() && arguments.containsKey("path") && arguments.containsKey("data")) {
            boolean isWritten = false;
            FileOutputStream outputStream = null;

            try {
                File currentFile = fileInRoot(arguments.get("path"));
                if (currentFile == null) {
                    return null;
                }
                // The data is decoded before the output stream is opened, so a decoding failure
                // leaves any existing file untouched.
                byte[] data = Base64.decode(arguments.get("data"));

                // A non-append FileOutputStream truncates an existing file, so the file is fully
                // replaced.
                outputStream = new FileOutputStream(currentFile);
                outputStream.write(data);
                isWritten = true;
            } catch(Exception e) {
            } finally {
                if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch(Exception ignored) {}
                }
            }

            if(isWritten) {
                response = MMJSResponse.responseWithSuccess();
            }
        }

        return response;
    }

    public MMJSResponse downloadFile(HashMap<String, String> arguments) {
        MMJSResponse response = null;

        if(initialize() && arguments.containsKey("url")) {
            boolean downloaded = false;
            HttpURLConnection connection = null;
            FileOutputStream output = null;
            InputStream inputStream = null;

            try {
                URL url = new URL(arguments.get("url"));

                connection = (HttpURLConnection)url.openConnection();
                // Connect and read timeouts of 30 seconds each are set here.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                inputStream = connection.getInputStream();

                byte[] buff = new byte[4096];

                int byteCount;
                String fileName;
                if(arguments.containsKey("path")) {
                    fileName = arguments.get("path");
                } else {
                    fileName = Uri.parse(arguments.get("url")).getLastPathSegment();
                }

                File currentFile = fileInRoot(fileName);
                if (currentFile == null) {
                    // Returning here still runs the finally block, so the connection is released.
                    return null;
                }
                output = new FileOutputStream(currentFile);

                // Copies in 4096-byte chunks until read reports no more bytes.
                while ((byteCount = inputStream.read(buff)) > 0){
                    output.write(buff, 0, byteCount);
                }

                // Set only after the whole stream is copied. Any exception leaves it false, so a
                // null response is returned.
                downloaded = true;
            } catch (Exception e) {
            } finally {
                if(connection != null) {
                    connection.disconnect();
                }

                try {
                    if(inputStream != null) {
                        inputStream.close();
                    }

                    if(output != null) {
                        output.close();
                    }
                } catch (Exception ignored) {}
            }

            if(downloaded) {
                response = MMJSResponse.responseWithSuccess();
            }
        }

        return response;
    }

    public MMJSResponse moveFile(HashMap<String, String> arguments) {
        MMJSResponse response = null;

        if(initialize()) {
            try {
                String fromPath = arguments.get("fromPath");
                String toPath = arguments.get("toPath");

                // Both paths must be given and resolve inside root. Success depends only on
                // renameTo's result.
                if (fromPath != null && toPath != null) {
                    File fromFile = fileInRoot(fromPath);
                    File toFile = fileInRoot(toPath);
                    if (fromFile != null && toFile != null && fromFile.renameTo(toFile)) {
                        response = MMJSResponse.responseWithSuccess();
                    }
                }
            } catch (Exception e) {
            }
        }

        return response;
    }

    public MMJSResponse removeAtPath(HashMap<String, String> arguments) {
        MMJSResponse response = null;

        if(initialize()) {
            try {
                String path = arguments.get("path");

                if (path != null) {
                    File file = fileInRoot(path);
                    // File.delete removes only a file or an empty directory, so a non-empty
                    // directory yields null.
                    if (file != null && file.delete()) {
                        response = MMJSResponse.responseWithSuccess();
                    }
                }
            } catch (Exception e) {
            }
        }

        return response;
    }

    public MMJSResponse getMimeType(HashMap<String, String> arguments) {
        MMJSResponse response = null;

        if(initialize()) {
            String path = arguments.get("path");
            if (path == null) {
                return null;
            }
            // The extension is the text after the last dot, e.g. "dir/pic.jpeg" gives "jpeg". With
            // no dot, the whole path is passed to the lookup. An unknown extension returns null
            // from the lookup and therefore a null response.
            String[] pathComponents = path.split("\\.");
            String extension = pathComponents[pathComponents.length - 1];
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if(type != null) {
                response = new MMJSResponse();
                response.result = 1;
                response.response = type;
            }
        }

        return response;
    }

    /**
     * Always returns null, whether or not anything was deleted. With clear=true the expiration is
     * 0, so every file modified before now is removed. Otherwise the default expiration is
     * replaced by the handshake's creativeCacheTimeout when the context is still available.
     */
    public MMJSResponse cleanupCache(HashMap<String, String> arguments) {
        if(initialize()) {
            boolean deleteAll = false;
            long expiration = 259200000;

            if (arguments.containsKey("clear")) {
                deleteAll = Boolean.parseBoolean(arguments.get("clear"));
            }

            if (deleteAll) {
                expiration = 0;
            } else {
                final Context c = contextRef.get();
                if (c != null) {
                    expiration = HandShake.sharedHandShake(c).creativeCacheTimeout;
                }
            }

            // Attempt to clean up the directories and files.
            try {
                // A SecurityException at the top level ends the cleanup early but is not reported.
                cleanupDirectory(root, expiration);

            } catch (SecurityException e) {
            }

        }

        return null;
    }

    /**
     * Deletes files whose time since last modification exceeds expiration in milliseconds,
     * recurses into subdirectories, and removes subdirectories left empty. Example: with
     * expiration 1000, a file modified 5000 ms ago is deleted and one modified 500 ms ago is kept.
     * The dir passed in is never deleted itself.
     */
    private static void cleanupDirectory(File dir, long expiration) throws SecurityException {
        File[] files = dir.listFiles();
        File file;
        // Loop through the files and delete them if necessary.
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            if (file.isFile()) {
                // Delete if necessary
                if ((System.currentTimeMillis() - file.lastModified()) > expiration) {
                    file.delete();
                }
            } else if (file.isDirectory()) {
                // Recursively delete any other directories and their contents.
                try {
                    // A SecurityException in one subdirectory is caught here, so its siblings are
                    // still processed.
                    cleanupDirectory(file, expiration);

                    // If the directory is empty then delete it.
                    if (file.list().length == 0) {
                        file.delete();
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
    }

    /**
     * Static entry point that needs no instance. Unlike getCreativeCacheDirectory, it never
     * creates the directory and only cleans one that already exists. deleteAll forces expiration
     * 0. Otherwise the handshake's creativeCacheTimeout is used.
     */
    static void cleanupCache(Context ctx, boolean deleteAll) {
        try {
            File cacheDir = AdCache.getCacheDirectory(ctx);
            if (cacheDir != null) {
                File creativeCacheDir = new File(cacheDir, CREATIVE_CACHE_DIR);
                if (creativeCacheDir.exists() && creativeCacheDir.isDirectory()) {
                    try {
                        long expiration = 0;
                        if (!deleteAll) {
                            expiration = HandShake.sharedHandShake(ctx).creativeCacheTimeout;
                        }
                        cleanupDirectory(creativeCacheDir, expiration);
                    } catch (SecurityException e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
