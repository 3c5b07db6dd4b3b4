package com.pellezo.honortuner;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: a list of the six sections beside the container that shows the chosen page.
 */
public class NavigationActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView _drawerList;
    private String[] _titles;
    /**
     * Starts at -1 so that the first selectItem(0) is not taken for the page already shown.
     */
    private int _section = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        _titles = new String[]{getString(R.string.title_section1), getString(R.string.title_section2),
                getString(R.string.title_section3), getString(R.string.title_section4),
                getString(R.string.title_section5), getString(R.string.title_section6)};
        _drawerList = findViewById(R.id.navigation_drawer);
        _drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, _titles));
        _drawerList.setOnItemClickListener(this);
        // On a fresh start only; on recreation the fragment manager brings back the page it held,
        // and selecting 0 again would replace it.
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    /**
     * The pages look their views up through the activity, so the page shown is not replaced by a
     * new one of its own kind: the new page would find the old page's views first.
     */
    private void selectItem(int position) {
        if (position == _section) {
            return;
        }
        _section = position;
        Fragment fragment;
        switch (position) {
            case 1: fragment = new GpuFragment(); break;
            case 2: fragment = new DdrFragment(); break;
            case 3: fragment = new ThermalFragment(); break;
            case 4: fragment = new PowerFragment(); break;
            case 5: fragment = new HardwareFragment(); break;
            // Position 0, and any position without its own case, shows the CPU page.
            default: fragment = new CpuFragment(); break;
        }
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // Also keeps the list's highlight in step when the page is chosen from code, as at start.
        _drawerList.setItemChecked(position, true);
        // The position indexes _titles, so it must stay within the six list entries.
        setTitle(_titles[position]);
    }
}
