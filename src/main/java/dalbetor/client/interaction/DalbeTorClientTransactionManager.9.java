package dalbetor.client.interaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;
import lib.device.DeviceProgressCallback;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.ServerProgressCallback;
import dalbetor.client.graphic.VSPagueClientLog;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.graphic.DalbeTorWindowNavigator;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoTerminal;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransactionConsult;

public final class DalbeTorClientTransactionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);

    public final DalbeTorClient io_client;
    /**
     * Conexao com o VSPagueServer
     */
    public DalbeTorClientToServer io_client_to_server;
    /**
     * Transacao
     */
    private DalbeTorTransacao io_transaction;
    private DalbeTorTransacao io_transaction_temp = null;
    /**
     * Janela de processamento da transacao
     */
    public DalbeTorWindowProcessar io_wn_processar;
    /**
     * Configuracoes do client
     */
    public DalbeTorConfiguracaoClient io_datastore;
    /**
     * Janela de processamento da comunicacao
     */
    public ServerWindowProcess io_wn_progress;
    /**
     * Callback de update de status do {@link #io_wn_progress}.
     */
    public DeviceProgressCallback deviceProgressCallback;
    /**
     * Janela filha do processar principal
     */
    public VeSWindowResponse io_wn_child;

    private Thread io_th_process = null;
    private Thread io_thd_shutdown_hook;

    /**
     * Representa uma excecao relacionada a {@link DalbeTorClientTransactionManager}.
     */
    public static class DalbeTorClientTransactionManagerException extends VeSException {

        protected DalbeTorClientTransactionManagerException(String as_message) {

            super(as_message);
        }

        protected DalbeTorClientTransactionManagerException(Throwable ao_th_cause) {

            super(ao_th_cause);
        }

        protected DalbeTorClientTransactionManagerException(String as_message, Throwable ao_th_cause) {

            super(as_message, ao_th_cause);
        }
    }

    /**
     * Representa uma excecao no caso de se ter uma request de conexao ao
     * servidor, mas nao conseguiu se conectar.
     */
    public static class DalbeTorClientTransactionManagerConnectionException extends
            DalbeTorClientTransactionManagerException {

        protected DalbeTorClientTransactionManagerConnectionException(String as_detail_message) {

            super(as_detail_message);
        }

        protected DalbeTorClientTransactionManagerConnectionException(Throwable ao_cause) {

            super(ao_cause);
        }

        protected DalbeTorClientTransactionManagerConnectionException(String as_detail_message,
                Throwable ao_th_cause) {

            super(new StringBuilder(String.valueOf(DalbeTorMessageOld.MessageGet(40)
                    .toString()))
                    .append((as_detail_message != null ? new StringBuilder(": ").append(as_detail_message).toString()
                            : ""))
                    .append(".").toString(), ao_th_cause);
        }
    }

    /**
     * Representa uma excecao no caso de uma request com parametro(s)
     * invalido(s).
     */
    public static final class DalbeTorClientTransactionManagerInvalidRequestException extends
            DalbeTorClientTransactionManagerException {

        private static String MessageSetUp(String[] as_field_names,
                Object[] ao_field_values) {

            int _ln_length = 0, _ln_index;
            String _ls_message = "";

            if (as_field_names != null && ao_field_values != null) {
                _ln_length = Math.min(as_field_names.length, ao_field_values.length);
                for (_ln_index = 0; _ln_index < _ln_length; _ln_index++) {
                    _ls_message = new StringBuilder(String.valueOf(_ls_message)).append("\n")
                            .append(as_field_names[_ln_index]).append("='")
                            .append(ao_field_values[_ln_index]).append("'").toString();
                }
            }
            switch (_ln_length) {
                case 0:
                    _ls_message = "Parâmetro(s) inválido(s).";
                    break;
                case 1:
                    _ls_message = new StringBuilder(
                            "Parâmetro inválido.")
                            .append(_ls_message).toString();
                    break;
                default:
                    _ls_message = new StringBuilder(
                            "Parâmetros inválidos.")
                            .append(_ls_message).toString();
                    break;
            }
            return _ls_message;
        }

        protected DalbeTorClientTransactionManagerInvalidRequestException(String as_field_name,
                Object ao_field_value) {

            this(as_field_name != null ? new String[]{as_field_name} : null,
                    ao_field_value != null ? new Object[]{ao_field_value} : null);
        }

        protected DalbeTorClientTransactionManagerInvalidRequestException(String[] as_field_names,
                Object[] ao_field_values) {

            super(MessageSetUp(as_field_names, ao_field_values));
        }
    }

    /**
     * Instancia uma nova janela de progresso, apenas se ela ja nao existir,
     * sobre a conexao com o VSPagueServer.
     */
    public final void WindowProgressInstanciar() {
        boolean tefVisible = DalbeTorClient.VISIBLE;

        if (tefVisible && isTefOculto()) {
            tefVisible = false;
            LOGGER.info("Funcionalidade TEF Oculto ATIVADA");
        }

        if (io_wn_progress == null) {
            io_wn_progress = new ServerWindowProcess("Comunicação com o V$PagueServer", null,
                    ClientMensagem.processandoTransacao.mensagem(), false, tefVisible);
            deviceProgressCallback = new ServerProgressCallback(io_wn_progress);
        } else {
            io_wn_progress.VisibleSet(tefVisible);
        }
    }

    /**
     * Instancia uma nova janela de progresso, apenas se ela ja nao existir,
     * sobre a conexao com o VSPagueServer.
     *
     * @param ab_visible
     */
    public final void WindowProgressInstanciar(boolean ab_visible) {
        if (io_wn_progress == null) {
            io_wn_progress = new ServerWindowProcess("Comunicação com o V$PagueServer",
                    ClientMensagem.processandoTransacao.mensagem(), false, ab_visible);
        } else {
            io_wn_progress.VisibleSet(ab_visible);
        }
    }

    /**
     * Abre um teclado virtual especificado atraves de as_path
     *
     * @param as_path Caminho do teclado virtual
     */
    private final void RuntimeKeyBoard(String as_path) {
        try {
            Runtime.getRuntime().exec(as_path);
        } catch (Exception e) {
        }
    }

    /**
     * Obtem as configuracoes do terminal.
     *
     * @return {@link DalbeTorConfiguracaoTerminal}
     */
    private final DalbeTorConfiguracaoTerminal TerminalConfiguracaoGet() {

        return io_datastore.ConfiguracaoDataGet().io_cfg_terminal;
    }

    /**
     * Responsavel por formatar o comprovante para numero de colunas especificado.
     *
     * @param as_comprovante    Comprovante
     * @param an_numero_colunas Numero de colunas
     *
     * @return Comprovante formatado
     */
    private final String ComprovanteColunasFormatar(String as_comprovante, int an_numero_colunas) {
        String[] ls_comprovante;
        String ls_novo_comprovante;
        String ls_linha_manipulada;
        int ln_coluna_comprovante;
        int ln_linha_comprovante;
        int ln_conta_espaco;
        int ln_colunas_excluir;
        int ln_posicao_coluna;
        int ln_hash;

        // Lines are split on CRLF only; a null receipt gives an empty result, and every output
        // line, including the last, ends with CRLF.
        ls_comprovante = (as_comprovante != null ? as_comprovante.split("\r\n") : null);
        ls_novo_comprovante = "";
        ls_linha_manipulada = "";
        if (ls_comprovante != null) {
            for (ln_linha_comprovante = 0; ln_linha_comprovante < ls_comprovante.length; ln_linha_comprovante++) {
                // Lines no longer than the column count are copied unchanged; only longer lines
                // are shrunk or split.
                if (ls_comprovante[ln_linha_comprovante].length() > an_numero_colunas) {
                    // Separator lines are not shrunk by dropping spaces; they are realigned to the
                    // column width with VeSString.Align mode 3 and copied whole.
                    if (DalbeTorClient.COMPROVANTE_SEPARADOR != null
                            && (ls_comprovante[ln_linha_comprovante].contains(DalbeTorClient.COMPROVANTE_SEPARADOR)
                            || ls_comprovante[ln_linha_comprovante].contains("/\\"))) {
                        ls_comprovante[ln_linha_comprovante] =
                                VeSString.Align(ls_comprovante[ln_linha_comprovante], an_numero_colunas, 3);
                        ls_novo_comprovante = new StringBuilder(String.valueOf(ls_novo_comprovante))
                                .append(ls_comprovante[ln_linha_comprovante])
                                .append("\r\n").toString();
                        continue;
                    }
                    ln_conta_espaco = 0;
                    HashMap<Integer, Integer> lo_hmp_espacos = new HashMap<Integer, Integer>();
                    for (ln_coluna_comprovante = 0; ln_coluna_comprovante < ls_comprovante[ln_linha_comprovante]
                            .length(); ln_coluna_comprovante++) {
                        if (ls_comprovante[ln_linha_comprovante].charAt(ln_coluna_comprovante) == ' ') {
                            // Maps the ordinal of each space (0, 1, 2...) to its column index, so
                            // the loops below can drop spaces from left to right by ordinal.
                            lo_hmp_espacos.put(ln_conta_espaco, ln_coluna_comprovante);
                            ln_conta_espaco++;
                        }
                    }
                    // Number of characters that must go for the line to fit. For example, a
                    // 45-character line at 40 columns gives 5.
                    ln_colunas_excluir =
                            ls_comprovante[ln_linha_comprovante].length() - an_numero_colunas;
                    // There are fewer spaces than characters to remove, so dropping spaces alone
                    // cannot make the line fit. Spaces are dropped and the remaining overflow is
                    // moved to a second line.
                    if (ln_colunas_excluir > lo_hmp_espacos.size()) {
                        ls_linha_manipulada = "";
                        ln_hash = 0;
                        for (ln_posicao_coluna = 0; ln_posicao_coluna < ls_comprovante[ln_linha_comprovante]
                                .length(); ln_posicao_coluna++) {
                            Integer ln_posicao_espaco;
                            // Once the ordinal passes the remaining overflow, no further spaces
                            // are looked up and the rest of the line is copied as is.
                            if (ln_hash > ln_colunas_excluir) {
                                ln_posicao_espaco = null;
                            } else {
                                ln_posicao_espaco = lo_hmp_espacos.get(ln_hash);
                            }
                            if (ln_posicao_espaco != null
                                    && (ln_posicao_espaco == null || ln_posicao_espaco == ln_posicao_coluna)) {
                                // Each dropped space reduces the overflow. What is left after the
                                // loop is the number of trailing characters moved to the next
                                // line.
                                ln_colunas_excluir--;
                            } else {
                                ls_linha_manipulada =
                                        new StringBuilder(String.valueOf(ls_linha_manipulada)).append(
                                                ls_comprovante[ln_linha_comprovante].charAt(ln_posicao_coluna))
                                                .toString();
                            }
                            if (ln_posicao_espaco != null && ln_posicao_espaco == ln_posicao_coluna) {
                                ln_hash++;
                            }
                        }
                        // Example: a 50-character line at 40 columns with 3 spaces. After the
                        // spaces are dropped the line is 47 characters with an overflow of 7, so
                        // 40 characters stay and the last 7 go on the following line.
                        String ls_salva_final = ls_linha_manipulada.substring(ls_linha_manipulada.length() - ln_colunas_excluir,
                                ls_linha_manipulada.length());
                        ls_novo_comprovante =
                                new StringBuilder(String.valueOf(ls_novo_comprovante)).append(
                                ls_linha_manipulada.substring(0,
                                ls_linha_manipulada.length()
                                - ln_colunas_excluir))
                                .append("\r\n")
                                .append(ls_salva_final)
                                .append("\r\n").toString();
                    } else {
                        // Here there are enough spaces, so only the leftmost spaces are dropped
                        // and the line stays on one line. Ordinals 0 through the overflow are
                        // eligible, so the ordinal limit, not the character count, stops the
                        // removal.
                        ls_linha_manipulada = "";
                        ln_hash = 0;
                        for (ln_posicao_coluna = 0; ln_posicao_coluna < ls_comprovante[ln_linha_comprovante]
                                .length(); ln_posicao_coluna++) {
                            Integer ln_posicao_espaco;
                            if (ln_hash > ln_colunas_excluir) {
                                ln_posicao_espaco = null;
                            } else {
                                ln_posicao_espaco = lo_hmp_espacos.get(ln_hash);
                            }
                            if (ln_posicao_espaco == null
                                    || (ln_posicao_espaco != null && ln_posicao_espaco != ln_posicao_coluna)) {
                                ls_linha_manipulada =
                                        new StringBuilder(String.valueOf(ls_linha_manipulada)).append(
                                                ls_comprovante[ln_linha_comprovante].charAt(ln_posicao_coluna))
                                                .toString();
                            } else if (ln_posicao_espaco == ln_posicao_coluna) {
                                ln_hash++;
                            }
                        }
                        ls_novo_comprovante = new StringBuilder(String.valueOf(ls_novo_comprovante))
                                .append(ls_linha_manipulada)
                                .append("\r\n").toString();
                    }
                } else {
                    ls_novo_comprovante =
                            new StringBuilder(String.valueOf(ls_novo_comprovante))
                            .append(ls_comprovante[ln_linha_comprovante]).append("\r\n").toString();
                }
            }
        }
        return ls_novo_comprovante;
    }

    /**
     * Map responsavel por guardar em memoria a rede de compatibilidade, evitando assim
     * se perder para uma proxima transacao
     */
    private final SortedMap<String, ArrayList<String>> REDES_COMPATIBILIDADE = new TreeMap<String, ArrayList<String>>();

    /**
     * Returns the first compatible network, in the stored list order, that also appears among the
     * networks available in the datastore. Otherwise it returns the name it was given. Any
     * exception is logged and also falls back to the given name.
     */
    public final String CompatibilidadeTransacaoRedeGet(String as_nome_rede) {
        try {
            if (as_nome_rede != null && REDES_COMPATIBILIDADE.containsKey(as_nome_rede.toUpperCase())) {
                String ls_iterador;
                // Rewinds the datastore before reading the available networks. Which record
                // TransacaoRedeDisponivelGet reads depends on this position.
                io_datastore.Back(0);
                if (REDES_COMPATIBILIDADE.get(as_nome_rede.toUpperCase()) != null) {
                    for (Object lo_compativel : REDES_COMPATIBILIDADE.get(as_nome_rede.toUpperCase())) {
                        Object[] lo_redes_disponiveis;
                        int ln_redes_length;
                        int ln_indice;
                        ls_iterador = lo_compativel.toString();
                        lo_redes_disponiveis = io_datastore.TransacaoRedeDisponivelGet();
                        ln_indice = 0;
                        for (ln_redes_length = lo_redes_disponiveis.length; ln_indice < ln_redes_length; ln_indice++) {
                            Object lo_rede = lo_redes_disponiveis[ln_indice];
                            // The match is exact and case-sensitive against the available
                            // network's toString, even though the map key was upper-cased.
                            if (ls_iterador.equals(lo_rede.toString())) {
                                as_nome_rede = lo_rede.toString();
                                return as_nome_rede;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.error("erro no processo de obter o nome da rede de compatibilidade do VSPague", ex);
        }
        return as_nome_rede;
    }

    /**
     * Atualiza o comprovante para que os valores $ sejam trocados para S e para que
     * a linha separadora corresponda com a informada no arquivo de configuracao
     *
     * @param as_comprovante
     *
     * @return comprovante formatado
     */
    private String ComprovanteSeparadorAtualizar(String as_comprovante) {
        // The marker is removed in every case. The $ and slash replacements happen only when a
        // custom separator other than "/\" is configured.
        as_comprovante = as_comprovante.replaceAll("<REIMPRESSAO>", "");
        if (DalbeTorClient.COMPROVANTE_SEPARADOR != null && !DalbeTorClient.COMPROVANTE_SEPARADOR.equals("/\\")) {
            as_comprovante = as_comprovante.replaceAll("\\$", "S");
            // Swaps slash and backslash characters for the configured separator, using the pattern
            // as written. as_comprovante must not be null here.
            as_comprovante = as_comprovante.replaceAll("(?!(?=/[0-9A-Za-z]))[(\\/|\\\\)]",
                    DalbeTorClient.COMPROVANTE_SEPARADOR);
        }
        return as_comprovante;
    }

    /**
     * Informacoes adicionais a serem coletadas em uma transacao
     */
    public final HashMap<String, Boolean> io_hmp_informacao;
    public final HashMap<String, ArrayList<Object>> io_hmp_produtos;
    public final HashMap<String, ArrayList<Object>> io_hmp_ramo_atividade;

    /**
     * Obtem a lista de nomes de informacoes adicionais a serem coletadas em uma transacao
     * como a chave e verdadeiro ou falso como valor indicando se a coleta é obrigatoria ou não
     *
     * @return Nomes das informações adicionais a serem coletadas
     */
    public final HashMap<String, Boolean> InformacoesAdicionaisGet() {

        return io_hmp_informacao;
    }

    /**
     * Define o nome ({@code String}) e valor ({@code boolean} que indica obrigatoriedade)
     * das informacoes adicionais a serem coletadas em uma transacao
     *
     * @param as_informacao Chave que identifica o nome da informacao adicional
     * @param ab_coletar    Valor que indica se a coleta da informacao e obrigatoria
     */
    public final void InformacoesAdicionaisSet(String as_informacao, Boolean ab_coletar) {

        io_hmp_informacao.put(as_informacao, ab_coletar);
    }

    /**
     * Lista de produtos e sub-produtos que podem ser marcados como OBRIGATÓRIOS
     *
     * @return Produtos e sub-produtos
     */
    public final HashMap<String, ArrayList<Object>> ProdutosGet() {

        return io_hmp_produtos;
    }

    /**
     * Define o nome ({@code String}) e valor ({@code ArrayList<Object>} que indica obrigatoriedade dos sub-produtos)
     * dos produtos a serem coletadas em uma transacao
     *
     * @param as_produto    Nomes dos produtos a serem coletadas
     * @param ao_arl_subprodutos Valor que indica produto e sub-produto
     */
    public final void ProdutosSet(String as_produto, ArrayList<Object> ao_arl_subprodutos) {

        io_hmp_produtos.put(as_produto, ao_arl_subprodutos);
    }

    /**
     * Obtem a lista de ramo e atividades e produtos atividades que podem ser marcados como OBRIGATÓRIOS
     *
     * @return Ramos de Atividades, atividades e Produtos atividades
     */
    public final HashMap<String, ArrayList<Object>> RamoAtividadeGet() {

        return io_hmp_ramo_atividade;
    }

    /**
     * Define o nome ({@code String}) e valor ({@code ArrayList<Object>} que indica obrigatoriedade dos Ramo de Atividades, atividades e Produtos atividades)
     * das informacoes adicionais a serem coletadas em uma transacao
     *
     * @param as_ramo_atividade    Ramo de Atividades
     * @param ao_arl_produto_atividade Atividades, Produtos Atividades
     */
    public final void RamoAtividadeSet(String as_ramo_atividade, ArrayList<Object> ao_arl_produto_atividade) {

        io_hmp_ramo_atividade.put(as_ramo_atividade, ao_arl_produto_atividade);
    }

    /**
     * Reenvia a transacao salva anteriormente com resposta 055 ou 065. Essa solicitação deve ser efetuada após a remoção
     * / finalização da leitura do cartão para efetuar a transacao reversa
     * IMPORTANTE: APLICAR ESSE FLUXO SOMENTE PARA REDE BANRISUL
     *
     * @param ao_interaction
     */
    private final void TransacaoBanrisulChamar(DalbeTorTransactionInteraction ao_interaction) {
        if (io_transaction_temp != null) {
            try {
                // Pause before resending. The comment above says the card must have been removed
                // first.
                Thread.sleep(500);
                // Contactless is left enabled only when the saved response was not 065. A saved
                // 065 disables it for the retry.
                io_client.PinpadGet().ib_pinpad_hardware_contactless = !io_transaction_temp.is_resposta.equals("065");
                // The response is cleared before the saved transaction is resent, so the retry is
                // not sent with the previous decline code.
                io_transaction_temp.is_resposta = null;
                ao_interaction.Request(io_transaction_temp);
            } catch (Exception ex) {
                LOGGER.error("erro no processo de requisicao de transacao reversa", ex);
            }
        }
    }

    /**
     * Salva os valores necessários para, caso necessário, possa chamar a transacao reversa.
     * IMPORTANTE: APLICAR ESSE FLUXO SOMENTE PARA REDE BANRISUL
     */
    private final void TransacaoBanrisulSalvar() {
        // A copy is saved only for the VERO network constant, an original response of 055 or 065,
        // and card entry exactly "Contactless". Otherwise io_transaction_temp keeps whatever it
        // held before.
        if (io_transaction != null
                && DalbeTorClientUtil.TRANSACAO_REDE_VERO.equals(io_transaction.is_rede)
                && io_transaction.is_resposta_original != null
                && (io_transaction.is_resposta_original.equals("055") || io_transaction.is_resposta_original.equals("065"))
                && io_transaction.TransacaoCartaoGet() != null
                && "Contactless".equals(io_transaction.TransacaoCartaoGet().is_entrada)) {
            // Only the fields copied below carry over to the resent request. All other fields keep
            // the defaults of a new DalbeTorTransacao.
            io_transaction_temp = new DalbeTorTransacao();
            io_transaction_temp.is_tipo = io_transaction.is_tipo;
            io_transaction_temp.in_valor = io_transaction.in_valor;
            io_transaction_temp.is_resposta = io_transaction.is_resposta_original;
            io_transaction_temp.in_sequencial_client = io_transaction.in_sequencial_client;
            io_transaction_temp.is_pagamento = io_transaction.is_pagamento;
            io_transaction_temp.is_financiado = io_transaction.is_financiado;
            io_transaction_temp.in_valor_saque = io_transaction.in_valor_saque;
            io_transaction_temp.in_parcelas = io_transaction.in_parcelas;
        }
    }

    /**
     * Each teardown step is wrapped separately so that one failure does not skip the rest:
     * progress window, processing window, child window, PIN-pad, server link, worker thread, and
     * then either the shutdown hook or the main connection.
     */
    public void Finalize() throws Throwable {
        try {
            if (io_wn_progress != null) {
                LOGGER.debug("Finalizando janela de processo da comunicacao com o VSPague Server");
                io_wn_progress.WindowClose();
            }
        } catch (Throwable e) {
        }
        try {
            LOGGER.info("Finalizando janela de processamento da transacao");

            if (io_wn_processar != null) {
                io_wn_processar.AbortAndClose();
            }
        } catch (Throwable ex) {
            LOGGER.error(String.format("%s: %s", getTransactionId(), "Ignorar: "), ex);
        }
        if (io_wn_child != null) {
            io_wn_child.dispose();
        }
        try {
            if (io_client.PinpadGet() != null) {
                LOGGER.debug("Finalizando PIN-Pad");
                io_client.PinpadGet().Disconnect();
                // The PIN-pad reference is cleared only after Disconnect returns normally. If it
                // throws, the reference is kept.
                io_client.PinpadSet(null);
            }
        } catch (Throwable e) {
        }
        try {
            LOGGER.debug("Finalizando comunicacao VSPague Server");
            io_client_to_server.Stop();
        } catch (Throwable e) {
        }
        try {
            if (io_th_process != null) {
                LOGGER.debug("Finalizando fluxo de transacao");
                io_th_process.interrupt();
            }
        } catch (Throwable e) {
        }
        // With no main connection the shutdown hook is removed and interrupted. The reference is
        // cleared in finally even when removal throws, and the early return then skips nothing
        // else.
        if (io_client.ConnectionMainGet() == null) {
            try {
                Runtime.getRuntime().removeShutdownHook(io_thd_shutdown_hook);
                io_thd_shutdown_hook.interrupt();
            } catch (Throwable e) {
                return;
            } finally {
                io_thd_shutdown_hook = null;
            }
        } else if (!io_client.ConnectionMainGet().Disconnected()) {
            LOGGER.debug("Finalizando conexao principal {}", io_client.ConnectionMainGet());
            io_client.ConnectionMainGet().DisconnectAll();
        }
    }

    public boolean isTefOculto() {
        // Hidden TEF applies only in client mode 4, and only when the terminal flag is present and
        // true. A null flag counts as false.
        if (io_client.in_mode == 4
                && DatastoreGet().ConfiguracaoDataGet() != null
                && DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.isTefPdvOculto() != null
                && DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.isTefPdvOculto()) {
            return true;
        }
        return false;
    }

    public boolean isJanelaProcessarVisible() {
        if (io_wn_processar != null && io_wn_processar.isVisible()) {
            return true;
        }
        return false;
    }

    public boolean pendenteAutomaticoResolver(String acaoTransacao, String transacaoResposta, DalbeTorTransacao dalbeTorTransacao) throws Exception {
        boolean transacaoStatus = false;
        // Without an original NSU nothing is attempted: it returns false and the response message
        // is left untouched.
        if (dalbeTorTransacao.in_nsu_original != null) {
            DalbeTorTransactionConsult transacaoPendente = null;
            VSPagueClientLog.Transacao transacaoLog = io_client.LogGet().findByTransacaoNsuPending(dalbeTorTransacao.in_nsu_original);
            if (transacaoLog != null) {
                transacaoPendente = new DalbeTorTransactionConsult();
                transacaoPendente.is_tipo_transacao = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
                transacaoPendente.in_navegacao_opcao = DalbeTorWindowNavigator.NAVIGATOR_UNKNOWN;
                transacaoPendente.in_sequencial = new VeSInteger(transacaoLog.getSequencial());
                transacaoPendente.in_transacao_nsu = new VeSInteger(transacaoLog.getNsu());
            }
            // The pending entry is found by the original NSU. The action is sent upper-cased,
            // together with the network of the given transaction.
            if (transacaoPendente != null && transacaoPendente.in_sequencial != null) {
                transacaoPendente.is_transacao_acao = acaoTransacao.toUpperCase();
                transacaoPendente.is_rede = dalbeTorTransacao.is_rede;
                try {
                    transacaoStatus = TransactionPendingConsultUpdate(new Object[]{transacaoPendente});
                    if (transacaoStatus) {
                        // After a successful action, a leg-3 record is logged from the pending
                        // client-sequential entry, carrying the given response code and a new
                        // start timestamp.
                        DalbeTorTransacao dalbeTorTransacao3 = new DalbeTorTransacao();
                        // This requires in_sequencial_client to be non-null and assumes the lookup
                        // finds an entry. Either failure is caught below and only logged, and the
                        // method still returns true.
                        VSPagueClientLog.Transacao perna2 = io_client.LogGet().findBySequencialClientPending(dalbeTorTransacao.in_sequencial_client.longValue());
                        dalbeTorTransacao3.is_tipo = perna2.getTransacao();
                        dalbeTorTransacao3.in_sequencial_client = new VeSInteger(perna2.getSequencialClient());
                        dalbeTorTransacao3.in_sequencial = new VeSInteger(perna2.getSequencial());
                        dalbeTorTransacao3.in_perna = new VeSInteger(3L);
                        dalbeTorTransacao3.is_rede = perna2.getRede();
                        dalbeTorTransacao3.in_valor = new VeSDecimal(perna2.getValor());
                        dalbeTorTransacao3.is_resposta = transacaoResposta;
                        dalbeTorTransacao3.in_nsu = new VeSInteger(perna2.getNsu());
                        dalbeTorTransacao3.in_nsu_rede = new VeSInteger(perna2.getNsuRede());
                        dalbeTorTransacao3.id_transacao_inicio = new VBIDatetime();
                        io_client.LogGet().LogRecorder(dalbeTorTransacao3);
                    }
                    if (transacaoStatus) {
                        LOGGER.info("Acao {} {}: {}", acaoTransacao, "realizada com sucesso para a transacao de sequencial", transacaoPendente.in_sequencial);
                    } else {
                        LOGGER.warn("Acao {} {}: {}", acaoTransacao, "nao realizada conforme esperado para a transacao de sequencial", transacaoPendente.in_sequencial);
                    }
                } catch (Exception exception) {
                    LOGGER.error(
                            "Problema ao realizar a acao {} para a transacao de sequencial: {}",
                            new Object[]{acaoTransacao, transacaoPendente.in_sequencial, exception});
                }
            } else {
                LOGGER.info("Acao {} {}", acaoTransacao, "nao realizada, transacao nao encontrada.");
            }
            // This message is set whenever an original NSU exists, even if no pending transaction
            // was found or the action failed.
            dalbeTorTransacao.is_resposta_mensagem = new StringBuilder("Transação ").append(acaoTransacao).append(" pela aplicação comercial").toString();
        } else {
            LOGGER.info("Acao {} {}", acaoTransacao, "nao realizada, sem nsu da transacao.");
        }
        return transacaoStatus;
    }
}
