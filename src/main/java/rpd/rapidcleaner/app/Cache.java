/*
 * Keeps the files of the last scan and their sizes, split between two threads. A single worker
 * thread walks folders, sums lengths and deletes; the main thread holds junkSizes and calls
 * listeners through mainHandler. The constructor starts a scan at once, and startScan may skip the
 * walk during the window after a cleaning, stored as a done-until time in SharedPreferences. clean
 * deletes what found holds, clears it, sets that window and schedules JunkAlarm. Because the
 * worker runs tasks in order, a clean queued after a scan deletes what that scan found.
 */
package rpd.rapidcleaner.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rpd.rapidcleaner.app.alarms.JunkAlarm;
import rpd.rapidcleaner.app.data.AlarmScheduler;

/**
 * Junk cleaner. A scan walks the app's own cache dirs and shared storage and sorts files into the
 * five kinds of junk by this rule (the outermost marked folder decides; a file under none is sorted
 * by its name; anything else is no junk and is left alone):
 * <ul>
 * <li>residual: under Android/data/&lt;package&gt; or Android/obb/&lt;package&gt; of a package
 * that is not installed (what an uninstalled app left behind);</li>
 * <li>cache: under the app's own cache dirs, or under any folder named "cache" or ".cache";</li>
 * <li>garbage: under a ".thumbnails" folder, or a name ending in .log or .bak;</li>
 * <li>temporary: a name ending in .tmp or .temp;</li>
 * <li>busy: what a busy system dumps: a name ending in .dmp, .hprof or .trace.</li>
 * </ul>
 * Cleaning deletes exactly the files the last scan found. After it the sizes stay zero for
 * JUNK_DELAY, and then JunkAlarm scans again.
 */
public class Cache {
    /**
     * Indexes into the per-kind lists and size arrays; NONE marks a folder or file not sorted yet,
     * or not junk at all.
     */
    private static final int CACHE = 0, RESIDUAL = 1, TEMPORARY = 2, GARBAGE = 3, BUSY = 4, NONE = -1;
    /** A cleaning counts for 2 hours; then JunkAlarm scans again. */
    private static final long JUNK_DELAY = TimeUnit.HOURS.toMillis(2);
    private static final int JUNK_REQUEST_CODE = 103;

    private final Context context;
    private final Map<String, JunkListener> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Scanning and deleting run one after another on this thread. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** The files of the last scan, by kind; read and written on the worker thread only. */
    private List<List<File>> found;
    /**
     * Replaced whole and only on the main thread; all zero until the first scan posts.
     */
    private JunkSizes junkSizes = new JunkSizes(new long[5]);
    /**
     * One-shot: startScan reads it and sets it back to true, so a false from setUserInitiated
     * covers only the next scan.
     */
    private boolean userInitiated = true;

    public interface JunkListener {
        void onJunkChanged(JunkSizes junkSizes);
    }

    public interface CacheListener {
        void onProgress(int progress, String currentStep);

        void onComplete();
    }

    /** Sizes in decimal megabytes. */
    public static class JunkSizes {
        private final long[] megabytes = new long[5];

        JunkSizes(long[] bytes) {
            for (int i = 0; i < 5; i++) megabytes[i] = bytes[i] / 1000000L;
        }

        public long getCacheSize() {
            return megabytes[CACHE];
        }

        public long getResidualSize() {
            return megabytes[RESIDUAL];
        }

        public long getTemporarySize() {
            return megabytes[TEMPORARY];
        }

        public long getGarbageSize() {
            return megabytes[GARBAGE];
        }

        public long getBusySize() {
            return megabytes[BUSY];
        }

        public long getTotalSize() {
            // Sums the already rounded kinds, e.g. five kinds of 900,000 bytes each give 0, not 4.
            return megabytes[CACHE] + megabytes[RESIDUAL] + megabytes[TEMPORARY] + megabytes[GARBAGE] + megabytes[BUSY];
        }
    }

    public Cache(Context context) {
        this.context = context;
        startScan();
    }

    public void setUserInitiated(boolean userInitiated) {
        this.userInitiated = userInitiated;
    }

    /**
     * Scans and tells the listeners the sizes. Only JunkAlarm (not user-initiated) scans within
     * JUNK_DELAY of a cleaning; any other scan then keeps the zero sizes of that cleaning.
     */
    public void startScan() {
        boolean byUser = userInitiated;
        userInitiated = true;
        // Inside the window the walk is skipped and listeners hear the sizes held, which are zero
        // after a cleaning.
        if (byUser && System.currentTimeMillis() < getPrefs().getLong("junk_clean_until", 0)) {
            notifyListeners();
            return;
        }
        // Outside the window, or for a scan that is not user-initiated, the stored time is dropped
        // so later scans walk again.
        getPrefs().edit().remove("junk_clean_until").apply();
        worker.execute(() -> {
            // found is replaced before the sizes are posted, so a clean queued next deletes
            // exactly what this scan counted.
            found = scanFiles();
            long[] bytes = new long[5];
            for (int kind = 0; kind < 5; kind++) {
                for (File file : found.get(kind)) bytes[kind] += file.length();
            }
            // Each kind is rounded down to whole megabytes, e.g. 2,500,000 bytes gives 2.
            JunkSizes sizes = new JunkSizes(bytes);
            mainHandler.post(() -> {
                junkSizes = sizes;
                notifyListeners();
            });
        });
    }

    public void addListener(String key, JunkListener listener) {
        listeners.put(key, listener);
        listener.onJunkChanged(junkSizes);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    /**
     * Deletes the files of the last scan (scanning first if there was none) on the worker thread,
     * telling the listener the percent done and the name of each file as it goes.
     */
    public void clean(CacheListener listener) {
        worker.execute(() -> {
            if (found == null) found = scanFiles();
            int total = 0;
            for (List<File> files : found) total += files.size();
            int done = 0;
            int reported = -1;
            for (List<File> files : found) {
                for (File file : files) {
                    // Progress counts every file tried, whatever delete returns.
                    file.delete();
                    done++;
                    // e.g. 250 files: file 1 gives 0 %, file 3 gives 1 %, file 250 gives 100 %;
                    // only changes are reported, so at most 101 calls. total is at least 1 here
                    // because the loop has files.
                    int percent = done * 100 / total;
                    if (percent != reported) {
                        reported = percent;
                        // Called on the worker thread, not the main thread.
                        listener.onProgress(percent, file.getName());
                    }
                }
            }
            // With nothing to delete the loop sent no progress, so 100 % is sent once with an
            // empty name.
            if (total == 0) listener.onProgress(100, "");
            // Cleared so the next clean scans afresh instead of going over the same list.
            found = null;
            getPrefs().edit().putLong("junk_clean_until", System.currentTimeMillis() + JUNK_DELAY).apply();
            AlarmScheduler.scheduleBroadcast(context, JunkAlarm.class, JUNK_REQUEST_CODE, JUNK_DELAY);
            mainHandler.post(() -> {
                junkSizes = new JunkSizes(new long[5]);
                notifyListeners();
            });
            // This may run before the main thread has applied the zero sizes posted just above.
            listener.onComplete();
        });
    }

    private List<List<File>> scanFiles() {
        List<List<File>> files = new ArrayList<>();
        for (int kind = 0; kind < 5; kind++) files.add(new ArrayList<>());
        File externalCache = context.getExternalCacheDir();
        // The app's own cache dirs are walked with kind CACHE, so every file in them counts
        // whatever its name.
        walk(context.getCacheDir(), CACHE, files, null);
        if (externalCache != null) walk(externalCache, CACHE, files, null);
        // The app's external cache dir lies in shared storage too; it is walked above only.
        walk(Environment.getExternalStorageDirectory(), NONE, files, externalCache);
        return files;
    }

    private void walk(File dir, int kind, List<List<File>> files, File skip) {
        File[] children = dir.listFiles();
        // null for an unreadable folder or a non-folder, which ends that branch.
        if (children == null) return;
        for (File child : children) {
            // File.equals compares paths, and a null skip never matches.
            if (child.equals(skip)) continue;
            if (child.isDirectory()) {
                // Once a folder has a kind, everything below it keeps that kind; otherwise this
                // child may set one.
                walk(child, kind != NONE ? kind : kindOfFolder(dir, child), files, skip);
            } else {
                // Names are lowercased, so Error.LOG counts as garbage.
                int fileKind = kind != NONE ? kind : kindOfName(child.getName().toLowerCase());
                if (fileKind != NONE) files.get(fileKind).add(child);
            }
        }
    }

    private int kindOfFolder(File parent, File folder) {
        String name = folder.getName().toLowerCase();
        String parentPath = parent.getPath();
        // e.g. a child com.example.old of /storage/emulated/0/Android/data whose package is not
        // installed gives RESIDUAL. The folder of an installed package falls through to the name
        // checks and is walked further.
        if ((parentPath.endsWith("/Android/data") || parentPath.endsWith("/Android/obb"))
                && !isInstalled(folder.getName())) return RESIDUAL;
        if (name.equals("cache") || name.equals(".cache")) return CACHE;
        if (name.equals(".thumbnails")) return GARBAGE;
        return NONE;
    }

    private int kindOfName(String name) {
        if (name.endsWith(".log") || name.endsWith(".bak")) return GARBAGE;
        if (name.endsWith(".tmp") || name.endsWith(".temp")) return TEMPORARY;
        if (name.endsWith(".dmp") || name.endsWith(".hprof") || name.endsWith(".trace")) return BUSY;
        return NONE;
    }

    private boolean isInstalled(String packageName) {
        try {
            // Flags 0, because only whether the package is known matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void notifyListeners() {
        // A copy is iterated, so listeners may change the map from inside their callback.
        for (JunkListener listener : new ArrayList<>(listeners.values())) {
            listener.onJunkChanged(junkSizes);
        }
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("junk_prefs", Context.MODE_PRIVATE);
    }
}
