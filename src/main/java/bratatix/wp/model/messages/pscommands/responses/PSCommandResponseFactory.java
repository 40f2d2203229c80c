package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.xml.bind.DatatypeConverter;

import bratatix.wp.util.ApplicationLogger;

public class PSCommandResponseFactory {

	/**
	 * This is the actual factory method to create responses from the parsed data.
	 * To add new implementations of command messages, add an additional case distinction.
	 * Every constructor of a command response takes the tuple
	 * (id of complete message of command sender, id of the command, data)
	 * to complete a respective construction. This tuple is the same for all command responses.
	 * 
	 * @param messageId
	 * 		The message id of the complete message.
	 * @param messageType
	 * 		The type of the message.
	 * @param messageData
	 * 		The data 
	 * @return
	 * 		The new PSCommandResponse that represents the received response.
	 */
	public PSCommandResponse createCommandResponseFromData(short messageId, byte messageType, byte[] messageData) {
		PSCommandResponse response = null;
		ApplicationLogger.debug("Received Command Response. " +
									"messageType: " + messageType + " " +
									"messageId (seq): " + messageId + 
									"message data: " + DatatypeConverter.printHexBinary(messageData));
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(messageData).order(ByteOrder.LITTLE_ENDIAN);
			// The first two bytes are the command id, little-endian unsigned. For example, {34,
			// 12} gives 0x1234.
			int commandId = buffer.getShort() & 0xFFFF;
			// The next two bytes are the command type, read as a signed short and matched against
			// the cases below.
			short commandType = buffer.getShort();
			// Whatever remains after the four header bytes is the command data, which starts with
			// the status byte.
			byte[] commandData = new byte[buffer.capacity() - buffer.position()];
			buffer.get(commandData);
			
			// Both 16 and 21 build classes whose superclass type is passed as 0x10.
			switch (commandType) {
				case 1 : 
					response = new PSCommandResponseGetBaseChannel(messageId, commandId, commandData);
					break;
				case 2 :
				case 4 :
				case 5 :
				case 6 :
				case 7 :
				case 8 :
				case 10 :
				case 13 :
				case 15 :
				case 18 :
					response = new PSCommandResponseGeneric(messageId, commandId, commandData, commandType);
					break;
				case 3 : 
					response = new PSCommandResponseReadMulticastGroups(messageId, commandId, commandData);
					break;
				case 9 : 
					response = new PSCommandResponseReadBlacklistedChannels(messageId, commandId, commandData, commandType);
					break;
				case 11 : 
					response = new PSCommandResponseFPGASetRegister(messageId, commandId, commandData, commandType);
					break;
				case 12 : 
					response = new PSCommandResponseFPGAReadRegister(messageId, commandId, commandData, commandType);
					break;
				case 14 : 
					response = new PSCommandResponseReadSIB(messageId, commandId, commandData);
					break;
				case 17 :
					response = new PSCommandResponseATCommand(messageId, commandId, commandData);	
					break;
				case 16 :
					response = new PSCommandResponseBSParameter(messageId, commandId, commandData);	
					break;
				case 19 :
					response = new PSCommandResponseGetScheduleTransfer(messageId, commandId, commandData);
					break;
				case 21 :
					response = new PSCommandResponseStringParameter(messageId, commandId, commandData);	
					break;	
				case 20 :
					response = new PSCommandResponseRunMode(messageId, commandId, commandData);	
					break;
				// An unknown type falls through and leaves the response null.
				default : 
					break;
			}
		} catch (Exception e) {
			// "Silent" exception, wrongs format are OK.
			ApplicationLogger.debug("Command response with wrong format");
			// Parse failures are printed and swallowed here, so a malformed response never reaches
			// the caller as an exception.
			e.printStackTrace();
		}
		return response;
	}
}
