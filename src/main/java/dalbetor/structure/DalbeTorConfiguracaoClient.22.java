package dalbetor.structure;
import lib.type.VeSDecimal;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
    private VeSDecimal in_valor_maximo_entrada = null;
    public boolean CartaoNumeroColetaVerificar()
        throws DalbeTorConfiguracaoPesquisarException
    {
        boolean lb_collect;
        // Cancelling a digital payment never collects the card number, whatever the configuration
        // says.
        if(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) && DalbeTorUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(io_transaction.is_tipo_original))
        {
            lb_collect = false;
        } else
        if(DalbeTorUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(io_transaction.is_tipo))
        {
            lb_collect = false;
            // collected as soon as there is at least one account
            DalbeTorTransacao.TransacaoConta[] lo_contas = io_transaction.TransacaoContaRelacaoGet();
            // The loop body never reads the account, so the result is true exactly when the array
            // is non-empty and false for an empty array.
            for(int ln = 0;ln < lo_contas.length;ln++)
            {
                lb_collect = true;
            }
        } else
        {
            // Slot 0 takes the per-flow collect flags and slot 1 is forced true, so only the flow
            // configuration decides the outcome.
            DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
            for(int ln_index = 0;ln_index < BitIndexGet().length;ln_index++)
            {
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].cartao_numero.ib_collect);
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 1, Boolean.TRUE);
            }

            try
            {
                Object lo_result = lo_combinacao.Result();
                // Any result other than the ignored marker, including a mandatory or optional one,
                // counts as collecting.
                lb_collect = lo_result != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            }
            catch(VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
            {
                // An inconsistent combination of flags is reported as a search configuration
                // error, keeping the original exception as the cause.
                throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do campo 'N\372mero do Cart\343o'.", ao_ex_invalid_combination);
            }
        }
        // When the field is not collected, any previous card number filter is cleared so it cannot
        // restrict the search.
        if(!lb_collect)
            CartaoNumeroFiltrar(null);
        return lb_collect;
    }

    public boolean TelefoneDigitoVerificadorConfirmacaoNecessidadeVerificar()
    {
        boolean lb_verifica = false;
        // Each iteration overwrites the flag, so only the last bit index decides; with no bit
        // indexes the answer is false.
        for(int ln_index = 0;ln_index < BitIndexGet().length; ln_index++)
        {
            lb_verifica = ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].telefone_codigo_ddd.ib_retype;
        }

        return lb_verifica;
    }

    public boolean TransacaoPrimeiraParcelaColetaVerificar()
        throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
        for(int ln_index = 0;ln_index < BitIndexGet().length; ln_index++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].data_1parcela.ib_collect);

        // With no financing chosen yet, every first-installment option is offered to the
        // combination, so any of them can enable collection.
        if(io_transaction.is_financiado == null)
        {
            for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
            {
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm_1parcela_digitar );
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_1parcela_digitar);
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_venda_cdc_1parcela_predatar);
            }

        } else
        if(DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(io_transaction.is_financiado))
        {
            // A financed card query uses the CDC post-dating flag rather than the administrator
            // typing flag.
            if(!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(io_transaction.is_tipo))
            {
                for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                    lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm_1parcela_digitar);

            } else
            {
                for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                    lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_venda_cdc_1parcela_predatar);

            }
        } else
        if(DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(io_transaction.is_financiado))
        {
            for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_1parcela_digitar);

        }
        // Cash payment of accounts forces Redecard's slot 1 to false, suppressing collection for
        // that network.
        if(ContaPagamentoDinheiro())
            lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
        try
        {
            // When the combination says the field is ignored, the first installment filter is
            // cleared before returning.
            boolean lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            if(!lb_collect)
                TransacaoPrimeiraParcelaFiltrar(null);
            return lb_collect;
        }
        catch(VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar coleta do campo 'Data 1\252 parcela'", ao_ex_invalid_combination);
        }
    }

    public boolean TransacaoPrimeiraParcelaValorColetaVerificar()
        throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
        for(int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].valor_1parcela.ib_collect);

        // Only the store-financed down payment typing flag feeds slot 1 here, regardless of the
        // financing type.
        for(int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja_entrada_digitar);

        if(ContaPagamentoDinheiro())
            lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
        try
        {
            boolean lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            if(!lb_collect)
                TransacaoPrimeiraParcelaValorFiltrar(null);
            return lb_collect;
        }
        catch(VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException("Problemas na verifica\347\343o da coleta do campo 'Valor da Primeira Parcela'.", ao_ex_invalid_combination);
        }
    }

    public boolean TaxaServicoColetaVerificar()
        throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(), ConfiguracaoDataGet());
        for(int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede, 0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].taxa_servico.ib_collect);

        // Without parameter rows the combination is told so directly instead of receiving slot 1
        // values.
        if(getParametroUsar())
        {
            for(int ln = 0; ln < ParametrosIndexGet().length; ln++)
            {
                // Redecard and Userede additionally require the air company flag
                if(!DalbeTorUtil.TRANSACAO_REDE_REDECARD.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede) && !DalbeTorUtil.TRANSACAO_REDE_USEREDE.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede))
                    lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_taxa_servico != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_taxa_servico.booleanValue() && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max.shortValue() > 0));
                else
                    lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].is_rede, 1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_taxa_servico != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].ib_taxa_servico.booleanValue() && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_taxa_servico_percentual_max.shortValue() > 0) && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_air_company != null && ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_air_company.booleanValue());

                // This sits inside the loop, so for cash account payments the Redecard false entry
                // is added once per parameter row.
                if(ContaPagamentoDinheiro())
                    lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
            }

        } else
        {
            TransacaoSemParametrosIndicar(lo_combinacao);
        }
        try
        {
            Object lo_resultado = lo_combinacao.Result();
            if(lo_resultado != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA)
                return true;
        }
        catch(VeSCombination.VeSInvalidCombinationException ao_ex_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException("Problemas na verifica\347\343o da coleta do campo 'Taxa de Servico'.", ao_ex_combination);
        }
        // Reached only when the combination reports the field as ignored.
        return false;
    }

   public VeSDecimal ValorEntradaMaximoGet()
        throws DalbeTorConfiguracaoPesquisarException
    {
        // Starts at zero only so the first comparison has an operand; row 0 always overwrites it,
        // and with no parameter rows the result stays zero.
        VeSDecimal ln_valor_maximo = new VeSDecimal(0L);
        if(io_transaction.is_financiado == null)
        {
            // The loop stops as soon as the running maximum becomes null, because null means
            // unlimited and nothing can raise it further.
            for(int ln = 0; ln < ParametrosIndexGet().length && ln_valor_maximo != null; ln++)
            {
                // A null limit on any row other than the first also replaces the running value,
                // and the null then ends the loop, so one unbounded row makes the whole result
                // null, meaning no limit.
                if(ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max.compareTo(ln_valor_maximo) > 0)
                    ln_valor_maximo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max;
                // When the running maximum is still bounded, a missing or larger administrator
                // limit on this row assigns the store limit of the same row, not the administrator
                // limit.
                if(ln_valor_maximo != null && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max.compareTo(ln_valor_maximo) > 0))
                    ln_valor_maximo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max;
            }

        } else
        if(DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(io_transaction.is_financiado))
        {
            // Establishment-financed transactions consider only the store down payment limit.
            for(int ln = 0; ln < ParametrosIndexGet().length && ln_valor_maximo != null; ln++)
                if(ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max.compareTo(ln_valor_maximo) > 0)
                    ln_valor_maximo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_loja_entrada_valor_max;

        } else
        if(DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(io_transaction.is_financiado))
        {
            // Administrator-financed transactions consider only the administrator down payment
            // limit.
            for(int ln = 0; ln < ParametrosIndexGet().length && ln_valor_maximo != null; ln++)
                if(ln == 0 || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max == null || ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max.compareTo(ln_valor_maximo) > 0)
                    ln_valor_maximo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_parcelado_adm_entrada_valor_max;

        }
        // The down payment is the total minus installments times the per-installment value, the
        // first explicit installment or the minimum. Example: total 1000, 3 installments of 300
        // gives 100, which fails against a maximum of 50. A null maximum skips this check.
        if(io_transaction.in_parcelas != null && ln_valor_maximo != null && io_transaction.in_valor.subtract((io_transaction.in_parcela_valor != null ? io_transaction.in_parcela_valor[0] : TransacaoParcelaValorMinimoGet()).multiply(io_transaction.in_parcelas.longValue())).compareTo(ln_valor_maximo) > 0)
            throw new DalbeTorConfiguracaoPesquisarException((new StringBuilder()).append("Problemas ao buscar o valor maximo de entrada : ").append(ln_valor_maximo).toString());
        // The result is cached in the field before returning, so the field holds whatever the last
        // successful call produced, including null.
        in_valor_maximo_entrada = ln_valor_maximo;
        return in_valor_maximo_entrada;
    }
}
