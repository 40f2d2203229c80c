/*
 * Wraps replies whose payload is not parsed, used for several set and list commands; the content
 * is the whole data, status byte included, printed as hex, or "Error" on a nonzero status.
 */
package bratatix.wp.model.messages.pscommands.responses;

import javax.xml.bind.DatatypeConverter;

public class PSCommandResponseGeneric extends PSCommandResponse {

	public PSCommandResponseGeneric(int messageId, int commandId, byte[] commandData, short commandType) {
		super(messageId, commandId, commandData, commandType);
	}
	
	@Override
	public String getTypeString() {
		return "Resp to "+this.applicationId;
	}
	
	@Override
	public String getContentString() {
		String content;
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS) {
			content = DatatypeConverter.printHexBinary(data);
		} else {
			content = "Error";
		}
		return content;
	}
}
