/*
 * Parses a schedule-transfer reply: after the status byte come a device UUID, a flag byte and,
 * only when the flag is 1, unsigned little-endian interval and window shorts. The fields start at
 * 0xFF and -1, so values that are not read keep those markers, and a nonzero status sets the UUID
 * to null. getContentString prints interval and window for flag 1 and "release" for any other
 * flag.
 */
package bratatix.wp.model.messages.pscommands.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.psconnection.PSConstants;

public class PSCommandResponseGetScheduleTransfer extends PSCommandResponse {
	
	private byte[] deviceUuid = new byte[PSConstants.BYTES_FOR_UUID];
	private byte flag = (byte) 0xFF;
	private int interval = -1;
	private int window = -1;
	
	public PSCommandResponseGetScheduleTransfer(int messageId, int commandId, byte[] commandData) {
		super(messageId, commandId, commandData, COMMAND_TYPE_GET_SCHEDULE_TRANSFER);
		
		// Wrapping at offset 1 skips the status byte, which the superclass has already read.
		ByteBuffer buffer = ByteBuffer.wrap(commandData, 1, commandData.length-1).order(ByteOrder.LITTLE_ENDIAN);
		
		if (getErrorCode() == COMMAND_RESPONSE_SUCCESS){
			try{
				buffer.get(deviceUuid);
				flag = buffer.get();
				if(flag == 0x01){
					// Masking keeps values from 0 to 65535, e.g. bytes E8 03 give 1000.
					interval = buffer.getShort() & 0xFFFF;
					window = buffer.getShort() & 0xFFFF;
				}
			}catch (Exception e) {
				throw new IllegalArgumentException();
			}
		}else{
			deviceUuid = null;
		}
	}
	
	@Override
	public String getTypeString() {
		return "Response to Get Schedule Transfer";
	}
	
	@Override
	public String getContentString() {
		String content = "release";
		if(flag == 0x01){
			StringBuilder str = new StringBuilder("Set interval = ");
			str.append(interval);
			str.append(", window = ");
			str.append(window);
			content = str.toString();
		}
		return content;
	}
	
	public byte[] getDeviceUuid() {
		return deviceUuid;
	}
	
	public byte getFlag() {
		return flag;
	}
	
	public int getInterval() {
		return interval;
	}
	
	public int getWindow() {
		return window;
	}

}
