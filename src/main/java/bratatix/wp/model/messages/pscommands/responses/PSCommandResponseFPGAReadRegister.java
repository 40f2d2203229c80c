/*
 * Parses a register read reply laid out as status, one index byte and the register content. On
 * success the content must be a nonzero multiple of four bytes; on error the index is 0xFF and the
 * content null. The fields are protected so the set-register subclass can check the same parsed
 * content.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

public class PSCommandResponseFPGAReadRegister extends PSCommandResponse {
	
	protected byte registerIdx;
	protected byte[] registerContent;
	
	public PSCommandResponseFPGAReadRegister(int messageId, int commandId, byte[] commandData, short commandType) {
		super(messageId, commandId, commandData, commandType);
		
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			try {
				// A reply holding only the status byte makes this index access throw, which is
				// reported as IllegalArgumentException.
				registerIdx = commandData[1];
				registerContent = Arrays.copyOfRange(commandData, 2, commandData.length);
			}catch (Exception e) {
				throw new IllegalArgumentException();
			}
			
			if (registerContent.length == 0 || (registerContent.length % 4 != 0)) {
				throw new IllegalArgumentException();
			}
            
		} else {
			registerIdx = (byte) 0xFF;
			registerContent = null;
		}
	}
	
	public byte getRegisterIdx() {
		return registerIdx;
	}
	
	public byte[] getRegisterContent() {
		return registerContent;
	}
	
	@Override
	public String getTypeString() {
		return "Resp to FPGA Read Register";
	}
	
	@Override
	public String getContentString() {
		String content;
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
			// The index is masked so 0xFF prints as 255, not -1.
			content = (0xFF & registerIdx)+" "+DatatypeConverter.printHexBinary(registerContent);
		} else {
			content = "Error";
		}
		return content;
	}
}
