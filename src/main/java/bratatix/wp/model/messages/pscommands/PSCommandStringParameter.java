/*
 * Builds a GET or SET payload for a named string parameter: the name padded to 32 bytes, the
 * operation byte, the content length as a little-endian short, then the content bytes.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * description: reads or writes a named string parameter on the BS
 */
public class PSCommandStringParameter extends PSCommandWithOperations
{
	public static final int BYTES_FOR_CONTENT_LEN = 2;
	public static final String PARAMETER_TEST_MODES = "TEST_MODES";
	
	private String parameter;
	private String content;
	
	public PSCommandStringParameter(PSCommandDelegate delegate, String parameter, String content, byte operation)
	{
		super(null, PSCommand.COMMAND_TYPE_STRING_PARAMETER, delegate, operation);
		
		this.parameter = parameter;
		this.content = content;
		
		// A SET must carry content, while a GET with null content sends a length of zero.
		if (operation == PARAMETER_SET && content == null)
			throw new IllegalArgumentException();
		
		if (this.content == null)
			this.content = new String();

		setUpData();		
	}
	
	private void setUpData()
	{
		// getBytes uses the platform default charset, so the length counts bytes, not characters;
		// content "ab" gives a 32 + 1 + 2 + 2 = 37-byte payload.
		byte[] contentBytes = content.getBytes();
		
		ByteBuffer bb = ByteBuffer.allocate(CHARS_FOR_NAME + BYTES_FOR_OPERATION + BYTES_FOR_CONTENT_LEN + contentBytes.length).order(ByteOrder.LITTLE_ENDIAN);
		
		bb
		.put(getStringBytesWithPadding(parameter))
		.put(operation)
		.putShort((short)contentBytes.length)
		.put(contentBytes);
		
		data = bb.array();
	}
	
	/*
	 * GUI stuff
	 */
	@Override
	public String getContentString()
	{
		return content;
	}
	
	@Override
	public String getTypeString()
	{
		String str = super.getTypeString();

		str = str.concat(" ").concat(parameter);

		return str;
	}
	
	public String getParameter()
	{
		return parameter;
	}
}
