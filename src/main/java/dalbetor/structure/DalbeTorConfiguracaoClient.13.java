package dalbetor.structure;

import java.util.ArrayList;
import lib.VeSUtil;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

	public boolean TransacaoPreAutorizacaoCodigoColetaVerificar()
	throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao
			= new DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			// Level 0 holds the per-flow collect flag of each selected BIT, and level 1 holds the
			// per-parameter pre-authorization flag. Both are keyed by network so the combination
			// can resolve them together.
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].codigo_preautorizacao.ib_collect);
		}
		for( int ln_index = 0; ln_index < this.ParametrosIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].is_rede, 1,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].ib_preautorizar);
		}
		// Cash payment accounts add a fixed false vote at level 1 under the Redecard network, so
		// the combination sees that network as not pre-authorizing.
		if( this.ContaPagamentoDinheiro() ) {
			lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
		}
		try {
			Object lo_resultado = lo_combinacao.Result();
			// Anything other than "ignored" counts as collected, so both the mandatory and the
			// optional result return true here.
			boolean lb_coletado = lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
			// A mandatory result leaves the BIT index untouched and does not advance the state.
			// Every other result narrows the BITs to those whose flag matches lb_coletado and then
			// moves to the next state.
			if( lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA ) {
				this.TransacaoPreAutorizacaoCodigoFiltrar(lb_coletado);
			}
			return lb_coletado;
		}
		catch( VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination ) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas na verificação da coleta do campo 'Código da Pré-autorização'.", ao_ex_invalid_combination);
		}
	}

	/**
	 * Keeps only the BIT index entries whose pre-authorization code collect flag equals
	 * ab_coletado, preserving their order. If none match, it throws instead of leaving the
	 * transaction with an empty BIT set.
	 */
	private void TransacaoPreAutorizacaoCodigoFiltrar( boolean ab_coletado )
	throws DalbeTorConfiguracaoPesquisarException {
		ArrayList lo_vt_temp = new ArrayList();

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			if( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].codigo_preautorizacao.ib_collect == ab_coletado ) {
				lo_vt_temp.add(this.BitIndexGet()[ln_index]);
			}
		}
		if( !lo_vt_temp.isEmpty() ) {
			// The new array is sized to the matches first so that toArray fills it in place
			// instead of allocating a different one. The BIT index then holds exactly the
			// surviving rows.
			this.BitIndexSet(new int[lo_vt_temp.size()][]);
			lo_vt_temp.toArray(this.BitIndexGet());
			// Advances only after the BIT index has been replaced, so the next state sees the
			// filtered set.
			this.EstadoProximoIr();
		}
		else {
			throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
		}
	}

	/**
	 * Same flow as the code check, but based on the pre-authorization date collect flag.
	 */
	public boolean TransacaoPreAutorizacaoDataColetaVerificar()
	throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao
			= new DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].data_preautorizacao.ib_collect);
		}
		for( int ln_index = 0; ln_index < this.ParametrosIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].is_rede,
				1, this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].ib_preautorizar);
		}
		if( this.ContaPagamentoDinheiro() ) {
			lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
		}
		try {
			Object lo_resultado = lo_combinacao.Result();
			boolean lb_coletado = lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
			if( lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA ) {
				this.TransacaoPreAutorizacaoDataFiltrar(lb_coletado);
			}
			return lb_coletado;
		}
		catch( VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination ) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do campo 'Data da Pré-autorização'.", ao_ex_invalid_combination);
		}

	}

	/**
	 * Same filter as the code filter, applied to the date collect flag. It throws when no BIT
	 * remains.
	 */
	private void TransacaoPreAutorizacaoDataFiltrar( boolean ab_coletado )
	throws DalbeTorConfiguracaoPesquisarException {
		ArrayList lo_vt_temp = new ArrayList();

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			if( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].data_preautorizacao.ib_collect == ab_coletado ) {
				lo_vt_temp.add(this.BitIndexGet()[ln_index]);
			}
		}
		if( !lo_vt_temp.isEmpty() ) {
			this.BitIndexSet(new int[lo_vt_temp.size()][]);
			lo_vt_temp.toArray(this.BitIndexGet());
			this.EstadoProximoIr();
		}
		else {
			throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
		}
	}

	/**
	 * Same flow as the code check, but based on the pre-authorization value collect flag.
	 */
	public boolean TransacaoPreAutorizacaoValorColetaVerificar()
	throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao
			= new DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].valor_preautorizacao.ib_collect);
		}
		for( int ln_index = 0; ln_index < this.ParametrosIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].is_rede,
				1, this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_index][1]].ib_preautorizar);
		}
		if( this.ContaPagamentoDinheiro() ) {
			lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
		}
		try {
			Object lo_resultado = lo_combinacao.Result();
			boolean lb_coletado = lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
			if( lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA ) {
				this.TransacaoPreAutorizacaoValorFiltrar(lb_coletado);
			}
			return lb_coletado;
		}
		catch( VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination ) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar a coleta do campo 'Valor da Pré-autorização'.", ao_ex_invalid_combination);
		}
	}

	/**
	 * Same filter as the code filter, applied to the value collect flag. It throws when no BIT
	 * remains.
	 */
	private void TransacaoPreAutorizacaoValorFiltrar( boolean ab_coletado )
	throws DalbeTorConfiguracaoPesquisarException {
		ArrayList lo_vt_temp = new ArrayList();

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			if( this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].valor_preautorizacao.ib_collect == ab_coletado ) {
				lo_vt_temp.add(this.BitIndexGet()[ln_index]);
			}
		}
		if( !lo_vt_temp.isEmpty() ) {
			this.BitIndexSet(new int[lo_vt_temp.size()][]);
			lo_vt_temp.toArray(this.BitIndexGet());
			this.EstadoProximoIr();
		}
		else {
			throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
		}
	}

	/**
	 * Returns the latest date among now minus each selected parameter's minimum period for the
	 * transaction type. Because the result starts at now, it only changes if a subtraction yields
	 * a later date, and parameters with a null period are skipped.
	 */
	public VBIDatetime TransacaoDataOriginalMaximaGet()
	throws DalbeTorConfiguracaoPesquisarException {
		VBIDatetime ld_data_atual = new VBIDatetime();
		VBIDatetime ld_data_result = ld_data_atual;

		// Without a transaction or a type, the current date is returned and no exception is
		// raised.
		if( (this.io_transaction != null) && (this.io_transaction.is_tipo != null) ) {
			if( DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction.is_tipo) ) {
				for( int ln_1 = 0;ln_1 < this.ParametrosIndexGet().length; ln_1++ ) {
					if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_1][1]].io_cancelar_periodo_min != null ) {
						VBIDatetime ld_diferenca = ld_data_atual.Subtract(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_1][1]].io_cancelar_periodo_min);
						if( ld_diferenca.compareTo(ld_data_result) > 0 ) {
							ld_data_result = ld_diferenca;
						}
					}
				}
			}
			else if( DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(this.io_transaction.is_tipo) ) {
				for(int ln_2 = 0; ln_2 < this.ParametrosIndexGet().length; ln_2++ ) {
					if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_2][1]].io_reimprimir_periodo_min != null ) {
						VBIDatetime ld_diferenca = ld_data_atual.Subtract(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_2][1]].io_reimprimir_periodo_min);
						if( ld_diferenca.compareTo(ld_data_result) > 0 ) {
							ld_data_result = ld_diferenca;
						}
					}
				}
			}
			else if( DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(this.io_transaction.is_tipo) || DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR.equals(this.io_transaction.is_tipo) || DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_PESQUISAR.equals(this.io_transaction.is_tipo) ) {
				for(int ln_3 = 0; ln_3 < this.ParametrosIndexGet().length; ln_3++ ) {
					if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_3][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_3][1]].io_capturar_periodo_min != null ) {
						VBIDatetime ld_diferenca = ld_data_atual.Subtract(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_3][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_3][1]].io_capturar_periodo_min);
						if( ld_diferenca.compareTo(ld_data_result) > 0 ) {
							ld_data_result = ld_diferenca;
						}
					}
				}
			}
			else if( DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR.equals(this.io_transaction.is_tipo) || DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(this.io_transaction.is_tipo) ) {
				// these types keep the current date
			}
			else {
				// Any other type is rejected rather than falling back to the current date.
				throw new DalbeTorConfiguracaoPesquisarException("Tipo de transação diferente de cancelamento, reimpressão, Transação consultar status rede ou captura");
			}
		}
		return ld_data_result;
	}

	/**
	 * Stored as a dynamic variable for later steps to read, not checked here.
	 */
	public void TransacaoCodigoDalbeTorStatusColetaSet( boolean ab_coletar ) {
		this.io_mp_dynamic_variable.put(DalbeTorConfiguracaoClient.DYNAMIC_VARIABLE_BOOLEAN_CODIGO_DALBETOR_COLLECT, ab_coletar);
	}

	/**
	 * Returns whether the cash value field is collected, meaning any result other than "ignored".
	 * Unlike the pre-authorization checks, it never filters BITs or changes state.
	 */
	public boolean TransacaoDinheiroValorColetaVerificar()
	throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao
			= new DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

		for( int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0,
				this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].valor_dinheiro.ib_collect);
		}
		for( int ln_1 = 0; ln_1 < this.ParametrosIndexGet().length; ln_1++ ) {
			lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_1][1]].is_rede,1 , this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln_1][1]].ib_pagamento_dinheiro);
		}
		// io_transaction is dereferenced without a null check, so this method requires a
		// transaction to be set. A cash product forces a true level 1 vote for the transaction's
		// own network.
		if( DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_DINHEIRO.equals(this.io_transaction.is_transacao_produto) ) {
			lo_combinacao.Add(this.io_transaction.is_rede, 1, Boolean.TRUE);
		}
		try {
			if( lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA ) {
				return true;
			}
			else {
				return false;
			}
		}
		catch( VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination ) {
			throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar a coleta do campo 'Valor em Dinheiro'", ao_ex_invalid_combination);
		}
	}

	/**
	 * Returns the largest of the configured minimums? No: VeSUtil.min is applied, so the result is
	 * the smallest configured minimum. If any selected parameter has a null minimum, the result is
	 * null and the loop stops early; with no selected parameters it is null as well.
	 */
	public VeSDecimal TransacaoDinheiroValorMinimoGet() {
		VeSDecimal ln_valor = null;

		if( this.ParametrosIndexGet().length > 0 ) {
			ln_valor = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].io_pagamento_dinheiro_valor_min;
			for( int ln = 1; (ln < this.ParametrosIndexGet().length) && (ln_valor != null); ln++ ) {
				if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_min != null ) {
					ln_valor = (VeSDecimal) VeSUtil.min(ln_valor,this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_min);
				}
				else {
					ln_valor = null;
				}
			}
		}
		return ln_valor;
	}

	/**
	 * Despite the name, this uses VeSUtil.min like the minimum getter, so the result is the
	 * smallest configured maximum across the selected parameters. A single parameter with no
	 * maximum makes the whole result null, and the loop stops there.
	 */
	public VeSDecimal TransacaoDinheiroValorMaximoGet() {
		VeSDecimal ln_valor = null;

		if( this.ParametrosIndexGet().length > 0 ) {
			ln_valor = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].io_pagamento_dinheiro_valor_max;
			for( int ln = 1; (ln < this.ParametrosIndexGet().length) && (ln_valor != null); ln++ ) {
				if( this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_max != null ) {
					ln_valor = (VeSDecimal) VeSUtil.min(ln_valor,this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_max);
				}
				else {
					ln_valor = null;
				}
			}
		}
		return ln_valor;
	}
}
