package dalbetor.structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

	  /**
	   * Builds the list of financier options valid for the current transaction from the bit and
	   * parameter entries, sorted in descending order. It throws when the installment count falls
	   * outside the configured range for the chosen financier.
	   */
	  public Object[] TransacaoFinanciadorDisponivelGet()
		      throws DalbeTorConfiguracaoPesquisarException
		    {
		  // This uses the relation combination, which stores the financier value with each
		  // network, unlike the boolean collection combination used by the other methods.
		  DalbeTorConfiguracaoRelacaoCombinacao lo_combinacao = new DalbeTorConfiguracaoRelacaoCombinacao(this.RedeIndexGet(), 
				      this.ConfiguracaoDataGet());
				    
				    // Only bit flows whose financier ib_collect is true contribute, each with its
				    // own is_financiado under argument 0. Flows that do not collect add nothing.
				    for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
				      if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].financiador.ib_collect) {
				        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 
				          0, 
				          ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_financiado);
				      }
				    // Parameter entries always contribute under argument 1, after all bit entries.
				    for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
				    {
				      DalbeTorValorLojaParametroConfiguracao parametro = io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]];
				      if ((this.io_transaction.in_parcelas != null) && (this.io_transaction.is_financiado != null))
				      {
				        // Both checks run only when the installment count and the financier are
				        // set. A null min or max bound means no limit on that side. For example,
				        // with a max of 12, a count of 13 raises message 165 with the configured
				        // min and max. This happens before anything below is evaluated for this
				        // parameter entry.
				        if ((DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(this.io_transaction.is_financiado)) && (((parametro.in_parcelado_adm_min != null) && (this.io_transaction.in_parcelas.shortValue() < parametro.in_parcelado_adm_min.shortValue())) || ((parametro.in_parcelado_adm_max != null) && (this.io_transaction.in_parcelas.shortValue() > parametro.in_parcelado_adm_max.shortValue())))) {
				          throw new DalbeTorConfiguracaoPesquisarException(DalbeTorMessageOld.MessageGet(165).
				            toString(new Object[] { parametro.in_parcelado_adm_min, parametro.in_parcelado_adm_max }));
				        }
				        // This is the same range check using the store-financed bounds. The two
				        // checks are exclusive because is_financiado matches only one of the two
				        // constants.
				        if ((DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(this.io_transaction.is_financiado)) && (((parametro.in_parcelado_loja_min != null) && (this.io_transaction.in_parcelas.shortValue() < parametro.in_parcelado_loja_min.shortValue())) || ((parametro.in_parcelado_loja_max != null) && (this.io_transaction.in_parcelas.shortValue() > parametro.in_parcelado_loja_max.shortValue())))) {
				          throw new DalbeTorConfiguracaoPesquisarException(DalbeTorMessageOld.MessageGet(165).
				            toString(new Object[] { parametro.in_parcelado_loja_min, parametro.in_parcelado_loja_max }));
				        }
				      }
				      // The administrator-financed option is offered when ib_parcelado_adm is
				      // null, or when it is true and the installment count is null or within the
				      // adm bounds (null bounds are open). When it is false, the option is never
				      // offered. When no count has been entered, every enabled entry qualifies.
				      if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_adm == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_adm.booleanValue()) && ((this.io_transaction.in_parcelas == null) || (((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_min == null) || (this.io_transaction.in_parcelas.shortValue() >= ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_min.shortValue())) && ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max == null) || (this.io_transaction.in_parcelas.shortValue() <= ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max.shortValue()))))))
				      {
				        // Entries whose network list contains neither REDECARD nor USEREDE always
				        // add the option. Entries that do contain one are gated only for credit
				        // products, which depend on the network-level interest flag. Other
				        // products add it unconditionally.
				        if ((!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede.contains(DalbeTorUtil.TRANSACAO_REDE_REDECARD)) && (!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede.contains(DalbeTorUtil.TRANSACAO_REDE_USEREDE))) {
				          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				            1, DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA);
				        } else if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO)) {
				          // A null ib_credito_parcelar_juros counts as allowed, and only an
				          // explicit false suppresses the option.
				          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros.booleanValue()))) {
				            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				              1, DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA);
				          }
				        } else {
				          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				            1, DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA);
				        }
				      }
				      // This mirrors the administrator block above, but uses the store-financed
				      // flag and bounds. Both blocks can add options for the same entry.
				      if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_loja == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_parcelado_loja.booleanValue()) && ((this.io_transaction.in_parcelas == null) || (((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_min == null) || (this.io_transaction.in_parcelas.shortValue() >= ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_min.shortValue())) && ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max == null) || (this.io_transaction.in_parcelas.shortValue() <= ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max.shortValue()))))))
				      {
				        if ((!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede.contains(DalbeTorUtil.TRANSACAO_REDE_REDECARD)) && (!ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede.contains(DalbeTorUtil.TRANSACAO_REDE_USEREDE))) {
				          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				            1, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO);
				        } else if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_produto.contains(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO)) {
				          // A null ib_credito_parcelar counts as allowed, and only an explicit
				          // false suppresses the store-financed option.
				          if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar.booleanValue()))) {
				            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				              1, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO);
				          }
				        } else {
				          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 
				            1, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO);
				        }
				      }
				    }
				    try
				    {
				      List lt_recebe_combinacao = Arrays.asList(lo_combinacao.ArrayResult());
				      // Collections.reverseOrder requires the combination results to be mutually
				      // Comparable, otherwise sort throws ClassCastException. Arrays.asList is
				      // fixed-size but supports in-place sorting.
				      Collections.sort(lt_recebe_combinacao, Collections.reverseOrder());
				      // The result is returned through getFinanciador, so whatever setFinanciador
				      // stores is what callers see.
				      setFinanciador(lt_recebe_combinacao.toArray());
				    }
				    catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
				    {
				      throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar opções para a lista 'Financiador'.", ao_ex_invalid_combination);
				    }
				    return getFinanciador();
			  
		    }
	  
	  
	  /**
	   * Decides whether the guarantee field is collected and returns its allowed options. When
	   * collection is ignored, it filters the transaction to a single value and returns an empty
	   * array.
	   */
	  public Object[] TransacaoGarantiaGet()
			    throws DalbeTorConfiguracaoPesquisarException
			  {
			    // A HashSet removes duplicate labels across entries, but its iteration order, and
			    // so the order of the returned options, is not fixed.
			    HashSet lo_st_garantia_opcao = new HashSet();
			    DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), 
			      this.ConfiguracaoDataGet());
			    for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
			    {
			      // Unlike the financier method, every bit flow is added here, with its boolean
			      // collect flag.
			      lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 
			        0, 
			        ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].garantia.ib_collect);
			    }
			    for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
			    {
			      // This entry collects only when both ib_garantia and ib_predatado_garantia are
			      // null or true. An explicit false on either one yields false.
			      lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			        1, 
			        ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia.booleanValue()))) && ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia.booleanValue()))));
			      if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia == null) || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia != null) && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_garantia.booleanValue())))
			      {
			        // A null predatado flag allows both labels, and true allows only "Com
			        // garantia". With false, no label is added even though ib_garantia permits it.
			        if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia == null)
			        {
			          lo_st_garantia_opcao.add("Com garantia");
			          lo_st_garantia_opcao.add("Sem garantia");
			        }
			        else if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_garantia.booleanValue())
			        {
			          lo_st_garantia_opcao.add("Com garantia");
			        }
			      }
			    }
			    // For cash payments an extra REDECARD entry with false is added under argument 1,
			    // which feeds into Result like any other entry.
			    if (this.ContaPagamentoDinheiro()) {
			      lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, 
			        Boolean.FALSE);
			    }
			    try
			    {
			      Object[] lo_opcoes;
			      if (lo_combinacao.Result() != DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA)
			      {
			        // When no entry contributed a label, both options are offered as the default.
			        if (!lo_st_garantia_opcao.isEmpty()) {
			          lo_opcoes = lo_st_garantia_opcao.toArray();
			        } else {
			          lo_opcoes = new Object[] { "Com garantia", "Sem garantia" };
			        }
			      }
			      else
			      {
			        String ls_garantia_opcao;
			        // With collection ignored, "Com garantia" wins if any entry allowed it.
			        // Otherwise the field is set to "Sem garantia".
			        if (lo_st_garantia_opcao.contains("Com garantia")) {
			          ls_garantia_opcao = "Com garantia";
			        } else {
			          ls_garantia_opcao = "Sem garantia";
			        }
			        TransacaoGarantiaFiltrar(ls_garantia_opcao, false, false);
			        lo_opcoes = new Object[0];
			      }
			      return lo_opcoes;
			    }
			    catch (VeSCombination.VeSInvalidCombinationException ao_ex_combination)
			    {
			      throw new DalbeTorConfiguracaoPesquisarException("Problemas na verificação de coleta do campo 'Garantia'.", ao_ex_combination);
			    }
			  }
	  /**
	   * Returns whether the first-installment date must be collected. When it is not, the stored
	   * first-installment value is cleared by filtering with null.
	   */
	  public boolean TransacaoDiasPrimeiraParcelaColetaVerificar()
			    throws DalbeTorConfiguracaoPesquisarException
			  {
			    DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao(this.RedeIndexGet(), 
			      this.ConfiguracaoDataGet());
			    for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
			    {
			      lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 
			        0, 
			        ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].dias_1parcela.ib_collect);
			    }
			    // With no financier chosen yet, all three first-installment flags of each entry
			    // are added, so any of them can influence the result.
			    if (this.io_transaction.is_financiado == null)
			    {
			      for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
			      {
			        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			          1, 
			          ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_parcelado_adm_1parcela_digitar);
			        
			        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			          1, 
			          ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_parcelado_loja_1parcela_digitar);
			        
			        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			          1, 
			          ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_venda_cdc_1parcela_predatar);
			      }
			    }
			    else if (DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(this.io_transaction.is_financiado))
			    {
			      // For the consult-financed card type, the CDC predate flag is used instead of
			      // the administrator typing flag.
			      if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(this.io_transaction.is_tipo))
			      {
			        for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			            1, 
			            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_parcelado_adm_1parcela_digitar);
			        }
			      }
			      else
			      {
			        for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			          lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			            1, 
			            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_venda_cdc_1parcela_predatar);
			        }
			      }
			    }
			    else if (DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(this.io_transaction.is_financiado)) {
			      // A financier value matching neither constant adds no parameter entries, leaving
			      // only the bit entries and the cash entry.
			      for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
			        lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 
			          1, 
			          ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_dias_parcelado_loja_1parcela_digitar);
			      }
			    }
			    if (this.ContaPagamentoDinheiro()) {
			      lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, 
			        Boolean.FALSE);
			    }
			    try
			    {
			      // Only RESULTADO_COLETA_IGNORADA counts as not collected, and any other result
			      // means the field is collected.
			      boolean lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
			      if (!lb_collect) {
			        TransacaoPrimeiraParcelaFiltrar(null);
			      }
			      return lb_collect;
			    }
			    catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
			    {
			      throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do campo 'Data 1ª parcela'", ao_ex_invalid_combination);
			    }
			  }
}
