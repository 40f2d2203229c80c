package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Downlink to a multicast group: type code 3, with a 2-byte group number as the target.
 */
public class PSMulticastDownlink  extends PSDownlink{

	public PSMulticastDownlink(int applicationID, byte[] messageData,
			byte[] target, int endpoint) {
		super(applicationID, messageData, target, endpoint);
		setTypeCode((byte)3);
		setBytesForTarget(2);
	}

	public PSMulticastDownlink(int messageID, int applicationID,
			byte[] messageData, byte[] target) {
		super(applicationID, messageData, target);
		this.messageId = messageID;
		setTypeCode((byte)3);
		setBytesForTarget(2);
	}

	public PSMulticastDownlink(byte[] messageData, byte[] target,
			int endpoint) {
		super(messageData, target, endpoint);
		setTypeCode((byte)3);
		setBytesForTarget(2);
	}

	public PSMulticastDownlink(byte[] messageData, byte[] target) {
		super(messageData, target);
		setTypeCode((byte)3);
		setBytesForTarget(2);
	}
	
	@Override
	public String getTargetString() {
		// Reads the first two target bytes as unsigned little-endian; bytes {0x01,0x02} give group
		// 513.
		int multicastGroup = 0xFFFF & ByteBuffer.wrap(this.target).order(ByteOrder.LITTLE_ENDIAN).getShort();
		return "Multicast group "+multicastGroup;
	}

}
