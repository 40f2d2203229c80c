package bratatix.wp.model.fpga;

/**
 * Implemented by classes that want to be notified when a FPGARegister changes.
 */
public interface FPGARegisterObserver {
	
	/**
	 * This method is called by a {@link FPGARegister} instance of
	 * which the current instance is observing changes when
	 * a local field is updated.
	 */
	public void registerChanged();
}
