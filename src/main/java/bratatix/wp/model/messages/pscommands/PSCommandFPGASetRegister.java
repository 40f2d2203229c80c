/*
 * Command that writes an FPGA register: a five-byte little-endian payload holding the index byte,
 * then the 32-bit value from getAs32Bit.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import bratatix.wp.model.fpga.FPGARegister;

public class PSCommandFPGASetRegister extends PSCommand {

	public PSCommandFPGASetRegister(FPGARegister register,
			PSCommandDelegate delegate) {
		super(null, PSCommand.COMMAND_TYPE_FPGA_SET_REGISTER, delegate);

		this.data = ByteBuffer.allocate(Byte.BYTES + Integer.BYTES)
				.order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) (0xFF & register.getIndex()))
				.putInt(register.getAs32Bit()).array();
	}

	@Override
	public String getTypeString() {
		return "FPGA Set Register";
	}

	@Override
	public String getContentString() {
		// The index is read back unsigned, so a stored byte of 0xC8 is shown as "Register #200".
		return "Register #" + Integer.toString(0xFF & this.data[0]);
	}

}
