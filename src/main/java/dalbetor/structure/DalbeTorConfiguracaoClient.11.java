package dalbetor.structure;

import java.util.ArrayList;
import java.util.Arrays;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;

/**
 * Representa o cliente de pesquisa de configuração da DalbeTor.
 */
public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

    /**
     * Obter forma de pagamento disponíveis conforme a configuração da loja.
     *
     * @return Atributo 'formas de pagamento' correspondente.
     * @throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException se a lista não puder ser montada ou nenhum tipo de pagamento estiver disponível.
     */
    public Object[] TransacaoPagamentoFormaDisponivelGet() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        // Two passes feed this object: the network-bit loop adds with level 0 (network, payment
        // from the bit), the account-rule loop adds with level 1 (network, fixed payment form).
        // ArrayResult combines them and may throw VeSInvalidCombinationException, which is caught
        // below.
        DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoRelacaoCombinacao lo_combinacao = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoRelacaoCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());

        boolean lb_parcelado_adm_visanet = false;
        boolean lb_parcelado_loja_visanet = false;
        // True when either the issuer country or the establishment country is unknown, or when
        // they match. Only a chip card whose issuer country is known and differs from the
        // establishment blocks the Amex installment options further down.
        boolean lb_cartao_chip_Country_Code = (this.TransacaoGet().TransacaoCartaoGet().in_cartao_country_issuer == null || this.EstabelecimentoPaisCodigoGet() == null || this.EstabelecimentoPaisCodigoGet().compareTo(this.TransacaoGet().TransacaoCartaoGet().in_cartao_country_issuer) == 0);

        /* - - - - - - BITS DA REDE - - - - - - */
        //é COLLECT e tipo de transacao não for CANCELAMENTO
        for (int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++) {
            // Every bit row is added for a cancellation, collect or not. Outside a cancellation
            // only collect rows are added, so a non-collect bit contributes nothing to the
            // combination.
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].io_fluxos[this.BitIndexGet()[ln_index][2]].forma_pagamento.ib_collect &&
                    !this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0, this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_pagamento);
            }
            //tipo de transacao é CANCELAMENTO
            else if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0, this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_pagamento);
            }
        }

        /* - - - - - - REGRAS DA CONTA DE PAGAMENTO - - - - - - - */
        for (int ln = 0; ln < this.ParametrosIndexGet().length; ln++) {

            //verificar se não for á vista
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_a_vista != null && !this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_a_vista) {
                //se não for Á vista e tipo transacao for CANCELAMENTO
                if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                    // On a cancellation the cash option is still offered even when the business
                    // disallows it, so a transaction made under an older setting can still be
                    // reversed.
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
                }
                // se for Cartão Crédito
            } else if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                //se tipo de transacao não for captura de pre autorizacao
                if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(this.io_transaction.is_tipo)) {
                    // A credit card that is not a pre-authorization capture always gets cash.
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
                } else {
                    // captura de pre autorizacao: se opcao pre autorizacao á vista for (null ou true)
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_avista == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_avista) {
                        // For a pre-authorization capture, cash is offered unless the setting is
                        // explicitly false; null counts as allowed.
                        lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
                    }
                }
            } else {
                // outro tipo de cartão
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
            }

            //se o negocio não permite predatados
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_predatar != null && !this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_predatar) {
                // verificar se tipo transacao for CANCELAMENTO
                if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                    // On a cancellation a post-dated payment is always added, so it can be
                    // reversed even when post-dating is now disabled.
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO);
                }
                //verificar se a rede permite transacoes de debito e predatados
            } else if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_predatado == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_predatado)) {
                // This is reached only when the post-date flag is null or true. Network debit and
                // post-dated debit are each treated as allowed when null.
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO);
            }

            // se não permite parcelado pela administradora OU maximo de parcelas <= 0 OU for Amex com entrada Circuito Integrado e pais do emissor diferente do estabelecimento
            // se não entrar na condicao, aplicam-se as regras de parcelamento pela administradora
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_parcelado_adm != null && !this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_parcelado_adm || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_parcelado_adm_max != null && this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_parcelado_adm_max.shortValue() <= 0 || DalbeTorUtil.TRANSACAO_REDE_AMEX.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede) && "Circuito Integrado".equals(this.TransacaoGet().TransacaoCartaoGet().is_entrada) && !lb_cartao_chip_Country_Code) {
                // The whole condition reads as (parcelado_adm explicitly false) OR (max not null
                // and <= 0) OR (Amex AND chip entry AND issuer country differs). In that case
                // installments are offered only on a cancellation.
                if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                    if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                        // Records that Cielo installments came through this path, so the final
                        // pass can show the administrator label. The flag is never reset, so any
                        // one parameter row is enough.
                        lb_parcelado_adm_visanet = true;
                    }
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                }
            } else {
                //regras de débito
                if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                    //se a rede e o negocio permitem CDC (null ou true) OU a rede permite parcelar o debito (null ou true)
                    if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_CDC == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_CDC) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_transacao_venda_cdc == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_transacao_venda_cdc == true) || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar) {
                        // Precedence: (CDC allowed on network AND on business) OR network
                        // debit-installment is null or true.
                        lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                    }
                    //se é cartão Crédito
                } else if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                    // se rede permite parcelar crédito juros é (null ou true)
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar_juros) {
                        // se tipo transacão não for preautorizacao captura
                        if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(this.io_transaction.is_tipo)) {
                            lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                            //é tipo de transacao preautorizaçao captura
                        } else {
                            //se rede e negocio permitem pre autorizacao parcelada
                            if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_preautorizacao_parcelada == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_preautorizacao_parcelada) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_parcelar)) {
                                // For a credit pre-authorization capture, installments need both
                                // the network and the business pre-authorization flags; null
                                // counts as allowed.
                                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                            }
                        }
                    }
                    //se é outro tipo de cartão
                } else {
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                }
                // verificar se contem CIELO
                if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                    // This is set whenever the administrator branch is taken, even when no
                    // installment was added for this card type.
                    lb_parcelado_adm_visanet = true;
                }
            }

            // se não permite parcelado pela LOJA OU maximo de parcelas <= 0 OU for AMEX com entrada Circuito Integrado e pais do emissor diferente do estabelecimento
            // se não entrar na condicao, aplicam-se as regras de parcelamento pela loja
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_parcelado_loja != null && !this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_parcelado_loja || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_parcelado_loja_max != null && this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_parcelado_loja_max.shortValue() <= 0 || DalbeTorUtil.TRANSACAO_REDE_AMEX.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede) && "Circuito Integrado".equals(this.TransacaoGet().TransacaoCartaoGet().is_entrada) && !lb_cartao_chip_Country_Code) {
                // This mirrors the administrator check above, using the store-financed limits and
                // the same Amex chip exclusion.
                if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                    if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                        lb_parcelado_loja_visanet = true;
                    }
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                }
            } else {
                //tratamento do débito
                if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                    //se rede permite parcelar debito (null ou true)
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_debito_parcelar) {
                        // Store-financed debit installments depend only on the network flag; CDC
                        // is not checked here, unlike the administrator path.
                        lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                    }
                    //se cartão Cartão Crédito
                } else if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_cartao_tipo)) {
                    //se Rede permite parcelar crédito igual (null or true)
                    if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_credito_parcelar) {
                        // Verificar se tipo de transacao não for captura de preautorizacao
                        if (!DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR.equalsIgnoreCase(this.io_transaction.is_tipo)) {
                            // The store path uses ib_credito_parcelar, while the administrator
                            // path uses ib_credito_parcelar_juros.
                            lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                        } else {
                            //se Rede permite pre autorizacao parcelada igual (null or true) e se negócio permite pre autorizacao parcelar igual (null or true)
                            if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_preautorizacao_parcelada == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_preautorizacao_parcelada) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_parcelar == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_preautorizacao_parcelar)) {
                                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                            }
                        }
                    }
                    //outro tipo de cartão
                } else {
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO);
                }

                //se contem CIELO
                if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                    lb_parcelado_loja_visanet = true;
                }
            }

            // se a rede permite crediario (true) e o negocio permite crediario (null ou true), com minimo e maximo de parcelas (null ou maior que 0)
            if (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario != null && this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_rede.io_configuracao.ib_transacao_crediario && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_crediario == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].ib_crediario == true)) {
                // Crediário is offered only when the network flag is explicitly true. Null
                // business values and null limits count as allowed, and a limit of 0 or less
                // blocks it.
                if ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_crediario_parcela_min == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_crediario_parcela_min.compareTo(0L) > 0) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_crediario_parcela_max == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].in_crediario_parcela_max.compareTo(0L) > 0)) {
                    lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO);
                }
            } else if (this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR)) {
                // If crediário is not enabled, it is still added on a cancellation so the
                // transaction can be reversed.
                lo_combinacao.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[ln][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[ln][1]].is_rede, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO);
            }
        }

        /* - - - - - REGRAS PARA DINHEIRO COLLECT - - - - - - - */
        if (this.ContaPagamentoDinheiro()) {
            // Cash on the collect account is always treated as a Redecard cash payment.
            lo_combinacao.Add(DalbeTorUtil.TRANSACAO_REDE_REDECARD, 1, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA);
        }

        try {//obter combinação
            this.is_formas_pagamentos = lo_combinacao.ArrayResult();
            ArrayList lo_formas_pagamento_auxiliar = new ArrayList();
            // The four slots are fixed: 0 cash, 1 administrator/parcelado, 2 post-dated or store
            // installments, 3 crediário. Empty strings mark slots that were not used.
            lo_formas_pagamento_auxiliar.add("");
            lo_formas_pagamento_auxiliar.add("");
            lo_formas_pagamento_auxiliar.add("");
            lo_formas_pagamento_auxiliar.add("");
            for (int i = 0; i < this.is_formas_pagamentos.length; i++) {
                // The acquirer does not change between iterations, so without Cielo the loop stops
                // on its first pass and the sorted combination result is kept. With Cielo and no
                // card data, the loop skips every form and leaves the list empty.
                if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                    if (this.io_transaction.TransacaoCartaoGet() == null) {
                        continue;
                    }
                } else {
                    break;
                }
                // The card type is read from the first parameter row only ([0]), so with several
                // parameter rows the labels follow the first one.
                if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].is_cartao_tipo)) {
                    if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO)) {
                        // Cielo debit installments get a label only when installments came through
                        // the administrator path and CDC is allowed, or when this is a
                        // cancellation.
                        if (lb_parcelado_adm_visanet && ((this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_rede.io_configuracao.ib_CDC == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_rede.io_configuracao.ib_CDC) && (this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].ib_transacao_venda_cdc == null || this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].ib_transacao_venda_cdc == true) || DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(this.io_transaction.is_tipo))) {
                            lo_formas_pagamento_auxiliar.set(1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_VISANET);
                        }
                    } else if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA)) {
                        lo_formas_pagamento_auxiliar.set(0, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET);
                    } else if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO)) {
                        lo_formas_pagamento_auxiliar.set(2, DalbeTorUtil.TRANSACAO_PAGAMENTO_PRE_DATADO_VISANET);
                    }
                } else if (DalbeTorUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equals(this.ConfiguracaoDataGet().io_cfg_parametro[this.ParametrosIndexGet()[0][0]].io_valor_loja_parametro[this.ParametrosIndexGet()[0][1]].is_cartao_tipo)) {
                    if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA)) {
                        lo_formas_pagamento_auxiliar.set(0, DalbeTorUtil.TRANSACAO_PAGAMENTO_A_VISTA_VISANET);
                    } else if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO)) {
                        if (lb_parcelado_adm_visanet || lb_parcelado_loja_visanet) {
                            // This builds a second combination from the bits' financing values
                            // (level 0). Rows whose is_financiado is null are left out. It is used
                            // to check which Cielo financing modes exist.
                            DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoRelacaoCombinacao lo_combinacao_visanet = new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoRelacaoCombinacao(this.RedeIndexGet(), this.ConfiguracaoDataGet());
                            for (int ln_index = 0; ln_index < this.BitIndexGet().length; ln_index++) {
                                if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_financiado != null) {
                                    lo_combinacao_visanet.Add(this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_rede, 0, this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln_index][0]].io_valor_loja_bits[this.BitIndexGet()[ln_index][1]].is_financiado);
                                }
                            }
                            if (lb_parcelado_adm_visanet && lo_combinacao_visanet.Contains(DalbeTorUtil.TRANSACAO_REDE_CIELO, 0, DalbeTorUtil.TRANSACAO_FINANCIADO_ADMINISTRADORA)) {
                                // The administrator label takes slot 1 and the store label slot 2.
                                // For a credit card slot 2 is not used by post-dated payment, so
                                // the two never collide.
                                lo_formas_pagamento_auxiliar.set(1, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_ADM_VISANET);
                                if (lb_parcelado_loja_visanet && lo_combinacao_visanet.Contains(DalbeTorUtil.TRANSACAO_REDE_CIELO, 0, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO)) {
                                    lo_formas_pagamento_auxiliar.set(2, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_LOJA_VISANET);
                                }
                            } else {
                                if (lb_parcelado_loja_visanet && lo_combinacao_visanet.Contains(DalbeTorUtil.TRANSACAO_REDE_CIELO, 0, DalbeTorUtil.TRANSACAO_FINANCIADO_ESTABELECIMENTO)) {
                                    lo_formas_pagamento_auxiliar.set(2, DalbeTorUtil.TRANSACAO_PAGAMENTO_PARCELADO_LOJA_VISANET);
                                }
                            }
                        }
                    } else if (is_formas_pagamentos[i].equals(DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO)) {
                        lo_formas_pagamento_auxiliar.set(3, DalbeTorUtil.TRANSACAO_PAGAMENTO_CREDIARIO_VISANET);
                    }
                }
            }
            if (this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO)) {
                // Each remove deletes one empty string. Four calls clear all unused slots and keep
                // the filled labels in slot order. Example: cash and crediário filled gives [cash
                // label, crediário label].
                lo_formas_pagamento_auxiliar.remove("");
                lo_formas_pagamento_auxiliar.remove("");
                lo_formas_pagamento_auxiliar.remove("");
                lo_formas_pagamento_auxiliar.remove("");
                this.is_formas_pagamentos = lo_formas_pagamento_auxiliar.toArray();
            } else {
                // ordenar.
                Arrays.sort(this.is_formas_pagamentos);
            }
        } catch (VeSCombination.VeSInvalidCombinationException ao_ex_invalid_combination) {//erro de lista...
            // An invalid combination is turned into the class's own exception, with the cause
            // kept.
            throw new DalbeTorConfiguracaoPesquisarException("Problemas ao verificar opções para a lista 'Tipo de Pagamento'.", ao_ex_invalid_combination);
        }
        //verificar se obteve ao menos um tipo de pagamento.
        if (this.is_formas_pagamentos.length == 0) {
            for (int ln = 0; ln < this.BitIndexGet().length; ln++) {
                // An empty list is an error only when some bit is collect, and only unless this is
                // a Cielo cancellation. Otherwise an empty array is returned.
                if (this.ConfiguracaoDataGet().io_cfg_parametro[this.BitIndexGet()[ln][0]].io_valor_loja_bits[this.BitIndexGet()[ln][1]].io_fluxos[this.BitIndexGet()[ln][2]].forma_pagamento.ib_collect && (!this.ContainsAcquirer(DalbeTorUtil.TRANSACAO_REDE_CIELO) || !this.io_transaction.is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR))) {
                    throw new DalbeTorConfiguracaoPesquisarException("Operação não permitida.\nTipo de Pagamento indisponível.");
                }
            }
        }

        // The result is also kept in is_formas_pagamentos. Elements are Strings, but the declared
        // type is Object[] because of the toArray path.
        return this.is_formas_pagamentos;
    }
}
