package dalbetor.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import lib.VeSUtil;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.common.type.DalbeTorMessageOld;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorConfiguracaoClient.class);

    /**
     * Verifica se a transação necessita de PINPAD
     *
     * @return boolean <i>true</i> - Pinpad <i>Obrigatório</i>.<br>
     *                 <i>false</i> - Pinpad <i>Opcional</i>.
     */
    public boolean TransacaoPinpadObrigatorioVerificar() {
        // Starts as true, so with no parameter indexes the PINPAD is treated as mandatory.
        boolean lb_pinpad_obrigatorio = true;

        // Each pass overwrites the flag rather than combining it, so the result is the value of
        // the last parameter index only.
        for (int ln_1 = 0; ln_1 < ParametrosIndexGet().length; ln_1++) {
            lb_pinpad_obrigatorio = (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].ib_pinpad_obrigatorio ||
                    (ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].ib_pinpad_obrigatorio != null &&
                            ConfiguracaoDataGet().io_cfg_parametro[ParametrosIndexGet()[ln_1][0]].io_valor_loja_parametro[ParametrosIndexGet()[ln_1][1]].ib_pinpad_obrigatorio));
        }

        return lb_pinpad_obrigatorio;
    }

    /**
     * Verifica se há informações à serem coletadas do cliente
     */
    public DalbeTorConfirmacaoPositiva[] PromptClienteGet()
            throws DalbeTorConfiguracaoPesquisarException {

        // verifica se há parâmetro para coleta de informações do cliente
        final HashSet lo_st_bits = new HashSet(3);
        io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() {
            protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables)
                    throws DalbeTorConfiguracaoPesquisarException {
                lo_st_bits.add(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].io_fluxos[an_index[2]].confirmacao_positiva.ib_collect);
            }
        }, true);

        final ArrayList lo_arl_informacao_adicional = new ArrayList();
        // The prompt search runs only when at least one bit asks to collect customer data;
        // otherwise the list stays empty and no prompts are returned.
        if (lo_st_bits.contains(Boolean.TRUE)) {
            io_parametro_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction() {
                protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables)
                        throws DalbeTorConfiguracaoPesquisarException {
                    // A parameter qualifies when the amount lies within the inclusive min/max
                    // range (a null bound means no limit), the flag for the card entry mode is
                    // null or true, and it has group codes.
                    DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = TransacaoGet().TransacaoCartaoGet();
                    if ((ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].io_prompt_valor_min == null ||
                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].io_prompt_valor_min.compareTo(TransacaoGet().in_valor) <= 0) &&
                            (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].io_prompt_valor_max == null ||
                                    ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].io_prompt_valor_max.compareTo(TransacaoGet().in_valor) >= 0) &&
                            ((lo_transacao_cartao.is_entrada.equals("Circuito Integrado") && (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_chip_prompt == null ||
                                    ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_chip_prompt)) ||
                                    (lo_transacao_cartao.is_entrada.equals("Magn\u00e9tico") && (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_lido_prompt == null ||
                                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_lido_prompt)) ||
                                    (lo_transacao_cartao.is_entrada.equals("Digitado") && (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_digitado_prompt == null ||
                                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].ib_cartao_digitado_prompt))) &&
                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_grupo_codigo != null) {

                        // adiciona valor para cada produto/serviço permitido pelo emissor
                        ArrayList lo_vt_prompt_random = new ArrayList();
                        // Repeated group codes in in_grupo_codigo are loaded once; the set keeps a
                        // later duplicate from adding the same prompts again.
                        HashSet lo_st_prompt_group_loaded = new HashSet();
                        // Running total of the maximum answer lengths already chosen; each new
                        // prompt must keep this total within in_prompt_digitos_max.
                        short ln_prompt_anwser_length = 0;

                        int ln_emissor_prompt_length = ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_grupo_codigo.length;

                        for (int ln_grupo_index = 0; ln_grupo_index < ln_emissor_prompt_length; ln_grupo_index++) {
                            VeSInteger ln_grupo_code = ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_grupo_codigo[ln_grupo_index];

                            if (!lo_st_prompt_group_loaded.contains(ln_grupo_code)) {
                                lo_st_prompt_group_loaded.add(ln_grupo_code);
                                int ln_prompt_group_length = ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico.length;
                                for (int ln_prompt_group_index = 0; ln_prompt_group_index < ln_prompt_group_length; ln_prompt_group_index++) {
                                    if (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].in_codigo_grupo.compareTo(ln_grupo_code) == 0 &&
                                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional != null) {
                                        int ln_prompt_length = ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional.length;

                                        // in_prompt_max is read at the group's position, so it
                                        // must have at least as many entries as in_grupo_codigo.
                                        for (int ln_prompt_index = 0; ln_prompt_index < ln_prompt_length && ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_max != null &&
                                                lo_arl_informacao_adicional.size() <= ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_max[ln_grupo_index].intValue(); ln_prompt_index++) {
                                            if (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_index].ib_mensagem_pinpad != null &&
                                                    ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_index].ib_mensagem_pinpad) {
                                                for (int ln_informacao_index = 0; ln_informacao_index < ln_prompt_length &&
                                                        ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_digitos_max.compareTo(new Short((short) (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index].in_tamanho_maximo.intValue() + ln_prompt_anwser_length)).shortValue()) >= 0; ln_informacao_index++) {
                                                    // Mandatory prompts are always taken while they fit
                                                    // the digit limit; the others go to a pool and are
                                                    // drawn in random order.
                                                    if (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index].ib_obrigatorio != null &&
                                                            ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index].ib_obrigatorio) {
                                                        ln_prompt_anwser_length += ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index].in_tamanho_maximo.shortValue();
                                                        lo_arl_informacao_adicional.add(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index]);
                                                    } else {
                                                        lo_vt_prompt_random.add(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_rede.io_produto.io_produto_servico[ln_prompt_group_index].io_informacao_adicional[ln_informacao_index]);
                                                    }
                                                }
                                            }
                                        }

                                        // Drawing stops at in_prompt_max prompts; a drawn prompt
                                        // is skipped when its maximum length is zero or would push
                                        // the total past in_prompt_digitos_max. For example, with
                                        // a digit limit of 10, a chosen total of 6 and a drawn
                                        // length of 5, 6 + 5 = 11 and the prompt is skipped.
                                        int ln_prompt_random_size = lo_vt_prompt_random.size();
                                        int[] ln_prompt_random = VeSUtil.Random(0, (ln_prompt_random_size - 1));
                                        for (int ln_prompt_random_index = 0; ln_prompt_random_index < ln_prompt_random.length && lo_arl_informacao_adicional.size() < ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_max[ln_grupo_index].intValue(); ln_prompt_random_index++) {
                                            DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional lo_informacao_adicional = (DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional) lo_vt_prompt_random.get(ln_prompt_random[ln_prompt_random_index]);
                                            if (lo_informacao_adicional.in_tamanho_maximo.intValue() > 0 &&
                                                    ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_parametro[an_index[1]].in_prompt_digitos_max.compareTo(new Short((short) (lo_informacao_adicional.in_tamanho_maximo.intValue() + ln_prompt_anwser_length)).shortValue()) >= 0) {
                                                lo_arl_informacao_adicional.add(lo_informacao_adicional);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The first parameter that yields any prompt ends the search, so later
                        // parameters add nothing.
                        if (!lo_arl_informacao_adicional.isEmpty()) {
                            IndexInteractionBreak();
                        }
                    }
                }
            }, true);
        }

        // obtem informação adicional
        DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional[] lo_informacao_adicional = new DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional[lo_arl_informacao_adicional.size()];
        lo_arl_informacao_adicional.toArray(lo_informacao_adicional);

        DalbeTorConfirmacaoPositiva[] lo_confirmacao_positiva = new DalbeTorConfirmacaoPositiva[lo_informacao_adicional.length];
        for (int ln_index = 0; ln_index < lo_informacao_adicional.length; ln_index++) {
            lo_confirmacao_positiva[ln_index] = new DalbeTorConfirmacaoPositiva(lo_informacao_adicional[ln_index]);
        }

        // filtra bits conforme parâmetro do Emissor
        PromptClienteFiltrar(lo_confirmacao_positiva.length > 0);

        // retorna Object de DalbeTorConfirmacaoPositiva
        return lo_confirmacao_positiva;
    }

    /**
     * Filtra o resultado de Bits conforme parâmetro PROMPT
     *
     * @throws DalbeTorConfiguracaoPesquisarException
     */
    private void PromptClienteFiltrar(boolean ab_coletado)
            throws DalbeTorConfiguracaoPesquisarException {
        // Bit indexes whose ib_collect equals ab_coletado, kept in their original order.
        ArrayList lo_vt_temp = new ArrayList();
        for (int ln_index = 0; ln_index < BitIndexGet().length; ln_index++) {
            if (ConfiguracaoDataGet().io_cfg_parametro[BitIndexGet()[ln_index][0]].io_valor_loja_bits[BitIndexGet()[ln_index][1]].io_fluxos[BitIndexGet()[ln_index][2]].confirmacao_positiva.ib_collect == ab_coletado) {
                lo_vt_temp.add(BitIndexGet()[ln_index]);
            }
        }

        // An empty result would leave the transaction without bits, so this is reported as an
        // error instead of being stored.
        if (!lo_vt_temp.isEmpty()) {
            int[][] ln_bits_index = new int[lo_vt_temp.size()][];
            lo_vt_temp.toArray(ln_bits_index);
            int[][] in_bits_index = ln_bits_index;
            BitIndexSet(in_bits_index);
        } else {
            throw new DalbeTorConfiguracaoPesquisarException("N\u00e3o h\u00e1 BITs para continuar a transa\u00e7\u00e3o.");
        }

        // muda estado ao avançar nos parâmetros
        EstadoProximoIr();
    }

    /**
     * Looks up the chip entry for the card's acquirer network and record index, and reports
     * whether contactless issuer scripts are allowed for it.
     */
    public boolean TransactionIssuerScriptVerify(int an_cartao_rede_adquirente, int an_cartao_registro_indice)
            throws DalbeTorConfiguracaoPesquisarException {
        int ln_rede_index = EMVIndexToNet(an_cartao_rede_adquirente, an_cartao_registro_indice);
        Boolean lb_issuer_script_permitir = ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[AIDIndexToArrayIndex(ln_rede_index, an_cartao_registro_indice)].ib_contactless_issuer_script_permitir;
        LOGGER.debug(ConfiguracaoDataGet().io_cfg_parametro[ln_rede_index].io_valor_loja_rede.io_chip[AIDIndexToArrayIndex(ln_rede_index, an_cartao_registro_indice)].is_produto);

        // A null setting counts as not allowed.
        if (lb_issuer_script_permitir != null && lb_issuer_script_permitir) {
            return true;
        }

        return false;
    }

    /**
     * Valida o tipo de transação em conjunto com transação cartão
     *
     * @throws IllegalArgumentException
     * @throws DalbeTorConfiguracaoPesquisarException
     */
    public void TransacaoTipoFiltrar(final Object ao_transacao_tipo)
            throws IllegalArgumentException, DalbeTorConfiguracaoPesquisarException {
        DalbeTorTransacao.TransacaoCartao lo_cartao = TransacaoGet().TransacaoCartaoGet();
        // Null when there is no card or it has no type; in that case the card type check below is
        // skipped.
        final String ls_cartao_tipo = (((lo_cartao != null && lo_cartao.is_tipo != null) ? lo_cartao.is_tipo : null));
        final HashMap lo_mp_variables = new HashMap();
        // Shared through the loop's variable map so the inner class can report why bits were
        // dropped.
        final Object VARIABLE_BOOLEAN_INVALID_CARD_TYPE = "ib_invalid_card_type";
        lo_mp_variables.put(VARIABLE_BOOLEAN_INVALID_CARD_TYPE, Boolean.FALSE);

        io_bits_index_manager.ArrayIndexLoop(new ArrayIntIndexLoopInteraction(lo_mp_variables) {
            protected void InteractionExecute(int an_interaction_counter, int[] an_index, Map ao_mp_variables)
                    throws DalbeTorConfiguracaoPesquisarException {
                // Drops bits configured for another transaction type.
                if (!ao_transacao_tipo.equals(ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_tipo_transacao)) {
                    IndexDrop();
                } else if (ls_cartao_tipo != null &&
                        (ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_tipo_cartao == null ||
                                !ConfiguracaoDataGet().io_cfg_parametro[an_index[0]].io_valor_loja_bits[an_index[1]].is_tipo_cartao.equals(ls_cartao_tipo))) {
                    IndexDrop();
                    ao_mp_variables.put(VARIABLE_BOOLEAN_INVALID_CARD_TYPE, Boolean.TRUE);
                }
            }
        }, true);

        // Commit applies the drops. If it fails, the message says card type (97) whenever any bit
        // was dropped for card type, and transaction type (19) otherwise.
        try {
            io_bits_index_manager.Commit(true);
        }
        catch (DalbeTorConfiguracaoPesquisarException ao_ex_configuracao_pesquisar) {
            throw new DalbeTorConfiguracaoPesquisarException(((Boolean)lo_mp_variables.get(VARIABLE_BOOLEAN_INVALID_CARD_TYPE)).booleanValue() ?
                    RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(97),
                    new Object[]{ao_transacao_tipo, ls_cartao_tipo}, false) :
                    RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(19),
                            new Object[]{ao_transacao_tipo}, false));
        }

        // muda estado ao avançar nos parâmetros
        EstadoProximoIr(false);

        TransacaoTipoParametroFiltrar();

        TerminalAtivoVerificar(false);
    }
}
