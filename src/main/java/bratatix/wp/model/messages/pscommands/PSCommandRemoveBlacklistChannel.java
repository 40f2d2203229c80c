package bratatix.wp.model.messages.pscommands;

/**
 * description: this command removes channels from the channel blacklist
 */
public class PSCommandRemoveBlacklistChannel extends PSCommandChannelList
{
	public PSCommandRemoveBlacklistChannel(int[] channelList, PSCommandDelegate delegate)
	{
		// Channel list serialisation is left to PSCommandChannelList; only the command type 8
		// differs from the set command.
		super(channelList, delegate, PSCommand.COMMAND_TYPE_REMOVE_CHANNEL_BLACKLIST);
	}

	@Override
	public String getTypeString()
	{
		return "Remove Blacklisted Channel";
	}
}
