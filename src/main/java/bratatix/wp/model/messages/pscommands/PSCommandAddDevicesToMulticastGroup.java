/*
 * Add-devices form of the multicast group command: it fixes only the command type and the label,
 * and the payload layout comes from PSCommandManageDevicesToMulticastGroup.
 */
package bratatix.wp.model.messages.pscommands;

import java.util.HashMap;
import java.util.List;

public class PSCommandAddDevicesToMulticastGroup extends
		PSCommandManageDevicesToMulticastGroup {

	public PSCommandAddDevicesToMulticastGroup(
			HashMap<Short, List<byte[]>> multicastGroups, PSCommandDelegate delegate) {

		super(PSCommand.COMMAND_TYPE_ADD_DEVICES_MULTICAST_GROUPS,
				multicastGroups, delegate);
	}

	@Override
	public String getTypeString() {
		return "Add Devices to Multicast Group";
	}

}
