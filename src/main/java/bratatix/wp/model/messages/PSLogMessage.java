/*
 * Decodes a log message payload: a little-endian 16-bit source, a 16-bit unsigned length, then
 * that many UTF-8 bytes of text. Re-encoding returns the received payload unchanged.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class PSLogMessage extends PSMessage {

	private short source;
	private String message;
	
	/**
	 * This constructor does not parse, so source stays 0 and message stays null.
	 */
	public PSLogMessage(int messageId, int applicationID, byte[] messageData, byte typeCode) {
		super(messageId, applicationID, messageData, typeCode);
		
	}
	
	public PSLogMessage(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, PSMESSAGE_TYPE_LOG);
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(messageData).order(ByteOrder.LITTLE_ENDIAN);
			
			this.source = buffer.getShort();
			
			// Masked so lengths above 32767 stay positive; e.g. 03 00 followed by 61 62 63 gives
			// "abc", and fewer bytes than the length throw.
			int messageLength = (0xFFFF & buffer.getShort());
			
			byte[] strData = new byte[messageLength];
			buffer.get(strData, 0, messageLength);
			
			this.message = new String(strData, StandardCharsets.UTF_8);
		} catch(Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return this.data;
	}
	
	public synchronized short getSource() {
		return this.source;
	}
	
	public synchronized String getMessage() {
		return this.message;
	}
}
