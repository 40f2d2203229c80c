/*
 * Command that asks for a device's schedule transfer: the device UUID is the whole payload and is
 * shown as hex text.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.xml.bind.DatatypeConverter;

import bratatix.wp.psconnection.PSConstants;

public class PSCommandGetScheduleTransfer extends PSCommand {

	private byte[] deviceUuid;

	public PSCommandGetScheduleTransfer(PSCommandDelegate delegate, byte[] deviceUuid) {

		super(new byte[0], PSCommand.COMMAND_TYPE_GET_SCHEDULE_TRANSFER, delegate);
		this.deviceUuid = deviceUuid;
		setUpData();
	}

	private void setUpData() {
		// The buffer is fixed at BYTES_FOR_UUID bytes: a shorter id is zero-padded at the end, and
		// a longer one throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(PSConstants.BYTES_FOR_UUID).order(ByteOrder.LITTLE_ENDIAN);

		buffer.put(this.deviceUuid);

		this.data = buffer.array();
	}

	@Override
	public String getContentString() {
		return DatatypeConverter.printHexBinary(this.deviceUuid);
	}

	@Override
	public String getTypeString() {
		return "Get Schedule Transfer";
	}

	public byte[] getDeviceUuid() {
		return deviceUuid;
	}
}
