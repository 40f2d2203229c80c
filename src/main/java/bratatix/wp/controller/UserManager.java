/*
 * Process-wide holder of the authentication object and of the factories for FPGA registers, SDR
 * parameters and base-station parameters. The constructor gives each of them a default instance,
 * and the synchronized setters let callers swap any of them at run time. Getters return whatever
 * was set last, including null.
 */
package bratatix.wp.controller;

import bratatix.wp.model.bsparameters.BSParameterFactory;
import bratatix.wp.model.fpga.FPGARegisterFactory;
import bratatix.wp.model.sdr.SDRParameterFactory;
import bratatix.wp.psconnection.auth.PSAuth;
import bratatix.wp.psconnection.auth.PSAuthClient;

public class UserManager {

	private PSAuth psAuth;
	private FPGARegisterFactory fpgaRegisterFactory;
	private SDRParameterFactory sdrParameterFactory;
	private BSParameterFactory bsParamFactory;
	
	
	private UserManager(){
		
		psAuth = new PSAuthClient();
		fpgaRegisterFactory = new FPGARegisterFactory();
		sdrParameterFactory = new SDRParameterFactory();
		bsParamFactory = new BSParameterFactory();
	}
	
	/**
	 * The instance is built on the first getInstance call, through class initialization of Holder.
	 */
	private static class Holder {
        static final UserManager INSTANCE = new UserManager();
    }
	 
    public static UserManager getInstance ()
    {
        return UserManager.Holder.INSTANCE;
    }

	public synchronized PSAuth getPsAuth() {
		return psAuth;
	}

	/**
	 * Replacing the object affects only callers that fetch it afterwards; earlier holders keep the
	 * old one.
	 */
	public synchronized void setPsAuth(PSAuth psAuth) {
		this.psAuth = psAuth;
	}

	public synchronized FPGARegisterFactory getFpgaRegisterFactory() {
		return fpgaRegisterFactory;
	}

	public synchronized void setFpgaRegisterFactory(
			FPGARegisterFactory fpgaRegisterFactory) {
		this.fpgaRegisterFactory = fpgaRegisterFactory;
	}

	public synchronized SDRParameterFactory getSdrParameterFactory() {
		return sdrParameterFactory;
	}

	public synchronized void setSdrParameterFactory(
			SDRParameterFactory sdrParameterFactory) {
		this.sdrParameterFactory = sdrParameterFactory;
	}

	public synchronized BSParameterFactory getBsParamFactory() {
		return bsParamFactory;
	}

	public synchronized void setBsParamFactory(BSParameterFactory bsParamFactory) {
		this.bsParamFactory = bsParamFactory;
	}
	
	
}
