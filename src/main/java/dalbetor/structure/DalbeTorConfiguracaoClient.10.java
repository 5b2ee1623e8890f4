package dalbetor.structure;

import java.util.ArrayList;
import dalbetor.common.DalbeTorUtil;

/**
 * Filters the payment forms available for the current transaction, maps card-specific
 * names to generic ones, and collects the matching parameter and bit indexes.
 */
public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {
	/**
	 * Returns the selected form, possibly mapped to its generic name, only when it is the same
	 * reference as an entry of is_formas_pagamentos (== is used, not equals); otherwise returns
	 * null and touches no index table. The available forms are loaded once, on the first call,
	 * when is_formas_pagamentos is null.
	 */
	public Object TransacaoPagamentoFormaFiltrar(Object ao_pagamento_forma) throws IllegalArgumentException, DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		// declaração de variáveis
		ArrayList	lo_vt_bin					= new ArrayList();
		// Holds the {parameter, bit} index pairs whose is_pagamento equals the mapped form; an
		// empty list ends a non-cancel transaction with an exception, whatever the payment kind.
		ArrayList	lo_vt_bit					= new ArrayList();
		// Set inside the loop, which also ends the loop, so at most one matching form is processed
		// per call.
		Object		lo_pagamento_forma	= null;

		// busca as formas de pagamento disponíveis
		if (is_formas_pagamentos == null) TransacaoPagamentoFormaDisponivelGet();

		// interage pelas formas de pagamento disponíveis
		for (int ln = 0; ln < is_formas_pagamentos.length && lo_pagamento_forma == null; ln++) {
			// analisa a forma de pagamento selecionada
			if (is_formas_pagamentos[ln] == ao_pagamento_forma) {
				// verifica se há um cartão na transação		
				if (io_transaction.TransacaoCartaoGet() != null) {
					// analisa se contém o adquirente cielo
					if (ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO) && DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[0][0]].io_valor_loja_parametro[ParametrosIndexGet()[0][1]].is_cartao_tipo)) {
						// reajusta a forma de pagamento selecionada
						if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO;
						else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA;
						else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO;
					} // if
					// analisa se contém o adquirente cielo
					else if (ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)	&& DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[0][0]].io_valor_loja_parametro[ParametrosIndexGet()[0][1]].is_cartao_tipo)) {
						// reajusta a forma de pagamento selecionada
						if (DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA;
						else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_ADM_VISANET.equals(ao_pagamento_forma.toString()) || DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_LOJA_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO;
						else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO_VISANET.equals(ao_pagamento_forma.toString()))
							ao_pagamento_forma = DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO;
					} // else
				} // if

				// resgata a forma de pagamento selecionada
				lo_pagamento_forma = ao_pagamento_forma;

				// interage pelos bits disponíveis
				for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
					// verifica se há equivalência
					if (lo_pagamento_forma.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_pagamento)) {
						// armazena o bit disponível
						lo_vt_bit.add(BitIndexGet()[ln_index]);
					} // if
				} // for

				// verifica o tipo da transação
				if (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo)) {
					// verifica se há algum bit para o formato de transação
					if (!lo_vt_bit.isEmpty()) {
						// verifica se não é pagamento em dinheiro
						if (!ContaPagamentoDinheiro()) {
							// verifica se foi selecionado pagamento à vista
							if (DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(ao_pagamento_forma.toString())) {
								// interage pelos parâmetros disponíveis
								for (int ln_2 = 0; ln_2 < ParametrosIndexGet().length; ln_2++) {
									// verifica se há parâmetro válido
									if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_a_vista == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_a_vista) {
										// armazena o parâmetro válido
										lo_vt_bin.add(ParametrosIndexGet()[ln_2]);
									} // if
								} // for
							} // if
							// verifica se foi selecionado pagamento pre-datado
							else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO.equals(ao_pagamento_forma)) {
								// interage pelos parâmetros disponíveis
								for (int ln_2 = 0; ln_2 < ParametrosIndexGet().length; ln_2++) {
									// verifica se há parâmetro válido
									if ((!DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_predatado == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_predatado) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_predatar == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_predatar)) {
										// armazena o parâmetro válido
										lo_vt_bin.add(ParametrosIndexGet()[ln_2]);
									} // if
								} // for
							} // else if
							// verifica se foi selecionado pagamento parcelado
							else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ao_pagamento_forma)) {
								// interage pelos parâmetros disponíveis
								for (int ln_2 = 0; ln_2 < ParametrosIndexGet().length; ln_2++) {
									// verifica se há parâmetro válido
									if ((DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar) || DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar)) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_parcelado_loja == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_parcelado_loja) || (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros) || DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar)) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_parcelado_adm == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_parcelado_adm)) {
										// armazena o parâmetro válido
										lo_vt_bin.add(ParametrosIndexGet()[ln_2]);
									} // if
								} // for
							} // else if
							// verifica se foi selecionado pagamento crediário
							else if (DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO.equals(ao_pagamento_forma)) {
								// interage pelos parâmetros disponíveis
								for (int ln_2 = 0; ln_2 < ParametrosIndexGet().length; ln_2++) {
									// verifica se há parâmetro válido
									if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].is_cartao_tipo) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_crediario == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_2][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_2][1]].ib_crediario)) {
										// armazena o parâmetro válido
										lo_vt_bin.add(ParametrosIndexGet()[ln_2]);
									} // if
								} // for
							} // else if

							// verifica se há parâmetros disponíveis
							if (!lo_vt_bin.isEmpty()) {
								// atualiza a variável de parâmetros disponíveis
								ParametrosIndexSet(new int[lo_vt_bin.size()][]);
								// toArray fills the array passed in because its length equals the
								// list size; the rows are the original int[] pairs, so the new
								// index table shares them rather than copying.
								lo_vt_bin.toArray(ParametrosIndexGet());
							} // if
							else {
								// verifica se o uso de parâmetros é obrigatório
								if (getParametroUsar()) throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Não há PARÂMETROs para continuar a transação.");
							} // else

							// atualiza as informações do bits disponíveis para a transação
							BitIndexSet(new int[lo_vt_bit.size()][]);
							// BitIndexGet is replaced only after every read of the old bit table
							// in the loop above is done; resizing it earlier would change the
							// indexes the match loop walks.
							lo_vt_bit.toArray(BitIndexGet());

							// The state advances only when at least one bit matched and the
							// payment is not cash; with cash the bit and parameter tables stay as
							// they were and no state change happens here.
							EstadoProximoIr();
						} // if
					} // if
					else
						throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
				}
				else if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo)) {
					// verifica se há algum bit para o formato de transação
					if (!lo_vt_bit.isEmpty()) {
						// atualiza as informações do bits disponíveis para a transação
						BitIndexSet(new int[lo_vt_bit.size()][]);
						// For a cancel transaction only the bits are narrowed; the parameter index
						// table is left untouched, since no parameter filtering applies to
						// cancelling.
						lo_vt_bit.toArray(BitIndexGet());

						// Reached only with a non-empty bit list; an empty one throws instead, so
						// a cancel never advances state without a matching bit.
						EstadoProximoIr();
					} // if
					else
						throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
				} // else if
			} // if
		} // for

		// Null when the given form was not among the available ones; callers must check for it
		// before using the result.
		return lo_pagamento_forma;
	} // TransacaoPagamentoFormaFiltrar
} // DalbeTorConfiguracaoClient
