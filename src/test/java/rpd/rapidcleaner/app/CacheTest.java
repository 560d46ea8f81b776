/*
 * Fills shared storage with files of set sizes, lets Cache scan them, and checks the six sizes its
 * listener reports; it then cleans and scans again. Every listener call is appended to heard, and
 * expect() polls until the last entry matches, giving both real time and main-looper time, since
 * the scan's reports need both to arrive. The last part fires JunkAlarm's scheduled alarm by hand
 * to reach the later scan that counts new junk.
 */
package rpd.rapidcleaner.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;


import rpd.rapidcleaner.app.alarms.JunkAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The junk rule of Cache: what a scan counts, what cleaning deletes, and when JunkAlarm scans again. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final File shared = Environment.getExternalStorageDirectory();
    private final List<long[]> heard = new ArrayList<>();


    /**
     * Uses RandomAccessFile.setLength to give the file an exact byte size without writing any
     * content; parent folders are created first.
     */
    private File file(String path, long bytes) throws Exception {
        File file = new File(shared, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(bytes);
        }
        return file;
    }

    /** Lets the scan run until the listener hears these sizes: cache, residual, temporary, garbage, busy, total. */
    private void expect(long... sizes) throws InterruptedException {
        // Runs at most 1000 rounds of 5 ms real sleep plus 10 ms looper time; the listener must
        // already have reported once, because the last entry is read before any wait.
        for (int i = 0; i < 1000 && !Arrays.equals(sizes, heard.get(heard.size() - 1)); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Asserting after the loop reports the last sizes heard, including when the wait ran out.
        assertArrayEquals(sizes, heard.get(heard.size() - 1));
    }

    @Test
    public void scanSortsByFolderAndNameAndCleaningHoldsZeroUntilJunkAlarm() throws Exception {
        Cache cache = app.getCache();
        cache.addListener("test", s -> heard.add(new long[] {s.getCacheSize(), s.getResidualSize(),
                s.getTemporarySize(), s.getGarbageSize(), s.getBusySize(), s.getTotalSize()}));
        // The sizes in bytes work out as follows: cache is a.bin, 1000000; residual is b.tmp plus
        // main.obb, 3500000; temporary is d.temp, 4000000; garbage is c.log, e.bak and f.png,
        // 4499999; busy is g.dmp and h.trace, 11000000; the total is 23999999, shown as 23.
        List<File> junk = List.of(
                file("Music/.cache/a.bin", 1_000_000),
                file("Android/data/com.gone.app/cache/b.tmp", 2_000_000),  // the outermost marked folder decides
                file("Android/obb/com.gone.game/main.obb", 1_500_000),
                file("Android/data/" + app.getPackageName() + "/files/c.log", 3_000_000),  // installed: sorted by name
                file("Download/d.temp", 4_000_000),
                file("Download/e.bak", 500_000),
                file("Pictures/.thumbnails/f.png", 999_999),
                file("g.dmp", 5_000_000),
                file("h.trace", 6_000_000));
        // These files must survive: a file of this installed app with no junk name, and music
        // outside any marked folder.
        File kept = file("Android/data/" + app.getPackageName() + "/files/keep.dat", 8_000_000);
        File music = file("Music/song.mp3", 9_000_000);
        cache.startScan();
        // Decimal megabytes, each kind rounded down: residual 3.5, garbage 4.499999.
        expect(1, 3, 4, 4, 11, 23);

        List<String> steps = new ArrayList<>();
        boolean[] complete = {false};
        cache.clean(new Cache.CacheListener() {
            public void onProgress(int progress, String currentStep) { steps.add(progress + " " + currentStep); }
            public void onComplete() { complete[0] = true; }
        });
        expect(0, 0, 0, 0, 0, 0);
        assertTrue(complete[0]);
        // Nine progress steps, the same number as the junk files, with the last one at 100
        // percent.
        assertEquals(9, steps.size());
        assertTrue(steps.get(8).startsWith("100 "));
        for (File file : junk) assertFalse(file.getPath(), file.exists());
        assertTrue(kept.exists() && music.exists());

        // New junk within the two hours: a scan by the user keeps the zero sizes, JunkAlarm's scan counts it.
        file("Download/i.tmp", 2_000_000);
        // The count is taken before the scan because the user's scan must report exactly once
        // more.
        int count = heard.size();
        cache.startScan();
        // Real time lets the scan run, then looper time lets its report arrive.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(count + 1, heard.size());
        expect(0, 0, 0, 0, 0, 0);
        // Only the pending intent aimed at JunkAlarm is fired; any other scheduled alarms are left
        // alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(JunkAlarm.class.getName())) {
                alarm.operation.send();
            }
        }
        // i.tmp alone, 2000000 bytes, counts as temporary, giving 2 MB temporary and 2 MB total.
        expect(0, 0, 2, 0, 0, 2);
    }
}
