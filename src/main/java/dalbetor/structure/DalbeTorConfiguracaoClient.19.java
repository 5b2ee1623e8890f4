package dalbetor.structure;

import java.util.ArrayList;
import java.util.Map;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VBIDatetime;
import lib.type.VeSInteger;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.common.DalbeTorUtil;

/**
 * Client-side filtering steps of the configuration search: each step narrows the candidate BIT or
 * parameter indices to the entries matching the card and transaction data, then advances the
 * search state.
 */
public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
	/**
	 * A given first-installment date keeps BITs whose flow collects that date. A null date keeps
	 * those that do not collect it.
	 */
	public void TransacaoPrimeiraParcelaFiltrar(
		VBIDatetime ad_primeira_parcela
	) throws DalbeTorConfiguracaoPesquisarException {
		boolean
			lb_coletado = ad_primeira_parcela != null;
		ArrayList
			lo_vt_buffer = new ArrayList();
		int
			ln_bits_index[][] = null;
		for (
			int ln_index = 0;
			ln_index < BitIndexGet().length;
			ln_index++
		)
			if (
				ConfiguracaoDataGet().
					io_cfg_parametro[BitIndexGet()[ln_index][0]].
					io_valor_loja_bits[BitIndexGet()[ln_index][1]].
					io_fluxos[BitIndexGet()[ln_index][2]].
					data_1parcela.ib_collect ==
						lb_coletado
			)
				lo_vt_buffer.add(BitIndexGet()[ln_index]);
		// An empty result throws and leaves both the BIT indices and the state unchanged.
		if (!lo_vt_buffer.isEmpty()) {
			ln_bits_index = new int[lo_vt_buffer.size()][];
			lo_vt_buffer.toArray(ln_bits_index);
			BitIndexSet(ln_bits_index);
			EstadoProximoIr();
		} else
			throw new DalbeTorConfiguracaoPesquisarException(
				"Não há BITs que possibilitem " +
					"continuar a transação."
			);
	}

	/**
	 * Returns "F"/"f" with inversion, "G"/"g" without, uppercase when the guarantee was collected,
	 * and " " for any answer other than "Com garantia". The BIT filter on the collect flag runs
	 * for every answer. A null answer throws NullPointerException.
	 */
	public String TransacaoGarantiaFiltrar(
		Object ao_garantia_resposta,
		boolean ab_coletado,
		boolean ab_com_inversao
	) throws DalbeTorConfiguracaoPesquisarException {
		String
			ls_retorno;
		if (ao_garantia_resposta.equals(
			"Com garantia"
		))
			if (ab_com_inversao)
				ls_retorno = ab_coletado ? "F" : "f";
			else
				ls_retorno = ab_coletado ? "G" : "g";
		else
			ls_retorno = " ";
		ArrayList
			lo_vt_temp = new ArrayList();
		for (
			int ln_index = 0;
			ln_index < BitIndexGet().length;
			ln_index++
		)
			if (
				ConfiguracaoDataGet().
					io_cfg_parametro[BitIndexGet()[ln_index][0]].
					io_valor_loja_bits[BitIndexGet()[ln_index][1]].
					io_fluxos[BitIndexGet()[ln_index][2]].
					garantia.ib_collect ==
						ab_coletado
			)
				lo_vt_temp.add(BitIndexGet()[ln_index]);
		// As in the first-installment filter, no matching BIT means an exception, with the state
		// unchanged.
		if (!lo_vt_temp.isEmpty()) {
			int
				ln_bits_index[][] = new int[lo_vt_temp.size()][];
			lo_vt_temp.toArray(ln_bits_index);
			BitIndexSet(ln_bits_index);
			EstadoProximoIr();
		} else
			throw new DalbeTorConfiguracaoPesquisarException(
				"Não há BITs para continuar a transação."
			);
		return ls_retorno;
	}

	/**
	 * True when any selected parameter requires the expiry check for the card's entry mode. With
	 * no entry mode, either the read or the chip flag counts. An unknown entry mode, or no
	 * transaction or card, throws. A null flag counts as false.
	 */
	public boolean CartaoValidadeVerificar(
	) throws DalbeTorConfiguracaoPesquisarException {
		boolean
			lb_verify = false;
		if (
			this.io_transaction != null &&
			this.io_transaction.TransacaoCartaoGet() != null
		) {
			if (
				this.io_transaction.
					TransacaoCartaoGet().is_entrada !=
						null
			) {
				if (
					this.io_transaction.
						TransacaoCartaoGet().
							is_entrada.
								equals("Magnético")
				)
					for (
						int ln = 0;
						ln < ParametrosIndexGet().length;
						ln++
					) {
						// The first parameter that requires the check settles the result, so the
						// loop stops there.
						if (
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_lido_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_lido_verificar
						) {
							lb_verify = true;
							break;
						}
					}
				else if (
					this.io_transaction.
						TransacaoCartaoGet().
							is_entrada.
								equals("Circuito Integrado")
				)
					for (
						int ln = 0;
						ln < ParametrosIndexGet().length;
						ln++
					) {
						if (
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_chip_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_chip_verificar
						) {
							lb_verify = true;
							break;
						}
					}
				else if (
					this.io_transaction.
						TransacaoCartaoGet().
							is_entrada.
								equals("Digitado")
				)
					for (
						int ln = 0;
						ln < ParametrosIndexGet().length;
						ln++
					) {
						if (
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_digitado_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_digitado_verificar
						) {
							lb_verify = true;
							break;
						}
					}
				else
					throw new DalbeTorConfiguracaoPesquisarException(
						"Tipo de entrada do cartão " +
							"desconhecida : " +
								this.io_transaction.
									TransacaoCartaoGet().is_entrada
					);
			} else
				for (
					int ln = 0;
					ln < ParametrosIndexGet().length;
					ln++
				) {
					// The entry mode is unknown here, so either flag is enough.
					if (
						(
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_lido_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_lido_verificar
						) || (
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_chip_verificar !=
									null &&
							ConfiguracaoDataGet().
								io_cfg_parametro[ParametrosIndexGet()[ln][0]].
								io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].
								ib_cartao_validade_chip_verificar
						)
					) {
						lb_verify = true;
						break;
					}
				}
		} else
			throw new DalbeTorConfiguracaoPesquisarException(
				"Não foi possivel verificar "
				+ "os parametros da transação."
			);
		return lb_verify;
	}

	public void CartaoDadosFiltrar(
		DalbeTorPinpad ao_dv_pinpad
	) throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorTransacao.TransacaoCartao
			lo_transacao_cartao =
				this.io_transaction != null
				&&
				this.io_transaction.
					TransacaoCartaoGet() != null
					? this.io_transaction.
							TransacaoCartaoGet()
					: null;
		// Without a pinpad or an entry mode, the entry-type filter still runs when a card number
		// exists, with no statistical data. Here the chip flag is tested only when the number's
		// first six digits are outside both listed prefixes, or network name slot 4 is set.
		// Otherwise it is false. The card number needs at least six characters.
		if (
			ao_dv_pinpad == null ||
			lo_transacao_cartao == null ||
			lo_transacao_cartao.is_entrada == null
		) {
			if (
				lo_transacao_cartao != null &&
				lo_transacao_cartao.is_cartao_numero != null
			) {
				this.CartaoEntradaTipoFiltrar(
					lo_transacao_cartao.is_entrada,
					null,
					!"Digitado".equals(
						lo_transacao_cartao.is_entrada
					)
						? (
							!lo_transacao_cartao.
								is_cartao_numero.
									substring(0, 6).
										equals("639664")
							&&
							!lo_transacao_cartao.
								is_cartao_numero.
									substring(0, 6).
										equals("627155")
						)
						||
						ao_dv_pinpad.is_rede_nome[4] != null
							? (
								ao_dv_pinpad.in_cartao_nacionalidade != null
								&&
								(
									ao_dv_pinpad.in_cartao_nacionalidade.
										compareTo(
											VeSPinpadCompartilhado.
												CARTAO_NACIONALIDADE_INTERNACIONAL_COM_CHIP_EMV
										) == 0
									||
									ao_dv_pinpad.in_cartao_nacionalidade.
										compareTo(
											VeSPinpadCompartilhado.
												CARTAO_NACIONALIDADE_NACIONAL_COM_CHIP_EMV
										) == 0
									||
									ao_dv_pinpad.PadraoTIBCVerificar()
								)
							)
							||
							(
								ao_dv_pinpad.in_cartao_tipo ==
									VeSPinpadCompartilhado.CARTAO_TIPO_MAGNETIC
								&&
								new String(lo_transacao_cartao.ih_cartao_trilha1).
									endsWith("BRZ")
							)
							: false
						: false,
					ao_dv_pinpad
				);
			}
		} else {
			// The read-card expiry filter runs only for magnetic entry on networks other than
			// Cielo.
			if (
				"Magnético".equals(
					lo_transacao_cartao.is_entrada
				)
				&&
				!this.RedeNomeCapturar().equals(
					DalbeTorUtil.TRANSACAO_REDE_CIELO
				)
			) {
				this.CartaoLidoDataValidadeFiltrar(
					lo_transacao_cartao.in_cartao_tipo_leitura,
					ao_dv_pinpad.id_cartao_validade
				);
			}
			// The flag passed is true for non-typed entry when the card reports chip EMV
			// nationality (national or international), is TIBC, or is magnetic with track 1 ending
			// in "BRZ". Typed entry always passes false.
			this.CartaoEntradaTipoFiltrar(
				lo_transacao_cartao.is_entrada,
				ao_dv_pinpad.StatisticalDataSectionGet(),
				!"Digitado".equals(
					lo_transacao_cartao.is_entrada
				)
					? (
						(
							ao_dv_pinpad.in_cartao_nacionalidade != null
							&&
							(
								VeSPinpadCompartilhado.
									CARTAO_NACIONALIDADE_INTERNACIONAL_COM_CHIP_EMV.
										compareTo(
											ao_dv_pinpad.in_cartao_nacionalidade
										) == 0
								||
								VeSPinpadCompartilhado.
									CARTAO_NACIONALIDADE_NACIONAL_COM_CHIP_EMV.
										compareTo(
											ao_dv_pinpad.in_cartao_nacionalidade
										) == 0
							)
						)
						||
						ao_dv_pinpad.PadraoTIBCVerificar()
						||
						(
							ao_dv_pinpad.in_cartao_tipo ==
								VeSPinpadCompartilhado.CARTAO_TIPO_MAGNETIC
							&&
							lo_transacao_cartao.ih_cartao_trilha1 != null
							&&
							new String(lo_transacao_cartao.ih_cartao_trilha1).
								endsWith("BRZ")
						)
					)
					: false,
				ao_dv_pinpad
			);
			// Track-2 expiry checking applies only when a track standard is known, it is not
			// TecBan, and the card was not typed. Only the first parameter index is consulted.
			if (
				this.TrilhaMagneticaPadraoGet() != null
				&&
				!"TecBan".equals(
					DalbeTorUtil.CartaoTrilhaPadraoVerificar(
						this.TrilhaMagneticaPadraoGet()
					)
				)
				&&
				!"Digitado".equals(
					lo_transacao_cartao.is_entrada
				)
			) {
				// Expiry is checked from track 2 only if the matching flag for the entry mode
				// (read or chip) is set on the first parameter.
				if (lo_transacao_cartao.ih_cartao_trilha2 != null) {
					int ln_posicao =
						this.PosicaoAposNumeroCartaoVerificar(
							new String(
								lo_transacao_cartao.ih_cartao_trilha2
							),
							lo_transacao_cartao.is_cartao_numero,
							false
						);
					// Skips the one separator character after the card number so the next four
					// characters are the yyMM expiry. Example: track "4111111111111111=2512..."
					// with a 16-digit number gives position 16, the '=', then 17, and
					// substring(17, 21) is "2512".
					ln_posicao++;
					if (
						"Magnético".equals(
							lo_transacao_cartao.is_entrada
						)
						&&
						ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							ib_cartao_validade_lido_verificar !=
								null
						&&
						ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							ib_cartao_validade_lido_verificar
					) {
						this.CartaoValidadeConsistir(
							new String(
								lo_transacao_cartao.ih_cartao_trilha2
							).substring(ln_posicao, ln_posicao + 4),
							"yyMM",
							false
						);
					} else if (
						"Circuito Integrado".equals(
							lo_transacao_cartao.is_entrada
						)
						&&
						ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							ib_cartao_validade_chip_verificar !=
								null
						&&
						ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							ib_cartao_validade_chip_verificar
					) {
						this.CartaoValidadeConsistir(
							new String(
								lo_transacao_cartao.ih_cartao_trilha2
							).substring(ln_posicao, ln_posicao + 4),
							"yyMM",
							false
						);
					}
				} else if (
					"Magnético".equals(
						lo_transacao_cartao.is_entrada
					)
					&&
					ConfiguracaoDataGet().
						io_cfg_parametro[ParametrosIndexGet()[0][0]].
						io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
						ib_cartao_trilha_1_utilizar !=
							null
					&&
					!ConfiguracaoDataGet().
						io_cfg_parametro[ParametrosIndexGet()[0][0]].
						io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
						ib_cartao_trilha_1_utilizar
				)
					throw new DalbeTorConfiguracaoPesquisarException(
						(DalbeTorUtil.TRANSACAO_REDE_AMEX.equals(
							ConfiguracaoDataGet().
							io_cfg_parametro[ParametrosIndexGet()[0][0]].
							io_valor_loja_parametro[ParametrosIndexGet()[0][1]].
							is_rede
						) ? "CARTAO INVALIDO." : "Problemas na leitura do cartão") +
						"\n" +
						"\n" +
						"Tente novamente"
					);
			}
		}
		// Runs on every path, including when the earlier filters were skipped.
		CartaoTrilhaFiltrar();
	}
	private void CartaoTrilhaFiltrar(
	) throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorTransacao.TransacaoCartao
			lo_transacao_cartao = io_transaction.TransacaoCartaoGet();
		boolean
			lb_coletado_trilha1 =
				lo_transacao_cartao != null &&
				lo_transacao_cartao.ih_cartao_trilha1 != null,
			lb_coletado_trilha2 =
				lo_transacao_cartao != null &&
				lo_transacao_cartao.ih_cartao_trilha2 != null;
	}

	// Returns the position in the track right after the card number, or -1 if the track does not hold that number.
	private int PosicaoAposNumeroCartaoVerificar(
		String as_trilha,
		String as_cartao_numero,
		boolean ab_caracter_indicador_formato
	) {
		String
			ls_trilha_numero = "";
		char
			ls_char;
		int
			ln_posicao = 0,
			ln_trilha_length = as_trilha.length(),
			ln_cartao_numero_length = as_cartao_numero.length();
		// Stops once as many digits as the card number has are gathered, so the position ends
		// right after the last number digit. A letter is skipped only at position 0 and only when
		// the format flag is set. Whitespace is skipped only after the first digit. Any other
		// character ends the scan.
		for (
			;
			ln_posicao < ln_trilha_length
			&&
			ls_trilha_numero.length() < ln_cartao_numero_length;
			ln_posicao++)
			if (
				Character.isDigit(
					ls_char = as_trilha.charAt(ln_posicao)
				)
			)
				ls_trilha_numero += ls_char;
			else if (
				ab_caracter_indicador_formato &&
				Character.isLetter(ls_char) &&
				ln_posicao == 0
			)
				continue;
			else if (
				Character.isWhitespace(ls_char) &&
				ls_trilha_numero.length() != 0
			)
				continue;
			else
				break;
		// A track whose leading digits differ from the card number, including a shorter one,
		// yields -1.
		if (!as_cartao_numero.equals(ls_trilha_numero))
			ln_posicao = -1;
		return ln_posicao;
	}

	private void CartaoLidoDataValidadeFiltrar(
		VeSInteger
			an_cartao_tipo,
		VBIDatetime
			ad_cartao_validade
	) throws DalbeTorConfiguracaoPesquisarException {
		DalbeTorConfiguracaoPesquisarException
			lo_ex_cartao_validade =
				null;
		// The validity error is held back, not thrown, so the parameter entries can first be
		// narrowed to those that do not demand a valid expiry.
		try {
			this.CartaoValidadeConsistir(
				ad_cartao_validade,
				true
			);
		} catch (
			DalbeTorConfiguracaoPesquisar.
				DalbeTorConfiguracaoPesquisarException
					ao_ex_pesquisar
		) {
			lo_ex_cartao_validade = ao_ex_pesquisar;
		}
		boolean
			lb_cartao_magnetico;
		// Any card type outside the five listed raises IllegalArgumentException before the indices
		// are touched.
		if (
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_MAGNETIC
			) == 0
		)
			lb_cartao_magnetico = true;
		else if (
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_EASY_ENTRY
			) == 0
			||
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_EMV
			) == 0
			||
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_TIBC_V1
			) == 0
			||
			an_cartao_tipo.compareTo(
				VeSPinpadCompartilhado.CARTAO_TIPO_TIBC_V3
			) == 0
		)
			lb_cartao_magnetico = false;
		else
			throw new IllegalArgumentException(
				"'an_cartao_tipo' inválido (" +
					an_cartao_tipo.format() +
						")"
			);
		if (
			lo_ex_cartao_validade != null
		) {
			// Drops every parameter index whose configuration requires the expiry check for this
			// card kind. Magnetic cards use the read-card flag. Chip, easy-entry and TIBC cards
			// use the chip flag.
			io_parametro_index_manager.ArrayIndexLoop(
				lb_cartao_magnetico
				?
					new ArrayIndexLoopInteraction(null) {
						public void InteractionExecute(
							int an_interaction_counter,
							Object ao_index,
							Map ao_mp_variables
						) throws DalbeTorConfiguracaoPesquisar.
								DalbeTorConfiguracaoPesquisarException
						{
							int[]
								ln_index = (int[]) ao_index;
							if (
								ConfiguracaoDataGet().
									io_cfg_parametro[ln_index[0]].
									io_valor_loja_parametro[ln_index[1]].
									ib_cartao_validade_lido_verificar !=
										null
								&&
								ConfiguracaoDataGet().
									io_cfg_parametro[ln_index[0]].
									io_valor_loja_parametro[ln_index[1]].
									ib_cartao_validade_lido_verificar
							) {
								IndexDrop();
							}
						}
					}
				:
					new ArrayIndexLoopInteraction(null) {
						public void InteractionExecute(
							int an_interaction_counter,
							Object ao_index,
							Map ao_mp_variables
						) throws DalbeTorConfiguracaoPesquisar.
								DalbeTorConfiguracaoPesquisarException
						{
							int[]
								ln_index = (int[]) ao_index;
							if (
								ConfiguracaoDataGet().
									io_cfg_parametro[ln_index[0]].
									io_valor_loja_parametro[ln_index[1]].
									ib_cartao_validade_chip_verificar !=
										null
								&&
								ConfiguracaoDataGet().
									io_cfg_parametro[ln_index[0]].
									io_valor_loja_parametro[ln_index[1]].
									ib_cartao_validade_chip_verificar
							) {
								IndexDrop();
							}
						}
					},
				true
			);
			// If the commit fails, the held validity error is thrown in place of the commit's own
			// error. The state advances only when some parameters survive.
			try {
				io_parametro_index_manager.Commit(true);
				this.EstadoProximoIr();
			} catch (
				DalbeTorConfiguracaoPesquisarException ao_ex_pesquisar
			) {
				throw lo_ex_cartao_validade;
			}
		}
	}
}
