/*
 * Builds a 2-byte little-endian payload carrying the base channel, which is displayed as its
 * decimal value.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * description: command used for setting the base channel of the BS
 */
public class PSCommandSetBaseChannel extends PSCommand
{
	public static final int MAX_BASE_FREQUENCY = 9297;
	public static final int MIN_BASE_FREQUENCY = 1382;
	
	private short channel;
	
	public PSCommandSetBaseChannel(short channel, PSCommandDelegate delegate)
	{
		super(null, PSCommand.COMMAND_TYPE_SET_BASE_CHANNEL, delegate);
		this.channel = channel;
		
		setUpData(channel);		
	}
	
	/**
	 * The payload is rebuilt along with the field, so the sent bytes and the displayed value stay
	 * equal.
	 */
	public void setChannel(short channel)
	{
		this.channel = channel;
		setUpData(channel);
	}
	
	/**
	 * get channel from short
	 */
	public int getChannel()
	{
		return channel;
	}
	
	private void setUpData(short channel)
	{
		// Low byte first: channel 300 (0x012C) encodes as 2C 01.
		this.data = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(channel).array();
	}
	
	@Override
	public String getTypeString()
	{		
		return "Set Base Frequency";
	}
	
	@Override
	public String getContentString()
	{
		return Integer.toString(channel);
	}
}
