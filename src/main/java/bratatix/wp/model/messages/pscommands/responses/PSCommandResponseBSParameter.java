/*
 * Holds the 32-bit value returned by a parameter command; when the status is zero and exactly four
 * bytes follow it, the value is read little-endian, otherwise it stays null.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseBSParameter extends PSCommandResponse {
	
	private Long value = null;
	
	public PSCommandResponseBSParameter(int messageId, int commandId, byte[] commandData) {
		super(messageId, commandId, commandData, COMMAND_TYPE_PARAMETER);
		
		ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);
		
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			if ((commandData.length-1) == 4){
				try {
					// Widening to long keeps the value unsigned, e.g. bytes FF FF FF FF give
					// 4294967295 instead of -1.
					value = buffer.getInt() & 0xFFFFFFFFL; // ~ unsigned 32 bit integer [0,2^32]
				}catch (Exception e) {
					throw new IllegalArgumentException();
				}
			}
		}		
	}
	
	public Long getValue() {
		return value;
	}
	
	@Override
	public String getTypeString() {
		return "Response to Parameter Command";
	}
	
	@Override
	public String getContentString() {
		String content = "";
		return content; 
	}	
}
