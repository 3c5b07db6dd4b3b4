/*
 * Counts the thermal zones under the sysfs thermal folder once at construction. It formats a
 * zone's temp file for display by dropping the last three digits and adding a degree sign.
 */
package com.pellezo.honortuner.Helpers;

import java.io.File;
import java.util.regex.Pattern;

public class ThermalInfo {
	
	private final String ZONE_BASE_FOLDER = FileReaderHelper.DEVICE_ROOT + "/sys/class/thermal/thermal_zone";
	private int _zoneCount = 0;
	
	public ThermalInfo () {
		while (new File(ZONE_BASE_FOLDER + _zoneCount).exists()) _zoneCount++;
	}
	
	public int getZoneCount() {
		return _zoneCount;
	}
	
	private static Pattern _re = Pattern.compile("^-?\\d+$");
	
	public String getFormattedTemp(int zoneNumber) {
		String stringTemp;
				
		if (_zoneCount <= zoneNumber)
			stringTemp = "???";
		else {
			stringTemp = FileReaderHelper.getContent(ZONE_BASE_FOLDER + zoneNumber + "/temp");
			// Non-numeric reads, such as "" from a missing file, are returned unchanged; 45000
			// becomes 45° and 45 stays 45°.
			if (_re.matcher(stringTemp).matches()) {
				if (stringTemp.length() > 3)
					stringTemp = stringTemp.substring(0,stringTemp.length() - 3) + "\u00B0";
				else
					stringTemp += "\u00B0";
			}
		}
		
		return stringTemp;		
	}
}
