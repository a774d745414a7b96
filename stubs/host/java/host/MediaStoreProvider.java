/*
 * Stand-in for the device's media provider (authority "media"): the video media uri lists the video
 * files under one folder, where every query picks up new files, and a delete on the files uri with
 * "_data=?" removes the row and its file, as the device does. As on a device, a file removed behind
 * the provider's back keeps its row.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_display_name", "_data", "duration", "date_added"};
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "3gp", "webm", "avi", "mov", "m4v");

    private final File folder;
    private final Map<String, Long> ids = new LinkedHashMap<>();
    /** The date each row was added, in seconds: the file's time when it was first listed. */
    private final Map<String, Long> added = new LinkedHashMap<>();
    private long nextId = 1;

    private MediaStoreProvider(File folder) {
        this.folder = folder;
    }

    /** Registers a provider for the video files under the folder as the device's media provider. */
    public static MediaStoreProvider register(File folder) {
        MediaStoreProvider provider = new MediaStoreProvider(folder);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the external video uri is served, and selection and selectionArgs are ignored,
        // unlike the device's media provider, which also serves image, audio and file uris and
        // filters rows by the selection.
        if (!uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        List<Object[]> rows = new ArrayList<>();
        synchronized (ids) {
            for (File video : videos(folder, new ArrayList<>())) {
                ids.computeIfAbsent(video.getAbsolutePath(), path -> nextId++);
                added.putIfAbsent(video.getAbsolutePath(), video.lastModified() / 1000);
            }
            for (Map.Entry<String, Long> row : ids.entrySet()) {
                File video = new File(row.getKey());
                rows.add(new Object[]{row.getValue(), video.getName(), row.getKey(), durationOf(video), added.get(row.getKey())});
            }
        }
        // Only a single column name with an optional ASC or DESC is honoured, unlike the device,
        // which accepts any SQL ORDER BY clause.
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            int column = Arrays.asList(COLUMNS).indexOf(order[0]);
            Comparator<Object[]> comparator = Comparator.comparing(row -> (Comparable) row[column]);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        int[] sources = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            sources[i] = Arrays.asList(COLUMNS).indexOf(columns[i]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[sources[i]];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!uri.equals(MediaStore.Files.getContentUri("external")) || !"_data=?".equals(selection)) {
            throw new IllegalArgumentException("Unsupported delete " + uri + " " + selection);
        }
        synchronized (ids) {
            if (ids.remove(selectionArgs[0]) == null) {
                return 0;
            }
        }
        new File(selectionArgs[0]).delete();
        return 1;
    }

    private static List<File> videos(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isDirectory()) {
                    videos(file, found);
                } else if (VIDEO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US))) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    /** The duration the device's metadata retriever reports, 0 when it reports none. */
    private static long durationOf(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is inserted and null is returned, unlike the device, which adds a row and
        // returns its uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is updated and 0 is returned, unlike the device, which updates the matching rows
        // and returns their count.
        return 0;
    }
}
