/*
 * Builds the payload that sets or releases a scheduled transfer for one device. setUpData writes
 * the device UUID and the flag byte, and for FLAG_SET it also writes the interval and window as
 * little-endian shorts. getContentString reports the same set or release choice.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandSetScheduleTransfer extends PSCommand
{
	public static final byte FLAG_RELEASE = 0;
	public static final byte FLAG_SET = 1;

	private byte[] deviceUuid;
	private byte flag;
	private int interval;
	private int window;

	public PSCommandSetScheduleTransfer(PSCommandDelegate delegate, byte[] deviceUuid, byte flag, int interval, int window)
	{
		super(new byte[0], PSCommand.COMMAND_TYPE_SET_SCHEDULE_TRANSFER, delegate);

		this.deviceUuid = deviceUuid;
		this.flag = flag;
		this.interval = interval;
		this.window = window;

		setUpData();
	}

	private void setUpData()
	{
		// device UUID plus flag byte
		int buffLen = 17;

		// The 17-byte base assumes a 16-byte UUID, and a SET adds two shorts for 21 bytes; a
		// longer UUID makes put throw BufferOverflowException.
		if (isSet())
		{
			buffLen += 4;
		}

		ByteBuffer bb = ByteBuffer.allocate(buffLen).order(ByteOrder.LITTLE_ENDIAN);
		
		bb
		.put(deviceUuid)
		.put(flag);
		
		if (isSet())
		{
			// Interval and window are cut to 16 bits each.
			bb
			.putShort((short)interval)
			.putShort((short)window);
		}
			
		data = bb.array();
	}

	private boolean isSet()
	{
		// Any flag other than FLAG_SET counts as a release.
		if (flag == FLAG_SET)
			return true;

		return false;
	}

	/*
	 * UI stuff
	 */
	
	@Override
	public String getTypeString()
	{
		return "Set Schedule Transfer";
	}

	@Override
	public String getContentString()
	{
		if (isSet())
		{
			StringBuilder str = new StringBuilder();

			str.append("Set interval = ").append(interval).append(", window = ").append(window);
			
			return str.toString();
		}
		else
			return "release";
	}

	public byte[] getDeviceUuid()
	{
		return deviceUuid;
	}
	
	public byte getFlag()
	{
		return flag;
	}
	
	public int getInterval()
	{
		return interval;
	}
	
	public int getWindow()
	{
		return window;
	}	
}
