/*
 * Keeps the in-memory model the application shares: one base station with its registers and BS
 * parameters, the known end devices, multicast groups, SDR parameters and the SIB0 settings. A
 * single instance is created lazily through a holder class, and every public method locks that
 * instance, so readers and writers take turns. Methods that change state call notifyObservers,
 * which runs each registered DevicesObserver while the lock is still held. restart rebuilds all
 * state from the factories UserManager supplies.
 */
package bratatix.wp.model.devices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import bratatix.wp.controller.DevicesObserver;
import bratatix.wp.controller.UserManager;
import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.bsparameters.BSParameterFactory;
import bratatix.wp.model.fpga.FPGARegisterFactory;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.sdr.SDRParameter;
import bratatix.wp.model.sdr.SDRParameterFactory;
import bratatix.wp.util.ApplicationLogger;

public class DevicesStorage {
	private UUBaseStation baseStation;
	private LinkedHashMap<String,UUEndDevice> devices;
	private HashMap<Integer, Set<UUEndDevice>> multicastGroups;
	private List<DevicesObserver> observers = new LinkedList<DevicesObserver>();
	private LinkedHashMap<Integer, SDRParameter> sdrParameters;
	private UUSIB0 sib0;
	
	private 	DevicesStorage() {
		setUp();
	}
	
	/**
	 * All state is replaced by new objects, so references taken earlier from getBaseStation or
	 * getMulticastGroups no longer reflect the store; observers are notified twice, once inside
	 * setUp by setSDRParameters and once here.
	 */
	public synchronized void restart() {
		setUp();
		notifyObservers();
	}
	
	/**
	 * The constructor runs this, so UserManager must be able to return its factories before the
	 * first getInstance; at that point the observer list is empty and the notification from
	 * setSDRParameters reaches no one.
	 */
	private synchronized void setUp(){
		baseStation = new UUBaseStation();
		
		FPGARegisterFactory factory = UserManager.getInstance().getFpgaRegisterFactory();
		baseStation.setRegisters(factory.loadRegisters());
		
		BSParameterFactory bsParamFactory = UserManager.getInstance().getBsParamFactory();
		baseStation.setBsParameters(bsParamFactory.loadBSParameters(BSParameterFactory.KEY_BS_PARAMETERS));
		
		devices = new LinkedHashMap<>();
		multicastGroups = new HashMap<>();
		sdrParameters = new LinkedHashMap<>();
		// SIB0 starts with all four fields zero and no SIB1.
		sib0 = new UUSIB0((short)0,(short)0,(short)0,(short)0, null);
		SDRParameterFactory sdrFactory = UserManager.getInstance().getSdrParameterFactory();
		setSDRParameters(sdrFactory.loadSDRParameters());
	}
	
	private static class Holder{
		/**
		 * The JVM initializes this holder once, on first access from getInstance, and class
		 * initialization is thread-safe without an explicit lock.
		 */
		final static DevicesStorage INSTANCE = new DevicesStorage();
	};
	
	public static DevicesStorage getInstance() {
		return Holder.INSTANCE;
	}
	
	public synchronized UUBaseStation getBaseStation() {
		return baseStation;
	}

	public synchronized byte[] getBsid() {
		return baseStation.getBsid();
	}

	public synchronized void setBsid(byte[] bsid) {
		baseStation.setBsid(bsid);
		notifyObservers();
	}

	/**
	 * Returns a copy, so callers can iterate it while devices keep being added.
	 */
	public synchronized Collection<UUEndDevice> getDevices(){
		synchronized(devices) {
			return  new ArrayList<UUEndDevice>(devices.values());
		}
	}
	
	/**
	 * Devices are keyed by the hex string of their uuid, as UUEndDevice.getUUIDString makes it.
	 * Lookups must build the key the same way or they will not match.
	 */
	public synchronized UUEndDevice getDeviceForId(byte[] uuid) {
		// printHexBinary gives two uppercase hex characters per byte, e.g. {0x0A, 0xFF} becomes
		// "0AFF".
		return devices.get(DatatypeConverter.printHexBinary(uuid));
	}
	
	public synchronized boolean deviceExists(byte[] uuid) {
		if(this.getDeviceForId(uuid)!=null)
			return true;
		else
			return false;
	}
	
	public synchronized void addDevice(byte[] uuid) {
		synchronized(devices) {
			// A uuid already present is a no-op and sends no notification.
			if(this.getDeviceForId(uuid)==null) {
				devices.put(DatatypeConverter.printHexBinary(uuid), new UUEndDevice(uuid));
				notifyObservers();
			}	
		}
	}
	
	public synchronized void setEndDeviceStatus(byte[] uuid, byte status) {
		UUEndDevice device = getDeviceForId(uuid);
		if(device!=null) {
			device.setStatus(status);
			notifyObservers();
		}
	}
	
	/**
	 * Try to set the schedule transmission status. Validation may fail so the status may not be updated.
	 * */
	public synchronized boolean setScheduleTransferForDevice(byte[] uuid, byte flag, int window, int interval) {
		boolean valid = false;
		UUEndDevice device = getDeviceForId(uuid);
		if(device!=null) {
			valid = device.setScheduleTransferConfig(flag, window, interval);
			if(valid)
				notifyObservers();
		}
		return valid;
	}	
	
	public synchronized void addUplinkToDevice(PSUplink uplink) {
		UUEndDevice device = getDeviceForId(uplink.getTarget());
		
		if(device!=null) {
			device.incrementUplinks(uplink);
			// Any uplink marks the device connected whatever its earlier status; downlinks leave
			// the status alone.
			device.setStatus(UUEndDevice.STATUS_CONNECTED);
			notifyObservers();
		}
	}
	
	public synchronized void addDownlinkToDevice(PSDownlink downlink) {
		UUEndDevice device = getDeviceForId(downlink.getTarget());
		
		if(device!=null) {
			device.incrementDownlinks(downlink);
			notifyObservers();
		}
	}
	
	public synchronized void addDevicesToMulticastGroup(int groupId, List<byte[]> devices) {
		if(!multicastGroups.containsKey(groupId))
			multicastGroups.put(groupId, new HashSet<UUEndDevice>());
		Set<UUEndDevice> set = multicastGroups.get(groupId);
		
		
		for (byte[] bs : devices) {
			// Group members are new UUEndDevice objects, not the ones in devices, so their
			// counters and status stay at defaults; set membership still works because equality
			// compares uuid bytes.
			UUEndDevice ed = new UUEndDevice(bs);
			boolean added = set.add(ed);
			if (!added)
				ApplicationLogger.debug("Failed to add ED"+ed.getUUIDString() + ". Already in group "+groupId);
		}
		// Observers are notified even when every device was already in the group.
		notifyObservers();
	}
	
	public synchronized void removeDevicesFromMulticastGroup(int groupId, List<byte[]> devices) {
		// An unknown groupId changes nothing and sends no notification.
		if(multicastGroups.containsKey(groupId)) {
			Set<UUEndDevice> set = multicastGroups.get(groupId);
			for (byte[] bs : devices) {
				UUEndDevice ed = new UUEndDevice(bs);
				boolean removed = set.remove(ed);
				if(!removed)
					ApplicationLogger.debug("Failed to remove ED"+ed.getUUIDString() + ". Not in group "+groupId);
			}
			notifyObservers();
		}
		
	}
	
	public synchronized HashMap<Integer, Set<UUEndDevice>> getMulticastGroups(){
		// Returns the internal map itself, not a copy, so changes made through it skip both the
		// lock and the notifications.
		return multicastGroups;
	}
	

	private synchronized void notifyObservers() {
		// Observers run in registration order; one that calls back into this store on the same
		// thread can do so because Java monitors are reentrant.
		for(DevicesObserver observer : observers)
			observer.updateDevices();
	}
	
	public synchronized void addObserver(DevicesObserver observer) {
		observers.add(observer);
	}
	
	public synchronized void removeObserver(DevicesObserver observer) {
		observers.remove(observer);
	}

	public synchronized UUSIB0 getSib() {
		return sib0;
	}

	public synchronized void setSib(UUSIB0 sib) {
		sib0 = sib;
		notifyObservers();
	}
	
	public synchronized void setBSParameterValue(int paramIdx, Long value) {
		// paramIdx is a position in the list, not the BSParameter index field; the list is a copy
		// but holds the stored objects, so setValue changes the stored parameter.
		BSParameter param  = baseStation.getBsParameters().get(paramIdx);
		if(param!=null) {
			param.setValue(value);
			this.notifyObservers();
		}
	}
	
	public synchronized ArrayList<BSParameter> getBSParameters(){
		return baseStation.getBsParameters();
	}
	
	public synchronized BSParameter getBSParameterForIdx(int paramIdx) {
		return baseStation.getBsParameterAtIdx(paramIdx);
	}
	
	public synchronized void setSDRParameters(ArrayList<SDRParameter> sdrParameters) {
		// Entries merge by id: an existing id is replaced, and ids absent from the argument
		// remain.
		for(SDRParameter sdrParameter: sdrParameters)
			this.sdrParameters.put(sdrParameter.getId(), sdrParameter);
		notifyObservers();
	}
	
	public synchronized void setSDRParameterValue(int sdrParaId, String value) {
		SDRParameter param = sdrParameters.get(sdrParaId);
		if(param!=null) {
			param.setValueFromString(value);
			notifyObservers();
		}
	}
	
	public synchronized Collection<SDRParameter> getSDRParameters(){
		// A live view of the map's values, not a copy.
		return sdrParameters.values();
	}
	
	public synchronized SDRParameter getSDRParameterForId(int paramId) {
		return sdrParameters.get(paramId);
	}
	
	public synchronized void setMulticastGroups(HashMap<Integer,ArrayList<byte[]>> multicastGroups) {
		// Each group is re-added through addDevicesToMulticastGroup, which notifies once per
		// group; three groups therefore give four notifications counting the final one.
		this.multicastGroups.clear();
		for(Integer devId : multicastGroups.keySet()) 
			this.addDevicesToMulticastGroup(devId, multicastGroups.get(devId));
		notifyObservers();
	}

	public synchronized Integer  getRunMode() {
		return baseStation.getRunMode();
	}

	public synchronized void setRunMode(Integer runMode) {
		baseStation.setRunMode(runMode);
		this.notifyObservers();
	}
	
	

}
