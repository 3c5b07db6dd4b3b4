/*
 * Opens the CPU page through the navigation list and checks each core's row against the stub
 * files: the frequency text follows cpuinfo_cur_freq, the spinners write scaling_min_freq and
 * scaling_max_freq, the box writes online, and the button fills each online core's minimum; the
 * last test calls CpuInfo directly.
 */
package com.pellezo.honortuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellezo.honortuner.Helpers.CpuInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The CPU page: a row per core, its min and max spinners, its online box and the button. */
public class CpuFragmentTest extends DeviceTest {
    private static final String CPU = "sys/bus/cpu/devices/cpu";

    /** Row i of the page's grid is core i; its five views stand at 5 * i ... 5 * i + 4. */
    private <T> T cell(int core, int column) {
        ViewGroup grid = controller.get().findViewById(R.id.layout_cpu_grid);
        @SuppressWarnings("unchecked")
        T view = (T) grid.getChildAt(5 * core + column);
        return view;
    }

    private void choose(int core, int column, int position) {
        Spinner spinner = cell(core, column);
        spinner.setSelection(position);
        idle();
    }

    @Test
    public void showsARowPerCoreAndRefreshesTheFrequency() throws Exception {
        open(0);
        // Core 3 adds only its label: its other views show no text, and texts skips empty views.
        assertEquals("处理器0|1209MHz|403|1209|处理器1|806MHz|403|1209|处理器2|403MHz|403|1209|处理器3|",
                texts(controller.get().findViewById(R.id.layout_cpu_grid)));
        assertTrue(this.<CheckBox>cell(0, 4).isChecked());
        assertFalse(this.<CheckBox>cell(3, 4).isChecked());

        write(CPU + "0/cpufreq/cpuinfo_cur_freq", "1017600\n");
        waitForRefresh();
        // The page shows 1017600 as 1017MHz, the number divided by 1000 with the remainder
        // dropped.
        assertEquals("1017MHz", this.<TextView>cell(0, 1).getText().toString());
    }

    @Test
    public void minAndMaxSpinnersWriteTheChosenFrequency() throws Exception {
        open(0);
        choose(1, 2, 2);
        assertEquals("1017600", read(CPU + "1/cpufreq/scaling_min_freq"));
        // The entry the spinner first showed writes again once another was chosen.
        choose(1, 2, 0);
        assertEquals("403200", read(CPU + "1/cpufreq/scaling_min_freq"));
        choose(1, 3, 1);
        assertEquals("806400", read(CPU + "1/cpufreq/scaling_max_freq"));
        assertEquals("1209600", read(CPU + "0/cpufreq/scaling_max_freq"));
    }

    @Test
    public void onlineBoxWritesTheCoresOnlineFile() throws Exception {
        open(0);
        // Core 3 starts unchecked, so one click checks it and writes 1; core 0 starts checked, so
        // its click writes 0.
        this.<CheckBox>cell(3, 4).performClick();
        assertEquals("1", read(CPU + "3/online"));
        this.<CheckBox>cell(0, 4).performClick();
        assertEquals("0", read(CPU + "0/online"));
    }

    @Test
    public void buttonToastsAndSetsEveryMinToTheCoresMax() throws Exception {
        open(0);
        controller.get().findViewById(R.id.btnDoSomething).performClick();
        assertEquals("test", ShadowToast.getTextOfLatestToast());
        // Stops at core 2: offline core 3 has no scaling_min_freq file, and the check below shows
        // the button does not create one.
        for (int core = 0; core < 3; core++) {
            assertEquals("1209600", read(CPU + core + "/cpufreq/scaling_min_freq"));
        }
        assertFalse(new File(DEVICE.toFile(), CPU + "3/cpufreq/scaling_min_freq").exists());
    }

    @Test
    public void cpuInfoRules() throws Exception {
        CpuInfo info = new CpuInfo();
        // Core 4 has no folder: the frequency and maximum fall back to ???, the scaling minimum to
        // an empty string, and core 3 reads as offline.
        assertEquals("???", info.getFormattedFreq(4));
        assertEquals("???", info.getCpuMaxFreq(4));
        assertEquals("", info.getScalingMinFreq(4));
        assertFalse(info.isOnline(3));

        write(CPU + "0/cpufreq/cpuinfo_cur_freq", "1.2GHz\n");
        assertEquals("1.2GHz", info.getFormattedFreq(0));

        delete(CPU + "1");
        // With cpu0, cpu2 and cpu3 left the count is 1, so counting stops at the first missing
        // folder.
        assertEquals(1, new CpuInfo().getCpuCount());
    }
}
