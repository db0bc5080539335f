/*
 * Robolectric tests for several SDK base utilities: the staged write, roll and close cycle of
 * LogFileCache, PrefStore, ScreenInfo and PackageUtils, the ordering and error handling of
 * SerialExecutor, the segment flushing of BufferedSink, and the thread renaming of NamedRunnable.
 * The cache test posts state events and then calls settle(), which drains both the main looper and
 * the shared SerialExecutor.INSTANCE so that the file contents can be asserted. fileReports()
 * counts the roll reports that the cache logs under AdUtils.STATS_TAG. ShadowLog and the executor
 * singleton are shared by all tests in the run.
 */
package com.ucweb.union.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ucweb.union.ads.AdUtils;

import com.ucweb.union.base.event.model.StateEvent;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.io.BufferedSink;
import com.ucweb.union.base.io.Sinks;
import com.ucweb.union.base.pkg.PackageUtils;
import com.ucweb.union.base.thread.NamedRunnable;
import com.ucweb.union.c.display.ScreenInfo;
import com.ucweb.union.filecache.LogFileCache;
import com.ucweb.union.filecache.PrefStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdsBaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs main-thread events and serial-executor tasks until both are quiet. */
    private static void settle() throws Exception {
        // Each round idles the main looper and then queues a marker task. The serial test below
        // shows that tasks run one at a time in order, so the marker's countdown means every task
        // queued before it has finished. Repeating the round covers events that hand work back and
        // forth between the looper and the executor.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch done = new CountDownLatch(1);
            SerialExecutor.INSTANCE.execute(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            // Fails the test, rather than hanging it, if the executor stays busy for more than
            // five seconds.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    private static int fileReports() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdUtils.STATS_TAG)) {
            // Counts only stats lines that begin with this prefix, and the count covers every log
            // call the run has captured so far, so the cache test asserts running totals of 1 and
            // then 2.
            n += item.msg.startsWith("file_report -1000 ") ? 1 : 0;
        }
        return n;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Fixes the app id to "app1" and makes rolling controllable. The default rollAt of
     * Long.MAX_VALUE never rolls, and lowering it to 1 makes any non-empty file roll on the next
     * write.
     */
    static class TestCache extends LogFileCache {
        long rollAt = Long.MAX_VALUE;

        TestCache(String logDir, String sentDir) {
            super("app1", logDir, sentDir);
        }

        @Override
        public File pickFile(File[] files) {
            // Resumes the first listed file, or gives null when the folder is empty.
            return files.length > 0 ? files[0] : null;
        }

        @Override
        public boolean shouldRoll(long size) {
            return size >= rollAt;
        }

        void post(int state) {
            // Feeds the given state through the cache's own reporter, the same path that the real
            // events take.
            getReporter().post(new StateEvent(this, state, 0));
        }
    }

    @Test
    public void logFileCacheResumesWritesRollsAndCloses() throws Exception {
        // sentDir is not created here, so the test also expects the cache to create it when it
        // moves a file.
        File logDir = tmp.newFolder("log");
        File sentDir = new File(tmp.getRoot(), "sent");
        File old = new File(logDir, "app1-old");
        Files.write(old.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
        TestCache cache = new TestCache(logDir.getPath(), sentDir.getPath());

        // State 1 is expected to pick up app1-old, so the write of "a\n" at state 4 is appended
        // after "old\n".
        cache.post(1);
        settle();
        cache.pendingLines.add("a\n");
        cache.post(4);
        settle();
        assertEquals("old\na\n", read(old));

        // The size reaches rollAt: the file goes to sentDir and is reported.
        cache.rollAt = 1;
        // After this write the file holds 8 bytes ("old\na\nb\n"), and 8 >= 1, so the file must be
        // moved whole to sentDir under its old name and produce the first report.
        cache.pendingLines.add("b\n");
        cache.post(4);
        settle();
        assertEquals("old\na\nb\n", read(new File(sentDir, "app1-old")));
        assertEquals(1, fileReports());

        cache.rollAt = Long.MAX_VALUE;
        cache.pendingLines.add("c\n");
        cache.post(4);
        settle();
        File[] current = logDir.listFiles();
        assertEquals(1, current.length);
        String name = current[0].getName();
        // With nothing left to resume, the next write must create a fresh file named app1-, then
        // the fileTag, then a dash and digits.
        assertTrue(name, name.matches("app1-" + com.ucweb.union.base.util.SdkEnv.fileTag() + "-\\d+"));

        // State 8 is expected to close the current file even though it is below rollAt, moving it
        // to sentDir with a second report.
        cache.post(8);
        settle();
        assertEquals(0, logDir.listFiles().length);
        assertEquals("c\n", read(new File(sentDir, name)));
        assertEquals(2, fileReports());
    }

    @Test
    @Config(qualifiers = "w700dp-h400dp-mdpi")
    public void contextBlocksAfterStart() throws Exception {
        PrefStore store = new PrefStore("ads_base_test") {};
        store.putString("s", "v");
        store.putLong("l", 42L);
        assertEquals("v", store.getString("s", null));
        assertEquals("d", store.getString("missing", "d"));
        assertEquals(42L, store.getLong("l"));

        ScreenInfo screen = new ScreenInfo() {};
        assertEquals(400, screen.getShortSide());
        assertEquals(700, screen.getLongSide());

        // Installed only when the package resolves and its source file exists.
        File apk = tmp.newFile("present.apk");
        install("com.example.present", apk.getPath());
        // gone.apk is never created, so this package resolves but has no source file.
        install("com.example.gone", new File(tmp.getRoot(), "gone.apk").getPath());
        assertTrue(PackageUtils.isInstalled("com.example.present"));
        assertFalse(PackageUtils.isInstalled("com.example.gone"));
        assertFalse(PackageUtils.isInstalled("com.example.absent"));
    }

    private static void install(String pkg, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = sourceDir;
        // Registers the package with the shadow package manager, so that a lookup by name resolves
        // to this PackageInfo.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void serialExecutorRunsOneAtATimeAndSurvivesErrors() throws Exception {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger maxRunning = new AtomicInteger();
        final RuntimeException boom = new RuntimeException("boom");
        final CountDownLatch done = new CountDownLatch(1);
        // Four tasks each sleep 20 ms, which gives any second worker time to overlap and push
        // maxRunning above 1.
        for (int i = 0; i < 4; i++) {
            final int n = i;
            SerialExecutor.INSTANCE.execute(new Runnable() {
                public void run() {
                    maxRunning.set(Math.max(maxRunning.get(), running.incrementAndGet()));
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                    }
                    order.add(n);
                    running.decrementAndGet();
                    if (n == 1) {
                        // Task 1 throws. Tasks 2 and 3 must still run in order, and only task 3
                        // releases the latch.
                        throw boom;
                    }
                    if (n == 3) {
                        done.countDown();
                    }
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), Integer.valueOf(maxRunning.get()));
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3), order);
        boolean handled = false;
        // The executor is expected to log the thrown exception itself; the same instance is
        // matched by reference.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            handled |= item.throwable == boom;
        }
        assertTrue(handled);
    }

    @Test
    public void bufferedSinkWritesWholeSegmentsThenRestOnFlush() throws Exception {
        File f = tmp.newFile("out.txt");
        BufferedSink sink = Sinks.buffer(Sinks.sink(new FileOutputStream(f)));
        StringBuilder text = new StringBuilder();
        // 10000 ASCII characters encode to 10000 UTF-8 bytes.
        for (int i = 0; i < 10000; i++) {
            text.append((char) ('a' + i % 26));
        }
        sink.writeUtf8(text.toString());
        // Only whole 8192-byte segments are expected to reach the file on write, which leaves
        // 10000 - 8192 = 1808 bytes buffered until flush.
        assertEquals(8192, f.length());
        assertEquals(10000 - 8192, sink.buffer().size);
        sink.flush();
        assertEquals(text.toString(), read(f));
        sink.close();
    }

    @Test
    public void namedRunnableNamesThreadAndRestoresIt() {
        final String before = Thread.currentThread().getName();
        final String[] seen = new String[1];
        // The name is formatted as String.format("task-%d", 7), giving "task-7", and is expected
        // to be set only while execute runs.
        new NamedRunnable("task-%d", 7) {
            public void execute() {
                seen[0] = Thread.currentThread().getName();
            }
        }.run();
        assertEquals("task-7", seen[0]);
        assertEquals(before, Thread.currentThread().getName());
        try {
            new NamedRunnable("failing") {
                public void execute() {
                    throw new IllegalStateException();
                }
            }.run();
        } catch (IllegalStateException expected) {
        }
        // The old name must come back even when execute throws.
        assertEquals(before, Thread.currentThread().getName());
    }
}
