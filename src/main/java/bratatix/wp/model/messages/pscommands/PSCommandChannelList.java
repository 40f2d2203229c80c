/*
 * Shared base for commands whose payload is a list of channel numbers; the payload is rebuilt
 * whenever the channels are set.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class PSCommandChannelList extends PSCommand {

	public static final int BYTES_FOR_CHANNEL = 2;

	private int[] channels;

	public PSCommandChannelList(int[] channels, PSCommandDelegate delegate,
			short commandType) {
		super(null, commandType,delegate);
		this.channels = channels;
		setUpData(channels);
	}

	public void setChannels(int[] channels) {
		this.channels = channels;
		setUpData(channels);
	}

	public int[] getChannels() {
		return this.channels;
	}

	private void setUpData(int[] channels) {
		ByteBuffer buffer = ByteBuffer.allocate(BYTES_FOR_ELEMENTS_COUNT
				+ BYTES_FOR_CHANNEL * channels.length).order(
				ByteOrder.LITTLE_ENDIAN);

		// The payload is a little-endian count, then one short per channel cut to 16 bits, so {11,
		// 26} gives 02 00 0B 00 1A 00.
		buffer.putShort((short) channels.length);
		for (int channel : channels) {
			buffer.putShort((short) channel);
		}

		this.data = buffer.array();
	}

	@Override
	public String getContentString() {
		String content = "";
		for (int channel : this.channels) {
			// Each entry is followed by a space, so {11, 26} is shown as "11 26 " with a trailing
			// space.
			content += Integer.toString(channel) + " ";
		}
		return content;
	}

}
