/*
 * Wraps access to device files: reads return the first line or the whole text, and writes replace
 * the content. When a file lacks permission, each call first runs chmod through the shared root
 * shell in ShellCommand3 and checks again. A missing file or any exception ends in "" or a silent
 * no-op.
 */
package com.pellezo.honortuner.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Scanner;

public class FileReaderHelper {

	/**
	 * Put in front of every device path; empty on the phone, a copy of stubs/device in runs off it.
	 */
	public static final String DEVICE_ROOT = System.getProperty("device.root", "");

	public static void setCanRead(String fileName) {
		ShellCommand3.getInstance().runWaitFor("chmod 644 " + fileName);
	}
	
	/**
	 * Returns only the first line; an empty file makes nextLine throw, which the catch turns into
	 * "".
	 */
	public static String getContent(String fileName) {
		try {
			File f = new File(fileName);
			if (!f.exists()) return "";

			if (!f.canRead())
				setCanRead(fileName);
			
			if (f.canRead()) {
				Scanner scanner = new Scanner(new FileInputStream(f));
				try {
					return scanner.nextLine();
				} finally {
					scanner.close();
				}
			}
			else
				return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Each line gets a trailing newline, so lines a and b come back as "a\nb\n".
	 */
	public static String getFull(String fileName) {
		try {
			File f = new File(fileName);
			if (!f.exists()) return "";

			if (!f.canRead())
				ShellCommand3.getInstance().runWaitFor("chmod 644 " + fileName);
			
			if (f.canRead()) {
				Scanner scanner = new Scanner(new FileInputStream(f));
				StringBuilder res = new StringBuilder();
				try {
					while (scanner.hasNextLine())
						res.append(scanner.nextLine()).append("\n");
					return res.toString();
				} finally {
					scanner.close();
				}
			}
			else
				return "";
		} catch (Exception e) {
			return "";
		}
	}
	
	public static void setPermissions(String fileName, String mode) {
		ShellCommand3.getInstance().runWaitFor("chmod " + mode + " " + fileName);
	}

	
	/**
	 * Writes the string's bytes as given, adding no newline, and only into a file that already
	 * exists.
	 */
	public static void setContent(String fileName, String content) {
		try {
			File f = new File(fileName);
			if (!f.exists()) return;
			
			if (!f.canWrite())
				ShellCommand3.getInstance().runWaitFor("chmod 666 " + fileName);			
			if (f.canWrite()) {
				FileOutputStream os = new FileOutputStream(f);
				try {
					os.write(content.getBytes());
				} finally {
					os.close();
				}
			}
		} catch (Exception e) { }
	}	
}
