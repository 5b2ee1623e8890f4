/*
 * Pinpad driver that hands each constructor straight to DalbeTorPinpad and changes only how
 * communication is reset, which here calls the inherited InformationCardHolderErase.
 */
package dalbetor.client.device;

import lib.comm.VeSComm;
import lib.device.DeviceProgressCallback;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.comm.VSPagueClientComm;

public class VSPaguePinpadDriver extends DalbeTorPinpad{

	public VSPaguePinpadDriver(boolean ab_visible, VeSComm ao_comm,DeviceProgressCallback deviceProgressCallback) throws Exception {
		super(ab_visible, ao_comm, deviceProgressCallback);
	}

	public VSPaguePinpadDriver(DalbeTorClientTransactionManager ao_transaction_manager,VSPagueClientComm ao_comm) throws Exception {
		super(ao_transaction_manager, ao_comm);
	}

	public VSPaguePinpadDriver(DalbeTorClientTransactionManager ao_transaction_manager,VeSComm ao_comm,DeviceProgressCallback deviceProgressCallback) throws Exception {
		super(ao_transaction_manager, ao_comm, deviceProgressCallback);
	}

	/**
	 * Any exception from InformationCardHolderErase propagates to the caller unchanged.
	 */
	@Override
	public void resetaComunicacao() throws Exception {
		InformationCardHolderErase();
	}

}
