/*
 * Holds a device's scheduled transfer setting: a flag that is either RELEASE or SET, plus window
 * and interval values. setStatus checks a requested change with the static validators and applies
 * it only when every check passes. RELEASE resets both values to zero.
 */
package bratatix.wp.model.devices;

public class ScheduleTransferConfig {

	
	/**
	 * 0 marks no value; under SET, interval and window must each lie in 2..1024 inclusive.
	 */
	public final static int INTERVAL_NO_VALUE = 0;
	public final static int INTERVAL_MIN_VALUE = 2;
	public final static int INTERVAL_MAX_VALUE = 1024;
	
	public final static int WINDOW_NO_VALUE = 0;
	public final static int WINDOW_MIN_VALUE = 2;
	public final static int WINDOW_MAX_VALUE = 1024;
	
	public final static byte FLAG_ST_RELEASE = 0x00;
	public final static byte FLAG_ST_SET = 0x01;
	
	private byte flag;
	private int window;
	private int interval;
	
	public ScheduleTransferConfig() {
		this.flag = FLAG_ST_RELEASE;
		this.window = WINDOW_NO_VALUE;
		this.interval = INTERVAL_NO_VALUE;
	}
	
	public static boolean validateWindow(int window) {
		if(window<WINDOW_MIN_VALUE || window > WINDOW_MAX_VALUE)
			return false;
		return true;
	}
	
	public static boolean validateInterval(int interval) {
		if(interval<INTERVAL_MIN_VALUE || interval > INTERVAL_MAX_VALUE)
			return false;
		return true;
	}
	
	public static boolean validateIntervalVsWindow(int interval, int window) {
		// Window may equal interval; window 8 with interval 4 fails.
		if(window>interval)
			return false;
		return true;
	}
	/**
	 * Returns true if operation was successful, false otherwise.
	 * */
	public synchronized boolean setStatus(byte flag, int window, int interval) {
		// Any flag other than 0x00 or 0x01 is rejected with no change to state.
		boolean valid = (flag == FLAG_ST_RELEASE) || (flag== FLAG_ST_SET);
		if(valid) {
			if(flag==FLAG_ST_RELEASE) {
				// RELEASE ignores the window and interval arguments.
				this.interval = INTERVAL_NO_VALUE;
				this.window = WINDOW_NO_VALUE;
			}else if(flag == FLAG_ST_SET) {
				// The non-short-circuit & runs every check; SET with window 16 and interval 16
				// passes, while window 1 fails at validateWindow.
				valid =  valid & validateInterval(interval) & validateWindow(window) & validateIntervalVsWindow(interval, window);
				if(valid) {
					this.interval = interval;
					this.window = window;
				}
			}
			// Stored only once the SET values are checked, so a rejected SET leaves the state as
			// it was.
			if(valid)
				this.flag = flag;
		}
		return valid;	
	}
	
	public synchronized byte getFlag() {
		return flag;
	}
	
	public synchronized int getWindow() {
		return window;
	}
	
	public synchronized int getInterval() {
		return interval;
	}
}
