package dalbetor.structure;

import java.util.ArrayList;
import java.util.List;

import lib.VBIMain;
import lib.type.VBIPeriod;
import lib.type.VeSInteger;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.common.DalbeTorUtil;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

    public boolean PromptOperadorObrigatoriedadeVerificar() throws DalbeTorConfiguracaoPesquisarException {
        boolean lb_obrigatorio_bits = true;


        return (lb_obrigatorio_bits);
    }

    public boolean TransacaoValorColetaVerificar() {
        boolean lb_bin_return = false;

        // The loop stops at the first BIT entry whose flow collects the transaction value. It
        // returns false when there are no BIT entries.
        for (int ln = 0; (ln < BitIndexGet().length) && !(lb_bin_return); ln++) {
            if (this.ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].io_valor_loja_bits[BitIndexGet()[ln][1]].io_fluxos[BitIndexGet()[ln][2]].transacao_valor.ib_collect)
                lb_bin_return = true;
        }
        return (lb_bin_return);
    }

    public List<String> DebitMastercardHabilitar() {
        int[] ln_rede_index = this.RedeIndexGet();
        DalbeTorConfiguracaoData lo_cfg_data = this.ConfiguracaoDataGet();
        List<String> lo_lst_rede_debit = new ArrayList<>();

        for (int ln_1 = 0; ln_1 < ln_rede_index.length; ln_1++) {
            // Each network is listed at most once, upper-cased, as soon as any of its chip AIDs is
            // in the special-AID set. The list keeps the order of RedeIndexGet().
            for (int ln_2 = 0; ln_2 < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].io_valor_loja_rede.io_chip.length; ln_2++) {
                if (this.getAidsEspeciais().contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].io_valor_loja_rede.io_chip[ln_2].is_application_identifier)) {
                    lo_lst_rede_debit.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].io_valor_loja_rede.is_rede.toUpperCase());
                    break;
                }
            }
        }
        return (lo_lst_rede_debit);
    }

    public List<String> listarRedesPorAid(String aid) {
        int[] acquirersIndex = this.RedeIndexGet();
        DalbeTorConfiguracaoData dalbeTorConfiguracaoData = this.ConfiguracaoDataGet();
        List<String> acquirers = new ArrayList<>();

        for (int index : acquirersIndex) {
            DalbeTorConfiguracaoParametro dalbeTorConfiguracaoParametro = dalbeTorConfiguracaoData.io_cfg_parametro[index];
            for (int i = 0; i < dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_chip.length; i++) {
                DalbeTorValorLojaRedeConfiguracao.Chip chip = dalbeTorConfiguracaoParametro.io_valor_loja_rede.io_chip[i];
                // Matching is exact against the given AID. Calling aid.equals means a null aid
                // throws.
                if (aid.equals(chip.is_application_identifier)) {
                    acquirers.add(dalbeTorConfiguracaoParametro.io_valor_loja_rede.is_rede.toUpperCase());
                    break;
                }
            }
        }

        return acquirers;
    }

    public void TransacaoFinalizar(DalbeTorClient ao_client, DalbeTorPinpad ao_dv_pinpad) throws DalbeTorConfiguracaoPesquisarException {
        // By default the BIT sequence is loaded.
        TransacaoFinalizar(ao_client, ao_dv_pinpad, true);
    }

    public void TransacaoFinalizar(DalbeTorClient ao_client, DalbeTorPinpad ao_dv_pinpad, boolean ab_sequencial_alimentar) throws DalbeTorConfiguracaoPesquisarException {
        int NOT_FOUND = -1;

        /* carga do estabelecimento */
        this.TransacaoGet().is_estabelecimento = this.ConfiguracaoDataGet().io_cfg_terminal.is_estabelecimento;
        this.TransacaoGet().is_loja = this.ConfiguracaoDataGet().io_cfg_terminal.is_loja;
        this.TransacaoGet().is_terminal = this.ConfiguracaoDataGet().io_cfg_terminal.is_terminal;

        if (ao_client.io_transaction_manager.io_client_to_server != null)
            if (ao_client.io_transaction_manager.io_client_to_server.ParameterInformationGet() != null)
                this.TransacaoGet().is_automacao_loja_cnpj_cpf = ao_client.io_transaction_manager.io_client_to_server.ParameterInformationGet().is_cnpj_cpf;

        this.TransacaoGet().io_parametros_info = new DalbeTorParametroInfo(null, VBIMain.HOST_NAME, VBIMain.HOST_HARDWARE_ADDRESS, ao_client.ArgumentsClientGet().ApplicationPortGet(), ParametroVersionGet(), DalbeTorClient.ApplicationVersionGet().toString());

        // Terminal info is built from the pinpad only once. An existing value is never replaced.
        if ((ao_dv_pinpad != null) && (this.TransacaoGet().io_terminal_info == null)) this.TransacaoGet().io_terminal_info = new DalbeTorTerminalInfo(ao_dv_pinpad);

        // Everything in this block runs only while in_perna is null. Setting in_perna to ONE
        // further down makes any later call skip network, BIT and card loading.
        if (this.TransacaoGet().in_perna == null) {
            DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = this.TransacaoGet().TransacaoCartaoGet();

            if (lo_transacao_cartao != null) {
                // Encryption type is preset from the first parameter entry before any BIN
                // filtering. It is skipped when there are no parameter entries.
                if (this.ParametrosIndexGet().length > 0)
                    lo_transacao_cartao.in_criptografia_tipo = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].in_criptografia_tipo;
            }

            // Reprint and general-statement transactions keep their network untouched, and they
            // force ab_sequencial_alimentar to false, so no BIT sequence is loaded for them.
            boolean lb_transacao_adm_server = (DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(this.TransacaoGet().is_tipo) || DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(this.TransacaoGet().is_tipo)) ? true : false;

            /* carga da rede */
            if (!lb_transacao_adm_server) {
                // When there is an original type and a known network, the network and its version
                // are taken from the first configured entry with an exact, case-sensitive name
                // match. If nothing matches, is_rede stays as it was and is_rede_versao is left
                // unchanged.
                if ((this.TransacaoGet().is_tipo_original != null) && (this.TransacaoGet().is_rede != null)) {
                    for (int ln_indice_rede = 0; ln_indice_rede < this.RedeIndexGet().length; ln_indice_rede++) {
                        if (this.TransacaoGet().is_rede.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_indice_rede]].io_valor_loja_rede.is_rede)) {
                            this.TransacaoGet().is_rede = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_indice_rede]].io_valor_loja_rede.is_rede;
                            this.TransacaoGet().is_rede_versao = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[ln_indice_rede]].io_valor_loja_rede.is_rede_versao;
                            break;
                        }
                    }
                } else {
                    // Without an original transaction, the first configured network is used. This
                    // needs RedeIndexGet() to be non-empty, or the index lookup fails.
                    this.TransacaoGet().is_rede = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.is_rede;
                    this.TransacaoGet().is_rede_versao = this.ConfiguracaoDataGet().io_cfg_parametro[this.RedeIndexGet()[0]].io_valor_loja_rede.is_rede_versao;
                }
            } else {
                /* se for : REIMPRIMIR ou EXTRATO GERAL, nao incrementa BIT */
                ab_sequencial_alimentar = false;
            }

            /* carga e validacao do BIT */
            if (ab_sequencial_alimentar) {
                int ln_ocorrencias = 0, ln_index_first = NOT_FOUND;

                for (int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++) {
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede.equals(this.TransacaoGet().is_rede)) {
                        ln_ocorrencias++;
                        if (ln_index_first == NOT_FOUND) ln_index_first = ln_index;
                    }
                }

                // Each BIT entry whose network matches the transaction network is counted. With
                // zero matches, finishing fails. With one or more, the values are always read from
                // BitIndexGet()[0], not from ln_index_first.
                switch (ln_ocorrencias) {
                    case 0:
                        throw new DalbeTorConfiguracaoPesquisarException("Não há BITs disponíveis para a rede " + this.TransacaoGet().is_rede);

                    default:
                        // carga dos dados do BIN do cartao

                        if (this.getParametroUsar()) {
                            // carga dos dados do cartao
                            if ((lo_transacao_cartao != null) && (lo_transacao_cartao.ih_cartao_numero == null)) {
                                // A card record without a number is dropped, and the record is
                                // fetched again so that lo_transacao_cartao matches what the
                                // transaction now holds. It may come back null, which skips all
                                // the card-specific loading below.
                                this.TransacaoGet().TransacaoCartaoRemove();
                                lo_transacao_cartao = this.TransacaoGet().TransacaoCartaoGet();
                            }

                            if (lo_transacao_cartao != null) {
                                if ((lo_transacao_cartao.ih_cartao_numero != null) && ((this.ParametrosIndexGet().length > 1) || (DalbeTorUtil.TRANSACAO_REDE_AMEX.equals(this.TransacaoGet().is_rede) && DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.TransacaoGet().is_tipo)) || (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO.equals(this.TransacaoGet().is_tipo) && DalbeTorUtil.TRANSACAO_PRODUTO_TIPO_CREDIARIO.equals(this.TransacaoGet().is_transacao_produto)))) {
                                    // BIN filtering needs the card number. It runs only when more
                                    // than one parameter entry is still a candidate, for an AMEX
                                    // cancellation, or for a financed-consultation query on a
                                    // crediario product. Otherwise ParametrosIndexGet()[0] is used
                                    // as it stands.
                                    BINFiltrar(new String(lo_transacao_cartao.ih_cartao_numero));
                                }
                                // carga dados extras

                                if (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.TransacaoGet().is_tipo) || (lo_transacao_cartao.is_tipo == null)) {
                                    lo_transacao_cartao.is_administradora = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].is_administradora;
                                    lo_transacao_cartao.is_tipo = this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].is_cartao_tipo;
                                }

                                if (ao_dv_pinpad != null) {
                                    // The pinpad expiry is copied only for magnetic, chip or
                                    // contactless entry, and only when the card has no expiry yet.
                                    // The comparison with the entry strings is case-sensitive.
                                    if ((lo_transacao_cartao.id_validade == null) && (("Magnético".equals(lo_transacao_cartao.is_entrada)) || ("Circuito Integrado".equals(lo_transacao_cartao.is_entrada)) || ("Contactless".equals(lo_transacao_cartao.is_entrada))))
                                        lo_transacao_cartao.id_validade = ao_dv_pinpad.id_cartao_validade;
                                    DalbeTorPinpadStatistical io_statistic = ao_dv_pinpad.StatisticalDataSectionGet();

                                    // Fallback counts from a magnetic read are added to the credit
                                    // counter when the card type is credit; any other type,
                                    // including null, goes to the debit counter.
                                    if ("Magnético".equals(lo_transacao_cartao.is_entrada) && lo_transacao_cartao.HasFallback()) {
                                        if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(lo_transacao_cartao.is_tipo))
                                            io_statistic.in_quantidade_fallback_cartao_credito += lo_transacao_cartao.FallbackGet();
                                        else
                                            io_statistic.in_quantidade_fallback_cartao_debito += lo_transacao_cartao.FallbackGet();
                                    }
                                    ao_dv_pinpad.StatisticalDataSectionSet(io_statistic);
                                    lo_transacao_cartao.in_cartao_service_code = ao_dv_pinpad.in_cartao_service_code;
                                }
                            }

                            // The expiry date is moved forward by 12 of the seventh-from-last
                            // VBIPeriod units. This runs after the pinpad has had its chance to
                            // supply the date, so a date taken from the pinpad is shifted too.
                            if ((lo_transacao_cartao != null) && (lo_transacao_cartao.id_validade != null))
                                lo_transacao_cartao.id_validade = lo_transacao_cartao.id_validade.Add(new VBIPeriod(0L, 0L, 0L, 12L, 0L, 0L, 0L));

                            // The parameter sequence is taken only when the first BIT entry's
                            // ib_parametro_obrigatorio_usar is null or true; when it is false the
                            // field is set to null. A null flag therefore counts as true.
                            this.TransacaoGet().in_parametro_sequencial = ((this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[0][0]].io_valor_loja_bits[this.BitIndexGet()[0][1]].ib_parametro_obrigatorio_usar == null) || this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[0][0]].io_valor_loja_bits[this.BitIndexGet()[0][1]].ib_parametro_obrigatorio_usar) ? this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].in_sequencial : null;
                        }

                        this.TransacaoGet().in_bits_sequencial = this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[0][0]].io_valor_loja_bits[this.BitIndexGet()[0][1]].in_sequencial;

                        /*
                         *  inicializa valores default
                         */
                        this.TransacaoGet().in_perna = VeSInteger.ONE;

                        if (lo_transacao_cartao != null) {
                            // Chip and contactless cards keep their offline status and signature
                            // flag. For other entry modes, offline status is cleared and a
                            // signature is required when no PIN was captured.
                            if (("Circuito Integrado".equalsIgnoreCase(lo_transacao_cartao.is_entrada)) || ("Contactless".equalsIgnoreCase(lo_transacao_cartao.is_entrada)))
                                ;
                            else {
                                lo_transacao_cartao.ib_status_off_line = null;
                                lo_transacao_cartao.ib_comprovante_assinar = (this.TransacaoGet().ih_senha == null);
                            }
                            this.CartaoDadosCriptografar(ao_dv_pinpad);
                        }
                        break;
                }
            }
        }
    }
}
