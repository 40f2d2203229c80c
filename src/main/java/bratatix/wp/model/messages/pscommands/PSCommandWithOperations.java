/*
 * Base for commands that GET or SET a value on the BS. It keeps the operation byte that subclasses
 * write into their payloads, answers isSet and isGet from it, and supplies the operation label and
 * the fixed-width name encoding.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * description: PSCommands that read or write information to the BS: parameter values, common strings
 */
public abstract class PSCommandWithOperations extends PSCommand
{
	public static final int CHARS_FOR_NAME = 32;
	public static final int PARAMETER_GET = 0;
	public static final int PARAMETER_SET = 1;

	public static final String[] PARAMETER_NAMES =
	{
			"GET",
			"SET"
	};

	public static final int BYTES_FOR_OPERATION = 1;	
	
	protected byte operation;

	public PSCommandWithOperations(byte[] data, short commandType, PSCommandDelegate delegate, byte operation)
	{
		super(data, commandType, delegate);
		this.operation = operation;
	}

	public synchronized byte getOperation()
	{
		return this.operation;
	}

	public boolean isSet()
	{
		if (operation == PARAMETER_SET)
			return true;

		return false;
	}

	public boolean isGet()
	{
		if (operation == PARAMETER_GET)
			return true;

		return false;
	}

	/*
	 * GUI stuff
	 */

	/**
	 * overriding {@link PSCommand#getTypeString()}, returns the operation name (GET or SET)
	 */
	@Override
	public String getTypeString()
	{
		String str = "";

		// Masking makes the byte unsigned, so an operation other than 0 or 1 yields an empty
		// label.
		int nameIdx = operation & 0xFF;

		if (nameIdx < PARAMETER_NAMES.length)
			str = str.concat(PARAMETER_NAMES[nameIdx]);

		return str;
	}

	protected static byte[] getStringBytesWithPadding(String str)
	{
		// adding padding
		byte[] strBytes = str.getBytes(StandardCharsets.US_ASCII);
		// The name is ASCII-encoded and cut or zero-padded to 32 bytes, so "FOO" becomes 3 bytes
		// followed by 29 zeros.
		byte[] strBytesWithPadding = Arrays.copyOf(strBytes, CHARS_FOR_NAME);

		return strBytesWithPadding;
	}
}
