/*
 * Reuses the read-register parsing and, on success, additionally requires exactly four content
 * bytes after the index byte.
 */
package bratatix.wp.model.messages.pscommands.responses;

public class PSCommandResponseFPGASetRegister extends PSCommandResponseFPGAReadRegister {
	
	public PSCommandResponseFPGASetRegister(int messageId, int commandId, byte[] commandData, short commandType) {
		super(messageId, commandId, commandData, commandType);
		
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
		
			if (registerContent.length != 4){
				throw new IllegalArgumentException();
			}
		}
	}

}
