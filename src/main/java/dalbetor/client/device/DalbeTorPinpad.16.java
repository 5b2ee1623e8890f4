package dalbetor.client.device;

import java.lang.reflect.Field;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.graphic.window.VeSWindowProgress;
import lib.thread.VBIThread;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfirmacaoPositiva;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public class DalbeTorPinpad extends VeSPinpadCompartilhado {
	protected DalbeTorClientTransactionManager io_transaction_manager;
	public boolean ib_remove_card_request = false;
	private DalbeTorConfirmacaoPositiva[] io_chip_informacao_adicional;

	private final void MensagemDispositivoMovel() {
		if (DalbeTorClient.VISIBLE && !this.io_transaction_manager.isTefOculto()) {
			final DalbeTorPinpad lo_pinpad = this.io_transaction_manager.io_client.PinpadGet();
			VeSWindowProgress lo_window = new ClientWindowProgress("Dispositivel movel", null, "Mensagem Operador", false, true);
			final VBIWindowMessage lo_message = VBIWindowMessage.CreateWindowMessage("Operação no dispositivo movel", "O OPERADOR DEVE\nDIGITAR A SENHA\nNO DISPOSITIVO\nMÓVEL E\nREAPROXIMAR DO\nPIN-PAD", 1, VBIWindowMessage.OK_OPTIONS, null);
			final VBIThread lo_thd_message = new VBIThread("MessageOperator", false, false, true, false, new Runnable() {
				@Override // java.lang.Runnable
				public void run() {
					lo_message.setVisible(true);
				}
			});
			try {
				lo_window.ThreadExecute(new Runnable() {
					@Override // java.lang.Runnable
					public void run() {
						// Starts at 6 so that the first tick, which fires immediately because
						// ld_counter is null, logs 5 and the countdown logs 5 down to 0 over about
						// five seconds.
						int ln_time = 5;
						ln_time++;
						VBIDatetime ld_counter = null;
						lo_thd_message.Start();
						// counts down once per second while the pinpad is connected and the message is shown
						while (ln_time > 0 && lo_pinpad.Connected() && lo_thd_message.Alive()) {
							// A tick fires only once a full second has passed since the previous
							// one; between ticks the loop spins without sleeping.
							if (ld_counter == null || ld_counter.Add(new VBIPeriod(0L, 0L, 1L, 0L)).Before(new VBIDatetime())) {
								ld_counter = new VBIDatetime();
								DalbeTorPinpad.LOGGER.debug(" [" + (--ln_time) + "]");
							}
						}
						lo_message.dispose();
					}
				});
			} catch (Exception ex) {
				LOGGER.error("erro ao mostrar mensagem", ex);
			} finally {
				// Closes the progress window even when showing the message fails, so it is never
				// left open.
				lo_window.WindowClose();
			}
		}
	}

	public DalbeTorConfirmacaoPositiva[] DadosLivresGet() {
		return (DalbeTorConfirmacaoPositiva[]) VeSUtil.ArrayNullRemove(this.io_chip_informacao_adicional);
	}

	public final void PP_GetChekEvent(String as_message) throws Exception {
		try {
			// Only magnetic-stripe cards on the first ticket-car entry are read here; for any
			// other transaction this method does nothing.
			if (this.io_transaction_manager.TransactionGet().io_transacao_ticket_car != null && this.io_transaction_manager.TransactionGet().io_transacao_ticket_car.length > 0 && this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_cartao_magnetico) {
				PP_GetChekEvent(as_message, VeSInteger.ZERO, VeSInteger.ONE, VeSInteger.ZERO, VeSInteger.ZERO);
				if (this.is_cartao_trilha1 != null) {
					this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ih_cartao_trilha1 = this.is_cartao_trilha1.getBytes();
				}
				// Track 2 is not null-checked like track 1, and substring(0, 19) throws if track 2
				// holds fewer than 19 characters.
				this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ih_cartao_trilha2 = this.is_cartao_trilha2.getBytes();
				this.io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_cartao_numero = this.is_cartao_trilha2.substring(0, 19);
			}
		} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException ex) {
			// A client cancel is rethrown with the network-specific text for message 18, replacing
			// the pinpad's own message.
			throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false));
		} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoMagneticCardDataErrorException ex) {
			throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoMagneticCardDataErrorException("N48 Erro Leitura Mag");
		} catch (Exception ex2) {
			throw ex2;
		}
	}

	public byte PP_GetKeyPress() throws Exception {
		try {
			this.io_wnd_progress.onVisible(false);
			// The progress window is hidden while waiting for a key so it does not cover the
			// pinpad prompt, and it is restored on both the normal and the error path.
			PP_GetChekEvent(null, VeSInteger.ONE, VeSInteger.ZERO, VeSInteger.ZERO, VeSInteger.ZERO);
			this.io_wnd_progress.onVisible(!this.io_transaction_manager.isTefOculto() && DalbeTorClient.VISIBLE);
			return this.io_rc.in_key_pressed;
		} catch (Throwable th) {
			this.io_wnd_progress.onVisible(!this.io_transaction_manager.isTefOculto() && DalbeTorClient.VISIBLE);
			throw th;
		}
	}

	public final void CartaoIdentificacaoUsuarioSenhaCapturar() throws Exception {
		String ls_dados_especificos = "SENHA MOTORISTA:";
		try {
			PP_GetPin("SENHA MOTORISTA", new int[]{4}, new int[]{12}, new String[]{"SENHA MOTORISTA:"});
		} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException ex) {
			throw new VeSPinpadCompartilhado.VeSPinpadCompartilhadoCanceledByClientException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(18), false));
		}
		this.io_transaction_manager.TransactionGet().ih_nova_senha = this.ih_transacao_informacao_criptografada;
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().ib_senha_digitada = Boolean.TRUE;
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_type = this.in_transacao_cryptograph_mode;
		this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().in_password_encript_index = this.in_transacao_masterkey_dukpt_indice;
		// Serializing and then deserializing yields a deep copy, so the transaction keeps the
		// DUKPT data even after InformationCardHolderErase clears the pinpad's arrays in place.
		this.io_transaction_manager.TransactionGet().ih_dados_criptografia_DUKPT = (byte[][][]) VeSUtil.ByteToObject(VeSUtil.ObjectToByte(this.ih_transacao_chave_criptografica_identificacao));
	}

	// Clears, via reflection, every public field whose name refers to card or transaction data
	protected final void InformationCardHolderErase() {
		// getFields returns only public fields, including inherited ones, so private or protected
		// card data is not cleared here.
		Field[] fields = getClass().getFields();
		int length = fields.length;
		for (int i = 0; i < length; i++) {
			Field lo_field = fields[i];
			if (lo_field.getName().contains("cartao") || lo_field.getName().contains("transacao")) {
				try {
					if (lo_field.getType() == Integer.TYPE) {
						lo_field.set(this, 0);
					} else if (lo_field.getType() == Boolean.TYPE) {
						lo_field.set(this, false);
					} else if (lo_field.getType() == Byte.TYPE) {
						// A byte field is reset to -1, not 0.
						lo_field.set(this, Byte.valueOf((byte) -1));
					} else if (lo_field.getType() == byte[][][].class) {
						// Byte cubes are cleared in place, which nulls the inner arrays; this also
						// affects other holders of the same array reference, and a null field only
						// logs a warning.
						limparArray((byte[][][]) lo_field.get(this));
					} else {
						lo_field.set(this, null);
					}
				} catch (Throwable ex) {
					LOGGER.warn("Erro ao apagar o conteudo do objeto: " + lo_field.getName(), ex);
				}
			}
		}
	}

	/**
	 * Sets every second-level entry to null while keeping the outer arrays; a null array or
	 * sub-array ends the loop and only logs a warning.
	 */
	public static void limparArray(byte[][][] array) {
		try {
			for (int i = 0; i < array.length; i++) {
				for (int j = 0; j < array[i].length; j++) {
					array[i][j] = null;
				}
			}
		} catch (Exception e) {
			LOGGER.warn("Erro ao limpar byte[][][]", e);
		}
	}

	/**
	 * Returns false when an_valor exceeds the highest nonzero contactless limit, card or mobile,
	 * among the matching networks. A null or zero acquirer matches every network.
	 */
	protected Boolean LimiteSuperiorSemContatoVerificar(VeSInteger an_acquirer, VeSDecimal an_valor) {
		boolean lb_retorno = true;
		DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();
		int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();
		// The maximum is not reset between networks, so a limit found for an earlier network also
		// applies to later ones.
		VeSDecimal ld_max_valor = new VeSDecimal(0L);
		for (int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++) {
			if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null && (an_acquirer == null || an_acquirer.compareTo(VeSInteger.ZERO) == 0 || lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_acquirer) == 0)) {
				for (int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++) {
					if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].ib_contactless != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].ib_contactless.booleanValue()) {
						// Limits are only collected when an_valor is non-null; otherwise the
						// maximum stays 0 and the method returns true.
						if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit.compareTo(0L) != 0 && an_valor != null && ld_max_valor.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit) < 0) {
							ld_max_valor = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit;
						}
						if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile != null && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile.compareTo(0L) != 0 && an_valor != null && ld_max_valor.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile) < 0) {
							ld_max_valor = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_contactless_transaction_limit_mobile;
						}
					}
				}
				// A maximum of 0 means no limit is configured, so the amount is allowed.
				if (ld_max_valor.compareTo(0L) > 0 && an_valor != null && an_valor.compareTo(ld_max_valor) > 0) {
					lb_retorno = false;
				}
			}
		}
		return Boolean.valueOf(lb_retorno);
	}

	private final String IndiceAidAbecsGetFormated(DalbeTorValorLojaRedeConfiguracao.Chip ao_chip) {
		// Falls back to the numeric index padded to two digits when the ABECS text index is null
		// or empty.
		return ao_chip.is_aid_index_abecs == null || ao_chip.is_aid_index_abecs.isEmpty() ? VeSNumber.format(ao_chip.in_aid_index, "00") : ao_chip.is_aid_index_abecs;
	}

	public void resetaComunicacao() throws Exception {
		// Closing before reopening resets the pinpad connection.
		PP_Close();
		PP_Open();
	}

	@Override // lib.device.pinpad.VeSPinpadCompartilhado
	protected synchronized byte[] SendReceive(byte[] ah_send_buffer, boolean ab_blocking) throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException {
		try {
			return super.SendReceive(ah_send_buffer, ab_blocking);
		} catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoNoCardException ex) {
			// Clears the pending remove-card request whenever the pinpad reports no card, then
			// rethrows the exception unchanged.
			this.ib_remove_card_request = false;
			throw ex;
		}
	}
}
