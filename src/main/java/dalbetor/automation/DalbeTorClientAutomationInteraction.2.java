package dalbetor.automation;
import java.util.Observer;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import lib.VeSUtil;
import lib.thread.VBIThread;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorBotaoCartaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorException;
import dalbetor.structure.DalbeTorTransacao;

public abstract class DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction, Runnable, Observer {

    protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientAutomationInteraction.class);
    protected boolean ib_responder_aplicacao_comercial;
    private final DalbeTorClientTransactionManager io_transaction_manager;
    protected DalbeTorTransacao io_transaction_receive;
    public final SortedMap<VeSInteger, DalbeTorTransacao> io_transaction_pendente = new TreeMap<>();

    protected final VBIThread io_thd_receive;
    protected int in_sequencial_incrementar;
    protected VeSInteger in_sequencial_ultimo;
    private VeSInteger in_parametro_atualizar;
    private boolean isFieldDataCollection;

    private String is_automacao_nome;
    private String is_automacao_nome_pinpad;
    private String is_automacao_versao;

    private final CollectAutomationNotify receiveNotify;
    boolean isColetaPinpad;

    protected void AutomationToService(DalbeTorClientToAutomation ao_automation) {
        try {
            in_parametro_atualizar = new VeSInteger(99L);

            isFieldDataCollection = ColetaCampoVerificar(ao_automation);

            if (ao_automation.servico != null && DalbeTorClientUtil.SERVICO_CLIENT_GRUPO.containsKey(ao_automation.servico.toLowerCase())) {
                try {
                    isFieldDataCollection = false;
                    receiveNotify().reset();
                    TagsObrigatoriasValidar(ao_automation.sequencial, ao_automation.retorno);

                    boolean transacaoMemoriaPendente = pendenteMemoriaVerificar(ao_automation);
                    boolean transacaoLogPendente = pendenteMemoriaVerificar(ao_automation);

                    boolean sequencialInvalido = SequencialMenorVerificar(ao_automation);

                    if (sequencialInvalido && !transacaoMemoriaPendente && !transacaoLogPendente) {

                        // This condition repeats the enclosing guard, so only the
                        // success-confirmation and EXECUTAR parts add anything. When they hold, it
                        // logs the inconsistency and the pending sequence numbers before the
                        // invalid-sequence reply below is still sent.
                        if ((ao_automation.retorno != null && DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(ao_automation.retorno) == 0) && (DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR.equalsIgnoreCase(ao_automation.servico) && sequencialInvalido && !transacaoMemoriaPendente && !transacaoLogPendente)) {
                            LOGGER.info("encontrado inconsistencia para a transacao {}", ao_automation.sequencial);
                            io_transaction_pendente.forEach((sequencial, transacao) -> LOGGER.info("transacao {}-{}", sequencial, transacao != null));
                        }

                        DalbeTorClientToAutomation sendTransactionResponse = new DalbeTorClientToAutomation();

                        // The reply carries the next sequence the automation should use, last
                        // accepted plus one. With last accepted 41, the reply says 42. This
                        // assumes a sequence was already accepted, because in_sequencial_ultimo
                        // starts out null.
                        VeSInteger sequencialCorrigido = in_sequencial_ultimo.add(1L);

                        sendTransactionResponse.mensagem = new String[]{"Sequencial invalido"};
                        sendTransactionResponse.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_SEQUENCE;
                        sendTransactionResponse.sequencial = sequencialCorrigido;

                        Send(sendTransactionResponse, null, false, null);
                        return;
                    }

                    // The last accepted sequence only moves forward. A lower or equal value that
                    // passed the check above leaves it unchanged, so the next "invalid sequence"
                    // reply still offers last + 1.
                    if (in_sequencial_ultimo == null || ao_automation.sequencial.compareTo(in_sequencial_ultimo) > 0) {
                        in_sequencial_ultimo = ao_automation.sequencial;
                    }
                    if (DalbeTorClientUtil.SERVICO_CLIENT_INICIAR.equalsIgnoreCase(ao_automation.servico)) {
                        ServicoIniciar(ao_automation);
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_ATIVAR.equalsIgnoreCase(ao_automation.servico)) {
                        ServicoAtivar(ao_automation);
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_CONSULTAR.equalsIgnoreCase(ao_automation.servico)) {
                        if (io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() < 2) {
                            ServicoConsultar(ao_automation);

                        } else {
                            servicoConsultarLayout(ao_automation);
                        }
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR.equalsIgnoreCase(ao_automation.servico)) {
                        // Only one EXECUTAR may run at a time. A second request while a
                        // transaction is processing gets an error reply with no transaction
                        // attached, so the running transaction is left alone.
                        if (!io_transaction_manager.isProcessingTransaction()) {
                            ServicoExecutar(ao_automation);
                        } else {
                            ParametrosInvalidosRetornar(new RuntimeException("Requisicao ignorada: Transacao em andamento"), DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS, false, false);
                        }

                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_DESATIVAR.equals(ao_automation.servico)) {
                        ServicoDesativar(ao_automation);
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_FINALIZAR.equalsIgnoreCase(ao_automation.servico)) {
                        ServicoFinalizar(ao_automation);
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_COLETAR.equalsIgnoreCase(ao_automation.servico)) {
                        // COLETAR, PERGUNTAR and MOSTRAR run on their own daemon threads, so this
                        // receive path returns at once and can still take the field-collection
                        // replies, including an abort, while they wait. While isColetaPinpad is
                        // set, the request is dropped and gets no reply.
                        if (!isColetaPinpad) {
                            Runnable runnableServicoColetar = () -> ServicoColetar(ao_automation);
                            Thread handle = new Thread(runnableServicoColetar);
                            handle.setDaemon(true);
                            handle.setName("Servico.Coletar");
                            handle.start();
                        }
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_PERGUNTAR.equalsIgnoreCase(ao_automation.servico)) {
                        if (!isColetaPinpad) {
                            Runnable runnableServicoColetar = () -> ServicoPerguntar(ao_automation);
                            Thread handle = new Thread(runnableServicoColetar);
                            handle.setDaemon(true);
                            handle.setName("Servico.Perguntar");
                            handle.start();
                        }
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_MOSTRAR.equalsIgnoreCase(ao_automation.servico)) {
                        if (!isColetaPinpad) {
                            Runnable runnableServicoColetar = () -> ServicoMostrar(ao_automation);
                            Thread handle = new Thread(runnableServicoColetar);
                            handle.setDaemon(true);
                            handle.setName("Servico.Mostrar");
                            handle.start();
                        }
                    }
                } catch (Throwable ex) {
                    ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);
                }
            } else if (isFieldDataCollection) {
                try {
                    receiveNotify().add(ao_automation);
                } catch (InterruptedException e) {
                    LOGGER.error("comando de coleta nao processado", e);
                }
                try {
                    try {
                        // Collection replies use their own sequence and return tags, so the same
                        // rules apply to those fields instead: sequence greater than zero and
                        // return not below success-confirmation.
                        TagsObrigatoriasValidar(ao_automation.automacao_coleta_sequencial, ao_automation.automacao_coleta_retorno);
                    } catch (Throwable ex) {
                        ParametrosInvalidosRetornar(new RuntimeException("Pacote desconhecido"), DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS, true);
                        return;
                    }
                    DalbeTorWindowProcessar dalbeTorWindowProcessar = io_transaction_manager.io_wn_processar;
                    if (dalbeTorWindowProcessar != null) {
                        // Holding the window lock keeps its state from changing between the state
                        // check and the abort steps below.
                        synchronized (dalbeTorWindowProcessar) {
                            if (dalbeTorWindowProcessar.EstadoAtualGet() != 3) {
                                // Return code 9 on a collection reply is handled as an abort. It
                                // does nothing when the window is in state 3.
                                if (ao_automation.automacao_coleta_retorno != null && ao_automation.automacao_coleta_retorno.intValue() == 9) {
                                    boolean isInterrompeProcessamento = true;
                                    if (io_transaction_manager.io_client.PinpadGet() != null) {
                                        if (dalbeTorWindowProcessar.ComponentAtualGet() instanceof DalbeTorCampoCartaoNumero) {
                                            Set<?> entradaDisponivel = io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel();
                                            // While the card-number field is active, the abort
                                            // ends processing only if typed or barcode entry is
                                            // unavailable. Otherwise processing continues, and the
                                            // reply is queued again on a fresh notifier so the
                                            // field can fall back to one of those entry modes.
                                            isInterrompeProcessamento = !entradaDisponivel.contains("Digitado") || !entradaDisponivel.contains("Código de Barras");
                                            receiveNotify().reset();
                                            receiveNotify().add(ao_automation);
                                        }
                                        // The PIN-pad operation is aborted in every case, so a
                                        // pending card read or PIN entry is released even when
                                        // processing goes on.
                                        io_transaction_manager.io_client.PinpadGet().PP_Abort(1);
                                        if (DalbeTorBotaoCartaoProcessar.io_th_password != null) {
                                            DalbeTorBotaoCartaoProcessar.io_th_password = null;
                                        }
                                    }
                                    if (isInterrompeProcessamento) {
                                        dalbeTorWindowProcessar.EstadoAtualSet(5);
                                    }

                                    // Interrupting the processing thread wakes it from any
                                    // blocking wait so it can see the new state.
                                    Thread lo_thd_process = io_transaction_manager.ThreadProcessingGet();
                                    if (lo_thd_process != null) {
                                        lo_thd_process.interrupt();
                                    }
                                }
                            }
                        }
                    } else if (ao_automation.automacao_coleta_retorno != null && ao_automation.automacao_coleta_retorno.intValue() == 9) {
                        if (io_transaction_manager.io_client.PinpadGet() != null) {
                            io_transaction_manager.io_client.PinpadGet().abortKeyPress();
                        }
                    }
                } catch (Throwable ex) {
                    LOGGER.error("erro no processamento do comando abort", ex);
                }

            } else {
                ParametrosInvalidosRetornar(new RuntimeException("Pacote desconhecido"), DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);
            }
        } catch (Exception ex) {
            LOGGER.error("erro no processamento do pacote", ex);
        }
    }

    private void servicoConsultarLayout(DalbeTorClientToAutomation ao_automation) {
        String[] transacoes
                = {DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE,
                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL,
                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR,
                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR};
        // The names are joined, stripped of accents and split again, so each one reaches the
        // automation without accents.
        ao_automation.transacao = VeSString.Split(VeSString.AcentoTirar(VeSUtil.ArrayToString(transacoes, ",").toString()), ",");
        ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_CONSULTAR;
        ao_automation.sequencial = in_sequencial_ultimo;
        Send(ao_automation, null, false, null);
        // Clearing this flag removes bit 8 from the state that ServicoIniciar reports next.
        io_transaction_manager.io_client.ib_servico_consultar = false;
    }

    private final void ThreadReceiveNotify() {
        synchronized (io_thd_receive) {
            io_thd_receive.notify();
        }
    }

    @Override
    public DalbeTorTransacao Receive() {
        return io_transaction_receive;
    }

    private final void Request() throws RuntimeException {
        try {
            io_transaction_manager.TransactionRequest(this);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void TraceAutomacao(DirecaoIntegracao direcaoIntegracao, String as_buffer) {
        DalbeTorClientToAutomation lo_client_to_automation = ClientToAutomationGet(as_buffer);
        String bufferFormatado = DalbeTorClientToAutomationParser.parse(lo_client_to_automation).toString();
        LOGGER.info("{} {}", direcaoIntegracao == DirecaoIntegracao.RECEBE ? "<-" : "->", bufferFormatado);
    }

    private final void TagsObrigatoriasValidar(VeSInteger an_sequencial, VeSInteger an_retorno) throws RuntimeException {
        if (an_sequencial == null) {
            throw new RuntimeException("Sequencial não recebido");
        }
        // Sequence must be at least 1 and return must be at least success-confirmation. A failure
        // throws, and the caller turns it into an invalid-parameters reply.
        if (an_sequencial.longValue() <= 0) {
            throw new RuntimeException("O sequencial deve ser maior que zero");
        }
        if (an_retorno == null) {
            throw new RuntimeException("Retorno não recebido");
        }
        if (an_retorno.intValue() < DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.intValue()) {
            throw new RuntimeException("O retorno deve ser igual ou maior que zero");
        }
    }

    private void ParametrosInvalidosRetornar(Throwable ao_exception, VeSInteger an_retorno) {
        ParametrosInvalidosRetornar(ao_exception, an_retorno, false, true);
    }

    private void ParametrosInvalidosRetornar(Throwable ao_exception, VeSInteger an_retorno, boolean ab_coletando_campo) {
        ParametrosInvalidosRetornar(ao_exception, an_retorno, ab_coletando_campo, true);
    }

    /**
     * Builds and sends the error reply. When collecting a field, the message goes in the
     * collection tags with the collection counter as its sequence. Otherwise it goes in the main
     * tags with the last accepted sequence. The current transaction is attached only when
     * sendTransactionResponse is true. An empty or blank exception message is replaced by a
     * generic cancel text.
     */
    private void ParametrosInvalidosRetornar(Throwable ao_exception, VeSInteger an_retorno, boolean ab_coletando_campo, boolean sendTransactionResponse) {
        LOGGER.error(ao_exception.getMessage(), ao_exception);
        DalbeTorTransacao transacao = io_transaction_manager.TransactionGet();
        String ls_exception = VeSException.MessageGet(ao_exception);
        String[] ls_mensagem = {VeSString.AcentoTirar(ls_exception != null && !ls_exception.trim().isEmpty() ? ls_exception : "Transa\u00e7\u00e3o cancelada: Erro gen\u00e9rico! Consulte o LOG do sistema para maiores detalhes")};
        DalbeTorClientToAutomation dalbeTorClientToAutomation = new DalbeTorClientToAutomation();
        if (ab_coletando_campo) {
            dalbeTorClientToAutomation.automacao_coleta_mensagem = new String[]{ls_mensagem[0]};
            dalbeTorClientToAutomation.automacao_coleta_sequencial = new VeSInteger(in_sequencial_incrementar);
            dalbeTorClientToAutomation.automacao_coleta_retorno = an_retorno;
        } else {
            dalbeTorClientToAutomation.mensagem = ls_mensagem;
            dalbeTorClientToAutomation.retorno = an_retorno;
            dalbeTorClientToAutomation.sequencial = in_sequencial_ultimo;
        }
        Send(dalbeTorClientToAutomation, null, ab_coletando_campo, sendTransactionResponse ? transacao : null, ao_exception);
    }

    private void AtualizacaoParametrosRealizar() throws DalbeTorException {
        // in_parametro_atualizar is reset to 99 for each incoming packet. Here it moves to 100, so
        // the status update runs at most once per packet. The automation is still told to wait
        // every time.
        if (in_parametro_atualizar.compareTo(new VeSInteger(99L)) == 0) {
            in_parametro_atualizar = in_parametro_atualizar.add(VeSInteger.ONE);

            io_transaction_manager.io_client_to_server.StatusUpdate(true);
        }

        ParametrosInvalidosRetornar(new RuntimeException("Aguarde. Carregando a nova configura\u00e7\u00e3o ..."), DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);

    }

    protected void ServicoIniciar(DalbeTorClientToAutomation ao_automation) throws VeSException {
        try {
            // The PIN-pad configuration is cleared only when no transaction is running. The
            // responder flag is off during the clear and is set to true afterwards even if the
            // clear fails.
            if (PinpadEmUsoVerificar() && !io_transaction_manager.isProcessingTransaction()) {
                try {
                    ib_responder_aplicacao_comercial = false;
                    io_transaction_manager.io_client.PinpadConfiguracaoLimpar();
                } catch (Exception ex) {
                    LOGGER.error("Problema ao limpar a configuracao do PIN-Pad: ", ex);
                } finally {
                    ib_responder_aplicacao_comercial = true;
                }
            }

            is_automacao_nome = ao_automation.aplicacao;
            is_automacao_nome_pinpad = ao_automation.aplicacao_tela;
            // A version is required. A missing or empty one becomes an invalid-parameters reply
            // and the session is not started.
            if (ao_automation.versao == null || ao_automation.versao.length() <= 0) {
                throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace("<TAG_INVALIDA>", "<versao>"));
            }
            is_automacao_versao = ao_automation.versao;

            ao_automation.aplicacao = DalbeTorClient.ApplicationNameGet();
            ao_automation.versao = DalbeTorClient.ApplicationVersionGet().toString();
            ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
            ao_automation.TagAutomacaoColetaLimpar();
            ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_INICIAR;

            // estado e montado como mascara de bits
            ao_automation.estado = VeSInteger.ZERO;
            // Bit 1 is always set. Bit 2 means a PIN-pad model is configured, and bit 4 is added,
            // only under bit 2, when that PIN-pad is connected with no recorded failure. Bit 8
            // means CONSULTAR is pending, and bit 128 means client mode 6. For example, a
            // connected PIN-pad with nothing else set gives 1+2+4 = 7.
            ao_automation.estado = ao_automation.estado.add(1L);
            if (io_transaction_manager.DatastoreGet() != null && io_transaction_manager.DatastoreGet().TerminalPinpadModeloGet() != null) {
                ao_automation.estado = ao_automation.estado.add(2L);
                if (io_transaction_manager.io_client.PinpadGet() != null && io_transaction_manager.io_client.PinpadGet().Connected() && !io_transaction_manager.ib_falha_pinpad) {
                    ao_automation.estado = ao_automation.estado.add(4L);
                }
            }
            if (io_transaction_manager.io_client.ib_servico_consultar) {
                ao_automation.estado = ao_automation.estado.add(8L);
            }
            if (io_transaction_manager.io_client.in_mode == 6) {
                ao_automation.estado = ao_automation.estado.add(128L);
            }

            Send(ao_automation, null, false, null);
        } catch (RuntimeException ex) {
            ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);
        }
    }
}
