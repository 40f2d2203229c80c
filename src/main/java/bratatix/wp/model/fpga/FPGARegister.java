/*
 * Holds one 32-bit FPGA register as a list of bit fields that build and split the register word,
 * and notifies observers when it changes.
 */
package bratatix.wp.model.fpga;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FPGARegister {
	
	public static final int BYTES_FOR_FPGA_REGISTER = 4;
	
	private ArrayList<FPGARegisterField> fields;
	private int index;
	private List<FPGARegisterObserver> observers;
	
	public FPGARegister(int index) {
		this.index = index;
		fields = new ArrayList<FPGARegisterField>();
		observers = new LinkedList<FPGARegisterObserver>();
	}
	
	/**
	 * ORs each field's shifted value together; e.g. 32 in bits 7..0 and 16 in bits 15..8 give
	 * 0x1020.
	 */
	public int getAs32Bit() {
		int val = 0;
		for (FPGARegisterField fpgaRegisterField : fields) {
			val |= fpgaRegisterField.getAs32Bit();
		}
		return val;
	}
	
	/**
	 * Each field extracts its own bits from the same word, then observers are told once.
	 */
	public void setFrom32Bit(int value) {
		for (FPGARegisterField fpgaRegisterField : fields) {
			fpgaRegisterField.setFrom32Bit(value);
		}
		registerChanged();
	}
	
	public int getIndex() {
		return index;
	}
	
	public void addField(FPGARegisterField field) {
		fields.add(field);
	}
	
	public ArrayList<FPGARegisterField> getFields() {
		return fields;
	}
	
	public void registerChanged() {
		// Callbacks run while holding the list lock, so add and remove calls from other threads
		// wait until notification ends.
		synchronized (observers) {
			for (FPGARegisterObserver observer : observers) {
				observer.registerChanged();
			}
		}
	}
	
	public void addObserver(FPGARegisterObserver observer) {
		synchronized (observers) {
			observers.add(observer);
		}
	}
	
	public void removeObserver(FPGARegisterObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}
}
