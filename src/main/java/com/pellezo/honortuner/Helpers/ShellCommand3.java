/*
 * Keeps one long-lived root shell process and runs commands through it one at a time. runWaitFor
 * starts "su" on first use, writes the command and then an echo of a marker line, and reads stdout
 * until the marker appears, collecting stderr on the way. Each completed exchange is appended to
 * an in-memory log that getLog returns.
 */
package com.pellezo.honortuner.Helpers;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShellCommand3 {
	
	public class CommandResult {
		public final Integer exit_value;
		public final String stdout;
		public final String stderr;
		
		CommandResult(Integer exit_value_in, String stdout_in, String stderr_in) {
			exit_value = exit_value_in;
			stdout = stdout_in;
			stderr = stderr_in;
		}
		CommandResult(Integer exit_value_in) {
			this(exit_value_in, null, null);
		}
		
		public boolean success() {
			return exit_value!=null && exit_value==0;
		}
	}
	
	private Process _shell;
	private StringBuilder _log = new StringBuilder();
	private static final String TAG = "SHELL";

	/**
	 * Created on the first getInstance call and then shared by all callers.
	 */
	private static ShellCommand3 _instance;
	public static ShellCommand3 getInstance() {
		if (_instance == null)
			_instance = new ShellCommand3();
		return _instance;
	}
	
	private ShellCommand3() { }
		
	/**
	 * Starts the process only when none exists; a failed start leaves _shell null, so the next
	 * call tries again.
	 */
	private void create(String command) {
		try {
			if ( _shell == null ) {
				_shell = Runtime.getRuntime().exec( command );
				if (_log != null)
					_log.append("Cmd: " + command).append("\r\n");
			}
		} catch ( IOException e ) {
			Log.e(TAG, "Exception while trying to create shell: " + e.getMessage());
			_shell = null;
		}
	}

	
	/**
	 * Returns null when there is no shell or reading fails.
	 */
	private CommandResult run(String command) {
		if ( _shell != null ) { 
			DataOutputStream writer = new DataOutputStream( _shell.getOutputStream() );
			DataInputStream rOut = new DataInputStream( _shell.getInputStream() );
			DataInputStream rError = new DataInputStream( _shell.getErrorStream() );			
			try {
				writer.writeBytes( command );
				// marker line that signals the end of the command's output
				writer.writeBytes( "echo \"###\"" + "\n");
				_shell.getOutputStream().flush();

				StringBuilder bOut = new StringBuilder();
				StringBuilder bError = new StringBuilder();

				for(;;) {					
					// Polls every 10 ms until either stream has bytes, so a read is only attempted
					// when data is available.
					if (rOut.available()==0 && rError.available()==0) {
						Thread.sleep(10);
						continue;
					}
					while (rError.available()>0) {
						bError.append(rError.readLine()).append("\r\n");
					}

					String line = rOut.readLine();
					if ("###".equals(line)) {
						if (_log != null) {
							_log.append("In: ").append(command).append("\r\n");
							_log.append("Out: ").append(bOut.toString()).append("\r\n");
							_log.append("Err: ").append(bError.toString()).append("\r\n");
							_log.append("--------------------\r\n");
						}
						
						// The exit value is always 0 here; it only shows that the marker came
						// back, not the command's own status.
						return new CommandResult(0, bOut.toString(), bError.toString());
					}
					bOut.append(line).append("\r\n");
				}
			} catch( IOException e ) {
				Log.e(TAG, "Exception while trying to execute: '" + command + "'" + e.getMessage());
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public CommandResult runWaitFor(final String command) {
		// Locks the instance so commands from different threads don't interleave on the shared
		// shell's streams.
		synchronized (this) {
			create("su");
			if ( _shell != null ) 
				return run(command + "\n");
			else
				return null;
		}
	}
	
	public String getLog() {
		return _log != null ? _log.toString() : "";
	}
	
	// check if we can su
	public boolean canSU() {
		// True only if the shell starts and the marker line comes back.
		CommandResult r = runWaitFor("cat /proc/cpuinfo");
		return r==null ? false : r.success();
	}
}
