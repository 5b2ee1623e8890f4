package dalbetor.structure;
import java.util.Map;
import lib.VeSUtil;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {
	
	public byte[] TransacaoTagOpcionalContactlessGet(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		// The network index is a position in RedeIndexGet(), not a configuration index, so it is
		// translated first. The AID index is a PIN-pad AID number, which AIDIndexToArrayIndex
		// turns into a chip array slot; that call throws if the network has no such AID. A missing
		// tag list gives null rather than an error, and a present one is hex text decoded into
		// bytes.
		String ls_tag_optional_contactless = io_cfg_data.io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].getTagsOpcionaisContactless();
		return (ls_tag_optional_contactless == null ? null : VeSUtil.HexaToByte(ls_tag_optional_contactless.getBytes()));
	}
	
	/**
	 * Returns true only when all three biased random selection values are present for the chip. At
	 * least one of them must also be zero or more. If any value is null, the answer is false even
	 * when the others are set.
	 */
	public boolean PPGerenciamentoRiscoEMVFazer(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorValorLojaRedeConfiguracao.Chip lo_chip = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)];
		if (lo_chip.in_biased_random_selection_target_percent_max != null && lo_chip.in_biased_random_selection_target_percent != null && lo_chip.in_biased_random_selection_threshold_amount != null && (lo_chip.in_biased_random_selection_target_percent_max.compareTo(VeSInteger.ZERO) >= 0 || lo_chip.in_biased_random_selection_target_percent.compareTo(VeSInteger.ZERO) >= 0 || lo_chip.in_biased_random_selection_threshold_amount.compareTo(VeSDecimal.ZERO) >= 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The first parameter here is already a configuration index, so callers pass
	 * RedeIndexGet()[...]. The result is the chip array slot, not the AID number.
	 */
	public int AIDIndexToArrayIndex(int an_rede_index, int an_pinpad_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		int ln_return = 0;
		// Linear search that skips empty chip slots. If two chips share an AID index, the first
		// one wins.
		for (ln_return = 0; ln_return < this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip.length && (this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip[ln_return] == null || this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip[ln_return].in_aid_index.intValue() != an_pinpad_parametros_aid_index); ln_return++);
		// The loop ends at the array length only when no chip matched, so that case is turned into
		// a configuration exception rather than an index error.
		if (ln_return >= this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_chip.length) {
			throw new DalbeTorConfiguracaoPesquisarException("Produto selecionado no PIN-Pad não está cadastrado/habilitado para a rede " + this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.is_rede);
		}
		return ln_return;
	}
	
	public VeSDecimal TerminalFloorLimitGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		// The domestic limit is used when the country code matches the network, or when the
		// network has none. Otherwise the international limit is used. Whichever field is picked
		// must be filled in; there is no fallback to the other one.
		VeSDecimal ln_terminal_floor_limit = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_terminal_floor_limit : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_terminal_floor_limit_international);
		if (ln_terminal_floor_limit == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o terminal floor limit");
		}
		return ln_terminal_floor_limit;
	}
	
	// A network without a configured country code is treated as matching the issuer.
	public boolean TerminalCountryCodeEqualsIssuer(int an_rede_index, int an_country_code) {
		// Any configured country code that differs from the one given selects the international
		// values in the getters below.
		if (this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_configuracao.in_pais_codigo != null && (this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_configuracao.in_pais_codigo == null || this.ConfiguracaoDataGet().io_cfg_parametro[an_rede_index].io_valor_loja_rede.io_configuracao.in_pais_codigo.intValue() != an_country_code)) {
			return false;
		}
		return true;
	}
	
	public VeSInteger TargetPercentageForBiasedRandomGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		// Same rule as the floor limit: domestic or international by country, and a null in the
		// chosen field throws.
		VeSInteger ln_biased_random_selection_target_percent = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_target_percent : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_target_percent_international);
		if (ln_biased_random_selection_target_percent == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o percentual for biased");
		}
		return ln_biased_random_selection_target_percent;
	}
	
	public VeSDecimal ThresholdValueForBiasedRandomSelectGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		VeSDecimal ln_biased_random_selection_threshold_amount = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_threshold_amount : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_threshold_amount_international);
		if (ln_biased_random_selection_threshold_amount == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o valor mínimo para o calculo da seleção aleatória");
		}
		return ln_biased_random_selection_threshold_amount;
	}
	
	public VeSInteger TargetPercentageMaximumForBiasedRandomGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		VeSInteger ln_biased_random_selection_target_percent_max = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_target_percent_max : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_biased_random_selection_target_percent_max_international);
		if (ln_biased_random_selection_target_percent_max == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o percentual for biased máximo");
		}
		return ln_biased_random_selection_target_percent_max;
	}
	
	public Boolean TransacaoTagsOptionalContactlessHabilitado(int an_rede_index) {
		// A flag that was never set counts as disabled.
		if (this.io_cfg_data.io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_configuracao.isEnableTagOpcionalContactless() == null || !this.io_cfg_data.io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_configuracao.isEnableTagOpcionalContactless()) {
			return false;
		}
		return true;
	}
	
	public byte[] TransacaoTagMandatoriaGet(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		// Hex text is decoded to bytes. A missing list gives null, which the caller must handle.
		String ls_tags_mandatory = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].is_tags_mandatory;
		return (ls_tags_mandatory == null ? null : VeSUtil.HexaToByte(ls_tags_mandatory.getBytes()));
	}
	
	public byte[] TransacaoTagOpcionalGet(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		String ls_tag_optional = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].is_tags_optional;
		return (ls_tag_optional == null ? null : VeSUtil.HexaToByte(ls_tag_optional.getBytes()));
	}
	
	public VeSDecimal ContactlessTerminalFloorLimitGet(int an_rede_index, int an_parametros_aid_index, int an_country_code) throws DalbeTorConfiguracaoPesquisarException {
		VeSDecimal ln_terminal_floor_limit = (this.TerminalCountryCodeEqualsIssuer(this.RedeIndexGet()[an_rede_index], an_country_code) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_contactless_terminal_floor_limit : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].in_contactless_terminal_floor_limit_international);
		if (ln_terminal_floor_limit == null) {
			throw new DalbeTorConfiguracaoPesquisarException("Não esta informado o terminal floor limit");
		}
		return ln_terminal_floor_limit;
	}
	
	public byte[] TransacaoContactlessTagMandatoriaGet(int an_rede_index, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		String ls_tags_mandatory = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[an_rede_index]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[an_rede_index], an_parametros_aid_index)].is_tags_mandatory_contactless;
		return (ls_tags_mandatory == null ? null : VeSUtil.HexaToByte(ls_tags_mandatory.getBytes()));
	}
	
	/**
	 * The first active network, RedeIndexGet()[0], is always used, whatever network the card
	 * chose. Unlike the tag getters above, the string's own bytes are returned without hex
	 * decoding. The flag picks the online-capable or offline tag list.
	 */
	public byte[] PPFinishTagsGet(boolean ab_host_comunication, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		String ls_tags_finish = (ab_host_comunication ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[0], an_parametros_aid_index)].is_tags_finish_enable_to_go_online : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[0], an_parametros_aid_index)].is_tags_finish_unable_to_go_online);
		return (ls_tags_finish != null ? ls_tags_finish.getBytes() : null);
	}
	
	public byte[] PPFinishContactlessTagsGet(boolean ab_host_comunication, int an_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		// Same as PPFinishTagsGet, but reading the contactless finish tag lists.
		String ls_tags_finish = (ab_host_comunication ? this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[0], an_parametros_aid_index)].is_tags_finish_enable_to_go_online_contactless : this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.io_chip[this.AIDIndexToArrayIndex(this.RedeIndexGet()[0], an_parametros_aid_index)].is_tags_finish_unable_to_go_online_contactless);
		return (ls_tags_finish != null ? ls_tags_finish.getBytes() : null);
	}
	
	private int EMVIndexToNet(int an_pinpad_rede_index) throws DalbeTorConfiguracaoPesquisarException {
		int ln_rede = 0;
		// Returns the configuration index of the first active network whose EMV identification
		// matches. The AID is not checked here, and networks without an identification are
		// skipped.
		for (ln_rede = 0; ln_rede < this.RedeIndexGet().length && (this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() != an_pinpad_rede_index); ln_rede++);
		if (ln_rede >= this.RedeIndexGet().length) {
			throw new DalbeTorConfiguracaoPesquisarException("Produto selecionado no PIN-Pad não está cadastrado/habilitado para as redes ativas no momento");
		}
		return this.RedeIndexGet()[ln_rede];
	}
	
	/**
	 * Returns the first active network whose EMV identification matches and that also has a chip
	 * for the given AID. A network with the right identification but without the AID is passed
	 * over, so a later network can still match.
	 */
	public int EMVIndexToNet(int an_pinpad_rede_index, int an_pinpad_parametros_aid_index) throws DalbeTorConfiguracaoPesquisarException {
		int ln_rede;
		redes: for (ln_rede = 0; ln_rede < this.RedeIndexGet().length; ln_rede++) {
			if (this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue() != an_pinpad_rede_index) {
				continue redes;
			}
			for (int ln_chip = 0; ln_chip < this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++) {
				if (this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_chip[ln_chip] != null && this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_aid_index.intValue() == an_pinpad_parametros_aid_index) {
					// The labeled break leaves ln_rede at the matching position. If nothing
					// matches, the outer loop runs out and ln_rede equals the length, which the
					// check below catches.
					break redes;
				}
			}
		}
		if (ln_rede >= this.RedeIndexGet().length) {
			throw new DalbeTorConfiguracaoPesquisarException("Produto selecionado no PIN-Pad não está cadastrado/habilitado para as redes ativas no momento");
		}
		return this.RedeIndexGet()[ln_rede];
	}
	
	public void CartaoNumeroFiltrar(String as_cartao_numero) throws DalbeTorConfiguracaoPesquisarException {
		// Card-number filtering happens only when best-rate selection is off.
		this.CartaoNumeroFiltrar(as_cartao_numero, !this.MelhorTaxaHabilitar());
	}
	
	public void CartaoNumeroFiltrar(String as_cartao_numero, boolean ab_filtrar) throws DalbeTorConfiguracaoPesquisarException {
		if (ab_filtrar) {
			// With no card number, nothing is filtered and the state does not advance.
			boolean lb_coletado = as_cartao_numero != null;
			if (lb_coletado) {
				this.BINFiltrar(as_cartao_numero);
				// Always called with true here, so only flows that collect the card number are
				// kept.
				this.CartaoNumeroBitsFiltrar(lb_coletado);
			}
		}
	}
	
	public void CartaoNumeroBitsFiltrar(final boolean ab_coletado) throws DalbeTorConfiguracaoPesquisarException {
		this.io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() {
			protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables) throws DalbeTorConfiguracaoPesquisarException {
				// During an administrative cancellation, AMEX flows are kept whatever their
				// collect flag.
				if (DalbeTorConfiguracaoClient.this.TransacaoGet().is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR) && DalbeTorConfiguracaoClient.this.ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_AMEX)) {
					return;
				}
				// Drops every flow whose card-number collect setting differs from the requested
				// one.
				if (DalbeTorConfiguracaoClient.this.ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].io_fluxos[an_index[2]].cartao_numero.ib_collect != ab_coletado) {
					this.IndexDrop();
				}
			}
		}, true);
		// The filtered indexes are committed before moving to the next state, so that state sees
		// only the surviving flows. A failure in either step is replaced by the network-specific
		// text of message 53, and the original exception detail is lost.
		try {
			this.io_bits_index_manager.Commit(true);
			this.EstadoProximoIr();
		} catch (DalbeTorConfiguracaoPesquisarException ao_ex_configuracao_pesquisar) {
			throw new DalbeTorConfiguracaoPesquisarException(this.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(53), false));
		}
	}
}
