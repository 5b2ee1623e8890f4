/*
 * Runs an automation session in the foreground over one link to the commercial application.
 * Incoming buffers are split on a fixed tab and line-break delimiter. Each part is parsed as JSON
 * when valid, or as the text format otherwise, then traced and passed to the service. Outgoing
 * messages are JSON when supported, or else text followed by the same delimiter, and they go out
 * only while the reply flag is set.
 */
package dalbetor.automation;

import lib.comm.VeSComm;
import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSString;

import dalbetor.automation.web.WebJsonProtocol;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.structure.VBIMensagem;

public final class VSPagueClientAutomationInteractionForeground extends DalbeTorClientAutomationInteraction
		{

	public VSPagueClientAutomationInteractionForeground(DalbeTorClientTransactionManager ao_transaction_manager, VeSComm ao_comm) throws Exception {
		super(ao_transaction_manager, ao_comm, null);
	}

	@Override
	public Object mensagemOperador(VBIMensagem message) {
		if (message.getTipoEvento() == VBIMensagem.EVENTO.MENSAGEM) {
			return VBIWindowMessage.Show(message.getTitulo(), message.getMensagem(), message.getTipoMensagem(), message.getOpcoes(),
					null, message.getOpcaoPadrao(), message.getTimerBotaoOk());

		} else if (message.getTipoEvento() == VBIMensagem.EVENTO.PROCESSO) {
			// Unlike the background variant, the progress window is not closed here after the
			// event runs.
			VeSWindowProgress veSWindowProgress = new ClientWindowProgress(
					message.getTitulo(), null, String.valueOf(message.getMensagem()), false, true);
			try {
				veSWindowProgress.ThreadExecute(message.getEvento());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	protected void Processing(String ao_buffer) throws Throwable {
		DalbeTorClientToAutomation lo_automation;

		// Every received buffer enables replies to the application again.
		ib_responder_aplicacao_comercial = true;

		String[] lo_buffer = ao_buffer.split("\r\n\t\t\r\n\t\t\t\r\n\t\t\r\n\t");

		for (String currentBuffer : lo_buffer) {
			if(WebJsonProtocol.isJsonValid(currentBuffer)){
				lo_automation = WebJsonProtocol.fromJson(currentBuffer);
				TraceAutomacao(DirecaoIntegracao.RECEBE, lo_automation.toString());
			} else {
				lo_automation = ClientToAutomationGet(currentBuffer);
				TraceAutomacao(DirecaoIntegracao.RECEBE, currentBuffer);
			}

			AutomationToService(lo_automation);
		}
	}

	protected void AutomationSend(DalbeTorClientToAutomation ao_automation) throws VeSComm.VeSCommException {

		if (ColetaCampoVerificar(ao_automation)) {
			DalbeTorClientToAutomation receive;

			// When the message collects a field, every queued received message is drained and only
			// logged, so stale input is not taken as the answer.
			while ((receive = receiveNotify().get()) != null) {
				String bufferFormatado = DalbeTorClientToAutomationParser
						.parse(receive).toString();
				LOGGER.warn("encontrada mensagem nao processada na fila {}", bufferFormatado);
			}
		}

		String buffer;
		if (WebJsonProtocol.jsonSupported()) {
			buffer = WebJsonProtocol.toJson(ao_automation);
		} else {
			buffer = new StringBuilder().append(ao_automation.toString())
					.append("\r\n\t\t\r\n\t\t\t\r\n\t\t\r\n\t").toString();
		}

		if (ib_responder_aplicacao_comercial) {
			// The flag takes ServicoPinpad's result before sending, so that result decides whether
			// the next message goes out.
			ib_responder_aplicacao_comercial = ServicoPinpad(ao_automation);
			Send(buffer);
			TraceAutomacao(DirecaoIntegracao.ENVIA, ao_automation.toString());
		}
	}
	
	protected void Send(String ao_buffer) throws VeSComm.VBICommDisconnectedException, VeSComm.VeSCommNotConnectedException {

		// The buffer passes through replaceVBIDestaxa and loses its accents before being turned
		// into bytes; when the link is not connected, it is dropped without error.
		String lo_buffer = this.replaceVBIDestaxa(ao_buffer);

		if (getCommunication().Connected()) {
			
			getCommunication().Send(VeSString.AcentoTirar(lo_buffer).getBytes());
	
		}
	}
}
