/*
 * Creates multicast groups by passing the set command type and the group-to-device map to the
 * shared superclass, which builds the payload.
 */
package bratatix.wp.model.messages.pscommands;

import java.util.HashMap;
import java.util.List;

/**
 * description: allows the creation of multicast groups
 */
public class PSCommandSetMulticastGroups extends PSCommandManageDevicesToMulticastGroup
{
	public PSCommandSetMulticastGroups(HashMap<Short, List<byte[]>> deviceList, PSCommandDelegate delegate)
	{
		super(PSCommand.COMMAND_TYPE_SET_MULTICAST_GROUPS, deviceList, delegate);
	}
	
	@Override
	public String getTypeString()
	{
		return "Set Multicast Groups";
	}	
}
