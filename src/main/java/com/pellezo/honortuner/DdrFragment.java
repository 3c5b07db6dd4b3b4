/*
 * Shows a devfreq device's current frequency and bandwidth and lets the user choose its minimum
 * and maximum frequency and its governor, all through files in one sysfs directory.
 * onActivityCreated picks the directory, fills three spinners from available_frequencies and
 * available_governors, selects the current values and starts a one-second tick that calls
 * refreshDdr through _handler. Each spinner selection writes the raw value back to min_freq,
 * max_freq or governor through FileReaderHelper.setContent.
 */
package com.pellezo.honortuner;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pellezo.honortuner.Helpers.FileReaderHelper;

import java.io.File;

public class DdrFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private Handler _handler;
    private volatile Thread _updateThread;
    /**
     * Two candidate directories under DEVICE_ROOT; BasePath51 is used when it exists, otherwise
     * BasePath44.
     */
    private final String BasePath44 = FileReaderHelper.DEVICE_ROOT + "/sys/class/devfreq/fff20000.ddr_devfreq/";
    private final String BasePath51 = FileReaderHelper.DEVICE_ROOT + "/sys/class/devfreq/ddrfreq/";
    private String BasePath;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ddr, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The directory is chosen once per fragment instance and reused for every later read and
        // write.
        if(BasePath==null) {
            File f = new File(BasePath51);
            if (f.exists()) {
                BasePath = BasePath51;
            } else {
                BasePath = BasePath44;
            }
        }
        Spinner minDdl = getActivity().findViewById(R.id.layout_ddr_minFreqDdl);
        Spinner maxDdl = getActivity().findViewById(R.id.layout_ddr_maxFreqDdl);
        Spinner govDdl = getActivity().findViewById(R.id.layout_ddr_governorDdl);
        // The display labels and the raw values are built from the same list in the same order, so
        // one position indexes both.
        String[] freqs = getAvailableFrequencies(false);
        String[] rawFreqs = this.getAvailableFrequencies(true);
        SpinnerAdapter spinnerArrayAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, freqs);
        minDdl.setAdapter(spinnerArrayAdapter);
        maxDdl.setAdapter(spinnerArrayAdapter);
        minDdl.setOnItemSelectedListener(this);
        maxDdl.setOnItemSelectedListener(this);
        String curMinFreq = this.getMinFreq();
        String curMaxFreq = this.getMaxFreq();
        // An unmatched current minimum falls back to the first entry and an unmatched maximum to
        // the last, e.g. index 3 in a four-entry list.
        int minPos = 0;
        int maxPos = rawFreqs.length-1;
        for(int j=0;j<rawFreqs.length;j++) {
            if(curMinFreq.equals(rawFreqs[j])) {
                minPos = j;
            }
            if(curMaxFreq.equals(rawFreqs[j]))
                maxPos = j;
        }
        minDdl.setSelection(minPos);
        maxDdl.setSelection(maxPos);

        String[] govs = getAvailableGovernors();
        String curGov = this.getGovernor();

        spinnerArrayAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, govs);
        govDdl.setAdapter(spinnerArrayAdapter);

        // Selects the first governor equal to the current one; if none matches, the spinner keeps
        // its initial position.
        for(int j=0;j<govs.length;j++) {
            if(curGov.equals(govs[j])){
                govDdl.setSelection(j);
                break;
            }
        }

        // Attached after the governor selection is set.
        govDdl.setOnItemSelectedListener(this);

        // Fills the frequency and bandwidth text once before the update thread starts.
        refreshDdr();
        if(_updateThread==null){
            _updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while(true){
                            // The background thread only posts a message; refreshDdr runs on the
                            // thread that created _handler. The loop ends one tick after onDestroy
                            // clears _updateThread, and the handler drops that last tick.
                            _handler.sendEmptyMessage(1);
                            Thread.sleep(1000);
                            if(_updateThread==null)
                                break;
                        }
                    } catch (InterruptedException e) {

                    }
                }
            });
            _handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // A tick that arrives after the page's view is gone is dropped.
                    if(msg.what==1 && getView()!=null){
                        refreshDdr();
                    }
                    return false;
                }
            });
            _updateThread.start();
        }
    }
    /**
     * Splits the file on whitespace; for display, a value ending in six zeros loses them and gains
     * "MHz", so "933000000" becomes "933MHz", while "1866000" is shown unchanged. Raw mode returns
     * the values as read.
     */
    private String[] getAvailableFrequencies(boolean isRaw){
        String content = FileReaderHelper.getContent(BasePath + "available_frequencies");
        String[] rawFreqs =content.split("\\s+");
        String[] freqs = new String[rawFreqs.length];
        for(int i=0;i<rawFreqs.length;i++){
            String freq = rawFreqs[i];
            if(freq.endsWith("000000") && !isRaw) {
                freq = freq.substring(0, freq.length() - 6);
                freq += "MHz";
            }
            freqs[i] =freq;
        }
        return freqs;
    }
    /**
     * Governor names as listed in the file, split on whitespace.
     */
    private String[] getAvailableGovernors(){
        String content = FileReaderHelper.getContent(BasePath + "available_governors");
        return content.split("\\s+");
    }
    private String getMinFreq(){
        return FileReaderHelper.getContent(BasePath + "min_freq");
    }
    private String getMaxFreq(){
        return FileReaderHelper.getContent(BasePath + "max_freq");
    }
    private String getGovernor(){
        return FileReaderHelper.getContent(BasePath + "governor");
    }
    /**
     * Reads cur_freq and formats it like the display frequencies, e.g. "1866000000" becomes
     * "1866MHz", then shows ddr_bandwidth as read with "MB/s" appended.
     */
    private void refreshDdr(){
        String freq = FileReaderHelper.getContent(BasePath + "cur_freq");
        if(freq.endsWith("000000")) {
            freq = freq.substring(0, freq.length() - 6);
            freq += "MHz";
        }
        TextView freqtxt = getActivity().findViewById(R.id.layout_ddr_freqValue);
        freqtxt.setText(freq);
        String band = FileReaderHelper.getContent(BasePath + "ddr_bandwidth");
        band += "MB/s";
        TextView bandText = getActivity().findViewById(R.id.layout_ddr_bandValue);
        bandText.setText(band);
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Clearing the field ends the update loop after its current sleep.
        _updateThread =null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Every selection event writes the chosen raw frequency or governor, including events
        // caused by setSelection during setup.
        if(parent.getId()==R.id.layout_ddr_minFreqDdl){

            // The list is re-read on each selection and the position is taken to index it, so the
            // written value is the raw string, not the "MHz" label.
            int ipos = parent.getSelectedItemPosition();

            String[] rawFreqs = this.getAvailableFrequencies(true);
            String targetfreq = rawFreqs[ipos];
            FileReaderHelper.setContent(BasePath + "min_freq", targetfreq);
        }
        if(parent.getId()==R.id.layout_ddr_maxFreqDdl){

            int ipos = parent.getSelectedItemPosition();

            String[] rawFreqs = this.getAvailableFrequencies(true);
            String targetfreq = rawFreqs[ipos];
            FileReaderHelper.setContent(BasePath + "max_freq", targetfreq);
        }
        if(parent.getId()==R.id.layout_ddr_governorDdl){
            int ipos = parent.getSelectedItemPosition();

            String[] govs = this.getAvailableGovernors();
            String targetGov = govs[ipos];
            FileReaderHelper.setContent(BasePath + "governor", targetGov);
        }
    }

    /**
     * No action when a spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
