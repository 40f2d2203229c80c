package bratatix.wp.model.messages.pscommands;

/**
 * description: reads the list of blacklisted channels currently set on the BS
 */
public class PSCommandReadBlacklistedChannels extends PSCommand
{
	public PSCommandReadBlacklistedChannels(PSCommandDelegate delegate)
	{
		// Command type 9 carries no payload, so the data is an empty array.
		super(new byte[0], PSCommand.COMMAND_TYPE_READ_BLACKLISTED_CHANNELS, delegate);
	}

	@Override
	public String getTypeString()
	{
		// This label is shown in the UI for this command.
		return "Read Blacklisted Channels";
	}

	@Override
	public String getContentString()
	{
		return "";
	}
}
