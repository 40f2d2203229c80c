package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.xml.bind.DatatypeConverter;

import bratatix.wp.model.messages.pscommands.PSCommand;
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
				case PSCommand.COMMAND_TYPE_GET_BASE_CHANNEL : 
					response = new PSCommandResponseGetBaseChannel(messageId, commandId, commandData);
					break;
				case PSCommand.COMMAND_TYPE_SET_BASE_CHANNEL :
				case PSCommand.COMMAND_TYPE_ADD_DEVICES_MULTICAST_GROUPS :
				case PSCommand.COMMAND_TYPE_REMOVE_DEVICES_MULTICAST_GROUPS :
				case PSCommand.COMMAND_TYPE_SET_MULTICAST_GROUPS :
				case PSCommand.COMMAND_TYPE_BLACKLIST_CHANNEL :
				case PSCommand.COMMAND_TYPE_REMOVE_CHANNEL_BLACKLIST :
				case PSCommand.COMMAND_TYPE_SET_BLACKLISTED_CHANNELS :
				case PSCommand.COMMAND_TYPE_SET_SIB :
				case PSCommand.COMMAND_TYPE_SET_SDR_PARAMETER :
				case PSCommand.COMMAND_TYPE_SET_SCHEDULE_TRANSFER :
					response = new PSCommandResponseGeneric(messageId, commandId, commandData, commandType);
					break;
				case PSCommand.COMMAND_TYPE_READ_MULTICAST_GROUPS : 
					response = new PSCommandResponseReadMulticastGroups(messageId, commandId, commandData);
					break;
				case PSCommand.COMMAND_TYPE_READ_BLACKLISTED_CHANNELS : 
					response = new PSCommandResponseReadBlacklistedChannels(messageId, commandId, commandData, commandType);
					break;
				case PSCommand.COMMAND_TYPE_FPGA_SET_REGISTER : 
					response = new PSCommandResponseFPGASetRegister(messageId, commandId, commandData, commandType);
					break;
				case PSCommand.COMMAND_TYPE_FPGA_READ_REGISTER : 
					response = new PSCommandResponseFPGAReadRegister(messageId, commandId, commandData, commandType);
					break;
				case PSCommand.COMMAND_TYPE_READ_SIB : 
					response = new PSCommandResponseReadSIB(messageId, commandId, commandData);
					break;
				case PSCommand.COMMAND_TYPE_AT_COMMAND :
					response = new PSCommandResponseATCommand(messageId, commandId, commandData);	
					break;
				case PSCommand.COMMAND_TYPE_PARAMETER :
					response = new PSCommandResponseBSParameter(messageId, commandId, commandData);	
					break;
				case PSCommand.COMMAND_TYPE_GET_SCHEDULE_TRANSFER :
					response = new PSCommandResponseGetScheduleTransfer(messageId, commandId, commandData);
					break;
				case PSCommand.COMMAND_TYPE_STRING_PARAMETER :
					response = new PSCommandResponseStringParameter(messageId, commandId, commandData);	
					break;	
				case PSCommand.COMMAND_TYPE_RUN_MODE :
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
