/*
 * Opens the thermal, battery and hardware pages on the stub device and checks what they show, how
 * they refresh or wait for a missing file, that a page left behind drops a pending refresh, and
 * where the hardware page reads its data. The last two tests call the root shell and the file
 * helper directly.
 */
package com.pellezo.honortuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.pellezo.honortuner.Helpers.FileReaderHelper;
import com.pellezo.honortuner.Helpers.ShellCommand3;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

/** The thermal, battery and hardware pages, and the root shell and file helper under them. */
public class InfoPagesTest extends DeviceTest {
    private static final String UEVENT = "sys/class/power_supply/Battery/uevent";

    /**
     * The hardware page's copy of the nvme partition, inside the app's own cache folder.
     */
    private Path nvmeCopy() {
        return controller.get().getCacheDir().toPath().resolve("nvme.copy");
    }

    @Test
    public void thermalPageShowsEveryZoneAndRefreshes() throws Exception {
        open(3);
        assertEquals("区域 0: |45°|区域 1: |38°|区域 2: |-5°|", page());
        write("sys/class/thermal/thermal_zone1/temp", "51200\n");
        waitForRefresh();
        // 51200 shows as 51°, the file's number divided by 1000 with the remainder dropped.
        assertTrue(page(), page().contains("区域 1: |51°|"));
    }

    @Test
    public void batteryPageShowsTheUeventValuesAndRefreshes() throws Exception {
        open(4);
        assertEquals("状态: |Charging|健康: |Good|材质(技术): |Li-poly|品牌: |SCUD|电压: |4.123000V|"
                + "最大电压: |4.350000V|当前电量(充/耗): |-455mA|电量: |76%|已充容量: |2310mAh|"
                + "充满容量: |3040mAh|温度: |32.5°|", page());
        // Rewrites the whole uevent file with one value changed, so the refresh must read the file
        // again to see it.
        write(UEVENT, read(UEVENT).replace("CAPACITY=76", "CAPACITY=75"));
        waitForRefresh();
        assertTrue(page(), page().contains("电量: |75%|"));
    }

    @Test
    public void batteryPageWaitsForTheUeventAndLeavesAMissingValueEmpty() throws Exception {
        String uevent = read(UEVENT);
        delete(UEVENT);
        open(4);
        // With no uevent file the page shows no text at all until one appears.
        assertEquals("", page());
        // Blanks the voltage, maximum voltage and temperature entries; their labels then show with
        // nothing after them.
        write(UEVENT, uevent.replaceAll("POWER_SUPPLY_(VOLTAGE_NOW|VOLTAGE_MAX|TEMP)=\\d+", ""));
        waitForRefresh();
        assertTrue(page(), page().contains("品牌: |SCUD|电压: |最大电压: |当前电量(充/耗): |-455mA|"));
        assertTrue(page(), page().endsWith("充满容量: |3040mAh|温度: |"));
    }

    @Test
    public void pagesDropARefreshThatArrivesAfterTheyAreLeft() throws Exception {
        for (int section = 1; section <= 4; section++) {
            open(section);
            // Lets the page's thread queue a tick before the page is left.
            Thread.sleep(1200);
            open(0);
            // The CPU page must still be shown: a tick queued by the page left behind must not
            // replace it.
            assertTrue(page(), page().startsWith("处理器0|"));
        }
    }

    @Test
    public void hardwarePageReadsTheNvmeCopyThatTheRootShellMakes() throws Exception {
        open(5);
        assertEquals("触摸屏:|synaptics-S3320-OFILM|屏幕:|JDI_NT35695 5.2' VIDEO 1080 x 1920|"
                + "后置摄像头:|imx214_sunny (Sony Exmor R)|前置摄像头:|ov5648_foxconn (OmniVision)|"
                + "运行内存:|Samsung (3GB)|MMC:|Micron Q2J55L (14.56GB)|MMC 日期:|06/2014|"
                + "BOARDID|0x1b25|SN|G6L7N15311001234|MACWLAN|3C:47:11:A0:B1:C2|TPCOLOR|white|", page());
        // The copy holds the serial and MACs: it is kept in the app's cache, for the app alone.
        Path copy = nvmeCopy();
        assertEquals(Process.myUid(), Files.getAttribute(copy, "unix:uid"));
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(copy)));
        open(0);
        // Leaving the page deletes the copy.
        assertFalse(Files.exists(copy));
    }

    @Test
    public void hardwarePageFallsBackToFb0AndReadsTheNvmePartitionDirectly() throws Exception {
        // Without the k3_lcd folder the screen comes from fb0, which shows CMD where the other
        // source gave VIDEO; the by-name folder moved under ff1fe000.dwmmc0 makes the page read
        // the partition directly, so no copy is made.
        delete("sys/class/k3_lcd");
        Files.createDirectories(DEVICE.resolve("dev/block/platform/ff1fe000.dwmmc0"));
        Files.move(DEVICE.resolve("dev/block/platform/hi_mci.0/by-name"),
                DEVICE.resolve("dev/block/platform/ff1fe000.dwmmc0/by-name"));
        open(5);
        assertTrue(page(), page().contains("屏幕:|JDI_NT35695 5.2' CMD 1080 x 1920|"));
        assertTrue(page(), page().contains("SN|G6L7N15311001234|"));
        assertFalse(Files.exists(nvmeCopy()));
    }

    @Test
    public void rootShellRunsCommandsInOneShellAndLogsThem() {
        ShellCommand3 shell = ShellCommand3.getInstance();
        // The cd and the cat go to the same shell, so the relative ddr_info resolves inside proc.
        shell.runWaitFor("cd " + DEVICE.resolve("proc"));
        ShellCommand3.CommandResult r = shell.runWaitFor("cat ddr_info");
        assertNotNull(r);
        // Output lines come back ending in \r\n, unlike the file's \n lines seen in the next test.
        assertEquals("ddr_info:\r\n0x301\r\n", r.stdout);
        assertTrue(shell.canSU());
        assertTrue(shell.getLog(), shell.getLog().contains("In: cat ddr_info\n"));
    }

    @Test
    public void fileHelperReadsWritesAndFallsBack() throws Exception {
        String ddrInfo = DEVICE.resolve("proc/ddr_info").toString();
        // getContent returns the first line only, getFull every line each ending with \n; both
        // give an empty string for a missing file.
        assertEquals("ddr_info:", FileReaderHelper.getContent(ddrInfo));
        assertEquals("ddr_info:\n0x301\n", FileReaderHelper.getFull(ddrInfo));
        String missing = DEVICE.resolve("proc/missing").toString();
        assertEquals("", FileReaderHelper.getContent(missing));
        assertEquals("", FileReaderHelper.getFull(missing));
        FileReaderHelper.setContent(missing, "1");
        // Writing to a missing path does not create it.
        assertFalse(new File(missing).exists());
        FileReaderHelper.setContent(ddrInfo, "0x201");
        assertEquals("0x201", read("proc/ddr_info"));
    }
}
