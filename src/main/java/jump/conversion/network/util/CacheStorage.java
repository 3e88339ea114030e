package jump.conversion.network.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.gson.Gson;
import okhttp3.Cache;
import jump.conversion.network.models2.CachedExperiments;
import jump.logging.Logger;

/**
 * Responsible to save and load certain caches from json
 * <p>The purpose of this manager is to have cache tool that also supports IOException</p>
 *
 */
public final class CacheStorage {

    /** Size limit of the http cache (the amount was lost): 10 MiB. */
    static final long HTTP_CACHE_SIZE = 10L * 1024 * 1024;

    /**
     * Create a new http cache
     *
     * @param context Android context
     * @return Null or the created {@link Cache}
     */
    public static Cache createHttpCache(Context context) {
        // Any failure is logged and turned into null, so the HTTP client is still built.
        try {
            return new Cache(new File(context.getCacheDir(), "http-cache"), HTTP_CACHE_SIZE);
        } catch (Exception e) {
            Logger.log(Logger.LogTag.Undefined, "Could not create Cache!", Logger.LogLevel.ERROR);
        }

        return null;
    }

    /**
     * Save new experiments in cache
     *
     * @param newCache The new {@link CachedExperiments}
     * @return The created {@link CachedExperiments}
     * @throws IOException if something went wrong with file access
     */
    public static CachedExperiments saveExperiments(CachedExperiments newCache, Context context) throws IOException {
        // Must use the same file name as loadExperiments.
        File cacheFile = new File(context.getCacheDir(), "experimentCache.data");
        String cacheContent = new Gson().toJson(newCache, CachedExperiments.class);

        File parent = cacheFile.getParentFile();
        // Creates the cache directory if it is missing; if that fails, nothing is written.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("Couldn't create the directories");
        }

        FileOutputStream stream = new FileOutputStream(cacheFile);
        try {
            // Uses the platform default charset; loadExperiments decodes with the same default,
            // and both must stay matched.
            stream.write(cacheContent.getBytes());
        } finally {
            // The stream is closed even when write fails, which may leave a partial file behind.
            stream.close();
        }

        // Returns the object it was given, so expiresAt is still the value set by its constructor.
        return newCache;
    }

    /**
     * Load cached experiments from file
     *
     * @param context Android context
     * @return The loaded experiments
     * @throws IOException If no cache exists or something went wrong with file access
     */
    public static CachedExperiments loadExperiments(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "experimentCache.data");
        // The buffer is sized to the file length. For a missing file, the FileInputStream below
        // throws FileNotFoundException, which is an IOException.
        byte[] cacheContent = new byte[(int) file.length()];

        FileInputStream stream = new FileInputStream(file);
        try {
            stream.read(cacheContent);
        } finally {
            stream.close();
        }

        String contentString = new String(cacheContent);
        // Gson returns null for empty content, so callers must check for null as well as catch
        // IOException.
        return new Gson().fromJson(contentString, CachedExperiments.class);
    }
}
