/*
 * Stores two independent values, the current station and the last search result list, each as one
 * serialized object in its own file under the app cache directory. The public read/write pairs
 * differ only in file name and cast. They all go through the private read and write helpers, which
 * do the file handling and turn any failure into a log line.
 */
package de.elnobex.receiver.app;

import android.content.Context;

import de.elnobex.receiver.models.RadioStation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current station and the last search results in the app's cache directory, with Java
 * serialization. A missing or unreadable file reads as null; writing null deletes the file.
 */
public class CacheManager {

    private static final String CURRENT_STATION = "current_station";
    private static final String SEARCH_RESULTS = "search_results";

    public static RadioStation readRadioStation(Context context) {
        return (RadioStation) read(context, CURRENT_STATION);
    }

    public static void writeRadioStation(Context context, RadioStation station) {
        write(context, CURRENT_STATION, station);
    }

    @SuppressWarnings("unchecked")
    public static List<RadioStation> readRadioStations(Context context) {
        return (List<RadioStation>) read(context, SEARCH_RESULTS);
    }

    public static void writeRadioStations(Context context, List<RadioStation> stations) {
        // The List interface is not Serializable but ArrayList is, so the copy lets the list reach
        // write; it also captures the caller's list as it is at this moment.
        write(context, SEARCH_RESULTS, stations == null ? null : new ArrayList<>(stations));
    }

    private static Object read(Context context, String name) {
        final File file = new File(context.getCacheDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns whatever object the file holds; the caller's cast fixes its type, so each
            // file must be written by its matching write method.
            return in.readObject();
        } catch (Exception e) {
            LOG.e("CacheManager read " + name + " failed: " + e);
            return null;
        }
    }

    private static void write(Context context, String name, Serializable value) {
        final File file = new File(context.getCacheDir(), name);
        if (value == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            LOG.e("CacheManager write " + name + " failed: " + e);
            // A failed write can leave a truncated file; deleting it makes the next read find no
            // file and return null quietly.
            file.delete();
        }
    }
}
