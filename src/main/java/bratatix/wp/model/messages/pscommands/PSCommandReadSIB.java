/*
 * Sends a read-SIB command with an empty payload, shown with a fixed label and no content.
 */
package bratatix.wp.model.messages.pscommands;

/**
 * description: reads the SIB from the BS
 */
public class PSCommandReadSIB extends PSCommand
{
	public PSCommandReadSIB(PSCommandDelegate delegate)
	{
		super(new byte[0], PSCommand.COMMAND_TYPE_READ_SIB, delegate);
	}

	@Override
	public String getTypeString()
	{
		return "Read SIB ";
	}
	
	@Override
	public String getContentString()
	{
		return "";
	}
}
