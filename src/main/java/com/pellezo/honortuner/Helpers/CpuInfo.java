/*
 * Reads and writes each core's frequency and online state under the sysfs cpu devices folder,
 * prefixed by FileReaderHelper.DEVICE_ROOT. The constructor counts cores once, and the
 * index-taking getters and setters check the index against that count before building a path. All
 * file access goes through FileReaderHelper, so missing or unreadable files come back as empty
 * strings and failed writes are dropped.
 */
package com.pellezo.honortuner.Helpers;

import java.io.File;
import java.util.regex.Pattern;

public class CpuInfo {
	
	private final String CPU_BASE_FOLDER = FileReaderHelper.DEVICE_ROOT + "/sys/bus/cpu/devices/";
	/**
	 * Number of consecutive cpuN folders starting at cpu0, fixed after construction.
	 */
	private int _cpuCount = 0;
	
	/**
	 * Counting stops at the first gap, so with cpu0, cpu1 and cpu3 present the count is 2.
	 */
	public CpuInfo () {
		while (new File(CPU_BASE_FOLDER + "cpu" + _cpuCount).exists()) _cpuCount++;
	}
	
	public int getCpuCount() {
		return _cpuCount;
	}
	
	private static Pattern _re = Pattern.compile("^\\d+$");
	
	public String getFormattedFreq(int cpuNumber) {
		String stringFreq;
				
		if (_cpuCount <= cpuNumber)
			stringFreq = "???";
		else {
			stringFreq = FileReaderHelper.getContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/cpufreq/cpuinfo_cur_freq");
			// Only all-digit values are shortened: 1804800 becomes 1804MHz, while "", three-digit
			// or text values stay as read.
			if (stringFreq.length() > 3 && _re.matcher(stringFreq).matches()) {
				stringFreq = stringFreq.substring(0,stringFreq.length() - 3) + "MHz";
			}
		}
		
		return stringFreq;		
	}
	
	/**
	 * No index check here; a missing file reads as "", which splits into one empty entry. With
	 * isRaw false, numeric entries lose their last three digits but get no unit.
	 */
	public String[] getAvailableScalingFrequencies(int cpuNumber, boolean isRaw) {
		String[] freqArr = FileReaderHelper.getContent(
				CPU_BASE_FOLDER + "cpu" + cpuNumber + "/cpufreq/scaling_available_frequencies").split("\\s+");
		String[] newFreqArr = new String[freqArr.length];
		for (int i = 0; i < freqArr.length; ++i) {
			String freq = freqArr[i];
			
			if (!isRaw && freq.length() > 3 && _re.matcher(freq).matches())
				freq = freq.substring(0,freq.length() - 3);
			
			newFreqArr[i] = freq;
		}

		return newFreqArr;
	}
	
	public String getCpuMinFreq(int cpuNumber) {
		return (_cpuCount <= cpuNumber) ? "???" : FileReaderHelper.getContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/cpufreq/cpuinfo_min_freq");
	}
	public String getCpuMaxFreq(int cpuNumber) {
		return (_cpuCount <= cpuNumber) ? "???" : FileReaderHelper.getContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/cpufreq/cpuinfo_max_freq");
	}

	public String getScalingMinFreq(int cpuNumber) {
		// Out of range gives "" here, unlike the "???" from the cpuinfo getters.
		return (_cpuCount <= cpuNumber) ? "" : FileReaderHelper.getContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/cpufreq/scaling_min_freq");
	}
	public String getScalingMaxFreq(int cpuNumber) {
		return (_cpuCount <= cpuNumber) ? "" : FileReaderHelper.getContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/cpufreq/scaling_max_freq");
	}
	
	public void setScalingMinFreq(int cpuNumber, String minFreq) {
		if (_cpuCount > cpuNumber)
			FileReaderHelper.setContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/cpufreq/scaling_min_freq", minFreq);
	}
	public void setScalingMaxFreq(int cpuNumber, String maxFreq) {
		if (_cpuCount > cpuNumber)
			FileReaderHelper.setContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/cpufreq/scaling_max_freq", maxFreq);
	}
	
	public boolean isOnline(int cpuNumber) {
		
		if (_cpuCount <= cpuNumber)
			return false;
		else {
			String stringOnline = FileReaderHelper.getContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/online");
			// Anything but exactly "1", including "" from a missing file, counts as offline.
			return ("1".equals(stringOnline));
		}
	}
	
	public void setOnline(int cpuNumber, boolean isOnline) {		
		if (_cpuCount > cpuNumber)
			FileReaderHelper.setContent(CPU_BASE_FOLDER + "cpu" + cpuNumber + "/online", isOnline ? "1" : "0");
	}

}
