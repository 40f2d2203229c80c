/*
 * Downlink addressed to a multicast group: after the PSDownlink setup, every constructor sets the
 * multicast type code and the group-id width for the target.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.psconnection.PSConstants;

public class PSMulticastDownlink  extends PSDownlink{

	public PSMulticastDownlink(int applicationID, byte[] messageData,
			byte[] target, int endpoint) {
		super(applicationID, messageData, target, endpoint);
		setTypeCode(PSMESSAGE_TYPE_MULTICAST_DOWNLINK);
		setBytesForTarget(PSConstants.BYTES_FOR_MULTICAST_GROUP_ID);
	}

	public PSMulticastDownlink(int messageID, int applicationID,
			byte[] messageData, byte[] target) {
		super(applicationID, messageData, target);
		// This super call takes no message id, so the id is assigned directly afterwards.
		this.messageId = messageID;
		setTypeCode(PSMESSAGE_TYPE_MULTICAST_DOWNLINK);
		setBytesForTarget(PSConstants.BYTES_FOR_MULTICAST_GROUP_ID);
	}

	public PSMulticastDownlink(byte[] messageData, byte[] target,
			int endpoint) {
		super(messageData, target, endpoint);
		setTypeCode(PSMESSAGE_TYPE_MULTICAST_DOWNLINK);
		setBytesForTarget(PSConstants.BYTES_FOR_MULTICAST_GROUP_ID);
	}

	public PSMulticastDownlink(byte[] messageData, byte[] target) {
		super(messageData, target);
		setTypeCode(PSMESSAGE_TYPE_MULTICAST_DOWNLINK);
		setBytesForTarget(PSConstants.BYTES_FOR_MULTICAST_GROUP_ID);
	}
	
	@Override
	public String getTargetString() {
		// Reads the first two target bytes as an unsigned little-endian short: bytes 0x01, 0x02
		// give 513, and 0xFF, 0xFF give 65535 rather than -1.
		int multicastGroup = 0xFFFF & ByteBuffer.wrap(this.target).order(ByteOrder.LITTLE_ENDIAN).getShort();
		return "Multicast group "+multicastGroup;
	}

}
