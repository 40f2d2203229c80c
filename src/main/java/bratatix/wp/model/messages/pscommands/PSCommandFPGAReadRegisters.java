/*
 * Command that reads an FPGA register; its one-byte payload is the register index.
 */
package bratatix.wp.model.messages.pscommands;

import bratatix.wp.model.fpga.FPGARegister;

public class PSCommandFPGAReadRegisters extends PSCommand {

	public static final int READ_ALL_REGISTERS = 0xFF;

	public PSCommandFPGAReadRegisters(FPGARegister register,
			PSCommandDelegate delegate) {
		super(null, PSCommand.COMMAND_TYPE_FPGA_READ_REGISTER, delegate);
		this.data = new byte[1];
		// The mask keeps only the low byte, so index 300 becomes 44.
		this.data[0] = (byte) (0xFF & register.getIndex());
	}

	@Override
	public String getTypeString() {
		return "FPGA Read Registers";
	}

	@Override
	public String getContentString() {
		return "";
	}

}
