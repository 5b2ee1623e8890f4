/*
 * Handles operator messages for a background automation session. Only process events are acted on:
 * each one runs its event inside a progress window, and the window is then closed. Message events
 * and every other type are ignored and answer null.
 */
package dalbetor.automation;

import lib.comm.VeSComm;
import lib.graphic.window.VeSWindowProgress;

import dalbetor.client.InstanceCallback;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.structure.VBIMensagem;

public class VSPagueClientAutomationInteractionBackground extends DalbeTorClientAutomationInteraction {

	public VSPagueClientAutomationInteractionBackground(DalbeTorClientTransactionManager ao_transaction_manager, VeSComm ao_comm, InstanceCallback callback) throws Exception {
		super(ao_transaction_manager, ao_comm, callback);
	}

	@Override
	public Object mensagemOperador(VBIMensagem message) {
		if (message.getTipoEvento() == VBIMensagem.EVENTO.PROCESSO) {
			VeSWindowProgress veSWindowProgress = new ClientWindowProgress(
					message.getTitulo(), null, String.valueOf(message.getMensagem()), false, false);
			try {
				veSWindowProgress.ThreadExecute(message.getEvento());
			} catch (Exception e) {
				// A failure of the event is rethrown unchecked because mensagemOperador declares
				// no checked exception, and the finally block still closes the window.
				throw new RuntimeException(e);
			} finally {
				veSWindowProgress.WindowClose();
			}
		}
		return null;
	}
	
}
