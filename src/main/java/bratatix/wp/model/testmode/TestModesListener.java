package bratatix.wp.model.testmode;

/**
 * Told by the TestModesManager when the list of test modes has been read, or could not be.
 */
public interface TestModesListener {

	/**
	 * Once this is called, the list can be fetched from the TestModesManager.
	 */
	public void updateTestModes();

	public void updateTestModesFailed();
}
