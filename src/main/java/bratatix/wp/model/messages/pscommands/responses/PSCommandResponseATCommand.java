/*
 * Parses a successful AT command reply into an ASCII string, after the superclass constructor has
 * taken the status byte; only a zero status starts the decoding. On a nonzero status the text
 * stays null, so both getAtCommandResponse and getContentString return null.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

import bratatix.wp.util.ApplicationLogger;

public class PSCommandResponseATCommand extends PSCommandResponse {
	
	private String atCommandResponse;
	
	public PSCommandResponseATCommand(int messageId, int commandId, byte[] commandData) {
		super(messageId, commandId, commandData, COMMAND_TYPE_AT_COMMAND);
		
		byte[] respData = null;
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			try {
				respData = getCommandResponseData();
				// At least three bytes are required, two for the length prefix and one character,
				// so a reply with empty text is rejected.
				if (respData.length <= 2) {
					throw new IllegalArgumentException();
				}
				ByteBuffer buffer = ByteBuffer.wrap(respData).order(ByteOrder.LITTLE_ENDIAN);
				// The little-endian length prefix is masked to 0..65535 and only compared with the
				// decoded length; a mismatch is logged, not rejected.
				int respLength = buffer.getShort() & 0xFFFF;
				CharsetDecoder decoder = StandardCharsets.US_ASCII.newDecoder();
				atCommandResponse = decoder.decode(buffer).toString();
				if (respLength != atCommandResponse.length()) {
					ApplicationLogger.debug("AT command response reported length and actual length do not match");
				}
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}
		} else {
			atCommandResponse = null;
		}
	}
	
	public String getAtCommandResponse() {
		return atCommandResponse;
	}

	@Override
	public String getTypeString() {
		return "Response to AT Command";
	}
	
	@Override
	public String getContentString(){ 
		return getAtCommandResponse(); 
	}

}
