package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseFactory;
import bratatix.wp.util.ApplicationLogger;

public class PSMessageFactory {
	
	public PSMessageFactory() {
		//No action is needed on creation
	}
	
	/**
	 * Returns null for outgoing, unknown or unhandled types. Payloads under 3 bytes make the
	 * header reads throw BufferUnderflowException.
	 */
	public PSMessage createMessageFromBytes(byte[] bytes) {
		
		PSMessage message = null;
		
		
		//STEP 1 - Read the bytes into the buffer
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		
		
		//STEP 2 - Read the message ID and type code
		short messageId = buffer.getShort();
		byte messageType = buffer.get();
		
		//STEP 3 - Read the data of the message
		int dataSize = buffer.capacity() - buffer.position();
		byte[] data = new byte[dataSize];
		
		buffer.get(data);
		
		//STEP 4 - Create message depending on message Typecode
		ApplicationLogger.debug(new StringBuilder("Trying to create message with type: ").append(messageType).append(" with ID: ").append(messageId).toString());
		switch (messageType) {
		
			case PSMessage.PSMESSAGE_TYPE_AUTHENTICATED :
				message = new PSMessageAuthenticated(messageId, data);
				break;
				
			case PSMessage.PSMESSAGE_TYPE_ACK :
				message = new PSAckMessage(data, messageId);
				break;
		
			case PSMessage.PSMESSAGE_TYPE_UPLINK :
				message = new PSUplink(data, messageId);
				break;
				
			case PSMessage.PSMESSAGE_TYPE_LOG :
				message = new PSLogMessage(messageId, data);
				break;
				
			case PSMessage.PSMESSAGE_TYPE_DISCOVERY :
				message = new PSMessageDiscovery(messageId, data);
				break;
				
			case PSMessage.PSMESSAGE_TYPE_DEVICE_STATUS :
				message = new PSMessageDeviceStatus(messageId, data);
				break;
				
			// Command responses are parsed by a separate factory working on the same payload.
			case PSMessage.PSMESSAGE_TYPE_COMMAND_RESP :
				PSCommandResponseFactory responseFactory = new PSCommandResponseFactory();
				message = responseFactory.createCommandResponseFromData(messageId, messageType, data);
				break;
				
			//Outgoing message types are known but not created from received bytes
			case PSMessage.PSMESSAGE_TYPE_DOWNLINK :
			case PSMessage.PSMESSAGE_TYPE_MULTICAST_DOWNLINK :
			case PSMessage.PSMESSAGE_TYPE_COMMAND :
				break;
				
			default:
				ApplicationLogger.debug(new StringBuilder("Message not recognized: ").append(messageType).toString());
				break;
		}
		
		return message;
	}
}
