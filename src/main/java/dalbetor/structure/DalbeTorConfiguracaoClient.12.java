package dalbetor.structure;

import java.util.ArrayList;
import java.util.Collections;
import lib.type.VeSInteger;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
	public Object
	TransacaoFinanciadorFiltrar
	(
		Object ao_financiador
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		int[][] ln_cartao_index;
		ArrayList lo_vt_buffer 						= new ArrayList();

		// Cancellation skips the installment-flag check on parameters. It only narrows bit entries
		// by financier, and ParametrosIndex stays untouched.
		if(!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo))
		{
			for(int ln=0; ln<ParametrosIndexGet().length; ln++)
			{
				// A null ib_parcelado_adm or ib_parcelado_loja counts as allowed. Only an explicit
				// false drops the parameter entry for that financier.
				if	(ao_financiador.equals(DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA) &&
					(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_adm == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_adm) ||
					ao_financiador.equals(DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO) &&
					(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_loja == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_loja))
						lo_vt_buffer.add(ParametrosIndexGet()[ln]);
			}

			if(!lo_vt_buffer.isEmpty())
			{
				ln_cartao_index = new int[lo_vt_buffer.size()][];
				lo_vt_buffer.toArray(ln_cartao_index);
				// The buffer is reused for bit entries. After this clear, an empty buffer at the
				// final check means either no parameter or no bit entry matched.
				lo_vt_buffer.clear();

				for(int ln_index = 0; ln_index<BitIndexGet().length; ln_index++)
				{
					if(ao_financiador.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_financiado))
						lo_vt_buffer.add(BitIndexGet()[ln_index]);
				}

				if(!lo_vt_buffer.isEmpty())
				{
					// Parameters are replaced only when bit entries also match. If no bit entry
					// matches, neither index set changes before the exception is thrown.
					ParametrosIndexSet(ln_cartao_index);

					BitIndexSet(new int[lo_vt_buffer.size()][]);
					lo_vt_buffer.toArray(BitIndexGet());

					EstadoProximoIr();
				}
			}

			// Reached with an empty buffer both when no parameter passed the flag test and when no
			// bit entry carried this financier.
			if(lo_vt_buffer.isEmpty())
				throw new DalbeTorConfiguracaoPesquisarException("Financiador (" + ao_financiador + ") inválido ou não encontrado");

			return ao_financiador;
		}
		else
		{
			for(int ln_index = 0; ln_index<BitIndexGet().length; ln_index++)
			{
				if(ao_financiador.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_financiado))
					lo_vt_buffer.add(BitIndexGet()[ln_index]);
			}

			if(!lo_vt_buffer.isEmpty())
			{
				BitIndexSet(new int[lo_vt_buffer.size()][]);
				lo_vt_buffer.toArray(BitIndexGet());

				EstadoProximoIr();
			}
			else
				throw new DalbeTorConfiguracaoPesquisarException("Financiador (" + ao_financiador + ") inválido ou não encontrado");

			return ao_financiador;
		}
	}

	public boolean
	CodigoSegurancaNecessidadeVerificar
	()
		throws DalbeTorConfiguracaoPesquisarException
	{
		boolean								lb_collect = false;
		DalbeTorConfiguracaoColetaCombinacao lo_combinacao;
		Object								lo_resultado;

		// Without an entry mode nothing is combined or filtered, and false is returned.
		if(io_transaction.TransacaoCartaoGet().is_entrada != null)
		{
			lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(),ConfiguracaoDataGet());

			for(int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
				lo_combinacao.Add
				(	ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede,
					0,
					ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].codigo_seguranca.ib_collect
				);
			for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
				lo_combinacao.Add
				(	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
					1,
					(	"Digitado".equals(io_transaction.TransacaoCartaoGet().is_entrada)
						?	(	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_trilha_formato != null &&
								"Convcard".equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_trilha_formato) &&
								io_transaction.TransacaoCartaoGet().ih_cartao_trilha2 != null &&
								io_transaction.TransacaoCartaoGet().ih_cartao_trilha2.length == 13
							)
							?	Boolean.FALSE
							:	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_cvv2_digitar

						:	"Magnético".equals(io_transaction.TransacaoCartaoGet().is_entrada)
							?	(	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_trilha_formato != null &&
									"Convcard".equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_trilha_formato) &&
									io_transaction.TransacaoCartaoGet().ih_cartao_trilha2.length == 13
								)
								?	Boolean.FALSE
								:	(	!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_VERO) &&
										!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_BANRISUL)
									)
									? 	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_lido_cvv2_digitar
									: 	(	!io_transaction.TransacaoCartaoGet().HasFallback()
											?	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_lido_cvv2_digitar
											:	Boolean.TRUE
										)
							:	"Circuito Integrado".equals(io_transaction.TransacaoCartaoGet().is_entrada)
								?	ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_chip_cvv2_digitar
								:	(	"Contactless".equals(io_transaction.TransacaoCartaoGet().is_entrada) &&
										!DalbeTorPinpad.CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR.equals(io_transaction.TransacaoCartaoGet().in_cartao_tipo_leitura)
									)
									?	Boolean.FALSE
									:	null
					)
				);

			try
			{
				lo_resultado = lo_combinacao.Result();
				// Result() is compared by reference against the class's own constants. Only
				// RESULTADO_COLETA_IGNORADA gives false. Any other result, mandatory included,
				// means the security code is collected.
				lb_collect = (lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA);

				// A mandatory result keeps every bit entry. Otherwise the bit entries are narrowed
				// to those whose flow collect flag equals the decided value, so later steps see
				// only flows consistent with the choice.
				if(lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_MANDATORIA)
					CodigoSegurancaFiltrar(lb_collect);

				return lb_collect;
			}
			catch(VeSCombination.VeSInvalidCombinationException ao_ex_combination)
			{
				throw new DalbeTorConfiguracaoPesquisarException("Problemas na verificação de coleta do campo 'Código de Segurança'.",ao_ex_combination);
			}
		}

		return lb_collect;
	}

	private void
	CodigoSegurancaFiltrar
	(
		boolean								ab_coletado
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		ArrayList lo_vt_buffer 						= new ArrayList();
		int[][] ln_bits_index 						= null;

		// Keeps only bit flows whose collect flag matches the decision. An empty result aborts,
		// because the transaction would have no bit map left.
		for(int ln_index = 0; ln_index<BitIndexGet().length; ln_index++)
		{
			if(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].codigo_seguranca.ib_collect == ab_coletado)
				lo_vt_buffer.add(BitIndexGet()[ln_index]);
		}

		if(!lo_vt_buffer.isEmpty())
		{
			ln_bits_index = new int[lo_vt_buffer.size()][];
			lo_vt_buffer.toArray(ln_bits_index);

			BitIndexSet(ln_bits_index);

			EstadoProximoIr();
		}
		else
			throw new DalbeTorConfiguracaoPesquisarException("Não há mapa de BITs para continuar a transação.");
	}

	public Object
	ProdutoFiltrar
	(
		Object								ao_produto_escolhido
	)
		throws DalbeTorConfiguracaoPesquisarException
	{
		int[][] ln_parameto;
		int ln_rede_index;
		int ln_index;
		VeSInteger ln_bin;

		ArrayList lo_vt_temp;
		ArrayList<int[]> lo_temp;
		int[][] ln_parametros;

		lo_vt_temp 									= new ArrayList();

		// A bit entry survives if its network and network version match any selected network and
		// its product equals the chosen one.
		for(ln_rede_index = 0; ln_rede_index<RedeIndexGet().length; ln_rede_index++)
			for(ln_index = 0; ln_index<BitIndexGet().length; ln_index++)
			{
				if(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln_rede_index]].io_valor_loja_rede.is_rede.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede) &&
					ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[ln_rede_index]].io_valor_loja_rede.is_rede_versao.equals(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede_versao) &&
					ao_produto_escolhido.equals(DalbeTorUtil.ProdutoGet(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]])))
					lo_vt_temp.add(BitIndexGet()[ln_index]);
			}

		if(!lo_vt_temp.isEmpty())
		{
			BitIndexSet(new int[lo_vt_temp.size()][]);
			lo_vt_temp.toArray(BitIndexGet());
			lo_vt_temp.clear();

			for(ln_index = 0; ln_index<ParametrosIndexGet().length; ln_index++)
			{
				// Parameters are matched against the first selected network only, not every entry
				// of RedeIndex.
				if(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.is_rede.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede) &&
					ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.is_rede_versao.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede_versao) &&
					ao_produto_escolhido.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_produto))
					lo_vt_temp.add(ParametrosIndexGet()[ln_index]);
			}

			if(!lo_vt_temp.isEmpty())
			{
				// Without a comparator the list keeps configuration order, so the pick below
				// depends on that order.
				if(getBinSorterComparator() != null)
					Collections.sort(lo_vt_temp,getBinSorterComparator());

				if(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO.equals(io_transaction.is_tipo))
					ParametrosIndexSet(new int[][]{(int[])lo_vt_temp.get(lo_vt_temp.size() - 1)});
				else
					ParametrosIndexSet(new int[][]{(int[])lo_vt_temp.get(0)});
			}
			else if(getParametroUsar())
				throw new DalbeTorConfiguracaoPesquisarException("Produto de rede inválido para filtragem de parametros por produto");

			// The state advances before the terminal check and the Amex checks, so their
			// exceptions surface after the new state is recorded.
			EstadoProximoIr();

			TerminalAtivoVerificar(true);

		// Amex checks run against the first saved parameter state, not the single entry just
		// chosen, so every BIN range is considered again.
		if(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.is_rede.equals(DalbeTorUtil.TRANSACAO_REDE_AMEX))
			{
				ln_parametros = (int[][])getParametroStates().get(0);

				// The BIN is the first six card digits. For example, a number starting 376411
				// gives 376411. It must fall within in_bin_de and in_bin_ate, both inclusive.
				ln_bin = new VeSInteger(TransacaoGet().TransacaoCartaoGet().is_cartao_numero.substring(0,6));

				lo_temp = new ArrayList<int[]>();
				lo_temp.clear();

				for(int ln_parametro_index = 0; ln_parametro_index < ln_parametros.length; ln_parametro_index++)
				{
					// Only entries with an administradora set and the exact chosen product take
					// part in this typed-entry check.
					if	(	ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].is_administradora != null &&
							ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].in_bin_de) >= 0 &&
							ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].in_bin_ate) <= 0 &&
							ao_produto_escolhido.equals(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].is_produto)
						)
						lo_temp.add(ln_parametros[ln_parametro_index]);
				}

				if(!lo_temp.isEmpty())
				{
					Collections.sort(lo_temp,getBinSorterComparator());
					ln_parameto = new int[lo_temp.size()][];
					lo_temp.toArray(ln_parameto);

					// After sorting, only the first matching range decides. An explicit false on
					// ib_cartao_numero_digitar rejects a typed card number. Null allows it.
					if	(
							TransacaoGet().TransacaoCartaoGet().is_entrada.equals("Digitado") &&
							ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_cartao_numero_digitar != null &&
							!ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_cartao_numero_digitar
						)
						throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(73),false));
				}

				// Installment queries re-run the BIN match, this time on any product containing
				// the consultation marker rather than the exact product.
				if	(
						(	DalbeTorUtil.TRANSACAO_TIPO_CARTAO_VENDER.equals(TransacaoGet().is_tipo) ||
							DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(TransacaoGet().is_tipo)
						) &&
						ao_produto_escolhido.toString().contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS)
					)
				{
					ln_parametros = (int[][])getParametroStates().get(0);

					ln_bin = new VeSInteger(TransacaoGet().TransacaoCartaoGet().is_cartao_numero.substring(0,6));

					lo_temp = new ArrayList<int[]>();
					lo_temp.clear();

					for(int ln_parametro_index = 0; ln_parametro_index < ln_parametros.length; ln_parametro_index++)
					{
						if	(	ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].is_administradora != null &&
								ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].in_bin_de) >= 0 &&
								ln_bin.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].in_bin_ate) <= 0 &&
								ConfiguracaoDataGet().io_cfg_parametro[ln_parametros[ln_parametro_index][0]].io_valor_loja_parametro[ln_parametros[ln_parametro_index][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS)
							)
							lo_temp.add(ln_parametros[ln_parametro_index]);
					}

					if(!lo_temp.isEmpty())
					{
						Collections.sort(lo_temp,getBinSorterComparator());
						ln_parameto = new int[lo_temp.size()][];
						lo_temp.toArray(ln_parameto);

						// An explicit false on ib_parcelado_adm_consultar in the first sorted
						// match rejects the query. Null allows it.
						if	(
								ao_produto_escolhido.toString().contains(DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CONSULTA_PARCELAS) &&
								ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_parcelado_adm_consultar != null &&
								!ConfiguracaoDataGet().io_cfg_parametro[ln_parameto[0][0]].io_valor_loja_parametro[ln_parameto[0][1]].ib_parcelado_adm_consultar
							)
							throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(47),false));
					}
				}
			}
		}
		else
			throw new DalbeTorConfiguracaoPesquisarException("Produto de rede inválido para filtragem de BITs por produto");

		return ao_produto_escolhido;
	}
}
