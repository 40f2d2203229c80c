/*
 * Extracts a length-prefixed string from a successful reply: after the status byte come an
 * unsigned little-endian length and then that many bytes, decoded with the platform default
 * charset. A nonzero status leaves the content null.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseStringParameter extends PSCommandResponse {
	
	private String content = null;
	
	public PSCommandResponseStringParameter(int messageId, int commandId, byte[] commandData) {
		super(messageId, commandId, commandData, COMMAND_TYPE_PARAMETER);
		
		ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);
		
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			// This read is outside the try, so a payload shorter than two bytes throws
			// BufferUnderflowException, while a length larger than the remaining bytes is reported
			// as IllegalArgumentException.
			int contentLength = buffer.getShort() & 0xFFFF;
			try {
				byte[] strData = new byte[contentLength];
				buffer.get(strData);
				content = new String(strData);
			}catch (Exception e) {
				throw new IllegalArgumentException();
			}
		}		
	}
	
	public String getContent() {
		return content;
	}
	
	@Override
	public String getTypeString() {
		return "Response to String Parameter Command";
	}
	
	@Override
	public String getContentString() {
		return "";
	}
}
