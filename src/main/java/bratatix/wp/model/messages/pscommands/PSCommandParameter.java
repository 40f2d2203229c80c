/*
 * Builds the payload of a GET or SET command for one BS parameter and decodes its 4-byte value for
 * display. Both constructors end in setUpData, which packs the padded name, the index, the
 * operation and the value in little-endian order into data. getContentString and getLongValue read
 * that value back as an unsigned 32-bit number.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.bsparameters.BSParameter;

/**
 * description:
 * - command used for the retrieval or modification of BS parameters
 */
public class PSCommandParameter extends PSCommandWithOperations
{
	public static final int BYTES_FOR_VALUE = 4;
	public static final int BYTES_FOR_INDEX = 2;

	protected byte[] value;	
	protected String name;
	protected String uiName;
	protected int index;

	public PSCommandParameter(PSCommandDelegate delegate, String name, String uiName, byte operation, byte[] value, int index)
	{
		super(null, PSCommand.COMMAND_TYPE_PARAMETER, delegate, operation);
		this.name = name;
		this.uiName = uiName;
		this.value = value;
		this.index = index;

		// A null value becomes an empty array, so a GET payload is 35 bytes; any other value must
		// be exactly 4 bytes, which gives 39.
		if (this.value == null)
			this.value = new byte[0];
		else
			if (value != null && value.length != BYTES_FOR_VALUE)
				throw new IllegalArgumentException();

		setUpData();
	}

	public PSCommandParameter(PSCommandDelegate delegate, BSParameter bsp, byte operation)
	{
		this(delegate, bsp.getName(), bsp.getUiName(), operation, bsp.getValueInBytes(), bsp.getIndex());		
	}

	private void setUpData()
	{
		// The index sits between the name and the operation byte here, whereas in the string
		// parameter payload the operation directly follows the name.
		ByteBuffer bb = ByteBuffer.allocate(CHARS_FOR_NAME + BYTES_FOR_OPERATION + BYTES_FOR_INDEX + value.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(getStringBytesWithPadding(name))
		.putShort((short)index)
		.put(operation)
		.put(value);

		this.data = bb.array();
	}

	@Override
	public String getTypeString()
	{
		String str = super.getTypeString();

		str = str.concat(" ").concat(uiName);

		return str;
	}

	@Override
	public String getContentString()
	{
		String contentString = "";

		// An empty value makes getInt throw, and the catch turns that into an empty string.
		if (value != null)
			try
			{			
				int intValue = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
				// Masking with 0xFFFFFFFFL reads the bytes as unsigned: FF FF FF FF gives
				// 4294967295 rather than -1.
				long uintValue = intValue & 0xFFFFFFFFL;
				contentString = Long.toString(uintValue);
			}
			catch (Exception e) {}

		return contentString;
	}

	public byte[] getValue()
	{
		return this.value;
	}
	
	public Long getLongValue()
	{
		// A GET carries an empty value, which has no number to read.
		if (value != null && value.length == BYTES_FOR_VALUE)
		{
			int intValue = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
			long uintValue = intValue & 0xFFFFFFFFL;
			
			return uintValue;
		}

		return null;
	}
}
