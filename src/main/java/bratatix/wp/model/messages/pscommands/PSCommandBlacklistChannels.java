/*
 * Channel-list command tagged as a blacklist request; the payload encoding and the content text
 * come from PSCommandChannelList.
 */
package bratatix.wp.model.messages.pscommands;

public class PSCommandBlacklistChannels extends PSCommandChannelList {

	public static final int BYTES_FOR_CHANNEL = 2;

	public PSCommandBlacklistChannels(int[] channels,
			PSCommandDelegate delegate) {
		super(channels, delegate, COMMAND_TYPE_BLACKLIST_CHANNEL);
	}

	@Override
	public String getTypeString() {
		return "Blacklist Channel";
	}

}
