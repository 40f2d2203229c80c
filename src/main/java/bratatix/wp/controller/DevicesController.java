/*
 * Thin facade over the device storage that each controller takes from DevicesStorage.getInstance()
 * at construction. Every method forwards either to that storage or to its base-station object, so
 * the controller holds no device state of its own. lookForNewDeviceInMessage is fed incoming
 * messages to register devices the storage does not know yet. setAllFPGARegisters unpacks a raw
 * command response into the base station's register list.
 */
package bratatix.wp.controller;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.devices.DevicesStorage;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.fpga.FPGARegister;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageDeviceStatus;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.sdr.SDRParameter;

public class DevicesController {

	private DevicesStorage devicesStorage;

	public DevicesController() {

		devicesStorage = DevicesStorage.getInstance();
	}

	/**
	 * The device id comes from an uplink's target, or from a device-status message only when that
	 * status is for an end device. Every other message type, and status that is not for an end
	 * device, leaves target null, and nothing is added.
	 */
	public void lookForNewDeviceInMessage(PSMessage message) {
		byte[] target = null;

		if (message instanceof PSUplink) {

			PSUplink uplink = (PSUplink) message;
			target = uplink.getTarget();
		} else if (message instanceof PSMessageDeviceStatus) {
			PSMessageDeviceStatus deviceStatus = (PSMessageDeviceStatus) message;

			if (deviceStatus.isForEndDevice())
				target = deviceStatus.getDeviceId();

		}

		if (target != null) {

			// The existence check keeps a known id from being added a second time.
			if (!devicesStorage.deviceExists(target)) {

				devicesStorage.addDevice(target);

			}
		}

	}

	public ArrayList<FPGARegister> getFpgaRegisters() {
		return devicesStorage.getBaseStation().getRegisters();
	}

	/**
	 * Returns true only when data holds exactly one word per known register. With 10 registers of
	 * 4 bytes each, exactly 40 bytes are accepted and 39 or 44 are rejected. On a length mismatch
	 * no register changes, the mismatch is printed to stderr and false is returned.
	 */
	public boolean setAllFPGARegisters(byte[] data) {
		boolean success = false;

		// Each register is 4 bytes long.
		if (data.length == FPGARegister.BYTES_FOR_FPGA_REGISTER * getFpgaRegisters().size()) {

			ByteBuffer buff = ByteBuffer.wrap(data);
			ArrayList<FPGARegister> registers = getFpgaRegisters();

			for (int i = 0; i < registers.size(); i++) {

				// getInt reads the next four bytes in ByteBuffer's default big-endian order and
				// advances the position. Register i therefore receives bytes 4i to 4i+3.
				registers.get(i).setFrom32Bit(buff.getInt());
			}
			success = true;
		} else {
			System.err.println("Discard command response. Received "
					+ data.length + " bytes instead of "
					+ FPGARegister.BYTES_FOR_FPGA_REGISTER * getFpgaRegisters().size());
		}

		return success;
	}

	/**
	 * Deletes all information about devices.
	 */
	public synchronized void restart() {

		devicesStorage.restart();
	}

	public int getLastChannelSet() {

		return devicesStorage.getBaseStation().getChannel();
	}

	/**
	 * Stores the channel number on the base station, the same field getLastChannelSet reads back.
	 */
	public void setBaseFrequency(int channelNumber) {

		devicesStorage.getBaseStation().setChannel(channelNumber);
	}

	public List<Integer> getBlacklistedChannels() {
		return devicesStorage.getBaseStation().getBlacklistedChannels();
	}

	public boolean addBlacklistedChannel(int channel) {

		return devicesStorage.getBaseStation()
				.addBlacklistedChannel(channel);
	}

	public void removeBlacklistedChannel(int channel) {
		devicesStorage.getBaseStation().removeBlacklistedChannel(channel);
	}

	public void clearBlacklistedChannels() {
		devicesStorage.getBaseStation().clearBlacklistedChannels();
	}

	public boolean isChannelBlacklisted(int channel) {
		return devicesStorage.getBaseStation().isChannelBlacklisted(channel);
	}

	public synchronized void addDevicesToMulticastGroup(
			int multigroupId, List<byte[]> ids) {

		devicesStorage.addDevicesToMulticastGroup(multigroupId, ids);
	}

	public synchronized void removeDevicesFromMulticastGroup(
			int multigroupId, List<byte[]> ids) {

		devicesStorage.removeDevicesFromMulticastGroup(multigroupId,
				ids);

	}

	public void addObserver(DevicesObserver observer) {
		devicesStorage.addObserver(observer);
	}

	public void removeObserver(DevicesObserver observer) {
		devicesStorage.removeObserver(observer);
	}

	public synchronized HashMap<Integer, Set<UUEndDevice>> getMulticastGroups() {

		return devicesStorage.getMulticastGroups();
	}

	public UUSIB0 getSIB() {
		return devicesStorage.getSib();
	}

	public void setSIB(UUSIB0 sib) {
		devicesStorage.setSib(sib);
	}

	public void setBSParameterValue(int paramIdx, Long value) {
		
		devicesStorage.setBSParameterValue(paramIdx, value);
	}

	public ArrayList<BSParameter> getBSParameters() {
		return devicesStorage.getBSParameters();
	}

	public BSParameter getBSParameterForIdx(int paramIdx) {
		return devicesStorage.getBSParameterForIdx(paramIdx);
	}
	
	
	public void setSDRParameterValue(int sdrParaId, String value){

		devicesStorage.setSDRParameterValue(sdrParaId, value);
	}
	
	
	public Collection<SDRParameter> getSDRParameters(){
		
		return devicesStorage.getSDRParameters();
	}

	public SDRParameter getSDRParameterForId(int paramId) {
		return devicesStorage.getSDRParameterForId(paramId);
	}

	public byte[] getBaseStationId() {
	
		return devicesStorage.getBsid();
	}

	/**
	 * Groups arrive here as raw id lists keyed by group id. getMulticastGroups hands them back
	 * keyed the same way, but as sets of end devices.
	 */
	public void setMulticastGroups(HashMap<Integer, ArrayList<byte []>> multicastGroups) {

		devicesStorage.setMulticastGroups(multicastGroups);
	}

	/**
	 * The flag, window and interval are passed through for the device with this uuid. The returned
	 * boolean is the storage's result.
	 */
	public synchronized boolean setScheduleTransferForDevice(byte [] uuid, byte flag, int window, int interval){
		return devicesStorage.setScheduleTransferForDevice(uuid, flag, window, interval);
	}

	public void setRunMode(Integer runMode) {
		devicesStorage.setRunMode(runMode);

	}

	public Integer getRunMode() {
		return devicesStorage.getRunMode();
	}

}
