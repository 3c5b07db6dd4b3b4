/*
 * Shows battery status by parsing the power-supply uevent file into key/value pairs and rebuilding
 * a label/value grid from them. A worker thread sends message 1 to a Handler once a second. The
 * Handler is built in onActivityCreated on the main thread, so each file read and grid rebuild
 * runs there. onDestroy clears _updateThread, which the loop reads as its stop signal.
 */
package com.pellezo.honortuner;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.pellezo.honortuner.Helpers.FileReaderHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PowerFragment extends Fragment {
    /**
     * Replaced whole on each successful read; it keeps the previous map when the file is missing,
     * unreadable or throws while being read.
     */
    private Map<String, String> _battData;
    /**
     * volatile so the worker sees the null written by onDestroy; it serves as both the thread
     * reference and the run flag.
     */
    private volatile Thread _updateThread;
    private Handler _handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_power, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshPower();

        // The null check keeps a repeated onActivityCreated on the same instance from starting a
        // second loop.
        if (_updateThread == null) {
            _updateThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        while (true) {
                            _handler.sendEmptyMessage(1);
                            Thread.sleep(1000);

                            // Stop once onDestroy() has cleared the thread
                            if (_updateThread == null) {
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            });
            _handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A tick that arrives after the page's view is gone is dropped.
                    if (msg.what == 1 && getView() != null) {
                        refreshPower();
                    }
                    // Returning false lets the Handler's own handleMessage run too, and that does
                    // nothing by default.
                    return false;
                }
            });
            // Started only after _handler is assigned, because the loop's first action sends a
            // message through it.
            _updateThread.start();
        }
    }

    private void refreshPower() {
        GridLayout grid = getActivity().findViewById(R.id.layout_power_grid);

        // The grid is cleared first so each tick redraws the rows instead of appending more.
        grid.removeAllViews();

        updateDataFromFile();
        // Nothing is shown until the uevent file has been read once.
        if (_battData == null) {
            return;
        }

        // 电池信息
        addToGrid(grid, "状态: ", _battData.get("POWER_SUPPLY_STATUS"));
        addToGrid(grid, "健康: ", _battData.get("POWER_SUPPLY_HEALTH"));
        addToGrid(grid, "材质(技术): ", _battData.get("POWER_SUPPLY_TECHNOLOGY"));
        addToGrid(grid, "品牌: ", _battData.get("POWER_SUPPLY_BRAND"));

        // 电压
        String voltage_now = _battData.get("POWER_SUPPLY_VOLTAGE_NOW");
        // A decimal point is inserted after the first digit, so "4352000" becomes "4.352000V";
        // this reads correctly only for values with one integer digit.
        addToGrid(grid, "电压: ", voltage_now == null ? null : voltage_now.substring(0, 1) + "." + voltage_now.substring(1, voltage_now.length()) + "V");
        String voltage_max = _battData.get("POWER_SUPPLY_VOLTAGE_MAX");
        addToGrid(grid, "最大电压: ", voltage_max == null ? null : voltage_max.substring(0, 1) + "." + voltage_max.substring(1, voltage_max.length()) + "V");

        // 电量
        addToGrid(grid, "当前电量(充/耗): ", _battData.get("POWER_SUPPLY_CURRENT_NOW") + "mA");
        // These rows have no null check, so a missing key shows as "null" followed by the unit.
        addToGrid(grid, "电量: ", _battData.get("POWER_SUPPLY_CAPACITY") + "%");
        addToGrid(grid, "已充容量: ", _battData.get("POWER_SUPPLY_CAPACITY_RM") + "mAh");
        addToGrid(grid, "充满容量: ", _battData.get("POWER_SUPPLY_CAPACITY_FCC") + "mAh");

        // 温度
        String temp = _battData.get("POWER_SUPPLY_TEMP");
        // A point goes before the last digit, so "315" becomes "31.5°".
        addToGrid(grid, "温度: ", temp == null ? null : temp.substring(0, temp.length() - 1) + "." + temp.substring(temp.length() - 1, temp.length()) + "\u00B0");
    }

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

    public void updateDataFromFile() {
        File file = new File(FileReaderHelper.DEVICE_ROOT + "/sys/class/power_supply/Battery/uevent");
        // The map is read only when the file exists and is readable; otherwise _battData keeps its
        // previous value, which may still be null.
        if (file.exists() && file.canRead()) {
            try {
                _battData = readFile(file);
            } catch (FileNotFoundException ignore) {
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Each line is split at its first '=': "A=B=C" stores key "A" with value "B=C". Empty lines,
     * lines without '=' and lines starting with '=' are skipped, and a repeated key keeps its last
     * value.
     */
    private Map<String, String> readFile(File file) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (line != null && line.length() > 0) {
                    int idx = line.indexOf('=');
                    if (idx > 0) {
                        String token = line.substring(0, idx);
                        String value = line.substring(idx + 1);
                        parameters.put(token, value);
                    }
                }
            }
        } finally {
            // The reader is closed in finally, even when readLine throws.
            br.close();
        }
        return parameters;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This only signals the loop. The thread sees it after its current sleep, so one more
        // refresh message may still be sent; the handler drops it.
        _updateThread = null;
    }
}
