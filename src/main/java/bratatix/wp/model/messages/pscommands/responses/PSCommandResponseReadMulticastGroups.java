/*
 * Turns a read-multicast-groups reply into a map from group id to the device UUIDs in that group,
 * following the layout described at the constructor. Parsing runs only on a zero status; any other
 * status leaves the map null. A reply too short for the counts it announces also leaves the map
 * null and throws IllegalArgumentException. getContentString lists only the group ids, separated
 * by spaces.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import bratatix.wp.psconnection.PSConstants;

public class PSCommandResponseReadMulticastGroups extends PSCommandResponse {
	
	/**
	 * Keys are unsigned group ids; each value holds one UUID array per device, in reply order, and
	 * a repeated group id replaces the earlier list because put overwrites.
	 */
	private HashMap<Integer, ArrayList<byte[]>> multicastGroups;
	
	/**
	 * Format of response:
	 * <ul>
	 * 	<li>status, 1 byte</li>
	 * 	<li>tot groups, 2 bytes</li>
	 * 	<li>group id, 2 bytes</li>
	 * 	<li>tot devices, 2 bytes</li>
	 * 	<li>device uuid, 16 bytes each</li>
	 *  <li><i>... repeat group id, tot devices, device uuids structure</i></li>
	 * </ul>
	 * @param messageId
	 * @param commandId
	 * @param commandData
	 */
	public PSCommandResponseReadMulticastGroups(int messageId, int commandId, byte[] commandData) {
		super(messageId, commandId, commandData, COMMAND_TYPE_READ_MULTICAST_GROUPS);
		
		ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);
		
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			multicastGroups = new HashMap<Integer, ArrayList<byte[]>>();
			try{
				// Example: after the status, 01 00, 05 00, 02 00 and two UUIDs give group 5 with
				// two devices.
				int totalGroups = buffer.getShort() & 0xFFFF;
				for (int i = 0; i < totalGroups; i++) {
					int groupId = buffer.getShort() & 0xFFFF;
					int totalDevices = buffer.getShort() & 0xFFFF;
					ArrayList<byte[]> devList = new ArrayList<byte[]>();
					for (int j = 0; j < totalDevices; j++) {
						byte[] uuid = new byte[PSConstants.BYTES_FOR_UUID];
						buffer.get(uuid);
						devList.add(uuid);
					}
					multicastGroups.put(groupId, devList);
				}
			} catch (Exception e) {
				multicastGroups = null;
				throw new IllegalArgumentException();
			}
		} else {
			multicastGroups = null;
		}
	}

	@Override
	public String getTypeString() {
		return "Response to read Multicast Groups";
	}

	@Override
	public String getContentString() {
		String resp = "";
		for (Integer i : multicastGroups.keySet()) {
			resp = resp + i + " ";
		}
		return resp;
	}
	
	public HashMap<Integer, ArrayList<byte[]>> getMulticastGroups() {
		return multicastGroups;
	}
}
