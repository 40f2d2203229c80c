package bratatix.wp.model.messages.pscommands;

/**
 * description: this command sets the list of channel blacklist
 */
public class PSCommandSetBlacklistedChannels extends PSCommandChannelList 
{
	public PSCommandSetBlacklistedChannels(int[] channelList, PSCommandDelegate delegate)
	{
		// Command type 10 replaces the whole blacklist, unlike type 8, which removes entries.
		super(channelList, delegate, PSCommand.COMMAND_TYPE_SET_BLACKLISTED_CHANNELS);				
	}
	
	@Override
	public String getTypeString()
	{
		return "Set Blacklisted Channels";
	}
}
