/*
 * Describes bits msb..lsb of a 32-bit FPGA register with a value, default, description and
 * writability, and moves the value into and out of the register word; setValue notifies the owning
 * register, setFrom32Bit does not.
 */
package bratatix.wp.model.fpga;

public class FPGARegisterField {
	
	private static final int BITS_FOR_REGISTER = 32;
	private static final long MASK_LONG_TO_UNSIGNED_INT = 0xFFFFFFFFL;
	
	private FPGARegister register;
	private String name;
	private int msb;
	private int lsb;
	private int value;
	private int defaultValue;
	private String description;
	private boolean writable;
	
	public FPGARegisterField(FPGARegister register, String name, short msb, short lsb,
			int value, int defaultValue, String description, boolean writable) {
		
		// Valid ranges satisfy 0 <= lsb <= msb <= 31; equal msb and lsb make a one-bit field.
		if (msb < 0 || msb >= BITS_FOR_REGISTER || lsb < 0 || lsb > msb || lsb >= BITS_FOR_REGISTER) {
			throw new IllegalArgumentException();
		}
		
		this.register = register;
		this.name = name;
		this.msb = msb;
		this.lsb = lsb;
		this.value = value;
		this.defaultValue = defaultValue;
		this.description = description;
		this.writable = writable;
	}
	
	public int getAs32Bit() {
		int val = this.value;
		// The left shift drops value bits wider than the field, and the unsigned right shift
		// places it at lsb; msb 15, lsb 8, value 16 gives 0x1000.
		val = val << (BITS_FOR_REGISTER - (msb - lsb + 1));
		val = val >>> (BITS_FOR_REGISTER - (msb + 1));
		return val;
	}
	
	private int getValueFrom32Bit(int value) {
		int val = value;
		// Drops bits above msb, then bits below lsb with zero fill; 0x1020 with msb 15, lsb 8
		// yields 16.
		val = val << (BITS_FOR_REGISTER - (msb + 1));
		val = val >>> (BITS_FOR_REGISTER - (msb - lsb + 1));
		return val;
	}
	
	public void setFrom32Bit(int value) {
		this.value = getValueFrom32Bit(value);
	}
	
	public boolean validateValue(int value) {
		
		int exp = msb - lsb + 1;
		// The unsigned view makes -1 fail any field narrower than 32 bits; for width 8, 255 passes
		// and 256 fails.
		long longValue = (MASK_LONG_TO_UNSIGNED_INT & value);
		
		if (longValue < Math.pow(2, exp)) {
			return true;
		} else {
			return false;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMsb() {
		return msb;
	}

	public void setMsb(short msb) {
		this.msb = msb;
	}

	public int getLsb() {
		return lsb;
	}

	public void setLsb(short lsb) {
		this.lsb = lsb;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		register.registerChanged();
	}

	public int getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}
}
