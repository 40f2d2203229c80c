/*
 * Represents one end device known by its uuid bytes, with the time it was added, uplink and
 * downlink counters with their last timestamps, a status byte and an optional scheduled transfer
 * setting. Identity is the uuid content, so hash-based sets and lookups treat separately built
 * objects with the same uuid as one device. The methods reading or changing per-device state lock
 * the instance.
 */
package bratatix.wp.model.devices;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSUplink;

public class UUEndDevice{
	
	
	public final static byte STATUS_NONE = 0;
	public final static byte STATUS_REGISTERED = 1;
	public final static byte STATUS_CONNECTED = 2;
	public final static byte STATUS_DISCONNECTED = 3;
	/**
	 * Indexed by the status byte, so entries line up with STATUS_NONE through STATUS_DISCONNECTED;
	 * getStatusString works for statuses 0..3.
	 */
	private final static String[] statusStr = {"-","Registered","Connected","Disconnected"};
	
	
	private byte[] uuid;
	private Timestamp dateAdded;

	private long uplinksCounter;
	private long downlinksCounter;
	
	private Timestamp lastUplink;
	private Timestamp lastDownlink;
	
	private byte status;
	private ScheduleTransferConfig  scheduleTransferConfig;
	
	public UUEndDevice(byte[] uuid) {
		this.uuid = uuid;
		// Captured once, when the object is built.
		this.dateAdded = new Timestamp(Calendar.getInstance().getTime().getTime());
		uplinksCounter = 0;
		downlinksCounter = 0;
		lastUplink = null;
		lastDownlink = null;
		status = STATUS_NONE;
	}
	
	@Override
	public int hashCode() {
		// hashCode and equals both use array contents, keeping them consistent; two devices built
		// from equal byte arrays are equal.
		return  Arrays.hashCode(uuid);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		// Instances of UUEndDevice subclasses are accepted as well.
		if(!(UUEndDevice.class.isAssignableFrom(obj.getClass()))){
	        return false;
	    }
		UUEndDevice other = (UUEndDevice) obj;
		return Arrays.equals(uuid,other.getUuid());
		
	}
	
	public  synchronized void incrementUplinks(PSUplink uplink) {
		uplinksCounter++;
		// Stores the message's own timestamp, not the time this method runs.
		lastUplink = uplink.getTimestamp();
	}
	
	public  synchronized void incrementDownlinks(PSDownlink downlink) {
		downlinksCounter++;
		lastDownlink = downlink.getTimestamp();
	}
	
	public synchronized byte[] getUuid() {
		return uuid;
	}

	public synchronized Timestamp getDateAdded() {
		return dateAdded;
	}
	
	public synchronized Timestamp getLastUplinkDate() {
		return lastUplink;
	}
	
	public synchronized Timestamp getLastDownlinkDate() {
		return lastDownlink;
	}
	
	public synchronized  long getUplinksCounter() {
		return uplinksCounter;
	}
	
	public synchronized long getDownlinksCounter() {
		return downlinksCounter;
	}
	
	public synchronized String getUUIDString() {
		return DatatypeConverter.printHexBinary(uuid);
	}
	
	public synchronized String getStatusString() {
		return statusStr[status];
	}
	
	public synchronized byte getStatus() {
		return status;
	}
	
	public synchronized void setStatus(byte status) {
		this.status = status;
	}

	public synchronized ScheduleTransferConfig getScheduleTransferConfig() {
		// Null until the first successful setScheduleTransferConfig.
		return scheduleTransferConfig;
	}
	
	/**
	 * Returns true if operation was successful, false otherwise.
	 * */
	public synchronized boolean setScheduleTransferConfig(byte flag, int window, int interval) {
		// Validation runs on a fresh config that replaces the current one only on success, so a
		// rejected request keeps the previous setting.
		ScheduleTransferConfig sct = new ScheduleTransferConfig();
		boolean valid = sct.setStatus(flag, window, interval);
		if(valid)
			scheduleTransferConfig = sct;
		return valid;
	}

	
	
}
