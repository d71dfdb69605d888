/*
 * Keeps one in-memory HashMap of serializable values, loaded from a file in the app's files folder
 * when the store is built and rewritten whole after every change. Reads come from memory only.
 * Each put or remove goes through the synchronized store method, which updates the map and then
 * serializes all of it to the file. getInstance hands out one shared store, and builds a new one
 * that reloads from disk when called with a different application context.
 */
package core.common.base.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The app's one key/value store: a process-wide map kept on disk with Java serialization, so a
 * stored object comes back with the type it was stored with.
 */
public class DataStore {
    private static DataStore instance;
    private final Context app;
    private final File file;
    private final HashMap<String, Serializable> values;

    @SuppressWarnings("unchecked")
    private DataStore(Context context) {
        app = context.getApplicationContext();
        file = new File(app.getFilesDir(), "datastore.ser");
        HashMap<String, Serializable> loaded = null;
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // A missing file, or one that fails to read or cast, leaves loaded null, so the
                // store starts empty.
                loaded = (HashMap<String, Serializable>) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        values = loaded != null ? loaded : new HashMap<String, Serializable>();
    }

    public static synchronized DataStore getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new DataStore(context);
        }
        return instance;
    }

    /** The string stored under key, or null when there is none. */
    public synchronized String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putString(String key, String value) {
        store(key, value);
    }

    public synchronized Object getObject(String key) {
        return values.get(key);
    }

    public void putObject(String key, Serializable value) {
        store(key, value);
    }

    public void putMap(String key, HashMap<String, Object> value) {
        store(key, value);
    }

    public void remove(String key) {
        // Removal is a store of null, which deletes the key and rewrites the file.
        store(key, null);
    }

    private synchronized void store(String key, Serializable value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
