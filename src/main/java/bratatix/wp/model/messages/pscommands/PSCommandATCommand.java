/*
 * AT command whose payload is the command text as US-ASCII bytes, preceded by a 2-byte
 * little-endian byte count.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

public class PSCommandATCommand extends PSCommand {

	public static final int BYTES_FOR_AT_COMMAND_LENGTH = 2;

	private String atCommand;

	public PSCommandATCommand(String atCommand, PSCommandDelegate delegate) {
		super(null, PSCommand.COMMAND_TYPE_AT_COMMAND, delegate);

		// Surrounding whitespace is trimmed and every CR and LF is removed, so a typed line ending
		// is not sent.
		this.atCommand = atCommand.trim().replaceAll("(\\r|\\n)", "");
		setUpData(this.atCommand);

		CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder();
		// The check runs on the untrimmed argument after data is built; if it throws, the object
		// is never returned.
		boolean canEncode = asciiEncoder.canEncode(atCommand);
		if (!canEncode) {
			throw new IllegalArgumentException("Only US-ASCII chars allowed");
		}
	}

	private void setUpData(String atCmd) {

		byte[] atCmdBytes = atCommand.getBytes(StandardCharsets.US_ASCII);

		ByteBuffer buf = ByteBuffer
				.allocate(BYTES_FOR_AT_COMMAND_LENGTH + atCmdBytes.length)
				.order(ByteOrder.LITTLE_ENDIAN);

		// The length counts bytes, so "AT" is encoded as 02 00 followed by its two bytes.
		buf.putShort((short) atCmdBytes.length);
		buf.put(atCmdBytes);

		this.data = buf.array();
	}

	public void setAtCommand(String atCmd) {
		this.atCommand = atCmd.trim().replaceAll("(\\r|\\n)", "");
		setUpData(this.atCommand);
	}

	public String getAtCommand() {
		return this.atCommand;
	}

	@Override
	public String getTypeString() {
		return "AT Command";
	}

	@Override
	public String getContentString() {
		return atCommand;
	}

}
