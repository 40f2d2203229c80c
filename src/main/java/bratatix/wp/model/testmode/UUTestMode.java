package bratatix.wp.model.testmode;

/**
 * The Class UUTestMode.
 */
public final class UUTestMode {
	/**
	 * All accessors are synchronized on the instance, so one thread can change a mode while
	 * another reads it.
	 */
	private String name;
	private String category;
	
	private int runMode;
	private int subMode;
	
	/**
	 * Instantiates a new uU test mode.
	 *
	 * @param name the name
	 * @param category the category
	 * @param runMode the run mode
	 * @param subMode the sub mode
	 */
	public UUTestMode(	String name, String category, int runMode, int subMode) {
		
		this.name = name;
		this.category = category;		
		this.runMode = runMode;
		this.subMode = subMode;
		
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public synchronized String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public synchronized void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the category.
	 *
	 * @return the category
	 */
	public synchronized String getCategory() {
		return category;
	}

	/**
	 * Sets the category.
	 *
	 * @param category the new category
	 */
	public synchronized void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Gets the run mode.
	 *
	 * @return the run mode
	 */
	public synchronized int getRunMode() {
		return runMode;
	}

	/**
	 * Sets the run mode.
	 *
	 * @param runMode the new run mode
	 */
	public synchronized void setRunMode(int runMode) {
		this.runMode = runMode;
	}

	/**
	 * Gets the sub mode.
	 *
	 * @return the sub mode
	 */
	public synchronized int getSubMode() {
		return subMode;
	}

	/**
	 * Sets the sub mode.
	 *
	 * @param subMode the new sub mode
	 */
	public synchronized void setSubMode(int subMode) {
		this.subMode = subMode;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	
	@Override
	public String toString() {
		// String.valueOf keeps a null category printable as "null"; name is appended as is, with
		// null also shown as "null".
		return new StringBuilder(String.valueOf(category)).append(" ").append(name).toString();
	}	
	
}
