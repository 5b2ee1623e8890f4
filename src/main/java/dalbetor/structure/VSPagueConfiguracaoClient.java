/*
 * Narrows a payment transaction's candidate configuration rows and decides which fields to
 * collect, and it keeps working when no bit (flow) rows or no parameter rows remain. Many
 * overrides call the superclass only when BitIndexGet() (triples of parameter, bits-row and flow
 * index) or ParametrosIndexGet() (pairs of parameter and parameter-row index) is non-empty;
 * otherwise they answer with fixed choices keyed by the transaction type. Filtering methods shrink
 * these index arrays through BitIndexSet and ParametrosIndexSet and then call EstadoProximoIr, so
 * they depend on indices the superclass has already filled. Collection decisions feed per-network
 * booleans into numbered levels of combination objects, whose Result says whether a field is
 * collected or ignored. getState and stateRecovery copy and restore the indices, network selection
 * and transaction.
 */
package dalbetor.structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.common.DalbeTorBaseUtil;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;

/**
 * Subclass of DalbeTorConfiguracaoClient whose state lives entirely in inherited members such as
 * io_transaction, io_cfg_data, the network index list and the bits and parameter index managers.
 */
public class VSPagueConfiguracaoClient extends DalbeTorConfiguracaoClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueConfiguracaoClient.class);


    /**
     * Builds the network index list 0..n-1 over io_cfg_parametro after super(ao_cfg_data) returns,
     * so with three parameter entries the networks [0, 1, 2] all start as candidates; getState
     * relies on this and then overwrites the list with the live selection.
     */
    public VSPagueConfiguracaoClient(final DalbeTorConfiguracaoData ao_cfg_data) throws DalbeTorConfiguracaoPesquisarException {
        super(ao_cfg_data);

        final ArrayList<Integer> listaRedes = new ArrayList<>();
        for (int i = 0; i < ao_cfg_data.io_cfg_parametro.length; i++) {
            listaRedes.add(i);
        }
        this.RedeIndexSet(listaRedes);
    }

    /**
     * Unlike the other constructor, this one leaves network selection to the superclass and never
     * calls RedeIndexSet.
     */
    public VSPagueConfiguracaoClient(DalbeTorConfiguracaoParametro ao_cfg_data) {
        super(ao_cfg_data);
    }

    @Override
    public void Back(final int ai_estado) throws IllegalArgumentException, DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet().length != 0 && ParametrosIndexGet().length != 0) {
            if (ai_estado < 0 || ai_estado > in_estado_atual) {
            } else {
                super.Back(ai_estado);
            }
        }
    }

    @Override
    public void CartaoNumeroFiltrar(String as_cartao_numero) throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet() != null && BitIndexGet().length > 0) {
            super.CartaoNumeroFiltrar(as_cartao_numero);
        }
    }

    @Override
    public void CartaoNumeroParametroFiltrar(String as_bandeira) throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet() != null && BitIndexGet().length > 0) {
            super.CartaoNumeroParametroFiltrar(as_bandeira);
        }
    }

    @Override
    public boolean TransacaoNSUColetaVerificar() {
        if (BitIndexGet() != null && BitIndexGet().length > 0) {
            return super.TransacaoNSUColetaVerificar();
        }

        // Six types ask for the original NSU with no bits rows: reprint, cancel, card confirm,
        // pre-authorisation add, pre-authorisation capture and phone query; every other type
        // returns false.
        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR.equals(TransacaoGet().is_tipo)) {
            return true;

        }

        return false;
    }

    @Override
    public boolean TransacaoValorColetaVerificar() {

        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(TransacaoGet().is_tipo)) {
            return false;

        }

        return true;
    }

    @Override
    public void TransacaoTipoFiltrar(Object ao_transaction_type) throws IllegalArgumentException, DalbeTorConfiguracaoPesquisarException {

        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(ao_transaction_type)){
            return;
        }

        if (BitIndexGet() != null && BitIndexGet().length > 0) {
            super.TransacaoTipoFiltrar(ao_transaction_type);
        }
    }

    @Override
    public boolean TransacaoDinheiroValorColetaVerificar() throws DalbeTorConfiguracaoPesquisarException {
        final DalbeTorConfiguracaoColetaCombinacao co_atributo = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(),
                ConfiguracaoDataGet());

        // Level numbers given to DalbeTorConfiguracaoColetaCombinacao.Add. They name combination
        // levels, not payment methods.
        final int li_parametro_tipo_dinheiro = 0;
        final int li_parametro_tipo_voucher = 1;

        // Each BitIndexGet() entry is a triple: [0] picks io_cfg_parametro, [1] the
        // io_valor_loja_bits row and [2] the io_fluxos flow; for example {2, 0, 1} reads
        // io_cfg_parametro[2].io_valor_loja_bits[0].io_fluxos[1].
        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
            co_atributo.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].is_rede,
                    li_parametro_tipo_dinheiro,
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].valor_dinheiro.ib_collect);
        }

        // With mandatory parameters, level 1 takes each parameter row's ib_pagamento_dinheiro;
        // without them every active network adds true at level 1, so parameter rows place no limit
        // on cash.
        if (ParametroObrigatorioVerificar()) {
            for (int ln_index = 0; ln_index < ParametrosIndexGet().length; ln_index++) {
                co_atributo.Add(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede,
                        li_parametro_tipo_voucher,
                        ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_pagamento_dinheiro);
            }

        } else {
            for (int rede_index = 0; rede_index < RedeIndexGet().length; rede_index++) {
                co_atributo.Add(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[rede_index]].io_valor_loja_rede.is_rede,
                        li_parametro_tipo_voucher,
                        true);
            }

        }

        // A cash product on the transaction also adds true at level 1 for the transaction's own
        // network, on top of the values added above.
        if (DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_DINHEIRO.equals(io_transaction.is_transacao_produto)) {
            co_atributo.Add(io_transaction.is_rede,
                    li_parametro_tipo_voucher,
                    Boolean.TRUE);
        }
        try {
            // The result is compared by reference with the RESULTADO_COLETA_IGNORADA constant, so
            // only that exact object means "skip this field".
            return co_atributo.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;

        } catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination) {
            // An invalid combination is wrapped so callers only handle
            // DalbeTorConfiguracaoPesquisarException.
            throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar a coleta do campo 'Valor em Dinheiro'",
                    ao_ex_invalid_combination);
        }
    }

    @Override
    public VeSDecimal TransacaoDinheiroValorMinimoGet() {
        VeSDecimal lo_result = null;

        if (ParametrosIndexGet().length > 0) {
            // The first row seeds the result; a null here skips the loop, so one row without a
            // minimum is enough to make the result null.
            lo_result = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[0][0]].io_valor_loja_parametro[ParametrosIndexGet()[0][1]].io_pagamento_dinheiro_valor_min;
            for (int ln_index = 1; ln_index < ParametrosIndexGet().length && lo_result != null; ln_index++) {
                if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_pagamento_dinheiro_valor_min != null) {
                    lo_result = (VeSDecimal) VeSUtil.min(lo_result,
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_pagamento_dinheiro_valor_min);

                } else {
                    lo_result = null;
                }

            }

        }

        return lo_result;
    }

    @Override
    public VeSDecimal TransacaoDinheiroValorMaximoGet() {
        VeSDecimal lo_result = null;

        if (ParametrosIndexGet().length > 0) {
            lo_result = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[0][0]].io_valor_loja_parametro[ParametrosIndexGet()[0][1]].io_pagamento_dinheiro_valor_max;
            for (int ln_index = 1; ln_index < ParametrosIndexGet().length && lo_result != null; ln_index++) {
                if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_pagamento_dinheiro_valor_max != null) {
                    lo_result = (VeSDecimal) lo_result.max(
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].io_pagamento_dinheiro_valor_max);

                } else {
                    lo_result = null;
                }
            }
        }
        return lo_result;
    }

    @Override
    public void TransacaoDinheiroValorFiltrar(VeSDecimal ao_valor_dinheiro) throws DalbeTorConfiguracaoPesquisarException {
        final ArrayList listBitsIndex = new ArrayList();
        final boolean lb_isset_valor_dinheiro;

        lb_isset_valor_dinheiro = ao_valor_dinheiro != null;
        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
            if (this.ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].valor_dinheiro.ib_collect == lb_isset_valor_dinheiro) {
                listBitsIndex.add(BitIndexGet()[ln_index]);
            }
        }

        if (!listBitsIndex.isEmpty()) {
            // The surviving triples are copied to an array before the list is cleared and reused
            // for parameter pairs, so clearing it cannot lose them.
            final int[][] arrayBitsIndex = new int[listBitsIndex.size()][];
            listBitsIndex.toArray(arrayBitsIndex);

            if (lb_isset_valor_dinheiro) {
                if (!ContaPagamentoDinheiro()) {
                    listBitsIndex.clear();

                    if (ParametroObrigatorioVerificar()) {
                        for (int ln = 0; ln < ParametrosIndexGet().length; ln++) {
                            // A null bound is open: with min 10 and max 100 an amount of 50 keeps
                            // the row and 150 drops it, and a row with max null and min 10 accepts
                            // any amount from 10 up.
                            if ((ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_max == null
                                    || ao_valor_dinheiro.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_max) <= 0)
                                    && (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_min == null
                                    || ao_valor_dinheiro.compareTo(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln][1]].io_pagamento_dinheiro_valor_min) >= 0)) {

                                listBitsIndex.add(ParametrosIndexGet()[ln]);
                            }
                        }

                        // If no parameter row accepts the amount the transaction stops here, and
                        // the bits indices are left as they were because BitIndexSet has not run
                        // yet.
                        if (listBitsIndex.isEmpty()) {
                            throw new DalbeTorConfiguracaoPesquisarException("Não há PARÂMETROs para continuar a transação.");
                        }

                        // Replaces the parameter rows: an array of the right size is set, then
                        // filled from the list through the array ParametrosIndexGet() returns.
                        ParametrosIndexSet(new int[listBitsIndex.size()][]);
                        listBitsIndex.toArray(ParametrosIndexGet());
                    }
                }
            }
            // Bits are stored and the state advanced only after the parameter narrowing succeeded.
            BitIndexSet(arrayBitsIndex);
            EstadoProximoIr();
        } else {
            // No flow matches the presence of the cash amount, so no configuration can carry the
            // transaction on.
            throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
        }
    }

    @Override
    public boolean TransacaoDataOriginalColetaVerificar() throws DalbeTorConfiguracaoPesquisarException {
        // Defers to super while bits rows exist; otherwise the original date is asked for by type
        // alone.
        if (BitIndexGet() != null && BitIndexGet().length > 0) {
            return super.TransacaoDataOriginalColetaVerificar();
        }

        // Same type list as the NSU check without bits rows, minus phone query: reprint, cancel,
        // confirm and pre-authorisation add and capture.
        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_ADICIONAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equals(TransacaoGet().is_tipo)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean TransacaoConsultaLogVerificar() {
        // Because && binds tighter than ||, each type is paired with its own null check: a cancel
        // needs in_valor_original, a reprint or confirm needs in_nsu_original; any other
        // combination returns false.
        if (!(io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR) && io_transaction.in_valor_original != null
                || io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR) && io_transaction.in_nsu_original != null
                || io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR) && io_transaction.in_nsu_original != null)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean TransacaoValorOriginalColetaVerificar() {
        if (TransacaoGet() != null && (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo))) {
            return true;
        }
        return false;
    }

    @Override
    public Object[] ProdutoDisponivelGet(final DalbeTorPinpad dalbeTorPinpad) throws DalbeTorConfiguracaoPesquisarException {
        final HashSet bitsProdutos = new HashSet();
        final HashSet parametrosProdutos = new HashSet();
        boolean parametroUsar = false;

        // Only EMV, the two TIBC card types, easy entry and EMV contactless qualify, and only when
        // the card type, acquirer network and record index are all set; a null pinpad skips this
        // block.
        if (dalbeTorPinpad != null && dalbeTorPinpad.in_cartao_tipo != null && dalbeTorPinpad.in_cartao_rede_adquirente != null && dalbeTorPinpad.in_cartao_registro_indice != null
                    && (VeSPinpadCompartilhado.CARTAO_TIPO_EMV.compareTo(dalbeTorPinpad.in_cartao_tipo) == 0
                            || VeSPinpadCompartilhado.CARTAO_TIPO_TIBC_V1.compareTo(dalbeTorPinpad.in_cartao_tipo) == 0
                            || VeSPinpadCompartilhado.CARTAO_TIPO_TIBC_V3.compareTo(dalbeTorPinpad.in_cartao_tipo) == 0
                            || VeSPinpadCompartilhado.CARTAO_TIPO_EASY_ENTRY.compareTo(dalbeTorPinpad.in_cartao_tipo) == 0
                            || VeSPinpadCompartilhado.CARTAO_TIPO_EMV_CONTACTLESS.compareTo(dalbeTorPinpad.in_cartao_tipo) == 0)) {
                // The acquirer number and record index from the pinpad give the io_cfg_parametro
                // index, and then the position in that network's io_chip array.
                final int redeIndex = EMVIndexToNet(dalbeTorPinpad.in_cartao_rede_adquirente.intValue(), dalbeTorPinpad.in_cartao_registro_indice.intValue());
                final int aidIndex = AIDIndexToArrayIndex(redeIndex, dalbeTorPinpad.in_cartao_registro_indice.intValue());

                // TransacaoRedeFiltrar runs with the card's network name before the bits loop
                // below reads BitIndexGet().
                TransacaoRedeFiltrar(ConfiguracaoDataGet().io_cfg_parametro[redeIndex].io_valor_loja_rede.is_rede);
                // A null ib_rejeitada_host_enviar on the chip entry counts as false.
                io_transaction.TransacaoCartaoGet().ib_offline_rejeitada_enviar =
                        ConfiguracaoDataGet().io_cfg_parametro[redeIndex].io_valor_loja_rede.io_chip[aidIndex].ib_rejeitada_host_enviar != null
                        && ConfiguracaoDataGet().io_cfg_parametro[redeIndex].io_valor_loja_rede.io_chip[aidIndex].ib_rejeitada_host_enviar.booleanValue();

        }

        final DalbeTorConfiguracaoColetaCombinacao co_atributo = new DalbeTorConfiguracaoColetaCombinacao(RedeIndexGet(),
                ConfiguracaoDataGet());
        for (int index = 0; index < BitIndexGet().length; index++) {
            // parametroUsar turns true once any bits row leaves ib_parametro_obrigatorio_usar null
            // or true, and stays true; it remains false only if every row sets it to false.
            parametroUsar = parametroUsar || ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[index][0]].io_valor_loja_bits[BitIndexGet()[index][1]].ib_parametro_obrigatorio_usar == null
                    || ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[index][0]].io_valor_loja_bits[BitIndexGet()[index][1]].ib_parametro_obrigatorio_usar.booleanValue();

            // Level 0 gets each flow's produto_rede.ib_collect keyed by the bits row's network
            // name.
            co_atributo.Add(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[index][0]].io_valor_loja_bits[BitIndexGet()[index][1]].is_rede,
                    0,
                    ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[index][0]].io_valor_loja_bits[BitIndexGet()[index][1]].io_fluxos[BitIndexGet()[index][2]].produto_rede.ib_collect);

            if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[index][0]].io_valor_loja_bits[BitIndexGet()[index][1]].io_fluxos[BitIndexGet()[index][2]].produto_rede.ib_collect) {
                // Keys take the form product + "-" + network, so product X on network Y gives
                // "X-Y"; parameter rows build the same form below, so the two sets can be
                // compared.
                bitsProdutos.add(DalbeTorUtil.ProdutoGet(ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[index][0]].io_valor_loja_bits[BitIndexGet()[index][1]])
                        + "-" + ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[index][0]].io_valor_loja_bits[BitIndexGet()[index][1]].is_rede);
            }
        }
        final List listProdutosDisponiveis;
        if (parametroUsar && TransacaoGet().TransacaoCartaoGet() != null && TransacaoGet().TransacaoCartaoGet().is_cartao_numero != null) {
            // The card number is parsed to VeSInteger and back to text; the BIN below is cut from
            // this text.
            final String cartaoNumero = new VeSInteger(TransacaoGet().TransacaoCartaoGet().is_cartao_numero).toString();
            final HashSet <String> bandeiraValorLojaParametro = new HashSet<>();
            for(int parametroIndex = 0; parametroIndex < ParametrosIndexGet().length; parametroIndex++) {
                final DalbeTorValorLojaParametroConfiguracao valorLojaParametroConfiguracao = ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[parametroIndex][0]].io_valor_loja_parametro[ParametrosIndexGet()[parametroIndex][1]];
                // When the card number is longer than in_bin_de, only its first in_bin_de.length()
                // digits are compared: 1234567890123456 against a 6-digit in_bin_de gives the BIN
                // 123456; a shorter number is compared whole.
                final VeSInteger cartaoBin = TransacaoGet().TransacaoCartaoGet().is_cartao_numero.length() > valorLojaParametroConfiguracao.in_bin_de.length()
                         ? new VeSInteger(cartaoNumero.substring(0,valorLojaParametroConfiguracao.in_bin_de.length()))
                         : new VeSInteger(cartaoNumero) ;

                // A row matches when in_bin_de <= BIN <= in_bin_ate, both ends inclusive, and its
                // key must also be among the bits keys before it is offered.
                if(cartaoBin.compareTo(valorLojaParametroConfiguracao.in_bin_de) >= 0 && cartaoBin.compareTo(valorLojaParametroConfiguracao.in_bin_ate) <= 0) {
                    if(!bitsProdutos.isEmpty()&&
                        bitsProdutos.contains(valorLojaParametroConfiguracao.is_produto + "-" + valorLojaParametroConfiguracao.is_rede)) {
                        bandeiraValorLojaParametro.add(valorLojaParametroConfiguracao.is_administradora);
                        parametrosProdutos.add(valorLojaParametroConfiguracao.is_produto + "-" + valorLojaParametroConfiguracao.is_rede);
                    }
                }
                // Runs for every parameter row whether or not its BIN matched: level 1 gets true
                // when the row names a product, but a cancel whose original type is
                // TRANSACAO_TIPO_CONTA_PAGAR always adds false.
                co_atributo.Add(valorLojaParametroConfiguracao.is_rede,
                        1,
                        valorLojaParametroConfiguracao.is_produto!= null && DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) && DalbeTorUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(io_transaction.is_tipo_original) ? false :valorLojaParametroConfiguracao.is_produto != null);
            }
            LOGGER.debug("Bandeiras encontradas na configuracao de BINs {}",Arrays.toString(bandeiraValorLojaParametro.toArray()));
            LOGGER.debug("Produtos Bits encontrados {}",Arrays.toString(bitsProdutos.toArray()));
            LOGGER.debug("Produtos Parametros encontrados {}",Arrays.toString(parametrosProdutos.toArray()));

            // In this branch only keys confirmed by a parameter row are offered; bits keys with no
            // matching BIN row are dropped.
            listProdutosDisponiveis = Arrays.asList(parametrosProdutos.toArray());
        } else {
            // Without parameter use, every active network adds true at level 1 and the bits keys
            // are offered as they are.
            for (int rede_index = 0; rede_index < RedeIndexGet().length; rede_index++) {
                co_atributo.Add(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[rede_index]].io_valor_loja_rede.is_rede,
                        1,
                        Boolean.TRUE);
            }
            listProdutosDisponiveis = Arrays.asList(bitsProdutos.toArray());
        }


        try {
            final boolean lb_coletar = co_atributo.Result() != DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;

            // Arrays.asList gives a fixed-size list that sort can still reorder, since sorting
            // only sets elements.
            Collections.sort(listProdutosDisponiveis, so_ordenador);

            final Object[] arrayProdutosDisponiveis = listProdutosDisponiveis.toArray();
            // When the product is to be collected, at least one must exist; when it is ignored,
            // more than one is an error and zero or one is accepted. Collected with [] throws;
            // ignored with ["A-R"] returns that array.
            boolean consistir = true;
            if (lb_coletar) {
                consistir = arrayProdutosDisponiveis.length >= 1;

            } else if (arrayProdutosDisponiveis.length > 1) {
                consistir = false;
            }

            if (!consistir) {
                throw new DalbeTorConfiguracaoPesquisarException("Não há produto disponível para esta transação.");
            }

            return arrayProdutosDisponiveis;

        } catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination) {
            throw new DalbeTorConfiguracaoPesquisarException("Problemas na verificação de opções para a lista 'Produto'.",
                    ao_ex_invalid_combination);
        }
    }

    @Override
    public boolean CartaoNumeroColetaVerificar() throws DalbeTorConfiguracaoPesquisarException {
        if(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) && DalbeTorUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(io_transaction.is_tipo_original)) {
            return false;
        } else if(TransacaoGet().TransacaoCartaoGet() != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean ImpressaoComprovanteVerificar() throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet() != null && BitIndexGet().length > 0) {
            return super.ImpressaoComprovanteVerificar();
        }
        return true;
    }

    @Override
    public void TransacaoCancelamentoFiltrarBits(DalbeTorTransacao ao_transacao_cancelada) throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet().length > 0) {
            super.TransacaoCancelamentoFiltrarBits(ao_transacao_cancelada);
        }
    }

    @Override
    protected void ParametrosBitsInterseccionar() throws DalbeTorConfiguracaoPesquisarException {
        // Returns with nothing changed when either the network or the parameter indices are
        // missing.
        if (RedeIndexGet() == null || ParametrosIndexGet() == null) {
            return;
        }
        // Product combination: LEVEL_REDE holds the products of bits rows per network, and
        // LEVEL_BITS collects the products of parameter rows kept in the second pass.
        final DalbeTorConfiguracaoRelacaoCombinacao coAtributoProduto = new DalbeTorConfiguracaoRelacaoCombinacao(RedeIndexGet(), io_cfg_data);

        // Level numbers for both combinations; the exclusion combination only uses LEVEL_REDE.
        final int LEVEL_REDE = 0,
                LEVEL_BITS = 1;

        // Results of the exclusion combination. They are returned and later compared with != as
        // these same objects, so their text only matters as a label.
        final Object RESULTPARAMETROOBRIGATORIO = "uso obrigatório dos parâmetros";
        final Object RESULTPARAMETROINDEFINIDO = "uso indefinido dos parâmetros";
        final Object RESULTPARAMETRONAOUSADO = "não uso dos parâmetros";

        DalbeTorConfiguracaoCombinacao coAtributoExclusao = new DalbeTorConfiguracaoCombinacao(RedeIndexGet(), io_cfg_data) {

            @Override
            protected VeSCombination InternalCombinationNetGet() {
                // Per network: all true gives mandatory, a mix gives undefined, all false gives
                // not used, and no values throws. Rows {true, false} on one network give
                // undefined.
                return new VeSCombination(1) {

                    @Override
                    public Object Result() throws VeSInvalidCombinationException {
                        final Object lo_result;
                        if (io_st_levels[LEVEL_REDE].contains(Boolean.TRUE)) {
                            if (!io_st_levels[LEVEL_REDE].contains(Boolean.FALSE)) {
                                lo_result = RESULTPARAMETROOBRIGATORIO;
                            } else {
                                lo_result = RESULTPARAMETROINDEFINIDO;
                            }

                        } else {
                            if (io_st_levels[LEVEL_REDE].contains(Boolean.FALSE)) {
                                lo_result = RESULTPARAMETRONAOUSADO;
                            } else {
                                throw new VeSInvalidCombinationException("Nível BITs não pode estar vazio.");
                            }
                        }
                        return lo_result;
                    }
                };
            }

            @Override
            protected VeSCombination InternalCombinationFinalGet() {
                // Across networks, undefined wins over mandatory and mandatory wins over not used:
                // networks giving {mandatory, not used} yield mandatory.
                return new VeSCombination(1, "Redes") {

                    @Override
                    public Object Result() throws VeSInvalidCombinationException {
                        if (io_st_levels[LEVEL_REDE].contains(RESULTPARAMETROINDEFINIDO)) {
                            return RESULTPARAMETROINDEFINIDO;
                        }

                        if (io_st_levels[LEVEL_REDE].contains(RESULTPARAMETROOBRIGATORIO)) {
                            return RESULTPARAMETROOBRIGATORIO;
                        }

                        return RESULTPARAMETRONAOUSADO;
                    }
                };
            }
        };

        // First pass: each remaining bits coordinate [parameter, bits row] adds its mandatory
        // flag, with null counted as true, and its product, both keyed by the network name at
        // LEVEL_REDE.
        io_bits_index_manager.ArrayIndexLoop(
                new ArrayIntIndexLoopInteraction() {

                    protected void InteractionExecute(final int ai_it_index, final int[] ai_it_coordinate, final Map ao_arguments) throws DalbeTorConfiguracaoPesquisarException {
                        coAtributoExclusao.Add(io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_rede.is_rede, LEVEL_REDE,
                                io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].ib_parametro_obrigatorio_usar == null
                                || io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].ib_parametro_obrigatorio_usar);

                        coAtributoProduto.Add(io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_rede.is_rede, LEVEL_REDE,
                                io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].is_produto);
                    }

                }, true);

        // The second pass runs only when parameter rows exist.
        if (ParametrosIndexGet().length != 0) {
            io_parametro_index_manager.ArrayIndexLoop(
                    new ArrayIntIndexLoopInteraction() {

                        protected void InteractionExecute(final int ai_it_index, final int[] ai_it_coordinate, final Map ao_arguments) throws DalbeTorConfiguracaoPesquisarException {
                            // Only parameter rows on networks where some bits row requires
                            // parameters, or leaves it unset, are examined; rows on other networks
                            // are kept.
                            if (coAtributoExclusao.Contains(io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_rede.is_rede, LEVEL_REDE, Boolean.TRUE)) {
                                ///Se um parametro in REDE usado ou indefinido
                                ///Procuramos parametros dependentes, com produtos definidos
                                if (io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_parametro[ai_it_coordinate[1]].is_produto != null) {
                                    ///Se o produto configurado for nulo não fazemos nada para não obrigar parametro simples na rede
                                    if (coAtributoProduto.Contains(io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_rede.is_rede, LEVEL_REDE, null)
                                            || coAtributoProduto.Contains(io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_rede.is_rede, LEVEL_REDE,
                                            io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_parametro[ai_it_coordinate[1]].is_produto)) {

                                        // A row is kept when its network has a bits row with no
                                        // product or with the same product, and its product is
                                        // recorded at LEVEL_BITS for the third pass.
                                        coAtributoProduto.Add(io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_rede.is_rede, LEVEL_BITS,
                                                io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_parametro[ai_it_coordinate[1]].is_produto);

                                    } else {
                                        // Drops the parameter row, because no bits row on its
                                        // network offers its product.
                                        IndexDrop();
                                    }
                                }
                            }
                        }

                    }, false);
        }

        final Object result;
        try {
            // An invalid combination, such as a network with no values, is wrapped as
            // DalbeTorConfiguracaoPesquisarException.
            result = coAtributoExclusao.Result();
        } catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination) {
            throw new DalbeTorConfiguracaoPesquisarException(ao_ex_invalid_combination);
        }
        // When every network reports no parameter use, bits rows are left as they are and only the
        // parameter changes are committed.
        if (result != RESULTPARAMETRONAOUSADO) {

            io_bits_index_manager.ArrayIndexLoop(
                    new ArrayIntIndexLoopInteraction() {

                        protected void InteractionExecute(final int ai_it_index, final int[] ai_it_coordinate, final Map ao_arguments) throws DalbeTorConfiguracaoPesquisarException {
                            // A bits row with a product stays if a kept parameter row has that
                            // product on its network, or if it sets ib_parametro_obrigatorio_usar
                            // to false. A row without a product stays while parameter rows exist,
                            // or if it opts out. Every other row is dropped.
                            if (io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].is_produto != null) {
                                ///Se o produto não é nulo, pergunta dentro de todos, inclusive os bloqueados
                                if (coAtributoProduto.Contains(io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_rede.is_rede, LEVEL_BITS,
                                        io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].is_produto)) {
                                    return;

                                } else if (io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].ib_parametro_obrigatorio_usar != null
                                        && !io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].ib_parametro_obrigatorio_usar.booleanValue()) {
                                    return;
                                }

                            } else {
                                if (ParametrosIndexGet() != null && ParametrosIndexGet().length != 0) {
                                    ///Produto nulo não bloqueia a rede
                                    return;
                                } ///Produto nulo bloqueia a rede
                                else if (io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].ib_parametro_obrigatorio_usar != null
                                        && !io_cfg_data.io_cfg_parametro[ai_it_coordinate[0]].io_valor_loja_bits[ai_it_coordinate[1]].ib_parametro_obrigatorio_usar.booleanValue()) {
                                    return;
                                }
                            }

                            IndexDrop();
                        }

                    }, false);

            // Bits are committed first; the parameter commit below runs whether or not the third
            // pass ran.
            io_bits_index_manager.Commit(true);
        }
        io_parametro_index_manager.Commit(false);
    }

    @Override
    public String RedeNomeCapturar() {
        if ( BitIndexGet().length == 0){
            return "";
        }
        return super.RedeNomeCapturar();
    }

    @Override
    public Set CartaoEntradaTipoDisponivel(String redeNome, String redeProgramaVersao) throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet() == null || BitIndexGet().length == 0) {
            // Copies the values into a new HashSet, so the removals below leave
            // TRANSACAO_ENTRADA_GRUPO unchanged.
            final Set<Object> entradas = new HashSet<>(DalbeTorClientUtil.TRANSACAO_ENTRADA_GRUPO.values());
            boolean entradaChip = Arrays.stream(io_cfg_data.io_cfg_parametro)
                    .anyMatch(redeConfiguracao -> redeConfiguracao.io_valor_loja_rede.io_configuracao.ib_entrada_chip == null
                            || redeConfiguracao.io_valor_loja_rede.io_configuracao.ib_entrada_chip);

            boolean entradaContactless = Arrays.stream(io_cfg_data.io_cfg_parametro)
                    .anyMatch(redeConfiguracao -> redeConfiguracao.io_valor_loja_rede.io_chip !=null &&
                            Arrays.stream(redeConfiguracao.io_valor_loja_rede.io_chip)
                    .anyMatch(chip -> chip.ib_contactless != null && chip.ib_contactless)
            );
            boolean entradaCodigoBarras = Arrays.stream(io_cfg_data.io_cfg_parametro)
                    .anyMatch(redeConfiguracao -> redeConfiguracao.io_valor_loja_rede.io_configuracao.ib_entrada_codigo_barras != null
                            && redeConfiguracao.io_valor_loja_rede.io_configuracao.ib_entrada_codigo_barras);

            boolean entradaDigitado = Arrays.stream(io_cfg_data.io_cfg_parametro)
                    .anyMatch(redeConfiguracao -> redeConfiguracao.io_valor_loja_rede.io_configuracao.ib_entrada_digitado == null
                            || redeConfiguracao.io_valor_loja_rede.io_configuracao.ib_entrada_digitado);

            boolean entradaMagnetico = Arrays.stream(io_cfg_data.io_cfg_parametro)
                    .anyMatch(redeConfiguracao -> redeConfiguracao.io_valor_loja_rede.io_configuracao.ib_entrada_magnetico == null
                            || redeConfiguracao.io_valor_loja_rede.io_configuracao.ib_entrada_magnetico);

            // Removal uses literal labels that must match the values in TRANSACAO_ENTRADA_GRUPO; a
            // label not present is simply not removed.
            if (!entradaChip){
                entradas.remove("Circuito Integrado");
            }

            if (!entradaContactless){
                entradas.remove("Contactless");
            }

            if(! entradaDigitado){
                entradas.remove("Digitado");
            }

            if (! entradaMagnetico){
                entradas.remove("Magnético");
            }

            if(! entradaCodigoBarras){
                entradas.remove("Código de Barras");
            }

            return entradas;
        }
        return super.CartaoEntradaTipoDisponivel(redeNome,redeProgramaVersao);
    }

    @Override
    public Set<Object> CartaoEntradaTipoDisponivel() throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet() != null && BitIndexGet().length != 0) {
            return super.CartaoEntradaTipoDisponivel();
        }

        return CartaoEntradaTipoDisponivel(null, null);
    }

    @Override
    public void TipoCartaoFiltrar(String as_pagamento) throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet().length != 0 && ParametrosIndexGet().length != 0) {
            super.TipoCartaoFiltrar(as_pagamento);
        }
    }

    @Override
    protected int EstadoProximoIr(final boolean ab_force_without_user_collect) throws DalbeTorConfiguracaoPesquisarException {
        if ((BitIndexGet() != null && BitIndexGet().length != 0) || (ParametrosIndexGet() != null && ParametrosIndexGet().length != 0)) {
            return super.EstadoProximoIr(ParametrosIndexGet() != null && ParametrosIndexGet().length > 0);
        }
        return 0;
    }

    @Override
    public String [] TransacaoTipoCartaoColetaVerificar() {
        if (BitIndexGet() != null && BitIndexGet().length != 0) {
            return super.TransacaoTipoCartaoColetaVerificar();
        }

        if  (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(TransacaoGet().is_tipo)){
            return new String [] {DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO};
        }

        if  (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(TransacaoGet().is_tipo)){
            return new String [] {DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO};
        }

        final List<String> listatipoCartao = new ArrayList<>();
        listatipoCartao.add(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO);
        listatipoCartao.add(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO);
        listatipoCartao.add(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER);
        return listatipoCartao.toArray(new String [0]);
    }


    @Override
    public Object[] findListaPagamento(final String cartaoTipo) {
        if(BitIndexGet() != null && BitIndexGet().length!= 0) {
            return super.findListaPagamento(cartaoTipo);
        }
        ///Não há o que verificar saimos fora
        if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(TransacaoGet().is_tipo)
                ) {
            return new Object[]{DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA};
        }

        if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(TransacaoGet().is_tipo)) {
            return new Object[]{DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO};
        }
        final List<String> listaPagamento = new ArrayList<>();

        listaPagamento.add(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA);
        if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(cartaoTipo)) {

            // Debit reads ib_crediario here while credit reads ib_transacao_crediario; each option
            // needs at least one network with an explicit true.
            final boolean isParcelar = Arrays.stream(io_cfg_data.io_cfg_parametro).anyMatch(dalbeTorConfiguracaoParametro -> dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_debito_parcelar != null && dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_debito_parcelar);
            if (isParcelar) {
                listaPagamento.add(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO);
            }
            final boolean isCrediario = Arrays.stream(io_cfg_data.io_cfg_parametro).anyMatch(dalbeTorConfiguracaoParametro -> dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_crediario != null && dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_crediario);
            if (isCrediario) {
                listaPagamento.add(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO);
            }
            final boolean isPreDatado = Arrays.stream(io_cfg_data.io_cfg_parametro).anyMatch(dalbeTorConfiguracaoParametro -> dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_debito_predatado != null && dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_debito_predatado);

            if (isPreDatado) {
                listaPagamento.add(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO);
            }
        } else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(cartaoTipo)) {
            final boolean isCrediario = Arrays.stream(io_cfg_data.io_cfg_parametro).anyMatch(dalbeTorConfiguracaoParametro -> dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_transacao_crediario != null && dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_transacao_crediario);
            if (isCrediario) {
                listaPagamento.add(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO);
            }
            // isNotParcelar turns true as soon as one network sets ib_credito_parcelar false, and
            // null flags do not count: networks {null, true} keep installments, while {true,
            // false} remove them for credit.
            final boolean isNotParcelar = Arrays.stream(io_cfg_data.io_cfg_parametro).anyMatch(dalbeTorConfiguracaoParametro -> dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_credito_parcelar != null && !dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.ib_credito_parcelar);

            if (!isNotParcelar) {
                listaPagamento.add(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO);
            }
        }
        return listaPagamento.toArray(new Object[0]);
    }

    @Override
    public Object[] findListaFinanciado() {
        if (DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(TransacaoGet().is_tipo)) {
            return new Object[]{DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA};
        }
        final List<String> listaFinanciado = new ArrayList<>();

        listaFinanciado.add(DalbeTorClientUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO);
        listaFinanciado.add(DalbeTorClientUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA);

        return listaFinanciado.toArray(new Object[0]);

    }
    @Override
    public void TransacaoProdutoBitsFiltrar(boolean ab_coletar) throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet() != null && BitIndexGet().length > 0) {
            super.TransacaoProdutoBitsFiltrar(ab_coletar);
        }
    }

    @Override
    public void TransacaoTipoContaParametroFiltrar() throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet() != null && BitIndexGet().length > 0) {

            super.TransacaoTipoContaParametroFiltrar();
        }
    }

    @Override
    public boolean isRoteamentoNataxa() {
            return true;
    }

    @Override
    public String[] getTiposPagamentos() {
        final boolean isNotPIX = Arrays.stream(io_cfg_data.io_cfg_parametro).anyMatch(dalbeTorConfiguracaoParametro -> dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.isPagamentoPIX != null && !dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.isPagamentoPIX );
        final boolean isNotCarteiraDigital = Arrays.stream(io_cfg_data.io_cfg_parametro).anyMatch(dalbeTorConfiguracaoParametro -> dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.isPagamentoCarteiraDigital != null && !dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_configuracao.isPagamentoCarteiraDigital);
        final Set<String> mapaTiposPagamentosOrdenado = new LinkedHashSet<>();


        mapaTiposPagamentosOrdenado.add(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO);
        mapaTiposPagamentosOrdenado.add(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO);
        if (!isNotPIX) {
            mapaTiposPagamentosOrdenado.add("PIX");
        }
        if (!isNotCarteiraDigital) {
            mapaTiposPagamentosOrdenado.add("Carteira Digital");
        }

        return mapaTiposPagamentosOrdenado.toArray(new String[0]);
    }

    @Override
    public boolean isColetaTransacaoPagamento() {
        if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(TransacaoGet().is_tipo)
                || DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO.equals(TransacaoGet().is_tipo)) {
            return false;
        }

        return super.isColetaTransacaoPagamento();
    }

    @Override
    public void TransacaoConsultaLogFiltrar(boolean foundRecovery) throws DalbeTorConfiguracaoPesquisarException {
        if (BitIndexGet() != null && BitIndexGet().length > 0) {
            super.TransacaoConsultaLogFiltrar(foundRecovery);
        }
    }

    @Override
    public VBIDatetime CartaoDataValidadeFiltrar(final VBIDatetime ao_cartao_data_validade) throws DalbeTorConfiguracaoPesquisarException {
        boolean parametroUser;
        final boolean lb_cartao_data_validade_filtrando;
        boolean lb_cartao_data_validade_consistido = false;
        final boolean lb_cartao_data_validade_coletado = ao_cartao_data_validade != null;

        // lb_cartao_data_validade_consistido turns true whenever a date is given, even if
        // CartaoDataValidadeConsistir() returned false or the network check was skipped.
        if (lb_cartao_data_validade_coletado) {
            final boolean lb_cartao_data_validade_consistir = CartaoDataValidadeConsistir();
            if (lb_cartao_data_validade_consistir) {
                // The date check is skipped when the captured network name equals the
                // TRANSACAO_REDE_CIELO constant from DalbeTorBaseUtil.
                if (!RedeNomeCapturar().equals(DalbeTorBaseUtil.TRANSACAO_REDE_CIELO)) {
                    CartaoValidadeConsistir(ao_cartao_data_validade, false);
                }
            }
            lb_cartao_data_validade_consistido = true;
        }
        final ArrayList bitsIndex = new ArrayList();
        lb_cartao_data_validade_filtrando = lb_cartao_data_validade_coletado;
        parametroUser = false;
        // parametroUser latches true on the first bits row whose ib_parametro_obrigatorio_usar is
        // null or true; the same loop collects the flows whose expiry collection matches.
        for (int index1 = 0; index1 < BitIndexGet().length; index1++) {
            if (!parametroUser) {
                parametroUser = io_cfg_data.io_cfg_parametro[BitIndexGet()[index1][0]].io_valor_loja_bits[BitIndexGet()[index1][1]].ib_parametro_obrigatorio_usar == null
                        || io_cfg_data.io_cfg_parametro[BitIndexGet()[index1][0]].io_valor_loja_bits[BitIndexGet()[index1][1]].ib_parametro_obrigatorio_usar;
            }
            if (io_cfg_data.io_cfg_parametro[BitIndexGet()[index1][0]].io_valor_loja_bits[BitIndexGet()[index1][1]].io_fluxos[BitIndexGet()[index1][2]].cartao_validade.ib_collect == lb_cartao_data_validade_filtrando) {
                bitsIndex.add(BitIndexGet()[index1]);
            }
        }

        if (!bitsIndex.isEmpty()) {
            final int[][] arrayBitsIndex = new int[bitsIndex.size()][];

            // The matched triples are copied to an array before the list is cleared and reused for
            // parameter pairs.
            bitsIndex.toArray(arrayBitsIndex);
            bitsIndex.clear();
            String  ls_cartao_entrada = io_transaction.TransacaoCartaoGet().is_entrada;
            if (lb_cartao_data_validade_coletado && parametroUser) {
                if (!ContaPagamentoDinheiro()) {
                    for (int index2 = 0; index2 < ParametrosIndexGet().length; index2++) {
                        if (!lb_cartao_data_validade_consistido
                                && (((ls_cartao_entrada == "Circuito Integrado")
                                && ((io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_chip_validade_digitar == null)
                                || (io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_chip_validade_digitar.booleanValue() == lb_cartao_data_validade_coletado)))
                                || ((ls_cartao_entrada == "Magnético")
                                && ((io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_lido_validade_digitar == null)
                                || (io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_lido_validade_digitar.booleanValue() == lb_cartao_data_validade_coletado)))
                                || ((ls_cartao_entrada == "Digitado")
                                && ((io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_digitado_validade_digitar == null)
                                || (io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_digitado_validade_digitar.booleanValue() == lb_cartao_data_validade_coletado))))
                                || lb_cartao_data_validade_consistido
                                || ((ls_cartao_entrada == "Digitado")
                                && (io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_validade_digitado_verificar != null
                                && !io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_validade_digitado_verificar))
                                    || ((ls_cartao_entrada == "Magnético")
                                    && (io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_validade_lido_verificar != null
                                    && !io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_validade_lido_verificar))
                                    || ((ls_cartao_entrada == "Circuito Integrado")
                                    && (io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_validade_chip_verificar != null
                                    && !io_cfg_data.io_cfg_parametro[ParametrosIndexGet()[index2][0]].io_valor_loja_parametro[ParametrosIndexGet()[index2][1]].ib_cartao_validade_chip_verificar))) {
                            bitsIndex.add(ParametrosIndexGet()[index2]);
                        }
                    }

                    // If no parameter row passes, an exception is thrown before BitIndexSet, so
                    // the bits indices stay as they were.
                    if (bitsIndex.isEmpty()) {
                        throw new DalbeTorConfiguracaoPesquisarException("Não há PARÂMETROS para continuar a transação.");
                    }
                    ParametrosIndexSet(new int[bitsIndex.size()][]);
                    bitsIndex.toArray(ParametrosIndexGet());
                }
            }
            // Bits are stored and the state advanced only after any parameter narrowing has
            // succeeded.
            BitIndexSet(arrayBitsIndex);
            EstadoProximoIr();
        } else {
            // No flow matches whether the expiry date was given, so the transaction cannot go on.
            throw new DalbeTorConfiguracaoPesquisarException("Não há mapa de BITs para continuar a transação.");
        }
        return ao_cartao_data_validade;
    }

    @Override
    public VeSInteger[] getAcquirerEMVIdentifyList() {
        SortedMap<VeSInteger,VeSInteger> emvPrioridade = new TreeMap<VeSInteger, VeSInteger>();
        final int [] redeIndex = RedeIndexGet();
        final DalbeTorConfiguracaoData dalbeTorConfiguracaoData = ConfiguracaoDataGet();
        for(int i=0;i < redeIndex.length ; i++) {
            if ((dalbeTorConfiguracaoData.io_cfg_parametro[redeIndex[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null)
                && dalbeTorConfiguracaoData.io_cfg_parametro[redeIndex[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(VeSInteger.ZERO) > 0
                && !emvPrioridade.containsValue(dalbeTorConfiguracaoData.io_cfg_parametro[redeIndex[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao )) {
                // TreeMap.put replaces on an equal key, so two networks with the same
                // in_prioridade keep only the later identifier.
                emvPrioridade.put(dalbeTorConfiguracaoData.io_cfg_parametro[redeIndex[i]].io_valor_loja_rede.in_prioridade != null
                            ? dalbeTorConfiguracaoData.io_cfg_parametro[redeIndex[i]].io_valor_loja_rede.in_prioridade
                            : dalbeTorConfiguracaoData.io_cfg_parametro[redeIndex[i]].io_valor_loja_rede.io_configuracao.ib_entrada_contactless != null && dalbeTorConfiguracaoData.io_cfg_parametro[redeIndex[i]].io_valor_loja_rede.io_configuracao.ib_entrada_contactless.booleanValue()
                            ? new VeSInteger(Integer.MAX_VALUE - 100000L).subtract(i)
                            : new VeSInteger((long) Integer.MAX_VALUE).subtract(i)
                        ,dalbeTorConfiguracaoData.io_cfg_parametro[redeIndex[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao);
            }
        }

        return emvPrioridade.values().toArray(new VeSInteger[0]);
    }

    @Override
    public VBIDatetime[] PinpadRedeVersaoGet() throws DalbeTorConfiguracaoPesquisarException {
        if (this.ConfiguracaoDataGet().getVersaoCargaTabelas() != null) {
            final VBIDatetime[] tabelaVersao = new VBIDatetime[getMapaRedeIndice().size()];
            for (int i = 0; i < RedeIndexGet().length ; i++ ) {
              final VeSInteger ln_rede_index = ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[i]].io_valor_loja_rede.io_configuracao.in_emv_identificacao;
              if (ln_rede_index != null) {
                tabelaVersao[ln_rede_index.intValue() ] = ConfiguracaoDataGet().getVersaoCargaTabelas();
              }
            }
            return tabelaVersao;
        } else {
            return super.PinpadRedeVersaoGet();
        }
    }
    @Override
    public boolean CartaoChipDataValidadeConsistir() throws DalbeTorConfiguracaoPesquisarException {
        if (ParametrosIndexGet() != null && ParametrosIndexGet().length > 0) {
            return super.CartaoChipDataValidadeConsistir();
        }
        return false;
    }

    @Override
    public Object ConfiguracaoCombinacaoResult(final Object ao_it_result_combination)throws VeSCombination.VeSInvalidCombinationException {
        if (getParametroUsar() && ParametrosIndexGet().length > 0) {
            return super.ConfiguracaoCombinacaoResult(ao_it_result_combination);

        }
        return DalbeTorConfiguracaoColetaCombinacao.RESULTADO_COLETA_IGNORADA;
    }

    @Override
    public DalbeTorConfiguracaoClient getState() {
        final DalbeTorConfiguracaoData dalbeTorConfiguracaoData = new  DalbeTorConfiguracaoData();
        dalbeTorConfiguracaoData.is_cfg_comunicacao = ConfiguracaoDataGet().is_cfg_comunicacao;
        dalbeTorConfiguracaoData.setLayout(ConfiguracaoDataGet().getLayout());
        dalbeTorConfiguracaoData.is_cfg_estabelecimento = ConfiguracaoDataGet().is_cfg_estabelecimento;
        dalbeTorConfiguracaoData.io_lst_device = ConfiguracaoDataGet().io_lst_device;
        dalbeTorConfiguracaoData.io_cfg_loja = ConfiguracaoDataGet().io_cfg_loja;
        dalbeTorConfiguracaoData.io_cfg_conciliacao = ConfiguracaoDataGet().io_cfg_conciliacao;
        dalbeTorConfiguracaoData.io_cfg_application_identifier = ConfiguracaoDataGet().io_cfg_application_identifier;
        dalbeTorConfiguracaoData.ib_rede_menor_taxa = ConfiguracaoDataGet().ib_rede_menor_taxa;
        dalbeTorConfiguracaoData.io_cfg_terminal = ConfiguracaoDataGet().io_cfg_terminal;
        // clone() on an int[][] copies only the outer array, so the inner index rows, and the
        // parameter objects in the cloned io_cfg_parametro, stay shared with this client.
        dalbeTorConfiguracaoData.in_bits_index = BitIndexGet().clone();
        dalbeTorConfiguracaoData.in_parametros_index = ParametrosIndexGet().clone();
        dalbeTorConfiguracaoData.io_cfg_parametro = ConfiguracaoDataGet().io_cfg_parametro.clone();
        dalbeTorConfiguracaoData.setChavesCriptograficas(ConfiguracaoDataGet().getChavesCriptograficas());
        dalbeTorConfiguracaoData.setParameterTable(ConfiguracaoDataGet().getParameterTable());

        VSPagueConfiguracaoClient vsPagueConfiguracaoClient = null;
        try {
            vsPagueConfiguracaoClient = new VSPagueConfiguracaoClient(dalbeTorConfiguracaoData);
        } catch (DalbeTorConfiguracaoPesquisarException e) {
            LOGGER.error("erro ao criar estado de datastore", e);
            return null;
        }
        // Overwrites the all-networks default that the constructor set with this client's current
        // selection.
        vsPagueConfiguracaoClient.RedeIndexSet(this.RedeIndexGet());
        vsPagueConfiguracaoClient.io_transaction = this.io_transaction.clone();
        vsPagueConfiguracaoClient.is_formas_pagamentos = this.is_formas_pagamentos;
        vsPagueConfiguracaoClient.setFinanciador(getFinanciador());
        return vsPagueConfiguracaoClient;
    }

    @Override
    public void stateRecovery(final DalbeTorConfiguracaoClient configuracaoClient) {
        this.io_transaction = configuracaoClient.io_transaction;
        this.io_transaction.is_tipo_original = configuracaoClient.io_transaction.is_tipo_original;

        this.RedeIndexSet(configuracaoClient.RedeIndexGet());
        try {

            this.ConfiguracaoUpdate(configuracaoClient.io_cfg_data);
       } catch (final Exception ex) {
                    LOGGER.error("erro ao recuperar o estado do datastore.",ex);
       }

    }

    @Override
    public String [] TransacaoHabilitadaVerificar(final String as_transacao_tipo, final String as_transacao_tipo_cartao) {
        return new String [] { as_transacao_tipo, as_transacao_tipo_cartao };
    }

    @Override
    public Object[] ContaRedeDisponivelGet() {
        if (ParametrosIndexGet() != null && ParametrosIndexGet().length > 0) {
            return super.ContaRedeDisponivelGet();
        }

        final List<Object> redesDisponiveis = new ArrayList<>();
        for (int i=0; i < RedeIndexGet().length ; i++) {
            final DalbeTorValorLojaRedeConfiguracao dalbeTorValorLojaRedeConfiguracao = io_cfg_data.io_cfg_parametro[RedeIndexGet()[i]].io_valor_loja_rede;
            if (dalbeTorValorLojaRedeConfiguracao != null) {
                redesDisponiveis.add(dalbeTorValorLojaRedeConfiguracao.is_rede);
            }
        }
        return redesDisponiveis.toArray(new Object [0]);
    }

    @Override
    public Object[] TransacaoPagamentoTipoValorGet() throws DalbeTorConfiguracaoPesquisarException {
        if (ParametrosIndexGet() != null && ParametrosIndexGet().length > 0) {
            return super.TransacaoPagamentoTipoValorGet();
        }
        final HashSet<String> listaPagarCom = new HashSet<>();

        listaPagarCom.add(DalbeTorBaseUtil.TRANSACAO_VALOR_TIPO_CARTAO);
        listaPagarCom.add(DalbeTorBaseUtil.TRANSACAO_VALOR_TIPO_CHEQUE);
        listaPagarCom.add(DalbeTorBaseUtil.TRANSACAO_VALOR_TIPO_DINHEIRO);

        final Object [] lo_return = listaPagarCom.toArray();

        Arrays.sort(lo_return);

        return lo_return;
    }

    @Override
    public void TransacaoFinalizar(DalbeTorClient ao_client, DalbeTorPinpad ao_it_pinpad, boolean ab_sequencial_alimentar) throws DalbeTorConfiguracaoPesquisarException {
        boolean sequencialFluxoBits = ab_sequencial_alimentar;
        if(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(TransacaoGet().is_tipo)) {
            sequencialFluxoBits = false;
        }
        super.TransacaoFinalizar(ao_client, ao_it_pinpad, sequencialFluxoBits);
    }

    @Override
    public boolean TransacaoConsultaMoedaVerificar(final String transacao_tipo_atual, final String as_transacao_tipo_cartao_atual,final String transacao_cartao_tipo, final String transacao_pagamento_tipo_atual) {
        return true;
    }

    @Override
    public void CartaoEntradaTipoFiltrar(final String as_cartao_entrada, final DalbeTorPinpadStatistical ao_statistical_section, boolean ab_cartao_chip_presenca, final VeSPinpadCompartilhado ao_dv_pinpad) throws DalbeTorConfiguracaoPesquisarException {
        if (ParametrosIndexGet() != null && ParametrosIndexGet().length > 0) {
            super.CartaoEntradaTipoFiltrar(as_cartao_entrada, ao_statistical_section, ab_cartao_chip_presenca, ao_dv_pinpad);
        }
    }

}
