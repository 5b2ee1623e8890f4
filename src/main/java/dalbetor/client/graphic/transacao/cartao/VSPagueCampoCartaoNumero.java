/*
 * Handles the card-number field, adding a barcode entry choice to the operator prompt.
 * DadoConsistir validates only when a value exists; otherwise it may call TransacaoLogConsultar
 * for barcode entries. OperacaoPerguntar shows a pinpad message and asks the operator a question.
 * It then acts on the answer: it ends collection, reads the card, lets the operator type, or
 * switches to barcode entry and narrows the datastore's configuration indices.
 */
package dalbetor.client.graphic.transacao.cartao;

import java.util.ArrayList;
import java.util.Set;

import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public final class VSPagueCampoCartaoNumero extends DalbeTorCampoCartaoNumero{

	/**
	 * Answers are compared by reference, so only this exact object selects the barcode branch.
	 */
	protected static final Object OPCAO_CODIGO_BARRA = "Ler QrCode";

	public VSPagueCampoCartaoNumero() {
		super(160, 11, 19);
	}


	@Override
	public final void DadoConsistir() throws
			DalbeTorNoFocusChangeSign, DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		if (FixedValueGet() != null || getTextTrim().length() > 0) {
			super.DadoConsistir();
		} else {
			// An empty field triggers a log lookup only for a barcode card entry (original or
			// current). It also needs either a pending problem or a true result from
			// UniqueAcquirer for the given network constant. The problem is cleared first.
			if (io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null
					&& ("Código de Barras".equals(io_transaction_manager.TransactionGet()
					.TransacaoCartaoGet().is_entrada_original)
					|| "Código de Barras".equals(io_transaction_manager.TransactionGet()
					.TransacaoCartaoGet().is_entrada))
					&& (io_transaction_manager.TransactionGet().io_problem != null
					|| io_transaction_manager.io_datastore.UniqueAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_CIELO))) {
				io_transaction_manager.TransactionGet().io_problem = null;
				TransacaoLogConsultar();
			}
		}
	}

	@Override
	protected final void OperacaoPerguntar() {
		Object lo_resposta;
		Set<String> lo_st_cartao_entrada = null;
		try {
			// Apresenta Mensagem no PINPAD
			MensagemPinpadApresentar(null);
			// If the pinpad message throws, the snapshot stays null and the wider option list
			// below is offered.
			lo_st_cartao_entrada = io_st_cartao_entrada;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The yes/no form is used only when the entry modes exclude both typed and barcode input.
		if (lo_st_cartao_entrada != null && !lo_st_cartao_entrada.contains("Digitado")
				&& !lo_st_cartao_entrada.contains("Código de Barras")) {
			VBIMensagem lo_mensagem_operador = new VBIMensagem(VBIWindowMessage.QUESTION,
					VBIWindowMessage.YES_NO_OPTIONS);
			lo_mensagem_operador.setMensagem(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
					DalbeTorMessageOld.MessageGet(14), false));
			lo_mensagem_operador.setOpcaoPadrao(VBIWindowMessage.YES_OPTION);
			lo_resposta = mensagemOperador(lo_mensagem_operador);
		} else {
			VBIMensagem lo_mensagem_operador = new VBIMensagem(VBIWindowMessage.QUESTION,
					io_st_cartao_entrada != null && io_st_cartao_entrada.contains("Código de Barras") ?
							new Object[] { VBIWindowMessage.YES_OPTION, VBIWindowMessage.NO_OPTION, OPCAO_CODIGO_BARRA, OPCAO_DIGITAR } :
							new Object[] { VBIWindowMessage.YES_OPTION, VBIWindowMessage.NO_OPTION, OPCAO_DIGITAR });
			lo_mensagem_operador.setMensagem(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
					DalbeTorMessageOld.MessageGet(27), false));
			lo_mensagem_operador.setOpcaoPadrao(VBIWindowMessage.YES_OPTION);
			lo_resposta = mensagemOperador(lo_mensagem_operador);
		}
		if (lo_resposta == VBIWindowMessage.YES_OPTION) {
			if (io_transaction_manager.io_client.PinpadGet() != null) {
				io_transaction_manager.io_client.PinpadGet().Abort();
			}
			ColetaEncerrar();
		} else if (lo_resposta == VBIWindowMessage.NO_OPTION) {
			if (io_transaction_manager.io_client.PinpadGet() != null) {
				// Card reading is retried only when a pinpad exists; otherwise message 20 is shown
				// and collection ends.
				ib_cartao_ler = true;
				AcaoVerificar();
			} else {
				ExcecaoApresentar(io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(
						DalbeTorMessageOld.MessageGet(20), false), null);
				ColetaEncerrar();
			}
		} else if (lo_resposta == OPCAO_CONTINUAR) {
			ib_opcao_continuar = true;
			AcaoContinuarVerificar();
		} else if (lo_resposta == OPCAO_DIGITAR) {
			this.setFocusable(true);
			ib_cartao_ler = false;
			requestFocus();
		} else if (lo_resposta == OPCAO_CODIGO_BARRA) {
			this.setFocusable(false);
			ParametersGet().TransacaoCartaoGet().is_entrada = "Código de Barras";
			ib_cartao_ler = false;
			try {
				DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
				int[][] ln_bit_index = io_transaction_manager.io_datastore.BitIndexGet();
				ArrayList lo_vt_temp = new ArrayList();
				// Each pair in the bit index is parameter position then bit position. Pairs whose
				// configured card entry is barcode are kept. For example, {0,2} and {1,5} with
				// only {1,5} set to barcode leaves one pair.
				for (int ln_index = 0; ln_index < ln_bit_index.length; ln_index++) {
					if (lo_cfg_data.io_cfg_parametro[ln_bit_index[ln_index][0]].
							io_valor_loja_bits[ln_bit_index[ln_index][1]].is_cartao_entrada != null
							&& lo_cfg_data.io_cfg_parametro[ln_bit_index[ln_index][0]].
							io_valor_loja_bits[ln_bit_index[ln_index][1]].is_cartao_entrada.equals("Código de Barras")) {
						lo_vt_temp.add(ln_bit_index[ln_index]);
					}
				}
				// With no barcode pair, the current indices are left unchanged.
				if (!lo_vt_temp.isEmpty()) {
					io_transaction_manager.DatastoreGet().BitsIndexSet(lo_vt_temp);
					io_transaction_manager.DatastoreGet().IndexOrganizar();
				}
			} catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {
				LOGGER.info("Problema ao organizar os indices.", ex);
			} finally {
				// Focus moves on even after an index error, and a pending problem ends collection.
				this.transferFocus();
				if (ParametersGet().io_problem != null) {
					ColetaEncerrar();
				}
			}
		}
	}

}
