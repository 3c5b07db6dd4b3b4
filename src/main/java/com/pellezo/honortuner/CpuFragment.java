/*
 * Lists every CPU core as a grid row with a bold label, a live frequency text, minimum and maximum
 * frequency spinners and an online checkbox, reading and writing each core through the CpuInfo
 * helper. onActivityCreated builds the rows and starts a background thread that posts a message
 * each second; the handler calls refreshCpuSpeed to update the frequency text and online boxes. A
 * spinner pick goes through onItemSelected, which writes the new scaling limit and then calls
 * refreshMinMaxFreqs to re-read both limits for every core. The _isManualSet flag and each
 * spinner's tag_prev are both checked before any spinner event is written back.
 */
package com.pellezo.honortuner;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.honortuner.Helpers.CpuInfo;

public class CpuFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener{

    /**
     * Frequency value views indexed by core number, not the row labels; a null array tells the
     * refresh and checkbox callbacks that the rows are not built yet.
     */
    private TextView[] _cpuTextList;
    /**
     * Online checkboxes indexed by core; onCheckedChanged finds a core by comparing the clicked
     * view against these references.
     */
    private CheckBox[] _cpuOnlineList;
    private Spinner[] _minFreqs;
    private Spinner[] _maxFreqs;
    /**
     * Created in onActivityCreated before the update thread starts, so the thread never sees it
     * null on its first send.
     */
    private Handler _handler;
    /**
     * Volatile so the update thread sees onDestroy setting it to null and leaves its loop.
     */
    private volatile Thread _updateThread;
    /**
     * True only while this class calls setSelection itself, so onItemSelected can skip selection
     * events raised during that window.
     */
    private boolean _isManualSet = false;
    private CpuInfo _cpuInfo = new CpuInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Button btn = getActivity().findViewById(R.id.btnDoSomething);
        btn.setOnClickListener(this);
        GridLayout grid = getActivity().findViewById(R.id.layout_cpu_grid);
        Resources r = this.getResources();
        // One density-independent pixel in screen pixels, used as padding for every cell; at a
        // density of 3.0 this is 3.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
        int cpuCount = _cpuInfo.getCpuCount();
        _cpuTextList = new TextView[cpuCount];
        _cpuOnlineList = new CheckBox[cpuCount];
        _minFreqs = new Spinner[cpuCount];
        _maxFreqs = new Spinner[cpuCount];
        for(int i=0;i<_cpuInfo.getCpuCount();i++){
            TextView textView = new TextView(this.getActivity());
            textView.setText("处理器"+i);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setPadding(px,px,px,px);
            TextView freqView = new TextView(this.getActivity());
            // The value view, not the label, is stored, so refreshCpuSpeed rewrites only the
            // frequency column.
            _cpuTextList[i] = freqView;
            freqView.setPadding(px,px,px,px);

            // Fixed width of 100dp, for example 300 pixels at a density of 3.0.
            freqView.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics()));

            final CheckBox checkBox = new CheckBox(this.getActivity());
            // The tag holds the core index, though onCheckedChanged finds the core by reference
            // instead.
            checkBox.setTag(i);
            _cpuOnlineList[i] = checkBox;
            checkBox.setOnCheckedChangeListener(this);
            checkBox.setPadding(px, px, px, px);
            Spinner minspinner = new Spinner(this.getActivity());
            Spinner maxspinner = new Spinner(this.getActivity());
            // Display labels and raw values come from the same list in the same order, so a
            // spinner position indexes both arrays.
            String[] freqs = _cpuInfo.getAvailableScalingFrequencies(i, false);
            String[] rawFreqs = _cpuInfo.getAvailableScalingFrequencies(i, true);
            // One adapter backs both spinners of a core, so min and max offer the same choices.
            SpinnerAdapter spinnerArrayAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, freqs);
            minspinner.setAdapter(spinnerArrayAdapter);
            maxspinner.setAdapter(spinnerArrayAdapter);
            minspinner.setOnItemSelectedListener(this);
            maxspinner.setOnItemSelectedListener(this);
            String curMinFreq = _cpuInfo.getScalingMinFreq(i);
            String curMaxFreq = _cpuInfo.getScalingMaxFreq(i);
            // If the current minimum is not in the list the spinner falls back to the first entry;
            // an unmatched maximum falls back to the last, e.g. index 2 for a three-entry list.
            int minPos = 0;
            int maxPos = rawFreqs.length-1;
            for(int j=0;j<rawFreqs.length;j++) {
                if(curMinFreq.equals(rawFreqs[j])) {
                    minPos = j;
                }
                if(curMaxFreq.equals(rawFreqs[j]))
                    maxPos = j;
            }
            _isManualSet = true;
            minspinner.setSelection(minPos);
            maxspinner.setSelection(maxPos);
            _isManualSet = false;
            // The type and core tags let onItemSelected tell which limit of which core changed;
            // tag_prev equals the position just selected, so the selection event for it compares
            // equal and writes nothing.
            minspinner.setTag(R.id.tag_type, "min");
            minspinner.setTag(R.id.tag_value, i);
            minspinner.setTag(R.id.tag_prev, minPos);
            maxspinner.setTag(R.id.tag_type, "max");
            maxspinner.setTag(R.id.tag_value, i);
            maxspinner.setTag(R.id.tag_prev, maxPos);
            _minFreqs[i] = minspinner;
            _maxFreqs[i] = maxspinner;
            // Five views are added per core in the order label, frequency, min, max, online box,
            // so each core fills five consecutive cells.
            grid.addView(textView);
            grid.addView(freqView);
            grid.addView(minspinner);
            grid.addView(maxspinner);
            grid.addView(checkBox);
        }
        // The thread and handler are created only once per fragment instance.
        if(_updateThread==null){
            _updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while(true){
                            _handler.sendEmptyMessage(1);
                            Thread.sleep(1000);
                            if(_updateThread==null)
                                break;
                        }
                    } catch (InterruptedException e) {

                    }
                }
            });
            // Built without a Looper argument, so it runs its callback on the thread that called
            // onActivityCreated.
            _handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(msg.what==1){
                        refreshCpuSpeed();
                    }
                    return false;
                }
            });
            _updateThread.start();
        }
    }
    /**
     * Sets each core's frequency text and online state from CpuInfo; setChecked fires
     * onCheckedChanged only when the box's state changes, which passes that same state to
     * setOnline.
     */
    private void refreshCpuSpeed(){
        if(_cpuTextList!=null) {
            for (int i = 0; i < _cpuTextList.length; i++) {
                _cpuTextList[i].setText(_cpuInfo.getFormattedFreq(i));
                _cpuOnlineList[i].setChecked(_cpuInfo.isOnline(i));
            }
        }
    }
    /**
     * After a limit is written, both limits of every core are re-read and mapped to spinner
     * positions with the same first/last fallbacks as setup. A spinner is moved only when its
     * position differs, and its tag_prev is updated to the new position so onItemSelected treats
     * the resulting event as no change.
     */
    private void refreshMinMaxFreqs(){
        for(int i=0;i<_minFreqs.length;i++) {
            String[] rawFreqs = _cpuInfo.getAvailableScalingFrequencies(i, true);
            Spinner minSpinner = _minFreqs[i];
            Spinner maxSpinner = _maxFreqs[i];
            String curMinFreq = _cpuInfo.getScalingMinFreq(i);
            String curMaxFreq = _cpuInfo.getScalingMaxFreq(i);
            int minPos = 0;
            int maxPos = rawFreqs.length - 1;
            for (int j = 0; j < rawFreqs.length; j++) {
                if (curMinFreq.equals(rawFreqs[j])) {
                    minPos = j;
                }
                if (curMaxFreq.equals(rawFreqs[j]))
                    maxPos = j;
            }
            _isManualSet = true;
            if(minSpinner.getSelectedItemPosition()!=minPos){
                minSpinner.setSelection(minPos);
                minSpinner.setTag(R.id.tag_prev, minPos);
            }
            if(maxSpinner.getSelectedItemPosition()!=maxPos){
                maxSpinner.setSelection(maxPos);
                maxSpinner.setTag(R.id.tag_prev, maxPos);
            }
            _isManualSet = false;
        }
    }
    /**
     * Shows a test toast, then writes each core's maximum frequency as its scaling minimum; the
     * spinners keep their positions until the next refreshMinMaxFreqs call.
     */
    public void onClick(View v){
        if(v.getId()==R.id.btnDoSomething){
            Toast.makeText(getActivity().getApplicationContext(), "test", Toast.LENGTH_LONG).show();
            for(int i=0;i<_cpuInfo.getCpuCount();i++){
                String freq = _cpuInfo.getCpuMaxFreq(i);
                _cpuInfo.setScalingMinFreq(i, freq);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_cpu, container, false);
    }

    /**
     * Clearing the field ends the update loop after its current one-second sleep, so at most one
     * more tick is posted.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        _updateThread =null;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(_cpuTextList!=null){
            for(int i=0;i<_cpuTextList.length;i++){
                if(_cpuOnlineList[i]==buttonView) {
                    _cpuInfo.setOnline(i, isChecked);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Writes only when the event comes from the user and the chosen position differs from
        // tag_prev. tag_prev is advanced here on each write, and through refreshMinMaxFreqs when
        // the spinner needs to be moved.
        if(!_isManualSet){
            String type = (String)parent.getTag(R.id.tag_type);
            Object cpu = parent.getTag(R.id.tag_value);
            Object prev = parent.getTag(R.id.tag_prev);
            if(type!=null){
                if(type.equals("min")){
                    // The unboxing casts rely on tag_value and tag_prev holding Integers, as set
                    // for every spinner in onActivityCreated.
                    int icpu = (int)cpu;
                    int ipos = parent.getSelectedItemPosition();
                    int iprev = (int)prev;
                    if(iprev!=ipos){
                        parent.setTag(R.id.tag_prev, ipos);
                        String[] rawFreqs = _cpuInfo.getAvailableScalingFrequencies(icpu, true);
                        // The position indexes a fresh raw list, so the raw frequency string is
                        // written rather than the display label.
                        String targetfreq = rawFreqs[ipos];
                        _cpuInfo.setScalingMinFreq(icpu, targetfreq);
                        refreshMinMaxFreqs();
                    }
                }
                if(type.equals("max")){
                    int icpu = (int)cpu;
                    int ipos = parent.getSelectedItemPosition();
                    int iprev = (int)prev;
                    if(iprev!=ipos){
                        parent.setTag(R.id.tag_prev, ipos);
                        String[] rawFreqs = _cpuInfo.getAvailableScalingFrequencies(icpu, true);
                        String targetfreq = rawFreqs[ipos];
                        _cpuInfo.setScalingMaxFreq(icpu, targetfreq);
                        refreshMinMaxFreqs();
                    }
                }
            }
        }
    }

    /**
     * No action when a spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
