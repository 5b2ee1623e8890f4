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

public abstract class DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction, Runnable, Observer {
    protected static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientAutomationInteraction.class);

    protected boolean ib_responder_aplicacao_comercial;
    private VeSInteger in_sequencial_administracao_pendente = null;
    private final DalbeTorClientTransactionManager io_transaction_manager;
    protected DalbeTorTransacao io_transaction_receive;
    public final SortedMap<VeSInteger, DalbeTorTransacao> io_transaction_pendente = new TreeMap<>();
    private final SortedMap<VeSInteger, String> io_smp_return_message_error = new TreeMap<>();

    private VeSComm io_communication;
    private final InstanceCallback instanceCallback;
    protected final VBIThread io_thd_receive;
    protected int in_sequencial_incrementar;
    protected VeSInteger in_sequencial_ultimo;
    private boolean isFieldDataCollection;
    public String[] is_transacao_opcao;
    private String is_automacao_nome;
    private String is_automacao_nome_pinpad;
    private String is_automacao_versao;
    private String is_automation_transaction;

    public static final String SEQUENCE_FINAL = "\r\n\t\t\r\n\t\t\t\r\n\t\t\r\n\t";
    public static final String MENSAGEM_RETIRE_CARTAO = "RETIRE O CARTAO";
    public static final String MENSAGEM_TRANSACAO_CANCELADA = "Transação cancelada";
    public static final String MENSAGEM_TRANSACAO_CANCELADA_AC = "Transação cancelada pela Aplicação Comercial";
    public static final String MENSAGEM_INFORMACAO_INEXISTENTE = "Transação cancelada: Informação não recebida da Aplicação Comercial";
    public static final String MENSAGEM_DADOS_INVALIDOS = "Transação cancelada: Dados inválidos recebidos pela aplicação comercial";
    private static final String MENSAGEM_ERRO_SERVICO_EXECUTAR = "Transação cancelada: Problema ao desmontar o serviço executar recebido da aplicação comercial";
    private static final String MENSAGEM_SEQUENCIAL_CONFIRMACAO_INVALIDO = "Transação cancelada: Sequencial recebido não é de uma transação pendente";
    private final String MENSAGEM_ERRO_GENERICO;
    private static final String MENSAGEM_SEQUENCIAL_INVALIDO = "Sequencial invalido";
    public static final String TAG_INVALIDA = "<TAG_INVALIDA>";
    public static final String MENSAGEM_TAG_INVALIDA = "Tag <TAG_INVALIDA> inexistente ou seu conteudo é inválido";

    private VeSInteger in_parametro_atualizar;
    private final String transactionId;
    private final CollectAutomationNotify receiveNotify;
    private final LinkedBlockingQueue<DalbeTorClientToAutomation> receivedCollectAutomations;
    boolean isColetaPinpad;
    boolean isServicoColetaNovoFormato;
    private boolean lb_prende_mostragem;

    public DalbeTorClientAutomationInteraction(final DalbeTorClientTransactionManager ao_transaction_manager) throws Exception {
        this(ao_transaction_manager, null, null);
    }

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
        io_thd_receive = ThreadReceive();
        io_thd_receive.Start();
    }

    protected VeSComm getCommunication() {
        return io_communication;
    }

    public final DalbeTorClientTransactionManager TransactionManagerGet() {
        return io_transaction_manager;
    }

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

    public void Send(final DalbeTorClientToAutomation ao_automation, final Integer an_timeout, final boolean ab_collect, final DalbeTorTransacao ao_transaction) {
        Send(ao_automation, an_timeout, ab_collect, ao_transaction, false);
    }

    /**
     * @param ignoreSendTimeoutAutomacao quando verdadeiro, o tempo excedido ao aguardar a resposta da automação não é enviado a ela.
     */
    public void Send(DalbeTorClientToAutomation ao_automation, Integer an_timeout, final boolean ab_collect, final DalbeTorTransacao ao_transaction, final boolean ignoreSendTimeoutAutomacao) {
        try {
            if (ab_collect) {
                if (io_communication != null) {
                    // Return code 9 on a collect is the cancel path. The timeout is dropped so the
                    // cancel reply is sent without waiting for an answer, and the transaction
                    // response falls back to "78" when no response is set yet.
                    if (new VeSInteger(9).compareTo(ao_automation.automacao_coleta_retorno) == 0) {
                        an_timeout = null;

                        if (io_transaction_manager.io_wn_processar != null) {
                            io_transaction_manager.io_wn_processar.EstadoAtualSet(3);
                        }

                        if (io_transaction_manager.io_client.PinpadGet() != null) {
                            // The remove-card prompt is only sent when the pinpad still reports a
                            // card. Any failure here is logged and swallowed so that the cancel
                            // reply still goes out.
                            if (io_transaction_manager.io_client.PinpadGet().CartaoRemoverVerificar()){
                            	try{
                                    //avisa o client para retirar o cartao quando a automacao cancela a operacao no pinpad, e só executa esse metodo se o pinpad retornar que ainda tem cartao
                                    final DalbeTorClientToAutomation lo_automation = new DalbeTorClientToAutomation();
                                    lo_automation.automacao_coleta_retorno = new VeSInteger(0);
                                    lo_automation.automacao_coleta_mensagem = new String[] { MENSAGEM_RETIRE_CARTAO };

                                    try {
                                    	// This nested send passes ignoreSendTimeoutAutomacao as
                                    	// true, so if the prompt times out the automation is not
                                    	// sent a second timeout message. Errors from the prompt or
                                    	// its consistency check are ignored so that PP_RemoveCard
                                    	// still runs.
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
                    }else if(VeSInteger.ZERO.compareTo(ao_automation.automacao_coleta_retorno) == 0 && io_transaction_manager.io_wn_processar != null && io_transaction_manager.io_wn_processar.EstadoAtualGet() == 5){
                        if(io_transaction_manager.TransactionGet() != null)
                        {
                        	io_transaction_manager.TransactionGet().is_resposta = "078";
                        }
                        throw new RuntimeException(MENSAGEM_TRANSACAO_CANCELADA_AC);

                    }
                    // Every collect sent gets the next sequence number, starting at 1. Replies are
                    // matched against this number, so it must only grow.
                    ao_automation.automacao_coleta_sequencial = new VeSInteger(++in_sequencial_incrementar);
                    // The timeout is only advertised to the automation at 1000 ms or more, and it
                    // is sent in whole seconds. For example, 30000 ms is sent as "30".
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
                    if (an_timeout != null) {
                    	an_timeout = getTimeOutPadrao(an_timeout);
                        VBIDatetime ld_timeout = null;
                        // The deadline is only set for waits longer than 1000 ms. Waits of 1000 ms
                        // or less never count as timed out here, even if read returns without
                        // data.
                        if (an_timeout > 1000) {
                            ld_timeout = new VBIDatetime().Add(new VBIPeriod(0, 0, 0, an_timeout));
                        }
                        try{
                            receiveNotify().read(an_timeout);
                        } catch (InterruptedException e) {
                            LOGGER.error("servico de coleta de campo interrompido", e);
                        }
                        
                        // The timeout is judged by the clock, not by how read returned. An answer
                        // that arrives after the deadline is still treated as a timeout.
                        if (ld_timeout != null && new VBIDatetime().After(ld_timeout)) {
                            if(!ignoreSendTimeoutAutomacao) {
                                LOGGER.warn("Tempo excedido ao aguardar resposta da aplicação comercial (" + (an_timeout / 1000) + " segundos)");
                                ib_responder_aplicacao_comercial = true;
                                ao_automation.automacao_coleta_mensagem = new String[]{"Tempo excedido ao aguardar resposta da aplicação comercial (" + (an_timeout / 1000) + " segundos)"};
                                ao_automation.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_TIMEOUT;
                                Send(ao_automation.toString());
                            } else {
                                // Even when the timeout is not reported, the flag is still set so
                                // the pending state ends.
                                ib_responder_aplicacao_comercial = true;
                            }
                        }
                    }
                } 
            } else {
                // On the non-collect path, a transaction given here replaces ao_automation with
                // the response built from that transaction.
                if (ao_transaction != null) {
                    ao_automation = TransacaoRespostaVerificar(ao_transaction);
                }
                AutomationSend(ao_automation);
            }
        } catch (final VeSComm.VeSCommException ex) {
            LOGGER.error("Problema ao enviar o pacote para a aplicacao comercial", ex);
        }
    }

    DalbeTorClientToAutomation ClientToAutomationGet(final String as_keyword_value) {
        return new DalbeTorClientToAutomation(as_keyword_value);
    }

    private final VBIThread ThreadReceive() {
        // The thread name carries the class and the transaction id, so each transaction's receive
        // loop can be told apart in the logs.
        return new VBIThread(getClass().getSimpleName() + ".Receive-" + transactionId, false, false, true , false, this);
    }

    boolean threadReceiveAlive() {
        return !io_thd_receive.Interrupted();
    }

    @Override
    public void run() {
        final StringBuilder ls_buffer = new StringBuilder();
        int tentativaLeituraBuffer = 0;
        if (instanceCallback != null) {
            // Bytes that were read while the instance was being opened are put back at the start
            // of the buffer so the first message is not lost.
            final byte[] initialBuffer = instanceCallback.getReadTemporary();
            if (initialBuffer.length > 0) {
                ls_buffer.append(new String(initialBuffer));
                LOGGER.info("Reutilizando byte inicial lido quando aberta a instância: {}", ls_buffer);
            }
        }
        while (threadReceiveAlive()) {
            try {
                // A partial packet that is still waiting counts as one attempt per pass. After
                // more than 3 failed parse passes, the buffer is dropped.
                if(ls_buffer.length() > 0) tentativaLeituraBuffer++;
                VeSComm.VeSCommReceive lo_receive = io_communication.ReceiveAny(1000L);
                // With nothing received and nothing buffered, the loop just polls again after its
                // 1000 ms receive wait.
                if (lo_receive == null && ls_buffer.length() == 0) {
                    continue;
                }
                // A received packet with no bytes is treated as an error and goes to the retry
                // count in the catch below.
                if ((lo_receive != null && (lo_receive.ih_buffer == null || lo_receive.ih_buffer.length == 0))) {
                    throw new Throwable("Pacote vazio");
                }
                if(lo_receive != null) {
                    // New bytes are added to whatever is left from earlier passes, so a message
                    // split across reads can be parsed once it is complete.
                    ls_buffer.append(new String(lo_receive.ih_buffer));
                }
                Processing(ls_buffer.toString());
                // The buffer is cleared only after Processing succeeds. If parsing fails, the text
                // is kept so it can be joined with the next read.
                ls_buffer.delete(0, ls_buffer.length());
                tentativaLeituraBuffer = 0;
            } catch (final VeSComm.VBICommDisconnectedException | InterruptedException ex) {
                // A disconnect or interrupt stops the loop. Finalize then runs once the loop ends.
                io_thd_receive.Interrupt(null);
            } catch (final Throwable ex) {
                LOGGER.info("Tentativa {}", tentativaLeituraBuffer);
                // The commercial application gets an invalid-parameters reply only after repeated
                // failures. Until then the error is only logged and the bytes are kept.
                if(tentativaLeituraBuffer > 3){
                    tentativaLeituraBuffer = 0;
                    ls_buffer.delete(0, ls_buffer.length());
                    ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INDEFINED);
                }
            } finally {
                // This runs after every pass, whether it succeeded or failed, so the flag never
                // stays cleared.
                ib_responder_aplicacao_comercial = true;
            }
        }
        Finalize();
    }


	protected void Processing(final String as_buffer) throws Throwable {
        try {
            ib_responder_aplicacao_comercial = true;
            // One buffer can hold several messages separated by SEQUENCE_FINAL. Each one is traced
            // and sent on in the order it arrived.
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

}
