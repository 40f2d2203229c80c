package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.psconnection.PSConstants;

/**
 * Uplink message with type code 1 that also carries a 2-byte base id.
 */
public final class PSUplink extends PSLink {

	private static final int BYTES_FOR_UPLINK_ID = 2;
	private static final int BYTES_FOR_BASE_ID = 2;
	private static final int BYTES_FOR_ENDPOINT = 1;

	private byte baseId[];

	/**
	 * To be used when building uplinks received from the network
	 * 
	 * @param applicationID
	 * @param messageData
	 * @param target
	 * @param baseid
	 */
	public PSUplink(int applicationID, byte[] messageData, byte[] target, byte[] baseid) {
		super(applicationID, PSMESSAGE_TYPE_UPLINK, messageData, target);
		this.baseId = baseid;
	}

	/**
	 * To be used when building uplinks received from the network
	 * 
	 * @param applicationID
	 * @param messageData
	 * @param target
	 * @param endpoint
	 */
	public PSUplink(int applicationID, byte[] messageData, byte[] target, int endpoint, byte[] baseid) {
		super(applicationID, PSMESSAGE_TYPE_UPLINK, messageData, target, endpoint);
		this.baseId = baseid;
	}

	/**
	 * Parses the wire layout: app id (2), base id (2), endpoint (1), target (16), then everything
	 * left as payload. Data shorter than 21 bytes throws IllegalArgumentException.
	 */
	public PSUplink(byte[] data, int messageId) {
		this.messageId = messageId;

		baseId = new byte[BYTES_FOR_BASE_ID];
		target = new byte[PSConstants.BYTES_FOR_UUID];

		try {
			ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

			applicationId = 0xffff & buffer.getShort();
			buffer.get(baseId);
			// The endpoint byte is read unsigned, so 0xFF is the firmware endpoint 255.
			endpoint = buffer.get() & 0xFF;
			buffer.get(target);

			this.data = new byte[buffer.capacity() - buffer.position()];

			buffer.get(this.data);

		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		// Serialising requires a 16-byte target and a 2-byte base id, the same layout the parsing
		// constructor reads.
		if (this.target.length != PSConstants.BYTES_FOR_UUID | this.baseId.length != BYTES_FOR_BASE_ID) {
			throw new MessageFormatException();
		}

		ByteBuffer buffer = ByteBuffer.allocate(BYTES_FOR_UPLINK_ID + BYTES_FOR_BASE_ID + BYTES_FOR_ENDPOINT
				+ PSConstants.BYTES_FOR_UUID + this.data.length).order(ByteOrder.LITTLE_ENDIAN);

		buffer.putShort((short) (this.applicationId & 0xffff));
		buffer.put(this.baseId);
		buffer.put((byte) (this.endpoint & 0xff));
		buffer.put(this.target);
		buffer.put(this.data);

		return buffer.array();
	}

}
