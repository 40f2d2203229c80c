/*
 * Parses a blacklisted-channel list: after the status byte come a little-endian count and that
 * many channel shorts. The payload must be non-empty and of even length; a count larger than the
 * shorts present causes an underflow, reported as IllegalArgumentException. On a nonzero status
 * the channels are null.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseReadBlacklistedChannels extends PSCommandResponse {
	
	protected int[] channels;
	
	public PSCommandResponseReadBlacklistedChannels(int messageId, int commandId, byte[] commandData, short commandType) {
		super(messageId, commandId, commandData, commandType);
		
		byte[] channelsData = null;
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			try {
				channelsData = getCommandResponseData();
				if ((channelsData.length == 0) || (channelsData.length % 2 != 0)) {
					throw new IllegalArgumentException();
				}
				ByteBuffer buffer = ByteBuffer.wrap(channelsData).order(ByteOrder.LITTLE_ENDIAN);
				// Count and channels are read as signed shorts, e.g. payload 02 00 0B 00 0F 00
				// gives channels 11 and 15.
				int totalChannels = buffer.getShort();
				channels = new int[totalChannels];
				for (int i = 0; i < totalChannels; i++) {
					channels[i] = buffer.getShort();
				}
			}catch (Exception e) {
				throw new IllegalArgumentException();
			}
		}
		else {
			channels = null;
		}
	}
	
	public int[] getChannels() {
		return channels;
	}
	
	@Override
	public String getTypeString() {
		return "Response to Read Blacklisted Channel";
	}
	
	@Override
	public String getContentString() {
		String resp = "";
		for (int channel: channels) {
			resp = resp + channel + " ";
		}
		return resp;
	}

}
