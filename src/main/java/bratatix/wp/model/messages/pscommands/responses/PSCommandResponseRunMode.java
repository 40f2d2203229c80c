/*
 * Reads a run mode and an optional sub-mode from a reply whose payload after the status must be
 * exactly two or four bytes; other sizes on success throw IllegalArgumentException. On a nonzero
 * status both values stay null.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandResponseRunMode extends PSCommandResponse {
	
	private Integer mode = null;
	private Integer subMode;
	
	public PSCommandResponseRunMode(int messageId, int commandId, byte[] commandData) {
		super(messageId, commandId, commandData, COMMAND_TYPE_RUN_MODE);
		
		ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);
		
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			// With two bytes only the mode is present; the second getShort underflows and the
			// sub-mode falls back to 0, e.g. 03 00 gives mode 3, sub-mode 0.
			if ((commandData.length-1) == 4 || (commandData.length-1) == 2){
				try {
					mode = buffer.getShort() & 0xFFFF;
				}catch (Exception e) {
					throw new IllegalArgumentException();
				}
				try {
					subMode = buffer.getShort() & 0xFFFF;
				}catch (Exception e) {
					subMode = 0;
				}
			} else {
				throw new IllegalArgumentException();
			}
		}		
	}
	
	public Integer getMode() {
		return mode;
	}
	
	public Integer getSubMode() {
		return subMode;
	}
	
	@Override
	public String getTypeString() {
		return "Response to Parameter Command";
	}
	
	@Override
	public String getContentString() {
		String content = "";
		if(mode!=null)
			content = mode.toString();
		return content; 
	}
	
}
