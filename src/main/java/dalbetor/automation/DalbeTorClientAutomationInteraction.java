package dalbetor.automation;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import lib.comm.VeSComm;
import lib.comm.VeSCommSocket;
import lib.thread.VBIThread;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.InstanceCallback;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;
import java.util.Set;
import lib.VeSUtil;
import lib.type.VeSException;
import lib.type.VeSString;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorBotaoCartaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.exception.DalbeTorException;
import lib.device.pinpad.VeSPinpadCompartilhado;
import dalbetor.structure.DalbeTorConfiguracaoParametro;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;
import java.math.BigDecimal;
import java.util.Arrays;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.VSPagueClientLog;
import lib.type.VeSDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import lib.file.VBIFile;
import lib.xml.VBIXmlException;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorValorLojaParametroConfiguracao;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;
import lib.security.VBISecurity;
import lib.security.VBISecurityException;

/**
 * Each instance owns one communication link and one receive thread, which it starts in the
 * constructor. It is also the Runnable of that thread, so run() is the receive loop and not a
 * general entry point. Handlers that use the pinpad run on their own daemon threads, which lets
 * this loop keep delivering aborts and collect replies while they block.
 */
public abstract class DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction, Runnable, Observer {
    protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientAutomationInteraction.class);

    /**
     * Reply gate. AutomationSend writes a reply only while this is true, and afterwards sets it to
     * whether that reply was a pinpad service (mostrar, coletar, perguntar). An ordinary reply
     * therefore closes the gate until the receive loop, Processing, a timeout in Send or a
     * NOT_CONFIRMATION collect packet opens it again.
     */
    protected boolean ib_responder_aplicacao_comercial;
    /**Sequencial da transação administrativa pendente*/
    private VeSInteger in_sequencial_administracao_pendente = null;
    /**Interação com a transação*/
    private final DalbeTorClientTransactionManager io_transaction_manager;
    /**
     * The transaction being built or resolved for the current request. pendenteMemoriaVerificar
     * overwrites it, before each service is dispatched, with the pending entry for the incoming
     * sequence or with null. ServicoExecutar then replaces it with a new transaction.
     */
    protected DalbeTorTransacao io_transaction_receive;
    /**Transacoes pendentes indexadas pelo sequencial*/
    public final SortedMap<VeSInteger, DalbeTorTransacao> io_transaction_pendente = new TreeMap<>();
    /**
     * Maps error return codes to messages. In RequestCheck, a retorno that is none of the handled
     * codes gets an error reply only when it is a key of this map, so an unlisted code gets no
     * answer.
     */
    private final SortedMap<VeSInteger, String> io_smp_return_message_error = new TreeMap<>();

    private VeSComm io_communication;
    private final InstanceCallback instanceCallback;
    /**
     * Its Interrupted state is the loop condition of run(). A disconnect, an InterruptedException
     * in the loop and Finalize all interrupt it.
     */
    protected final VBIThread io_thd_receive;
    /**
     * Sequence counter for collect packets. Send pre-increments it for each outgoing collect
     * packet, so after ServicoExecutar resets it to 0 the first collect carries 1.
     * ParametrosInvalidosRetornar and RetornoCartaoNumeroConsistir read its current value without
     * changing it.
     */
    protected int in_sequencial_incrementar;
    /**
     * Highest request sequence accepted so far. AutomationToService only ever raises it, and
     * non-executar replies such as ativar, mostrar and finalizar echo it as their sequencial.
     */
    protected VeSInteger in_sequencial_ultimo;
    /**
     * True when the last packet carried a collect tag (see ColetaCampoVerificar), and false after
     * any service packet. PinpadClose checks it before it asks the application to show the
     * card-removal prompt.
     */
    private boolean isFieldDataCollection;
    /**
     * Options of the last executar request. The same array is also stored in the transaction.
     */
    public String[] is_transacao_opcao;
    private String is_automacao_nome;
    private String is_automacao_nome_pinpad;
    private String is_automacao_versao;
    /**
     * First transacao tag of the last executar request. It is kept so that TransacaoRequisitadaSet
     * can report the two boleto aliases exactly as the application sent them.
     */
    private String is_automation_transaction;

    /**
     * Packet terminator. Processing splits incoming text on it, and Send(String) appends the same
     * characters to every outgoing packet. It holds only CR, LF and tab, so using it as a split
     * regex matches it literally.
     */
    public static final String SEQUENCE_FINAL = "\r\n\t\t\r\n\t\t\t\r\n\t\t\r\n\t";
    public static final String MENSAGEM_RETIRE_CARTAO = "RETIRE O CARTAO";
    public static final String MENSAGEM_TRANSACAO_CANCELADA = "Transação cancelada";
    public static final String MENSAGEM_TRANSACAO_CANCELADA_AC = "Transação cancelada pela Aplicação Comercial";
    public static final String MENSAGEM_INFORMACAO_INEXISTENTE = "Transação cancelada: Informação não recebida da Aplicação Comercial";
    public static final String MENSAGEM_DADOS_INVALIDOS = "Transação cancelada: Dados inválidos recebidos pela aplicação comercial";
    private static final String MENSAGEM_ERRO_SERVICO_EXECUTAR = "Transação cancelada: Problema ao desmontar o serviço executar recebido da aplicação comercial";
    private static final String MENSAGEM_SEQUENCIAL_CONFIRMACAO_INVALIDO = "Transação cancelada: Sequencial recebido não é de uma transação pendente";
    /**
     * Set once in the constructor and never changed afterwards.
     */
    private final String MENSAGEM_ERRO_GENERICO;
    private static final String MENSAGEM_SEQUENCIAL_INVALIDO = "Sequencial invalido";
    public static final String TAG_INVALIDA = "<TAG_INVALIDA>";
    public static final String MENSAGEM_TAG_INVALIDA = "Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido";

    /**
     * Sentinel for AtualizacaoParametrosRealizar. It starts at 99 and is reset to 99 for every
     * packet. A status update is requested only while it equals 99, after which it is bumped, so
     * at most one update is requested per packet.
     */
    private VeSInteger in_parametro_atualizar;
    private final String transactionId;
    /**
     * Hand-off point between two threads. The receive thread adds collect replies here, and the
     * thread that sent a collect packet reads its answer here.
     */
    private final CollectAutomationNotify receiveNotify;
    private final LinkedBlockingQueue<DalbeTorClientToAutomation> receivedCollectAutomations;
    /**
     * Set by ServicoColetar.execute and ServicoPerguntar.execute only for the duration of their
     * pinpad call. While it is true, new coletar, perguntar and mostrar requests are dropped
     * without a reply, and PinpadClose aborts the pinpad before closing it.
     */
    boolean isColetaPinpad;
    /**
     * indica o novo formato do servico coleta (coleta pinpad formato == 1),
     * em que a automacao recebe uma resposta de aguarde
     */
    boolean isServicoColetaNovoFormato;
    /**flag para prender o protocolo ate acabar a ultima mensagem*/
    private boolean lb_prende_mostragem;

    /**
     * Delegates with a null link and a null callback. The receive thread is started anyway.
     */
    public DalbeTorClientAutomationInteraction(final DalbeTorClientTransactionManager ao_transaction_manager) throws Exception {
        this(ao_transaction_manager, null, null);
    }

    /**
     * Fills the error-message table and resets the per-transaction state. It then releases the
     * application lock when an application port is configured, and connects the link if it is
     * disconnected (the null and 50 are passed to VeSComm.Connect unchanged). Only after all of
     * this does it create and start the receive thread, because run() reads the fields assigned
     * here.
     */
    public DalbeTorClientAutomationInteraction(final DalbeTorClientTransactionManager ao_transaction_manager, final VeSComm ao_comm, final InstanceCallback instanceCallback) throws Exception {
        io_smp_return_message_error.put(DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER, "Problema na comunicacao Client x Server");
        io_smp_return_message_error.put(DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_CANCEL, "Transacao cancelada pelo Client");
        io_smp_return_message_error.put(DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS, "Parametros insuficientes ou invalidos");
        io_smp_return_message_error.put(DalbeTorClientUtil.RETURN_CODE_ERROR_SERVER_TO_ACQUIRER, "Problemas de comunicacao com a Rede");
        io_smp_return_message_error.put(DalbeTorClientUtil.RETURN_CODE_ERROR_TIMEOUT, "Tempo excedido ao aguardar uma resposta");
        in_sequencial_incrementar = 0;
        isFieldDataCollection = false;
        is_transacao_opcao = null;
        is_automacao_nome = null;
        is_automacao_nome_pinpad = null;
        is_automacao_versao = null;
        is_automation_transaction = null;
        MENSAGEM_ERRO_GENERICO = "Transação cancelada: Erro genérico! Consulte o LOG do sistema para maiores detalhes";
        in_parametro_atualizar = new VeSInteger(99L);
        receiveNotify = new CollectAutomationNotify();
        receivedCollectAutomations = new LinkedBlockingQueue<>();
        lb_prende_mostragem = false;
        this.instanceCallback = instanceCallback;
        transactionId = ao_transaction_manager.getTransactionId();
        io_transaction_manager = ao_transaction_manager;
        io_communication = ao_comm;
        if (io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet() != null) {
            io_transaction_manager.io_client.ApplicationUnlock();
        }
        if (io_communication != null) {
            if (io_communication.Disconnected()) {
                io_communication.Connect(null, 50);
            }
        }
        // The thread is named from the concrete class and the transaction id, so a subclass Foo
        // with id 7 gives "Foo.Receive-7". It is started last so that run() sees every field
        // initialised.
        io_thd_receive = ThreadReceive();
        io_thd_receive.Start();
    }

    protected VeSComm getCommunication() {
        return io_communication;
    }

    public final DalbeTorClientTransactionManager TransactionManagerGet() {
        return io_transaction_manager;
    }

    /**
     * Overload used when an error occurred. It logs the throwable and, for collect packets, fills
     * a missing collect message with the throwable's message, or with a generic retry text when
     * that message is null. It sets the return code to RETURN_CODE_ERROR_INDEFINED when none was
     * set, and then delegates.
     */
    public void Send(final DalbeTorClientToAutomation ao_automation, final Integer an_timeout, final boolean ab_collect, final DalbeTorTransacao ao_transaction, final Throwable ao_throwable) {
        if(ao_throwable != null){
            LOGGER.error("erro durante o processamento", ao_throwable);
            if(ab_collect){
                if(ao_automation.automacao_coleta_mensagem == null){
                    ao_automation.automacao_coleta_mensagem = ao_throwable.getMessage() != null ? new String[] {ao_throwable.getMessage()} : new String[] {"Transação cancelada. Refaça a transação"};
                }
                if(ao_automation.automacao_coleta_retorno == null || ao_automation.automacao_coleta_retorno.compareTo(DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED) == 0){
                    ao_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
                }
            }
        }
        Send(ao_automation, an_timeout, ab_collect, ao_transaction);
    }

    /**
     * Delegates with timeout reporting enabled.
     */
    public void Send(final DalbeTorClientToAutomation ao_automation, final Integer an_timeout, final boolean ab_collect, final DalbeTorTransacao ao_transaction) {
        Send(ao_automation, an_timeout, ab_collect, ao_transaction, false);
    }

    /**
     * @param ignoreSendTimeoutAutomacao quando verdadeiro, o tempo excedido ao aguardar a resposta da automação não é enviado a ela.
     */
    public void Send(DalbeTorClientToAutomation ao_automation, Integer an_timeout, final boolean ab_collect, final DalbeTorTransacao ao_transaction, final boolean ignoreSendTimeoutAutomacao) {
        // Central send path. Non-collect packets go straight to AutomationSend; when a transaction
        // is given, the packet is first rebuilt from it by TransacaoRespostaVerificar. Collect
        // packets are handled only when a link exists: they are numbered, may carry a timeout in
        // seconds, are written, and then the caller blocks on receiveNotify until a reply arrives
        // or the wait ends. Only VeSCommException is caught here, so the RuntimeException for a
        // cancel from the application reaches the caller.
        try {
            if (ab_collect) {
                if (io_communication != null) {
                    // A collect packet with RETURN_CODE_ERROR_INDEFINED is a cancel notice. No
                    // wait follows it, the processing window is marked cancelled, a card still in
                    // the pinpad is dealt with first, and the transaction's response code is
                    // attached, or "78" when there is none.
                    if (DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED.compareTo(ao_automation.automacao_coleta_retorno) == 0) {
                        an_timeout = null;

                        if (io_transaction_manager.io_wn_processar != null) {
                            io_transaction_manager.io_wn_processar.EstadoAtualSet(DalbeTorWindowProcessar.ESTADO_CANCELADO);
                        }

                        if (io_transaction_manager.io_client.PinpadGet() != null) {
                            if (io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar()){
                            	// The nested Send waits 5000 ms with timeout reporting suppressed,
                            	// and its answer is then checked. Any failure of that exchange is
                            	// ignored so that PP_RemoveCard still runs.
                            	try{
                                    //avisa o client para retirar o cartao quando a automacao cancela a operacao no pinpad, e só executa esse metodo se o pinpad retornar que ainda tem cartao
                                    final DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation();
                                    lo_automation.automacao_coleta_retorno = new VeSInteger(0);
                                    lo_automation.automacao_coleta_mensagem = new String[] { MENSAGEM_RETIRE_CARTAO };

                                    try {
                                    	Send(lo_automation, 5000, true, null, true);
                                    	RespostaAplicacaoComercialConsistir(lo_automation.automacao_coleta_sequencial, lo_automation.automacao_coleta_retorno);
                                    } catch (final Exception ignored) {}
                                    io_transaction_manager.io_client.PinpadGet().PP_RemoveCard();
                                }catch(final Exception e )
                                {
                                	LOGGER.warn("erro na execucao do retire do cartao", e);
                                }
                            }
                        }

                        ao_automation.automacao_coleta_transacao_resposta = (ao_transaction != null && ao_transaction.is_resposta != null) ? ao_transaction.is_resposta : "78";
                    }else if(VeSInteger.ZERO.compareTo(ao_automation.automacao_coleta_retorno) == 0 && io_transaction_manager.io_wn_processar != null && io_transaction_manager.io_wn_processar.EstadoAtualGet() == DalbeTorWindowProcessar.ESTADO_CANCELADO_PDV){
                        if(io_transaction_manager.TransactionGet() != null)
                        {
                        	io_transaction_manager.TransactionGet().is_resposta = "078";
                        }
                        throw new RuntimeException(MENSAGEM_TRANSACAO_CANCELADA_AC);

                    }
                    // Pre-increment: after ServicoExecutar zeroes the counter, collect packets
                    // carry 1, 2, 3 and so on. RespostaAplicacaoComercialConsistir compares the
                    // reply against the value set here.
                    ao_automation.automacao_coleta_sequencial = new VeSInteger(++in_sequencial_incrementar);
                    // Timeouts of at least one second are written in whole seconds, and the main
                    // socket's idle break is widened by 15%. For example, 5000 ms gives
                    // automacao_coleta_timeout "5" and an idle time of 5750. Because of integer
                    // division, 2500 ms gives "2".
                    if(an_timeout != null && an_timeout >= 1000)
                    {
                    	Integer timeoutDefault = getTimeOutPadrao(an_timeout);
	                    ao_automation.automacao_coleta_timeout = String.valueOf(timeoutDefault /1000);
	                    if(io_transaction_manager.io_client.ConnectionMainGet() != null)
	                    {
	                    	VeSCommSocket veSCommSocket = (VeSCommSocket) io_transaction_manager.io_client.ConnectionMainGet();
	                    	//Eh colocado 15% a mais do tempo que vai ser aguardado, como folga para o usuario no meio das coletas
	                    	veSCommSocket.configureBreakIdleTime((int)Math.round(timeoutDefault*1.15));
	                    }
                    }

                    AutomationSend(ao_automation);
                    // The wait happens after the packet is written. read moves at most one reply
                    // from the queue into the received list, where
                    // RespostaAplicacaoComercialConsistir picks it up later. A timeout of 0 is
                    // mapped to 120000 by getTimeOutPadrao, so it waits up to two minutes.
                    if (an_timeout != null) {
                    	an_timeout = getTimeOutPadrao(an_timeout);
                        VBIDatetime ld_timeout = null;
                        // The deadline is computed only for waits above 1000 ms. For shorter
                        // waits, an expired wait is never reported to the application.
                        if (an_timeout > 1000) {
                            ld_timeout = new VBIDatetime().Add(new VBIPeriod(0, 0, 0, an_timeout));
                        }
                        try{
                            receiveNotify().read(an_timeout);
                        } catch (InterruptedException e) {
                            LOGGER.error("servico de coleta de campo interrompido", e);
                        }
                        
                        // read returns either when a reply is queued or when its poll expires.
                        // Comparing the clock with the deadline tells these two cases apart.
                        if (ld_timeout != null && new VBIDatetime().After(ld_timeout)) {
                            // Unless reporting is suppressed, the application is told about the
                            // timeout through Send(String), which bypasses the reply gate. The
                            // gate is opened again in both branches so that the next reply can go
                            // out.
                            if(!ignoreSendTimeoutAutomacao) {
                                LOGGER.warn("Tempo excedido ao aguardar resposta da aplicação comercial (" + (an_timeout / 1000) + " segundos)");
                                ib_responder_aplicacao_comercial = true;
                                ao_automation.automacao_coleta_mensagem = new String[]{"Tempo excedido ao aguardar resposta da aplicação comercial (" + (an_timeout / 1000) + " segundos)"};
                                ao_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_TIMEOUT;
                                Send(ao_automation.toString());
                            } else {
                                ib_responder_aplicacao_comercial = true;
                            }
                        }
                    }
                } 
            } else {
                if (ao_transaction != null) {
                    ao_automation = TransacaoRespostaVerificar(ao_transaction);
                }
                AutomationSend(ao_automation);
            }
        } catch (final VeSComm.VeSCommException ex) {
            LOGGER.error("Problema ao enviar o pacote para a aplicacao comercial", ex);
        }
    }

    /**
     * Parses one packet's text into its tag object. Processing and TraceAutomacao both parse
     * through here.
     */
    DalbeTorClientToAutomation ClientToAutomationGet(final String as_keyword_value) {
        return new DalbeTorClientToAutomation(as_keyword_value);
    }

    /**
     * Builds the receive thread with this object as its Runnable and the concrete class name plus
     * transaction id as its name. The constructor calls Start on it.
     */
    private final VBIThread ThreadReceive() {
        return new VBIThread(getClass().getSimpleName() + ".Receive-" + transactionId, false, false, true , false, this);
    }

    /**
     * Loop condition of run(). It becomes false once the thread has been interrupted.
     */
    boolean threadReceiveAlive() {
        return !io_thd_receive.Interrupted();
    }

    @Override
    public void run() {
        // Receive loop. Bytes read before this instance existed, handed over by the
        // InstanceCallback, seed the buffer. Each pass waits up to 1000 ms for data, appends it
        // and gives the whole buffer to Processing, then clears the buffer on success. A failure
        // keeps the buffer so that a later chunk can complete a split packet; after repeated
        // failures the buffer is dropped and an error is returned. A disconnect or an interrupt
        // ends the loop, and Finalize runs.
        final StringBuilder ls_buffer = new StringBuilder();
        int tentativaLeituraBuffer = 0;
        if (instanceCallback != null) {
            final byte[] initialBuffer = instanceCallback.getReadTemporary();
            // An empty array means nothing was read ahead.
            if (initialBuffer.length > 0) {
                ls_buffer.append(new String(initialBuffer));
                LOGGER.info("Reutilizando byte inicial lido quando aberta a instância: {}", ls_buffer);
            }
        }
        while (threadReceiveAlive()) {
            try {
                // The attempt counter only advances while a failed buffer is being retried. Trace:
                // a partial packet fails once with the counter at 0. The next four passes raise
                // the counter to 1, 2, 3 and 4, and at 4 a failure exceeds 3, so the buffer is
                // discarded and an error is sent. That makes five Processing attempts in all.
                if(ls_buffer.length() > 0) tentativaLeituraBuffer++;
                VeSComm.VeSCommReceive lo_receive = io_communication.ReceiveAny(1000L);
                // With an empty buffer, an idle poll just loops. With a leftover buffer,
                // Processing is retried even when nothing new arrived.
                if (lo_receive == null && ls_buffer.length() == 0) {
                    continue;
                }
                // A received packet with no bytes is sent to the failure path below.
                if ((lo_receive != null && (lo_receive.ih_buffer == null || lo_receive.ih_buffer.length == 0))) {
                    throw new Throwable("Pacote vazio");
                }
                if(lo_receive != null) {
                    ls_buffer.append(new String(lo_receive.ih_buffer));
                }
                Processing(ls_buffer.toString());
                ls_buffer.delete(0, ls_buffer.length());
                tentativaLeituraBuffer = 0;
            } catch (final VeSComm.VBICommDisconnectedException | InterruptedException ex) {
                // Interrupting the thread makes threadReceiveAlive false, which ends the loop and
                // leads to Finalize.
                io_thd_receive.Interrupt(null);
            } catch (final Throwable ex) {
                LOGGER.info("Tentativa {}", tentativaLeituraBuffer);
                if(tentativaLeituraBuffer > 3){
                    tentativaLeituraBuffer = 0;
                    ls_buffer.delete(0, ls_buffer.length());
                    // The error reply uses RETURN_CODE_ERROR_INDEFINED in the non-collect form and
                    // includes the current transaction.
                    ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
                }
            } finally {
                // This finally block runs after every pass, idle ones included, because finally
                // also runs on continue. The gate is therefore open for whatever the next packet
                // triggers.
                ib_responder_aplicacao_comercial = true;
            }
        }
        Finalize();
    }


	/**
	 * Splits the buffer into packets on SEQUENCE_FINAL and dispatches them in order. String.split
	 * drops trailing empty pieces, so a buffer that ends with the terminator produces no empty
	 * packet. A parse failure stops the remaining packets and propagates to run(), which keeps the
	 * whole buffer for a retry.
	 */
	protected void Processing(final String as_buffer) throws Throwable {
        try {
            // The gate is opened before dispatch so that each incoming request may produce one
            // reply.
            ib_responder_aplicacao_comercial = true;
            final String[] ls_buffer_list = as_buffer.toString().split(SEQUENCE_FINAL);
            for (String ls_buffer_current : ls_buffer_list) {
                final DalbeTorClientToAutomation lo_automation = ClientToAutomationGet(ls_buffer_current);
                TraceAutomacao(DirecaoIntegracao.RECEBE, ls_buffer_current);
                AutomationToService(lo_automation);
            }
        } catch (final Throwable ex) {
            throw ex;
        }
    }

    /**
     * Routes one packet. A servico from the client service group goes through the sequence checks
     * and then its handler. A packet without such a servico but with collect tags is a reply to an
     * outstanding collect: it is queued for the waiting thread, and retorno 9 is treated as an
     * abort. Anything else is answered with "Pacote desconhecido". Handler failures become
     * RETURN_CODE_ERROR_INVALID_PARAMETERS replies; any other exception is only logged.
     */
    protected void AutomationToService(DalbeTorClientToAutomation ao_automation) {
        try {
            // Reset for every packet, so that AtualizacaoParametrosRealizar can ask for at most
            // one status update per packet.
            in_parametro_atualizar = new VeSInteger(99L);

            // Computed before the branch so that PinpadClose can see whether the last packet was a
            // collect reply. A service packet resets it to false just below.
            isFieldDataCollection = ColetaCampoVerificar(ao_automation);

            if (ao_automation.servico != null && DalbeTorClientUtil.SERVICO_CLIENT_GRUPO.containsKey(ao_automation.servico.toLowerCase())) {
                try {
                    isFieldDataCollection = false;
                    // A new service request discards collect replies still queued from an earlier
                    // exchange, so that a later wait does not pick up a stale answer.
                    receiveNotify().reset();
                    TagsObrigatoriasValidar(ao_automation.sequencial, ao_automation.retorno);

                    // Besides returning a boolean, pendenteMemoriaVerificar replaces
                    // io_transaction_receive with the pending transaction stored under this
                    // sequence, or with null.
                    boolean transacaoMemoriaPendente = pendenteMemoriaVerificar(ao_automation);
                    boolean transacaoLogPendente = pendenteMemoriaVerificar(ao_automation);

                    // True only when retorno is 1 and the sequence is not above the last accepted
                    // one. For example, with a last sequence of 5, an incoming 4 or 5 with retorno
                    // 1 is rejected unless that sequence is still pending.
                    boolean sequencialInvalido = SequencialMenorVerificar(ao_automation);

                    if (sequencialInvalido && !transacaoMemoriaPendente && !transacaoLogPendente) {

                        if ((ao_automation.retorno != null && DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(ao_automation.retorno) == 0) && (DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR.equalsIgnoreCase(ao_automation.servico) && sequencialInvalido && !transacaoMemoriaPendente && !transacaoLogPendente)) {
                            LOGGER.info("encontrado inconsistencia para a transacao {}", ao_automation.sequencial);
                            io_transaction_pendente.forEach((sequencial, transacao) -> LOGGER.info("transacao {}-{}", sequencial, transacao != null));
                        }

                        // The rejection reply suggests the next usable sequence, which is the last
                        // one plus one; with a last sequence of 5 it sends 6. It goes through the
                        // non-collect path without a transaction.
                        DalbeTorClientToAutomation sendTransactionResponse = new DalbeTorClientToAutomation();

                        VeSInteger sequencialCorrigido = in_sequencial_ultimo.add(1L);

                        sendTransactionResponse.mensagem = new String[]{"Sequencial invalido"};
                        sendTransactionResponse.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_SEQUENCE;
                        sendTransactionResponse.sequencial = sequencialCorrigido;

                        Send(sendTransactionResponse, null, false, null);
                        return;
                    }

                    // The high-water mark only moves forward. A lower sequence that is accepted
                    // because it is pending leaves it unchanged.
                    if (in_sequencial_ultimo == null || ao_automation.sequencial.compareTo(in_sequencial_ultimo) > 0) {
                        in_sequencial_ultimo = ao_automation.sequencial;
                    }
                    if (DalbeTorClientUtil.SERVICO_CLIENT_INICIAR.equalsIgnoreCase(ao_automation.servico)) {
                        ServicoIniciar(ao_automation);
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_ATIVAR.equalsIgnoreCase(ao_automation.servico)) {
                        ServicoAtivar(ao_automation);
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_CONSULTAR.equalsIgnoreCase(ao_automation.servico)) {
                        // Configuration layouts below 2 get the full consulta built from the
                        // configuration. Later layouts get the fixed list of four administrative
                        // transactions.
                        if (io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() < 2) {
                            ServicoConsultar(ao_automation);

                        } else {
                            servicoConsultarLayout(ao_automation);
                        }
                    } else if (DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR.equalsIgnoreCase(ao_automation.servico)) {
                        // Only one executar runs at a time. A second one arriving while the
                        // manager is processing gets an error reply; the last flag is false, so no
                        // transaction is attached and the reply is not rebuilt from the running
                        // one.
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
                        // Each pinpad service runs on a daemon thread so that the receive loop
                        // keeps reading aborts and collect replies while the service waits on the
                        // pinpad. While isColetaPinpad is set, the request is dropped without any
                        // reply.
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
                    // Any failure in validation or in a handler, for example a missing sequencial,
                    // is answered with RETURN_CODE_ERROR_INVALID_PARAMETERS.
                    ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);
                }
            } else if (isFieldDataCollection) {
                try {
                    // The reply is queued before it is validated, so the thread waiting in Send
                    // wakes up even for a malformed reply. The validation below only decides
                    // whether an error is sent as well.
                    receiveNotify().add(ao_automation);
                } catch (InterruptedException e) {
                    LOGGER.error("comando de coleta nao processado", e);
                }
                try {
                    try {
                        TagsObrigatoriasValidar(ao_automation.automacao_coleta_sequencial, ao_automation.automacao_coleta_retorno);
                    } catch (Throwable ex) {
                        // The error goes back in collect form, carrying the collect counter as its
                        // sequence.
                        ParametrosInvalidosRetornar(new RuntimeException("Pacote desconhecido"), DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS, true);
                        return;
                    }
                    DalbeTorWindowProcessar dalbeTorWindowProcessar = io_transaction_manager.io_wn_processar;
                    if (dalbeTorWindowProcessar != null) {
                        // The state check and the state change both happen while holding the
                        // window's monitor.
                        synchronized (dalbeTorWindowProcessar) {
                            if (dalbeTorWindowProcessar.EstadoAtualGet() != DalbeTorWindowProcessar.ESTADO_CANCELADO) {
                                // A collect retorno of 9 from the application is an abort request.
                                // It is honoured only while the window is not already cancelled.
                                if (ao_automation.automacao_coleta_retorno != null && ao_automation.automacao_coleta_retorno.intValue() == 9) {
                                    boolean isInterrompeProcessamento = true;
                                    if (io_transaction_manager.io_client.PinpadGet() != null) {
                                        if (dalbeTorWindowProcessar.ComponentAtualGet() instanceof DalbeTorCampoCartaoNumero) {
                                            Set<?> entradaDisponivel = io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel();
                                            // While the card-number field is active, the abort
                                            // ends processing only if neither typed nor barcode
                                            // entry is available. Otherwise processing continues, and the
                                            // reply is queued again on a fresh notifier so the
                                            // field can fall back to one of those entry modes.
                                            isInterrompeProcessamento = !entradaDisponivel.contains("Digitado") && !entradaDisponivel.contains("Código de Barras");
                                            receiveNotify().reset();
                                            receiveNotify().add(ao_automation);
                                        }
                                        // The pinpad operation is aborted whenever a pinpad
                                        // exists, and the shared card-password thread reference is
                                        // cleared.
                                        io_transaction_manager.io_client.PinpadGet().PP_Abort(1);
                                        if (DalbeTorBotaoCartaoProcessar.io_th_password != null) {
                                            DalbeTorBotaoCartaoProcessar.io_th_password = null;
                                        }
                                    }
                                    if (isInterrompeProcessamento) {
                                        dalbeTorWindowProcessar.EstadoAtualSet(DalbeTorWindowProcessar.ESTADO_CANCELADO_PDV);
                                    }

                                    // Interrupting the processing thread, if there is one, ends
                                    // any sleep, wait or blocking call it is in, so that it
                                    // returns to check the window state.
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

    /**
     * Consulta for layout 2 and above. It always offers the same four administrative transactions,
     * echoes the last sequence and clears the client's pending-consulta flag after sending.
     */
    private void servicoConsultarLayout(DalbeTorClientToAutomation ao_automation) {
        String[] transacoes
                = {DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE,
                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL,
                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR,
                DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR};
        // Joining, stripping accents and splitting again removes accents from each name while
        // keeping the array shape.
        ao_automation.transacao = VeSString.Split(VeSString.AcentoTirar(VeSUtil.ArrayToString(transacoes, ",").toString()), ",");
        ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_CONSULTAR;
        ao_automation.sequencial = in_sequencial_ultimo;
        Send(ao_automation, null, false, null);
        io_transaction_manager.io_client.ib_servico_consultar = false;
    }

    /**
     * Wakes any thread waiting on the receive thread object. Finalize calls this before it
     * interrupts that thread.
     */
    private final void ThreadReceiveNotify() {
        synchronized (io_thd_receive) {
            io_thd_receive.notify();
        }
    }

    @Override
    public DalbeTorTransacao Receive() {
        return io_transaction_receive;
    }

    /**
     * Hands this interaction to the manager for processing. Checked exceptions are wrapped in
     * RuntimeException, so when called from RequestCheck the catch in ServicoExecutar turns them
     * into an error reply.
     */
    private final void Request() throws RuntimeException {
        try {
            io_transaction_manager.TransactionRequest(this);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Logs the packet after re-parsing and formatting it with DalbeTorClientToAutomationParser,
     * prefixed "<-" when received and "->" when sent.
     */
    void TraceAutomacao(DirecaoIntegracao direcaoIntegracao, String as_buffer) {
        DalbeTorClientToAutomation lo_client_to_automation = ClientToAutomationGet(as_buffer);
        String bufferFormatado = DalbeTorClientToAutomationParser.parse(lo_client_to_automation).toString();
        LOGGER.info("{} {}", direcaoIntegracao == DirecaoIntegracao.RECEBE ? "<-" : "->", bufferFormatado);
    }

    /**
     * Both tags are required on every service packet and every collect reply. The sequence must be
     * present and positive, and retorno must be present and not below
     * RETURN_CODE_SUCESS_CONFIRMATION. A sequence of 0 or -2 therefore fails regardless of
     * retorno.
     */
    private final void TagsObrigatoriasValidar(VeSInteger an_sequencial, VeSInteger an_retorno) throws RuntimeException {
        if (an_sequencial == null) {
            throw new RuntimeException("Sequencial não recebido");
        }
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

    /**
     * Error reply in the non-collect form that includes the current transaction.
     */
    private void ParametrosInvalidosRetornar(Throwable ao_exception, VeSInteger an_retorno) {
        ParametrosInvalidosRetornar(ao_exception, an_retorno, false, true);
    }

    /**
     * Error reply that includes the current transaction, in collect form when ab_coletando_campo
     * is set.
     */
    private void ParametrosInvalidosRetornar(Throwable ao_exception, VeSInteger an_retorno, boolean ab_coletando_campo) {
        ParametrosInvalidosRetornar(ao_exception, an_retorno, ab_coletando_campo, true);
    }

    /**
     * Builds an error reply from an exception. The message is the VeSException text with accents
     * stripped, or a generic text when that is blank. The collect form uses the collect tags and
     * the current collect counter; otherwise the regular tags and the last request sequence are
     * used. With sendTransactionResponse, the current transaction is passed on, and for a
     * non-collect reply Send rebuilds the whole packet from it through TransacaoRespostaVerificar,
     * so the message built here is replaced.
     */
    private void ParametrosInvalidosRetornar(Throwable ao_exception, VeSInteger an_retorno, boolean ab_coletando_campo, boolean sendTransactionResponse) {
        LOGGER.error(ao_exception.getMessage(), ao_exception);
        DalbeTorTransacao transacao = io_transaction_manager.TransactionGet();
        String ls_exception = VeSException.MessageGet(ao_exception);
        String[] ls_mensagem = {VeSString.AcentoTirar(ls_exception != null && !ls_exception.trim().isEmpty() ? ls_exception : "Transa\u00e7\u00e3o cancelada: Erro gen\u00e9rico! Consulte o LOG do sistema para maiores detalhes")};
        DalbeTorClientToAutomation dalbeTorClientToAutomation = new DalbeTorClientToAutomation();
        if (ab_coletando_campo) {
            dalbeTorClientToAutomation.automacao_coleta_mensagem = new String[]{ls_mensagem[0]};
            // In the collect form, Send overwrites this value with the next counter value whenever
            // a link exists.
            dalbeTorClientToAutomation.automacao_coleta_sequencial = new VeSInteger(in_sequencial_incrementar);
            dalbeTorClientToAutomation.automacao_coleta_retorno = an_retorno;
        } else {
            dalbeTorClientToAutomation.mensagem = ls_mensagem;
            dalbeTorClientToAutomation.retorno = an_retorno;
            dalbeTorClientToAutomation.sequencial = in_sequencial_ultimo;
        }
        Send(dalbeTorClientToAutomation, null, ab_coletando_campo, sendTransactionResponse ? transacao : null, ao_exception);
    }

    /**
     * Asks the server for a status update at most once per packet (see in_parametro_atualizar). It
     * then always tells the application, through an error reply, to wait for the new
     * configuration.
     */
    private void AtualizacaoParametrosRealizar() throws DalbeTorException {
        if (in_parametro_atualizar.compareTo(new VeSInteger(99L)) == 0) {
            in_parametro_atualizar = in_parametro_atualizar.add(VeSInteger.ONE);

            io_transaction_manager.io_client_to_server.StatusUpdate(true);
        }

        ParametrosInvalidosRetornar(new RuntimeException("Aguarde. Carregando a nova configura\u00e7\u00e3o ..."), DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);

    }

    /**
     * Handshake. Stores the application's name, pinpad display name and version; the version is
     * mandatory. Replies with this client's own name and version and an estado made by adding a
     * flag for each condition that holds. If a pinpad is open and no transaction is running, its
     * configuration is cleared first, with the reply gate closed during that step and opened again
     * in finally.
     */
    protected void ServicoIniciar(DalbeTorClientToAutomation ao_automation) throws VeSException {
        try {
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
            // A missing or empty versao fails after the two name fields are stored but before the
            // version is.
            if (ao_automation.versao == null || ao_automation.versao.length() <= 0) {
                throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace("<TAG_INVALIDA>", "<versao>"));
            }
            is_automacao_versao = ao_automation.versao;

            ao_automation.aplicacao = DalbeTorClient.ApplicationNameGet();
            ao_automation.versao = DalbeTorClient.ApplicationVersionGet().toString();
            ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
            // The collect tags are cleared so that the reply is a plain service packet.
            ao_automation.TagAutomacaoColetaLimpar();
            ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_INICIAR;

            // estado e montado como mascara de bits
            ao_automation.estado = VeSInteger.ZERO;
            // The server-connected flag is always added. Pinpad-specified is added only when the
            // datastore names a pinpad model, and pinpad-found only when that pinpad is connected
            // and the manager has not recorded a pinpad failure.
            ao_automation.estado = ao_automation.estado.add(DalbeTorClient.ESTADO_SERVER_CONECTADO);
            if (io_transaction_manager.DatastoreGet() != null && io_transaction_manager.DatastoreGet().TerminalPinpadModeloGet() != null) {
                ao_automation.estado = ao_automation.estado.add(DalbeTorClient.ESTADO_PINPAD_ESPECIFICADO);
                if (io_transaction_manager.io_client.PinpadGet() != null && io_transaction_manager.io_client.PinpadGet().Connected() && !io_transaction_manager.ib_falha_pinpad) {
                    ao_automation.estado = ao_automation.estado.add(DalbeTorClient.ESTADO_PINPAD_ENCONTRADO);
                }
            }
            // ib_servico_consultar stays set until a consultar reply has been sent, so every
            // iniciar until then reports ESTADO_NOVA_CONFIGURACAO.
            if (io_transaction_manager.io_client.ib_servico_consultar) {
                ao_automation.estado = ao_automation.estado.add(DalbeTorClient.ESTADO_NOVA_CONFIGURACAO);
            }
            if (io_transaction_manager.io_client.in_mode == 6) {
                ao_automation.estado = ao_automation.estado.add(DalbeTorClient.ESTADO_VSPAGUECLIENTDRIVER);
            }

            Send(ao_automation, null, false, null);
        } catch (RuntimeException ex) {
            ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);
        }
    }

   /**
    * Fills the pinpad table tags from every configured network that has chip settings. The arrays
    * are sized to VeSPinpadCompartilhado.REDES and indexed by the network's in_emv_identificacao,
    * so networks sharing an id write the same slot and the last one wins. pinpad_tabela_versao
    * ends as the latest configured table version. Each network's chip entries are flattened into
    * one mandatory-tag string and one optional-tag string.
    */
   private final void CargaTabelaGet(DalbeTorClientToAutomation ao_automation)
   {
      DalbeTorConfiguracaoParametro[] lo_cfg_parametro = io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro;

      for (DalbeTorConfiguracaoParametro lo_parametro : lo_cfg_parametro)
      {
         if ((lo_parametro.io_valor_loja_rede.io_chip != null) && (lo_parametro.io_valor_loja_rede.io_chip.length > 0))
         {
            if (ao_automation.pinpad_rede == null)
            {
               // The arrays are created only for the first chip-capable network. The version
               // starts from a fixed early date so that any configured version replaces it.
               ao_automation.pinpad_tabela_versao = new VBIDatetime("0101000100", "ddMMyyyySS");
               ao_automation.pinpad_rede = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_rede_emv_tag_mandatoria = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_rede_emv_tag_opcional = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_tabela_aid = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_tabela_certificado_revogado = new String[VeSPinpadCompartilhado.REDES.length];
               ao_automation.pinpad_tabela_chave_publica = new String[VeSPinpadCompartilhado.REDES.length];
            }

            // A network without a table version keeps the version found so far.
            ao_automation.pinpad_tabela_versao = ((lo_parametro.io_valor_loja_rede.io_configuracao.id_tabela_versao != null) && lo_parametro.io_valor_loja_rede.io_configuracao.id_tabela_versao.After(ao_automation.pinpad_tabela_versao)) ? lo_parametro.io_valor_loja_rede.io_configuracao.id_tabela_versao : ao_automation.pinpad_tabela_versao;
            int ln_adquirente_emv = lo_parametro.io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue();
            ao_automation.pinpad_rede[ln_adquirente_emv] = lo_parametro.io_valor_loja_rede.is_rede;
            ao_automation.pinpad_tabela_aid[ln_adquirente_emv] = VeSUtil.ArrayToString(lo_parametro.io_valor_loja_rede.is_parametros_AID);
            ao_automation.pinpad_tabela_chave_publica[ln_adquirente_emv] = lo_parametro.io_valor_loja_rede.is_chaves_publicas != null ? VeSUtil.ArrayToString(lo_parametro.io_valor_loja_rede.is_chaves_publicas) : null;
            ao_automation.pinpad_tabela_certificado_revogado[ln_adquirente_emv] = lo_parametro.io_valor_loja_rede.is_certificados_revogados != null ? VeSUtil.ArrayToString(lo_parametro.io_valor_loja_rede.is_certificados_revogados) : null;

            String[] ls_tag_mandatoria = new String[lo_parametro.io_valor_loja_rede.io_chip.length];
            String[] ls_tag_opcional = new String[lo_parametro.io_valor_loja_rede.io_chip.length];
            int ln_chip = 0;
            for (DalbeTorValorLojaRedeConfiguracao.Chip lo_chip : lo_parametro.io_valor_loja_rede.io_chip)
            {
               ls_tag_mandatoria[ln_chip] = lo_chip.is_tags_mandatory;
               ls_tag_opcional[ln_chip] = lo_chip.is_tags_optional;
               ln_chip++;
            }

            ao_automation.pinpad_rede_emv_tag_mandatoria[ln_adquirente_emv] = VeSUtil.ArrayToString(ls_tag_mandatoria);
            ao_automation.pinpad_rede_emv_tag_opcional[ln_adquirente_emv] = VeSUtil.ArrayToString(ls_tag_opcional);
         }
      }
   }

   /**
    * Acknowledges ativar with NOT_CONFIRMATION and the last sequence; no other state changes.
    */
   private final void ServicoAtivar(DalbeTorClientToAutomation ao_automation)
   {
      ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
      ao_automation.sequencial = in_sequencial_ultimo;
      ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_ATIVAR;

      Send(ao_automation, null, false, null);
   }

   /**
    * Full consulta. After io_datastore.Back(0), it lists the pending and general-statement
    * transactions followed by every transaction type enabled in the configuration, then adds
    * products, operators and fee lines. Any failure is answered with RETURN_CODE_ERROR_INDEFINED.
    */
   private final void ServicoConsultar(DalbeTorClientToAutomation ao_automation)
   {
      try
      {
         io_transaction_manager.io_datastore.Back(0);

         String[] ls_transacao = TransacoesHabilitadasRetornar();
         // The two administrative entries always come first, followed by the enabled types in
         // TreeSet order.
         ls_transacao = (String[])VeSUtil.ArrayConcatenate(new String[] { DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE, DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL }, ls_transacao);
         ao_automation.transacao = VeSString.Split(VeSString.AcentoTirar(VeSUtil.ArrayToString(ls_transacao, ",").toString()), ",");

         ParametrosHabilitadosProcessar(ao_automation);

         ao_automation.transacao_taxa = TransacaoTaxaRetornar();
         ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_CONSULTAR;
         ao_automation.sequencial = in_sequencial_ultimo;

         Send(ao_automation, null, false, null);
         // Cleared only once the reply has been handed to Send, so ServicoIniciar keeps reporting
         // a new configuration until a consulta goes through.
         io_transaction_manager.io_client.ib_servico_consultar = false;
      }
      catch (Exception ex)
      {
         ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
      }
   }

   /**
    * Acknowledges desativar with NOT_CONFIRMATION and the last sequence.
    */
   private final void ServicoDesativar(DalbeTorClientToAutomation ao_automation)
   {
      ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
      ao_automation.sequencial = in_sequencial_ultimo;
      ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_DESATIVAR;

      Send(ao_automation, null, false, null);
   }
	
	/**
	 * Turns an executar request into a fresh io_transaction_receive. It validates the network and
	 * transaction tags and maps transacao[0] to a type with its type-specific parts, comparing
	 * against accent-stripped type names plus two boleto aliases. It then maps the card type and
	 * payment form, copies the remaining tags, and lets RequestCheck decide by retorno whether to
	 * start, confirm or undo. Any exception is answered with RETURN_CODE_ERROR_INVALID_PARAMETERS,
	 * and a transaction that already has in_perna 2 is also undone with type DCX.
	 */
	protected void ServicoExecutar(DalbeTorClientToAutomation ao_automation) throws DalbeTorClientException {
		try  {
			// A retorno of 1 waits, polling every 500 ms, while the client is in mode 2 and a
			// processing window is still open.
			if(ao_automation.retorno.compareTo(1L) == 0) {
				while( (this.io_transaction_manager.io_client.in_mode == 2) && (this.io_transaction_manager.io_wn_processar != null) ) {
					Thread.sleep(500L);
				}
			}
			this.io_transaction_receive = new DalbeTorTransacao();
			// A new transaction restarts the collect numbering, so the next collect packet carries
			// 1.
			this.in_sequencial_incrementar = 0;
			this.setException(false);
			// Client modes 3 and 6 run without visible windows. The background pending variant
			// also hides them, further down.
			DalbeTorClient.VISIBLE = (this.io_transaction_manager.io_client.in_mode != 3) && (this.io_transaction_manager.io_client.in_mode != 6);
			if(ao_automation.transacao_rede != null) {
				// transacao_rede is first translated by CompatibilidadeTransacaoRedeGet and
				// written back into the request. The translated value must then be a key of
				// TRANSACAO_REDE_GRUPO.
				if( (ao_automation.transacao_rede == null) || (! DalbeTorClientUtil.TRANSACAO_REDE_GRUPO.containsKey(ao_automation.transacao_rede=this.io_transaction_manager.CompatibilidadeTransacaoRedeGet(ao_automation.transacao_rede))) ) {
					throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_rede>"));
				}
			}
			if( (ao_automation.transacao == null) || (ao_automation.transacao.length <= 0) ) {
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao>"));
			}
			// The card part is created for every type and attached at the end; digital payments
			// remove it again.
			DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = this.io_transaction_receive.TransacaoCartaoInstanciar();
			this.is_automation_transaction = ao_automation.transacao[0];
			// Type names from the application arrive without accents, so each constant is
			// accent-stripped before comparing. An unknown name fails with network-specific
			// message 19, which carries the name it received.
			if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR).equals(ao_automation.transacao[0])) {
				this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR;
				this.io_transaction_receive.setModalidadePagamento(ao_automation.transacao_modalidade_pagamento);
				if(ao_automation.abort_qrcode_pinpad != null) {
					this.io_transaction_receive.setAbortQrCodePinpad(ao_automation.abort_qrcode_pinpad.compareTo(1L) == 0);
				}
				this.io_transaction_receive.TransacaoCartaoRemove();
			} else {
				if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER;
					if((ao_automation.transacao_fidelidade_codigo_funcionario!=null) || (ao_automation.transacao_fidelidade_cpf_portador!=null)) {
						this.io_transaction_receive.TransacaoFidelidadeAdd();
						this.io_transaction_receive.TransacaoFidelidadeGet().is_codigo_funcionario = ao_automation.transacao_fidelidade_codigo_funcionario;
						this.io_transaction_receive.TransacaoFidelidadeGet().is_cpf_portador = ao_automation.transacao_fidelidade_cpf_portador;
					}
					this.io_transaction_receive.is_transacao_vendedor = ao_automation.transacao_vendedor;
					// Each transacao_vendedor entry has nine ';'-separated fields: seller id, sale
					// id, sub-seller id, sub-seller amount, item id, item description, item
					// amount, item fee amount and item fee percent. Seller and sale ids are
					// overwritten by each entry, sub-sellers are merged by id, each entry adds one
					// item, and blank amounts become null. For example, "S;V;A;10;I1;X;10;1;2"
					// followed by "S;V;A;10;I2;Y;5;1;2" gives one sub-seller A holding items I1
					// and I2.
					if((ao_automation.transacao_vendedor != null) && (ao_automation.transacao_vendedor.length > 0)) {
						TransacaoSplitPagamento transacaoSplit = new TransacaoSplitPagamento();
						for (String transacaoVendedor : this.io_transaction_receive.is_transacao_vendedor) {
							try {
								String[] valoresTransacaoSplit = VeSString.Split(transacaoVendedor, ';');
								transacaoSplit.setIdentificadorVendedor(valoresTransacaoSplit[0]);
								transacaoSplit.setIdentificadorVenda(valoresTransacaoSplit[1]);
								TransacaoSplitPagamento.SubVendedorSplitPagamento novoSubvendedor = new TransacaoSplitPagamento.SubVendedorSplitPagamento();
								novoSubvendedor.setIdentificadorSubVendedor(valoresTransacaoSplit[2]);
								if(transacaoSplit.getSubVendedor() == null) {
									transacaoSplit.setSubVendedor(new TransacaoSplitPagamento.SubVendedorSplitPagamento[] { novoSubvendedor });
								}else if(Arrays.stream(transacaoSplit.getSubVendedor())
										.filter(v -> v.getIdentificadorSubVendedor().equals(valoresTransacaoSplit[2])).count() == 0) {
									transacaoSplit.setSubVendedor(VeSUtil.ArrayConcatenate(transacaoSplit.getSubVendedor(), new TransacaoSplitPagamento.SubVendedorSplitPagamento[] { novoSubvendedor }));
								}
								TransacaoSplitPagamento.SubVendedorSplitPagamento subvendedorAtual = Arrays.stream(transacaoSplit.getSubVendedor())
								.filter(s -> s.getIdentificadorSubVendedor().equals(valoresTransacaoSplit[2])).findFirst().get();
								String valorSubvendedor  = valoresTransacaoSplit[3];
								subvendedorAtual.setValorSubVendedor(valorSubvendedor.trim().isEmpty()? null : new BigDecimal(valorSubvendedor));
								TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento itemAtual = new TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento();
								itemAtual.setIdentificadorItem(valoresTransacaoSplit[4]);
								itemAtual.setDescricaoItem(valoresTransacaoSplit[5]);
								String valorItem = valoresTransacaoSplit[6];
								itemAtual.setValorItem(valorItem.trim().isEmpty() ? null : new BigDecimal(valorItem));
								String valorTaxa = valoresTransacaoSplit[7];
								itemAtual.setValorTaxaItem(valorTaxa.trim().isEmpty() ? null : new BigDecimal(valorTaxa));
								String porcentagemTaxa = valoresTransacaoSplit[8];
								itemAtual.setPorcentagemTaxaItem(porcentagemTaxa.trim().isEmpty() ? null : new BigDecimal(porcentagemTaxa));
								if(subvendedorAtual.getItemSubVendedor()==null) {
									subvendedorAtual.setItemSubVendedor(new TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento[] { itemAtual });
								}else {
									subvendedorAtual.setItemSubVendedor(VeSUtil.ArrayConcatenate(subvendedorAtual.getItemSubVendedor(), new TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento[] { itemAtual }));								
								}
							} catch (Exception ex) {
								// One malformed entry, for example too few fields or a bad number,
								// rejects the whole request with a <transacao_vendedor> tag error.
								throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_vendedor>"));
							}
						}
						this.io_transaction_receive.setTransacaoSplitPagamento(transacaoSplit);
					}
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR).equals(ao_automation.transacao[0]) || "Administracao Boleto Cancelar".equals(ao_automation.transacao[0])) {// Alias
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CANCELAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CANCELAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR;
					// Card consultation and reprint are forced to NOT_CONFIRMATION, so
					// RequestCheck starts them as new requests whatever retorno was sent.
					ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR;
					ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR;
					DalbeTorTransacao.TransacaoTelefone lo_transacao_telefone = this.io_transaction_receive.TransacaoTelefoneAdd();
					lo_transacao_telefone.is_telefone_ddd = ao_automation.transacao_telefone_ddd;
					lo_transacao_telefone.is_telefone_numero = ao_automation.transacao_telefone_numero;
					lo_transacao_telefone.is_telefone_operadora = ao_automation.transacao_administradora;
					lo_transacao_telefone.in_telefone_valor_recarga = ao_automation.transacao_valor;
					this.io_transaction_receive.TransacaoTelefoneaRelacaoSet(new DalbeTorTransacao.TransacaoTelefone[] {lo_transacao_telefone});
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO;
					this.io_transaction_receive.is_endereco_numero 			= ao_automation.transacao_endereco_numero;
					this.io_transaction_receive.is_endereco_complemento 	= ao_automation.transacao_endereco_complemento;
					this.io_transaction_receive.is_endereco_cep 			= ao_automation.transacao_endereco_cep;
					this.io_transaction_receive.is_endereco_apto			= ao_automation.transacao_endereco_apartamento;
					this.io_transaction_receive.is_endereco_bloco			= ao_automation.transacao_endereco_bloco;
					this.io_transaction_receive.is_endereco_bairro			= ao_automation.transacao_endereco_bairro;
					this.io_transaction_receive.is_cpf						= ao_automation.transacao_cnpj_cpf;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR).equals(ao_automation.transacao[0]) || "Conta Boleto Pagar".equals(ao_automation.transacao[0])) {// Alias
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR;
					DalbeTorTransacao.TransacaoConta lo_transacao_conta = this.io_transaction_receive.TransacaoContaAdd();
					lo_transacao_conta.is_codigo_barra = ao_automation.transacao_codigo_barras;
					lo_transacao_conta.is_banco = ao_automation.transacao_banco;
					lo_transacao_conta.in_valor = ao_automation.transacao_valor;
					lo_transacao_conta.id_vencimento_data = ao_automation.transacao_vencimento;
					this.io_transaction_receive.TransacaoContaRelacaoSet(new DalbeTorTransacao.TransacaoConta[] {lo_transacao_conta});
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_EXTRATO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_EXTRATO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE_BACKGROUND).equals(ao_automation.transacao[0])) {
					// The background variant is rewritten to the plain pending type in both the
					// request and the transaction, and it runs with windows hidden.
					ao_automation.transacao[0] = VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE);
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
					DalbeTorClient.VISIBLE = false;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR;
					this.io_transaction_receive.TransacaoFidelidadeAdd();
					this.io_transaction_receive.TransacaoFidelidadeGet().in_valor_operacao = ao_automation.transacao_valor;
					this.io_transaction_receive.TransacaoFidelidadeGet().is_codigo_funcionario = ao_automation.transacao_fidelidade_codigo_funcionario;
					this.io_transaction_receive.TransacaoFidelidadeGet().is_cpf_portador = ao_automation.transacao_fidelidade_cpf_portador;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR;
					this.io_transaction_receive.TransacaoFidelidadeAdd();
					this.io_transaction_receive.TransacaoFidelidadeGet().in_valor_operacao = ao_automation.transacao_valor;
					this.io_transaction_receive.TransacaoFidelidadeGet().is_codigo_funcionario = ao_automation.transacao_fidelidade_codigo_funcionario;
					this.io_transaction_receive.TransacaoFidelidadeGet().is_cpf_portador = ao_automation.transacao_fidelidade_cpf_portador;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR;
				} else {
					throw new RuntimeException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(19), new Object[] {ao_automation.transacao[0]}, false));
				}
			}
			if( (ao_automation.transacao_tipo_cartao != null) && (! ao_automation.transacao_tipo_cartao.isEmpty()) ) {
				if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO).equals(ao_automation.transacao_tipo_cartao)) {
					lo_transacao_cartao.is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO).equals(ao_automation.transacao_tipo_cartao)) {
					lo_transacao_cartao.is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_MULTIPLO).equals(ao_automation.transacao_tipo_cartao)) {
					lo_transacao_cartao.is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_MULTIPLO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER).equals(ao_automation.transacao_tipo_cartao)) {
					lo_transacao_cartao.is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER;
				} else {
					throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_tipo_cartao>"));
				}
			}
			if( (ao_automation.transacao_pagamento != null) && (! ao_automation.transacao_pagamento.isEmpty()) ) {
				if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA).equals(ao_automation.transacao_pagamento)) {
					this.io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO).equals(VeSString.AcentoTirar(ao_automation.transacao_pagamento))) {
					this.io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO).equals(ao_automation.transacao_pagamento)) {
					this.io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
					this.io_transaction_receive.is_financiado = ao_automation.transacao_financiado;
					this.io_transaction_receive.in_parcela_valor = ao_automation.transacao_parcela_valor;
					this.io_transaction_receive.in_parcelas = ao_automation.transacao_parcela;
					// Due dates are copied element by element into a new array of the same length.
					if(ao_automation.transacao_parcela_vencimento !=null) {
						int ln_quantidade_vencimento = ao_automation.transacao_parcela_vencimento.length;
						this.io_transaction_receive.id_parcela_vencimento = new VBIDatetime[ln_quantidade_vencimento];
						for (int ln_vencimento = 0; ln_vencimento < ln_quantidade_vencimento; ln_vencimento++) {
							this.io_transaction_receive.id_parcela_vencimento[ln_vencimento] = ao_automation.transacao_parcela_vencimento[ln_vencimento];
						}
					}
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO).equals(ao_automation.transacao_pagamento)) {
					this.io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO;
					this.io_transaction_receive.in_parcelas = ao_automation.transacao_parcela;
				} else {
					throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_pagamento>"));
				}
			}
			// cartao_numero takes precedence over transacao_cartao_numero. Either one marks the
			// card entry as typed ("Digitado").
			if(ao_automation.cartao_numero != null) {
				lo_transacao_cartao.is_cartao_numero = ao_automation.cartao_numero;
				lo_transacao_cartao.ih_cartao_numero = ao_automation.cartao_numero.trim().getBytes();
				lo_transacao_cartao.is_entrada = "Digitado";
			} else if( (ao_automation.transacao_cartao_numero != null) && (! ao_automation.transacao_cartao_numero.isEmpty()) ) {
				lo_transacao_cartao.is_cartao_numero = ao_automation.transacao_cartao_numero;
				lo_transacao_cartao.ih_cartao_numero = ao_automation.transacao_cartao_numero.trim().getBytes();
				lo_transacao_cartao.is_entrada = "Digitado";
			}
			if(ao_automation.cartao_validade != null) {
				// The validity date is parsed as MM/yy when it contains a slash and as MMyy
				// otherwise, for example "12/29" or "1229".
				lo_transacao_cartao.id_validade = ao_automation.cartao_validade.contains("/") ? new VBIDatetime(ao_automation.cartao_validade, "MM/yy"): new VBIDatetime(ao_automation.cartao_validade, "MMyy");
			} else if( (ao_automation.transacao_cartao_validade != null) && (! ao_automation.transacao_cartao_validade.isEmpty()) ) {
				lo_transacao_cartao.id_validade = ao_automation.transacao_cartao_validade.contains("/") ? new VBIDatetime(ao_automation.transacao_cartao_validade, "MM/yy"): new VBIDatetime(ao_automation.transacao_cartao_validade, "MMyy");
			}
			if( (ao_automation.transacao_rede != null) && (! ao_automation.transacao_rede.isEmpty()) ) {
				this.io_transaction_receive.is_rede = ao_automation.transacao_rede;
			}
			// General statements take their dates from transacao_vencimento when present and
			// otherwise from transacao_data. Other types use transacao_vencimento as their
			// reference date.
			if(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(this.io_transaction_receive.is_tipo)) {
				if(ao_automation.transacao_vencimento != null) {
					this.io_transaction_receive.id_transacao_data = new VBIDatetime[] {ao_automation.transacao_vencimento};
				} else {
					this.io_transaction_receive.id_transacao_data = ao_automation.transacao_data;
				}
				this.io_transaction_receive.setTipoRelatorio(ao_automation.tipo_extrato);
			} else if (ao_automation.transacao_vencimento != null) {
				this.io_transaction_receive.id_transacao_referencia = ao_automation.transacao_vencimento;
			}
			// The pending-administration sequence is remembered here for
			// AdministracaoPendentePacoteConfirmacaoEnviar.
			if( (ao_automation.transacao != null) && VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE).equals(ao_automation.transacao[0])) {
				this.in_sequencial_administracao_pendente = ao_automation.sequencial;
			}
			// The three cheque types get a cheque part built from the CMC7, amount, due date,
			// document, phone and postal code tags.
			if(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR.equalsIgnoreCase(this.io_transaction_receive.is_tipo)
					|| DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_BLOQUEAR.equalsIgnoreCase(this.io_transaction_receive.is_tipo)
					|| DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR.equalsIgnoreCase(this.io_transaction_receive.is_tipo)) {
				DalbeTorTransacao.TransacaoCheque lo_transacao_cheque = this.io_transaction_receive.TransacaoChequeInstanciar();
				lo_transacao_cheque.is_cheque_cmc7 = ao_automation.transacao_cheque_cmc7;
				lo_transacao_cheque.in_cheque_valor = ao_automation.transacao_valor;
				lo_transacao_cheque.id_cheque_vencimento = ao_automation.transacao_cheque_vencimento;
				lo_transacao_cheque.is_cheque_cnpj_cpf = ao_automation.transacao_cnpj_cpf;
				lo_transacao_cheque.is_cheque_telefone_ddd = ao_automation.transacao_telefone_ddd;
				lo_transacao_cheque.is_cheque_telefone  = ao_automation.transacao_telefone_numero;
				lo_transacao_cheque.is_cheque_cep = ao_automation.transacao_endereco_cep;
				this.io_transaction_receive.TransacaoChequeAdd(lo_transacao_cheque);
			}
			lo_transacao_cartao.is_administradora = ao_automation.transacao_administradora;
			lo_transacao_cartao.is_cvv2 = (ao_automation.transacao_cartao_codigo_seguranca != null ? ao_automation.transacao_cartao_codigo_seguranca : ao_automation.cartao_codigo_seguranca);
			// transacao_processar must lie between 0 and 60 when given. For example, 61 or -1 is
			// rejected, and null is passed on unchanged.
			if( (ao_automation.transacao_processar != null) && ((ao_automation.transacao_processar.compareTo(0L) < 0) || (ao_automation.transacao_processar.compareTo(60L) > 0))) {
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_processar>")+": O valor deve estar entre 0 e 60");
			}
			this.TransactionManagerGet().TransacaoProcessarSet(ao_automation.transacao_processar);
			this.is_transacao_opcao = this.io_transaction_receive.is_transacao_opcao = ao_automation.transacao_opcao;
			this.io_transaction_receive.in_valor_ajuste = ao_automation.transacao_valor_ajuste;
			this.io_transaction_receive.in_valor_saque = ao_automation.transacao_valor_saque;
			this.io_transaction_receive.in_taxa_embarque = ao_automation.transacao_valor_taxa_embarque;
			this.io_transaction_receive.in_taxa_servico = ao_automation.transacao_valor_taxa_servico;
			this.io_transaction_receive.in_nsu_original = ao_automation.transacao_nsu;
			this.io_transaction_receive.is_transacao_informacao = ao_automation.transacao_informacao;
			this.io_transaction_receive.in_valor_original = this.io_transaction_receive.in_valor = ao_automation.transacao_valor;
			this.io_transaction_receive.in_valor_maximo = ao_automation.transacao_valor_maximo;
			this.io_transaction_receive.is_administracao_usuario = ao_automation.transacao_administracao_usuario;
			this.io_transaction_receive.is_administracao_senha = ao_automation.transacao_administracao_senha;
			// The credentials are moved into the transaction and cleared from the request object,
			// which RequestCheck may send back as the reply.
			ao_automation.transacao_administracao_senha = null;
			ao_automation.transacao_administracao_usuario = null;
			this.io_transaction_receive.is_comprovante_email = ao_automation.transacao_comprovante_email;
			this.io_transaction_receive.is_comprovante_sms = ao_automation.transacao_comprovante_sms;
			// Only the first transacao_data entry is used as the date of the transaction being
			// referred to.
			this.io_transaction_receive.id_transacao_original = (ao_automation.transacao_data == null ? null : ao_automation.transacao_data[0]);
			// A product named in the form "Name-Net" supplies the network when transacao_rede is
			// absent. Splitting on '-' must give exactly two parts, and the second part is passed
			// through CapitalLetterInitiateSet.
			this.io_transaction_receive.is_transacao_produto = ( (ao_automation.transacao_produto != null) && (! ao_automation.transacao_produto[0].isEmpty()) ? ao_automation.transacao_produto[0] : null);
			if(this.io_transaction_receive.is_transacao_produto != null) {
				if( (ao_automation.transacao_rede == null) || (ao_automation.transacao_rede.isEmpty()) ) {
					String[] ls_produto_rede = this.io_transaction_receive.is_transacao_produto.split("-");
					if(ls_produto_rede.length == 2) {
						this.io_transaction_receive.is_rede = VeSString.CapitalLetterInitiateSet(ls_produto_rede[1]);
					}
				}
			}
			// The request sequence becomes the transaction's client sequence, which is the key
			// into io_transaction_pendente and the client log.
			this.io_transaction_receive.in_sequencial_client = ao_automation.sequencial;
			this.io_transaction_receive.is_automacao_nome = this.is_automacao_nome;
			this.io_transaction_receive.is_automacao_nome_pinpad = this.is_automacao_nome_pinpad;
			this.io_transaction_receive.is_automacao_versao = this.is_automacao_versao;
			this.io_transaction_receive.is_automacao_soft_descriptor = ao_automation.automacao_soft_descriptor;
			this.io_transaction_receive.is_automacao_mcc_dinamico = ao_automation.automacao_mcc_dinamico;
			this.io_transaction_receive.is_automacao_pagamento_fracionado = ao_automation.automacao_pagamento_fracionado;
			this.io_transaction_receive.is_autenticacao_xid = ao_automation.autenticacao_xid;
			this.io_transaction_receive.is_autenticacao_ucaf = ao_automation.autenticacao_ucaf;
			this.io_transaction_receive.is_autenticacao_eci = ao_automation.autenticacao_eci;
			this.io_transaction_receive.is_identificador_facilitador_pagamento = ao_automation.identificador_facilitador_pagamento;
			this.io_transaction_receive.is_carteira_digital = ao_automation.carteira_digital;
			this.io_transaction_receive.is_identificador_carteira_digital = ao_automation.identificador_carteira_digital;
			this.io_transaction_receive.is_transacao_subadquirente_mcc = ao_automation.transacao_subadquirente_mcc;
			this.io_transaction_receive.is_transacao_subadquirente_identificacao = ao_automation.transacao_subadquirente_identificacao;
			this.io_transaction_receive.is_transacao_subadquirente_cnpj_cpf = ao_automation.transacao_subadquirente_cnpj_cpf;
			this.io_transaction_receive.is_transacao_subadquirente_nome = ao_automation.transacao_subadquirente_nome;
			this.io_transaction_receive.is_transacao_subadquirente_endereco = ao_automation.transacao_subadquirente_endereco;
			this.io_transaction_receive.is_transacao_subadquirente_cidade = ao_automation.transacao_subadquirente_cidade;
			this.io_transaction_receive.is_transacao_subadquirente_estado = ao_automation.transacao_subadquirente_estado;
			this.io_transaction_receive.is_transacao_subadquirente_pais = ao_automation.transacao_subadquirente_pais;
			this.io_transaction_receive.is_transacao_subadquirente_cep = ao_automation.transacao_subadquirente_cep;
			this.io_transaction_receive.is_transacao_subadquirente_logradouro = ao_automation.transacao_subadquirente_logradouro;
			this.io_transaction_receive.setTransacaoSubadquirenteRazaoSocial(ao_automation.transacao_subadquirente_razao_social);
			this.io_transaction_receive.setTransacaoSubadquirenteTelefone(ao_automation.transacao_subadquirente_telefone);
			this.io_transaction_receive.setTransacaoSubadquirenteBairro(ao_automation.transacao_subadquirente_bairro);
			this.io_transaction_receive.setTransacaoSubadquirenteComplemento(ao_automation.transacao_subadquirente_complemento);
			this.io_transaction_receive.setTransacaoSubadquirenteEnderecoNumero(ao_automation.transacao_subadquirente_endereco_numero);
			this.io_transaction_receive.setTransacaoSubadquirenteIdentificacaoFacilitador(ao_automation.transacao_subadquirente_identificacao_facilitador);
			this.io_transaction_receive.setTransacaoSubadquirenteUrl(ao_automation.transacao_subadquirente_url);

			this.io_transaction_receive.is_transacao_submerchant_endereco = ao_automation.transacao_submerchant_endereco;
			this.io_transaction_receive.is_transacao_submerchant_cep = ao_automation.transacao_submerchant_cep;
			this.io_transaction_receive.is_transacao_submerchant_cnpj = ao_automation.transacao_submerchant_cnpj;
			this.io_transaction_receive.is_transacao_submerchant_endereco = ao_automation.transacao_submerchant_endereco;
			this.io_transaction_receive.is_transacao_submerchant_estado = ao_automation.transacao_submerchant_estado;
			this.io_transaction_receive.is_transacao_submerchant_identificacao = ao_automation.transacao_submerchant_identificacao;
			this.io_transaction_receive.is_transacao_submerchant_mcc = ao_automation.transacao_submerchant_mcc;
			this.io_transaction_receive.is_automacao_loja_cnpj_cpf = ao_automation.automacao_loja_cnpj_cpf;
			this.io_transaction_receive.TransacaoCartaoSet(lo_transacao_cartao);
			// Checa os dados
			this.RequestCheck(ao_automation);
		} catch (Exception ex) {
			// The error reply is sent first; the undo that follows uses type DCX and a message
			// that carries the exception text.
			this.ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);
			if( (this.io_transaction_receive != null) && (this.io_transaction_receive.in_perna != null) ) {
				if(this.io_transaction_receive.in_perna.compareTo(2L) == 0) {
					this.TransacaoDesfazer(ao_automation.sequencial, "Transação cancelada: Problema ao desmontar o serviço executar recebido da aplicação comercial"+( ex.getMessage() == null ? "" : ": "+ex.getMessage() ), ao_automation, VSPagueTipoDesfazimentoClient.DCX.name());
				}
			}
		}
	}
		
	
	/**Trata o retorno da automacao para a transacao recebida: confirma, aguarda ou desfaz.*/
 private final void
 RequestCheck(DalbeTorClientToAutomation ao_automation)
 {
		// Records whether the request's sequence names a transaction still held in memory. On
		// confirmation, the log is consulted when it does not; on undo, finding the sequence in
		// the log can turn it true.
		boolean lb_transacao_pendente =
			this.io_transaction_pendente.get(this.io_transaction_receive.in_sequencial_client) != null; 
		
		// automacao confirmou a transacao
		if(DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION.compareTo(ao_automation.retorno) == 0)
		{
			// transacao pendente
			if(lb_transacao_pendente)
			{
				// Confirming a pending transaction resubmits it with response "000". The request
				// object becomes the reply, with NOT_CONFIRMATION and the executar service.
				this.io_transaction_receive.ib_tem_resposta = lb_transacao_pendente;
				this.io_transaction_receive.is_resposta = "000"; 
				ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
				ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
				
				// reorna barra de processamento desabilitar botao abortar
				this.io_transaction_manager.WindowProgressInstanciar(false);
			 	 
				this.Request();
				
				// reorna barra de processamento e habilita botao abortar
				this.io_transaction_manager.WindowProgressInstanciar();
				
				// remove da lista de pendentes
				this.io_transaction_pendente.remove(this.io_transaction_receive.in_sequencial_client);
				
				// aguarda a remocao do cartao do pinpad
				while (this.io_transaction_manager.io_client.in_mode != 3 &&
					(this.io_transaction_manager.io_client.PinpadGet() != null &&
					this.io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar()|| 
					(this.io_transaction_manager.io_wn_processar != null && this.io_transaction_manager.io_wn_processar.isFocusable())))
				{
					// Waits in 500 ms steps on this object's monitor until the card is out and the
					// processing window is no longer focusable. In client mode 3 there is no wait.
					synchronized (this) {
						try {wait(500);} catch (InterruptedException ex) {LOGGER.error("Thread interrompida:", ex);}						
					}
				}

				ao_automation.mensagem = new String[] {"Transação Confirmada"};
				this.Send(ao_automation, null, false, null);
			}
			else 
			{
				// When the transaction is not in memory, the client log is searched for a pending
				// entry with this sequence. If one is found, its NSU is copied and the manager
				// resolves it as "Confirmar" with "000". If none is found, or resolving fails, the
				// application is told the sequence is not pending, and its own retorno is echoed
				// back.
				boolean transacaoStatus = false;
				try {
				  VSPagueClientLog.Transacao transacaoLog = 
				      this.io_transaction_manager.io_client.LogGet().findBySequencialClientPending(this.io_transaction_receive.in_sequencial_client.longValue());
				  if(transacaoLog != null){
				    this.io_transaction_receive.in_nsu_original = new VeSInteger(transacaoLog.getNsu());
					  transacaoStatus = this.TransactionManagerGet().pendenteAutomaticoResolver(
							  "Confirmar",
							  "000",
							  this.io_transaction_receive);
				  }
				} catch (Exception e) {
				  LOGGER.error("erro durante a resolução de pendencia", e);		
				}
        if(!transacaoStatus){
          LOGGER.info("transacao com sequencial {} nao encontrada para resolucao de retorno {}", this.io_transaction_receive.in_sequencial_client, ao_automation.retorno);
          ao_automation.mensagem = new String[] { "Sequencial enviado não é de uma transação pendente." };
          this.Send(ao_automation, null, false, null);
        }
	      else {
          ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
          ao_automation.mensagem = new String[] {"Transação Confirmada"};
          this.Send(ao_automation, null, false, null);
        }
        
			}
		}
		else
		
		if (DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION.compareTo(
				ao_automation.retorno) == 0)
		{
			//guarda sequencial do administrativo pendente
			if (VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE
				).equals(ao_automation.transacao[0]))
			{
				// Recorded so that the pending-administration reply can later reuse this sequence.
				in_sequencial_administracao_pendente = this.io_transaction_receive.in_sequencial_client;
			}
																																																																														
			// aguarda a requisicao
			this.io_transaction_manager.ForRequestWait();
			
			// chamada para aguardar confirmacao ou desfazer					
			this.io_transaction_receive.ib_tem_resposta = false;
			// This is a new request. After ForRequestWait returns, the transaction is submitted
			// with ib_tem_resposta false.
			this.Request();
		}
		else 
		
		if ((DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED.compareTo(ao_automation.retorno) == 0) ||
				(DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL.compareTo(ao_automation.retorno) == 0))
		{
		  // A cancel or an indefinite error undoes the transaction with type DCF when it is
		  // pending in memory or in the log. Otherwise the application is told the sequence is not
		  // pending.
		  if(!lb_transacao_pendente){
		    VSPagueClientLog.Transacao transacaoLog = 
		        this.io_transaction_manager.io_client.LogGet().findBySequencialClientPending(this.io_transaction_receive.in_sequencial_client.longValue());
	      lb_transacao_pendente = transacaoLog != null;
		  }
			// transacao pendente
			if(lb_transacao_pendente)
			{
			  // chamada para aguardar confirmacao ou desfazer
				this.io_transaction_receive.ib_tem_resposta = false;
				TransacaoDesfazer(this.io_transaction_receive.in_sequencial_client, "Transação Desfeita", ao_automation, VSPagueTipoDesfazimentoClient.DCF.name());
			}
			else 
			{
				LOGGER.info("transacao com sequencial {} nao encontrada para resolucao de retorno {}", this.io_transaction_receive.in_sequencial_client, ao_automation.retorno);
        ao_automation.mensagem = new String[] { "Sequencial enviado não é de uma transação pendente." };
        this.Send(ao_automation, null, false, null);
			}
		}
		else
		
		{
			// Any other retorno is answered only when it is a key of io_smp_return_message_error.
			// For example, RETURN_CODE_ERROR_TIMEOUT gives "Tempo excedido ao aguardar uma
			// resposta".
			String ls_error_message = this.io_smp_return_message_error.get(ao_automation.retorno);
			
			// retorna a mensagem de erro correspondente ao retorno
			if (ls_error_message != null){this.ParametrosInvalidosRetornar(
				new RuntimeException(ls_error_message), ao_automation.retorno);
				}}
	}
	

	/**
	 * Undoes a pending transaction. When it is in memory, the entry is removed and marked "078"
	 * with the undo type, it is submitted to the manager, and the application gets the given
	 * message with NOT_CONFIRMATION. Otherwise the client log is searched by
	 * io_transaction_receive's own client sequence, and a found entry is resolved by the manager
	 * as "Desfazer"; that path sends no reply from here and only logs failures.
	 */
	private final void
	TransacaoDesfazer(VeSInteger an_sequencial_pendente, String as_mensagem, DalbeTorClientToAutomation ao_automation, String tipoDesfazimento)
	{
		if (this.io_transaction_pendente.containsKey(an_sequencial_pendente))
		{
			this.io_transaction_pendente.remove(an_sequencial_pendente);

			// altera para desfazer
			this.io_transaction_receive.is_resposta = "078";
			this.io_transaction_receive.setTipoDesfazimento(tipoDesfazimento);

			ao_automation.mensagem = new String[] {as_mensagem};
			ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
			
			// Request runs before the reply, so the undo is in the manager's hands before the
			// application hears of it.
			this.Request();
			this.Send(ao_automation, null, false, null); 
		}
		else {
		  try {
        VSPagueClientLog.Transacao transacaoLog = 
            this.io_transaction_manager.io_client.LogGet().findBySequencialClientPending(this.io_transaction_receive.in_sequencial_client.longValue());
        if(transacaoLog != null){
          this.io_transaction_receive.in_nsu_original = new VeSInteger(transacaoLog.getNsu());
          this.io_transaction_receive.setTipoDesfazimento(tipoDesfazimento);
          this.TransactionManagerGet().pendenteAutomaticoResolver(
                "Desfazer",
                "078", 
                this.io_transaction_receive);
        }
      } catch (Exception e) {
        LOGGER.error("erro durante a resolução de pendencia", e);   
      }
		}
	}
	

	/**
	 *
	 * Metodo para Finalizar o servco com o Pinpad.
	 * @throws Exception 
	 */
	protected void 
	ServicoFinalizar(DalbeTorClientToAutomation ao_automation) throws Exception
	{
		// Answers finalizar with NOT_CONFIRMATION and the last sequence. The current transaction,
		// if any, is retyped as client deactivation, and the pinpad close is started. The reply is
		// sent from finally, so it goes out even if those steps throw.
		DalbeTorClientToAutomation finalizar = new DalbeTorClientToAutomation();
		try{
			// altera tipo de transacao para desativacao do client
			if(this.io_transaction_receive != null)
			{

				this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_DESATIVAR;
			}

			finalizar.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
			finalizar.servico = DalbeTorClientUtil.SERVICO_CLIENT_FINALIZAR;
			finalizar.sequencial = this.in_sequencial_ultimo;

			//Fecha o Pinpad
			this.PinpadClose();


		}finally{
			this.Send(finalizar, null, false, null);
		}
	}
	
	/**
	 * Metodo para executar o servico de Coleta com o Pinpad.
	 */
	private void
	ServicoColetar(DalbeTorClientToAutomation ao_automation)
	{
		// Checks the request: retorno must be 1 and there must be at least one mensagem. It then
		// makes sure the pinpad is reachable and open and runs the collection on its own thread,
		// so that this thread can answer at once. In the new format, that immediate answer is
		// "AGUARDE DIGITACAO NO PINPAD" as a NOT_CONFIRMATION collect packet, and
		// ServicoColetar.execute sends the real result later. Validation and pinpad failures are
		// answered with RETURN_CODE_ERROR_INDEFINED.
		try
		{
			if (ao_automation.retorno == null ||
				ao_automation.retorno.compareTo(1L) != 0)
			{
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace(
					"<TAG_INVALIDA>", "<retorno>"));
			}
			
			

			if (ao_automation.mensagem == null ||
				ao_automation.mensagem.length <= 0)
			{
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace(
					"<TAG_INVALIDA>", "<mensagem>"));
			}

			//tenta iniciar a comunicacao com o pinpad
			this.io_transaction_manager.PinpadComunicacaoIniciar();

			this.isServicoColetaNovoFormato = ao_automation.automacao_coleta_formato != null && ao_automation.automacao_coleta_formato.intValue() == 1;
			
			if (this.io_transaction_manager.io_client.PinpadGet() == null)
			{
				throw new RuntimeException("PIN-Pad precisa estar conectado para o uso deste servico");
			}
			if (!this.io_transaction_manager.io_client.PinpadGet().Connected()) {
				// A pinpad object that exists but is closed is opened here before the worker
				// starts.
				this.io_transaction_manager.io_client.PinpadGet().PP_Open();
			}

			final DalbeTorPinpad pinpad = this.io_transaction_manager.io_client.PinpadGet(); 
			
			try {
				new Thread(() -> {
					ServicoColetar servicoColetar = new ServicoColetar(this, ao_automation, this.io_transaction_manager);
					try {
						servicoColetar.execute();
					} catch (Exception ex1) {
						// A pinpad library error is passed on with its own message. Anything else
						// gets a generic text and is logged.
						DalbeTorClientToAutomation mensagem = new DalbeTorClientToAutomation();
						mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
						if(ex1 instanceof VeSPinpadCompartilhado.VeSPinpadCompartilhadoException) {
							mensagem.automacao_coleta_mensagem = new String[] {ex1.getMessage()};						
						}else {
							mensagem.automacao_coleta_mensagem = new String[] {"Falha no processamento do serviço coletar"};
							LOGGER.error("falha no processamento do servico coletar", ex1);							
						}
						this.Send(mensagem, null, true, null);
					}finally {
					  // The pinpad is set back to its idle message and closed only when no main
					  // connection exists and no transaction is processing, so a running
					  // transaction keeps its pinpad session.
					  try{
					    if(pinpad.Connected() && io_transaction_manager.io_client.ConnectionMainGet() == null
	                && !io_transaction_manager.isProcessingTransaction()){
		            pinpad.PP_Display(pinpad.IdleMessageGet());
		            pinpad.PP_Close();
	          }
					  }catch(Exception e){
					    LOGGER.warn("errro durante a finalizacao do comando CLO", e);
					  }
					
					}}).start();
				if(isServicoColetaNovoFormato){
					DalbeTorClientToAutomation mensagem = new DalbeTorClientToAutomation();
					mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
					mensagem.automacao_coleta_mensagem = new String[] {"AGUARDE DIGITACAO NO PINPAD"};		
					this.Send(mensagem, null, true, null);
				}
			} catch (Exception e) {
			}
		}
		catch (Throwable ex)
		{
			this.ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
		}
	}

  /**
   * Metodo para executar o servico de pergunta com o Pinpad.
   */
  private void
  ServicoPerguntar(DalbeTorClientToAutomation ao_automation)
  {
    // Requires a reachable pinpad and exactly one mensagem made of two '+'-separated parts with a
    // non-blank second part. "Q+A" passes; "Q+" fails because split drops the empty tail, and "Q+
    // " and "Q+A+B" fail as well. The question runs on its own thread, and in the new format a
    // wait notice is sent at once.
    try {
      //verifica disponibilidade do pinpad
      this.io_transaction_manager.PinpadComunicacaoIniciar();
      
      if (this.io_transaction_manager.io_client.PinpadGet() == null){
        throw new Throwable("PIN-Pad precisa estar conectado para o uso deste servico");
      }
      this.isServicoColetaNovoFormato = ao_automation.automacao_coleta_formato != null && ao_automation.automacao_coleta_formato.intValue() == 1;
      if (ao_automation.mensagem == null || ao_automation.mensagem.length != 1 || ao_automation.mensagem[0].split("\\+").length != 2 || ao_automation.mensagem[0].split("\\+")[1].trim().isEmpty()){
        throw new Throwable("Pergunta invalida ou inexistente");
      }
      new Thread(() -> {
        ServicoPerguntar servicoPerguntar = new ServicoPerguntar(this, ao_automation, this.io_transaction_manager);
        try {
          servicoPerguntar.execute();
        } catch (Exception ex1) {
          // Failures here are only logged; this path sends no reply.
          LOGGER.warn("falha no processamento do servico perguntar", ex1);              
        }
      }
      ).start();
      if(isServicoColetaNovoFormato){
        DalbeTorClientToAutomation mensagem = new DalbeTorClientToAutomation();
        mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
        mensagem.automacao_coleta_mensagem = new String[] {"AGUARDE DIGITACAO NO PINPAD"};    
        this.Send(mensagem, null, true, null);
      }
    } catch (Throwable ex) {
      this.ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
    }
  }

	/**
	 *
	 * Metodo para mostrar mensagem no visor do Pinpad.
	 */
	private final void
	ServicoMostrar(DalbeTorClientToAutomation ao_automation)
	{
		// Shows mensagem[0] on the pinpad and acknowledges with NOT_CONFIRMATION and the last
		// sequence. It requires retorno 1 and a message, and starts pinpad communication only when
		// no pinpad object exists. Any failure, a display error included, is answered with
		// RETURN_CODE_ERROR_INDEFINED.
		try
		{
			if (ao_automation.retorno == null ||
				ao_automation.retorno.compareTo(1L) != 0)
			{
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace(
					"<TAG_INVALIDA>", "<retorno>"));
			}

			if (ao_automation.mensagem == null ||
				ao_automation.mensagem.length <= 0)
			{
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido".replace(
					"<TAG_INVALIDA>", "<mensagem>"));
			}
			
			// A separate copy made by re-parsing the packet text. Below, it is used in place of
			// the request when the request's servico has become null.
			DalbeTorClientToAutomation lo_guarda_servico =
				new DalbeTorClientToAutomation(ao_automation.toString());
			
			this.lb_prende_mostragem = "PDTA".equals(ao_automation.mensagem[0]) ||
				"PDTC".equals(ao_automation.mensagem[0]) || "TRAC".equals(ao_automation.mensagem[0]) ||
				"WAIT".equals(ao_automation.mensagem[0]);

			//verifica disponibilidade do pinpad
			if (this.io_transaction_manager.io_client.PinpadGet() == null)
			{
				this.io_transaction_manager.PinpadComunicacaoIniciar();
			}
			
			if(this.io_transaction_manager.io_client.PinpadGet() == null)
			{
				throw new RuntimeException("PIN-Pad precisa estar conectado para o uso deste servico");
			}

			try 
			{
				// For the holding codes, the display waits in 3-second steps until the card is out
				// or the processing window is gone.
				if (this.lb_prende_mostragem)
				{
					//aguarda remocao do cartao no pinpad
					while (this.io_transaction_manager.io_client.PinpadGet().
						CartaoRemoverVerificar() && this.io_transaction_manager.io_wn_processar != null)
					{
						Thread.sleep(3000);
					}

					ao_automation =
						ao_automation.servico == null ? lo_guarda_servico : ao_automation;
				}
				
				//mostra no visor opercao
				this.io_transaction_manager.io_client.PinpadGet().ServicoMostrar(ao_automation.mensagem[0]);
				ao_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_MOSTRAR;
				ao_automation.sequencial = this.in_sequencial_ultimo;
				ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
				this.Send(ao_automation, null, false, null);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(VeSException.MessageGet(ex));
			}
		}
		catch (Throwable ex)
		{
			this.ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
		}
	}

	/**
	 *
	 * Verifica se o sequencial eh menor que o ultimo sequencial utlizado
	 */
	protected boolean
	SequencialMenorVerificar(DalbeTorClientToAutomation ao_automation)
	{
		// Only requests with retorno 1 are checked, and only once a last sequence exists. With a
		// last sequence of 5, sequence 5 returns true and 6 returns false; retorno 0 with sequence
		// 3 returns false.
		if (ao_automation.retorno.compareTo(1L) == 0 &&
  			this.in_sequencial_ultimo != null && 
  			ao_automation.sequencial != null && 
  					ao_automation.sequencial.compareTo(this.in_sequencial_ultimo) <= 0)
  	{
  		return true;
  	}
		
		return false;
	}
	
 /**
	*verifica se a transacao esta pendente em memoria
	*/
 protected
 boolean pendenteMemoriaVerificar(DalbeTorClientToAutomation ao_automation)
 {
		// Side effect: io_transaction_receive becomes the pending entry for this sequence, or
		// null. For executar, ServicoExecutar then replaces it with a new transaction.
		this.io_transaction_receive = this.io_transaction_pendente.get(ao_automation.sequencial);
		if(this.io_transaction_receive != null){
		  return true;
		}else{
		  return false;
		}
 }
 
 /**
  * verifica se a transacao esta no log (tabelas de log)
  */
 protected
 boolean pendenciaArquivoverificar(DalbeTorClientToAutomation ao_automation)
 {
   // Looks the request sequence up among the pending entries of the client log.
   VSPagueClientLog.Transacao transacaoLog =  this.io_transaction_manager.io_client.LogGet().findBySequencialClientPending(ao_automation.sequencial.longValue());
   if(transacaoLog != null){
     return true;
   }else{
     return false;
   }
 }

  /**
   * Turns a finished transaction into the executar reply, choosing the case from the response
   * code. "078" is an operator cancel, "Q1" a chip authentication failure, the NOT_CONFIRMATION
   * code an empty pending-administration answer, and the client-to-server code a link problem.
   * Other codes that are not OK become timeout or generic errors, except in client mode 2. OK
   * codes, and non-OK codes in mode 2, get the full result. With no response code, a recorded
   * problem becomes the message.
   */
  public final DalbeTorClientToAutomation TransacaoRespostaVerificar(DalbeTorTransacao ao_transaction) {
    final DalbeTorClientToAutomation lo_client_to_automation = new DalbeTorClientToAutomation();
    lo_client_to_automation.transacao = new String[] {ao_transaction.is_tipo};

    if (ao_transaction.is_resposta != null) {
      if (ao_transaction.is_resposta.equals("078")) {
        lo_client_to_automation.mensagem = new String[] {"Transacao cancelada pelo operador."};
        lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
        lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL;
        lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
      }
      else if (ao_transaction.is_resposta.equals("Q1")) {
        lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
        lo_client_to_automation.mensagem = new String[] {"Falha na autenticação do cartão com chip"};
        lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
      }
      else if (ao_transaction.is_resposta.equals(DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION.toString())) {
        // The NOT_CONFIRMATION response code becomes a message only for pending administration.
        // Other types get a reply that carries only transacao and transacao_resposta.
        if (lo_client_to_automation.transacao[0].equals(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE)) {
          lo_client_to_automation.mensagem = new String[] {"Nao ha transacoes pendentes para este terminal."};
          lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
          lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
          lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
        }
      }
      else if (ao_transaction.is_resposta.equals(DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER.toString())) {
        lo_client_to_automation.mensagem = new String[] {"Problema na comunicacao Client x Server"};
        lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
        lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER;
        lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
        if ((DalbeTorClient.VISIBLE == false) && (this.io_transaction_manager.io_wn_processar != null)) {
          this.io_transaction_manager.io_wn_processar.dispose();
        }
      }
      else if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) == false && this.io_transaction_manager.io_client.in_mode != 2) {
        // "TO" and "EX" both map to RETURN_CODE_ERROR_TIMEOUT. The message is the recorded
        // problem's text, or the generic text when there is none.
        if ("TO".equals(ao_transaction.is_resposta)) {
          lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
          if (ao_transaction.io_problem != null) {
            lo_client_to_automation.mensagem = new String[] {VeSException.MessageGet(ao_transaction.io_problem)};
          }
          else {
            lo_client_to_automation.mensagem = new String[] {"Transação cancelada: Erro genérico! Consulte o LOG do sistema para maiores detalhes"};
          }
          lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_TIMEOUT;          
        }        
        else if ("EX".equals(ao_transaction.is_resposta)) {
          lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
          if (ao_transaction.io_problem != null) {
            lo_client_to_automation.mensagem = new String[] {VeSException.MessageGet(ao_transaction.io_problem)};
          }
          else {
            lo_client_to_automation.mensagem = new String[] {"Transação cancelada: Erro genérico! Consulte o LOG do sistema para maiores detalhes"};
          }
          lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_TIMEOUT;          
        }        
        else {
          lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
          if (ao_transaction != null && ao_transaction.io_problem != null) {
            lo_client_to_automation.mensagem = new String[] {VeSException.MessageGet(ao_transaction.io_problem)};
          }
          else {
            lo_client_to_automation.mensagem = new String[] {"Transação cancelada: Erro genérico! Consulte o LOG do sistema para maiores detalhes"};
          }
          lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        }
      }
      else {
        if (ao_transaction.in_perna != null && ao_transaction.in_perna.compareTo(2L) == 0 &&
                DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta)) {
          // Approved results with in_perna 2 wait in io_transaction_pendente as a clone, keyed by
          // client sequence, until the application confirms or undoes them.
          this.io_transaction_pendente.put(ao_transaction.in_sequencial_client, ao_transaction.clone());
        }
        lo_client_to_automation.transacao = (ao_transaction.is_tipo != null ? new String[] {ao_transaction.is_tipo} : null);
        lo_client_to_automation.transacao_nsu = ao_transaction.in_nsu;
        lo_client_to_automation.transacao_nsu_rede = ao_transaction.in_nsu_rede;
        lo_client_to_automation.estabelecimento_codigo = ao_transaction.is_identificacao;
        lo_client_to_automation.estabelecimento = ao_transaction.is_estabelecimento;
        lo_client_to_automation.loja = ao_transaction.is_loja;
        lo_client_to_automation.terminal = ao_transaction.is_terminal;
        lo_client_to_automation.transacao_pagamento = ao_transaction.is_pagamento;
        lo_client_to_automation.transacao_parcela = ao_transaction.in_parcelas;
        lo_client_to_automation.transacao_financiado = ao_transaction.is_financiado;
        lo_client_to_automation.transacao_produto = (ao_transaction.is_transacao_produto != null ? new String[] {ao_transaction.is_transacao_produto} : null);
        lo_client_to_automation.transacao_modalidade_pagamento = ao_transaction.getModalidadePagamento();
        if (ao_transaction.in_parcela_valor != null) {
          lo_client_to_automation.transacao_parcela_valor = new VeSDecimal[ao_transaction.in_parcela_valor.length];
          for(int ln_1 = 0; ln_1 < lo_client_to_automation.transacao_parcela_valor.length; ln_1++) {
            lo_client_to_automation.transacao_parcela_valor[ln_1] = ao_transaction.in_parcela_valor[ln_1];
          }
        }

        if(ao_transaction.id_server_recebido_data_hora != null) {
          lo_client_to_automation.transacao_data = new VBIDatetime[] {ao_transaction.id_server_recebido_data_hora};
        }
        
        if (ao_transaction.id_parcela_vencimento != null) {
          lo_client_to_automation.transacao_parcela_vencimento = new VBIDatetime[ao_transaction.id_parcela_vencimento.length];
          for(int ln_1 = 0; ln_1 < lo_client_to_automation.transacao_parcela_vencimento.length; ln_1++) {
            lo_client_to_automation.transacao_parcela_vencimento[ln_1] = ao_transaction.id_parcela_vencimento[ln_1];
          }
        }

        lo_client_to_automation.transacao_vencimento = ao_transaction.id_transacao_referencia;
        // One network id is reported to the application under a shorter name; all other networks
        // pass through unchanged.
        lo_client_to_automation.transacao_rede = ((ao_transaction.is_rede != null && ao_transaction.is_rede.equalsIgnoreCase("RedecardL0104") ? "Redecard" : ao_transaction.is_rede));
        lo_client_to_automation.transacao_rede_cnpj = ao_transaction.is_rede_cnpj;
        lo_client_to_automation.transacao_autorizacao = ao_transaction.is_autorizacao;
        lo_client_to_automation.transacao_payment_id = ao_transaction.getPaymentId();
        // The amount falls back to the recharge amount when in_valor is null or negative and a
        // non-negative recharge amount exists. Account payments further down overwrite it with
        // in_valor.
        lo_client_to_automation.transacao_valor = ((ao_transaction.in_valor != null && ao_transaction.in_valor.compareTo(0L) >= 0) ?
                ao_transaction.in_valor
                : ((ao_transaction.TransacaoTelefoneGet() != null && ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga != null &&
                ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga.compareTo(0L) >= 0 ?
                ao_transaction.TransacaoTelefoneGet().in_telefone_valor_recarga : ao_transaction.in_valor))
                );
        // The adjustment is left out when it equals one already present on the reply, and
        // otherwise sent only when it is non-zero.
        lo_client_to_automation.transacao_valor_ajuste = ((lo_client_to_automation.transacao_valor_ajuste != null && ao_transaction.in_valor_ajuste != null ?
                (lo_client_to_automation.transacao_valor_ajuste.compareTo(ao_transaction.in_valor_ajuste) == 0 ? null : ao_transaction.in_valor_ajuste)
                : (ao_transaction.in_valor_ajuste != null && ao_transaction.in_valor_ajuste.compareTo(VeSDecimal.ZERO) != 0 ? ao_transaction.in_valor_ajuste : null)));
        lo_client_to_automation.transacao_valor_maximo = ao_transaction.in_valor_maximo;
        //Criar um valor para controle interno.
        lo_client_to_automation.transacao_codigo_vspague = lo_client_to_automation.transacao_codigo_dalbetor = ao_transaction.in_sequencial;
        lo_client_to_automation.sequencial = ao_transaction.in_sequencial_client;
        lo_client_to_automation.transacao_valor_saque = ao_transaction.in_valor_saque;
        lo_client_to_automation.transacao_valor_taxa_embarque = ao_transaction.in_taxa_embarque;
        lo_client_to_automation.transacao_valor_taxa_servico = ao_transaction.in_taxa_servico;

        if (ao_transaction.TransacaoCartaoGet() != null) {
          // When the card number's text form is missing, it is restored on the transaction itself
          // from the byte form.
          ao_transaction.TransacaoCartaoGet().is_cartao_numero = (ao_transaction.TransacaoCartaoGet().is_cartao_numero != null ? ao_transaction.TransacaoCartaoGet().is_cartao_numero : (ao_transaction.TransacaoCartaoGet().ih_cartao_numero != null ? new String(ao_transaction.TransacaoCartaoGet().ih_cartao_numero) : ao_transaction.TransacaoCartaoGet().is_cartao_numero));
          // Numbers of ten or more digits are masked: the first six digits, a '*' filler of length
          // minus ten from VeSString.Align, then the last four. Sixteen digits therefore give 6 +
          // 6 + 4 characters. Shorter numbers are not sent at all.
          lo_client_to_automation.transacao_cartao_numero = (ao_transaction.TransacaoCartaoGet().is_cartao_numero != null && ao_transaction.TransacaoCartaoGet().is_cartao_numero.length() >= 10 ? new StringBuilder(ao_transaction.TransacaoCartaoGet().is_cartao_numero.substring(0, 6)).append(VeSString.Align("", (ao_transaction.TransacaoCartaoGet().is_cartao_numero.length() - 10), 3, "*")).append(ao_transaction.TransacaoCartaoGet().is_cartao_numero.substring(ao_transaction.TransacaoCartaoGet().is_cartao_numero.length() - 4)).toString() : null);
          lo_client_to_automation.transacao_administradora = ao_transaction.TransacaoCartaoGet().is_administradora;
          lo_client_to_automation.codigo_bandeira = ao_transaction.TransacaoCartaoGet().codigoBandeira;
          if (ao_transaction.TransacaoCartaoGet().is_tipo != null) {
            lo_client_to_automation.transacao_tipo_cartao = VeSString.AcentoTirar(ao_transaction.TransacaoCartaoGet().is_tipo);
          }
        }
        else if (ao_transaction.TransacaoTelefoneGet() != null) {
          lo_client_to_automation.transacao_administradora = ao_transaction.TransacaoTelefoneGet().is_telefone_operadora;
          lo_client_to_automation.transacao_telefone_ddd = ao_transaction.TransacaoTelefoneGet().is_telefone_ddd;
          lo_client_to_automation.transacao_telefone_numero = ao_transaction.TransacaoTelefoneGet().is_telefone_numero;
        }
        
        // Account payments report the bank, falling back to the network, together with the due
        // date of the last account part.
        if (ao_transaction.TransacaoContaUltimoGet() != null) {
          lo_client_to_automation.transacao_codigo_barras = ao_transaction.TransacaoContaUltimoGet().is_codigo_barra;
          lo_client_to_automation.transacao_banco = (ao_transaction.TransacaoContaUltimoGet().is_banco != null ? ao_transaction.TransacaoContaUltimoGet().is_banco : ao_transaction.is_rede);
          lo_client_to_automation.transacao_valor = ao_transaction.in_valor;
          lo_client_to_automation.transacao_vencimento = ao_transaction.TransacaoContaUltimoGet().id_vencimento_data;
        }
        
        if (ao_transaction.getTransacaoSplitPagamento() != null) {
          lo_client_to_automation.transacao_vendedor_identificador_pagamento = ao_transaction.getTransacaoSplitPagamento().getIdentificadorPagamento();
          lo_client_to_automation.transacao_vendedor_identificador_transacao = ao_transaction.getTransacaoSplitPagamento().getIdentificadorTransacao();
        }
                
        TransacaoCieloComprovanteFormatar(ao_transaction);
        lo_client_to_automation.transacao_comprovante_1via = ao_transaction.is_comprovante_primeira_via;
        lo_client_to_automation.transacao_comprovante_2via = ao_transaction.is_comprovante_segunda_via;
        lo_client_to_automation.transacao_comprovante_resumido = ao_transaction.is_comprovante_resumido;
        
        // Non-OK codes give RETURN_CODE_ERROR_INDEFINED. OK codes give NOT_CONFIRMATION for types
        // that need no confirmation (client activation, reprint, general statement) and
        // CONFIRMATION for the rest, which the application must then confirm or undo with the same
        // sequence.
        lo_client_to_automation.retorno = (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) == false ? DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED : (this.TipoTransacaoNaoPrecisaConfirmacaoGet(ao_transaction) ? DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION : DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION));
        lo_client_to_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;

        // The operator-facing text takes priority. Otherwise the message is "<code> - <problem>";
        // with neither available, only an alert is logged and no message is set.
        if(ao_transaction.is_resposta_video != null && ao_transaction.is_resposta_video.isEmpty() == false) {
          lo_client_to_automation.mensagem = new String[] {ao_transaction.is_resposta_video};
        }
        else {
          if (ao_transaction.io_problem != null) {
            lo_client_to_automation.mensagem = new String[] {new StringBuilder(ao_transaction.is_resposta).append(" - ").append(VeSException.MessageGet(ao_transaction.io_problem)).toString()};
          }
          else {
            LOGGER.error(new StringBuilder("Alerta: Transação (").append(ao_transaction.is_tipo).append(") com codigo de resposta ").append(ao_transaction.is_resposta).append(" sem informações a serem apresentadas.").toString());
          }          
        }
      }
    }
    else if (ao_transaction.io_problem != null) {
      lo_client_to_automation.sequencial = (ao_transaction.in_sequencial_client != null ? ao_transaction.in_sequencial_client : lo_client_to_automation.sequencial);
      // In client mode 2, the message is the display text, the problem's message with line breaks
      // flattened, its cause, or the problem itself, in that order of preference. It counts as an
      // operator cancel when it contains network message 79, and otherwise as a client-to-server
      // error.
      if(this.io_transaction_manager.io_client.in_mode == 2) {
        lo_client_to_automation.mensagem = (ao_transaction.is_resposta_video != null && ao_transaction.is_resposta_video.isEmpty() == false ? 
                                    new String[] {ao_transaction.is_resposta_video} :
                                    (ao_transaction.io_problem.getMessage() != null ? new String[] {ao_transaction.io_problem.getMessage().replace("\n", " ")} : (ao_transaction.io_problem.getCause() != null ? new String[] {new StringBuilder().append(ao_transaction.io_problem.getCause()).toString()} : new String[] {new StringBuilder().append(ao_transaction.io_problem).toString()})));
        lo_client_to_automation.retorno = (lo_client_to_automation.mensagem != null && lo_client_to_automation.mensagem.length > 0 && lo_client_to_automation.mensagem[0].contains(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(79), true)) ? DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL : DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER);        
      }
      else {
        lo_client_to_automation.retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        lo_client_to_automation.mensagem = new String[] {ao_transaction.is_resposta_video != null && ao_transaction.is_resposta_video.isEmpty() == false ? ao_transaction.is_resposta_video : (ao_transaction.io_problem.getMessage() != null ? VeSException.MessageGet(ao_transaction.io_problem) : "ERRO TRANS. TENTE NOVAMENTE")};
      }
    }
    // "0" for any OK code; otherwise the code itself, or "78" when there is none.
    lo_client_to_automation.transacao_resposta = (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(ao_transaction.is_resposta) ? "0" : (ao_transaction.is_resposta != null ? ao_transaction.is_resposta : "78"));
    return (lo_client_to_automation);
  }
  
  /**
   * For TRANSACAO_REDE_CIELO transactions, when COMPROVANTE_NULO is true, the two copy labels are
   * removed from both receipt copies.
   */
  private final void TransacaoCieloComprovanteFormatar(DalbeTorTransacao ao_transacao) {
    if (DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(ao_transacao.is_rede) && DalbeTorClient.COMPROVANTE_NULO != null && DalbeTorClient.COMPROVANTE_NULO == true) {
      if (ao_transacao.is_comprovante_primeira_via != null) {
        ao_transacao.is_comprovante_primeira_via = VeSString.Replace(ao_transacao.is_comprovante_primeira_via, "1a VIA-CLIENTE", "");
        ao_transacao.is_comprovante_primeira_via = VeSString.Replace(ao_transacao.is_comprovante_primeira_via, "2a VIA-ESTABELECIMENTO", "");
      }
      if (ao_transacao.is_comprovante_segunda_via != null) {
        ao_transacao.is_comprovante_segunda_via = VeSString.Replace(ao_transacao.is_comprovante_segunda_via, "1a VIA-CLIENTE", "");
        ao_transacao.is_comprovante_segunda_via = VeSString.Replace(ao_transacao.is_comprovante_segunda_via, "2a VIA-ESTABELECIMENTO", "");
      }
    }
  }  

    private final boolean TipoTransacaoNaoPrecisaConfirmacaoGet(DalbeTorTransacao ao_transaction)
    {
        if(!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR.equals(ao_transaction.is_tipo) &&
           !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(ao_transaction.is_tipo) &&
           !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(ao_transaction.is_tipo))
            return false;
        return true;
    }

    /**
     * Interface entry for a finished transaction. It sends the reply that
     * TransacaoRespostaVerificar builds from the transaction.
     */
    @Override
    public void Send(DalbeTorTransacao ao_transaction) throws VBIFile.VBIFileInputOutputException, VBIFile.VBIFileFileNotFoundException
    {
        this.Send(null,null,false,ao_transaction);
    }

    /**
     * Sends the pending-administration result under the sequence stored for it. servico and
     * transacao are set only when the code is not the operator-cancel constant, and the message is
     * added only when one is given.
     */
    public final void AdministracaoPendentePacoteConfirmacaoEnviar(VeSInteger an_retorno, String as_mensagem)
    {
        DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation();

        if(an_retorno != DalbeTorClientUtil.RETURN_CODE_ERROR_OPERATOR_CANCEL)
        {
            lo_automation.servico = DalbeTorClientUtil.SERVICO_CLIENT_EXECUTAR;
            lo_automation.transacao = new String[]{DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE};
        }

        lo_automation.retorno = an_retorno;
        lo_automation.sequencial = in_sequencial_administracao_pendente;

        if(as_mensagem != null)
            lo_automation.mensagem = new String[]{as_mensagem};

        this.Send(lo_automation,null,false,null);
    }

    protected final String[] getTiposPagamentos()
    {
        return io_transaction_manager.DatastoreGet().getTiposPagamentos();
    }

    /**
     * Collects every transaction type that has flows in some store bitmap of some configuration
     * parameter. The TreeSet removes duplicates and sorts the types by name.
     */
    protected final String[] TransacoesHabilitadasRetornar()
    {
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        int ln_parametro;
        int ln_mapa_bits;
        Set<String> lo_st_transacos = new TreeSet<String>();
        for(ln_parametro=0; ln_parametro<lo_cfg_data.io_cfg_parametro.length; ln_parametro++)
            for(ln_mapa_bits=0; ln_mapa_bits<lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits.length; ln_mapa_bits++)
                if(lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].io_fluxos!=null &&
                   lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].io_fluxos.length>0 &&
                   lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].is_tipo_transacao!=null)
                    lo_st_transacos.add(lo_cfg_data.io_cfg_parametro[ln_parametro].io_valor_loja_bits[ln_mapa_bits].is_tipo_transacao);

        return lo_st_transacos.toArray(new String[lo_st_transacos.size()]);
    }

    /**
     * Builds one ';'-separated fee line per reconciliation entry, writing an empty field for each
     * null value. For example, percent 2.5, network R1, no bank, card type Credito and everything
     * else null gives "2.5;R1;;Credito;;;", and the trailing ';' is cut to leave
     * "2.5;R1;;Credito;;".
     */
    private String[] TransacaoTaxaRetornar()
    {
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        String[] ls_taxas = null;

        // With no reconciliation entries the result is null, not an empty array.
        if(lo_cfg_data.io_cfg_conciliacao!=null && lo_cfg_data.io_cfg_conciliacao.length>0)
        {
            ls_taxas = new String[lo_cfg_data.io_cfg_conciliacao.length];
            for (int ln_index_taxa=0; ln_index_taxa<lo_cfg_data.io_cfg_conciliacao.length;ln_index_taxa++)
            {
              ls_taxas[ln_index_taxa] = lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_taxa_percentual!=null?
                                        lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_taxa_percentual.toString():"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_rede!=null?
                                     lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_rede:"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_banco!=null?
                                         lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_banco.toString():"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_tipo_cartao!=null?
                                         lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_tipo_cartao:"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_administrador!=null?
                                     lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_administrador:"";
              ls_taxas[ln_index_taxa] += ";";
              // À vista adds only the payment form. Other forms add the payment form, financed and
              // the installment count. Without a payment form, none of these fields appear.
              if(lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento!=null)
              {
                if(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA.equals(lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento))
                {
                  ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento!=null?
                                             lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento:"";
                  ls_taxas[ln_index_taxa] += ";";
                }
                else
                {
                  ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento!=null?
                                             lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_pagamento:"";
                  ls_taxas[ln_index_taxa] += ";";
                  ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_financiado!=null?
                                         lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_financiado:"";
                  ls_taxas[ln_index_taxa] += ";";
                  ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_parcela!=null?
                                             lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].in_parcela.toString():"";
                  ls_taxas[ln_index_taxa] += ";";
                }
              }
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_produto!=null?
                                       lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_produto:"";
              ls_taxas[ln_index_taxa] += ";";
              ls_taxas[ln_index_taxa] += lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_concessionaria!=null?
                                         lo_cfg_data.io_cfg_conciliacao[ln_index_taxa].is_concessionaria:"";

              // Only one trailing ';' is removed, so empty fields before it remain.
              if(ls_taxas[ln_index_taxa].endsWith(";"))
                ls_taxas[ln_index_taxa] = ls_taxas[ln_index_taxa].substring(0,ls_taxas[ln_index_taxa].length()-1);
            }
        }
        return ls_taxas;
    }

    /**
     * For each network index from RedeIndexGet, walks the network's parameters until the first one
     * without a product. Telephone products feed the operator table and all others feed the
     * product list. Products are sorted and deduplicated by the TreeSet and then accent-stripped.
     */
    private final void ParametrosHabilitadosProcessar(DalbeTorClientToAutomation ao_automation)
    {
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        int[] ln_redes = io_transaction_manager.io_datastore.RedeIndexGet();
        int ln_rede_index, ln_parametro;
        String ls_produto;
        Set<String> lo_st_produtos = new TreeSet<String>();
        Map<String, String> lo_hmp_tabela_recarga = new HashMap<String, String>();

        for(ln_rede_index=0; ln_rede_index<ln_redes.length; ln_rede_index++)
        {
            ls_produto = null;
            for(ln_parametro = 0;
                ln_parametro < lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_parametro.length &&
                  ((ls_produto = lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_parametro[ln_parametro].is_produto) != null);
                ln_parametro++)
            {
                if(ls_produto.equalsIgnoreCase(DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_TELEFONE))
                {
                    try
                    {
                        // A parameter whose XML cannot be read is logged and skipped; the other
                        // parameters are still processed.
                        OperadorasMontar(lo_hmp_tabela_recarga,lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_parametro[ln_parametro].XmlGet());
                    }
                    catch (VBIXmlException ex)
                    {
                        LOGGER.error("Erro ao mostrar a lista de operadoras: ",ex);
                    }
                }
                else
                {
                    //Produtos de redes diferentes da Cielo recebem o nome da rede como sufixo
                    lo_st_produtos.add(DalbeTorClientUtil.TRANSACAO_REDE_CIELO.equals(lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_rede.is_rede)?ls_produto:(ls_produto + "-" + lo_cfg_data.io_cfg_parametro[ln_redes[ln_rede_index]].io_valor_loja_rede.is_rede));
                }
            }
        }
        ao_automation.transacao_produto = VeSString.Split(VeSString.AcentoTirar(VeSUtil.ArrayToString(lo_st_produtos.toArray(),",").toString()),",");
        ao_automation.transacao_operadora = OperadorasRetornar(lo_hmp_tabela_recarga);
    }

    /**
     * Adds one operator line to the table when the parameter has a store, a shop, a concessionaire
     * and recharge values. The first entry for a concessionaire is "name;areas;values", and each
     * later entry appends ";areas;values". Values are the minimum when minimum equals maximum and
     * "min-max" otherwise, joined by commas with decimal commas turned into dots. For example,
     * areas 11 and 21 with values 10/10 and 15/50 give "Op;11,21;10,15-50" when the amounts format
     * as whole numbers.
     */
    private void OperadorasMontar(Map<String, String> lo_hmp_tabela_recarga, String as_xml_parametro) throws VBIXmlException
    {
        DalbeTorValorLojaParametroConfiguracao lo_xml_parametro = new DalbeTorValorLojaParametroConfiguracao(as_xml_parametro);
        String ls_tabela_recarga;

        if(lo_xml_parametro.is_estabelecimento!=null &&
           lo_xml_parametro.is_loja!=null &&
           lo_xml_parametro.is_concessionaria!=null &&
           lo_xml_parametro.io_telefone_valores!=null &&
           lo_xml_parametro.io_telefone_valores.length > 0)
        {
            ls_tabela_recarga = lo_hmp_tabela_recarga.get(lo_xml_parametro.is_concessionaria);
            lo_hmp_tabela_recarga.put(lo_xml_parametro.is_concessionaria,
                                      ls_tabela_recarga==null?lo_xml_parametro.is_concessionaria + ";" +
                                                              (lo_xml_parametro.in_telefone_codigo_area==null?"":VeSUtil.ArrayToString(lo_xml_parametro.in_telefone_codigo_area,",")) + ";":
                                                              ls_tabela_recarga + ";" +
                                                              (lo_xml_parametro.in_telefone_codigo_area==null?"":VeSUtil.ArrayToString(lo_xml_parametro.in_telefone_codigo_area,",")) + ";");

            String ls_valores = "";
            for (int ln_2 = 0; ln_2 < lo_xml_parametro.io_telefone_valores.length; ln_2++)
              ls_valores = ls_valores + ((lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_min.compareTo(lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_max)==0?
                           lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_min.format("#########.##"):
                           lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_min.format("#########.##") + "-" +
                           lo_xml_parametro.io_telefone_valores[ln_2].io_telefone_recarga_valor_max.format("#########.##")).replace(",",".") +
                           (ln_2 < (lo_xml_parametro.io_telefone_valores.length - 1) ?",":""));

            lo_hmp_tabela_recarga.put(lo_xml_parametro.is_concessionaria,lo_hmp_tabela_recarga.get(lo_xml_parametro.is_concessionaria) + ls_valores);
        }
    }

    /**
     * Returns one line per operator, in the map's key order, or null when there are none.
     */
    private String[] OperadorasRetornar(Map<String, String> lo_hmp_tabela_recarga)
    {
        ArrayList<String> lo_arl_tabela = new ArrayList<String>();
        int ln_tabela_index;
        String ls_operadora;

        for(ln_tabela_index=0; ln_tabela_index<lo_hmp_tabela_recarga.size(); ln_tabela_index++)
        {
            ls_operadora = lo_hmp_tabela_recarga.keySet().toArray()[ln_tabela_index].toString();
            lo_arl_tabela.add(lo_hmp_tabela_recarga.get(ls_operadora));
        }
        return lo_arl_tabela.size()==0?null:lo_arl_tabela.toArray(new String[lo_arl_tabela.size()]);
    }

    /**
     * A packet counts as a collect reply when it has either collect tag.
     */
    protected final boolean ColetaCampoVerificar(DalbeTorClientToAutomation ao_automation)
    {
        if( ao_automation.automacao_coleta_sequencial == null &&
            ao_automation.automacao_coleta_retorno == null )
            return false;

        return true;
    }

    /**
     * Mostrar, coletar and perguntar are the pinpad services. RespostaAplicacaoComercialConsistir
     * skips its checks for them, and AutomationSend keeps the reply gate open after sending one.
     */
    protected final boolean ServicoPinpad(DalbeTorClientToAutomation ao_automation)
    {
        if( !(DalbeTorClientUtil.SERVICO_CLIENT_MOSTRAR.equalsIgnoreCase(ao_automation.servico) ||
              DalbeTorClientUtil.SERVICO_CLIENT_COLETAR.equalsIgnoreCase(ao_automation.servico) ||
              DalbeTorClientUtil.SERVICO_CLIENT_PERGUNTAR.equalsIgnoreCase(ao_automation.servico)) )
            return false;
        return true;
    }

    /**
     * Validates the reply to a collect packet, taken from the received list; the caller's Send has
     * already waited for it. A missing reply is replaced by an INDEFINED one for the expected
     * sequence, so it ends as "cancelada pela Aplicação Comercial". Unless the reply is a pinpad
     * service, the checks run in this order: sequence present, equal to the one sent, retorno
     * present, not INDEFINED, equal to the expected one. Each failing check throws
     * DalbeTorClientException; if sequence 3 was sent, a reply with sequence 2 fails whatever its
     * retorno.
     */
    public DalbeTorClientToAutomation RespostaAplicacaoComercialConsistir(VeSInteger an_sequencial_enviado, VeSInteger an_retorno_esperado) throws DalbeTorClientException
    {
        DalbeTorClientToAutomation ao_automation = null;

        try
        {
            ao_automation = receiveNotify().get();
        }
        catch (Throwable ex)
        {
            LOGGER.error("erro na leitura dos dados recebidos",ex);
        }

        if (ao_automation == null)
        {
            //Se houve erro então cria o bloco de retorno para que seja executado o bloco abaixo
            ao_automation = new DalbeTorClientToAutomation();
            ao_automation.automacao_coleta_sequencial = an_sequencial_enviado;
            ao_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
        }
        if(!ServicoPinpad(ao_automation))
        {
          if(ao_automation.automacao_coleta_sequencial==null)
              throw new DalbeTorClientException("Transação cancelada: Sequencial não recebido");
          if(ao_automation.automacao_coleta_sequencial.compareTo(an_sequencial_enviado)!=0)
              throw new DalbeTorClientException("Transação cancelada: Sequencial recebido ("+ao_automation.automacao_coleta_sequencial+") diferente do esperado ("+an_sequencial_enviado+")");
          if(ao_automation.automacao_coleta_retorno==null)
              throw new DalbeTorClientException("Transação cancelada: Retorno não recebido");
          if(ao_automation.automacao_coleta_retorno.compareTo(DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED)==0)
              throw new DalbeTorClientException("Transação cancelada pela Aplicação Comercial");
          if(ao_automation.automacao_coleta_retorno.compareTo(an_retorno_esperado)!=0)
              throw new DalbeTorClientException("Transação cancelada: Retorno recebido ("+ao_automation.automacao_coleta_retorno+") diferente do esperado ("+an_retorno_esperado+")");
        }

        return ao_automation;
    }

    /**
     * Non-blocking check for an application reply while the card number is being read. No reply
     * yields a synthetic RETURN_CODE_SUCESS_CONFIRMATION carrying the current collect counter, and
     * a read failure yields NOT_CONFIRMATION. Real replies are normalised below; complete ones are
     * returned unchanged.
     */
    public final DalbeTorClientToAutomation RetornoCartaoNumeroConsistir() {
        DalbeTorClientToAutomation lo_automation = null;

        try {
            // Waits at most 1 ms for a queued reply.
            lo_automation = receiveNotify().readGet();

            if (lo_automation == null) {
                lo_automation = new DalbeTorClientToAutomation();
                lo_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                lo_automation.automacao_coleta_sequencial = new VeSInteger(in_sequencial_incrementar);
            }
        } catch (Throwable e) {
            LOGGER.error("ocorreu uma falha no processamento do dados recebido", e);

            lo_automation = new DalbeTorClientToAutomation();
            lo_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
            lo_automation.automacao_coleta_sequencial = new VeSInteger(in_sequencial_incrementar);
        }

        final boolean lb_pp_close = false;
        // A positive sequence without retorno, or a positive retorno without a sequence, becomes
        // retorno 9 with an explanation. A reply with neither becomes retorno 8 with the timeout
        // text. The synthetic replies above always have both tags, so they pass through untouched.
        if ((lo_automation.automacao_coleta_sequencial != null && lo_automation.automacao_coleta_sequencial.longValue() > 0)
                && lo_automation.automacao_coleta_retorno == null) {
            lo_automation.automacao_coleta_retorno = new VeSInteger(9L);
            lo_automation.automacao_coleta_mensagem = new String[]{"Transação cancelada: Retorno não encontrado"};
        }
        else if (lo_automation.automacao_coleta_retorno != null && lo_automation.automacao_coleta_retorno.longValue() > 0
                && lo_automation.automacao_coleta_sequencial == null) {
            lo_automation.automacao_coleta_retorno = new VeSInteger(9L);
            lo_automation.automacao_coleta_mensagem = new String[]{"Transação cancelada: Sequencial inexistente"};
        }
        // erro de timeout
        else if (lo_automation.automacao_coleta_sequencial == null && lo_automation.automacao_coleta_retorno == null) {
            lo_automation.automacao_coleta_retorno = new VeSInteger(8L);
            lo_automation.automacao_coleta_mensagem = new String[]{"Transação cancelada: Estouro de tempo por uma resposta excedido"};
        }

        return lo_automation;
    }

    public final void setException(final boolean ab_exception) {
    }

    /**
     * True only when a pinpad object exists and reports itself connected.
     */
    private final boolean PinpadEmUsoVerificar() {
        if (io_transaction_manager.io_client.PinpadGet() != null && io_transaction_manager.io_client.PinpadGet().Connected()) {
            return true;
        }

        return false;
    }

    protected void PinpadClose() {
        // Closes the pinpad off the calling thread through a VBIThread. If a card is still
        // inserted (client mode 3 only, see IsThereCardToRemove), the gate is open and the last
        // packet was a collect reply, the application is first asked to show "RETIRE O CARTAO". A
        // pinpad collection in progress is aborted before PP_Close, and close errors are logged
        // with the transaction id.
        new VBIThread(this.getClass().getSimpleName() + ".PinpadClose-" + transactionId, true, false, true, false, new Runnable() {
            @Override
            public void run() {
                DalbeTorPinpad lo_pinpad = io_transaction_manager.io_client.PinpadGet();

                if (lo_pinpad != null && lo_pinpad.Connected()) {
                    if (IsThereCardToRemove() && ib_responder_aplicacao_comercial && isFieldDataCollection) {
                        DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation("");
                        lo_automation.automacao_coleta_retorno = VeSInteger.ZERO;
                        lo_automation.automacao_coleta_mensagem = new String[]{"RETIRE O CARTAO"};
                        Send(lo_automation, null, true, null);
                    }

                    try {
                        if (isColetaPinpad) {
                            lo_pinpad.PP_Abort();
                        }

                        lo_pinpad.PP_Close();
                    } catch (Exception e) {
                        LOGGER.error("Problemas ao fechar a comunicação com o PIN-Pad-" + transactionId, e);
                    }
                }
            }
        });
    }

    /**
     * True only in client mode 3, with a connected pinpad that reports a card to remove.
     */
    public final boolean IsThereCardToRemove() {
        final boolean lb_remove_card = io_transaction_manager.io_client.PinpadGet() != null
                && io_transaction_manager.io_client.PinpadGet().Connected()
                && io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar() && io_transaction_manager != null
                && io_transaction_manager.io_client.in_mode == 3;

        return lb_remove_card;
    }

    /**
     * Writes a reply if the gate allows it. Before a collect packet, replies still queued from an
     * earlier exchange are drained and logged, so the coming wait sees only the answer to this
     * packet. After a write the gate stays open only for pinpad services; finally opens it again
     * for NOT_CONFIRMATION collect packets, even when the write fails.
     */
    protected void AutomationSend(DalbeTorClientToAutomation ao_automation) throws VeSComm.VeSCommException {
        try {
            if (this.ColetaCampoVerificar(ao_automation)) {
                try {
                    DalbeTorClientToAutomation automationAux;
                    // readGet waits at most 1 ms per item, so draining ends as soon as the queue
                    // is empty.
                    while ((automationAux = receiveNotify().readGet()) != null) {
                        String bufferFormatado = DalbeTorClientToAutomationParser.parse(automationAux).toString();
                        LOGGER.warn("encontrada mensagem nao processada na fila {}", bufferFormatado);
                    }
                } catch (InterruptedException ex) {
                }
            }

            String ls_buffer = ao_automation.toString();

            // While the gate is closed the packet is silently dropped, which keeps a request from
            // being answered twice.
            if (this.ib_responder_aplicacao_comercial) {
                this.ib_responder_aplicacao_comercial = this.ServicoPinpad(ao_automation);
                this.Send(ls_buffer);
            }
        } finally {
            if (ao_automation.automacao_coleta_retorno != null
                    && ao_automation.automacao_coleta_retorno.compareTo(DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION) == 0) {
                this.ib_responder_aplicacao_comercial = true;
            }
        }
    }

    /**
     * Low-level write. It applies replaceVBIDestaxa, appends the SEQUENCE_FINAL characters, strips
     * accents and converts to bytes with the platform default charset. The trace records the text
     * as given, not as transformed.
     */
    protected void Send(String as_buffer) throws VeSComm.VBICommDisconnectedException, VeSComm.VeSCommNotConnectedException {
        String ls_buffer = replaceVBIDestaxa(as_buffer) + "\r\n\t\t\r\n\t\t\t\r\n\t\t\r\n\t";
        byte[] lh_buffer = VeSString.AcentoTirar(ls_buffer).getBytes();

        // When the link is down, nothing is sent and nothing is traced.
        if (io_communication.Connected()) {
            io_communication.Send(lh_buffer);

            this.TraceAutomacao(DirecaoIntegracao.ENVIA, as_buffer);
        }
    }

    /**
     * Rewrites each occurrence of the first literal in outgoing text to the second one; null
     * passes through unchanged.
     */
    protected static String replaceVBIDestaxa(String message) {
        if (message != null && message.contains("VBI")) {
            return message.replace("VBI", "Destaxa");
        }
        return message;
    }

    /**
     * Tears down the interaction: wakes waiters on the receive thread, interrupts it if it is
     * still running, disconnects the link and runs Object.finalize. run() calls this when its loop
     * ends, and the interrupt check skips a second interrupt in that case. The InstanceCallback is
     * called from finally, so it runs even when an earlier step fails.
     */
    @Override
    public void Finalize() {
        try {
            this.ThreadReceiveNotify();

            if (io_thd_receive != null && !io_thd_receive.Interrupted()) {
                io_thd_receive.Interrupt(null);
            }

            if (io_communication != null) {
                io_communication.DisconnectAll();
            }

            super.finalize();
        } catch (Throwable ex1) {
            LOGGER.error("Falha na execução do método Finalize(). Detalhes.: " + VeSException.StackGet(ex1));
        } finally {
            if (instanceCallback != null) {
                instanceCallback.callback();
            }
        }
    }

    /**
     * Reports the type the application asked for. Normally this is the manager's current
     * transaction type, but the two boleto aliases accepted by ServicoExecutar are returned as
     * received; the cancel alias is compared accent-stripped and the payment alias as is.
     */
    @Override
    public final String TransacaoRequisitadaSet() {
        String ls_transaction_automation = io_transaction_manager.TransactionGet().is_tipo;

        if (is_automation_transaction != null && ("Conta Boleto Pagar".equals(is_automation_transaction) || ("Administracao Boleto Cancelar".equals(VeSString.AcentoTirar(is_automation_transaction))))) {
            ls_transaction_automation = is_automation_transaction;
        }

        return ls_transaction_automation;
    }

    @Override
    public void Request(DalbeTorTransacao ao_transacao) {
    }

    @Override
    public void update(Observable ao_observable, Object ao_object) {

    }

    /**
     * null stays null, meaning no wait; 0 becomes 120000; any other value is kept, so 5000 stays
     * 5000.
     */
    private Integer getTimeOutPadrao(Integer timeout) {
        Integer retornoTimeout = null;

        if (timeout != null) {
            final int ln_timeout_padrao = 120000;
            retornoTimeout = timeout == 0 ? ln_timeout_padrao : timeout;
        }

        return retornoTimeout;
    }

    /**
     * Sends a collect-style result. When the transaction succeeded and a card is still in the
     * pinpad, the application is first asked to show "RETIRE O CARTAO" (5000 ms, timeout not
     * reported, answer checked with failures ignored) and the pinpad is told to wait for the
     * card's removal. Then the given packet is sent with the given timeout and transaction.
     */
    @Override
    public void sendRespostaVideo(DalbeTorClientToAutomation dalbeTorClientToAutomation, Integer timeout, Throwable exception, DalbeTorTransacao transaction, boolean transacaoStatus) {
        if (io_transaction_manager.io_client.PinpadGet() != null && io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar()
                && transacaoStatus) {
            try {
                final DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation();
                lo_automation.automacao_coleta_retorno = new VeSInteger(0L);
                lo_automation.automacao_coleta_mensagem = new String[]{"RETIRE O CARTAO"};

                try {
                    this.Send(lo_automation, Integer.valueOf(5000), true, null, true);
                    this.RespostaAplicacaoComercialConsistir(lo_automation.automacao_coleta_sequencial, lo_automation.automacao_coleta_retorno);
                } catch (Exception e1) {
                }

                io_transaction_manager.io_client.PinpadGet().PP_RemoveCard();
            } catch (Exception e) {
                LOGGER.warn("erro na execucao do retire do cartao", e);
            }
        }

        this.Send(dalbeTorClientToAutomation, timeout, true, transaction);
    }

    protected CollectAutomationNotify receiveNotify() {
        return receiveNotify;
    }

    /**
     * Two-stage mailbox between the receive thread and a sender waiting for a collect reply. add
     * puts a reply on a blocking queue. read moves at most one reply into a list, waiting up to
     * the timeout, or indefinitely for 0. get pops the oldest reply that was moved, or returns
     * null. A reply is therefore visible to get only after some read has taken it from the queue.
     */
    protected static class CollectAutomationNotify {

        private final LinkedBlockingQueue<DalbeTorClientToAutomation> receivedCollectAutomations = new LinkedBlockingQueue<>();
        private final List<DalbeTorClientToAutomation> receive = new ArrayList<>();

        /**
         * timeout must not be null, because intValue is called on it. 0 blocks until a reply
         * arrives; any other value waits that many milliseconds.
         */
        public void read(Integer timeout) throws InterruptedException {
            final DalbeTorClientToAutomation receive;
            if (timeout.intValue() == 0) {
                receive = receivedCollectAutomations.take();
            } else {
                receive = receivedCollectAutomations.poll(timeout.longValue(), TimeUnit.MILLISECONDS);
            }

            if (receive != null) {
                this.receive.add(receive);
            }
        }

        /**
         * Returns replies in the order read moved them, or null when none is waiting.
         */
        public DalbeTorClientToAutomation get() {
            if (receive.isEmpty()) {
                return null;
            }
            return receive.remove(0);
        }

        /**
         * Moves at most one reply, waiting 1 ms, and then returns the oldest moved reply.
         */
        public DalbeTorClientToAutomation readGet() throws InterruptedException {
            read(1);
            return get();
        }

        public void add(final DalbeTorClientToAutomation dalbeTorClientToAutomation) throws InterruptedException {
            receivedCollectAutomations.put(dalbeTorClientToAutomation);
        }

        /**
         * Clears both stages, so replies that were received but not yet read are lost as well.
         */
        public void reset() {
            receivedCollectAutomations.clear();
            receive.clear();
        }
    }

    /**
     * Runs one pinpad collection for a coletar request and sends its result. The outer
     * ServicoColetar method creates one per request on a worker thread, and its catch turns any
     * exception from execute into an error collect packet.
     */
    public static class ServicoColetar {
        DalbeTorClientAutomationInteraction dalbeTorClientAutomationInteraction;
        DalbeTorClientToAutomation dalbeTorClientToAutomation;
        DalbeTorClientTransactionManager dalbeTorClientTransactionManager;

        public ServicoColetar(DalbeTorClientAutomationInteraction dalbeTorClientAutomationInteraction,
                              DalbeTorClientToAutomation dalbeTorClientToAutomation,
                              DalbeTorClientTransactionManager dalbeTorClientTransactionManager) {
            this.dalbeTorClientAutomationInteraction = dalbeTorClientAutomationInteraction;
            this.dalbeTorClientToAutomation = dalbeTorClientToAutomation;
            this.dalbeTorClientTransactionManager = dalbeTorClientTransactionManager;
        }

        /**
         * Collects the value on the pinpad with isColetaPinpad set for the duration of the call,
         * then sends it. In the new format the result goes out as automacao_coleta_informacao with
         * NOT_CONFIRMATION. Otherwise it goes out as a coletar service reply carrying the last
         * request sequence. The collected text is returned in both cases.
         */
        public String execute() throws Exception {
            String ls_coleta_retorno;

            // Pinpads whose specification version starts with a character above '1' collect
            // through servicoColetar with digit limits and a timeout. Other pinpads go through the
            // ServicoColetar call, whose encrypted reply is decoded by servicoColetarDesmontar.
            if (dalbeTorClientTransactionManager.io_client.getPinpad().is_pinpad_especificacao_versao.charAt(0) > '1') {
                int ln_min_digitos = 0;
                int ln_max_digitos = 0;
                int ln_timeout = 60;
                // mensagem[0] has the form "prompt;min;max;timeout", and missing or empty parts
                // keep 0, 0 and 60. "CPF;11;11;30" gives 11, 11 and 30, while "CPF" alone gives 0,
                // 0 and 60. A non-numeric part throws NumberFormatException.
                final String[] ls_coleta_campo_partes = this.dalbeTorClientToAutomation.mensagem[0].split(";");

                if (ls_coleta_campo_partes.length > 1 && !ls_coleta_campo_partes[1].isEmpty()) {
                    ln_min_digitos = Integer.parseInt(ls_coleta_campo_partes[1]);
                }

                if (ls_coleta_campo_partes.length > 2 && !ls_coleta_campo_partes[2].isEmpty()) {
                    ln_max_digitos = Integer.parseInt(ls_coleta_campo_partes[2]);
                }

                if (ls_coleta_campo_partes.length > 3 && !ls_coleta_campo_partes[3].isEmpty()) {
                    ln_timeout = Integer.parseInt(ls_coleta_campo_partes[3]);
                }

                try {
                    this.dalbeTorClientAutomationInteraction.isColetaPinpad = true;
                    ls_coleta_retorno = dalbeTorClientTransactionManager.io_client.getPinpad()
                            .servicoColetar(ls_coleta_campo_partes[0], ln_min_digitos, ln_max_digitos, ln_timeout);
                } finally {
                    this.dalbeTorClientAutomationInteraction.isColetaPinpad = false;
                }
            } else {
                if (dalbeTorClientTransactionManager.io_client.getWorkingkeyCrypt() == null) {
                    // The cryptographic keys are loaded from the server only when no working key
                    // is present yet.
                    dalbeTorClientTransactionManager.io_client_to_server.carregarChavesCriptograficas();
                }

                try {
                    this.dalbeTorClientAutomationInteraction.isColetaPinpad = true;
                    // A random 16-digit number is built from the digits of VeSUtil.Random(0, 20).
                    // The pinpad uses it together with the working key, and
                    // servicoColetarDesmontar needs the same value to recover the data.
                    final String ls_card_number_formatted = Arrays.toString(VeSUtil.Random(0, 20)).replaceAll("[^0-9]", "").substring(0, 16);
                    final byte[] lh_coleta_retorno = dalbeTorClientTransactionManager.io_client.getPinpad()
                            .ServicoColetar(this.dalbeTorClientToAutomation.mensagem[0], ls_card_number_formatted, dalbeTorClientTransactionManager.io_client.getWorkingkeyCrypt());

                    ls_coleta_retorno = this.servicoColetarDesmontar(lh_coleta_retorno, ls_card_number_formatted);
                } finally {
                    this.dalbeTorClientAutomationInteraction.isColetaPinpad = false;
                }
            }

            if (this.dalbeTorClientAutomationInteraction.isServicoColetaNovoFormato) {
                DalbeTorClientToAutomation lo_coleta_mensagem = new DalbeTorClientToAutomation();
                lo_coleta_mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
                lo_coleta_mensagem.automacao_coleta_informacao = ls_coleta_retorno;
                this.dalbeTorClientAutomationInteraction.Send(lo_coleta_mensagem, null, true, null);
            } else {
                DalbeTorClientToAutomation lo_coleta_mensagem = new DalbeTorClientToAutomation();
                lo_coleta_mensagem.transacao_informacao = ls_coleta_retorno;
                lo_coleta_mensagem.sequencial = this.dalbeTorClientAutomationInteraction.in_sequencial_ultimo;
                lo_coleta_mensagem.servico = DalbeTorClientUtil.SERVICO_CLIENT_COLETAR;
                lo_coleta_mensagem.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
                this.dalbeTorClientAutomationInteraction.Send(lo_coleta_mensagem, null, false, null);
            }

            return ls_coleta_retorno;
        }

        /**
         * Recovers the collected text. The card number without its last digit, cut to its
         * rightmost 12 digits and left-padded with zeros to 16 hex digits, forms an 8-byte block.
         * The pinpad reply is TripleDES-ECB decrypted with the working key and XORed with that
         * block, and the first byte of the result says how many hex digits of data follow. For
         * example, 1234567890123456 gives block digits 0000456789012345, and a result starting
         * "041234" yields "1234".
         */
        private String servicoColetarDesmontar(byte[] receiveBuffer, String cardNumber) throws VBISecurityException, IllegalArgumentException {
            int ln_digitos;
            ln_digitos = cardNumber.length();
            ln_digitos -= 1;

            String card_number_final = cardNumber.substring(0, ln_digitos);

            if (ln_digitos > 12) {
                card_number_final = card_number_final.substring(ln_digitos - 12);
            }

            // Concatenating sixteen zeros and keeping the last sixteen characters left-pads the
            // digits to 16 hex characters.
            final byte[] lh_pan_id = VeSUtil.HexaToByte(("0000000000000000" + card_number_final)
                    .substring(card_number_final.length()));
            final byte[] lh_coleta_criptografado =
                    VBISecurity.TripleDESDecrypt(dalbeTorClientTransactionManager.io_client.getWorkingKey(), receiveBuffer, VBISecurity.CIPHER_MODE.ECB,
                            VBISecurity.PADDING.NoPadding);

            // aplica XOR do bloco decifrado com o bloco do numero do cartao
            for (ln_digitos = lh_coleta_criptografado.length - 1; ln_digitos >= 0; ln_digitos--) {
                lh_coleta_criptografado[ln_digitos] ^= lh_pan_id[ln_digitos];
            }

            String ls_coleta_criptografado = VeSUtil.ByteToHexa(lh_coleta_criptografado);
            // The length byte is read as hex: "04" means four hex digits follow, which are taken
            // from index 2 up to 2 plus that count.
            ls_coleta_criptografado = ls_coleta_criptografado.substring(2, Integer.parseInt(ls_coleta_criptografado.substring(0, 2), 16) + 2);

            return ls_coleta_criptografado;
        }
    }

    /**
     * Runs one pinpad question for a perguntar request and sends its answer. The outer
     * ServicoPerguntar method creates one per request on a worker thread, and exceptions thrown by
     * execute are only logged there.
     */
    public static class ServicoPerguntar {
        DalbeTorClientAutomationInteraction dalbeTorClientAutomationInteraction;
        DalbeTorClientToAutomation dalbeTorClientToAutomation;
        DalbeTorClientTransactionManager dalbeTorClientTransactionManager;

        public ServicoPerguntar(DalbeTorClientAutomationInteraction dalbeTorClientAutomationInteraction,
                                DalbeTorClientToAutomation dalbeTorClientToAutomation,
                                DalbeTorClientTransactionManager dalbeTorClientTransactionManager) {
            this.dalbeTorClientAutomationInteraction = dalbeTorClientAutomationInteraction;
            this.dalbeTorClientToAutomation = dalbeTorClientToAutomation;
            this.dalbeTorClientTransactionManager = dalbeTorClientTransactionManager;
        }

        /**
         * Asks the question on the pinpad with isColetaPinpad set for the duration of the call. In
         * the new format, a non-null answer goes back as automacao_coleta_informacao with
         * NOT_CONFIRMATION, and null as "Operação cancelada" with RETURN_CODE_ERROR_INDEFINED. In
         * the old format, a perguntar service reply carries the last request sequence, with
         * NOT_CONFIRMATION or INDEFINED depending on whether an answer came. The answer is
         * returned only in the new format, and null otherwise.
         */
        public Object execute() throws Exception {
            this.dalbeTorClientAutomationInteraction.isColetaPinpad = true;
            final Object lo_retorno;
            try {
                lo_retorno = this.dalbeTorClientTransactionManager.io_client.PinpadGet().ServicoPerguntar(this.dalbeTorClientToAutomation.mensagem[0]);
            } finally {
                this.dalbeTorClientAutomationInteraction.isColetaPinpad = false;
            }

            if (this.dalbeTorClientAutomationInteraction.isServicoColetaNovoFormato) {
                if (lo_retorno != null) {
                    DalbeTorClientToAutomation lo_mensagem = new DalbeTorClientToAutomation();
                    lo_mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
                    lo_mensagem.automacao_coleta_informacao = lo_retorno.toString();
                    this.dalbeTorClientAutomationInteraction.Send(lo_mensagem, null, true, null);
                } else {
                    DalbeTorClientToAutomation lo_mensagem = new DalbeTorClientToAutomation();
                    lo_mensagem.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
                    lo_mensagem.automacao_coleta_mensagem = new String[]{"Operação cancelada"};
                    this.dalbeTorClientAutomationInteraction.Send(lo_mensagem, null, true, null);
                }

                return lo_retorno;
            } else {
                DalbeTorClientToAutomation lo_coleta_mensagem = new DalbeTorClientToAutomation();
                lo_coleta_mensagem.retorno = (lo_retorno != null) ? DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION : DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED;
                lo_coleta_mensagem.transacao_informacao = lo_retorno != null ? lo_retorno.toString() : null;
                lo_coleta_mensagem.sequencial = dalbeTorClientAutomationInteraction.in_sequencial_ultimo;
                lo_coleta_mensagem.servico = DalbeTorClientUtil.SERVICO_CLIENT_PERGUNTAR;
                this.dalbeTorClientAutomationInteraction.Send(lo_coleta_mensagem, null, false, null);
            }

            return null;
        }
    }

}
