package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.psconnection.PSConstants;

/**
 * Models a downlink.
 * 
 * When a instance of this type is sent to the server,
 * it performs a downlink of the application data in it.
 */
public class PSDownlink extends PSLink {
	
	/**
	 * Shared among all instances; the constructors without an ID take the next value, and only the
	 * low 16 bits are sent.
	 */
	private static int downlinkIdCounter = 0;
	private static Object downlinkCounterLock = new Object();
	private int bytesForTarget = PSConstants.BYTES_FOR_UUID;
	
	public PSDownlink(int applicationID, byte[] messageData, byte[] target, int endpoint) {
		super(applicationID, PSMESSAGE_TYPE_DOWNLINK, messageData, target, endpoint);
	}
	
	public PSDownlink(int applicationID, byte[] messageData, byte[] target) {
		super(applicationID, PSMESSAGE_TYPE_DOWNLINK, messageData, target);
	}
	
	public PSDownlink(byte[] messageData, byte[] target, int endpoint) {
		this(PSDownlink.getNextDownlinkId(), messageData, target, endpoint);
	}
	
	public PSDownlink(byte[] messageData, byte[] target) {
		this(PSDownlink.getNextDownlinkId(), messageData, target);
	}
	
	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		// The target must be exactly bytesForTarget long, 16 unless changed.
		if (target.length != bytesForTarget) {
			throw new MessageFormatException();
		}
		
		short downlinkId = (short) (this.applicationId & 0xFFFF);
		byte endPoint = (byte) (this.endpoint & 0xFF);
		
		// Layout: 2-byte ID, 1-byte endpoint, target, application data.
		ByteBuffer buffer = ByteBuffer.allocate(3 + target.length + data.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(downlinkId);	//2 Bytes
		buffer.put(endPoint);
		buffer.put(target);
		buffer.put(data);
		return buffer.array();
	}
	
	private static int getNextDownlinkId() {
		int nextMid = -1;
		
		synchronized(PSDownlink.downlinkCounterLock) {
			nextMid = PSDownlink.downlinkIdCounter;
			PSDownlink.downlinkIdCounter += 1;
		}
		return nextMid;
	}
	
	/**
	 * Gets the number of bytes for the client ID.
	 * 
	 * @return The number of bytes for the client ID.
	 */
	public synchronized int getBytesForTarget() {
		return this.bytesForTarget;
	}
	
	/**
	 * Sets the number of bytes used to represent the client ID.
	 * 
	 * @param bytesForTarget	The number of bytes.
	 */
	public synchronized void setBytesForTarget(int bytesForTarget) {
		this.bytesForTarget = bytesForTarget;
	}
}
