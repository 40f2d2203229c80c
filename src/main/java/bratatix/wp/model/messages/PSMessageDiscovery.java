/*
 * Discovery message whose entire payload serves as the device ID and is re-encoded unchanged.
 */
package bratatix.wp.model.messages;

public class PSMessageDiscovery extends PSMessage {

	public PSMessageDiscovery(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, PSMESSAGE_TYPE_DISCOVERY);
	}

	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		return this.data;
	}
	
	public byte[] getDeviceId() {
		return this.data;
	}
}
