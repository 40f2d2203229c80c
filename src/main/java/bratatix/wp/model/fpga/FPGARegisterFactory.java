/*
 * Builds a fixed register map for the base station: a control register with receiver and
 * transmitter enables, a gain register, and a status register whose fields are not writable.
 */
package bratatix.wp.model.fpga;

import java.util.ArrayList;

public class FPGARegisterFactory {
	
	public FPGARegisterFactory() {
		//Nothing to be executed yet
	}
	
	/**
	 * Returns a new list of the base station's three registers, in index order, on every call.
	 */
	public ArrayList<FPGARegister> loadRegisters() {
		ArrayList<FPGARegister> registers = new ArrayList<FPGARegister>();
		
		// Both enable bits start at 1, so this register reads as 0b11 = 3.
		FPGARegister control = new FPGARegister(0);
		control.addField(new FPGARegisterField(control, "RX_ENABLE", (short) 0, (short) 0, 1, 1, "Receiver on", true));
		control.addField(new FPGARegisterField(control, "TX_ENABLE", (short) 1, (short) 1, 1, 1, "Transmitter on", true));
		registers.add(control);
		
		FPGARegister gain = new FPGARegister(1);
		gain.addField(new FPGARegisterField(gain, "RX_GAIN", (short) 7, (short) 0, 32, 32, "Receive gain", true));
		gain.addField(new FPGARegisterField(gain, "TX_GAIN", (short) 15, (short) 8, 16, 16, "Transmit gain", true));
		registers.add(gain);
		
		// The read-only fields start at 0 and change only through setFrom32Bit or setValue.
		FPGARegister status = new FPGARegister(2);
		status.addField(new FPGARegisterField(status, "LOCKED", (short) 0, (short) 0, 0, 0, "Clock locked", false));
		status.addField(new FPGARegisterField(status, "VERSION", (short) 31, (short) 16, 0, 0, "FPGA version", false));
		registers.add(status);
		
		return registers;
	}
}
