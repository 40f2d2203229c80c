package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Used when an Uplink/Downlink is acknowledged by SIGFOX network or when
 * an authentication is acknowledged or when a message is received.
 */
public class PSAckMessage  extends PSMessage {

	//Code listing the message to acknowledge
	private int messageIDtoACK;
	
	/**
	 * Creates a new instance of an ACK message.
	 * 
	 * @param messageIDtoACK	The message ID to ACK.
	 */
	public PSAckMessage(int messageIDtoACK) {
		// Outgoing ACK: application ID -1 and no payload, only the acknowledged ID.
		super(-1, new byte[0], PSMESSAGE_TYPE_ACK);
		this.messageIDtoACK = messageIDtoACK;
	}
	
	/**
	 * The header was already parsed by the factory; the first two payload bytes hold the
	 * acknowledged ID, read as unsigned 0 to 65535.
	 */
	public PSAckMessage(byte[] data, int messageId) {
		this.messageId = messageId;
		try {
			ByteBuffer mBB = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			this.messageIDtoACK = 0xFFFF & mBB.getShort();
			
		} catch (Exception e) {
			// A payload shorter than two bytes ends up here.
			throw new IllegalArgumentException();
		}

	}
	
	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
        ByteBuffer mBB = ByteBuffer.allocate(2);  // 2 bytes (messageIDtoACK)
        mBB.order(ByteOrder.LITTLE_ENDIAN);
        mBB.putShort((short) (messageIDtoACK & 0xFFFF));
        return mBB.array();
    }
}
