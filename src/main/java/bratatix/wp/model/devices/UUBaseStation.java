/*
 * Holds base station state: FPGA registers, BS parameters, the bsid, the current channel, the run
 * mode and a list of blacklisted channels. Fields are guarded by different locks: registersLock,
 * paramsLock together with the object's own monitor, the blacklist list itself, and the monitor
 * alone for channel and run mode. List getters return copies so callers can iterate them without
 * holding a lock. validateBaseChannel checks a channel number against two fixed inclusive ranges.
 */
package bratatix.wp.model.devices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.fpga.FPGARegister;

public class UUBaseStation {
	
	public final static String PARAM_KEY_UT = "UT";
	public final static String PARAM_KEY_BS = "BS";
	
	private ArrayList<FPGARegister> registers;
	private ArrayList<BSParameter> bsParameters;
	
	private Object registersLock;
	private Object paramsLock;
	private byte[] bsid;
	private int channel;
	private Integer runMode;
	public final static int DEFAULT_SUB_MODE = 0;
	private List<Integer> blackListedChannels;
	
	/**
	 * Registers and BS parameters start null and must be set before their getters are used, since
	 * copying a null list throws; bsid starts as an empty array, channel as -1 and run mode as
	 * null.
	 */
	public UUBaseStation() {
		registers = null;
		registersLock = new Object();
		paramsLock =  new Object();
		channel = -1;
		blackListedChannels = new LinkedList<Integer>();
		bsid = new byte[0];
		bsParameters = null;
		runMode = null;
	}
	
	public  void setRegisters(ArrayList<FPGARegister> reg) {
		synchronized(registersLock) {
			registers = reg;
		}
	}
	
	public synchronized void setBsParameters(ArrayList<BSParameter> bsParameters) {
		synchronized (paramsLock) {
			this.bsParameters = bsParameters;
		}
	}
	
	public synchronized ArrayList<BSParameter> getBsParameters(){
		synchronized (paramsLock) {
			// A shallow copy: its elements are the stored BSParameter objects, so changing one
			// changes the stored parameter.
			return new ArrayList<BSParameter>(bsParameters);
		}
	}
	
	public synchronized ArrayList<BSParameter> getBsParameters(String category) {
		synchronized (paramsLock) {
			return  new ArrayList<BSParameter>(bsParameters.stream()
				      .filter(elem -> elem.getCategory().compareTo(category)==0)
				      .collect(Collectors.toList()));
		}
	}
	
	public synchronized BSParameter getBsParameterAtIdx(int idx) {
		synchronized (paramsLock) {
			// idx is a list position; an out-of-range value throws IndexOutOfBoundsException.
			return bsParameters.get(idx);
		}
	}
	
	public byte[] getBsid() {
		return bsid;
	}

	public void setBsid(byte[] bsid) {
		this.bsid = bsid;
	}

	public ArrayList<FPGARegister> getRegisters(){
		return new ArrayList<FPGARegister>(registers);
	}

	public boolean addBlacklistedChannel(int channel) {
		boolean success = true;
		synchronized (blackListedChannels) {
			// A channel already listed returns false and leaves the list unchanged.
			if(blackListedChannels.indexOf(channel)<0)
				blackListedChannels.add(channel);
			else
				success = false;
		}
		return success;
	}
	
	public void removeBlacklistedChannel(int channel) {
		synchronized (blackListedChannels) {
			// The cast selects List.remove(Object), removing the value; passing the bare int would
			// remove by position instead.
			blackListedChannels.remove((Object)channel);
		}
	}
	
	public void clearBlacklistedChannels() {
		synchronized (blackListedChannels) {
			blackListedChannels.clear();
		}
	}
	
	public List<Integer> getBlacklistedChannels() {
		synchronized (blackListedChannels) {
			return new LinkedList<Integer>(blackListedChannels);
		}
	}
	
	public synchronized int getChannel() {
		return channel;
	}

	public synchronized void setChannel(int channel) {
		this.channel = channel;
	}
	
	public boolean isChannelBlacklisted(int channel) {
		synchronized (blackListedChannels) {
			if(blackListedChannels.indexOf(channel)>=0)
				return true;
		}
		return false;
	}
	
	public synchronized Integer getRunMode() {
		return runMode;
	}

	public synchronized void setRunMode(Integer runMode) {
		this.runMode = runMode;
	}

	private static List<Map<String,Integer>> getBaseChannelValidRanges() {
		List<Map<String,Integer>> validChannels = new ArrayList<>();
		
		HashMap<String, Integer> v1 = new HashMap<String, Integer>();
		v1.put("min", 4000);
		v1.put("max", 5100);
	
		HashMap<String, Integer> v2 = new HashMap<String, Integer>();
		v2.put("min", 8000);
		v2.put("max", 10200);
		
		validChannels.add(v1);
		validChannels.add(v2);
		
		return validChannels;
	}
	
	public static boolean validateBaseChannel(short channel) {
		boolean valid = false;
		// The mask reads the short as unsigned: (short)40000 is -25536 but masks back to 40000,
		// which lies in neither range, so false; 4500 falls in 4000..5100, so true.
		int chn = 0x0000FFFF & channel;
		List<Map<String,Integer>> validValues = getBaseChannelValidRanges();
		for(Map<String,Integer> ranges : validValues) {
			Integer min = ranges.get("min");
			Integer max = ranges.get("max");
			if(chn>=min && chn<=max) {
				valid = true;
				break;
			}
		}
		return valid;
	}

}
