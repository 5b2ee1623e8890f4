package dalbetor.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.common.DalbeTorCardNumberAlgorithm;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.type.VeSCombination;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {
    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorConfiguracaoClient.class);
    protected static final Map MAPA_CONFIRMACAO_FLUXO;
    
    public void CartaoNumeroParametroFiltrar(final String as_cartao_numero) 
      throws DalbeTorConfiguracaoPesquisarException {
        io_parametro_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() {
            protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables) 
              throws DalbeTorConfiguracaoPesquisarException {
                try {
                    DalbeTorCardNumberAlgorithm.getAlgorithm(ConfiguracaoDataGet().
                          io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].is_cartao_validacao_tipo).
                          Validate(as_cartao_numero,
                                ConfiguracaoDataGet().
                                      io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_cartao_numero_min,
                                ConfiguracaoDataGet().
                                      io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_cartao_numero_max);
                } catch (DalbeTorCardNumberAlgorithm.DalbeTorCardNumberAlgorithmException ao_ex_card_number_algorithm) {
                    // A card number rejected by this parameter's algorithm only drops the current
                    // index pair; any other failure aborts the whole filter with the
                    // network-specific message.
                    IndexDrop();
                } catch (Exception ex) {
                    throw new DalbeTorConfiguracaoPesquisarException(
                          RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(45), true) + "\n", 
                          ex);
                }
            }
        }, true);
        try {
            // Commit applies the dropped indexes. A failure there, for example when no parameter
            // accepted the number, is reported with a different message and the state does not
            // advance.
            io_parametro_index_manager.Commit(true);
            EstadoProximoIr();
        } catch (DalbeTorConfiguracaoPesquisarException ao_ex_configuracao_pesquisar) {
            throw new DalbeTorConfiguracaoPesquisarException(RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(26), false));
        }
    }
    
    public List<DalbeTorValorLojaRedeConfiguracao.Chip> ChipConfiguracaoMontar(List<String> ao_lst_aids, VeSInteger an_rede_emv, VeSInteger an_tipo_aplicacao, Boolean ab_aid_especial) {
        List<DalbeTorValorLojaRedeConfiguracao.Chip> lo_lst_chip = new ArrayList<DalbeTorValorLojaRedeConfiguracao.Chip>();
        List<String> lo_lst_aid = new ArrayList<String>();
        int ln_1, ln_2;
        int[] ln_rede_index;
        
        ln_rede_index = RedeIndexGet();
        DalbeTorConfiguracaoData lo_cfg_data = ConfiguracaoDataGet();
        
        // Networks are tried in index order and the loop stops at the first one that gives at
        // least one chip, so chips are never mixed across networks.
        for (ln_1=0; ln_1 < ln_rede_index.length; ln_1++) {
            // With an EMV identifier given, networks without one or with a different one are
            // skipped.
            if (an_rede_emv != null) {
                if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_configuracao.in_emv_identificacao == null || 
                        lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_rede_emv) != 0) {
                    continue;
                }
            }
            for (ln_2=0; ln_2 < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                    io_valor_loja_rede.io_chip.length; ln_2++) {
                // Descarta os chips que não atendem ao tipo de aplicação ou à condição de AID especial
                if (ab_aid_especial == null) {
                    if (an_tipo_aplicacao != null && 
                            an_tipo_aplicacao.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                                    io_valor_loja_rede.io_chip[ln_2].in_application_type) != 0) {
                        continue;
                    }
                } else {
                    // With false, chips whose AID is in the list are dropped; with true, only
                    // listed AIDs are kept. In both cases the application type must match when
                    // given.
                    if ((!ab_aid_especial && ao_lst_aids.contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                            io_valor_loja_rede.io_chip[ln_2].is_application_identifier)) || 
                            an_tipo_aplicacao != null && an_tipo_aplicacao.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                                    io_valor_loja_rede.io_chip[ln_2].in_application_type) != 0) {
                        continue;
                    }
                    if (ab_aid_especial && !ao_lst_aids.contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                            io_valor_loja_rede.io_chip[ln_2].is_application_identifier)) {
                        continue;
                    }
                    if (ab_aid_especial && an_tipo_aplicacao != null && an_tipo_aplicacao.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                            io_valor_loja_rede.io_chip[ln_2].in_application_type) != 0) {
                        continue;
                    }
                }
                // ignora AIDs já adicionados
                if (lo_lst_aid.contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_chip[ln_2].is_application_identifier)) {
                    continue;
                }
                lo_lst_chip.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_chip[ln_2]);
                lo_lst_aid.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_1]].
                        io_valor_loja_rede.io_chip[ln_2].is_application_identifier);
            }
            if (lo_lst_chip.size() > 0) {
                break;
            }
        }
        return lo_lst_chip;
    }
    
    /**
     * Verifica se é necessário solicitar a confirmação do portador e caso afirmativo se é preciso digitação de senha.
     * @param ao_dv_pinpad
     * @return o status de confirmação do portador.
     * @throws DalbeTorConfiguracaoPesquisarException 
     */
    public Byte StatusConfirmacaoPortadorGet(final DalbeTorPinpad ao_dv_pinpad)
      throws DalbeTorConfiguracaoPesquisarException {
        final byte NIVEL_BITS_SENHA = 0;
        final byte NIVEL_BITS_CONFIRMACAO = 1;
        final byte NIVEL_ALGORITMO = 2;
        VeSCombination lo_combinacao;
        Byte ln_status_confirmacao_portador;
        
        lo_combinacao = new VeSCombination(3) {
                public Object Result() throws VeSInvalidCombinationException {
                    Byte ln_status_retorno;
                    
                    // If no branch added an algorithm value, or only values outside these three,
                    // the result is IMPOSSIBILITADA and the caller leaves the bit index
                    // unfiltered.
                    if (!io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_COM_SENHA) && 
                            !io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_SIMPLES) && 
                              !io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA)) {
                        return STATUS_CONFIRMACAO_PORTADOR_IMPOSSIBILITADA;
                    }
                    
                    ln_status_retorno = STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA;
                    // Password wins when some bit collects it and either the algorithm asks for it
                    // or no bit declines it. Example: bits {true,false} with algorithm {SIMPLES}
                    // do not give COM_SENHA, but bits {true} alone do.
                    if (io_st_levels[NIVEL_BITS_SENHA].contains(Boolean.TRUE) && (io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_COM_SENHA) ||
                            !io_st_levels[NIVEL_BITS_SENHA].contains(Boolean.FALSE))) {
                        ln_status_retorno = STATUS_CONFIRMACAO_PORTADOR_COM_SENHA;
                    }
                    // Simple confirmation is only considered when password was not chosen, so
                    // COM_SENHA always takes precedence over SIMPLES; the same "algorithm asks or
                    // no bit declines" rule applies.
                    if (ln_status_retorno == STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA && 
                            io_st_levels[NIVEL_BITS_CONFIRMACAO].contains(Boolean.TRUE) && (io_st_levels[NIVEL_ALGORITMO].contains(STATUS_CONFIRMACAO_PORTADOR_SIMPLES) ||
                                    !io_st_levels[NIVEL_BITS_CONFIRMACAO].contains(Boolean.FALSE))) {
                        ln_status_retorno = STATUS_CONFIRMACAO_PORTADOR_SIMPLES;
                    }
                    
                    return ln_status_retorno;
                }
            };
        
        // Each bit index entry holds three positions, used in order as parameter, store bits and
        // flow; every flow contributes its password and confirmation flags, including duplicates.
        for (int ln_index=0; ln_index < BitIndexGet().length; ln_index++) {
            lo_combinacao.Add(NIVEL_BITS_SENHA, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].
                        io_valor_loja_bits[BitIndexGet()[ln_index][1]].
                        io_fluxos[BitIndexGet()[ln_index][2]].senha.ib_collect);
            lo_combinacao.Add(NIVEL_BITS_CONFIRMACAO, ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].
                        io_valor_loja_bits[BitIndexGet()[ln_index][1]].
                        io_fluxos[BitIndexGet()[ln_index][2]].confirmacao_portador.ib_collect);
        }
        
        if (ao_dv_pinpad != null) {
            // A PIN already verified offline by the card makes confirmation unnecessary, skipping
            // every parameter check below.
            if (ao_dv_pinpad.ib_transacao_senha_offline_verificada) {
                lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
            
            } else {
                DalbeTorTransacao.TransacaoCartao lo_cartao;
                
                lo_cartao = TransacaoGet().TransacaoCartaoGet();
                // Without a card or an entry mode there is nothing to match against the
                // parameters, so the simple confirmation is used.
                if (lo_cartao == null || lo_cartao.is_entrada == null) {
                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_SIMPLES);
                    
                } else {
                    for (int ln_index=0; ln_index < ParametrosIndexGet().length; ln_index++) {
                        // A null "senha digitar" flag for keyed or magnetic entry counts as true.
                        // Chip entry only enters this branch for the Banesecard network when no
                        // online PIN is to be verified and the card has no offline status.
                        if (("Digitado".equals(lo_cartao.is_entrada) &&
                                (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_senha_digitar == null || 
                                      ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_senha_digitar)) ||
                                ("Magn\u00e9tico".equals(lo_cartao.is_entrada) &&
                                      (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_lido_senha_digitar == null || 
                                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_lido_senha_digitar)) ||
                                ("Contactless".equals(lo_cartao.is_entrada) && 
                                      ao_dv_pinpad.in_cartao_tipo.compareTo(VeSPinpadCompartilhado.CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR) == 0) || ("Circuito Integrado".equals(lo_cartao.is_entrada) && 
                                      DalbeTorUtil.TRANSACAO_REDE_BANESECARD.equals(ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_rede) && !ao_dv_pinpad.ib_transacao_senha_online_verificar && 
                                      lo_cartao.ib_status_off_line == null)) {
                            // A mandatory password applies to any transaction except a
                            // cancellation; a cancellation needs it only for a debit card whose
                            // parameter asks for the PIN on cancellation.
                            if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                    io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio != null && 
                                    ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                      io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio && 
                                      (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo) || 
                                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_cartao_tipo.equals(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO) && 
                                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_cancelamento_senha_capturar != null && 
                                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_cancelamento_senha_capturar)) {
                                lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_COM_SENHA);
                                
                                // senha não obrigatória: segue o que o cartão pede ao pinpad
                            } else if (ao_dv_pinpad.in_cartao_status_pedir_senha != null && ao_dv_pinpad.in_cartao_status_pedir_senha.compareTo(VeSPinpadCompartilhado.PIN_COLLECT_NEVER) != 0 && 
                                    (!"Digitado".equals(TransacaoGet().TransacaoCartaoGet().is_entrada) || 
                                          ao_dv_pinpad.in_cartao_status_pedir_senha.compareTo(VeSPinpadCompartilhado.PIN_COLLECT_MANDATORY) == 0)) {
                                if (ao_dv_pinpad.in_cartao_status_pedir_senha.compareTo(VeSPinpadCompartilhado.PIN_COLLECT_WITH_PINPAD) == 0 || 
                                          ao_dv_pinpad.in_cartao_status_pedir_senha.compareTo(VeSPinpadCompartilhado.PIN_COLLECT_MANDATORY) == 0) {
                                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_COM_SENHA);
                                    
                                } else {
                                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
                                }
                                
                            } else  {
                                lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_SIMPLES);
                            }                           
                            
                        // chip ou contactless com verificação de senha online não precisa de confirmação
                        } else if (("Circuito Integrado".equals(lo_cartao.is_entrada) || "Contactless".equals(lo_cartao.is_entrada)) && ao_dv_pinpad.ib_transacao_senha_online_verificar) {
                            lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
                            
                        } else {
                            lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_SIMPLES);
                        }
                    }
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(TransacaoGet().is_tipo) || 
                DalbeTorUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR.equals(TransacaoGet().is_tipo)) {
            lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_SIMPLES);
            
        } else if ("Digitado".equals(TransacaoGet().TransacaoCartaoGet().is_entrada)) {
            for (int ln_index=0; ln_index < ParametrosIndexGet().length; ln_index++) {
                // A keyed-entry parameter that explicitly refuses the PIN adds DESNECESSARIA only
                // when the password is not mandatory; otherwise that parameter adds nothing.
                if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                        io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_senha_digitar != null && 
                        !ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                        io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_cartao_digitado_senha_digitar) {
                    if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio == null || 
                            !ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio) {
                        lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
                    }
                    
                } else if (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio != null && 
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                            io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_senha_obrigatorio && 
                            (!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(TransacaoGet().is_tipo) || 
                                  ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                  io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].is_cartao_tipo.equals(DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO) && 
                                  ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                  io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_cancelamento_senha_capturar != null && 
                                  ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_index][0]].
                                  io_valor_loja_parametro[ParametrosIndexGet()[ln_index][1]].ib_transacao_cancelamento_senha_capturar)) {
                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_COM_SENHA);
                
                } else {
                    lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);                    
                }
            }
        
        } else {
            lo_combinacao.Add(NIVEL_ALGORITMO, STATUS_CONFIRMACAO_PORTADOR_DESNECESSARIA);
        }
        
        try {
            ln_status_confirmacao_portador = (Byte)lo_combinacao.Result();
            // Filtering narrows the bit index and advances the state, so it runs only for a usable
            // status; IMPOSSIBILITADA is returned without touching either.
            if (ln_status_confirmacao_portador != STATUS_CONFIRMACAO_PORTADOR_IMPOSSIBILITADA) {
                ConfirmacaoPortadorFiltrar(ln_status_confirmacao_portador);
            }
            return ln_status_confirmacao_portador;
        } catch (VeSCombination.VeSInvalidCombinationException ao_ex_combination) {
            throw new DalbeTorConfiguracaoPesquisarException(ao_ex_combination);
        }
    }

    private void ConfirmacaoPortadorFiltrar(Byte an_status_confirmacao_portador) 
            throws DalbeTorConfiguracaoPesquisarException {
        boolean[] lb_fluxo;
        java.util.List lo_vt_temp;
        
        // The map must hold an entry for every status this method can receive; IMPOSSIBILITADA is
        // never passed here because the caller skips it. With assertions disabled, a missing entry
        // fails later with a NullPointerException at the first lb_fluxo access.
        lb_fluxo = (boolean[])MAPA_CONFIRMACAO_FLUXO.get(an_status_confirmacao_portador);
        assert lb_fluxo != null : "Valor inválido para 'an_status_confirmacao_portador': " + an_status_confirmacao_portador;
        lo_vt_temp = new ArrayList();
        // BITs que atendem aos requisitos de senha e exibição da tela de confirmação de usuário são aproveitados para continuar a transação
        for (int ln_index=0; ln_index < BitIndexGet().length; ln_index++) {
            if ((ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].
                        io_valor_loja_bits[BitIndexGet()[ln_index][1]].
                        io_fluxos[BitIndexGet()[ln_index][2]].confirmacao_portador.ib_collect == lb_fluxo[1]) && (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].
                        io_valor_loja_bits[BitIndexGet()[ln_index][1]].
                        io_fluxos[BitIndexGet()[ln_index][2]].senha.ib_collect == lb_fluxo[0])) {
                lo_vt_temp.add(BitIndexGet()[ln_index]);
            }
        }
        if (!lo_vt_temp.isEmpty()) {
            // The bit index is replaced, not merged: after this call only the matching entries
            // remain, so later lookups through BitIndexGet see the narrowed set.
            BitIndexSet(new int[lo_vt_temp.size()][]);
            lo_vt_temp.toArray(BitIndexGet());
            EstadoProximoIr();
            
        } else {
            // An empty match leaves the bit index as it was and raises instead of advancing the
            // state.
            throw new DalbeTorConfiguracaoPesquisarException("Não há BITs para continuar a transação.");
        }
    }

    /**
     * Verifica se a transação necessita o número NSU de validação além dos dados financeiros.
     */
    public boolean TransacaoNSUColetaVerificar() {
        int ln;
        boolean lb_bin_return;
        
        ln = -1;
        lb_bin_return = false;
        
        // The NSU is never requested for a reprint that already has a cardholder copy. Otherwise
        // it is requested when any bit flow collects it.
        if (TransacaoGet().is_tipo == null || !TransacaoGet().is_tipo.equals(DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR) || 
                TransacaoGet().is_comprovante_primeira_via == null) {
            for (ln=0; ln < BitIndexGet().length; ln++) {
                if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln][0]].
                      io_valor_loja_bits[BitIndexGet()[ln][1]].
                      io_fluxos[BitIndexGet()[ln][2]].nsu.ib_collect) {
                    lb_bin_return = true;
                }
            }
        }
        try {
            // The state advances even when no NSU is needed, and a failure here is only logged so
            // the answer is still returned.
            EstadoProximoIr(false);
        } catch (DalbeTorConfiguracaoPesquisarException ex) {
            LOGGER.info("Erro EstadoProximoIr.", ex);
        }
        return lb_bin_return;
    }
    
    public Object[] TransacaoComprovanteViaGet() {
        return (String[]) VeSUtil.ArrayNullRemove( 
                new String[] { 
                        (TransacaoGet().is_comprovante_primeira_via == null ? null : "Via Portador"), 
                        (TransacaoGet().is_comprovante_segunda_via == null ? null : "Via Lojista"), 
                        (TransacaoGet().is_comprovante_primeira_via == null || 
                              TransacaoGet().is_comprovante_segunda_via == null ? 
                                    null : "Todos") 
                } 
        );
    }
}
