/*
 * Shows one temperature row for each zone reported by a ThermalInfo instance, refreshed once a
 * second. A worker thread sends message 1 each second, and a Handler built on the main thread
 * clears and rebuilds the grid while the fragment's view exists. onDestroy clears _updateThread,
 * which the loop checks after each sleep to stop.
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

import com.pellezo.honortuner.Helpers.ThermalInfo;

public class ThermalFragment extends Fragment {
    /**
     * One instance lasts as long as the fragment, and each refresh asks it for the zone count and
     * each zone's text.
     */
    private ThermalInfo _thermalInfo = new ThermalInfo();
    /**
     * volatile so the worker sees the null written by onDestroy; it serves as both the thread
     * reference and the stop flag.
     */
    private volatile Thread _updateThread;
    private Handler _handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_thermal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshThermal();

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
                        refreshThermal();
                    }
                    return false;
                }
            });
            // Started only after _handler is assigned, because the loop's first step sends through
            // it.
            _updateThread.start();
        }
    }

    private void refreshThermal() {
        GridLayout grid = getActivity().findViewById(R.id.layout_thermal_grid);

        // Cleared first so each tick replaces the rows instead of adding to them.
        grid.removeAllViews();

        // The count is read once per refresh, so with 3 zones the rows are labelled 区域 0, 区域 1 and
        // 区域 2.
        for (int i = 0, count = _thermalInfo.getZoneCount(); i < count; i++) {
            addToGrid(grid, "区域 " + i + ": ",
                    _thermalInfo.getFormattedTemp(i));
        }
    }

    /**
     * Each call adds the bold label and then the value, so they alternate in the grid's child
     * order; padding is 3dp converted to pixels.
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
        // This only signals the loop, which checks it after each one-second sleep, so one more
        // refresh may be posted; the handler drops it.
        _updateThread = null;
    }
}
