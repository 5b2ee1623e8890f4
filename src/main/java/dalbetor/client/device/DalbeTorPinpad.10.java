package dalbetor.client.device;
import java.util.ArrayList;
import java.util.List;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public class DalbeTorPinpad extends VeSPinpadCompartilhado {

	protected DalbeTorClientTransactionManager io_transaction_manager;

	/**
	 * booleano que verifica se durante a operação de processar dados do cartão pelo pinpad é recebido requisição para
	 * remover o cartão.
	 */
	public boolean ib_remove_card_request = false;

	/**
	 * For a contactless read, returns the EMV acquirer of the first prioritized network that
	 * accepts contactless input, and records that network on the transaction when it differs from
	 * the one read; for any other entry mode, returns the acquirer as received.
	 */
	private VeSInteger verificaAdquirenteInterfaceNFCDisponivel(VeSInteger an_acquirer, DalbeTorTransacao.TransacaoCartao transacaoCartao) {
		// só deve realizar a verificação se o cartão vier por aproximação
		if(!"Contactless".equals(transacaoCartao.is_entrada)) {
			return an_acquirer;
		}

		int[] ln_rede_index = io_transaction_manager.DatastoreGet().RedeIndexGet();
		DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet();

		// a NFC deve estar habilitada
		VeSInteger[] prioridadeEMV = this.AcquirerEMVIdentifyListGet();
		int rede_prioridade = 0;
		String rede = null;

		// Only when the acquirer read from the card is the first entry of the EMV priority list is
		// the contactless check done; any other acquirer is returned unchanged.
		if(prioridadeEMV[0].compareTo(an_acquirer) == 0) {
			// Networks without an EMV identification or a priority are skipped and do not advance
			// the counter, so the counter only follows networks that hold a place in the priority
			// list.
			for (int i = 0; i < ln_rede_index.length; i++) {

				DalbeTorValorLojaRedeConfiguracao redeConfiguracao = lo_cfg_data.io_cfg_parametro[ln_rede_index[i]].io_valor_loja_rede;

				if (redeConfiguracao.io_configuracao.in_emv_identificacao != null && redeConfiguracao.in_prioridade != null) {
					if (redeConfiguracao.io_configuracao.ib_entrada_contactless != null && redeConfiguracao.io_configuracao.ib_entrada_contactless) {
						rede = redeConfiguracao.is_rede;
						break;
					} else {
						rede_prioridade++;
					}
				}
			}
			// rede_prioridade counts the configured networks passed over before the first one with
			// contactless input. Example: if the first two configured networks lack contactless
			// and the third has it, the value is 2 and prioridadeEMV[2] is returned. If no network
			// has contactless, rede stays null, and when the acquirer changes the transaction
			// network is also set to null.
			if (an_acquirer.compareTo(prioridadeEMV[rede_prioridade]) != 0) {
				io_transaction_manager.TransactionGet().is_rede = rede;
				LOGGER.info("Ao realizar a leitura pelo EMV( " + an_acquirer + " ) identificou que o próximo da prioridade será lido EMV( " + prioridadeEMV[rede_prioridade] + " ).");
			}
			return prioridadeEMV[rede_prioridade];
		}
		return an_acquirer;
	}

	/**
	 * Sets the card acquirer and register index from the routing rules, and the network name and
	 * version on the transaction, only when no network is already chosen.
	 */
	private final void PrioridadeVSPagueIdentificar() throws Exception {

		// verificar se possui priorizacao de rede para o VSPague
		if (this.io_transaction_manager.TransactionGet().is_rede == null) {

			// With lowest-fee network selection on, card routing is left untouched here.
			if ((this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().ib_rede_menor_taxa != null)
					&& (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().ib_rede_menor_taxa))
				// foi ativado a validacao de menor taxa
				return;

			// A null result keeps the acquirer and register index already read from the card.
			String[] ls_cartao_prior = this.CartaoRoteamentoIdentificar(this.is_cartao_numero,
					this.in_cartao_rede_adquirente.intValue(),
					this.in_cartao_registro_indice.intValue());

			if (ls_cartao_prior != null) {

				this.in_cartao_rede_adquirente = new VeSInteger(ls_cartao_prior[0]);
				this.in_cartao_registro_indice = new VeSInteger(ls_cartao_prior[1]);
			}

			// With layout 1 the transaction network is left unset here even after routing.
			if (this.io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() != 1) {

				// pegar o nome da rede
				String redeVersao[] = this
						.getAquirerNameVersion(this.in_cartao_rede_adquirente, this.in_cartao_registro_indice);
				this.io_transaction_manager.TransactionGet().is_rede = redeVersao[0];

				this.io_transaction_manager.TransactionGet().is_rede_versao = redeVersao[1];
			}
		}
	}

	/**
	 * True only for contactless multiple-card, contactless communication and dumb-card errors.
	 */
	private final boolean ErroLeituraVerificar(Exception ao_exception) {
		if (!(ao_exception instanceof VeSPinpadCompartilhadoCardContactlessMultipleException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardContactlessCommunicationErrorException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardDumbException))
			return false;

		return true;
	}

	/**
	 * True when the exception is any of the listed card, SAM or fallback errors, which are grouped
	 * as insertion failures.
	 */
	private final boolean ErroInsercaoVerificar(Exception ao_exception) {
		return !(!(ao_exception instanceof VeSPinpadCompartilhadoCardErrorException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardDumbException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoSamErrorException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoErrorFallBackException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardApplicationUnauthorizedException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardApplicationUnavailableException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardBlockedException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardExpiredException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardInvalidatedException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardLimitExceededException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardNoBalanceException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardInvalidException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardStructureErrorException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardUnauthorizedException)
				&& !(ao_exception instanceof VeSPinpadCompartilhadoCardProblemException));
	}

	private final boolean VendaTarjaVerificar() throws Exception {

		return io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Magn\u00e9tico");
	}

	/**
	 * Maps the card type to the application code: 2 for debit, 1 for credit, null for anything
	 * else.
	 */
	private final VeSInteger TipoAplicacaoGet(DalbeTorTransacao.TransacaoCartao ao_cartao) {

		return DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(ao_cartao.is_tipo)
				? new VeSInteger(2L) : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(ao_cartao.is_tipo) ? new VeSInteger(1L) : null;
	}

	private final boolean VendaChipVerificar() throws Exception {

		return io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Circuito Integrado");
	}

	/**
	 * Returns 2 for debit, 1 for credit and 99 when the type is unknown. A type already on the
	 * transaction card wins; otherwise the first configured card type is used, and an empty
	 * configuration gives 99.
	 */
	protected final VeSInteger TipoAplicacaoPreSelecionar() {

		VeSInteger ln_tipo_aplicacao = new VeSInteger(99L);

		DalbeTorTransacao.TransacaoCartao lo_transacao_catao = io_transaction_manager.TransactionGet().TransacaoCartaoGet();

		if (lo_transacao_catao != null && lo_transacao_catao.is_tipo != null) {
			// transação cartão inicializado anteriormente

			ln_tipo_aplicacao = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(lo_transacao_catao.is_tipo)
					? new VeSInteger(2L) : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(lo_transacao_catao.is_tipo)
					? new VeSInteger(1L) : new VeSInteger(99L);
		} else {

			List<String> ls_arl_tipo_aplicacao = TransacaoTipoCartaoColetaVerificar();
			if (ls_arl_tipo_aplicacao.size() >= 1) {

				ln_tipo_aplicacao = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(ls_arl_tipo_aplicacao.get(0))
						? new VeSInteger(2L) : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(ls_arl_tipo_aplicacao.get(0))
						? new VeSInteger(1L) : new VeSInteger(99L);
			}
		}
		return ln_tipo_aplicacao;
	}

	/**
	 * Lists the distinct card types from the configured bit entries, in the order they are first
	 * seen; null types are skipped.
	 */
	protected final List<String> TransacaoTipoCartaoColetaVerificar() {

		DalbeTorConfiguracaoPesquisar lo_cfg_pesquisar = io_transaction_manager.DatastoreGet();

		int[][] ln_bits_index = lo_cfg_pesquisar.BitIndexGet();
		List<String> lo_arl_tipo_cartao = new ArrayList<>();
		String ls_tipo_cartao;

		for (int ln_index = 0; ln_index < ln_bits_index.length; ln_index++) {
			ls_tipo_cartao = lo_cfg_pesquisar.ConfiguracaoDataGet().io_cfg_parametro[ln_bits_index[ln_index][0]].io_valor_loja_bits[ln_bits_index[ln_index][1]].is_tipo_cartao;

			if (ls_tipo_cartao != null && !lo_arl_tipo_cartao.contains(ls_tipo_cartao)) {
				lo_arl_tipo_cartao.add(ls_tipo_cartao);
			}
		}
		return lo_arl_tipo_cartao;
	}


	/**
	 * Chip kinds mark the card for removal at the end of processing. Contactless and magnetic
	 * entries do not, and unrecognized card kinds leave the entry mode unchanged.
	 */
	private final void CartaoEntradaSet() {

		DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = io_transaction_manager.TransactionGet().TransacaoCartaoGet();
		if (this.in_cartao_tipo == CARTAO_TIPO_EASY_ENTRY
				|| this.in_cartao_tipo == CARTAO_TIPO_EMV
				|| this.in_cartao_tipo == CARTAO_TIPO_TIBC_V1
				|| this.in_cartao_tipo == CARTAO_TIPO_TIBC_V3) {

			lo_transacao_cartao.is_entrada = "Circuito Integrado";
			this.ib_remove_card_request = true;
		} else if (this.in_cartao_tipo == CARTAO_TIPO_EMV_CONTACTLESS
				|| this.in_cartao_tipo == CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) {

			lo_transacao_cartao.is_entrada = "Contactless";
		} else if (this.in_cartao_tipo == CARTAO_TIPO_MAGNETIC) {
			lo_transacao_cartao.is_entrada = "Magn\u00e9tico";
		}
	}

	/**
	 * Builds entries of the form two-digit acquirer code plus the formatted AID index. For
	 * contactless, only AIDs flagged for contactless are included.
	 */
	private final String[] EMVListaMontar(final VeSInteger an_rede_emv, VeSInteger an_tipo_aplicacao, Boolean ab_aid_especial,
										  boolean ab_contactless) {

		List<DalbeTorValorLojaRedeConfiguracao.Chip> lo_lst_chip = null;
		List<String> lo_lst_rede_aid = new ArrayList<>();
		final String ZERO = "00";

		try {
			lo_lst_chip = this.io_transaction_manager.DatastoreGet()
					.ChipConfiguracaoMontar(this.io_transaction_manager.DatastoreGet().getAidsPrimeiraLeituraPinpad(),
							an_rede_emv, an_tipo_aplicacao, ab_aid_especial);

			for (DalbeTorValorLojaRedeConfiguracao.Chip lo_chip : lo_lst_chip) {
				if(ab_contactless && lo_chip.ib_contactless != null && lo_chip.ib_contactless) {
					// por aproximação, somente os AIDs habilitados para contactless
					lo_lst_rede_aid.add(VeSNumber.format(an_rede_emv, ZERO) + this.IndiceAidAbecsGetFormated(lo_chip));
				} else if(!ab_contactless) {
					lo_lst_rede_aid.add(VeSNumber.format(an_rede_emv, ZERO) + this.IndiceAidAbecsGetFormated(lo_chip));
				}
			}
		} catch(Exception ex) {
			LOGGER.error("error na leitura do pinpad", ex);
		}

		// Null, not an empty array, when no AID qualifies.
		return lo_lst_rede_aid.size() > 0 ? lo_lst_rede_aid.toArray(new String[lo_lst_rede_aid.size()]) : null;
	}

}
