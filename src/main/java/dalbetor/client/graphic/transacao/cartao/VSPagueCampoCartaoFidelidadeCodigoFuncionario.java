/*
 * Handles the employee-code field of a card loyalty transaction. The value is either typed on
 * screen or requested from the automation link. Before validation, PreConsistenciaFazer makes sure
 * a loyalty record exists, because FixedValueGet and DadoSet read and write the code only in that
 * record. When no code is given, continuacaoTransacaoFidelidade asks the cardholder on the pinpad
 * whether to go on without points. Accepting removes the loyalty record at index 0, and that call
 * is reached from both the automation loop and the graphic validation path.
 */
package dalbetor.client.graphic.transacao.cartao;

import java.util.concurrent.TimeUnit;

import lib.graphic.window.VeSWindowProgress;
import lib.type.VeSMethod;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorProcessamentoException;

public class VSPagueCampoCartaoFidelidadeCodigoFuncionario extends DalbeTorCampoBaseTextoGenerico {

	public VSPagueCampoCartaoFidelidadeCodigoFuncionario() {
		super(70, 0, 8, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Código do funcionário");
	}

	@Override
	protected String FixedValueGet() {
		// Returns null both when the loyalty record is absent and when it has no code.
		return ParametersGet().TransacaoFidelidadeGet() != null ? ParametersGet().TransacaoFidelidadeGet().is_codigo_funcionario : null;
	}

	@Override
	protected void DadoSet(final String as_valor) {
		// Without a loyalty record the value is dropped silently.
		if (ParametersGet().TransacaoFidelidadeGet() != null) {
			ParametersGet().TransacaoFidelidadeGet().is_codigo_funcionario = as_valor;
		}
	}

	@Override
	public boolean isCollect() {
		return io_transaction_manager.DatastoreGet().isColetaCartaoFidelidadeCodigoFuncionario();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
		// In automation mode the field stays hidden even when the code is collected.
		if (DalbeTorClient.VISIBLE) {
			setVisible(isCollect());
		} else {
			setVisible(false);
		}
		if (isCollect()) {
			// cria registro de fidelidade caso não exista
			if (ParametersGet().TransacaoFidelidadeGet() == null) {
				// The record must exist before FixedValueGet and DadoSet run, or the code would
				// have nowhere to be stored.
				ParametersGet().TransacaoFidelidadeAdd();
			}
			if (isVisible() == false && FixedValueGet() == null) {
				//campo não visível e sem valor fixo: coleta pela automação
				DadoColetar("transacao_fidelidade_codigo_funcionario", null);
				this.transferFocus();
			}
			super.PreConsistenciaFazer();
		}
	}

	@Override
	public void DadoColetar(final String as_palavra_chave, final String as_tipo) throws DalbeTorProcessamentoException {
		// Loops until a code passes validation or continuacaoTransacaoFidelidade returns true. An
		// empty answer followed by a pinpad refusal sends the request again.
		try {
			DalbeTorClientToAutomation lo_automacao_enviar;
			DalbeTorClientToAutomation lo_automacao_receber;
			boolean lb_coleta_finalizada = false;
			while (lb_coleta_finalizada == false) {
				lo_automacao_enviar = new DalbeTorClientToAutomation("");
				lo_automacao_receber = new DalbeTorClientToAutomation("");
				lo_automacao_enviar.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
				lo_automacao_enviar.automacao_coleta_mensagem = new String[] { getName() };
				lo_automacao_enviar.automacao_coleta_tipo = "N";
				if (as_palavra_chave != null) {
					// The keyword is left unset when it equals the field title, and only a warning
					// is logged.
					if (as_palavra_chave.equals(getName()) == false) {
						lo_automacao_enviar.automacao_coleta_palavra_chave = as_palavra_chave;
					} else {
						LOGGER.warn(new StringBuilder("Campo \"").append(this.getClass().getCanonicalName()).
								append("\" está passando novamente o título do campo ao invés da palavra-chave").toString());
					}
				}
				// Waits up to 120 seconds, which is 120000 ms.
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(lo_automacao_enviar, (int) TimeUnit.SECONDS.toMillis(120), true, null);
				lo_automacao_receber = io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
						lo_automacao_enviar.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
				if (lo_automacao_receber.automacao_coleta_informacao != null && !lo_automacao_receber.automacao_coleta_informacao.isEmpty()) {
					try {
						// The field is disabled before validation, so a value received from
						// automation cannot be edited on screen.
						this.setEnabled(false);
						this.setText(lo_automacao_receber.automacao_coleta_informacao);
						DadoConsistir();
						lb_coleta_finalizada = true;
					} catch (DalbeTorNoFocusChangeSign ex) {
						// A validation failure here cancels the transaction instead of keeping
						// focus, because nobody is at the screen to retype.
						throw new DalbeTorProcessamentoException("Transação cancelada: Dados inválidos recebidos pela aplicação comercial");
					}
				} else {// nenhum dado digitado pela aplicação comercial
					lb_coleta_finalizada = continuacaoTransacaoFidelidade();
				}
			}
		} catch (DalbeTorClientException ex) {
			throw new DalbeTorProcessamentoException(ex);
		}
	}

	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign {
		// An empty field does not reach the base validation; it triggers the pinpad question
		// instead.
		if (getTextTrim().length() > 0) {
			super.DadoConsistir();
		} else {
			coletaPinpadModoGrafico();
		}
	}

	private void coletaPinpadModoGrafico() throws DalbeTorNoFocusChangeSign, DalbeTorProcessamentoException {
		// When the field is hidden, an empty value is accepted without any question.
		if (isVisible()) {
			VeSWindowProgress lo_window_progress = null;
			try {
				lo_window_progress = new ClientWindowProgress(ParametersGet().is_tipo, null, null, false, false);
				lo_window_progress.ProgressMessageSet(
						"Solicite ao portador a continuação da transação sem pontuação no pinpad");
				lo_window_progress.VisibleSet(isVisible());
				boolean lb_cliente_aceitou_sem_pontuar;
				try {
					// The method is looked up by its name string, so renaming
					// continuacaoTransacaoFidelidade would break this call at runtime.
					lb_cliente_aceitou_sem_pontuar = (Boolean) lo_window_progress
							.MethodExecute(new VeSMethod(this, "continuacaoTransacaoFidelidade", null), null);
				} catch (Exception ex) {
					throw new DalbeTorProcessamentoException(ex);
				}
				// A refusal shows the message and throws DalbeTorNoFocusChangeSign so focus stays
				// here for typing the code.
				if (lb_cliente_aceitou_sem_pontuar == false) {
					io_transaction_manager.io_client.new V$PagueClientWindowException(
							new DalbeTorProcessamentoException("Cliente optou por pontuar, digite o Código do funcionário"));
					throw new DalbeTorNoFocusChangeSign();
				}
			} finally {
				lo_window_progress.WindowClose();
			}
		}

	}

	private void mensagemInformacaoConsistir(final String as_message) {
		// Sends with timeout 0. Errors are not rethrown: they show an exception window and clear
		// every component from the processing window.
		if (isVisible() == false) {//mensagem é usada somente no modo automação
			DalbeTorClientToAutomation io_automacao_enviar = new DalbeTorClientToAutomation("");
			io_automacao_enviar.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
			io_automacao_enviar.automacao_coleta_mensagem = new String[] { as_message };
			try {
				io_transaction_manager.io_client_to_server.io_client_automation_interaction.Send(io_automacao_enviar, 0, true, null);
				io_transaction_manager.io_client_to_server.io_client_automation_interaction
						.RespostaAplicacaoComercialConsistir(io_automacao_enviar.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
			} catch (Exception ex) {
				io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
				io_transaction_manager.io_wn_processar.TodosComponentesRemover();
			}
		}

	}

	private boolean continuacaoTransacaoFidelidade() throws DalbeTorProcessamentoException {

		// The question is asked only when the field is empty, the datastore enables it and a
		// connected pinpad exists.
		if (getTextTrim().length() == 0 && io_transaction_manager.DatastoreGet().isPerguntaContinuarSemPontuacaoPinpad()) {

			DalbeTorPinpad io_pinpad = io_transaction_manager.io_client.PinpadGet();

			if (io_pinpad != null && io_pinpad.Connected()) {
				//verifica se pinpad esta conectado e se foi digitado algum valor para o Codigo de funcionario

				try {
					mensagemInformacaoConsistir("Solicite ao portador a continuação da transação sem pontuação no pinpad");
					io_pinpad.PP_Display("DESEJA CONTINUAR SEM PONTUAR?");
					byte[] bt_tecla = { (byte) 0xFF };
					if ((bt_tecla[0] != (byte) 13) && (bt_tecla[0] != (byte) 27)) {
						// Captura do valor pressionado no teclado do PINPAD
						bt_tecla[0] = io_pinpad.PP_GetKeyPress();
						// Key code 13 means the cardholder continues without points: the loyalty
						// record is removed and true ends collection. Any other key returns false,
						// so DadoColetar asks again and the graphic path keeps focus.
						if (bt_tecla[0] == (byte) 13) {
							io_pinpad.PP_Display("Processando ...");
							ParametersGet().TransacaoFidelidadeRemove(0);
							LOGGER.info("Cliente optou por não pontuar na transacao");
							return true;
						} else {
							io_pinpad.PP_Display("Processando ...");
							return false;
						}
					}
				} catch (final Exception ex) {
					throw new DalbeTorProcessamentoException(ex);
				}

			}

		}
		// Reached when no question is asked, for example when the pinpad is absent or
		// disconnected. The loyalty record is dropped and collection ends.
		if (ParametersGet().TransacaoFidelidadeGet() != null) {
			ParametersGet().TransacaoFidelidadeRemove(0);
		}
		return true;
	}

}
