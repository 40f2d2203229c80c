package bratatix.wp.model.fpga;

import java.util.ArrayList;

public class FPGARegisterFactory {
	
	public FPGARegisterFactory() {
		//Nothing to be executed yet
	}
	
	/**
	 * Returns a new, empty list on every call.
	 */
	public ArrayList<FPGARegister> loadRegisters() {
		ArrayList<FPGARegister> registers = new ArrayList<FPGARegister>();
		
		return registers;
	}
}
