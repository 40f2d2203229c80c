/*
 * Base for commands that change multicast group membership; at construction it encodes a map from
 * group id to device UUIDs into one payload.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;

import bratatix.wp.psconnection.PSConstants;

public abstract class PSCommandManageDevicesToMulticastGroup extends
		PSCommand {

	private HashMap<Short, List<byte[]>> multicastGroups;

	public PSCommandManageDevicesToMulticastGroup(short commandType,
			HashMap<Short, List<byte[]>> multicastGroups,
			PSCommandDelegate delegate) {
		super(null, commandType, delegate);

		this.multicastGroups = multicastGroups;

		setUpData();
	}

	private void setUpData() {

		int totalGroups = multicastGroups.size();
		int totalDevices = multicastGroups.values().stream()
				.mapToInt(list -> list.size()).sum();
		// Four bytes per group hold its id and its device count, so 2 groups with 1 and 3 devices
		// need 2 + 8 + 4 × BYTES_FOR_UUID bytes.
		int totalBytes = BYTES_FOR_ELEMENTS_COUNT + totalGroups * 4
				+ totalDevices * PSConstants.BYTES_FOR_UUID;

		ByteBuffer buffer = ByteBuffer.allocate(totalBytes).order(
				ByteOrder.LITTLE_ENDIAN);
		buffer.putShort((short) multicastGroups.size());
		// Groups are written in HashMap iteration order, not in the order they were put into the
		// map.
		for (Short group : multicastGroups.keySet()) {
			List<byte[]> devicesIds = multicastGroups.get(group);
			buffer.putShort(group);
			buffer.putShort((short) devicesIds.size());
			for (byte[] bs : devicesIds) {
				if (bs.length == PSConstants.BYTES_FOR_UUID) {
					buffer.put(bs);
				} else {
					// A UUID of any other length stops construction, so no command with a partial
					// payload is ever built.
					throw new IllegalArgumentException();
				}
			}
		}

		this.data = buffer.array();
	}

	@Override
	public String getContentString() {
		String content = "Groups: ";
		for (Short groupId : multicastGroups.keySet()) {
			content += " " + groupId;
		}
		return content;
	}

	public HashMap<Short, List<byte[]>> getMulticastGroups() {
		return multicastGroups;
	}

}
