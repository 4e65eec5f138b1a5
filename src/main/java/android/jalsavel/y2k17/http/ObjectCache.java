/*
 * Keeps process-wide objects in one in-memory map keyed by CacheKey, with explicit persistence
 * through Java serialization under the app's files directory. The map and the files change
 * separately. put never writes a file, saveToFile writes the current value, and reload replaces
 * the value with the file's contents. deleteFile and clearAll touch only files. I/O failures are
 * printed and swallowed rather than thrown.
 */
package android.jalsavel.y2k17.http;

import android.content.Context;
import android.jalsavel.KSApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectCache {

    private static volatile ObjectCache instance;

    private Map<CacheKey, Object> entries;
    private static final String filePrefix = "data";
    private static final String cacheDirName = "/data";

    private ObjectCache() {
        entries = new ConcurrentHashMap<>();
    }

    public static ObjectCache getInstance() {
        if (instance == null)
            synchronized (ObjectCache.class) {
                if (instance == null)
                    instance = new ObjectCache();
            }

        return instance;
    }

    /**
     * A null value removes the entry, since ConcurrentHashMap rejects null values; a null key is
     * ignored for the same reason.
     */
    public void put(CacheKey key, Object value) {
        if (key == null)
            return;

        if (value != null)
            entries.put(key, value);
        else
            entries.remove(key);
    }

    /**
     * Null keys return null here because ConcurrentHashMap.get throws on a null key.
     */
    public Object get(CacheKey key) {
        if (key != null)
            return entries.get(key);
        else
            return null;
    }

    public void saveToFile(CacheKey key) {
        try {
            Object obj = get(key);
            Context context = KSApplication.getAppContext();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bs);
            // Saving a key with no entry writes a serialized null, which a later reload reads back
            // as null and so removes the entry.
            os.writeObject(obj);
            os.flush();
            os.close();
            bs.close();
            byte[] bytes = bs.toByteArray();
            File dir = new File(context.getFilesDir().getPath() + cacheDirName);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // The file name is "data" plus the key's toString(), so two keys with the same text
            // share one file.
            File file = new File(context.getFilesDir().getPath() + cacheDirName, filePrefix + key);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A missing, unreadable or undeserializable file yields null, so reload then removes the
     * in-memory entry instead of keeping the old value.
     */
    public void reload(CacheKey key) {
        Object obj = readFromFile(key);
        put(key, obj);
    }

    public void deleteFile(CacheKey key) {
        try {
            File file = new File(KSApplication.getAppContext().getFilesDir().getPath() + cacheDirName, filePrefix + key);
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearAll() {
        deleteRecursively(KSApplication.getAppContext().getFilesDir().getPath() + cacheDirName);
    }

    private Object readFromFile(CacheKey key) {
        Object obj = null;
        try {
            Context ctx = KSApplication.getAppContext();
            File file = new File(ctx.getFilesDir().getPath() + cacheDirName, filePrefix + key);
            if (file.exists() && file.canRead()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    obj = ois.readObject();
                    ois.close();
                } finally {
                    fis.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return obj;
    }

    /**
     * Deletes children before their directory because File.delete fails on a non-empty directory;
     * a failure partway stops that branch and is only printed.
     */
    private void deleteRecursively(String path) {
        try {
            File file = new File(path);
            if (file.isDirectory())
                for (File child : file.listFiles())
                    deleteRecursively(child.getAbsolutePath());
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
