package dalbetor.structure;

import java.util.ArrayList;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorConfiguracaoClient.class);

    /**
     * Obter número de parcelas máximo.
     * @return Quantidade de parcelas máximo.
     */
    public VeSInteger TransacaoNumeroParcelaMaximaGet() throws DalbeTorConfiguracaoPesquisarException
    {
        int ln_parcelas = 0;

        boolean lb_parcelado_adm = DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA.equals(io_transaction.is_financiado);
        boolean lb_parcelado_estabelecimento = DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO.equals(io_transaction.is_financiado);
        // The financed-consult check applies only when financing is by the administrator, and it
        // takes its own branch with its own maximum below.
        boolean lb_consulta_cdc = lb_parcelado_adm && DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO
                .equals(io_transaction.is_tipo);

        for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
        {
            // The store-financing maximum is checked first; the administrator maximum is used only
            // when the transaction is not a financed consult.
            if (lb_parcelado_estabelecimento)
            {
                // Null maximums are skipped; the largest value found over all selected parameters
                // wins.
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max != null) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max
                                .intValue() > ln_parcelas))
                {
                    ln_parcelas = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_loja_max.intValue();
                }
            }
            else if (lb_parcelado_adm && !lb_consulta_cdc)
            {
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max != null) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max
                                .intValue() > ln_parcelas))
                {
                    ln_parcelas = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_parcelado_adm_max.intValue();
                }
            }
            else if (lb_consulta_cdc)
            {
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]]
                        .in_venda_consulta_CDC_parcela_max != null) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]]
                                .in_venda_consulta_CDC_parcela_max
                                .intValue() > ln_parcelas))
                {
                    ln_parcelas = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].in_venda_consulta_CDC_parcela_max
                            .intValue();
                }
            }
        }

        // A result of 0 means no matching parameter set a positive maximum for the financing mode,
        // or no mode matched; 0 is then reported as 99 installments, so a configured maximum of 0
        // can never be returned.
        return new VeSInteger(ln_parcelas == 0 ? 99 : ln_parcelas);
    }

    /**
     * Realiza a verificação para coleta do campo "data original da transação", se este dado
     * for necessário para realizar a transação, o método retorna verdadeiro, e falso, se não
     * precisar ser coletado.
     */
    public boolean TransacaoDataOriginalColetaVerificar() throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(
                RedeIndexGet(),
                ConfiguracaoDataGet());

        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
        {
            // Position 0 holds each network's per-bit collect flag for the original date.
            lo_combinacao.Add(
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_rede.is_rede, 0,
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].data_original.ib_collect);

            // Considera que a rede precisa coletar o dado, independentemente da combinação.
            lo_combinacao.Add(
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_rede.is_rede, 1,
                    Boolean.TRUE);
        }

        try
        {
            try
            {
                // The state advance runs before the result is read. Its failure is only logged, so
                // the collect decision is still returned.
                EstadoProximoIr(false);
            }
            catch (DalbeTorConfiguracaoPesquisarException ex)
            {
                LOGGER.info("Erro EstadoProximoIr.", ex);
            }

            return lo_combinacao
                    .Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
        }
        catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException(
                    "Problemas na verificação de coleta 'Data Original da Transação'",
                    ao_ex_invalid_combination);
        }
    }

    /**
     * Realiza a verificação para coleta do campo "número de parcelas", se este dado for
     * necessário para realizar a transação, o método retorna verdadeiro, e falso,
     * se não precisar ser coletado.
     */
    public boolean TransacaoNumeroParcelasColetaVerificar() throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(
                RedeIndexGet(),
                ConfiguracaoDataGet());

        boolean lb_collect = false;
        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
        {
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede,
                    0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].parcelas.ib_collect);

            // For an administrative cancel, collection is decided only from the bit flags: true if
            // any selected bit flow asks for installments. The combination result is not used for
            // that type.
            if (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) &&
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]]
                            .io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].parcelas.ib_collect &&!lb_collect)
            {
                lb_collect = true;
            }
        }

        if (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo))
        {
            // Outside financed consults, a network needs installments when it allows administrator
            // or store installments or financed sales. A missing financed-sale flag counts as
            // false.
            if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(io_transaction.is_tipo))
            {
                for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                {
                    lo_combinacao.Add(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                            1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_adm);

                    lo_combinacao.Add(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                            1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_parcelado_loja);

                    lo_combinacao.Add(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                            1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_venda_cdc != null ?
                                    ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_venda_cdc
                                    : Boolean.FALSE);

                    // For cash payment a false entry is added for that network at position 1, on
                    // every pass of the loop.
                    if (ContaPagamentoDinheiro())
                    {
                        lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
                    }
                }
            }
            else
            {
                // For a financed consult, only the financed-sale flag of each parameter counts at
                // position 1.
                for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
                {
                    lo_combinacao.Add(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                            1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_venda_cdc != null ?
                                    ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_venda_cdc
                                    : Boolean.FALSE);
                }
            }

            try
            {
                lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            }
            catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
            {
                throw new DalbeTorConfiguracaoPesquisarException(
                        "Problemas ao verificar coleta do campo 'Parcelas'.",
                        ao_ex_invalid_combination);
            }

            // When installments are not collected, parameters are narrowed as if none were
            // entered; this happens only outside administrative cancel.
            if (!lb_collect)
            {
                TransacaoParcelaFiltrar(null);
            }
        }

        return lb_collect;
    }

    /**
     * Consulta se existe data mínima para pagamento predatado.
     */
    public VBIDatetime TransacaoPredatadoDataMinimaGet()
    {
        if (ParametrosIndexGet().length > 0)
        {
            // The sentinel is larger than any expected minimum, so the first positive configured
            // minimum replaces it; the loop keeps the smallest positive minimum.
            VBIPeriod INDEFINIDO = new VBIPeriod(999, 0, 0, 0, 0, 0, 0);
            VBIPeriod lo_periodo = INDEFINIDO;

            for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
            {
                if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_min != null)
                {
                    // Minimums of zero or less are skipped, so they never become the chosen
                    // period.
                    if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_min
                            .in_milliseconds < lo_periodo.in_milliseconds) &&
                            (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                    .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_min
                                    .in_milliseconds > 0))
                    {
                        lo_periodo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_min;
                    }
                }
            }

            // If no parameter had a positive minimum, the 999-unit sentinel survives and the
            // minimum falls back to a period of 2 in the third field, counted from now.
            if (lo_periodo.in_milliseconds >= INDEFINIDO.in_milliseconds)
            {
                lo_periodo = new VBIPeriod(0, 0, 2, 0, 0, 0, 0);
            }

            return new VBIDatetime().Add(lo_periodo);
        }
        else
        {
            // With no selected parameters there is nothing to derive a minimum from, so this fails
            // instead of returning a default date.
            throw new IllegalStateException("Não há PARÂMETROs para continuar a transação.");
        }

    }

    /**
     * Consulta se existe data máxima para pagamento predatado.
     */
    public VBIDatetime TransacaoPredatadoDataMaximaGet()
    {
        // The sentinel is negative, so any positive configured maximum is larger and replaces it;
        // the loop keeps the largest positive maximum across all selected parameters.
        VBIPeriod INDEFINIDO = new VBIPeriod(0, 0, -1, 0, 0, 0, 0);
        VBIPeriod lo_periodo = INDEFINIDO;

        for (int ln = 0; ln < ParametrosIndexGet().length; ln++)
        {
            if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                    .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_max != null)
            {
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_max
                        .in_milliseconds > lo_periodo.in_milliseconds) &&
                        (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_max
                                .in_milliseconds > 0))
                {
                    lo_periodo = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]]
                            .io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_predatado_periodo_max;
                }
            }
        }

        // The identity comparison holds only when no parameter replaced the sentinel, so null
        // means no positive maximum is configured; a configured maximum is never the same object
        // as the local sentinel.
        return (lo_periodo == INDEFINIDO)
                ? null
                : new VBIDatetime().Add(lo_periodo);
    }

    /**
     * Realiza a verificação para coleta do campo "data do predatado", se este dado for
     * necessário para realizar a transação, o método retorna verdadeiro, e falso,
     * se não precisar ser coletado.
     */
    public boolean TransacaoPredatadoDataColetaVerificar() throws DalbeTorConfiguracaoPesquisarException
    {
        DalbeTorConfiguracaoColetaCombinacao lo_combinacao = new DalbeTorConfiguracaoColetaCombinacao(
                RedeIndexGet(),
                ConfiguracaoDataGet());
        boolean lb_collect;

        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
        {
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede,
                    0, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].data_predatado.ib_collect);
        }

        for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
        {
            lo_combinacao.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                    1, ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatar);
        }

        // For cash payment the same network always gets a false predate entry.
        if (ContaPagamentoDinheiro())
        {
            lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, Boolean.FALSE);
        }

        try
        {
            lb_collect = lo_combinacao.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
            // When the date is not collected, bits and parameters are filtered for the uncollected
            // case. A failure there ends the call, since only the combination error is caught
            // here.
            if (!lb_collect)
            {
                TransacaoPredatadoDataFiltrar(null);
            }
        }
        catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination)
        {
            throw new DalbeTorConfiguracaoPesquisarException(
                    "Problemas ao verificar coleta do campo 'Data do Predatado'.",
                    ao_ex_invalid_combination);
        }

        return lb_collect;
    }

    /**
     * Filtra PARÃMETROs para composição do destino de transação a partir da DATA DO PREDATADO.
     */
    public void TransacaoPredatadoDataFiltrar(VBIDatetime ad_predatado) throws DalbeTorConfiguracaoPesquisarException
    {
        // A null date means the field was not collected; bits and parameters are then kept only
        // where collection is not required, which is how the collect checks call this after
        // deciding not to collect.
        boolean lb_coletado = ad_predatado != null;
        ArrayList lo_vt_buffer = new ArrayList();
        int[][] ln_bits_index = null;

        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++)
        {
            // Only bits whose flow flag for the predated date equals the collected state survive
            // the filter.
            if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]]
                    .io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].data_predatado.ib_collect == lb_coletado)
            {
                lo_vt_buffer.add(BitIndexGet()[ln_index]);
            }
        }

        if (!lo_vt_buffer.isEmpty())
        {
            ln_bits_index = new int[lo_vt_buffer.size()][];
            lo_vt_buffer.toArray(ln_bits_index);
            lo_vt_buffer.clear();

            VBIDatetime ld_hoje = new VBIDatetime();
            for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++)
            {
                // A parameter passes when its first-installment flag is unset or matches the
                // collected state, and, when a date was given, the date lies between today plus
                // the minimum and today plus the maximum, both inclusive. An unset or zero bound
                // is not checked. Dates are compared as yyyyMMdd strings, so only the day counts,
                // not the time.
                if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                        .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_1parcela_digitar == null ||
                        ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_predatado_1parcela_digitar == lb_coletado) &&
                        (!lb_coletado || ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_max == null ||
                                ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                        .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_max.in_milliseconds == 0 ||
                                ld_hoje.Add(
                                        ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                                .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_max)
                                        .toString("yyyyMMdd")
                                        .compareTo(ad_predatado.toString("yyyyMMdd")) >= 0) &&
                                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                        .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_min == null ||
                                        ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                                .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_min.in_milliseconds == 0 ||
                                        ld_hoje.Add(
                                                ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]]
                                                        .io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_predatado_periodo_min)
                                                .toString("yyyyMMdd")
                                                .compareTo(ad_predatado.toString("yyyyMMdd")) <= 0))))
                {
                    lo_vt_buffer.add(ParametrosIndexGet()[ln_index]);
                }
            }

            // An empty parameter list is accepted only for cash payment; otherwise the transaction
            // cannot proceed.
            if (lo_vt_buffer.isEmpty() && !ContaPagamentoDinheiro())
            {
                throw new DalbeTorConfiguracaoPesquisarException(
                        "Não há PARÂMETROs que possibilitem continuar a transação.");
            }
            else
            {
                // Apenas filtra 'BITs' e 'PARÃMETROs' por 'data do predatado' se houver algum.
                BitIndexSet(ln_bits_index);
                // The filtered bits and parameters replace the current selection before the state
                // advances, so later lookups see only the survivors.
                ParametrosIndexSet(new int[lo_vt_buffer.size()][]);
                // The list is copied into the array just installed, so it must be read back after
                // the set.
                lo_vt_buffer.toArray(ParametrosIndexGet());

                EstadoProximoIr();
            }
        }
        else
        {
            // With no matching bits, the parameters are left unfiltered and the search stops here.
            throw new DalbeTorConfiguracaoPesquisarException("Não há BITs que possibilitem continuar a transação.");
        }
    }

}
