/*
 * Builds a read-only hardware page. Once the activity exists, it reads model and ID strings from
 * kernel and data files under FileReaderHelper.DEVICE_ROOT and maps raw vendor codes to names
 * through the static tables. Each result is appended to one GridLayout as a bold label view
 * followed by a value view. Storage rows come from walking MMC host directories, and the last rows
 * come from scanning a raw partition in fixed 128-byte records. When the direct partition node is
 * missing, a shell dump into the app cache is read instead, and _is51Copied tells onDestroy to
 * delete that copy.
 */
package com.pellezo.honortuner;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.pellezo.honortuner.Helpers.FileReaderHelper;
import com.pellezo.honortuner.Helpers.ShellCommand3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HardwareFragment extends Fragment {

    /**
     * Set by processNvme whenever the cache copy exists and is chosen as the source, whether it
     * was dumped just now or already present; onDestroy deletes fileName51 only when this is true.
     */
    private boolean _is51Copied;
    /**
     * Assigned only inside processNvme, which is also the only place _is51Copied becomes true, so
     * onDestroy never uses it unset.
     */
    private String fileName51;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passes false so the fragment framework, not the inflater, adds the view to container.
        return inflater.inflate(R.layout.layout_hardware, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid is found through the activity, which works here because the fragment's view is
        // already in the activity's hierarchy by onActivityCreated.
        GridLayout grid = getActivity().findViewById(R.id.layout_hardware_grid);

        // 触摸屏型号
        String touchscreen = FileReaderHelper.getContent(FileReaderHelper.DEVICE_ROOT + "/sys/devices/platform/huawei_touch/touch_chip_info");
        addToGrid(grid, "触摸屏:", touchscreen);

        // 屏幕型号
        String display = FileReaderHelper.getContent(FileReaderHelper.DEVICE_ROOT + "/sys/class/k3_lcd/lcd_info/lcd_model");
        // An empty result from the first path selects the second one; if both are empty, the row
        // still appears with an empty value.
        if ("".equals(display)) {
            display = FileReaderHelper.getContent(FileReaderHelper.DEVICE_ROOT + "/sys/devices/virtual/graphics/fb0/lcd_model");
        }
        addToGrid(grid, "屏幕:", display);

        // 后置摄像头型号
        String camera = FileReaderHelper.getContent(FileReaderHelper.DEVICE_ROOT + "/data/camera/hisi_sensor0").replace(":", "").trim();
        // On an empty read, the directory permissions are opened through the shell helper, and the
        // read is retried once with the same colon stripping.
        if ("".equals(camera)) {
            ShellCommand3.getInstance().runWaitFor("chmod 777 " + FileReaderHelper.DEVICE_ROOT + "/data/camera");
            camera = FileReaderHelper.getContent(FileReaderHelper.DEVICE_ROOT + "/data/camera/hisi_sensor0").replace(":", "").trim();
        }
        // Only an ID starting with the listed prefix gets the bracketed label appended; any other
        // ID is shown as read.
        if (camera != null && camera.startsWith("imx214")) {
            camera += " (Sony Exmor R)";
        }
        addToGrid(grid, "后置摄像头:", camera);

        // 前置摄像头型号
        camera = FileReaderHelper.getContent(FileReaderHelper.DEVICE_ROOT + "/data/camera/hisi_sensor1").replace(":", "").trim();
        if (camera != null) {
            // The two prefixes are checked in order, and at most one label is appended.
            if (camera.startsWith("ov5648")) {
                camera += " (OmniVision)";
            } else if (camera.startsWith("s5k4e1")) {
                camera += " (Samsung)";
            }
        }
        addToGrid(grid, "前置摄像头:", camera);

        // 运行内存: the last two hex digits are the vendor id, the rest is the size in GB
        String ddr = FileReaderHelper.getFull(FileReaderHelper.DEVICE_ROOT + "/proc/ddr_info").split("0x")[1].trim();
        // Worked example: if the text after the first "0x" is "401", key is "01" and the size part
        // is "4", so the row shows the mapped name plus " (4GB)". Upper-casing lets hex letters
        // match keys such as "0A".
        String key = ddr.substring(ddr.length() - 2).toUpperCase(Locale.getDefault());
        String ddrVendor;
        if (_ddrMap.containsKey(key)) {
            ddrVendor = _ddrMap.get(key);
        } else {
            // An unknown code is shown as the raw two hex digits, for example "3F (2GB)".
            ddrVendor = key;
        }
        ddrVendor += " (" + ddr.substring(0, ddr.length() - 2) + "GB)";
        addToGrid(grid, "运行内存:", ddrVendor);


        // 存储 (MMC) 信息
        addStorageToGrid(grid, FileReaderHelper.DEVICE_ROOT + "/sys/class/mmc_host/mmc0/");
        // Each host adds its own pair of rows; a host whose directory can't be listed adds none.
        addStorageToGrid(grid, FileReaderHelper.DEVICE_ROOT + "/sys/class/mmc_host/mmc1/");

        // 存储 (NVME) 信息
        processNvme(grid);
    }

    /**
     * Reads one MMC host's card attributes and adds two rows: "manufacturer name (size GB)" and
     * the stored date.
     */
    private void addStorageToGrid(GridLayout grid, String path) {
        String prefix = path;
        File[] entries = new File(prefix).listFiles();
        // listFiles returns null when the host directory is missing or unreadable, which ends the
        // method with no rows.
        if (entries == null) {
            return;
        }
        for (File fileEntry : entries) {
            // Each subdirectory starting with "mmc" is appended to prefix in listing order, so
            // with one card directory prefix becomes the host path plus that name and a slash.
            if (fileEntry.isDirectory()) {
                if (fileEntry.getName().startsWith("mmc")) {
                    prefix += fileEntry.getName() + "/";
                }
            }
        }

        // 获取厂商、类型、名称原始信息
        String mmctype = FileReaderHelper.getContent(prefix + "type");
        // Upper-casing and then restoring the lowercase "0x" turns "0x00001b" into "0x00001B", the
        // form used for _mmcMap keys.
        String mmcid_pre = FileReaderHelper.getContent(prefix + "manfid").toUpperCase(Locale.US).replace("0X", "0x");
        String mmcname = FileReaderHelper.getContent(prefix + "name");

        // 显示存储器信息, Manufacturer Name (Size)
        StringBuilder mmcfull = new StringBuilder();

        if (_mmcMap.containsKey(mmcid_pre)) {
            mmcfull.append(_mmcMap.get(mmcid_pre));
        } else {
            // An unknown manufacturer ID is shown as the normalized hex string.
            mmcfull.append(mmcid_pre);
        }

        mmcfull.append(" ");

        mmcfull.append(mmcname);

        mmcfull.append(" (");
        String mmcblk0_size = FileReaderHelper.getContent(prefix + "block/mmcblk0/size");
        // The sector count is taken from mmcblk0 first and then mmcblk1; if both are empty, the
        // number is left out and the text ends in "()GB)".
        if ("".equals(mmcblk0_size)) {
            mmcblk0_size = FileReaderHelper.getContent(prefix + "block/mmcblk1/size");
        }

        if (!"".equals(mmcblk0_size)) {
            // block size is 512, and 1 GiB is 1024*1024*1024 bytes
            double size = (Double.parseDouble(mmcblk0_size) * 512) / (1024 * 1024 * 1024);
            // Expects a plain decimal sector count. Worked example: 30535680 sectors × 512 =
            // 15634268160 bytes, ÷ 1073741824 ≈ 14.5605, printed as "14.56".
            mmcfull.append(new DecimalFormat("0.00").format(size));
        }

        mmcfull.append("GB)");

        // 显示
        addToGrid(grid, mmctype + ":", mmcfull.toString());
        // Also show the stored date
        addToGrid(grid, mmctype + " 日期:", FileReaderHelper.getContent(prefix + "date"));
    }

    /**
     * Picks a partition source, the direct node or the cache copy, then scans it in 128-byte
     * records and adds a row for each whitelisted name that has a value longer than one character.
     */
    private void processNvme(GridLayout grid) {
        String fileName;
        String fileName44 = FileReaderHelper.DEVICE_ROOT + "/dev/block/platform/ff1fe000.dwmmc0/by-name/nvme";
        File f44 = new File(fileName44);
        // The copy holds the serial, MACs and user key, so it stays in the app's own cache.
        fileName51 = getActivity().getCacheDir() + "/nvme.copy";
        File f51 = new File(fileName51);
        fileName = fileName44;
        File nvme = f44;

        if (!f44.exists() || !f44.canRead()) {
            // setCanRead is asked for the direct node first when it is missing or unreadable; the
            // existence check below is then made again on the same File.
            FileReaderHelper.setCanRead(fileName44);
        }

        // Dump the partition to the copy only when the direct node is missing and there is no
        // readable copy yet.
        if (!f44.exists() && (!f51.exists() || !f51.canRead())) {
            // The shell redirection writes the dump from a different platform path. chown to this
            // app's uid and mode 600 then let this process read the copy.
            ShellCommand3.getInstance().runWaitFor("cat " + FileReaderHelper.DEVICE_ROOT + "/dev/block/platform/hi_mci.0/by-name/nvme > " + fileName51);
            ShellCommand3.getInstance().runWaitFor("chown " + Process.myUid() + " " + fileName51);
            FileReaderHelper.setPermissions(fileName51, "600");
        }

        // Whenever the copy exists, it takes precedence over the direct node, even if the node is
        // readable.
        if (f51.exists()) {
            fileName = fileName51;
            nvme = f51;
            _is51Copied = true;
        }

        // If the chosen source still can't be read, no partition rows are added.
        if (!nvme.canRead()) {
            return;
        }

        try {
            FileInputStream isr = new FileInputStream(fileName);
            byte[] buffer = new byte[128];

            StringBuilder sb = new StringBuilder();
            StringBuilder sbVal = new StringBuilder();

            // Stays true until the first record whose name is longer than one character. Until
            // then, blank records are skipped instead of ending the scan, and a short final read
            // also stops the loop.
            boolean isFirstReading = true;
            // Each 128-byte record: name at offset 4 (up to 8 bytes), value at offset 24 (up to 24 bytes)
            while (isr.read(buffer) == buffer.length) {
                sb.setLength(0);
                // Name bytes are cast straight to char, so only single-byte text reads correctly;
                // a zero byte ends the name before the 8-byte limit.
                for (int i = 0; i < 8; i++) {
                    byte b = buffer[i + 4];
                    if (b == 0) {
                        break;
                    }
                    sb.append((char) b);
                }
                if (sb.length() > 1) {
                    isFirstReading = false;
                    // Names are matched exactly and case-sensitively against _nvmeSet; any other
                    // named record is passed over.
                    if (_nvmeSet.contains(sb.toString())) {
                        sbVal.setLength(0);
                        for (int i = 0; i < 24; i++) {
                            byte b = buffer[i + 24];
                            if (b == 0) {
                                break;
                            }
                            sbVal.append((char) b);
                        }
                        // Values of zero or one character are not shown.
                        if (sbVal.length() > 1) addToGrid(grid, sb.toString(), sbVal.toString());
                    }
                } else if (buffer[0] != 0 || isFirstReading) {
                    // blank
                } else {
                    // A record with no usable name and a zero first byte, after at least one named
                    // record, is taken as the end of the table.
                    break;
                }
            }

            isr.close();
        } catch (FileNotFoundException ignore) {

        } catch (IOException ignore) {

        }
    }

    /**
     * Keys are manfid text after the normalization in addStorageToGrid: "0x" followed by six
     * uppercase hex digits. Values containing "?" are shown exactly as written.
     */
    private static final Map<String, String> _mmcMap = new HashMap<>();

    static {
        _mmcMap.put("0x000011", "Toshiba");
        _mmcMap.put("0x000098", "Toshiba");
        _mmcMap.put("0x000090", "Hynix");
        _mmcMap.put("0x0000AD", "Hynix");
        _mmcMap.put("0x000045", "SanDisk");
        _mmcMap.put("0x0000FE", "Micron");
        _mmcMap.put("0x00002C", "Micron");
        _mmcMap.put("0x000015", "Samsung");
        _mmcMap.put("0x0000CE", "Samsung");
        _mmcMap.put("0x000001", "Panasonic");
        _mmcMap.put("0x000002", "Toshiba");
        _mmcMap.put("0x000003", "SanDisk");
        _mmcMap.put("0x000009", "Apacer?");
        _mmcMap.put("0x000013", "KingMax");
        _mmcMap.put("0x000018", "IN??");
        _mmcMap.put("0x00001A", "PQI?");
        _mmcMap.put("0x00001B", "Samsung");
        _mmcMap.put("0x00001C", "Transcend");
        _mmcMap.put("0x00001D", "ADATA?");
        _mmcMap.put("0x00001E", "AB??");
        _mmcMap.put("0x000027", "PHISON");
        _mmcMap.put("0x000028", "Lexar");
        _mmcMap.put("0x00003E", "H-??");
        _mmcMap.put("0x000041", "Kingston?");
        _mmcMap.put("0x000060", "HS??");
        _mmcMap.put("0x00006F", "Silicon Motion");
        _mmcMap.put("0x000073", "Fujifilm?");
        _mmcMap.put("0x000074", "Transcend?");
        _mmcMap.put("0x000082", "JT??");
        _mmcMap.put("0x000089", "0x0303??");
    }

    /**
     * Keys are the last two hex digits of the ddr_info value, upper-cased before lookup.
     */
    private static final Map<String, String> _ddrMap;

    static {
        _ddrMap = new HashMap<>();
        _ddrMap.put("00", "Reserved");
        _ddrMap.put("01", "Samsung");
        _ddrMap.put("02", "Qimonda");
        _ddrMap.put("03", "Elpida");
        _ddrMap.put("04", "Etron");
        _ddrMap.put("05", "Nanya");
        _ddrMap.put("06", "Hynix");
        _ddrMap.put("07", "Mosel");
        _ddrMap.put("08", "Winbond");
        _ddrMap.put("09", "ESMT");
        _ddrMap.put("0A", "Reserved");
        _ddrMap.put("0B", "Spansion");
        _ddrMap.put("0C", "SST");
        _ddrMap.put("0D", "ZMOS");
        _ddrMap.put("0E", "Intel");
        _ddrMap.put("FE", "Numonyx");
        _ddrMap.put("FF", "Micron");
    }

    private static final Set<String> _nvmeSet;

    static {
        // NVME record names whose values are shown
        _nvmeSet = new HashSet<>();
        _nvmeSet.add("BOARDID");
        _nvmeSet.add("SN");
        _nvmeSet.add("TPCOLOR");
        _nvmeSet.add("MACWLAN");
        _nvmeSet.add("MACBT");
        _nvmeSet.add("WVLOCK");
        _nvmeSet.add("USRKEY");
    }

    /**
     * Each call adds exactly two children, the label and then the value, so they alternate in the
     * grid's child order. Padding is 3dp converted to pixels and truncated to int, and a null
     * value shows as empty text.
     */
    private void addToGrid(GridLayout grid, String type, String value) {
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        TextView tv = new TextView(getActivity());
        tv.setText(type);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setPadding(dp, dp, dp, dp);
        TextView tv2 = new TextView(getActivity());
        tv2.setText(value);
        tv2.setPadding(dp, dp, dp, dp);
        grid.addView(tv);
        grid.addView(tv2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the copy only if this fragment switched to reading it.
        if (_is51Copied) {
            // The delete runs through the shell helper and waits for it on the thread that calls
            // onDestroy.
            ShellCommand3.getInstance().runWaitFor("rm " + fileName51);
        }
    }
}
