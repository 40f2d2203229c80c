/*
 * Sends a read-multicast-groups command with an empty payload, shown with a fixed label and no
 * content.
 */
package bratatix.wp.model.messages.pscommands;

/**
 * description: reads the multicast groups from the BS
 */
public class PSCommandReadMulticastGroups extends PSCommand 
{
	public PSCommandReadMulticastGroups(PSCommandDelegate delegate)
	{
		super(new byte[0], PSCommand.COMMAND_TYPE_READ_MULTICAST_GROUPS, delegate);
	}
	
	@Override
	public String getTypeString()
	{
		return "Read Multicast Groups";
	}
	
	@Override
	public String getContentString()
	{
		return "";
	}
}
