/*
 * Reads the base channel from a successful reply as a signed little-endian short after the status
 * byte; on a nonzero status the channel is 0xFFFF, which reads as -1.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseGetBaseChannel extends PSCommandResponse {
	
	private short channel;
	
	public PSCommandResponseGetBaseChannel(int messageId, int commandId, byte[] commandData) {
		super(messageId, commandId, commandData, COMMAND_TYPE_GET_BASE_CHANNEL);
		
		ByteBuffer buffer = ByteBuffer.wrap(commandData).order(ByteOrder.LITTLE_ENDIAN);
		
		if (isSuccess()) {
			// Skips the status byte; with fewer than two bytes after it, getShort throws
			// BufferUnderflowException, which propagates to the caller.
			buffer.position(BYTES_FOR_COMMAND_RESPONSE_STATUS);
			channel = buffer.getShort();
		} else {
			channel = (short) 0xFFFF;
		}
	}
	
	public short getBaseChannel() {
		return channel;
	}
	
	@Override
	public String getTypeString() {
		return "Response to Read Base Frequency";
	}
	
	@Override
	public String getContentString() {
		return "Frequency: "+channel;
	}
}
