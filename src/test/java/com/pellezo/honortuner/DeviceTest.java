package com.pellezo.honortuner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Base of the tests: a fresh copy of stubs/device at device.root before each test, and
 * NavigationActivity started on it as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
    /**
     * The copy goes to target/device unless the device.root property points elsewhere.
     */
    static final Path DEVICE = Paths.get(System.getProperty("device.root", "target/device"));
    ActivityController<NavigationActivity> controller;

    @Before
    public void copyDevice() throws IOException {
        // Wipes the whole copy, so no value written by an earlier test carries over.
        delete("");
        Path stub = Paths.get("stubs/device");
        // The walk gives each folder before what it holds, and copying a folder makes an empty
        // one, so every file finds its parent. The stub root itself maps to DEVICE and recreates
        // it.
        try (Stream<Path> s = Files.walk(stub)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Files.copy(p, DEVICE.resolve(stub.relativize(p).toString()));
            }
        }
    }

    @After
    public void destroy() {
        if (controller != null) {
            // Runs what is still queued while the page is alive, before it is torn down.
            idle();
            controller.pause().stop().destroy();
        }
    }

    /**
     * Starts the activity on its first use, then picks the section in its list. The page is
     * swapped before the looper runs, so a tick that the old page queued comes after it is left.
     */
    NavigationActivity open(int section) {
        if (controller == null) {
            // setup() takes the activity to resumed, and onCreate already shows section 0.
            controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        }
        ListView list = controller.get().findViewById(R.id.navigation_drawer);
        shadowOf(list).performItemClick(section);
        // commit() only queues the transaction; this applies it now.
        controller.get().getFragmentManager().executePendingTransactions();
        idle();
        return controller.get();
    }

    /** Runs what the main looper has queued, a layout pass included. */
    static void idle() {
        // The main looper is paused: this advances its clock by 100 ms and runs every post due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the page's one-second refresh thread post again, then runs it. */
    static void waitForRefresh() throws InterruptedException {
        // The refresh thread runs in real time, so a real sleep is needed; two seconds cover a
        // full one-second period.
        Thread.sleep(2000);
        idle();
    }

    /** The texts a view shows, its children's in order, joined by "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Empty texts add nothing, so views without text add no separator.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    String page() {
        return texts(controller.get().findViewById(R.id.container));
    }

    static String read(String path) throws IOException {
        // Trimmed so that the trailing newline of the device files does not count.
        return new String(Files.readAllBytes(DEVICE.resolve(path)), StandardCharsets.UTF_8).trim();
    }

    /** Deletes a file or folder of the device copy, with all it holds. */
    static void delete(String path) throws IOException {
        if (Files.exists(DEVICE.resolve(path))) {
            try (Stream<Path> s = Files.walk(DEVICE.resolve(path))) {
                // Reverse order deletes what a folder holds before the folder itself.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    static void write(String path, String value) throws IOException {
        // Creates the file if it is missing and replaces any earlier contents.
        Files.write(DEVICE.resolve(path), value.getBytes(StandardCharsets.UTF_8));
    }
}
