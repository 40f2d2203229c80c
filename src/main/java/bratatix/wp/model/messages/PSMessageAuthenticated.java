package bratatix.wp.model.messages;

public class PSMessageAuthenticated extends PSMessage {

	private boolean isAuthenticated = false;
	
	public PSMessageAuthenticated(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, PSMESSAGE_TYPE_AUTHENTICATED);
		
		//We expect only one byte indicating if we are authenticated, or not
		try {
			// True only when the first payload byte is 0xAC; an empty payload throws.
			this.isAuthenticated = (messageData[0] == (byte) 0xAC);
		} catch(Exception e) {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		// Returns null, so toBytes and getDataString cannot be used on this type.
		return null;
	}
	
	public boolean isAuthenticated() {
		return this.isAuthenticated;
	}
}
