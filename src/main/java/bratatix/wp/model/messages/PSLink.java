package bratatix.wp.model.messages;

import javax.xml.bind.DatatypeConverter;

/**
 * This class represents the base class to model the Uplinks and Downlinks
 * between devices and the Relay Server.
 */
public abstract class PSLink extends PSMessage {
	
	protected byte[] target;
	protected int endpoint;
	
	public static final int ENDPOINT_ACKNOWLEDGED = 1;
	public static final int ENDPOINT_UNACKNOWLEDGED = 0;
	public static final int ENDPOINT_FIRMWARE = 255;
			
	/**
	 * Used by subclasses that read their fields from received bytes; the default endpoint is
	 * UNACKNOWLEDGED.
	 */
	public PSLink() {
		this.target = new byte[0];
		endpoint = 0;
	}
	
	public PSLink(int applicationID, byte typeCode, byte[] messageData, byte[] target, int endpoint) {
		super(applicationID, messageData, typeCode);
		this.target = target;
		this.endpoint = endpoint;
	}

	public PSLink(int applicationID, byte typeCode, byte[] messageData, byte[] target) {
		this(applicationID, typeCode, messageData, target, 0);
	}
	
	/**
	 * Gets the source/destination DeviceID hexadecimal representation
	 * 
	 * @return The source/destination DeviceID hexadecimal representation
	 */
	public String getTargetString() {
		return DatatypeConverter.printHexBinary(this.target);
	}
	
	/**
	 * Returns the raw source/destination bytes.
	 * 
	 * @return The raw source/destination bytes.
	 */
	public byte[] getTarget() {
		return this.target;
	}
	
	/**
	 * Gets the DeviceID endpoint.
	 * 
	 * @return The endpoint
	 */
	public int getEndpoint() {
		return this.endpoint;
	}
	
	/**
	 * Gets the DeviceID endpoint string.
	 * 
	 * @return The endpoint string.
	 */
	public String getEndpointStr() {
		// Endpoints other than the three constants give an empty string.
		String endpointStr = "";
		
		switch(this.endpoint) {
		case ENDPOINT_ACKNOWLEDGED:
			endpointStr = "ACKNOWLEDGED";
			break;
			
		case ENDPOINT_UNACKNOWLEDGED:
			endpointStr = "UNACKNOWLEDGED";
			break;
			
		case ENDPOINT_FIRMWARE:
			endpointStr = "FIRMWARE";
			break;
			
		default:
			endpointStr = "";
		}
		
		return endpointStr;
	}

}
