/*
 * Checks the GPU and DDR pages against the stub devfreq folders: the values shown, their refresh,
 * and the Hz values and governor names that each spinner position writes. The last test moves the
 * GPU folder to its older kernel name and checks that the page reads and writes there instead.
 */
package com.pellezo.honortuner;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.nio.file.Files;

/** The GPU and DDR pages: current frequency (and bandwidth), min, max and governor spinners. */
public class DevfreqFragmentTest extends DeviceTest {

    private Spinner spinner(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private void choose(int id, int position) {
        spinner(id).setSelection(position);
        idle();
    }

    @Test
    public void gpuPageShowsAndWritesItsFrequenciesAndGovernor() throws Exception {
        open(1);
        assertEquals("当前频率:|480MHz|最低频率:|160MHz|最高频率:|533MHz|调速器:|mali_ondemand|", page());
        // Entries are shown in MHz and written in Hz: position 2 reads 400MHz here, and the min
        // spinner's position 2 writes 400000000 below.
        assertEquals("400MHz", spinner(R.id.layout_gpu_maxFreqDdl).getItemAtPosition(2));
        write("sys/class/devfreq/gpufreq/cur_freq", "266000000\n");
        waitForRefresh();
        // The refresh shows 266000000 as 266MHz, the Hz value divided by a million.
        assertEquals("266MHz", text(R.id.layout_gpu_freqValue));

        String gpu = "sys/class/devfreq/gpufreq/";
        choose(R.id.layout_gpu_minFreqDdl, 2);
        assertEquals("400000000", read(gpu + "min_freq"));
        choose(R.id.layout_gpu_maxFreqDdl, 3);
        assertEquals("480000000", read(gpu + "max_freq"));
        choose(R.id.layout_gpu_governorDdl, 3);
        assertEquals("performance", read(gpu + "governor"));
    }

    @Test
    public void ddrPageShowsAndWritesItsFrequenciesAndGovernor() throws Exception {
        open(2);
        assertEquals("当前频率:|800MHz|带宽:|1874MB/s|最低频率:|120MHz|最高频率:|800MHz|调速器:|ddr_userspace|", page());
        write("sys/class/devfreq/ddrfreq/ddr_bandwidth", "2210\n");
        waitForRefresh();
        // Bandwidth is shown as the file's number with MB/s appended.
        assertEquals("2210MB/s", text(R.id.layout_ddr_bandValue));

        String ddr = "sys/class/devfreq/ddrfreq/";
        choose(R.id.layout_ddr_minFreqDdl, 1);
        assertEquals("360000000", read(ddr + "min_freq"));
        choose(R.id.layout_ddr_maxFreqDdl, 2);
        assertEquals("533000000", read(ddr + "max_freq"));
        choose(R.id.layout_ddr_governorDdl, 2);
        assertEquals("powersave", read(ddr + "governor"));
    }

    @Test
    public void olderKernelsFolderIsUsedWhenTheNewerOneIsMissing() throws Exception {
        // Only the older e8600000.mali folder remains, so both the reading and the governor write
        // must go there.
        Files.move(DEVICE.resolve("sys/class/devfreq/gpufreq"), DEVICE.resolve("sys/class/devfreq/e8600000.mali"));
        open(1);
        assertEquals("480MHz", text(R.id.layout_gpu_freqValue));
        choose(R.id.layout_gpu_governorDdl, 1);
        assertEquals("userspace", read("sys/class/devfreq/e8600000.mali/governor"));
    }
}
