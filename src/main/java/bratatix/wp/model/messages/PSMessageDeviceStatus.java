/*
 * Decodes a device status payload: a device-type byte, a device ID whose length depends on that
 * type, and a status byte; encoding rebuilds the same three parts, so any trailing input bytes are
 * dropped.
 */
package bratatix.wp.model.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

import bratatix.wp.psconnection.PSConstants;

public class PSMessageDeviceStatus extends PSMessage {
	
	public static final byte DEVICE_TYPE_ED = 0x00;
	public static final byte DEVICE_TYPE_BASE_STATION = 0x01;
	
	byte[] deviceId;
	byte status;
	byte deviceType;

	public PSMessageDeviceStatus(int messageId, byte[] messageData) {
		super(messageId, 0, messageData, PSMESSAGE_TYPE_DEVICE_STATUS);
		
		try {
			this.deviceType = messageData[0];			
			int deviceTypeLen = 0;
			
			// End devices use a UUID-sized ID and base stations a 2-byte ID; e.g. 01 0A 0B 05
			// gives type 1, ID 0A 0B, status 5.
			switch(this.deviceType) {
				case DEVICE_TYPE_ED:
					deviceTypeLen = PSConstants.BYTES_FOR_UUID;
					break;
				
				case DEVICE_TYPE_BASE_STATION:
					deviceTypeLen = 0x2;
					break;
				
				default:
					throw new IllegalArgumentException();

			}
			
			this.deviceId = Arrays.copyOfRange(messageData, 0x01, 0x01 + deviceTypeLen);
			this.status = messageData[0x01 + deviceTypeLen];
			
		} catch(Exception e) {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	protected byte[] getMessageDataBytes() throws MessageFormatException {
		ByteBuffer buffer = ByteBuffer.allocate(this.deviceId.length + 2).put(this.deviceType).put(
				this.deviceId).put(this.status);
		return buffer.array();
	}
	
	public boolean isForEndDevice() {
		if(this.deviceType == DEVICE_TYPE_ED) {
			return true;
		} else {
			return false;
		}
	}
	
	public byte[] getDeviceId() {
		return this.deviceId;
	}
	
	public byte getStatus() {
		return this.status;
	}
	
	public byte getDeviceType() {
		return this.deviceType;
	}
}
