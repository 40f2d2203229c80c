/*
 * Removes devices from multicast groups by passing the remove command type and the group-to-device
 * map to the shared superclass, which builds the payload; only the label is set here.
 */
package bratatix.wp.model.messages.pscommands;

import java.util.HashMap;
import java.util.List;

/**
 * description: allows the removal of devices from multicast groups
 */
public class PSCommandRemoveDevicesFromMulticastGroup extends PSCommandManageDevicesToMulticastGroup 
{
	public PSCommandRemoveDevicesFromMulticastGroup(HashMap<Short, List<byte[]>> deviceList, PSCommandDelegate delegate)
	{
		super(PSCommand.COMMAND_TYPE_REMOVE_DEVICES_MULTICAST_GROUPS, deviceList, delegate);
	}

	@Override
	public String getTypeString()
	{
		return "Remove Devices from Multicast Group";
	}
}
