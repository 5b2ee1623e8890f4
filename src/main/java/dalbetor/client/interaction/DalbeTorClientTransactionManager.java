/*
 * Coordinates a payment terminal client's transactions from request to reply. TransactionRequest
 * receives a DalbeTorTransacao from a DalbeTorTransactionInteraction and picks a Runnable by its
 * is_tipo from the table that TipoTransacaoAdicionar fills. It runs that Runnable on a new worker
 * thread, which prepares the PIN-pad, opens the matching processing window and, when done, sends
 * the result back through AplicacaoTransacaoExecutar. Server calls go through io_client_to_server,
 * mostly invoked by method name through the progress window io_wn_progress, and the fields
 * io_transaction, in_state, io_datastore and the pending-transaction map carry state between these
 * steps. Calls made before Start find an empty type table and no progress window. The rest of the
 * class covers PIN-pad discovery, connection and EMV table load, key injection and statistics
 * transactions, operator authentication, receipt formatting and printing, and resolution of
 * pending transactions.
 */
package dalbetor.client.interaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;
import lib.device.DeviceProgressCallback;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.client.configuration.ConfigurationInstance;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoProcessar;
import dalbetor.client.graphic.transacao.lote.DalbeTorWindowLoteColetar;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.client.lib.graphic.window.VeSWindowResponse;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorTransacao;
import lib.graphic.window.VeSWindowAuthenticate;
import lib.type.VeSMethod;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoCancelamentoProcessar;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoCartaoConsultar;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoExtratoTransacao;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoPendenteProcessar;
import dalbetor.client.graphic.transacao.administracao.DalbeTorWindowAdministracaoReimpressaoProcessar;
import dalbetor.client.graphic.transacao.administracao.manutencao.cartao.DalbeTorWindowAdministracaoCartaoManutencao;
import dalbetor.client.graphic.transacao.administracao.manutencao.rede.DalbeTorWindowAdministracaoProcessar;
import dalbetor.client.graphic.transacao.cartao.V$PagueWindowTransacaoCartaoTrocarSenha;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowCartaoConfirmacaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowContaCartaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowRecarregarCartaoProcessar;
import dalbetor.client.graphic.transacao.cartao.DalbeTorWindowTransacaoCartaoConsultarSaldo;
import dalbetor.client.graphic.transacao.cheque.DalbeTorWindowTransacaoChequeProcessar;
import dalbetor.client.graphic.transacao.conta.boleto.VSPagueWindowBoletoGerarProcessar;
import dalbetor.client.graphic.transacao.conta.boleto.DalbeTorWindowBoletoPagarProcessar;
import dalbetor.client.graphic.transacao.conta.carne.DalbeTorWindowContaCarneProcessar;
import dalbetor.client.graphic.transacao.conta.cartao.DalbeTorWindowContaCartaoConsultar;
import dalbetor.client.graphic.transacao.digital.VSPagueWindowTransacaoDigitalPagar;
import dalbetor.client.graphic.transacao.fidelidade.V$PagueWindowFidelidadeCadastrar;
import dalbetor.client.graphic.transacao.fidelidade.pontos.acumular.V$PagueWindowFidelidadeAcumular;
import dalbetor.client.graphic.transacao.fidelidade.pontos.estornar.V$PagueWindowFidelidadeEstornar;
import dalbetor.client.graphic.transacao.fidelidade.pontos.resgatar.V$PagueWindowFidelidadeResgatar;
import dalbetor.client.graphic.transacao.telefone.DalbeTorWindowTransacaoTelefoneProcessar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.client.lib.graphic.window.VeSWindowPasswordChange;
import dalbetor.common.graphic.DalbeTorWindowNavigator;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorException;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransactionConsult;
import java.util.concurrent.TimeUnit;
import lib.VBI;
import lib.VeSUtil;
import lib.file.VBIFile;
import lib.type.VeSException;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.configuration.ConfigurationManager;
import dalbetor.common.ClientMensagem;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.parameter.ParameterTable;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import lib.VeSVector;
import lib.type.VeSDecimal;
import dalbetor.client.graphic.transacao.dinheiro.DalbeTorWindowTransacaoDinheiroProcessar;
import dalbetor.client.graphic.transacao.lote.DalbeTorWindowLoteProcessar;
import dalbetor.common.DalbeTorUtil;
import dalbetor.structure.DalbeTorConfiguracaoData;
import lib.type.VBIDatetime;
import lib.type.VeSNumber;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.structure.DalbeTorPinpadStatistical;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import lib.VBIMain;
import lib.comm.VeSComm;
import lib.comm.VeSComm.VBICommDisconnectedException;
import lib.file.VBIFile.VBIFileException;
import lib.graphic.window.VeSWindowAuthenticate.VeSWindowAuthenticateException;
import dalbetor.structure.DalbeTorConfiguracaoParametro;
import dalbetor.structure.DalbeTorParametroInfo;
import java.util.List;
import lib.comm.structure.VBICommSerialConfiguration;
import lib.comm.structure.VBICommSerialConfigurationAbstract;
import lib.comm.structure.VeSCommConfiguration;
import lib.comm.structure.VeSCommSerialConfiguration;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.device.pinpad.VeSPinpadCompartilhado.VeSPinpadCompartilhadoException;
import lib.xml.VBIXml;
import dalbetor.automation.VSPagueClientAutomationInteractionDriver;
import dalbetor.client.ProgressCallback;
import dalbetor.client.device.VSPaguePinpadAbecs;
import dalbetor.client.device.VSPaguePinpadDriver;
import dalbetor.client.lib.comm.VSPagueClientCommPinpad;
import dalbetor.client.lib.graphic.window.ClientWindowProgress;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException;
import image.VBIImage;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileOutputStream;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import lib.graphic.VeSButton;
import lib.graphic.VeSGui;
import lib.graphic.VeSPrint;
import lib.type.VeSString;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.common.graphic.DalbeTorWindowPrintTextShow;
import dalbetor.structure.VSPagueCartaoBandeiraAid;
import dalbetor.structure.VSPagueConfiguracaoImpressora;
import dalbetor.client.ServerProgressCallback;
import dalbetor.client.graphic.VSPagueClientLog;
import dalbetor.structure.DalbeTorConfiguracaoTerminal;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds one current transaction at a time in io_transaction. TransactionRequest,
 * AplicacaoTransacaoExecutar and the worker's cleanup block synchronize on the instance, while
 * many other methods read and write the same fields without locking.
 */
public final class DalbeTorClientTransactionManager {

  /**
   * Maps an upper-cased network name to the DalbeTorClientUtil network constants that can stand in
   * for it, in preference order. The constructor fills it, and CompatibilidadeTransacaoRedeGet
   * walks a key's list and returns the first entry it finds among the datastore's available
   * networks. Nothing in this class adds to it after construction.
   */
  private final SortedMap<String, ArrayList<String>> REDES_COMPATIBILIDADE = new TreeMap<String, ArrayList<String>>();
  /**
   * Informacoes adicionais a serem coletadas em uma transacao
   */
  public final HashMap<String, Boolean> io_hmp_informacao;
  /**
   * Product name to sub-product list, filled through ProdutosSet. The worker thread clears it,
   * together with io_hmp_ramo_atividade and io_hmp_informacao, before the type's window runs, so
   * entries do not carry over from one transaction into the next.
   */
  public final HashMap<String, ArrayList<Object>> io_hmp_produtos;
  /**
   * Activity-branch name to its activities and activity products, filled through RamoAtividadeSet
   * and cleared at the start of each worker run.
   */
  public final HashMap<String, ArrayList<Object>> io_hmp_ramo_atividade;

  private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);

  /**
   * Armazena classe cliente (Interface Gráfica) que dá suporte as rotinas de
   * processamento.
   *
   */
  public final DalbeTorClient io_client;
  /**
   * Armazena classe responsável realizar comunicação com o DalbeTorServer.
   *
   */
  public DalbeTorClientToServer io_client_to_server;
  public ConfigurationInstance configurationInstance;

  /**
   * Candidate PIN-pads built by PinpadConfigurar through PinpadAdicionar. PinpadConectar moves the
   * one that opens to index 0 and clears the list when a candidate failed. The selection code in
   * PinpadComunicacaoIniciar falls back to element 0 when the client has no PIN-pad set.
   */
  public final ArrayList<DalbeTorPinpad> io_arl_pinpad = new ArrayList<DalbeTorPinpad>();

  /**
   * Values of in_state. TransactionRequest accepts a new request only in STATE_WAITING_FOR_REQUEST
   * and moves to STATE_PROCESSING while a transaction runs. STATE_PROCESS_FINISHING is set by
   * TransactionFeedback, TelefoneRecarregarProcessar and the last group of
   * ContasBancariasProcessar, and ForRequestWait returns to waiting.
   */
  public static final byte STATE_WAITING_FOR_REQUEST = 0,
    STATE_PROCESSING = 1,
    STATE_PROCESS_FINISHING = 2;
  /**
   * Text shown while the transaction goes to the server. TransactionStart substitutes
   * ClientMensagem.processandoTransacao when it is null, and ContasBancariasProcessar sets a
   * boleto-specific text through AuthorizationMessageSet.
   */
  public String is_authorization_message = null;
  /**
   * <code>String</code> DalbeTorTransacao#is_tipo -&gt;
   * <code>Runnable</code> Transação
   */
  private final HashMap<String, Runnable> io_group_transaction_type = new HashMap<String, Runnable>();
  /**
   * Reduced copy of the current transaction saved by TransacaoBanrisulSalvar, so that
   * TransacaoBanrisulChamar can submit it again as a new request. Null means nothing is saved.
   */
  private DalbeTorTransacao io_transaction_temp = null;
  /**
   * Janela de processamento da transacao
   */
  public DalbeTorWindowProcessar io_wn_processar;
  /**
   * When this is non-null in hidden (non-VISIBLE) mode, TransactionStart skips the server send and
   * clears the processing window's components instead.
   */
  public Throwable io_excecao = null;
  /**
   * Transacao atual
   */
  private DalbeTorTransacao io_transaction;
  /**
   * Channel the current request came from. TransactionRequest stores it before calling Receive,
   * and AplicacaoTransacaoExecutar sends the finished transaction back through it.
   */
  private DalbeTorTransactionInteraction io_interaction_application;
  /**
   * in_state. Values: 0 -> requestWait, 1 -> requestStart.
   */
  private byte in_state;
  /**
   * Batch collection window opened by the TRANSACAO_TIPO_LOTE_PROCESSAR runnable after
   * authentication.
   */
  private DalbeTorWindowLoteColetar io_wn_lote_processar;

  /**
   * DatastoreBase where data is saved.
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
  /**
   * Worker thread of the running transaction, set from inside that thread once PIN-pad startup is
   * done. Finalize interrupts it and ThreadProcessingSet clears the reference.
   */
  private Thread io_th_process = null;
  /**
   * Thread that disconnects this client from the server on shutdown.
   */
  private Thread io_thd_shutdown_hook;
  /**
   * in_transacao_processar. When not set, a transaction takes the
   * non-zero <code>in_timer_aprovada</code> of the terminal configuration.
   */
  private VeSInteger in_transacao_processar = null;
  /**
   * Set when PinpadConfigurar finds an installed PIN-pad and after a failed open or table load.
   * Cleared at the start of PinpadConfigurar and by a successful PinpadConectar.
   */
  public boolean ib_falha_pinpad = false;
  /**
   * Lets ConnectionStart call ConfigurationManager.checkConfigurationNow once across its retry
   * loop. It is cleared after the first check and nothing here sets it back.
   */
  private boolean checkConfigurationError = true;

  // Processamento generico: abre a janela de processamento de cartao para o tipo da transacao atual
  private final Runnable io_ra_transaction_type_generic = new Runnable() {
    @Override
    public void run() {
      // The window is built from io_transaction at run time, so TransactionSet has to happen
      // before the worker thread starts, as TransactionRequest does.
      DalbeTorWindowProcessar lo_wnd_cartao_processar = new DalbeTorWindowTransacaoCartaoProcessar(DalbeTorClientTransactionManager.this.io_transaction.is_tipo,
        DalbeTorClientTransactionManager.this);
      DalbeTorClientTransactionManager.this.WindowProcessarExecute(lo_wnd_cartao_processar);
    }
  };

	/**
	 * Approved transactions awaiting the application's answer, keyed by in_sequencial_client.
	 * AplicacaoTransacaoExecutar adds entries and TransacaoFinalizar removes them.
	 * TransactionRequest refuses a new request whose sequence is still here and looks up the
	 * stored entry when a response arrives. The map is raw, so reads are cast to
	 * DalbeTorTransacao.
	 */
	private final HashMap io_mp_pending_transaction = new HashMap();
    /**
     * transacaoPinpadComunicacaoIniciar checks this before running key injection and the
     * statistics transaction, so both are tried at most once per manager instance, whether or not
     * they succeed.
     */
    private int in_injecao_chave_enviada = 0; //Seta 1 após injetar a primeira vez, para não mandar de novo

  /**
   * Fills the compatibility table and stores the collaborators. No connection, window or type
   * table exists until Start runs.
   */
  public DalbeTorClientTransactionManager(DalbeTorClient ao_client, DalbeTorClientToServer ao_client_to_server, ConfigurationInstance configurationInstance) throws
    Throwable {
    REDES_COMPATIBILIDADE.put("REDE", new ArrayList<String>());
    REDES_COMPATIBILIDADE.get("REDE").add(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE);
    REDES_COMPATIBILIDADE.get("REDE").add(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD);

    REDES_COMPATIBILIDADE.put("REDECARD", new ArrayList<String>());
    REDES_COMPATIBILIDADE.get("REDECARD").add(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE);

    REDES_COMPATIBILIDADE.put("SIPAG", new ArrayList<String>());
    REDES_COMPATIBILIDADE.get("SIPAG").add(DalbeTorClientUtil.TRANSACAO_REDE_FIRSTDATA_SIPAG);

    REDES_COMPATIBILIDADE.put("VISANET", new ArrayList<String>());
    REDES_COMPATIBILIDADE.get("VISANET").add(DalbeTorClientUtil.TRANSACAO_REDE_CIELO);

    REDES_COMPATIBILIDADE.put("VISA", new ArrayList<String>());
    REDES_COMPATIBILIDADE.get("VISA").add(DalbeTorClientUtil.TRANSACAO_REDE_CIELO);

    REDES_COMPATIBILIDADE.put("PAGSEGURO", new ArrayList<String>());
    REDES_COMPATIBILIDADE.get("PAGSEGURO").add(DalbeTorClientUtil.TRANSACAO_REDE_PAGBANK);

    REDES_COMPATIBILIDADE.put("PAGBANK", new ArrayList<String>());
    REDES_COMPATIBILIDADE.get("PAGBANK").add(DalbeTorClientUtil.TRANSACAO_REDE_PAGSEGURO);

    io_hmp_informacao = new HashMap<String, Boolean>();
    io_hmp_produtos = new HashMap<String, ArrayList<Object>>();
    io_hmp_ramo_atividade = new HashMap<String, ArrayList<Object>>();
    io_client = ao_client;
    io_client_to_server = ao_client_to_server;
    this.configurationInstance = configurationInstance;
  }

  /**
   * Returns the client id, not a transaction field. It prefixes trace and log lines throughout the
   * class.
   */
  public String getTransactionId() {
    return io_client.getClientId();
  }

  /**
   * Startup sequence. The type table comes first so later requests can be dispatched. Then either
   * the saved configuration files are used or ConnectionStart blocks until the server answers. The
   * progress window is created after that, and a shutdown hook is added unless the client runs in
   * background mode.
   */
  public final void Start() throws DalbeTorClientException {
    TipoTransacaoAdicionar();
    io_client_to_server.setStatusReceivedEverConnected(true);
    boolean isFilesConf = false;
    // A failure to load the local configuration files is only logged. isFilesConf stays false and
    // the code falls through to ConnectionStart, which retries until connected.
    if (io_client.isLoadFilesConfigurationOnStart()) {
      try {
        io_client_to_server.arquivosConfiguracaoCarregar();
        isFilesConf = true;
      } catch (Exception exception) {
        LOGGER.warn("nao foi possivel abrir arquivos de configuracao, sera solicitado download de .conf");
      }
    }
    if (isFilesConf) {
      // With local files loaded, the server configuration start and the automation init run
      // without waiting for a connection. configurationToServerStart logs and swallows its own
      // errors.
      configurationToServerStart();
      io_client_to_server.initAutomation();
    } else {
      ConnectionStart();
    }
    // io_wn_progress is created here when it does not exist yet. Server calls that go through it
    // cannot run before this point.
    WindowProgressInstanciar();
    // Background clients get no shutdown hook.
    if (!io_client.ArgumentsClientGet().isBackground()) {
      ShutdownHook();
    }
  }

    // tabela de tipos de transacoes
    private final void TipoTransacaoAdicionar() {

        // Each entry maps a DalbeTorClientUtil type constant to the work for that type.
        // TransactionRequest looks up the Runnable by io_transaction.is_tipo and runs it on its
        // worker thread. Most entries build a processing window and hand it to
        // WindowProcessarExecute, which shows the window and then closes it.
        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new VSPagueWindowTransacaoDigitalPagar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    // A configuration lookup failure while building the window is handed to the
                    // client's window exception object instead of being thrown, so the worker
                    // thread goes on to its cleanup normally.
                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowBoletoPagarProcessar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_GERAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new VSPagueWindowBoletoGerarProcessar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowContaCarneProcessar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowContaCartaoProcessar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowContaCartaoConsultar(DalbeTorClientTransactionManager.this));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_LOTE_PROCESSAR, new Runnable() {

            @Override
            public void run() {

                try {

                    // Launches the external on-screen keyboard before the password prompt.
                    // RuntimeKeyBoard ignores launch failures.
                    RuntimeKeyBoard("VideoTeclado.exe");

                    // UserAuthenticate returns without prompting when the terminal parameter
                    // configuracao.terminal.autenticacaolojista is not "S".
                    UserAuthenticate();

                    // The batch window is kept in io_wn_lote_processar and made visible directly,
                    // not through WindowProcessarExecute, so this runnable does not close it when
                    // it ends.
                    io_wn_lote_processar = new DalbeTorWindowLoteColetar(DalbeTorClientTransactionManager.this);

                    io_wn_lote_processar.setVisible(true);

                } catch (VeSWindowAuthenticate.VeSWindowAuthenticateException ex) {

                    // An authentication exception with in_code 8 ends the runnable silently. Other
                    // codes are reported through the client window exception.
                    if (ex.in_code != 8) {

                        io_client.new V$PagueClientWindowException(ex);

                    }

                } catch (Exception ex) {

                    // Any other failure is logged and the worker proceeds to its finally block.
                    LOGGER.error("erro no processo de transacao em lote", ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowTransacaoChequeProcessar(io_transaction.is_tipo, DalbeTorClientTransactionManager.this));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR, new Runnable() {

            @Override
            public void run() {

                // The fidelity windows receive io_transaction itself, so their changes land on the
                // object that TransactionFeedback later reports, unless TransactionSet replaces it
                // meanwhile.
                WindowProcessarExecute(new V$PagueWindowFidelidadeCadastrar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new V$PagueWindowFidelidadeAcumular(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new V$PagueWindowFidelidadeEstornar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new V$PagueWindowFidelidadeResgatar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR, new Runnable() {

            @Override
            public void run() {

                try {

                    WindowProcessarExecute(new DalbeTorWindowRecarregarCartaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

                } catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex) {

                    io_client.new V$PagueClientWindowException(ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowTransacaoCartaoConsultarSaldo(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new V$PagueWindowTransacaoCartaoTrocarSenha(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowCartaoConfirmacaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoCancelamentoProcessar(DalbeTorClientTransactionManager.this));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                // Card consultation needs a client PIN-pad object. Without one, the datastore's
                // transaction gets response "178" and the operator sees network-specific message
                // 70 instead of the window.
                if (io_client.PinpadGet() != null) {

                    WindowProcessarExecute(new DalbeTorWindowAdministracaoCartaoConsultar(DalbeTorClientTransactionManager.this, io_transaction));

                } else {

                    io_datastore.TransacaoGet().is_resposta = "178";

                    io_client.new V$PagueClientWindowException(null, io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(70), true), DalbeTorClient.VISIBLE, null);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoCartaoManutencao(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO, new Runnable() {

            @Override
            public void run() {

                // Statement, network maintenance, network consultation and general consultation
                // all open the same DalbeTorWindowAdministracaoProcessar. Any difference between
                // them has to come from io_transaction.
                WindowProcessarExecute(new DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL, new Runnable() {

            @Override
            public void run() {

                try {

                    // The general statement requires authentication before its window opens. A
                    // failed or cancelled login skips the window.
                    UserAuthenticate();

                    WindowProcessarExecute(new DalbeTorWindowAdministracaoExtratoTransacao(DalbeTorClientTransactionManager.this, io_transaction));

                } catch (VeSWindowAuthenticate.VeSWindowAuthenticateException ex) {

                    if (ex.in_code != 8) {

                        io_client.new V$PagueClientWindowException(ex);

                    }

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoReimpressaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE, new Runnable() {

            @Override
            public void run() {

                // Declared outside the try so the DalbeTorException handler can tell whether the
                // consult had already returned a pending transaction when the failure happened.
                DalbeTorTransactionConsult lo_pending = null;

                try {

                    DalbeTorTransactionConsult lo_consult = new DalbeTorTransactionConsult();

                    // The consult uses the original NSU when the request carries one. Otherwise it
                    // asks the server for the last transaction (NAVIGATOR_LAST).
                    lo_consult.in_transacao_nsu = io_transaction.in_nsu_original;

                    lo_consult.in_navegacao_opcao = (lo_consult.in_transacao_nsu != null) ? DalbeTorWindowNavigator.NAVIGATOR_UNKNOWN : DalbeTorWindowNavigator.NAVIGATOR_LAST;

                    // A null consult result is reported as a server connection problem. A result
                    // without a second-via receipt is treated as no pending transaction.
                    if ((lo_pending = TransactionConsult(lo_consult)) != null) {

                        if (lo_pending.is_transacao_comprovante_via2 != null) {

                            // With a receipt present, the keyboard is opened and the operator must
                            // authenticate before the pending-transaction window is built.
                            RuntimeKeyBoard("VideoTeclado.exe");

                            UserAuthenticate();

                            new DalbeTorWindowAdministracaoPendenteProcessar(DalbeTorClientTransactionManager.this, lo_pending);

                        } else {

                            // Reports the no-pending result back through io_transaction's response
                            // fields and tells the operator through the automation interaction.
                            io_transaction.is_resposta = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION.toString();
                            io_transaction.is_resposta_video = "Não há transações pendentes para este terminal.";

                            VBIMensagem vbiMensagem = new VBIMensagem(VBIWindowMessage.INFORMATION,  VBIWindowMessage.OK_OPTIONS);
                            vbiMensagem.setMensagem(io_transaction.is_resposta_video);
                            vbiMensagem.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);

                            io_client_to_server.getAutomationInteraction().mensagemOperador(vbiMensagem);

                        }

                    } else {

                        io_client.new V$PagueClientWindowException(null, "Problemas de conexão com o servidor, tente novamente.", DalbeTorClient.VISIBLE, null);

                    }

                } catch (VeSWindowAuthenticate.VeSWindowAuthenticateException ex) {

                    if (ex.in_code != 8) {

                        io_client.new V$PagueClientWindowException(ex);

                    }

                } catch (DalbeTorException ex) {

                    // não tem transação, mas tem algo de erro, então não tem que confirmar e não tem comprovante de via2
                    if (lo_pending == null) {

                        // When the consult itself failed, the transaction is marked with
                        // RETURN_CODE_ERROR_CLIENT_TO_SERVER and the error is shown. A failure
                        // after a pending result was obtained is not reported here.
                        io_transaction.is_resposta = DalbeTorClientUtil.RETURN_CODE_ERROR_CLIENT_TO_SERVER.toString();

                        io_client.new V$PagueClientWindowException(ex);

                    }

                } catch (Exception ex) {

                    LOGGER.error("erro no processamento do tratamento de pendencia", ex);

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_SENHA_ALTERAR, new Runnable() {

            @Override
            public void run() {

                try {

                    // The overridden LoginAuthenticate receives the four fields typed by the
                    // operator: user, current password, new password and confirmation.
                    new VeSWindowPasswordChange("Alteração de Senha") {

                        @Override
                        protected void LoginAuthenticate(String as_user, String as_password, String as_password_new, String as_password_confirm_new) throws VeSWindowPasswordChange.VeSWindowPasswordChangeException {

                            // The progress message is set before authenticating.
                            // EmployeeAuthentication is invoked by name through the progress
                            // window, and its result is cast to Boolean.
                            io_wn_progress.ProcessMessageSet(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(83), true));

                            Object[] lo_arguments = {as_user, as_password};

                            try {

                                // autentica o usuário junto ao servidor
                                if (!((Boolean) io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "EmployeeAuthentication", lo_arguments), lo_arguments)).booleanValue()) {

                                    throw new VeSWindowPasswordChange.VeSWindowPasswordChangeException(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(55), false), 2);

                                }

                                // The new password and its confirmation are compared only after
                                // the server accepts the current credentials.
                                if (!as_password_new.equals(as_password_confirm_new)) {

                                    throw new VeSWindowPasswordChange.VeSWindowPasswordChangeException("Confirmação de senha incorreta", 3);

                                } else {

                                    // PasswordChange receives a positional list: user,
                                    // USUARIO_LOJISTA, the establishment id and the new password,
                                    // in that order.
                                    ArrayList<String> lo_update = new ArrayList<>();

                                    lo_update.add(as_user);
                                    lo_update.add(DalbeTorClientUtil.USUARIO_LOJISTA);
                                    lo_update.add(io_client.getEstabelecimento());
                                    lo_update.add(as_password_confirm_new);

                                    // altera a senha no servidor
                                    ArrayList lo_status = io_client_to_server.PasswordChange(lo_update);

                                    if (!(Boolean) lo_status.get(0)) {

                                        throw new VeSWindowPasswordChange.VeSWindowPasswordChangeException(lo_status.get(1).toString(), 3);

                                    }

                                    VBIWindowMessage.InformationShow("Senha alterada com sucesso");

                                }

                            } catch (Exception ex) {

                                // Failures inside this block are rethrown as a password-change
                                // exception with code 3, keeping the original exception as the
                                // cause.
                                throw new VeSWindowPasswordChange.VeSWindowPasswordChangeException(ex.getMessage(), ex, 3);

                            }

                        }

                    };

                } catch (VeSWindowPasswordChange.VeSWindowPasswordChangeException ex) {

                    // Cancelling the window (CODE_CANCEL_CHANGE) is silent. Other failures are
                    // shown with message 37 filled with the server name.
                    if (ex.in_code != VeSWindowPasswordChange.VeSWindowPasswordChangeException.CODE_CANCEL_CHANGE) {

                        io_client.new V$PagueClientWindowException(DalbeTorMessageOld.MessageGet(37).toString(new Object[]{"V&SPagueServer"}), ex);

                    }

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowAdministracaoProcessar(DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_ATUALIZAR, new Runnable() {

            @Override
            public void run() {

                try {

                    // Runs the server Update through the progress window. Success marks
                    // io_transaction with "000". A failure is stored in io_problem instead of
                    // being thrown, so TransactionFeedback still reports the transaction.
                    io_wn_progress.ProcessMessageSet(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(80), true));

                    io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "Update", new Class[0]));

                    io_transaction.is_resposta = "000";

                } catch (Throwable ex) {

                    io_transaction.io_problem = ex;

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_ATIVAR, new Runnable() {

            @Override
            public void run() {

                io_wn_progress.ProcessMessageSet(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(81), true));

                // Passes TRUE to StatusUpdate for the activate type; the deactivate entry below
                // passes FALSE. Success and failure are recorded on io_transaction as in the
                // update entry.
                Object[] ARGUMENTS = {Boolean.TRUE};

                try {

                    io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "StatusUpdate", ARGUMENTS), ARGUMENTS);

                    io_transaction.is_resposta = "000";

                } catch (Throwable ex) {

                    io_transaction.io_problem = ex;

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_DESATIVAR, new Runnable() {

            @Override
            public void run() {

                // The worker's finally block does not call TransactionFeedback for this type, so
                // the "000" or io_problem set here is not sent back to the application.
                io_wn_progress.ProcessMessageSet(io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(82), true));

                Object[] ARGUMENTS = {Boolean.FALSE};

                try {

                    io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "StatusUpdate", ARGUMENTS), ARGUMENTS);

                    io_transaction.is_resposta = "000";

                } catch (Throwable ex) {

                    io_transaction.io_problem = ex;

                }

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR, new Runnable() {

            @Override
            public void run() {

                // The two telephone entries share one window class and differ only in the title
                // passed to it.
                WindowProcessarExecute(new DalbeTorWindowTransacaoTelefoneProcessar("Recarga Telefone", DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

        io_group_transaction_type.put(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_CONSULTAR, new Runnable() {

            @Override
            public void run() {

                WindowProcessarExecute(new DalbeTorWindowTransacaoTelefoneProcessar("Consulta recarga", DalbeTorClientTransactionManager.this, io_transaction));

            }

        });

    }

	/**
	 * Base exception of the manager. Throw passes instances through unchanged, and the subclasses
	 * below add connection and invalid-request variants. The constructors are protected, so code
	 * outside the package and its subclasses cannot create these exceptions.
	 */
	public static  class DalbeTorClientTransactionManagerException extends VeSException
	{
		/**
		 * Create exception object with given message.
		 * @param as_message Message to be associated to exception.
		 */
		protected DalbeTorClientTransactionManagerException(String as_message)
		{
			super(as_message);
		}

		/**
		 * Create exception object and establish original throwable as cause.
		 * @param ao_th_cause Original throwable that origins this exception.
		 */
		protected DalbeTorClientTransactionManagerException(Throwable ao_th_cause)
		{
			super(ao_th_cause);
		}
		/**
		 * Create exception object with given message and establish original throwable as cause,
		 * @param as_message Message to be associated to exception.
		 * @param ao_th_cause Original throwable that origins this exception.
		 */
		protected DalbeTorClientTransactionManagerException(String as_message, Throwable ao_th_cause)
		{
			super(as_message,ao_th_cause);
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

            // The two-argument form prefixes message 40. With detail "timeout" the text is message
            // 40 followed by ": timeout."; with a null detail it is message 40 followed by ".".
            super(new StringBuilder(String.valueOf(DalbeTorMessageOld.MessageGet(40)
                    .toString()))
                    .append((as_detail_message != null ? new StringBuilder(": ").append(as_detail_message).toString()
                            : ""))
                    .append(".").toString(), ao_th_cause);
        }
    }

	/**
	 * Errors from starting the configuration are logged with the client id and swallowed. Start
	 * then continues to the automation init and the progress window even when this step fails.
	 */
	private void configurationToServerStart() throws DalbeTorClientException {

		try {
			io_client_to_server.starConfigurationToServer(this);

		} catch (Throwable ex) {

			LOGGER.error("{}: {}", io_client.getClientId(),
					VeSException.MessageGet(ex));
		}
	}

	/**
	 * Retries the connection with the server until it is connected.
	 */
	private final void ConnectionStart() throws DalbeTorClientException {

		// Blocks the calling thread until the server connection is up, with no limit on attempts.
		if (!io_client_to_server.Connected()) {

			final int ln_proxima_tentativa = 10;

			do {
				// Stop runs before each Start, so every attempt begins from a stopped connection.
				io_client_to_server.Stop();

				try {
					io_client_to_server.Start(this);

					// Clients started with the activation argument send the identification message
					// right after connecting.
					if (io_client.ArgumentsClientGet().isAtivacaoServer()) {
						io_client_to_server.ServicoIdentificarEnviar();
					}

					io_client_to_server.StatusUpdate(null);

				} catch (Throwable ex) {

					LOGGER.error("{}: {}", io_client.getClientId(),
							VeSException.MessageGet(ex));

					try {

						// After the first failure, ConfigurationManager is asked to check the
						// configuration now, once. Later failures go straight to the wait.
						if (checkConfigurationError
								&& ConfigurationManager.getInstance() != null) {

							ConfigurationManager.getInstance()
									.checkConfigurationNow();

							checkConfigurationError = false;
						}

						// ln_proxima_tentativa is in seconds: 10 * 1000 gives a 10000 ms pause
						// between attempts. An interrupt during the pause is logged and the loop
						// goes on.
						Thread.sleep(ln_proxima_tentativa * 1000);

					} catch (InterruptedException ex1) {

						LOGGER.error("falha na conexao com o servidor", ex1);
					}

					try {
						// The offline interaction is loaded after every failed attempt, including
						// when an interrupt ended the pause early. Its own errors are logged.
						io_client_to_server.loadInteractionOffline();

					} catch (Exception e) {

						LOGGER.error("{}: {}", io_client.getClientId(),
								VeSException.MessageGet(e));
					}
				}

			} while (!io_client_to_server.Connected());
		}
	}

	/**
	 * Overrides the transaction time. TransactionRequest keeps a value set here and falls back to
	 * the terminal's in_timer_aprovada only when this is null.
	 */
	public final void TransacaoProcessarSet(final VeSInteger an_transacao_processar) {

		in_transacao_processar = an_transacao_processar;
	}

	public final VeSInteger TransacaoProcessarGet() {

		return in_transacao_processar;
	}

	/**
	 * Registers a shutdown hook that disconnects this client from the server.
	 */
	private final void ShutdownHook() {

		// The hook stops the server connection when the JVM shuts down and logs the threads still
		// alive. It does not touch the PIN-pad or the windows.
		io_thd_shutdown_hook = new Thread(
				"V$PagueClientTransactionManager: Disconnect from Server") {

			public void run() {

				VBI.Trace(String.format("%s: %s", getTransactionId(),//
						"V$PagueClient: Fechando..."));

				try {

					if (io_client_to_server != null
							&& io_client_to_server.Connected()) {

						VBI.Trace(String.format("%s: %s", getTransactionId(),//
								"V$PagueServer: Desconectando..."));
						io_client_to_server.Stop();
						VBI.Trace(String.format("%s: %s", getTransactionId(),//
								"V$PagueServer: Desconectado!"));
					}

				} catch (Exception ex) {

					LOGGER.error(
							"erro no processo de stop da aplicacao VSPagueClient",
							ex);

				} finally {

					// The array is sized from Thread.activeCount(), which is an estimate, and
					// enumerate may leave slots null. The logged count is therefore the array
					// size, not an exact number of running threads.
					final Thread[] lo_threads = new Thread[Thread.activeCount()];
					Thread.enumerate(lo_threads);

					LOGGER.info(
							"{}: {}",
							io_client.getClientId(),
							new StringBuilder(
									"Threads em processamento ao finalizar o V$PagueClient: ")
									.append(lo_threads.length).append("\r\n")
									.append(VeSUtil.ArrayToString(lo_threads, "\r\n"))
									.toString());

				}

				VBI.Trace(String.format("%s: %s", getTransactionId(),//
						"V$PagueClient: Fechado!"));
			}
		};

		Runtime.getRuntime().addShutdownHook(io_thd_shutdown_hook);
	}

	/**
	 * 
	 * @return V$Pague Client Datastore.
	 */
	public final DalbeTorConfiguracaoClient DatastoreGet() {

		return io_datastore;
	}

	/**
	 * Makes ao_wn_processar the current window and shows it, unless its state already shows an
	 * error or a cancel, the client mode is 3, or the terminal is hidden. In the finally block it
	 * aborts and closes whatever window io_wn_processar holds and then clears the field, even when
	 * showing throws.
	 */
	private void WindowProcessarExecute(DalbeTorWindowProcessar ao_wn_processar) {

		try {

			this.io_wn_processar = ao_wn_processar;

			// The window constructor may already have reached ESTADO_ERRO_DE_PROCESSAMENTO or
			// ESTADO_CANCELADO. Such a window is closed without being shown.
			final boolean lb_transacao_desfeita_operador = ao_wn_processar
					.EstadoAtualGet() == DalbeTorWindowProcessar.ESTADO_ERRO_DE_PROCESSAMENTO
					|| ao_wn_processar.EstadoAtualGet() == DalbeTorWindowProcessar.ESTADO_CANCELADO;

			if (!lb_transacao_desfeita_operador
					&& io_client.in_mode != 3
					&& (DalbeTorClient.VISIBLE && !isTefOculto())) {

				ao_wn_processar.InternalShow();
			}

		} finally {

			// Reads the field again rather than ao_wn_processar, so if another path stored a
			// different window in io_wn_processar meanwhile, that window is the one closed.
			if (this.io_wn_processar != null) {

				this.io_wn_processar.AbortAndClose();
			}

			this.io_wn_processar = null;
		}
	}

	/**
	 * Rethrows the throwable, wrapping checked exceptions.
	 */
	private static final void Throw(final Throwable ao_throwable)
			throws DalbeTorClientTransactionManagerException, RuntimeException,
			Error {

		// Order matters. The manager's own exception and unchecked throwables are rethrown as they
		// are. Anything else is wrapped with a null message so the declared throws clause holds.
		if (ao_throwable instanceof DalbeTorClientTransactionManagerException) {

			throw (DalbeTorClientTransactionManagerException) ao_throwable;
		}

		if (ao_throwable instanceof RuntimeException) {

			throw (RuntimeException) ao_throwable;
		}

		if (ao_throwable instanceof Error) {

			throw (Error) ao_throwable;
		}

		throw new DalbeTorClientTransactionManagerException(null, ao_throwable);
	}

	public final Thread ThreadProcessingGet() {

		return io_th_process;
	}

	/**
	 * Despite the name, this only clears the stored worker thread reference.
	 */
	public final void ThreadProcessingSet() {

		this.io_th_process = null;
	}

	/**
	 * Runs ao_method through the progress window after setting its messages. In hidden mode, the
	 * process message is first sent to the automation and its confirmation awaited. The
	 * MethodExecute overload is chosen by which of ao_arguments and ab_cancel are null, and a null
	 * method returns null without making any call.
	 */
	public Object ProcessAdd(final VeSMethod ao_method,//
			final Object[] ao_arguments, final Boolean ab_cancel,//
			final String as_process_message,//
			final String as_progress_messagem)

	throws ServerWindowProcess.VeSWindowProgressException, Exception {

		if (as_process_message != null) {

			io_wn_progress.ProcessMessageSet(as_process_message);
		}

		if (as_progress_messagem != null) {

			io_wn_progress.ProgressMessageSet(as_progress_messagem);
		}

		if (!DalbeTorClient.VISIBLE) {

			final DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation(
					"");

			// The automation receives the process message with return 0 and a Send timeout of 0.
			// RespostaAplicacaoComercialConsistir then checks the reply against
			// RETURN_CODE_SUCESS_CONFIRMATION.
			lo_automation_send.automacao_coleta_mensagem = new String[] { as_process_message };
			lo_automation_send.automacao_coleta_retorno = new VeSInteger(0L);

			io_client_to_server.io_client_automation_interaction
					.Send(lo_automation_send, 0, true, null);

			io_client_to_server.io_client_automation_interaction
					.RespostaAplicacaoComercialConsistir(
							lo_automation_send.automacao_coleta_sequencial,//
							DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
		}

		// Example: arguments given with ab_cancel null selects MethodExecute(method, arguments);
		// both null selects MethodExecute(method).
		return ao_method != null ? (ao_arguments != null ? (ab_cancel != null ? io_wn_progress
				.MethodExecute(ao_method, ao_arguments, ab_cancel.booleanValue())
				: io_wn_progress.MethodExecute(ao_method, ao_arguments))
				: (ab_cancel != null ? io_wn_progress.MethodExecute(ao_method,
						ab_cancel.booleanValue())
						: io_wn_progress.MethodExecute(ao_method)))
				: null;
	}

	/**
	 * Entry point for a request from the application. It verifies the configuration, receives the
	 * transaction and waits for a pending activation. It then either starts a worker for a new
	 * request or completes a stored pending transaction when the request carries a response. Being
	 * synchronized, it excludes the worker's cleanup block, which locks the same instance. Errors
	 * other than processing exceptions are shown, reset the state and are rethrown through Throw.
	 */
	public synchronized void TransactionRequest(
			final DalbeTorTransactionInteraction ao_interaction)

	throws DalbeTorException, IllegalStateException,
			DalbeTorClientTransactionManagerException, InterruptedException {

		DalbeTorTransacao lo_transacao_pendente = null;

		try {

			try {

				// A missing or inconsistent datastore fails here with code 30002. It is wrapped as
				// a manager exception together with other setup failures.
				ConfigurationVerify();

				// Layouts above 1 reload the datastore from the configuration file at every
				// request. The worker's cleanup and the error path reset it again afterwards.
				if (DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {

					initDataStoreTransaction();
				}

				// se deve fazer ativação do terminal
				if (io_client.ArgumentsClientGet().isAtivacaoServer()
						&& !io_client.isClientIdentificado()) {

					// Clients that require activation and are not yet identified send the
					// identification message under a progress window before the request is read.
					final ServerWindowProcess windowProgress = new ServerWindowProcess(
							"Serviço de identificação do terminal", null,
							ClientMensagem.verificandoTerminal.mensagem(),
							false, DalbeTorClient.VISIBLE && !isTefOculto());

					try {

						// Checked failures are wrapped in RuntimeException to leave the lambda.
						// The window is closed both inside the task and in the outer finally.
						windowProgress.ThreadExecute(() -> {

							try {

								io_client_to_server.ServicoIdentificarEnviar();

							} catch (Exception e) {

								throw new RuntimeException(e);

							} finally {
								windowProgress.WindowClose();
							}
						});

					} finally {

						windowProgress.WindowClose();
					}
				}
			} catch (final Exception ex) {

				throw new DalbeTorClientTransactionManagerException(ex);
			}

			io_interaction_application = ao_interaction;

			try {

				this.io_transaction = ao_interaction.Receive();

			} catch (final VBIFile.VBIFileInputOutputException ex) {

				// A file I/O failure while reading the request is reported as a connection
				// exception.
				throw new DalbeTorClientTransactionManagerConnectionException(ex);
			}

			if (io_transaction == null) {

				throw new DalbeTorClientTransactionManagerException(
						"Transação não pode ser null");
			}

			// While activation is still in progress, a new request (no response yet) on a client
			// without a main connection first waits for the server configuration.
			if (io_client_to_server.isAtivacaoProcessar()) {

				if (io_transaction.is_resposta == null
						&& io_client.ConnectionMainGet() == null) {

					// Upper bound in seconds for the wait loop below, also passed to the progress
					// window's constructor.
					final int tempoAguardo = 10;

					// aguarda a atualização de configuração do server por até
					// tempoAguardo segundos
					final ServerWindowProcess windowProgress = new ServerWindowProcess(
							"Atualização de configuração",
							"Aguarde, atualizando configurações...",
							"Atualizando...", false,
							DalbeTorClient.VISIBLE && !isTefOculto(),
							tempoAguardo);

					final Runnable runnable = new Runnable() {

						@Override
						public void run() {

							try {
								io_client_to_server.StatusUpdate(true);

								int tempo = 1;

								windowProgress.ProgressValueSet(tempo);

								// Counts from 1 while tempo is below tempoAguardo, so with 10 the
								// loop runs at most 9 times, one second each. It stops early once
								// activation ends or the status controller reports
								// ERROR_REQUEST_CONF.
								while (tempoAguardo > tempo
										&& io_client_to_server
												.isAtivacaoProcessar()
										&& io_client_to_server
                                                .getStatusUpdateControler()
												.getStatusUpdate() != StatusUpdate.ERROR_REQUEST_CONF) {

									windowProgress.ProgressValueIncrement();

									// sleep is static, so this pauses the thread running the loop.
									Thread.currentThread().sleep(
											TimeUnit.SECONDS.toMillis(1));

									tempo++;
								}
							} catch (Exception e) {
								LOGGER .error("problema no processamento ta ativação.", e);
							}
						}

					};

					final Thread runnThread = new Thread(runnable);

					try {
						windowProgress.ThreadExecute(runnThread);

					} finally {
						windowProgress.WindowClose();
					}
				}
			}

			// Every request must carry in_sequencial_client, which keys the pending map and the
			// response matching below.
			if (io_transaction.in_sequencial_client == null) {
				throw new DalbeTorClientTransactionManagerException(
						"Sequencial da transação não pode ser null");
			}

			// A request that arrives while the state is processing or finishing skips this block,
			// and the method returns without effect.
			if (this.in_state == STATE_WAITING_FOR_REQUEST) {

				if (io_wn_processar != null) {

					synchronized (this) {

						// A window left over from the previous transaction is unblocked before the
						// new one starts.
						io_wn_processar.Unblock();
					}
				}

				this.in_state = STATE_PROCESSING;

				try {

					// A null is_resposta marks a new request. A non-null one is the application's
					// answer to a transaction stored in io_mp_pending_transaction.
					if (io_transaction.is_resposta == null) {

						// For a new request is_resposta is null, so setContraSenha keeps the
						// logged counter or restarts it at 1.
						setContraSenha(io_transaction);

						// A new request whose sequence is still pending is refused. The stored
						// entry is removed, the state goes back to waiting, and message 96 is
						// raised with the response and the sequence.
						if (io_mp_pending_transaction
								.get(io_transaction.in_sequencial_client) != null) {

							lo_transacao_pendente = (DalbeTorTransacao) io_mp_pending_transaction
									.remove(io_transaction.in_sequencial_client);

							in_state = STATE_WAITING_FOR_REQUEST;

							throw new DalbeTorProcessamentoException(
                                    io_datastore.RedeMensagemEspecificaGet(//
											DalbeTorMessageOld
													.MessageGet(96),
											new Object[] {
													io_transaction.is_resposta,
													(lo_transacao_pendente != null ? lo_transacao_pendente.in_sequencial_client
															: io_transaction.in_sequencial_client) },
											false));
						}

						io_datastore.Back(0);

						// Configura tempo da transação
						TransacaoProcessarSet(TransacaoProcessarGet() != null ? TransacaoProcessarGet()
								: (DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal != null
										&& DatastoreGet()
												.ConfiguracaoDataGet().io_cfg_terminal.in_timer_aprovada != null && DatastoreGet()
										.ConfiguracaoDataGet().io_cfg_terminal.in_timer_aprovada
										.compareTo(VeSInteger.ZERO) != 0 ? DatastoreGet()
										.ConfiguracaoDataGet().io_cfg_terminal.in_timer_aprovada
										: null));

						Runnable lo_transaction_type = io_group_transaction_type
								.get(io_transaction.is_tipo);

						// Tipo sem tratamento próprio usa a transação genérica
						if (lo_transaction_type == null) {

							lo_transaction_type = this.io_ra_transaction_type_generic;
						}

						// Set before the thread starts, so the Runnable and the datastore see this
						// transaction.
						TransactionSet(io_transaction);

						// The worker is a Thread subclass whose target is the type Runnable. The
						// overridden run wraps super.run(), which calls that target, with PIN-pad
						// startup before it and feedback and cleanup after. The thread is named
						// with the type, a dash and the client id.
						new Thread(
								lo_transaction_type,
								new StringBuilder(//
								).append(io_transaction.is_tipo).append("-")
										.append(this.io_client.getClientId())
										.toString()) {

							@Override
							public void run() {

								try {
									LOGGER.info("transacao iniciada");

									try {
										// PIN-pad preparation comes first. On error, the decision
										// below either aborts or continues without the PIN-pad.
										transacaoPinpadComunicacaoIniciar();

									} catch(Throwable ex) {
										ParameterTable param = DatastoreGet().ConfiguracaoDataGet().getParameterTable();

										// For every type except TRANSACAO_TIPO_DIGITAL_PAGAR, the
										// error aborts the transaction while the parameter
										// pinpad.abortar-transacao-apos-erro is "S", which is its
										// default. Digital payments, and other parameter values,
										// only log a warning and continue.
										if (isTransacaoPermitidaComErroNoPinpad(io_transaction)
												&& param.getOrDefault("pinpad.abortar-transacao-apos-erro", "S").toString().equals("S")) {
											throw ex;

										}
										LOGGER.warn(String.format("%s: %s",
												getTransactionId(), "Problema ao instanciar PIN-Pad. Continuando sem PIN-Pad: " + VeSException.MessageGet(ex)));
									}

									// From here on, Finalize can interrupt this worker.
									io_th_process = this;
									io_datastore.Back(0);

									// Collected products, activity branches and extra information
									// from the previous transaction are dropped before the type's
									// window runs.
									RamoAtividadeGet().clear();
									ProdutosGet().clear();
									InformacoesAdicionaisGet().clear();

									if (io_client.PinpadGet() != null) {
										io_client.PinpadGet()
												.MensagensInformativasGet()
												.clear();
									}

									RamoAtividadeGet().clear();
									ProdutosGet().clear();
									InformacoesAdicionaisGet().clear();

									if (io_client.PinpadGet() != null) {
										io_client.PinpadGet()
												.MensagensInformativasGet()
												.clear();
									}
									super.run();

								} catch (Throwable ex) {
									LOGGER .error("erro durante o processamento da transacao", ex);

									// Only the cause is inspected. A DalbeTorException cause with
									// in_code 30006 becomes an operator message about the server
									// connection; failures not matched here are only logged.
									if (ex.getCause() instanceof DalbeTorException) {

										DalbeTorException dalbeTorException = (DalbeTorException) ex.getCause(); 
										
										if (dalbeTorException.in_code == 30006 ){
											VBIMensagem mensagemOperador = new VBIMensagem(
													3,
													VBIWindowMessage.OK_OPTIONS);

											mensagemOperador.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
											
											mensagemOperador.setThrowable(ex);

											mensagemOperador.setMensagem(ClientMensagem.erroConexaoVSPagueServer.mensagem());
											
											io_client_to_server.getAutomationInteraction()
													.mensagemOperador(mensagemOperador);
										
										} else if (ex.getCause() instanceof DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException) {
											final VBIMensagem mensagemOperador = new VBIMensagem(
													2,
													VBIWindowMessage.OK_OPTIONS);

											mensagemOperador.setOpcaoPadrao(VBIWindowMessage.OK_OPTION);
											mensagemOperador.setMensagem(ex	.getCause().getMessage());
											mensagemOperador.setThrowable(ex);
											mensagemOperador.setTitulo("Erro");

                                            // The return below still runs the finally block, so
                                            // disconnection, feedback and state reset happen in
                                            // this case too.
                                            io_client_to_server.getAutomationInteraction()
													.mensagemOperador(	mensagemOperador);

											// Fim do Processamento
											return;
										}
									}
								} finally {
									// Drops the server link unless a main connection exists or the
									// client arguments ask to keep the client connected.
									breakConnectionWithServer();

									// Locks the manager, the same monitor TransactionRequest
									// holds, so a request arriving now waits until feedback and
									// reset are done.
									synchronized (DalbeTorClientTransactionManager.this) {

										try {

											// The deactivate type is not fed back. For other
											// types, TransactionFeedback fills in a default
											// response if needed and sends the transaction to the
											// application.
											if (TransactionGet() != null
													&& !DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CLIENT_DESATIVAR
															.equals(TransactionGet().is_tipo)) {
												TransactionFeedback();
											}


										} catch (final Throwable ex) {
											// A feedback failure is shown through the client
											// window exception; the reset in the finally block
											// still runs.
											io_client .new V$PagueClientWindowException(
													ex);

										} finally {

											// In client mode 1, the transaction and in_state stay
											// as they are after the worker ends. Other modes
											// return to waiting and clear the transaction.
											if (io_client.in_mode != 1) {
												ForRequestWait();
												TransactionSet(null);
											}
											// A window whose construction failed registered itself and was never closed.
											io_wn_processar = null;
										}
									}

									// Restores the datastore from the configuration file for
									// layouts above 1. A reload failure is ignored.
									if (DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
										try {
											resetDataStore();

										} catch (Exception e) {
										}
									}
									LOGGER.info("transacao finalizada");
								}
							}
						}.start();

					} else {

						// Resposta recebida para uma transação pendente
						lo_transacao_pendente = (DalbeTorTransacao) io_mp_pending_transaction
								.get(io_transaction.in_sequencial_client);

						// A response is applied only when its sequence matches a stored pending
						// transaction. Otherwise the request is traced and dropped.
						if (lo_transacao_pendente != null) {

							// The application's response is normalized before it is compared.
							io_transaction.is_resposta = DalbeTorClientUtil .TransacaoRespostaVerificar(io_transaction.is_resposta);

							// setContraSenha reads the stored transaction's own response. That
							// response was in TRANSACAO_RESPOSTA_OK_GRUPO when
							// AplicacaoTransacaoExecutar stored it, so on the same day the counter
							// advances by one.
							setContraSenha(lo_transacao_pendente);

							// The stored transaction takes the response message and the undo type
							// from the application's answer before it is finalized.
							lo_transacao_pendente.is_resposta_mensagem = io_transaction.is_resposta_mensagem;
							lo_transacao_pendente.setTipoDesfazimento(io_transaction .getTipoDesfazimento());

							// Compared by value, so any string holding "078" matches.
							if ("078".equals(io_transaction.is_resposta)) {

								// Response "078" is copied onto the stored transaction with a
								// fixed cancel message and no video text.
								lo_transacao_pendente.is_resposta = "078";
								lo_transacao_pendente.is_resposta_mensagem = "TRANSAÇÃO CANCELADA";
								lo_transacao_pendente.is_resposta_video = null;

							} else if (!DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO
									.contains(io_transaction.is_resposta)) {

								// A response outside TRANSACAO_RESPOSTA_OK_GRUPO, other than
								// "078", is refused with message 96, and the pending entry stays
								// in the map.
								throw new DalbeTorClientTransactionManagerException(
                                        io_datastore.RedeMensagemEspecificaGet(//
												DalbeTorMessageOld
														.MessageGet(96),
										false));
							}

							// Finalizing sends the stored transaction with in_perna 3, removes it
							// from the pending map, closes the progress window and clears the
							// current transaction.
							TransactionSet(lo_transacao_pendente);

							TransacaoFinalizar();
							ForRequestWait();

						} else {

							VBI.Trace(String.format("%s: %s", getTransactionId(),//
									"Transação recebida não é a resposta de uma transação pendente"));
						}
					}

				} catch (Throwable ex) {
					// Inner failures reset the state to waiting before the outer handler reports
					// them.
					ForRequestWait();
					throw (ex);
				}
			}
		} catch (Throwable ex) {

			// Processing exceptions are wrapped and thrown without the operator window or the
			// state reset done for other errors below.
			if (ex instanceof DalbeTorProcessamentoException) {
				throw new DalbeTorProcessamentoException(ex);
			}

			io_client.new V$PagueClientWindowException(ex);

			try {
				// Clears the state and the transaction only when a transaction is set, and reloads
				// the datastore for layouts above 1. Errors in this cleanup are ignored, so the
				// caught exception still reaches Throw.
				if (this.TransactionGet() != null) {
					ForRequestWait();
					TransactionSet(null);

					if (DatastoreGet().ConfiguracaoDataGet().getLayout() > 1) {
						resetDataStore();
					}
				}
			} catch (Exception e) {
			}

			// Gera exception de retorno para aplicação Client
			Throw(ex);

		}
	}

    /**
     * Recarrega o datastore a partir do arquivo de configuracao do client
     */
    private void resetDataStore() throws Exception {
        // Reloads the configuration object from the client's configuration file and builds a fresh
        // datastore from it. Unlike initDataStoreTransaction, it does not pass the data to
        // io_client_to_server.
        DalbeTorConfiguracaoData dalbeTorConfiguracaoData = (DalbeTorConfiguracaoData) VBIFile.FileToObject(io_client.NomeArquivoConfiguracaoCriar(), false);
        io_datastore = io_client_to_server.createConfiguracaoPesquisar(dalbeTorConfiguracaoData);
    }

    /**
     * Carrega o datastore da transacao de acordo com os dados de configuracao do client
     *
     */
    public void initDataStoreTransaction(DalbeTorConfiguracaoData dalbeTorConfiguracaoData) throws Exception {
        // Builds the datastore and hands its configuration data to io_client_to_server, so both
        // use the same configuration.
        io_datastore = io_client_to_server.createConfiguracaoPesquisar(dalbeTorConfiguracaoData);
        io_client_to_server.ConfiguracaoDataSet(io_datastore.ConfiguracaoDataGet());
        LOGGER.debug("iniciando datastore {}", (io_datastore).toString());
    }

    public void initDataStoreTransaction() throws Exception {
        // Reads the configuration from the client's file each time it is called.
        DalbeTorConfiguracaoData dalbeTorConfiguracaoData = (DalbeTorConfiguracaoData) VBIFile.FileToObject(io_client.NomeArquivoConfiguracaoCriar(), false);
        initDataStoreTransaction(dalbeTorConfiguracaoData);
    }

    /**
     * Clears the field without calling TransactionSet, so the datastore keeps whatever transaction
     * it was last given.
     */
    public final void ForRequestWait() {
        io_transaction = null;
        in_state = STATE_WAITING_FOR_REQUEST;
    }

    /**
     * Sets transacao.contraSenha from the transaction log. It is 1 on a new day, when the logged
     * counter is 0, when no last transaction is recorded, or when the log cannot be read.
     * Otherwise it is the logged counter, plus one when the transaction's response is in
     * TRANSACAO_RESPOSTA_OK_GRUPO. Example: a logged counter of 4 on the same day gives 5 for an
     * approved response and 4 for any other.
     */
    private void setContraSenha(DalbeTorTransacao transacao) {


        try {
            /**
             * garantir que o valor da contra senha seja resetado para um toda vez quando performamos a primeira transacao a
             * contraSenha não serve para nada caso não exista uma transação efetuado.
             */
            String nomeArquivoLog = io_client.NomeArquivoLogCriar();
            DalbeTorUtil.TransactionResolve logTransacao = (DalbeTorUtil.TransactionResolve) VBIFile.FileToObject(nomeArquivoLog, true);
            Instant ultimaTransacao = logTransacao.getUltimaTransacaoRealizada();
            if (logTransacao.getContraSenha() != 0 && ultimaTransacao != null) {

                // Instant.truncatedTo(DAYS) cuts at UTC midnight, so the day change is measured in
                // UTC, not in local time.
                Instant diaAgora = Instant.now().truncatedTo(ChronoUnit.DAYS);
                Instant diaUltimaTransacao = ultimaTransacao.truncatedTo(ChronoUnit.DAYS);
                boolean virouDia = diaAgora.isAfter(diaUltimaTransacao);
                if (virouDia) {
                    transacao.contraSenha = VeSInteger.ONE;
                } else {
                    /**
                     * Caso a resposta não seja aprovada ou coisa do gênero e o dia não virou podemos usar a mesma contra senha anterior.
                     * Apenas em caso de sucesso devemos sumir com a contra senha atual, aumentando o contador
                     */
                    if (transacao.is_resposta != null && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(transacao.is_resposta)) {
                        transacao.contraSenha = new VeSInteger(logTransacao.getContraSenha() + 1);
                    } else {
                        transacao.contraSenha = new VeSInteger(logTransacao.getContraSenha());
                    }

                }
            } else {
                transacao.contraSenha = VeSInteger.ONE;
            }
        } catch (Throwable e) {
            // arquivo de log nao encontrado ou invalido
            LOGGER.info("definindo 1 para a contra senha por nao encontrar o arquivo de log");
            transacao.contraSenha = VeSInteger.ONE;
        }
    }

    public boolean isProcessingTransaction() {
        if (in_state == STATE_PROCESSING) {
            return true;
        }

        return false;
    }

    public final void AuthorizationMessageSet(String as_authorization_message) {
        is_authorization_message = as_authorization_message;
    }

    /**
     * Starts the transaction on the server. In hidden mode it first shows the authorization
     * message through the automation, waits up to 120000 ms for its confirmation, and then calls
     * TransacaoIniciar. Visible terminals go straight to TransacaoIniciar.
     */
    public final void TransactionStart(boolean ab_wait_response) throws DalbeTorException {
        if (is_authorization_message == null) {
            is_authorization_message = ClientMensagem.processandoTransacao.mensagem();
        }
        boolean terminalVisivel = DalbeTorClient.VISIBLE;
        if (!terminalVisivel) {
            if (io_excecao == null) {
                DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
                lo_automation_send.automacao_coleta_retorno = new VeSInteger(0L);

                lo_automation_send.automacao_coleta_mensagem = new String[]{is_authorization_message};
                try {
                    io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 120000, true, null);
                    io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                            lo_automation_send.automacao_coleta_sequencial,
                            DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
                    this.TransacaoIniciar(is_authorization_message, ab_wait_response);
                } catch (DalbeTorException ex) {
                    LOGGER.error("erro no processamento de envio da transacao ao VSPagueServer", ex);
                    // Code 30001 from the automation exchange or the server start is logged and
                    // swallowed; other codes propagate.
                    if (ex.in_code != 30001) {
                        throw ex;
                    }
                }
            } else {
                // With an earlier exception recorded, no server call is made here and the
                // processing window is emptied.
                io_wn_processar.TodosComponentesRemover();
            }
        } else {
            TransacaoIniciar(is_authorization_message != null ? is_authorization_message : io_datastore.RedeMensagemEspecificaGet(
                    DalbeTorMessageOld.MessageGet(17), true), ab_wait_response);
        }
    }

    /**
     * Finalizes the datastore state and restores the bill or phone-recharge type when a card
     * payment was created from one. It then sets in_perna to 1 and runs the server call, where
     * ab_wait_response selects send-and-receive or send only.
     */
    public final void TransacaoIniciar(String as_message, boolean ab_wait_response) throws DalbeTorException {

        io_datastore.TransacaoFinalizar(io_client, io_client.PinpadGet());

        // ContasBancariasProcessar and TelefoneRecarregarProcessar switch is_tipo to card payment
        // and keep the earlier type in is_tipo_original. When the bill or phone data is still
        // attached, the server receives the earlier type again.
        if (io_transaction != null
                && DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(io_transaction.is_tipo)
                && DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(io_transaction.is_tipo_original)
                && io_transaction.TransacaoContaUltimoGet() != null) {
            io_transaction.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR;
        }
        if (io_transaction != null
                && DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(io_transaction.is_tipo)
                && DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(io_transaction.is_tipo_original)
                && io_transaction.TransacaoTelefoneUltimoGet() != null) {
            io_transaction.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR;
        }

        io_transaction.in_perna = new VeSInteger(1L);
        ServerTransacaoExecutar(ab_wait_response, as_message);
    }

    public final void TransacaoFinalizar() throws DalbeTorException {
        TransacaoFinalizar(true);
    }

    public final void TransacaoFinalizar(boolean ab_transaction_clear) throws DalbeTorException {
        // Locks the transaction object itself, not the manager, while in_perna is set and the send
        // completes.
        synchronized (io_transaction) {
            if (ab_transaction_clear) {
                io_transaction.in_perna = new VeSInteger(3L);
            }
            // The final call sends without waiting for a reply.
            ServerTransacaoExecutar(false);

            // Remover transacao pendente do hash
            io_mp_pending_transaction.remove(io_transaction.in_sequencial_client);
        }

        // Passing false keeps the progress window open and the transaction set, for callers that
        // go on using them.
        if (ab_transaction_clear) {
            io_wn_progress.WindowClose();
            TransactionSet(null);
        }
    }

    /**
     * Batch processing resets the state to waiting, makes the batch transaction current and hands
     * its window to WindowProcessarExecute.
     */
    public final void TransactionBatch(DalbeTorTransacao ao_transaction_lote) {
        in_state = STATE_WAITING_FOR_REQUEST;
        TransactionSet(ao_transaction_lote);
        WindowProcessarExecute(new DalbeTorWindowLoteProcessar(this, ao_transaction_lote));
    }

    /**
     * Processes bill groups in order. For each group, the bill totals are summed and the first
     * bill's payment type picks card, cash or boleto generation, while cheque is refused. The
     * state is STATE_WAITING_FOR_REQUEST for every group but the last, which runs in
     * STATE_PROCESS_FINISHING. Returns true when a group went through boleto generation.
     */
    public final boolean ContasBancariasProcessar(VeSVector[] ao_bills_groups) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
        boolean lb_boleto_gerar = false;
        for (int ln_index = 0; ln_index < ao_bills_groups.length; ln_index++) {
            if (ln_index == (ao_bills_groups.length - 1)) {
                in_state = STATE_PROCESS_FINISHING;
            } else {
                in_state = STATE_WAITING_FOR_REQUEST;
            }
            // lo_parameters is the same object as io_transaction, not a copy, so the changes below
            // modify the current transaction.
            DalbeTorTransacao lo_parameters = io_transaction;

            // Adicionar transacoes conta a lista de parametros
            DalbeTorTransacao.TransacaoConta[] lo_contas = new DalbeTorTransacao.TransacaoConta[ao_bills_groups[ln_index].size()];
            ao_bills_groups[ln_index].toArray(lo_contas);

            // Starts the group total at zero with two decimals. Example: bills of 10.00 and 25.50
            // give 35.50.
            VeSDecimal ln_valor = new VeSDecimal(0L, true, 2, "###,##0.00");
            for (int ln_index_conta = 0; ln_index_conta < lo_contas.length; ln_index_conta++) {
                ln_valor = ln_valor.add(lo_contas[ln_index_conta].ValorTotalGet());
                // A bill with no payment type is treated as cash, and that default is written back
                // onto the bill.
                lo_contas[ln_index_conta].is_valor_pagamento_tipo =
                        (lo_contas[ln_index_conta].is_valor_pagamento_tipo == null) ?
                                DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO : lo_contas[ln_index_conta].is_valor_pagamento_tipo;
            }

            // The first bill's payment type alone decides the route for the whole group.
            if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO.equals(lo_contas[0].is_valor_pagamento_tipo)) {

                // The bill type goes into is_tipo_original, and the transaction becomes a card
                // payment for the group total. TransacaoIniciar uses this pair to restore the bill
                // type.
                lo_parameters.is_tipo_original = lo_parameters.is_tipo;
                lo_parameters.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
                lo_parameters.in_valor = ln_valor;
                io_transaction.is_rede_versao = lo_parameters.is_rede_versao = io_transaction.is_rede_versao;
                lo_parameters.TransacaoContaRelacaoSet(lo_contas);
                // in_perna and the product are cleared so the card flow sets them again.
                lo_parameters.in_perna = null;

                lo_parameters.is_transacao_produto = null;
                TransactionSet(lo_parameters);

                // Coletar o valor da transacao
                ColetaConfirmacaoValor();
                // Layouts above 1 configure the transaction on the server before the card window
                // opens. A failure surfaces as a configuration lookup exception carrying the
                // cause's message.
                if (io_datastore.ConfiguracaoDataGet().getLayout() > 1) {
                    try {
                        io_client_to_server.configuraTransacao();
                    } catch (Exception e) {
                        throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException(e.getCause().getMessage());
                    }
                }
                WindowProcessarExecute(new DalbeTorWindowContaCartaoProcessar(this, io_transaction,
                        false));

            } else if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO.equals(lo_contas[0].is_valor_pagamento_tipo)) {

                // The cash amount is the current transaction's in_valor, read before the
                // confirmation below can change it.
                io_transaction.in_transacao_valor_dinheiro = TransactionGet().in_valor;

                // Coletar o valor da transacao
                ColetaConfirmacaoValor();
                WindowProcessarExecute(new DalbeTorWindowTransacaoDinheiroProcessar("Pagamento de Contas", this,
                        io_transaction));

            } else if (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_BOLETO_GERAR.equals(lo_parameters.is_tipo)) {

                // Boleto generation starts the transaction right away and waits for the response.
                // A DalbeTorException here is only logged.
                lb_boleto_gerar = true;
                // This branch tests the transaction type, not the bill's payment type, and is
                // reached when the first bill's type is neither card nor cash.
                AuthorizationMessageSet("Gerando o boleto. Aguarde ...");

                // Adicionar transacoes conta a lista de parametros
                lo_parameters.TransacaoContaRelacaoSet(lo_contas);

                // The transaction that is started is a new DalbeTorTransacao built from the
                // parameters.
                TransactionSet(new DalbeTorTransacao(lo_parameters));
                try {
                    // The flag, now true, is passed as ab_wait_response, so the call waits for the
                    // server's reply.
                    TransactionStart(lb_boleto_gerar);
                } catch (DalbeTorException ex) {
                    LOGGER.error("erro na execucao do TransactionStart ", ex);

                }

            } else if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CHEQUE.equals(lo_contas[0].is_valor_pagamento_tipo)) {
                // A cheque payment type stops the loop with an exception, and the groups after it
                // are not processed.
                throw new DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException("Tipo de pagamento não aceito para operação realizada");
            }
        }
        // lb_boleto_gerar is not reset inside the loop, so one boleto group makes the result true.
        return lb_boleto_gerar;
    }

    /**
     * Single-phone counterpart of the bill flow. The recharge value becomes the amount, an absent
     * payment type defaults to cash, and card or cash picks the window. The state is set to
     * STATE_PROCESS_FINISHING, and other payment types do nothing.
     */
    public final void TelefoneRecarregarProcessar(DalbeTorTransacao.TransacaoTelefone ao_telefone) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {

        in_state = STATE_PROCESS_FINISHING;
        DalbeTorTransacao lo_parameters = io_transaction;

        VeSDecimal ln_valor = new VeSDecimal(0L, true, 2, "###,##0.00");

        // The zero initial value is replaced by the phone's recharge value.
        ln_valor = ao_telefone.in_telefone_valor_recarga;
        ao_telefone.is_telefone_pagamento_tipo =
                (ao_telefone.is_telefone_pagamento_tipo == null) ? DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO : ao_telefone.is_telefone_pagamento_tipo;

        if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_CARTAO.equals(ao_telefone.is_telefone_pagamento_tipo)) {

            lo_parameters.is_tipo_original = lo_parameters.is_tipo;
            lo_parameters.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
            lo_parameters.in_valor = ln_valor;
            io_transaction.is_rede_versao = lo_parameters.is_rede_versao = io_transaction.is_rede_versao;
            lo_parameters.TransacaoTelefoneaRelacaoSet(new DalbeTorTransacao.TransacaoTelefone[]{ao_telefone});
            lo_parameters.in_perna = null;

            TransactionSet(lo_parameters);

            // Coletar o valor da transacao
            ColetaConfirmacaoValor();
            WindowProcessarExecute(new DalbeTorWindowRecarregarCartaoProcessar(this, io_transaction));

        } else if (DalbeTorClientUtil.TRANSACAO_VALOR_TIPO_DINHEIRO.equals(ao_telefone.is_telefone_pagamento_tipo)) {

            io_transaction.in_transacao_valor_dinheiro = TransactionGet().in_valor;

            // Coletar o valor da transacao
            ColetaConfirmacaoValor();
            WindowProcessarExecute(new DalbeTorWindowTransacaoDinheiroProcessar("Recarga de celular", this, io_transaction));
        }
    }

    /**
     * In hidden mode, asks the commercial application to confirm or type the amount, looping until
     * it answers "Sim" or gives a value. Visible terminals do nothing here.
     */
    private final void ColetaConfirmacaoValor() {
        // Coleta o valor para confirmar
        boolean terminalVisivel = DalbeTorClient.VISIBLE;
        if (!terminalVisivel) {
            boolean lb_coleta_finalizada = false;
            try {
                while (!lb_coleta_finalizada) {
                    DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
                    DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");

                    // When the last bill's value may not be changed (ib_valor_alterar null or
                    // false), a Sim/Não question is sent. Otherwise, including when there is no
                    // bill, a numeric value is requested with mask ".".
                    if (io_datastore.TransacaoGet().TransacaoContaUltimoGet() != null
                            && ((io_datastore.TransacaoGet().TransacaoContaUltimoGet().ib_valor_alterar == null)
                            || (io_datastore.TransacaoGet().TransacaoContaUltimoGet().ib_valor_alterar == false))) {
                        // The amount is formatted with the pattern "###,###,##0.00"; for example,
                        // 1234.5 comes out with two decimals and grouped thousands.
                        lo_automation_send.automacao_coleta_mensagem = new String[]{"Confirmar Valor: R$ "
                                + io_datastore.TransacaoGet().TransacaoContaUltimoGet().in_valor.format("###,###,##0.00")};
                        lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                        lo_automation_send.automacao_coleta_tipo = "X";
                        lo_automation_send.automacao_coleta_opcao = new String[]{"Sim", "Não"};
                    } else {
                        lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
                        lo_automation_send.automacao_coleta_mensagem = new String[]{"Valor R$ "
                                + (io_datastore.TransacaoGet().TransacaoContaUltimoGet() != null ? io_datastore.TransacaoGet().TransacaoContaUltimoGet().in_valor
                                        : io_datastore.TransacaoGet().in_valor).format("###,###,##0.00") + " Valor Pagamento"};
                        lo_automation_send.automacao_coleta_tipo = "N";
                        lo_automation_send.automacao_coleta_mascara = ".";
                    }

                    io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 120000, true,
                            null);
                    // Each send waits up to 120000 ms, and the answer is checked against
                    // RETURN_CODE_SUCESS_CONFIRMATION.
                    lo_automation_receive = io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                            lo_automation_send.automacao_coleta_sequencial,
                            DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);

                    // An empty answer cancels the transaction with a processing exception.
                    if ((lo_automation_receive.automacao_coleta_informacao == null)
                            || (lo_automation_receive.automacao_coleta_informacao.length() <= 0)) {
                        throw new DalbeTorProcessamentoException(
                                "Transação cancelada: Informação não recebida da Aplicação Comercial");
                    } else {
                        // "Sim" accepts the shown amount and ends the loop.
                        if (lo_automation_receive.automacao_coleta_informacao.equals("Sim")) {
                            lb_coleta_finalizada = true;
                        } else if (lo_automation_receive.automacao_coleta_informacao.equals("Não")) {
                            // "Não" sends message 114 with RETURN_CODE_ERROR_INVALID_PARAMETERS
                            // and then repeats the question.
                            lo_automation_send.Reset();
                            lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS;
                            lo_automation_send.automacao_coleta_mensagem = new String[]{io_datastore.RedeMensagemEspecificaGet(
                                    DalbeTorMessageOld.MessageGet(114), true)};
                            io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0,
                                    true, null);
                            io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                                    lo_automation_send.automacao_coleta_sequencial,
                                    DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
                        } else {
                            // Any other answer is parsed as a decimal and written to the last bill
                            // and to the transaction. in_valor and in_transacao_valor_dinheiro
                            // take it only when the datastore's transaction already had that
                            // field; otherwise they become null.
                            VeSDecimal ln_valor_coletado = new VeSDecimal(
                                    lo_automation_receive.automacao_coleta_informacao);
                            if (io_datastore.TransacaoGet().TransacaoContaUltimoGet() != null) {
                                io_datastore.TransacaoGet().TransacaoContaUltimoGet().in_valor = ln_valor_coletado;
                            }
                            TransactionGet().in_valor =
                                    io_datastore.TransacaoGet().in_valor != null ? ln_valor_coletado : null;
                            TransactionGet().in_transacao_valor_dinheiro =
                                    io_datastore.TransacaoGet().in_transacao_valor_dinheiro != null ? ln_valor_coletado : null;
                            lb_coleta_finalizada = true;
                        }
                    }
                }
            } catch (DalbeTorClientException ex) {
                // Client exceptions leave as unchecked RuntimeException, since this method
                // declares no checked exceptions.
                throw new RuntimeException(ex.getMessage(), ex);
            }

        }
    }

    /**
     * Executa a transacao no servidor com a mensagem padrao da rede.
     *
     * @param ab_answer_request boolean <code>true</code> caso seja para esperar a resposta do
     *                          servidor, <code>false</code> caso contrario.
     * @throws DalbeTorException em caso de falha na execucao da transacao.
     */
    public final void ServerTransacaoExecutar(boolean ab_answer_request) throws DalbeTorException {

        ServerTransacaoExecutar(ab_answer_request, io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(17), true));
    }

    /**
     * Sends io_transaction through the progress window, first copying PIN-pad statistics into it
     * if that has not been done. With ab_answer_request, it repeats TransactionSendReceive until a
     * reply with a client sequence arrives, counts wrong-PIN replies in the statistics and makes
     * the reply current. Otherwise it calls TransactionSend once.
     */
    public final void ServerTransacaoExecutar(final boolean ab_answer_request, final String as_message) throws DalbeTorException {
        try {
            if ((io_client.PinpadGet() != null) && (io_client.PinpadGet().StatisticalDataSectionGet() != null)) {
                // Statistics are attached once per transaction; a later call for the same
                // transaction keeps the first snapshot.
                if (io_transaction.io_estatistica_pinpad == null) {
                    io_client.PinpadGet().StatisticalDataSectionStore();
                    io_transaction.io_estatistica_pinpad = io_client.PinpadGet().StatisticalDataGet();
                }
            }

            if (as_message != null) {
                io_wn_progress.ProcessMessageSet(as_message);
            }

            Object[] lo_arguments = new Object[]{io_transaction};

            if (ab_answer_request) {

                DalbeTorTransacao lo_transaction = null;

                do {
                    // CloseOperationSet(2) is applied before each attempt, while the injection and
                    // statistics senders use 0.
                    io_wn_progress.CloseOperationSet(2);
                    lo_transaction = (DalbeTorTransacao) io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "TransactionSendReceive", lo_arguments), lo_arguments);
                    // A null reply, or one without in_sequencial_client, sends the same
                    // transaction again, and the loop has no attempt limit.
                    if (lo_transaction != null) {
                        // A reply carrying io_problem becomes current, and its problem is thrown
                        // into the catch below.
                        if (lo_transaction.io_problem != null) {
                            TransactionSet(lo_transaction);
                            throw lo_transaction.io_problem;
                        }

                        lo_transaction.is_resposta = dalbetor.common.DalbeTorClientUtil.TransacaoRespostaVerificar(lo_transaction.is_resposta);

                        /* Contabiliza senha incorreta na estatística do pinpad conforme o modo de entrada do cartão. */
                        if ("055".equals(lo_transaction.is_resposta)
                                && lo_transaction.TransacaoCartaoGet() != null
                                && io_client.PinpadGet() != null) {
                            dalbetor.structure.DalbeTorPinpadStatistical lo_statistical = io_client.PinpadGet().StatisticalDataSectionGet();

                            // Magnetic entry increments
                            // in_quantidade_senha_incorreta_cartao_magnetico and chip entry the
                            // online chip counter. Other entry modes increment nothing, but the
                            // section is still stored and recorded.
                            if ("Magnético".equals(lo_transaction.TransacaoCartaoGet().is_entrada)) {
                                lo_statistical.in_quantidade_senha_incorreta_cartao_magnetico++;
                            } else if ("Circuito Integrado".equals(lo_transaction.TransacaoCartaoGet().is_entrada)) {
                                lo_statistical.in_quantidade_senha_online_incorreta_cartao_chip++;
                            }

                            io_client.PinpadGet().StatisticalDataSectionSet(lo_statistical);
                            io_client.PinpadGet().StatisticalDataSectionStore();
                            io_client.TransactionStatisticRecorder();
                        }

                        if (lo_transaction.in_sequencial_client == null) {
                            (new RuntimeException("Problemas na transação recebida do Server: Sequencial do Client não definido.")).printStackTrace();
                            lo_transaction = null;
                        }
                    }
                } while (lo_transaction == null);

                // The reply replaces io_transaction, so callers read the server's response through
                // TransactionGet.
                TransactionSet(lo_transaction);

                io_client.PinpadGet();
            } else {
                io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "TransactionSend", lo_arguments), lo_arguments);
            }

        } catch (ServerWindowProcess.VeSWindowProgressException ex) {
            // A progress-window exception is logged and the method returns normally, leaving
            // io_transaction unchanged.
            LOGGER.error("erro ao processar transacao", ex);
        } catch (Throwable ex) {
            if (io_transaction != null) {
                // The failure is recorded on the transaction before it is rethrown, so feedback
                // can report it.
                io_transaction.io_problem = ex;
            }

            // A client exception with code 30002 is printed and then falls through to the wrapping
            // below, so it reaches the caller as a new DalbeTorClientException. Every other client
            // exception is rethrown unchanged.
            if (ex instanceof DalbeTorClientException lo_ex_client) {
                switch (lo_ex_client.in_code) {
                    case 30002 -> lo_ex_client.printStackTrace();
                    default -> throw lo_ex_client;
                }
            }

            if (ex instanceof DalbeTorException) {
                throw (DalbeTorException) ex;
            }

            throw new DalbeTorClientException(ex);
        }
    }

    /**
     * Sends the daily PIN-pad statistics transaction when the PIN-pad has a key map, an enabled
     * network allows it, and the last send date is before today. The datastore state is
     * snapshotted first and restored in the finally block, so the statistics transaction does not
     * stay current.
     */
    public final void TransacaoEstatisticaEnviar() {
        if ((io_client.PinpadGet() != null)
                && (io_client.PinpadGet().ib_chave_mapa != null)) {

            DalbeTorConfiguracaoClient io_data = io_datastore.getState();

            try {

                // Index 1 holds the last send date as yyyyMMdd. Comparing two such strings as text
                // orders them by date, so a null entry or an earlier date triggers a send.
                String ls_data_estatistica = io_client.LogGet().TransactionResolveGet().io_estatistica_data.get(1);

                if (TransacaoEstatisticaPermitir()
                        && ((ls_data_estatistica == null)
                        || (new VBIDatetime().toString("yyyyMMdd").compareTo(ls_data_estatistica) > 0))) {

                    // The totals to send come from the first key of the statistics map, when it
                    // has entries.
                    if (io_client.LogGet().TransactionResolveGet().io_estatistica.keySet().size() > 0) {
                        io_client.PinpadGet().StatisticalDataTotalSet(io_client.LogGet().TransactionResolveGet().io_estatistica.get(io_client.LogGet().TransactionResolveGet().io_estatistica.keySet().toArray()[0]));
                    }

                    DalbeTorTransacao lo_transacao_estatistica = new DalbeTorTransacao();
                    lo_transacao_estatistica.in_sequencial_client = new VeSInteger(System.currentTimeMillis());
                    lo_transacao_estatistica.is_tipo = dalbetor.common.DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE;
                    lo_transacao_estatistica.is_transacao_produto = dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_ESTATISTICA;

                    lo_transacao_estatistica.TransacaoAdministracaoInstanciar();

                    TransactionSet(lo_transacao_estatistica);

                    // The server and the datastore are set up for the maintenance type with the
                    // statistics product before sending.
                    io_client_to_server.configuraTransacao();
                    io_datastore.TransacaoTipoFiltrar(
                            dalbetor.common.DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE,
                            dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_ESTATISTICA);

                    // io_transaction is also set directly, so TransactionStatisticSend's state
                    // checks work on the statistics transaction.
                    io_transaction = lo_transacao_estatistica;

                    LOGGER.info("{}: {}", io_client.getClientId(), "Enviando a transação de estatistica. Aguarde ...");

                    TransactionStatisticSend(lo_transacao_estatistica);

                    LOGGER.info("{}: {}", io_client.getClientId(), "Transação de estatistica enviada.");

                    // After a successful send, the totals are replaced by an empty statistics
                    // object; a failure leaves them for the next attempt.
                    io_client.PinpadGet().StatisticalDataTotalSet(new DalbeTorPinpadStatistical());
                }

            } catch (Exception ex) {
                LOGGER.error("erro no processamento da transacao de estatistica", ex);
            } finally {
                // Restores the snapshot and makes the datastore's transaction current again, even
                // after a failure.
                io_datastore.stateRecovery(io_data);
                TransactionSet(io_datastore.TransacaoGet());
            }
        }
    }

    /**
     * Returns ib_transacao_estatistica of the first configured network, in RedeIndexGet order,
     * that matches one of the four network constants. A null flag, or no such network, gives
     * false.
     */
    public final boolean TransacaoEstatisticaPermitir() {
        boolean lb_permite = false;

        DalbeTorConfiguracaoData lo_data = io_datastore.ConfiguracaoDataGet();

        for (int ln : io_datastore.RedeIndexGet()) {
            if (DalbeTorClientUtil.TRANSACAO_REDE_REDECARD.equals(lo_data.io_cfg_parametro[ln].io_valor_loja_rede.is_rede)
                    || DalbeTorClientUtil.TRANSACAO_REDE_USEREDE.equals(lo_data.io_cfg_parametro[ln].io_valor_loja_rede.is_rede)
                    || DalbeTorClientUtil.TRANSACAO_REDE_BANRISUL.equals(lo_data.io_cfg_parametro[ln].io_valor_loja_rede.is_rede)
                    || DalbeTorClientUtil.TRANSACAO_REDE_VERO.equals(lo_data.io_cfg_parametro[ln].io_valor_loja_rede.is_rede)) {

                lb_permite = lo_data.io_cfg_parametro[ln].io_valor_loja_rede.io_configuracao.ib_transacao_estatistica != null ? lo_data.io_cfg_parametro[ln].io_valor_loja_rede.io_configuracao.ib_transacao_estatistica : false;
                break;
            }
        }

        return lb_permite;
    }

    public final void TransacaoInjecaoChaveEnviar() {
        if (io_client.PinpadGet() != null) {
            String ls_mensagem_falha = null;
            // Runs only for a PIN-pad whose specification version compares as text at or above
            // "1.07", so "1.10" passes and "1.06" does not, and only when the datastore has one of
            // the two listed acquirers.
            if (io_client.PinpadGet().is_pinpad_especificacao_versao != null && "1.07".compareTo(io_client.PinpadGet().is_pinpad_especificacao_versao) <= 0
                    && (io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_REDECARD)
                    || io_datastore.ContainsAcquirer(DalbeTorClientUtil.TRANSACAO_REDE_USEREDE))) {
                DalbeTorTransacao lo_transacao_original = io_transaction;

                // The current transaction must also be the key-injection product; otherwise the
                // method just restores io_transaction.
                if (TransactionGet() != null
                        && dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE.equals(TransactionGet().is_transacao_produto)) {
                    try {
                        try {
                            DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_key_Dukpt = io_datastore.CryptographDukptGet(2);
                            // A null DUKPT configuration from the datastore sets a failure
                            // message, and nothing is sent.
                            if (lo_key_Dukpt != null) {
                                io_client.PinpadGet().PP_GetDukpt(lo_key_Dukpt.in_criptografia_tipo, lo_key_Dukpt.in_master_key_index);

                                // Injection proceeds only when the identification slot for the
                                // configured master key index is empty in column 1; a filled slot
                                // is reported instead.
                                if (io_client.PinpadGet().ih_transacao_chave_criptografica_identificacao[lo_key_Dukpt.in_master_key_index.intValue()][1] == null) {
                                    try {
                                        // Up to three attempts. Each one sends generic command K1,
                                        // builds a fresh injection transaction carrying the
                                        // PIN-pad's reply and exchanges it with the server. An
                                        // answer of "000" or "00" is followed by K2 with the
                                        // server data and ends the loop.
                                        for (int ln_tentativa = 0; ln_tentativa < 3; ln_tentativa++) {
                                            // The K1 payload is "02", then the master key index as
                                            // two digits, then "1"; index 5 gives "02051".
                                            io_client.PinpadGet().PP_GenericCmd_Execute(2,
                                                    "K1",
                                                    new StringBuilder("02").append(VeSNumber.format(lo_key_Dukpt.in_master_key_index, "00")).append("1").toString().getBytes());

                                            DalbeTorTransacao lo_transacao = new DalbeTorTransacao();
                                            lo_transacao.in_sequencial_client = new VeSInteger(System.currentTimeMillis());
                                            lo_transacao.is_tipo = dalbetor.common.DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_REDE;
                                            lo_transacao.is_transacao_produto = dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE;
                                            lo_transacao.ih_generic_cmd_data = io_client.PinpadGet().ih_transacao_comando_generico_resposta;

                                            lo_transacao.TransacaoAdministracaoInstanciar();
                                            // Resetting the datastore with this transaction and
                                            // filtering by the injection product prepares the
                                            // request before in_perna is set to 1.
                                            io_datastore.Reset(lo_transacao);
                                            io_datastore.TransacaoTipoFiltrar(lo_transacao.is_tipo, dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE);

                                            io_datastore.TransacaoFinalizar(io_client, io_client.PinpadGet());

                                            lo_transacao.in_perna = new VeSInteger(1L);

                                            try {
                                                io_transaction = lo_transacao;

                                                TransactionInjecaoSend(lo_transacao);

                                                if ("000".equals(TransactionGet().is_resposta)
                                                        || "00".equals(TransactionGet().is_resposta)) {
                                                    io_client.PinpadGet().PP_GenericCmd_Execute(2,
                                                            "K2",
                                                            TransactionGet().ih_generic_cmd_data);
                                                    io_client.PinpadGet().PP_GetInfo();
                                                    ls_mensagem_falha = null;
                                                    break;
                                                }
                                            } catch (Exception ex) {
                                                // A failed attempt keeps its message and the loop
                                                // tries again. Only a successful attempt clears
                                                // ls_mensagem_falha.
                                                LOGGER.error("{}: {}", io_client.getClientId(), "Ocorreu erro durante a processo de injeção da chave DUKPT.\n" + ex.getMessage());
                                                ls_mensagem_falha = "Ocorreu erro durante a processo de injeção da chave DUKPT.\n" + ex.getMessage();
                                            } finally {
                                                // io_transaction is cleared after each attempt,
                                                // successful or not.
                                                io_transaction = null;
                                            }
                                        }
                                    } finally {
                                        // The PIN-pad is closed after the attempts, whatever their
                                        // outcome.
                                        io_client.PinpadGet().PP_Close();
                                    }
                                } else {
                                    ls_mensagem_falha = io_client.PinpadGet().ih_transacao_chave_criptografica_identificacao[lo_key_Dukpt.in_master_key_index.intValue()][1] != null ? "PinPad já possui uma chave DUKPT carregada na posição " + lo_key_Dukpt.in_master_key_index + "." : "Não encontrado configuração para realizar a injeção de chave.";
                                }
                            } else {
                                ls_mensagem_falha = "Não encontrado configuração para uso da criptografia DUKPT.";
                            }
                        } catch (Exception ex) {
                            ls_mensagem_falha = "Ocorreu erro durante a tentativa realizar a injeção de chave DUKPT.\n" + ex.getMessage();
                        }
                    } finally {
                        // The outcome is logged and the current transaction is cleared through
                        // TransactionSet; a logging error still leads to the clear.
                        try {
                            if (TransactionGet() != null) {
                                if (ls_mensagem_falha == null) {
                                    if (dalbetor.common.DalbeTorClientUtil.TRANSACAO_PRODUTO_ADMINISTRACAO_INJECAO_CHAVE.equals(TransactionGet().is_transacao_produto)
                                            && TransactionGet().io_problem == null
                                            && DalbeTorClient.VISIBLE) {
                                        LOGGER.info("{}: {}", io_client.getClientId(), "INJECAO CHAVES\nTRANS.COMPLETADA");
                                    }
                                } else {
                                    LOGGER.error("{}: {}", io_client.getClientId(), "INJECAO CHAVES\r\n\r\nFALHA : " + ls_mensagem_falha);
                                }
                                TransactionSet(null);
                            }
                        } catch (Exception ex) {
                            TransactionSet(null);
                        }
                    }
                }

                // Restores the field directly, without updating the datastore.
                io_transaction = lo_transacao_original;
            }
        }
    }

    /**
     * Send-and-receive loop for key injection. It works like ServerTransacaoExecutar's waiting
     * branch, but uses CloseOperationSet(0), attaches no PIN-pad statistics, and wraps non-client
     * errors together with their message.
     */
    public final void TransactionInjecaoSend(final DalbeTorTransacao ao_transaction) throws Exception {
        try {
            DalbeTorTransacao lo_transaction = null;

            do {
                Object[] lo_arguments = new Object[]{ao_transaction};

                io_wn_progress.ProcessMessageSet(ClientMensagem.processandoTransacao.mensagem());
                io_wn_progress.CloseOperationSet(0);
                lo_transaction = (DalbeTorTransacao) io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "TransactionSendReceive", lo_arguments), lo_arguments);
                if (lo_transaction != null) {
                    if (lo_transaction.io_problem != null) {
                        TransactionSet(lo_transaction);
                        throw lo_transaction.io_problem;
                    }

                    lo_transaction.is_resposta = dalbetor.common.DalbeTorClientUtil.TransacaoRespostaVerificar(lo_transaction.is_resposta);

                    if (lo_transaction.in_sequencial_client == null) {
                        (new RuntimeException("Problemas na transação recebida do Server: Sequencial do Client não definido.")).printStackTrace();
                        lo_transaction = null;
                    }
                }
            } while (lo_transaction == null);

            TransactionSet(lo_transaction);
        } catch (Throwable ex) {
            if (ex instanceof DalbeTorClientException) {
                DalbeTorClientException lo_ex_client = (DalbeTorClientException) ex;
                switch (lo_ex_client.in_code) {
                    case 30002 ->
                        lo_ex_client.printStackTrace();
                    default ->
                        throw lo_ex_client;
                }
            }

            if (ex instanceof DalbeTorException) {
                throw (DalbeTorException) ex;
            }

            throw new DalbeTorClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Sends the statistics transaction with in_perna 1 and waits for a valid reply. On success,
     * the PIN-pad statistics are reset and recorded and the current transaction is dropped. The
     * state goes back to waiting unless a transaction is still processing.
     */
    public final void TransactionStatisticSend(DalbeTorTransacao ao_transaction_statistic) throws Exception {
        io_datastore.TransacaoFinalizar(io_client, io_client.PinpadGet());

        ao_transaction_statistic.in_perna = new VeSInteger(1L);

        try {
            if ((io_client.PinpadGet() != null)
                    && (io_client.PinpadGet().StatisticalDataTotalGet() != null)
                    && (ao_transaction_statistic.io_estatistica_pinpad == null)) {
                // The statistics are attached when the PIN-pad has totals and the transaction has
                // none yet.
                ao_transaction_statistic.io_estatistica_pinpad = io_client.PinpadGet().StatisticalDataGet();
            }

            DalbeTorTransacao lo_transaction = null;

            do {
                Object[] lo_arguments = new Object[]{ao_transaction_statistic};

                io_wn_progress.ProcessMessageSet(ClientMensagem.processandoTransacao.mensagem());
                io_wn_progress.CloseOperationSet(0);
                lo_transaction = (DalbeTorTransacao) io_wn_progress.MethodExecute(new VeSMethod(io_client_to_server, "TransactionSendReceive", lo_arguments), lo_arguments);
                if (lo_transaction != null) {
                    if (lo_transaction.io_problem != null) {
                        TransactionSet(lo_transaction);
                        throw lo_transaction.io_problem;
                    }

                    lo_transaction.is_resposta = dalbetor.common.DalbeTorClientUtil.TransacaoRespostaVerificar(lo_transaction.is_resposta);

                    if (lo_transaction.in_sequencial_client == null) {
                        (new RuntimeException("Problemas na transação recebida do Server: Sequencial do Client não definido.")).printStackTrace();
                        lo_transaction = null;
                    }
                }
            } while (lo_transaction == null);

            TransactionSet(lo_transaction);

            if (io_client.PinpadGet() != null) {
                io_client.PinpadGet().StatisticalDataReset();

                io_client.TransactionStatisticRecorder();
                // While a transaction is in progress its state is kept.
                if (isProcessingTransaction()) {
                    io_transaction = null;
                } else {
                    ForRequestWait();
                }
            }
        } catch (Throwable ex) {
            if (ao_transaction_statistic != null) {
                ao_transaction_statistic.io_problem = ex;
            }

            if (ex instanceof DalbeTorClientException) {
                DalbeTorClientException lo_ex_client = (DalbeTorClientException) ex;
                switch (lo_ex_client.in_code) {
                    case 30002 ->
                        lo_ex_client.printStackTrace();
                    default ->
                        throw lo_ex_client;
                }
            }

            if (ex instanceof DalbeTorException) {
                throw (DalbeTorException) ex;
            }

            throw new DalbeTorClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Completes a transaction before it goes back to the application. One with neither a response
     * nor a problem is marked "078" with the DAC undo type. The state then becomes finishing and
     * the transaction is sent.
     */
    public final void TransactionFeedback() throws DalbeTorClientTransactionManagerException {
        try {
            if (io_transaction != null) {
                if ((io_transaction.is_resposta == null)
                        && (io_transaction.io_problem == null)) {

                    io_transaction.is_resposta = "078";
                    io_transaction.setTipoDesfazimento(VSPagueTipoDesfazimentoClient.DAC.name());

                }

                in_state = STATE_PROCESS_FINISHING;

                AplicacaoTransacaoExecutar();
            }
        } catch (Throwable ex) {
            // Every failure, checked or not, leaves through Throw as a manager exception or as an
            // unchecked throwable.
            Throw(ex);
        }
    }

  
  
  /**
   * Sends io_transaction back to the application. An approved transaction that expects a reply
   * (ib_tem_resposta) is first stored as pending under its client sequence, and the three receipts
   * are adjusted to the printer's column count.
   */
  public final synchronized void AplicacaoTransacaoExecutar() throws DalbeTorClientTransactionManagerException {
    try {
      if (io_transaction != null) {
        if (io_transaction.ib_tem_resposta && io_transaction.is_resposta != null 
        && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(io_transaction.is_resposta)) {
          // TransactionRequest finds the entry here, by in_sequencial_client, when the
          // application's answer arrives.
          this.io_mp_pending_transaction.put(io_transaction.in_sequencial_client, io_transaction);
        }
        
        // 38 columns is the default width. At that width the receipts get only separator changes;
        // another width, such as 40 from in_impressora_colunas, also runs
        // ComprovanteColunasFormatar on the result.
        Integer ln_coluna_quantidade = 38;
        if (this.io_datastore.ConfiguracaoDataGet().io_cfg_terminal != null) {
          if (this.io_datastore.ConfiguracaoDataGet().io_cfg_terminal.in_impressora_colunas != null) {
            ln_coluna_quantidade = this.io_datastore.ConfiguracaoDataGet().io_cfg_terminal.in_impressora_colunas.intValue();
          }
        }
       
        if (io_transaction.is_comprovante_primeira_via != null) {
          io_transaction.is_comprovante_primeira_via = ln_coluna_quantidade != 38 ? 
                  ComprovanteColunasFormatar(ComprovanteSeparadorAtualizar(io_transaction.is_comprovante_primeira_via), ln_coluna_quantidade) :
                  ComprovanteSeparadorAtualizar(io_transaction.is_comprovante_primeira_via);
        }
        
        if (io_transaction.is_comprovante_resumido != null) {
          io_transaction.is_comprovante_resumido = ln_coluna_quantidade != 38 ?
                  ComprovanteColunasFormatar(ComprovanteSeparadorAtualizar(io_transaction.is_comprovante_resumido), ln_coluna_quantidade) :
                  ComprovanteSeparadorAtualizar(io_transaction.is_comprovante_resumido);
        }
        
        if (io_transaction.is_comprovante_segunda_via != null) {
          io_transaction.is_comprovante_segunda_via = ln_coluna_quantidade != 38 ? 
                  ComprovanteColunasFormatar(ComprovanteSeparadorAtualizar(io_transaction.is_comprovante_segunda_via), ln_coluna_quantidade) :
                  ComprovanteSeparadorAtualizar(io_transaction.is_comprovante_segunda_via);
        }
        
        // A file error while sending becomes a connection exception.
        io_interaction_application.Send(io_transaction);
      }
    }
    catch (VBIFileException ex) {
      throw new DalbeTorClientTransactionManagerConnectionException(ex);
    }
  }
  
  
  
  
  public final DalbeTorTransacao TransactionGet() {
    return io_transaction;
  }
  
  
  /**
   * Keeps io_datastore's transaction in step with the field. Code that assigns io_transaction
   * directly skips this.
   */
  public final void TransactionSet(DalbeTorTransacao ao_transaction) {
    io_transaction = ao_transaction;
    if (io_datastore != null) {
      io_datastore.TransactionSet(io_client, ao_transaction, false);
    }
  }
  
  /**
   * Disconnects from the server unless a main connection exists or the client arguments ask to
   * stay connected. A disconnected-comm exception is logged.
   */
  public void breakConnectionWithServer() {
    try {
      if (io_client.ConnectionMainGet() == null && 
          (io_client.ArgumentsClientGet() == null || !io_client.ArgumentsClientGet().manterClientConectado())) {
          VeSComm comm = io_client_to_server.getComm();
          if (!comm.Disconnected()) {
              VeSComm.VeSCommConnection[] connections = comm.ConnectionGet();
              // With several connections, only the one at index 0 is disconnected.
              if (connections.length > 0) {
                comm.Disconnect(connections[0].in_connection);
                LOGGER.info("Desconectado do V$PagueServer {}", connections[0].in_connection);
              }
          }
      }
    }
    catch (VBICommDisconnectedException ex) {
      LOGGER.error(ex.getMessage(), ex);
    }
  }
  
  public final void TransactionLogConsult() throws DalbeTorException {
    // Builds a copy of the current transaction, then sets the identifying fields again explicitly
    // before making the copy current.
    DalbeTorTransacao lo_transaction = new DalbeTorTransacao(io_transaction);
    
    lo_transaction.id_transacao_original = io_transaction.id_transacao_original;
    lo_transaction.in_nsu_original = io_transaction.in_nsu_original;
    lo_transaction.in_valor = io_transaction.in_valor;
    lo_transaction.in_valor_original = io_transaction.in_valor_original;
    lo_transaction.is_rede = io_transaction.is_rede;
    lo_transaction.is_rede_versao = io_transaction.is_rede_versao;
    lo_transaction.is_transacao_opcao = io_transaction.is_transacao_opcao;
    
    TransactionSet(lo_transaction);
    
    // After TransactionSet, io_transaction is the copy, so the establishment, store, terminal and
    // parameter info below are set on the copy.
    io_transaction.is_estabelecimento = io_client.getEstabelecimento();
    io_transaction.is_loja = io_client.getLoja();
    io_transaction.is_terminal = io_client.getTerminal();
    io_transaction.io_parametros_info = 
        new DalbeTorParametroInfo(null, 
            VBIMain.HOST_NAME, 
            VBIMain.HOST_HARDWARE_ADDRESS , 
            this.io_client.ArgumentsClientGet().ApplicationPortGet(),
            this.io_datastore.ParametroVersionGet(), 
            DalbeTorClient.ApplicationVersionGet().toString());
    // Sends the copy and waits for the reply, showing message 39 while it runs.
    ServerTransacaoExecutar(true, 
        io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(39), true));
    
  }
  
  /**
   * Authenticates the operator when the terminal parameter
   * configuracao.terminal.autenticacaolojista is "S" (default "N"); otherwise it returns at once.
   * Hidden terminals collect the credentials from the commercial application, and visible ones
   * show a login window.
   */
  public final void UserAuthenticate() throws VeSWindowAuthenticateException {
    
	ParameterTable param  = DatastoreGet().ConfiguracaoDataGet().getParameterTable();
	
	Boolean autenticacaoLojista = param.getOrDefault("configuracao.terminal.autenticacaolojista", "N").toString().equals("S");
	
	if(autenticacaoLojista) {
    if (!DalbeTorClient.VISIBLE) {
      try {
        this.UserAuthenticateColetar();
      }
      catch (VeSWindowAuthenticateException ex) {
        // The failure is flagged on the automation interaction before it is rethrown. Code 8 is
        // replaced by message 79 with the caught exception as cause; other codes pass unchanged.
        this.io_client_to_server.io_client_automation_interaction.setException(true);
        
        switch (ex.in_code) {
        case 8:
          ex = new VeSWindowAuthenticateException(
              io_datastore.RedeMensagemEspecificaGet(
                  DalbeTorMessageOld.MessageGet(79), false), ex);
          break;

        default:
          break;
        }
        throw ex;
      }
    }
    else {
      try {
            // The login window's LoginAuthenticate checks what the operator typed with the server.
            // A rejection raises message 55 with its code, and other errors become code 12.
            new VeSWindowAuthenticate("Senha de acesso") {
                @Override
                protected final void LoginAuthenticate(String as_user, String as_password) throws VeSWindowAuthenticateException {
                  try {
                    io_wn_progress.ProcessMessageSet(
                        io_datastore.RedeMensagemEspecificaGet(
                            DalbeTorMessageOld.MessageGet(83), true));
                    try {
                      Boolean lb_autenticado;
                      Object[] lo_arguments = {as_user, as_password};
                      lb_autenticado = 
                          (Boolean)io_wn_progress.MethodExecute(
                              new VeSMethod(io_client_to_server, "EmployeeAuthentication", lo_arguments), lo_arguments);
                      if (!lb_autenticado) {
                        DalbeTorMessageOld lo_message = 
                            DalbeTorMessageOld.MessageGet(55);
                        throw 
                            new VeSWindowAuthenticateException(
                                io_datastore.RedeMensagemEspecificaGet(lo_message, false), lo_message.CodeGet());
                      }
                    }
                    catch (Exception ex) {
                      // Pinpad and authentication exceptions keep their own type. Anything else is
                      // wrapped, and the outer catch then turns any DalbeTorException into an
                      // authentication failure with code 12.
                      if (ex instanceof DalbeTorException) {
                        throw (DalbeTorException)ex;
                      }
                      else if (ex instanceof VeSWindowAuthenticateException) {
                        throw (VeSWindowAuthenticateException)ex;
                      }
                      else {
                        throw new DalbeTorException(ex);
                      }
                    }
                  }
                  catch (DalbeTorException ex) {
                    // Server-side failures reach the window as authentication exceptions with code
                    // 12.
                    throw new VeSWindowAuthenticateException(VeSException.MessageGet(ex), 12);
                  }
                }
            };
      }
      catch (VeSWindowAuthenticateException ex) {
    	   
        // The on-screen keyboard process is killed after a failed or cancelled login.
        RuntimeKeyBoard("taskkill /f /im VideoTeclado.exe");
        
        switch (ex.in_code) {
          case 8:
            ex = new VeSWindowAuthenticateException(
                io_datastore.RedeMensagemEspecificaGet(
                    DalbeTorMessageOld.MessageGet(79), false), ex);
            break;

          default:
            break;
        }
        throw ex;
      }
    }
	
	}
  }

  
  /**
   * Any failure from the progress window or the server call is wrapped in a DalbeTorException, so
   * callers handle a single exception type.
   */
  public final DalbeTorTransactionConsult TransactionConsult(DalbeTorTransactionConsult ao_pending) throws DalbeTorException {
    DalbeTorTransactionConsult lo_pending = null;
    try {
      this.io_wn_progress.ProcessMessageSet("Aguarde, consultando transação ...");
      lo_pending = (DalbeTorTransactionConsult)
          this.io_wn_progress.MethodExecute(
              new VeSMethod(this.io_client_to_server, "TransacaoConsultar", new Object[] {ao_pending}), 
              new Object[] {ao_pending});
    }
    catch (Exception ex) {
      throw new DalbeTorException(ex);
    }
    return lo_pending;
  }
  
  
  
  /**
   * Runs TransacaoPendenteConsultar with the array as its single argument and unboxes the Boolean
   * reply.
   */
  public final boolean TransactionPendingConsultUpdate(Object[] ao_dados_transacao) throws Exception {
    return (Boolean)this.io_wn_progress.MethodExecute(
        new VeSMethod(this.io_client_to_server, "TransacaoPendenteConsultar", new Object[] {ao_dados_transacao}), 
        new Object[] {ao_dados_transacao});
  }
  
  
  
  /**
   * Collects absent administrator credentials from the commercial application, user first and then
   * password; values already on the transaction are not asked for. A blank answer repeats the
   * question with an error message, and the pair is then checked with the server.
   */
  private final void UserAuthenticateColetar() throws VeSWindowAuthenticateException {
    this.io_client_to_server.io_client_automation_interaction.setException(false);
    
    final String USER = "Usuário de acesso";
    final String PASSWORD = "Senha de acesso";

    
    // LinkedHashMap keeps insertion order, so the user is requested before the password.
    Map<String, String> lo_hmp_usuario_senha = new LinkedHashMap<String, String>();
    lo_hmp_usuario_senha.put(USER, this.io_transaction.is_administracao_usuario);
    lo_hmp_usuario_senha.put(PASSWORD, this.io_transaction.is_administracao_senha);
    Iterator<Map.Entry<String, String>> lo_key = lo_hmp_usuario_senha.entrySet().iterator();
    DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
    DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");
    
    VeSInteger ln_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
    boolean lb_problem = false;
    while (lo_key.hasNext()) {
      Map.Entry<String, String> lo_entry = lo_key.next();
      String ls_mensagem = lo_entry.getKey();
      if (lo_hmp_usuario_senha.get(ls_mensagem) == null) {
        try {
          do {
            lo_automation_send.Reset();
            lo_automation_send.automacao_coleta_retorno = ln_retorno;
            lo_automation_send.automacao_coleta_mensagem = new String[] {ls_mensagem};
            lo_automation_send.automacao_coleta_tipo = "X";
            // The key word tells the application which transaction field the answer fills.
            lo_automation_send.automacao_coleta_palavra_chave = USER.equals(lo_entry.getKey()) ? "transacao_administracao_usuario" : "transacao_administracao_senha";
            
            this.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null);
            lo_automation_receive = this.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
            
            // lb_problem is assigned inside the condition. A null or blank answer switches to
            // RETURN_CODE_ERROR_INVALID_PARAMETERS and an invalid-tag message, and the loop asks
            // again.
            if (lb_problem = lo_automation_receive.automacao_coleta_informacao == null || lo_automation_receive.automacao_coleta_informacao.trim().length() == 0) {
              ln_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS;
              ls_mensagem = "Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "automacao_coleta_informacao");
            }
          } while (lb_problem);
          // setValue on the iterator's entry writes the answer into the map.
          lo_entry.setValue(lo_automation_receive.automacao_coleta_informacao);
        }
        catch (DalbeTorClientException ex) {
          // Automation failures become authentication exceptions with code 12.
          throw new VeSWindowAuthenticateException(VeSException.MessageGet(ex), 12);
        }
      }
    }
    
    
    this.ServicoAutenticacaoEnviar(lo_hmp_usuario_senha.get(USER), lo_hmp_usuario_senha.get(PASSWORD));
  }
  
  
  
  
  
  /**
   * Checks the credentials with EmployeeAuthentication through the progress window. A false result
   * raises message 55 with its code, and other failures become code 12.
   */
  private final void ServicoAutenticacaoEnviar(String as_usuario, String as_senha) throws VeSWindowAuthenticateException {
    try {
      try {
        Boolean lb_autenticado;
        Object[] lo_arguments = {as_usuario,  as_senha};
        lb_autenticado = 
            (Boolean)this.io_wn_progress.MethodExecute(
                new VeSMethod(this.io_client_to_server, "EmployeeAuthentication", lo_arguments), lo_arguments);
        if (!lb_autenticado) {
          DalbeTorMessageOld lo_message = 
              DalbeTorMessageOld.MessageGet(55);
          throw 
              new VeSWindowAuthenticateException(
                  io_datastore.RedeMensagemEspecificaGet(lo_message, false), lo_message.CodeGet());
        }
      }
      catch (Exception ex) {
        if (ex instanceof DalbeTorException) {
          throw (DalbeTorException)ex;
        }
        else if (ex instanceof VeSWindowAuthenticateException) {
          throw (VeSWindowAuthenticateException)ex;
        }
        else {
          throw new DalbeTorException(ex);
        }
      }
    }
    catch (DalbeTorException ex) {
      throw new VeSWindowAuthenticateException(VeSException.MessageGet(ex), 12);
    }
  }

  /**
   * && binds tighter than ||, so the PIX product test applies only to the cancel type. Reprint,
   * general statement and pending need no PIN-pad for any product, while cancel skips it only for
   * PIX.
   */
  public final boolean TransacaoNaoNecessitaPinpadGet() {
  // PAGUES DE REIMPRIMIR, EXTRATOS GERAIS, PENDENTE OU CANCELAR PIX NÃO NECESSITAM DE PINPAD 
    
    if(DatastoreGet() != null) {
      if(DatastoreGet().TransacaoGet() != null) {
        if(
        DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(DatastoreGet().TransacaoGet().is_tipo) ||
        DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(DatastoreGet().TransacaoGet().is_tipo) ||
        DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE.equals(DatastoreGet().TransacaoGet().is_tipo) ||
        DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(DatastoreGet().TransacaoGet().is_tipo) &&
        DalbeTorClientUtil.TRANSACAO_PRODUTO_TIPO_PIX.equals(DatastoreGet().TransacaoGet().is_transacao_produto)
            ) 
          return true;
      }
    }
  
    return false;
  }
  
  // Transação digitada só precisa do PIN-Pad para criptografar os dados se todas as redes configuradas tiverem a criptografia habilitada.
  private final Boolean isTransacaoDigitadaNecessitaPinpadCriptografarDados(){
    
    // Two streams are built because a stream can be consumed only once.
    Stream<DalbeTorConfiguracaoParametro> redesHabilitadas = Arrays.stream(this.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro);
    Stream<DalbeTorConfiguracaoParametro> redesDesabilitadas = Arrays.stream(this.DatastoreGet().ConfiguracaoDataGet().io_cfg_parametro);
    
    //redes com configuração de criptografar dados HABILITADOS
    Boolean Habilitado = redesHabilitadas.filter(r -> ( r.io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && r.io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar == true )).findFirst().isPresent();
    
    //se houver alguma rede com a configuração de criptografar dados DESABILITADA
    Boolean Desabilitado = redesDesabilitadas.filter(r -> ( r.io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar == null || r.io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar == false )).findFirst().isPresent();
    
    //Se todas as redes estiverem HABILITADAS OK
    if(Habilitado && !Desabilitado)
      return true;
    else
      return false;
  }
  /**
   * Prepares the client PIN-pad when one is installed with a model and the current transaction, if
   * any, needs it. Typed card entries need it only when
   * isTransacaoDigitadaNecessitaPinpadCriptografarDados holds, and the types listed in
   * TransacaoNaoNecessitaPinpadGet skip it. Otherwise the client PIN-pad is cleared.
   */
  public final void PinpadComunicacaoIniciar() throws Exception {
    if ((io_datastore.PinpadInstaladoVerificar() 
         && io_datastore.TerminalPinpadModeloGet() != null)
		&& (this.TransactionGet() == null
            || (this.TransactionGet() != null 
                   && 
                 (this.TransactionGet().TransacaoCartaoGet() == null 
                  || !"Digitado".equals(this.TransactionGet().TransacaoCartaoGet().is_entrada)
                  || ("Digitado".equals(this.TransactionGet().TransacaoCartaoGet().is_entrada) 
                		&&
                		this.isTransacaoDigitadaNecessitaPinpadCriptografarDados())
                		      
                 )
                   && !TransacaoNaoNecessitaPinpadGet()
                )
           )       
        )
    {
    		 // A connected PIN-pad is closed first, so the next step reopens it through
    		 // PinpadConectar.
    		 if (io_client.PinpadGet() != null && io_client.PinpadGet().Connected()) {
	            io_client.PinpadGet().PP_Close();
    		 }
    		 if (io_client.PinpadGet() != null) {
		            if (!io_client.PinpadGet().Connected()) {
		            	try {
		            		// If reconnecting fails, the PIN-pad is dropped, the candidate list is
		            		// rebuilt from the configuration and the connection is tried again. A
		            		// second failure propagates.
		            		PinpadConectar();
		            	}catch(Exception ex) {
		            		LOGGER.error("Problema ao conectar no PIN-Pad: ", ex);
		            		io_client.PinpadSet(null);
		            		PinpadConfigurar();
		            		PinpadConectar();
		            	}
		            }	         
		       }
		       // No PIN-pad and no candidates: build the list from the configuration and connect.
		       if (io_client.PinpadGet() == null && io_arl_pinpad.size() == 0)
		       {
		         PinpadConfigurar();
		         PinpadConectar();
		       }
		       else if (io_client.PinpadGet() == null && io_arl_pinpad.size() > 0) {
		    	 // No PIN-pad but candidates exist: take the first one and connect it if needed.
		    	 io_client.PinpadSet(io_arl_pinpad.get(0));
		    	 if(!io_client.PinpadGet().Connected()) {
		    		 PinpadConectar();
		    	 }
		       }
    }
    else 
    {
          io_client.PinpadSet(null);
    }
  }

    /**
     *
     * @brief Inicia a comunicação com o PIN-Pad do terminal para executar a
     * transação
     *
     * @throws Exception
     *
     */
    public final void transacaoPinpadComunicacaoIniciar() throws Exception {
        // Transaction-time counterpart of PinpadComunicacaoIniciar that also requires
        // io_transaction. It loads EMV tables on the first candidate that accepts them and shows
        // the application name on its display. The first time it gets this far, it also sends key
        // injection and statistics.
        if ((this.io_datastore.PinpadInstaladoVerificar()) && this.io_datastore.TerminalPinpadModeloGet() != null && io_transaction != null && (io_transaction.TransacaoCartaoGet() == null || (!"Digitado".equals(io_transaction.TransacaoCartaoGet().is_entrada) || ("Digitado".equals(io_transaction.TransacaoCartaoGet().is_entrada) && this.isTransacaoDigitadaNecessitaPinpadCriptografarDados()))) && !this.TransacaoNaoNecessitaPinpadGet()) {

            if (this.io_client.PinpadGet() != null && this.io_client.PinpadGet().Connected()) {
                this.io_client.PinpadGet().PP_Close();
            }

            if (this.io_client.PinpadGet() != null && !this.io_client.PinpadGet().Connected()) {
                try {
                    this.PinpadConectar();
                } catch (Exception ex) {
                    LOGGER.error("Problema ao conectar no PIN-Pad: ", ex);
                    this.io_client.PinpadSet(null);
                    this.PinpadConfigurar();
                    this.PinpadConectar();
                }
            }

            if (this.io_client.PinpadGet() == null && this.io_arl_pinpad.size() == 0) {
                this.PinpadConfigurar();
                this.PinpadConectar();
            } else {
                if (this.io_client.PinpadGet() == null && this.io_arl_pinpad.size() > 0) {
                    this.io_client.PinpadSet(this.io_arl_pinpad.get(0));
                    if (!this.io_client.PinpadGet().Connected()) {
                        this.PinpadConectar();
                    }
                }
            }

            // Tables go to the first candidate that accepts them. A shared-PIN-pad exception sets
            // ib_falha_pinpad and moves on to the next candidate.
            for (int ln_index_pinpad = 0; ln_index_pinpad < this.io_arl_pinpad.size(); ln_index_pinpad++) {
                try {

                    DalbeTorPinpad lo_pinpad = this.io_arl_pinpad.get(ln_index_pinpad);
                    if (io_transaction != null) {
                        this.AplicacaoNomePINPadExibir(lo_pinpad, this.io_transaction.is_automacao_nome_pinpad,
                                this.io_transaction.is_automacao_versao);
                    }
                    this.PinpadTabelasCarregar(lo_pinpad);
                    break;
                } catch (VeSPinpadCompartilhadoException ex) {
                    ib_falha_pinpad = true;
                    VBI.Trace(String.format("%s: %s", this.getTransactionId(), VeSException.MessageGet(ex)));
                }
            }

            if (in_injecao_chave_enviada == 0) {
                this.TransacaoInjecaoChaveEnviar();
                this.TransacaoEstatisticaEnviar();
                in_injecao_chave_enviada = 1;
            }

        } else {
            this.io_client.PinpadSet(null);
        }
    }

    /**
     *
     * @brief Configura o PIN-Pad a partir da configuração armazenada
     *
     * @throws Exception
     *
     */
    private final void PinpadConfigurar() throws Exception {
        // Rebuilds io_arl_pinpad. With a main connection, the single candidate talks over that
        // connection. Otherwise the terminal's communication XML yields one configured serial or
        // socket PIN-pad. When neither a port nor a full host and port is set, it yields one
        // serial candidate per detected non-LPT port.
        this.io_arl_pinpad.clear();
        ib_falha_pinpad = false;

        if (this.io_client.ConnectionMainGet() == null) {
            if ((this.io_datastore.PinpadInstaladoVerificar()) && !this.io_datastore.TerminalPinpadModeloGet().isEmpty()) {
                ib_falha_pinpad = true;

                String ls_xml_class = VBICommSerialConfiguration.class.getSimpleName();
                // Configurations written with VeSCommSerialConfiguration tags are rewritten to
                // VBICommSerialConfiguration, so the lookup below finds them. The tag must appear
                // after position 0 to be replaced.
                String ls_xml_serial = (this.TerminalConfiguracaoGet().XmlComunicacaoGet() != null && this.TerminalConfiguracaoGet().XmlComunicacaoGet().indexOf(VeSCommSerialConfiguration.class.getSimpleName().toString()) > 0)
                        ? this.TerminalConfiguracaoGet().XmlComunicacaoGet().replace(VeSCommSerialConfiguration.class.getSimpleName().toString(), VBICommSerialConfiguration.class.getSimpleName().toString())
                        : this.TerminalConfiguracaoGet().XmlComunicacaoGet();

                String[] ls_xml_serial_configuration = VBIXml.XmlListFound(ls_xml_serial, VBICommSerialConfiguration.class);
                if (ls_xml_serial_configuration.length == 1) {
                    LOGGER.debug(String.format("%s: %s", this.getTransactionId(), "Usando a nova biblioteca de comunicação com o PIN-Pad"));
                    ls_xml_class = VBICommSerialConfiguration.class.getSimpleName();
                }

                // Both sections are wrapped in XMLRoot by PINPadXmlFormatter before the
                // configuration objects are built.
                String ls_xml_comunicacao_serial = this.PINPadXmlFormatter(ls_xml_class,
                        new StringBuilder("<").append(ls_xml_class).append(">").toString(),
                        new StringBuilder("</").append(ls_xml_class).append(">").toString(), ls_xml_serial);
                String ls_xml_comunicacao_socket = this.PINPadXmlFormatter(VeSCommSocketConfiguration.class.getSimpleName(),
                        new StringBuilder("<").append(VeSCommSocketConfiguration.class.getSimpleName()).append(">").toString(),
                        new StringBuilder("</").append(VeSCommSocketConfiguration.class.getSimpleName()).append(">").toString(),
                        this.TerminalConfiguracaoGet().XmlComunicacaoGet());

                VBICommSerialConfigurationAbstract lo_serial_configuration = (VBICommSerialConfigurationAbstract) VeSCommConfiguration.Factory(ls_xml_comunicacao_serial);
                VeSCommSocketConfiguration lo_socket_configuration = new VeSCommSocketConfiguration(ls_xml_comunicacao_socket);

                // Example: no serial port and a socket host without a port lead to auto-detection
                // over the serial ports. A host and port together select the socket, and a serial
                // port alone selects that port.
                if ((lo_serial_configuration.is_port == null) && (lo_socket_configuration.is_host == null || lo_socket_configuration.in_port == null)) {
                    String[] ls_port_identifier = lo_serial_configuration.PortsGet();
                    LOGGER.info(String.format("%s", new StringBuilder("Portas seriais encontradas: ").append(VeSUtil.ArrayToString(ls_port_identifier)).toString()));
                    if (ls_port_identifier.length > 0) {
                        for (int ln_1 = 0; ln_1 < ls_port_identifier.length; ln_1++) {
                            // A fresh configuration is parsed for each port, so the candidates do
                            // not share one object.
                            lo_serial_configuration = (VBICommSerialConfigurationAbstract) VeSCommConfiguration.Factory(ls_xml_comunicacao_serial);
                            lo_serial_configuration.is_port = ls_port_identifier[ln_1];
                            lo_serial_configuration.XmlClose(false);
                            if (!lo_serial_configuration.is_port.contains("LPT")) {
                                this.PinpadAdicionar(lo_serial_configuration);
                            }
                        }
                    }
                } else if ((lo_socket_configuration.is_host != null) && (lo_socket_configuration.in_port != null)) {
                    this.PinpadAdicionar(lo_socket_configuration);
                } else {
                    this.PinpadAdicionar(lo_serial_configuration);
                }
            }
        } else {
            this.PinpadAdicionar(new VSPagueClientCommPinpad(this.io_client.getClientId(), this.io_client.ConnectionMainGet()));
        }
    }

    /**
     *
     * @brief Inclue parâmetros de configuração necessários para conexão com o
     * PIN-Pad
     *
     * @param ao_comm Classe com parâmetros de configuração.
     *
     * @throws VeSPinpadCompartilhadoException
     * @throws Exception
     *
     */
    private final void PinpadAdicionar(VeSComm ao_comm) throws Exception {
        // Wraps ao_comm in the PIN-pad class that fits the interaction. A driver-based automation
        // gets VSPaguePinpadDriver, an ABECS-enabled terminal gets VSPaguePinpadAbecs, and others
        // get DalbeTorPinpad. Outside the ABECS case, the client's current PIN-pad is reused when
        // its configuration equals ao_comm's.
        boolean tefVisible = DalbeTorClient.VISIBLE;
        if (tefVisible && this.isTefOculto()) {
            tefVisible = false;
            LOGGER.info("Funcionalidade TEF Oculto ATIVADA");
        }

        // The PIN-pad progress window is hidden when the terminal is not visible or hidden TEF
        // mode is on.
        final DeviceProgressCallback pinpadProgressCallback = new ProgressCallback(
                new ClientWindowProgress("Processo de Comunicação com o PIN-Pad", null,
                        ClientMensagem.processondoPinpad.mensagem(), false, tefVisible));

        if (!(this.io_client_to_server.io_client_automation_interaction instanceof VSPagueClientAutomationInteractionDriver)) {
            if (this.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.ib_biblioteca_abecs != null && this.DatastoreGet().ConfiguracaoDataGet().io_cfg_terminal.ib_biblioteca_abecs) {
                // add(size(), x) appends to the end of the list.
                this.io_arl_pinpad.add(this.io_arl_pinpad.size(), new VSPaguePinpadAbecs(this, ao_comm, pinpadProgressCallback));
            } else {
                this.io_arl_pinpad.add(this.io_arl_pinpad.size(),
                        (this.io_client.PinpadGet() != null
                        && this.io_client.PinpadGet().ConfigurationGet().equals(ao_comm.ConfigurationGet())) ? this.io_client.PinpadGet()
                        : new DalbeTorPinpad(this, ao_comm, pinpadProgressCallback));
            }
        } else {
            this.io_arl_pinpad.add(this.io_arl_pinpad.size(),
                    (this.io_client.PinpadGet() != null
                    && this.io_client.PinpadGet().ConfigurationGet().equals(ao_comm.ConfigurationGet())) ? this.io_client.PinpadGet()
                    : new VSPaguePinpadDriver(this, ao_comm, pinpadProgressCallback));
        }
        LOGGER.debug("{}: {}", this.io_client.getClientId(), new StringBuilder("Dispositivo \"").append(ao_comm).append("\" adicionado à lista").toString());
    }

    /**
     *
     * @brief Cria a classe de conexão com o PIN-Pad
     *
     * @param ao_configuration Classe com parâmetros de configuração.
     *
     * @throws VeSPinpadCompartilhadoException
     * @throws Exception
     *
     */
    private final void PinpadAdicionar(VeSCommConfiguration ao_configuration) throws Exception {
        VeSComm lo_client_comm = new VSPagueClientCommPinpad(this.io_client.getClientId(), ao_configuration);
        this.PinpadAdicionar(lo_client_comm);
    }

    /**
     *
     * @brief Estabelece e valida a comunicação com o PIN-Pad do terminal.
     *
     * @throws dalbetor.structure.DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
     * @throws lib.device.pinpad.VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
     * @throws java.lang.InterruptedException
     *
     */
    private final void PinpadConectar() throws DalbeTorConfiguracaoPesquisarException, VeSPinpadCompartilhadoException, InterruptedException {
        // Connects the first candidate that opens. Without a PIN-pad or a main connection, the
        // candidates are first probed in parallel, and if none answers the list is cleared. Each
        // remaining candidate gets the automation interaction as observer and is opened; the one
        // that opens becomes the client PIN-pad.
        List<VeSPinpadCompartilhadoException> lo_lst_exception = new ArrayList<VeSPinpadCompartilhadoException>();

        if (this.io_client.PinpadGet() == null && this.io_client.ConnectionMainGet() == null) {
            this.detectarPinpadsConectado(this.io_arl_pinpad, this.io_client, lo_lst_exception);
            if (this.io_client.PinpadGet() == null) {
                this.io_arl_pinpad.clear();
            }
        }

        LOGGER.debug(String.format("%s: %s %s", this.getTransactionId(), "Quantidade de portas pin-pads restantes: ", this.io_arl_pinpad.size()));

        for (int ln_index_pinpad = 0; ln_index_pinpad < this.io_arl_pinpad.size(); ln_index_pinpad++) {
            DalbeTorPinpad lo_pinpad = this.io_arl_pinpad.get(ln_index_pinpad);
            try {
                if (this.io_client_to_server.io_client_automation_interaction != null) {
                    lo_pinpad.addObserver(io_client_to_server.io_client_automation_interaction);
                }

                if (lo_pinpad instanceof VSPaguePinpadAbecs) {
                    LOGGER.info(String.format("%s: %s", this.getTransactionId(), "Biblioteca ABECS"));
                } else {
                    LOGGER.debug(String.format("%s: %s", this.getTransactionId(), "Biblioteca Compartilhada"));
                }

                // Over a main connection, the PIN-pad is opened with PP_Open_File instead of
                // PP_Open.
                if (io_client.ConnectionMainGet() == null) {
                    lo_pinpad.PP_Open();
                } else {
                    lo_pinpad.PP_Open_File();
                }

                // The opened candidate moves to index 0, where the selection code's fallback to
                // element 0 finds it.
                this.io_client.PinpadSet(lo_pinpad);
                this.io_arl_pinpad.remove(lo_pinpad);
                this.io_arl_pinpad.add(0, lo_pinpad);
                this.ib_falha_pinpad = false;

                LOGGER.debug(String.format((new StringBuilder("MK 3DES PIN    : ").append(lo_pinpad.MapaChaveGet(1, 0, 13))).toString()));
                LOGGER.debug(String.format((new StringBuilder("MK 3DES DATA   : ").append(lo_pinpad.MapaChaveGet(1, 1, 13))).toString()));
                LOGGER.debug(String.format((new StringBuilder("DUKPT 3DES PIN : ").append(lo_pinpad.MapaChaveGet(3, 0, 13)).toString())));
                LOGGER.debug(String.format((new StringBuilder("DUKPT 3DES DATA: ").append(lo_pinpad.MapaChaveGet(3, 1, 13)).toString())));

                // Debug level adds the full key map to the device details. Both branches log at
                // debug, and null fields are dropped from the list.
                if (LOGGER.isDebugEnabled()) {
                    Object[] lo_info_pinpad = new Object[]{lo_pinpad.is_pinpad_fabricante_nome,
                        lo_pinpad.is_pinpad_hardware_modelo,
                        lo_pinpad.is_pinpad_especificacao_versao,
                        lo_pinpad.is_pinpad_aplicacao_versao,
                        lo_pinpad.is_pinpad_numero_serie,
                        lo_pinpad.is_pinpad_hardware_memoria,
                        lo_pinpad.is_pinpad_firmware_versao,
                        lo_pinpad.MapaChaveGet()};
                    LOGGER.debug(String.format("%s: %s", this.getTransactionId(), new StringBuilder("Informações sobre o PIN-Pad:\n").append(VeSUtil.ArrayToString((Object[]) VeSUtil.ArrayNullRemove(lo_info_pinpad), "\n")).toString()));
                } else {
                    Object[] lo_info_pinpad = new Object[]{lo_pinpad.is_pinpad_fabricante_nome,
                        lo_pinpad.is_pinpad_hardware_modelo,
                        lo_pinpad.is_pinpad_especificacao_versao,
                        lo_pinpad.is_pinpad_aplicacao_versao,
                        lo_pinpad.is_pinpad_numero_serie,
                        lo_pinpad.is_pinpad_hardware_memoria,
                        lo_pinpad.is_pinpad_firmware_versao};
                    LOGGER.debug(String.format("%s: %s", this.getTransactionId(), new StringBuilder("Informações sobre o PIN-Pad:\n").append(VeSUtil.ArrayToString((Object[]) VeSUtil.ArrayNullRemove(lo_info_pinpad), "\n")).toString()));
                }
                break;
            } catch (VeSPinpadCompartilhadoException ex) {
                this.ib_falha_pinpad = true;
                // A failed candidate is disconnected unless a main connection carries it, and its
                // exception is collected.
                if (lo_pinpad != null && this.io_client.ConnectionMainGet() == null) {
                    lo_pinpad.Disconnect();
                }
                lo_lst_exception.add(ex);
                VBI.Trace(String.format("%s: %s", this.getTransactionId(), VeSException.MessageGet(ex)));
            } catch (Exception e) {
                this.ib_falha_pinpad = true;
                if (lo_pinpad != null && this.io_client.ConnectionMainGet() == null) {
                    lo_pinpad.Disconnect();
                }
                lo_lst_exception.add(new VeSPinpadCompartilhadoException(e));
                VBI.Trace(String.format("%s: %s", this.getTransactionId(), VeSException.MessageGet(e)));
            }
        }
        // When lo_lst_exception holds entries, their messages are joined into the error log, the
        // candidate list is cleared and a single fixed-message exception is thrown.
        if (lo_lst_exception.size() > 0) {
            StringBuilder ls_exception = new StringBuilder();
            for (VeSPinpadCompartilhadoException lo_exception : lo_lst_exception) {
                ls_exception.append(VeSException.MessageGet(lo_exception));
                ls_exception.append("\n");
            }
            this.io_arl_pinpad.clear();
            String ls_message = "ERRO DE CONEXÃO COM O PINPAD. VERIFIQUE O DISPOSITIVO";

            LOGGER.error(ls_message + ": " + ls_exception.toString().trim());
            throw new VeSPinpadCompartilhadoException(ls_message);
        }
    }

    /**
     *
     * @brief Carga de tabelas EMV do terminal
     *
     * @param ao_pinpad Classe com os parâmetros de controle do PIN-Pad
     * conectado ao terminal.
     *
     * @throws lib.device.pinpad.VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
     *
     */
    private final void PinpadTabelasCarregar(DalbeTorPinpad ao_pinpad)
            throws VeSPinpadCompartilhadoException {
        // Opens the PIN-pad and loads the network AID parameters, public keys and revoked
        // certificates from the datastore. For layouts above 1, the network names are placed by
        // in_emv_identificacao and the table version is saved. On failure, the client PIN-pad is
        // cleared and a shared-PIN-pad exception is thrown.
        try {
            if (this.io_client.ConnectionMainGet() == null) {
                ao_pinpad.PP_Open();
            } else {
                ao_pinpad.PP_Open_File();
            }
            VBIDatetime ldt_versao_tabelas[] = this.io_datastore.PinpadRedeVersaoGet();
            String la_parametro_redes[][] = this.io_datastore.PinpadRedeParametroAIDGet();
            // AID records pass through RedeParametroAIDTratar, which may change contactless mode
            // characters before loading.
            la_parametro_redes = this.RedeParametroAIDTratar(ao_pinpad, la_parametro_redes);
            String[][] la_chave_publica = this.io_datastore.PinpadRedeChavePublicaGet();
            String[][] la_certificado_revogado = this.io_datastore.PinpadRedeCertificadoRevogadoGet();

            if (this.io_datastore.ConfiguracaoDataGet().getLayout() > 1) {
                new VBIDatetime("0101000100", "ddMMyyyySS");
                String[] rede_nome = new String[VeSPinpadCompartilhado.REDES_NOME.length];
                // rede_nome[i] gets the network name of the parameter whose in_emv_identificacao
                // is i; slots with no match stay null.
                for (int i = 0; i < this.io_datastore.ConfiguracaoDataGet().io_cfg_parametro.length; i++) {
                    DalbeTorConfiguracaoParametro parametro = this.io_datastore.ConfiguracaoDataGet().io_cfg_parametro[i];

                    VeSInteger emv_identificacao = parametro.io_valor_loja_rede.io_configuracao.in_emv_identificacao;
                    if (emv_identificacao != null) {
                        rede_nome[emv_identificacao.intValue()] = parametro.io_valor_loja_rede.is_rede;
                    }
                }
                ao_pinpad.configureTableLoad(ldt_versao_tabelas, la_parametro_redes, la_chave_publica, la_certificado_revogado, rede_nome);
                // Tables are loaded when no load version is stored or the stored one is after
                // today's date. configureTableLoad runs in both cases.
                if (this.io_datastore.ConfiguracaoDataGet().getVersaoCargaTabelas() == null
                        || this.io_datastore.ConfiguracaoDataGet().getVersaoCargaTabelas().After(
                                new VBIDatetime().DateGet())) {
                    ao_pinpad.TabelasCarregar(ldt_versao_tabelas, la_parametro_redes, la_chave_publica, la_certificado_revogado);
                }
                // On the first load, the PIN-pad's current table version is set on an object read
                // from the configuration file and written back to that file, not to the in-memory
                // datastore.
                if (this.io_datastore.ConfiguracaoDataGet().getVersaoCargaTabelas() == null) {
                    DalbeTorConfiguracaoData objetoConfiguracaoData = (DalbeTorConfiguracaoData) VBIFile.FileToObject(this
                            .io_client.NomeArquivoConfiguracaoCriar(), false);
                    objetoConfiguracaoData.setVersaoCargaTabelas(ao_pinpad.getTabelaVersaoAtual());
                    DalbeTorClientUtil.ConfigurationToFile(this.io_client.NomeArquivoConfiguracaoCriar(),
                            objetoConfiguracaoData, false);
                }
            } else {
                // Layout 1 and below use the default REDES_NOME and load the tables on every call.
                ao_pinpad.configureTableLoad(ldt_versao_tabelas, la_parametro_redes, la_chave_publica, la_certificado_revogado, VeSPinpadCompartilhado.REDES_NOME);
                ao_pinpad.TabelasCarregar(ldt_versao_tabelas, la_parametro_redes, la_chave_publica, la_certificado_revogado);
            }
        } catch (Exception ex) {
            this.io_client.PinpadSet(null);
            // A NullPointerException or an error without a message is logged and replaced by
            // message 157; other errors are wrapped as they are.
            if (ex instanceof NullPointerException || ex.getMessage() == null) {
                LOGGER.error("erro durante o processo de carga de tabelas ", ex);
                throw new VeSPinpadCompartilhadoException(DalbeTorMessageOld.MessageGet(157).MessageGet());
            } else {
                throw new VeSPinpadCompartilhadoException(ex);
            }
        }
    }

    public void cargaTabelasCarregar(DalbeTorPinpad dalbeTorPinpad)
            throws DalbeTorConfiguracaoPesquisarException, VeSPinpadCompartilhadoException {
        this.PinpadTabelasCarregar(dalbeTorPinpad);
    }

	/**
	 * Metodo responsavel por realizar a troca do kernel ELO.
	 * @param ao_pinpad Objeto de controle para comunicacao com o PINpad.
	 * @param as_rede_parametro_aid Parametros de rede/AID.
	 * @return Parametros do aid tratados.
	 */
	private final String[][] RedeParametroAIDTratar(DalbeTorPinpad ao_pinpad, String[][] as_rede_parametro_aid)
	{
		// lo_rede_parametro_aid is the caller's array, not a copy, so replaced records change the
		// input as well.
		String[][] lo_rede_parametro_aid = as_rede_parametro_aid;
		try
		{
			/* configuracoes do cliente */
			DalbeTorConfiguracaoData lo_configuracao = DatastoreGet().ConfiguracaoDataGet() ;
			/* aplicacao de identificacao da bandeira */
			VSPagueCartaoBandeiraAid[] lo_lst_aid = lo_configuracao.io_cfg_application_identifier;
			/* aid da bandeira elo carregados */
			List<String> lo_lst_aid_elo = new ArrayList<String>();
			/* pesquisar application identifier da bandeira elo */
			for (int ln_indice_aid=0;ln_indice_aid<lo_lst_aid.length;ln_indice_aid++)
			{
				// Collects the upper-cased AIDs of the application-identifier entries whose brand
				// name matches the literal in this test, ignoring case.
				if (lo_lst_aid[ln_indice_aid].BandeiraGet().equalsIgnoreCase("ELO"))
					lo_lst_aid_elo.add(lo_lst_aid[ln_indice_aid].ApplicationIdentifierGet().toUpperCase());
			}
			/* efetuar processo de troca do kernel (caso necessario) */
			for (int ln_emv_identificacao=0;ln_emv_identificacao<lo_rede_parametro_aid.length;ln_emv_identificacao++)
			{
				// The row index is the EMV identification; null rows are skipped.
				if (lo_rede_parametro_aid[ln_emv_identificacao] == null)
					continue;

				/* posicao da rede que contem os parametros de identificacao do emv */
				int ln_parametro;
				// Finds the network parameter whose in_emv_identificacao equals the row index,
				// counting a null id as -1. When none matches, ln_parametro ends at the array
				// length and the contactless type below is null.
				for (ln_parametro=0;ln_parametro<lo_configuracao.io_cfg_parametro.length;ln_parametro++)
				{
					if (ln_emv_identificacao == (lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.io_configuracao.in_emv_identificacao == null ? -1 : lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue()))
						break;
				}
				/* determinar o tipo de contactless da elo */
				VeSInteger ln_contactless_type_elo = ln_parametro < lo_configuracao.io_cfg_parametro.length ? lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.io_configuracao.in_contactless_type_elo : null;
				/* mostrar debug */
				LOGGER.debug(String.format("%s: Rede=%s, contactless_type_elo=%s", getTransactionId(), ln_parametro < lo_configuracao.io_cfg_parametro.length ? lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.is_rede : null, ln_contactless_type_elo == null ? "null" : ln_contactless_type_elo.toString()));
				// Without a contactless type, the row's records are kept as they are.
				if (ln_contactless_type_elo == null)
				{
					LOGGER.debug(String.format("%s: Rede=%s, manter parâmetros AID", getTransactionId(), ln_parametro < lo_configuracao.io_cfg_parametro.length ? lo_configuracao.io_cfg_parametro[ln_parametro].io_valor_loja_rede.is_rede : null));
					continue;
				}
				/* tratar parametros da rede elo */
				for (int ln_parametro_rede=0;ln_contactless_type_elo != null && ln_parametro_rede<lo_rede_parametro_aid[ln_emv_identificacao].length;ln_parametro_rede++)
				{
					/** <b>offset</b> do <b>tablen</b> */
					final int OFF_TABLEN = 0;
					/** <b>length</b> do <b>tablen</b> */
					final int LEN_TABLEN = 3;
					/** <b>offset</b> do <b>t1_aidlen</b> */
					final int OFF_T1_AIDLEN = 8;
					/** <b>length</b> do <b>t1_aidlen</b> */
					final int LEN_T1_AIDLEN = 2;
					/** <b>offset</b> do <b>t1_aid</b> */
					final int OFF_T1_AID = 10;
					
					/* tamanho do aid deste kernel */
					int ln_aid_length = Integer.parseInt(lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede].substring(OFF_T1_AIDLEN, OFF_T1_AIDLEN+LEN_T1_AIDLEN)) * 2;
					/* tamanho da tag table deste kernel */
					int ln_tablen = Integer.parseInt(lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede].substring(OFF_TABLEN, OFF_TABLEN+LEN_TABLEN));
					/* aid deste kernel */
					String ls_aid = lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede].substring(OFF_T1_AID, OFF_T1_AID+ln_aid_length).toUpperCase();

					/* verificar se o kernel a ser tratado é ELO */
					if (ln_tablen >= 314 && lo_lst_aid_elo.contains(ls_aid))
					{
						/* trocar kernel */
						lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede] = EloKernelCtlsTrocar(ls_aid, ao_pinpad, lo_rede_parametro_aid[ln_emv_identificacao][ln_parametro_rede], ln_contactless_type_elo);
					}
				}
			}
		}
		catch (Throwable ex)
		{
			// Any error is logged, and the array is returned in whatever state it reached.
			LOGGER.error("erro na execucao do processo de troca de kernel ELO",ex);
		}
		return lo_rede_parametro_aid;
	}

	/**
	 * Metodo responsavel pela troca do kernel ELO.
	 * @param as_aid AID sendo tratado.
	 * @param ao_pinpad Objeto de controle para comunicacao com o PINpad.
	 * @param as_buffer Informacao deste AID.
	 * @param as_contactless_type_elo Tipo de contactless da ELO.
	 * @return Parametros do aid tratados.
	 */
	private final String EloKernelCtlsTrocar(String as_aid, DalbeTorPinpad ao_pinpad, String as_buffer, VeSInteger as_contactless_type_elo)
	{
		/* posicao do T1_CTLSMODE deste kernel */
		final int OFF_T1_CTLSMODE = 166;
		// A '0' at offset 166 leaves the record unchanged. Otherwise that character becomes '0'
		// plus in_contactless_type_elo, so 3 gives '3'. The value 99 instead selects '8' for a
		// PIN-pad specification version comparing as text at or above "2.12", and '2' below it.
		if (as_buffer.charAt(OFF_T1_CTLSMODE) != '0')
		{
			/* clessmode a ser trocado */
			char ls_ctlsmode = (as_contactless_type_elo.intValue() != 99 ? (char)('0' + as_contactless_type_elo.intValue()) : ( (ao_pinpad.is_pinpad_especificacao_versao.compareTo("2.12") >= 0 ) ? '8' : '2' ));
			/* mostrar log */
			LOGGER.debug(String.format("%s: AID=%s, Versão PP=%s, %s T1_CTLSMODE (posição: %d) de '%c' para '%c'", getTransactionId(), as_aid, ao_pinpad.is_pinpad_especificacao_versao, as_contactless_type_elo.intValue() != 99 ? "forçando" : "trocando", OFF_T1_CTLSMODE+1, as_buffer.charAt(OFF_T1_CTLSMODE), ls_ctlsmode));
			/* exibir buffer antigo */
			LOGGER.debug(String.format("Buffer in.: %s", as_buffer));
			/* atualizar o ctlsmode (internamente) */
			as_buffer = as_buffer.substring(0, OFF_T1_CTLSMODE)+ls_ctlsmode+as_buffer.substring(OFF_T1_CTLSMODE+1);
			/* exibir buffer novo */
			LOGGER.debug(String.format("Buffer out: %s", as_buffer));
		}
		else
			LOGGER.debug(String.format("%s: AID=%s, Versão PP=%s, T1_CTLSMODE (posição: %d) = '%c'. Sem suporte a Contact-less, manter", getTransactionId(), as_aid, ao_pinpad.is_pinpad_especificacao_versao, OFF_T1_CTLSMODE+1, as_buffer.charAt(OFF_T1_CTLSMODE)));

		return as_buffer;
	}

	/**
	 * Format XML for VeS PINPad. The structure found between header and trailer is placed as
	 * <code>&lt;XMLRoot&gt;&lt;<b>XML_NAME</b>&gt;...&lt;/<b>XML_NAME</b>&gt;&lt;/XMLRoot&gt;</code>.
	 * @param as_xml_name Nome do XML a ser pesquisado.
	 * @param as_xml_header Cabecalho do XML a ser pesquisado.
	 * @param as_xml_trailer Trailer do XML a ser pesquisado.
	 * @param as_xml XML a ser verificado.
	 * @return XML formatted.
	 */
	private String PINPadXmlFormatter(String as_xml_name,String as_xml_header,String as_xml_trailer,String as_xml)
	{
		// Example: name "A", header "<A>", trailer "</A>" and an XML holding "<XMLRoot>" before
		// "<A>x</A>" return the text before "<XMLRoot>" plus "<XMLRoot><A>x</A></XMLRoot>".
		// Anything after the found section is not copied. When the name differs from the header's
		// tag, the header and trailer are kept inside a new element of that name. If nothing is
		// found between header and trailer, the XML is returned unchanged.
		String ls_xml_nome = as_xml_name;
		String ls_xml_informacao_header = as_xml_header;
		String ls_xml_informacao_trailer = as_xml_trailer;
		/* parametros fixos para saber se o xml foi/deve ser formatado */
		String ls_xml_header = "<"+"XMLRoot"+">";
		String ls_xml_trailer = "</"+"XMLRoot"+">";
		/* pesquisar estrutura entre header e trailer */
		String ls_xml_estrutura = VeSString.Substring(as_xml, ls_xml_informacao_header , 1 , ls_xml_informacao_trailer , 1);
		/* verificar se o XML foi localizado */
		if (ls_xml_estrutura == null)
			return as_xml;
		/* montar o novo XML para o metodo retornar */
		return ""+
				as_xml.substring(0,as_xml.indexOf(ls_xml_header))+
				(ls_xml_nome.equals(ls_xml_informacao_header.substring(1,ls_xml_informacao_header.length()-1)) ? ls_xml_header+"<"+ls_xml_nome+">"+ls_xml_estrutura+"</"+ls_xml_nome+">"+ls_xml_trailer : ls_xml_header+"<"+ls_xml_nome+">"+ls_xml_informacao_header+ls_xml_estrutura+ls_xml_informacao_trailer+"</"+ls_xml_nome+">"+ls_xml_trailer)
		;
	}

	/**
	 * Verificar se a configuracao de data está completa.<br><br>
	 * Processo:
	 * <ul>
	 * 	<li>Verificar se existe uma estrutura de dados pesquisada (salva=pesquisada).</li>
	 * 	<li>Verificar se estrutura de dados é valida.</li>
	 * </ul>
	 * @throws DalbeTorClientException Caso configuracao de data do cliente seja invalida.
	 */
	public final void ConfigurationVerify() throws DalbeTorClientException
	{
		// The datastore must exist and ConfiguracaoConsistir must return true; otherwise message
		// 54 is thrown with code 30002.
		if (io_datastore == null || io_datastore.ConfiguracaoConsistir() != true)
			throw new DalbeTorClientException(DalbeTorMessageOld.MessageGet(54).toString(),30002);
	}

	/**
	 * Metodo para exibicao do nome e versao no display do PINPad, para identificar o client em uso.
	 * @param ao_pinpad Objeto de controle para comunicacao com o PINpad.
	 * @param as_aplicacao Nome Canonico da Aplicacao.
	 * @param as_versao Versao da aplicacao.
	 * @throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException Caso deseje-se divulgar problema de comunicacao.
	 */
	private final void AplicacaoNomePINPadExibir(DalbeTorPinpad ao_pinpad, String as_aplicacao, String as_versao) throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
	{		
		// The display text is two 16-wide parts. The external application name takes precedence,
		// and when it is longer than 16 it is split at 16, so 20 characters give 16 and then 4.
		// Without it, a non-blank as_aplicacao with as_versao is used, and the default is this
		// application's title followed by "v" and its version.
		String ls_nome_exibir = VeSString.Align(VBIMain.ApplicationTitleGet(), 16, 3) + VeSString.Align("v" + VBIMain.ApplicationVersionGet(), 16, 3);
		
		String ls_exibir_pinpad = DalbeTorClient.ApplicationNameExternalGet();
		
		if (ls_exibir_pinpad != null)
		{
			if (ls_exibir_pinpad.length() > 16)
				ls_nome_exibir = VeSString.Align(ls_exibir_pinpad.substring(0, 16), 16, 3) + VeSString.Align(ls_exibir_pinpad.substring(16), 16, 3);
			else
				ls_nome_exibir = VeSString.Align(ls_exibir_pinpad, 16, 3) + VeSString.Align("", 16, 3);
		}
		else if (as_aplicacao != null && as_aplicacao.trim().length() > 0)
			ls_nome_exibir = VeSString.Align(as_aplicacao, 16, 3) + VeSString.Align( (as_versao != null ? as_versao : ""), 16, 3);
		
		/* exibir mensagem no pinpad */
		ao_pinpad.IdleMessageSet(ls_nome_exibir);
	}

	/**
	 * Exibir um texto e decidir melhor sua impressao.
	 * @param as_text Texto a ser exibido e impresso.
	 * @param as_screen_message_on_print Mensagem a ser exibida em tela durante o processo de impressao.
	 * @param as_question_reprint Pergunta para ser exibida na execução do processo de confirmação da impressão.
	 * @return <code>true</code> caso usuário tenha respondido como "<i>Ok</i>", valor <code>false</code> caso contrário (usuário recusou processo).
	 */
	public final boolean Print(String as_text, String as_screen_message_on_print, String as_question_reprint)
	{
		/* opção de reimprimir */
		final String REPRINT_CHOICE_OPTION = "Reimprimir";
		
		// Shows the receipt through the print window, then asks whether printing was correct,
		// offering a reprint choice. Reprint repeats the print. "No" requires authentication, and
		// a failed login asks again. The method returns true only for "Yes".
		Object lo_resposta = null; /* resposta obtida do usuario sobre a operacao de impressao do recibo */
		try
		{
			/* pergunta de confirmacao da impressao */
			String ls_pergunta = (as_question_reprint == null ? "Impressão correta?" : as_question_reprint);
			/* definir se deve imprimir - se for uma transacao de serasa, sempre imprimir */
			Boolean lb_imprimir = DalbeTorClientUtil.TRANSACAO_REDE_SERASA.equalsIgnoreCase(io_transaction.is_rede) || io_datastore.ImpressaoComprovanteVerificar();
			
			// se nao houver mensagem de status a ser exibida, utilizar a default
			if (as_screen_message_on_print == null)
				as_screen_message_on_print = "Aguarde ! Imprimindo ...";
			
			// Printing is forced for the TRANSACAO_REDE_SERASA network constant; otherwise
			// ImpressaoComprovanteVerificar decides.
			do
			{
				/* janela a ser utilizada para impressao */
				ServerWindowProcess lo_wn_print = new ServerWindowProcess("Impressão de Comprovante",as_screen_message_on_print,false);
				/* argumentos do metodo a ser invocado */
				Object[] lo_arguments = { io_transaction , as_text , lb_imprimir };

				// Calls the three-argument Print below by name through the print window, passing
				// the transaction, text and print flag. A false result counts as "No".
				if (!(Boolean) lo_wn_print.MethodExecute(new VeSMethod(this,"Print", lo_arguments), lo_arguments))
					lo_resposta = VBIWindowMessage.NO_OPTION;
				else
				{
					lo_resposta = VBIWindowMessage.Show(/* pai */null, /* mensagem a ser exibida */ ls_pergunta, /* style */ VBIWindowMessage.QUESTION, /* lista de opcoes */ new Object[] { VBIWindowMessage.YES_OPTION , VBIWindowMessage.NO_OPTION, REPRINT_CHOICE_OPTION }, /* informacao */ null, /* selecao inicial */ VBIWindowMessage.YES_OPTION);
				
					/* caso escolhida opcao de reimprimir, o valor da variavel sera este */
					if (lo_resposta == REPRINT_CHOICE_OPTION)
						continue;
					
					/* caso a resposta seja NO, autenticar o usuario */
					if (lo_resposta == VBIWindowMessage.NO_OPTION)
					{
						try
						{
							// After "No", a successful login keeps "No" and the loop ends with
							// false. A failed login shows the error and resets the answer, so the
							// question comes back.
							UserAuthenticate();
						}
						catch (VeSWindowAuthenticate.VeSWindowAuthenticateException ex)
						{
							VBIWindowMessage.ErrorShow(VeSException.MessageGet(ex));
							lo_resposta = null;
						}
					}
				}
			}
			while (lo_resposta == null || lo_resposta == REPRINT_CHOICE_OPTION);
		}
		catch (RuntimeException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			// Checked exceptions leave as RuntimeException, keeping the plain boolean signature.
			throw new RuntimeException(ex);
		}
		if (lo_resposta == VBIWindowMessage.YES_OPTION)
			return true;
		else
			return false;
	}

	/**
	 * Exibir a Janela de Impressao.
	 * @param ls_comprovante Comprovante a ser exibido.
	 * @param ab_impressao_permitir Estah impressao autorizada ou não?
	 */
	public static final void ComprovanteMostrar(String ls_comprovante, boolean ab_impressao_permitir)
	{
		// Shows the receipt window only when the application runs in graphic mode.
		if (VBIMain.Graphic())
			new DalbeTorWindowPrintTextShow(ls_comprovante, ab_impressao_permitir);
	}

	/**
	 * Imprimir comprovante.
	 * @param as_comprovante Texto com o comprovante a ser impresso.
	 * @return <code>true</code> em caso de sucesso, <code>false</code> caso contrário (ex.: não se obteve autorização do usuário, etc...)
	 */
	public final boolean ComprovantePrint(String as_comprovante)
	{
		/* comprovante a ser impresso */
		return Print(as_comprovante, io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(92) , true), io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(91), false));
	}

	/**
	 * Imprimir comprovante na transaction.
	 * @param ao_transaction Transacao a se ter seu comprovante impresso.
	 * @param as_text Texto a ser impresso.
	 * @param ab_imprimir Caso <code>true</code>, joga o texto para a impressora, caso <code>false</code>, apenas exibe.
	 * @return Sempre <code>true</code>.
	 */
	private final boolean Print(DalbeTorTransacao ao_transaction, String as_text, Boolean ab_imprimir)
	{
		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR.equals(ao_transaction.is_tipo))
		{
			/* retornar tipo que teve comprovante existente e foi exibido */
			final String ls_via_selecionada = (ao_transaction.is_comprovante_primeira_via != null && ao_transaction.is_comprovante_segunda_via == null && ao_transaction.is_comprovante_resumido == null ? "Via Portador" : (ao_transaction.is_comprovante_primeira_via == null && ao_transaction.is_comprovante_segunda_via != null && ao_transaction.is_comprovante_resumido == null ? "Via Lojista" : "Todos"));
			/* janela com os recibos */
			final DalbeTorWindowNavigator lo_print = new DalbeTorWindowNavigator("Visualização de Reimpressão")
			{
				// Each navigation button sets in_navigation_action on the same transaction and
				// calls TransactionSendReceive directly, not through the progress window. Errors
				// are only logged.
				public void Previous()
				{
					try
					{
						/* informar acao a ser tomada pelo servidor de automacao */
						ao_transaction.in_navigation_action = NAVIGATOR_PREVIOUS;
						/* mostrar recibo da transacao */
						Print(ls_via_selecionada, ao_transaction, io_client_to_server.TransactionSendReceive(ao_transaction), this);
					}
					catch (Exception ex)
					{
						LOGGER.error("erro no processo de impressao de cupom",ex);
					}
				}

				public void Next()
				{
					try
					{
						/* informar acao a ser tomada pelo servidor de automacao */
						ao_transaction.in_navigation_action = NAVIGATOR_NEXT;
						/* mostrar recibo da transacao */
						Print(ls_via_selecionada, ao_transaction, io_client_to_server.TransactionSendReceive(ao_transaction), this);
					}
					catch (Exception ex)
					{
						LOGGER.error("erro no processo de impressao de cupom",ex);
					}
				}

				public void Last()
				{
					try
					{
						/* informar acao a ser tomada pelo servidor de automacao */
						ao_transaction.in_navigation_action = NAVIGATOR_LAST;
						/* mostrar recibo da transacao */
						Print(ls_via_selecionada, ao_transaction, io_client_to_server.TransactionSendReceive(ao_transaction), this);
					}
					catch (Exception ex)
					{
						LOGGER.error("erro no processo de impressao de cupom",ex);
					}
				}
				
				public void First()
				{
					try
					{
						/* informar acao a ser tomada pelo servidor de automacao */
						ao_transaction.in_navigation_action = NAVIGATOR_FIRST;
						/* mostrar recibo da transacao */
						Print(ls_via_selecionada, ao_transaction, io_client_to_server.TransactionSendReceive(ao_transaction), this);
					}
					catch (Exception ex)
					{
						LOGGER.error("erro no processo de impressao de cupom",ex);
					}
				}
			};
			
			// ajuste do texto
			lo_print.TextSet(DalbeTorClientUtil.MensagemRemovivelTratar(as_text, true));
			// Prints the navigator's current text when the button is pressed.
			lo_print.ButtonAdd(new VeSButton(new AbstractAction("Imprimir")
			{
				public void actionPerformed(ActionEvent ao_event)
				{
					// Printing runs on a new thread, outside the event thread.
					new Thread("V$PagueClientTransactionManager.Print()")
					{
						public void run()
						{
							// setEnabled resolves to the enclosing AbstractAction, since Thread
							// has no such method, so the button's action stays disabled until the
							// finally block.
							setEnabled(false);
							try
							{
								String as_buffer = lo_print.TextGet()+"\n"+"\n";
								// With a printer name configured, the text is written straight to
								// that name as a file path, using the platform's default charset.
								// Otherwise VeSPrint prints it with the fixed font, resized when
								// in_tamanho_fonte_impressao is set.
								String ls_impressora_nome = ConfiguracaoImpressoraGet().is_impressora_nome;
								if (ls_impressora_nome != null)
								{
									FileOutputStream fs = new FileOutputStream(ls_impressora_nome);
									fs.write(as_buffer.getBytes());
									fs.flush();
									fs.close();									
								}
								else
								{
									/* fonte de impressao */
									Font lo_font_impressao = (ConfiguracaoImpressoraGet().in_tamanho_fonte_impressao == null ? VeSGui.FONTE_FIXA : VeSGui.FONTE_FIXA.deriveFont(ConfiguracaoImpressoraGet().in_tamanho_fonte_impressao.floatValue()));
									/* realizar impressao */
									new VeSPrint(as_buffer, lo_font_impressao);
								}

							}
							catch (Exception ex)
							{
								// A print failure is reported to the operator through the
								// automation interaction.
								VBIMensagem vbiMensagem = new VBIMensagem(VBIWindowMessage.ERROR, VBIWindowMessage.OK_OPTIONS);
								vbiMensagem.setThrowable(ex);
								vbiMensagem.setMensagem("Falha na impressão");
								io_client_to_server.getAutomationInteraction().mensagemOperador(vbiMensagem);
								return;
							}
							finally
							{
								setEnabled(true);
							}
						}
					}.start();
				}
			})
			{
				{
					/* <b>!</b> necessario para poder executar a acao atraves de ENTER */
					getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),"action");
					/* <b>!</b> idem demais */
					getActionMap().put("action", getAction());
					/* icone do botao */
					setIcon(VBIImage.imprimir_22x22);
					/* dimensao */
					setPreferredSize(ClientGui.buttonDimensionDefault);
					/* fonte */
					setFont(ClientGui.fontButtonDefault);
				}
			});
			// exibicao
			lo_print.setVisible(true);
		}
		else
			new DalbeTorWindowPrintTextShow(DalbeTorClientUtil.MensagemRemovivelTratar(as_text, false), ab_imprimir, ConfiguracaoImpressoraGet());

		return true;
	}

	/**
	 * Recupera os parametros de configuracao da impressora de recibo/lista.
	 */
	public final VSPagueConfiguracaoImpressora ConfiguracaoImpressoraGet()
	{
		VSPagueConfiguracaoImpressora lo_configuracao_impressora = null;
		try
		{
			// The printer section is cut out of the terminal's communication XML and wrapped in
			// its own element. Any exception is logged and null is returned.
			lo_configuracao_impressora = new VSPagueConfiguracaoImpressora("<"+VSPagueConfiguracaoImpressora.class.getSimpleName()+">"+VeSString.Substring(io_datastore.ConfiguracaoDataGet().io_cfg_terminal.XmlComunicacaoGet(), "<"+VSPagueConfiguracaoImpressora.class.getSimpleName()+">", 1, "</"+VSPagueConfiguracaoImpressora.class.getSimpleName()+">", 1)+"</"+VSPagueConfiguracaoImpressora.class.getSimpleName()+">");
		}
		catch (Exception ex)
		{
			lo_configuracao_impressora = null;
			LOGGER.error("erro na configuracao de impressora", ex);
		}
		return lo_configuracao_impressora;
	}

	/**
	 * Metodo usado para exibir o cupom da transacao recebida na navegacao.
	 * @param as_via_selecionada Via selecionada.
	 * @param ao_transaction_old Transacao antiga.
	 * @param ao_transaction_new Transacao nova. 
	 * @param ao_navigator Janela onde o cupom e exibido.
	 */
	private final void Print(String as_via_selecionada, DalbeTorTransacao ao_transaction_old, DalbeTorTransacao ao_transaction_new, DalbeTorWindowNavigator ao_navigator)
	{
		/* texto a ser exibido no momento */
		final String ls_comprovante = 
			(
			 as_via_selecionada.equals("Via Portador") ? 
			 		(ao_transaction_new.is_comprovante_primeira_via != null ? ao_transaction_new.is_comprovante_primeira_via : "") 
			 : 
			 (
			  as_via_selecionada.equals("Via Lojista") ?
			  		(ao_transaction_new.is_comprovante_segunda_via != null ? ao_transaction_new.is_comprovante_segunda_via : "")
			  :
			  ""+(ao_transaction_new.is_comprovante_primeira_via != null ? ao_transaction_new.is_comprovante_primeira_via : "")+ (ao_transaction_new.is_comprovante_segunda_via != null ? ao_transaction_new.is_comprovante_segunda_via : "") + (ao_transaction_new.is_comprovante_resumido != null ? ao_transaction_new.is_comprovante_resumido : "") 
			 )
			);		
		/* caso haja algum comprovante... */
		if (ls_comprovante.length() > 0)
		{			
			/* atualizar valores */
			ao_transaction_old.in_sequencial		= ao_transaction_new.in_sequencial;
			// The old transaction takes the sequence fields of the receipt shown, so the next
			// navigation request starts from it. An empty receipt leaves both these fields and the
			// text as they were.
			ao_transaction_old.in_nsu_original		= ao_transaction_new.in_nsu_original;
			ao_transaction_old.in_sequencia			= ao_transaction_new.in_sequencia;
			/* exibir */
			ao_navigator.TextSet(DalbeTorClientUtil.MensagemRemovivelTratar(ls_comprovante, true));
		}
	}

	/**
	 * Replaces the datastore and immediately hands it the current transaction.
	 */
	public void configureTransactionDataStore(DalbeTorConfiguracaoClient configuracaoPesquisar)
	{
		this.io_datastore = configuracaoPesquisar;
		this.io_datastore.TransactionSet(this.io_client,this.io_transaction,false);
	}

    /**
     * Representa uma excecao no caso de uma request com parametro(s)
     * invalido(s).
     */
    public static final class DalbeTorClientTransactionManagerInvalidRequestException extends
            DalbeTorClientTransactionManagerException {

        /**
         * Builds the message from paired names and values, using the shorter length. Example:
         * names {"a","b"} with values {1,2} give "Parâmetros inválidos." followed by
         * "\na='1'\nb='2'". A single pair uses the singular text, and zero pairs or a null array
         * give the generic text without details.
         */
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

            // A null name or value becomes a null array, which yields the generic message.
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
        // Creates the server progress window and its device callback the first time; later calls
        // only update visibility. Hidden TEF mode forces the window to be invisible.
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
        // Same as above with explicit visibility, but a window created here gets no
        // deviceProgressCallback.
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
        // Runs as_path as an operating system command; launch errors are ignored.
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
        // Fits each CRLF-separated line to an_numero_colunas. Short lines are kept and long
        // separator lines go to VeSString.Align. Other long lines lose spaces, and when spaces
        // alone cannot absorb the excess, the leftover characters go to a new line. Every output
        // line ends with CRLF, and a null receipt gives an empty string.
        String[] ls_comprovante;
        String ls_novo_comprovante;
        String ls_linha_manipulada;
        int ln_coluna_comprovante;
        int ln_linha_comprovante;
        int ln_conta_espaco;
        int ln_colunas_excluir;
        int ln_posicao_coluna;
        int ln_hash;

        ls_comprovante = (as_comprovante != null ? as_comprovante.split("\r\n") : null);
        ls_novo_comprovante = "";
        ls_linha_manipulada = "";
        if (ls_comprovante != null) {
            for (ln_linha_comprovante = 0; ln_linha_comprovante < ls_comprovante.length; ln_linha_comprovante++) {
                // Lines containing the configured separator or "/\\" are passed to VeSString.Align
                // with the width and 3 instead of having spaces removed.
                if (ls_comprovante[ln_linha_comprovante].length() > an_numero_colunas) {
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
                    // Maps the order of each space to its column: for "AB CD", entry 0 is column
                    // 2.
                    HashMap<Integer, Integer> lo_hmp_espacos = new HashMap<Integer, Integer>();
                    for (ln_coluna_comprovante = 0; ln_coluna_comprovante < ls_comprovante[ln_linha_comprovante]
                            .length(); ln_coluna_comprovante++) {
                        if (ls_comprovante[ln_linha_comprovante].charAt(ln_coluna_comprovante) == ' ') {
                            lo_hmp_espacos.put(ln_conta_espaco, ln_coluna_comprovante);
                            ln_conta_espaco++;
                        }
                    }
                    // ln_colunas_excluir is the number of characters by which the line exceeds the
                    // width.
                    ln_colunas_excluir =
                            ls_comprovante[ln_linha_comprovante].length() - an_numero_colunas;
                    // Fewer spaces than excess: with width 10, "AB CD EFGHIJKL" (14 characters,
                    // spaces at columns 2 and 5) drops both spaces. That leaves 12 characters with
                    // 2 still to cut, and the line becomes "ABCDEFGHIJ" followed by "KL" on a new
                    // line.
                    if (ln_colunas_excluir > lo_hmp_espacos.size()) {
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
                            if (ln_posicao_espaco != null
                                    && (ln_posicao_espaco == null || ln_posicao_espaco == ln_posicao_coluna)) {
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
                        // Enough spaces: spaces are dropped from the left while ln_hash does not
                        // exceed ln_colunas_excluir. Example: width 10 and "A B C D E F" (11
                        // characters, excess 1) drops the spaces at columns 1 and 3 and yields
                        // "ABC D E F".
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
     * Maps a network name to the first compatible network the datastore offers. The name is
     * upper-cased for the lookup, and compatible names are tried in list order against
     * TransacaoRedeDisponivelGet; the matching available name is returned. An unknown name, no
     * match or an error returns the input unchanged.
     */
    public final String CompatibilidadeTransacaoRedeGet(String as_nome_rede) {
        try {
            if (as_nome_rede != null && REDES_COMPATIBILIDADE.containsKey(as_nome_rede.toUpperCase())) {
                String ls_iterador;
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
        // Removes "<REIMPRESSAO>" markers. With a separator configured other than "/\\", every '$'
        // becomes 'S', and the characters '(', ')', '|', '\' and '/' are replaced by the
        // separator, except a '/' directly followed by a letter or digit. So "A/B" keeps its
        // slash, while a slash followed by a backslash becomes two separators.
        as_comprovante = as_comprovante.replaceAll("<REIMPRESSAO>", "");
        if (DalbeTorClient.COMPROVANTE_SEPARADOR != null && !DalbeTorClient.COMPROVANTE_SEPARADOR.equals("/\\")) {
            as_comprovante = as_comprovante.replaceAll("\\$", "S");
            as_comprovante = as_comprovante.replaceAll("(?!(?=/[0-9A-Za-z]))[(\\/|\\\\)]",
                    DalbeTorClient.COMPROVANTE_SEPARADOR);
        }
        return as_comprovante;
    }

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

        // A true value marks the information as mandatory. Entries are cleared when the next
        // transaction's worker starts.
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
        // After a 500 ms pause, resubmits the saved copy as a new request through ao_interaction.
        // The PIN-pad's contactless flag is set false for a saved response "065" and true
        // otherwise. The response is then cleared, so TransactionRequest treats the copy as new.
        // Errors are logged.
        if (io_transaction_temp != null) {
            try {
                Thread.sleep(500);
                io_client.PinpadGet().ib_pinpad_hardware_contactless = !io_transaction_temp.is_resposta.equals("065");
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
        // Saves a copy only for a TRANSACAO_REDE_VERO transaction with contactless entry whose
        // is_resposta_original was "055" or "065". The saved response is that
        // is_resposta_original.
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
     * Tears down in order: progress window, processing window, child window, PIN-pad, server
     * connection, worker thread, and finally the shutdown hook or the main connection. Errors in
     * most steps are swallowed so the later steps still run.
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
        // Without a main connection, the shutdown hook is removed and interrupted, and the field
        // is cleared even if removal fails. With an open main connection, all its links are
        // disconnected instead.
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

    /**
     * Hidden TEF applies in client mode 4 when the terminal's isTefPdvOculto flag is true.
     */
    public boolean isTefOculto() {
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

    /**
     * Resolves a pending transaction automatically by its original NSU. It finds the pending log
     * entry and sends the action in upper case together with the network. On success it records a
     * new log entry with in_perna 3 and the given response. The response message is set whenever
     * an NSU exists, and the result is the server's answer or false.
     */
    public boolean pendenteAutomaticoResolver(String acaoTransacao, String transacaoResposta, DalbeTorTransacao dalbeTorTransacao) throws Exception {
        boolean transacaoStatus = false;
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
            if (transacaoPendente != null && transacaoPendente.in_sequencial != null) {
                transacaoPendente.is_transacao_acao = acaoTransacao.toUpperCase();
                transacaoPendente.is_rede = dalbeTorTransacao.is_rede;
                try {
                    transacaoStatus = TransactionPendingConsultUpdate(new Object[]{transacaoPendente});
                    if (transacaoStatus) {
                        DalbeTorTransacao dalbeTorTransacao3 = new DalbeTorTransacao();
                        // The recorded entry comes from a second lookup by client sequence, not
                        // from the NSU match above.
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
                    // Errors are logged, and the method returns the status obtained so far.
                    LOGGER.error(
                            "Problema ao realizar a acao {} para a transacao de sequencial: {}",
                            new Object[]{acaoTransacao, transacaoPendente.in_sequencial, exception});
                }
            } else {
                LOGGER.info("Acao {} {}", acaoTransacao, "nao realizada, transacao nao encontrada.");
            }
            // This message is set whether or not the action succeeded or the log entry was found.
            dalbeTorTransacao.is_resposta_mensagem = new StringBuilder("Transação ").append(acaoTransacao).append(" pela aplicação comercial").toString();
        } else {
            LOGGER.info("Acao {} {}", acaoTransacao, "nao realizada, sem nsu da transacao.");
        }
        return transacaoStatus;
    }
    
    /**
     * Contingency counterpart of the method above. It needs a positive NSU and a date, finds the
     * pending entry by NSU, date and network, and on success records the reversal from that same
     * log entry.
     */
    public boolean pendenteContingenciaResolver(final String pendenteAcao,
            final String transacaoRespostaReversao,
            final int transacaoNsu,
            final LocalDate transacaoNsuDatalocal,
            final DalbeTorTransacao io_transacao) {
        boolean li_retorno = false;
        if (transacaoNsu > 0 && transacaoNsuDatalocal != null) {
            LOGGER.warn("tentando resolver transacao em modo contingencia sequencialClient: {} nsu: {} rede: {}", io_transacao.in_sequencial_client, transacaoNsu, io_transacao.is_rede);
            DalbeTorTransactionConsult pendente = null;
            final VSPagueClientLog.Transacao transacao = this.io_client
                    .LogGet()
                    .findByTransacaoPending(transacaoNsu,
                            transacaoNsuDatalocal,
                            io_transacao.is_rede);
            if (transacao != null) {
                pendente = new DalbeTorTransactionConsult();
                pendente.is_tipo_transacao = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
                pendente.in_navegacao_opcao = DalbeTorWindowNavigator.NAVIGATOR_UNKNOWN;
                pendente.in_sequencial = new VeSInteger(transacao.getSequencial());
                pendente.in_transacao_nsu = new VeSInteger(transacao.getNsu());
            }
            if (pendente != null && pendente.in_sequencial != null) {
                pendente.is_transacao_acao = pendenteAcao.toUpperCase();
                pendente.is_rede = io_transacao.is_rede;
                try {
                    // The reversal entry is recorded only when the server confirms the action.
                    if ((li_retorno = TransactionPendingConsultUpdate(new Object[]{pendente}))) {
                        final DalbeTorTransacao ro_transacao = new DalbeTorTransacao();
                        final VSPagueClientLog.Transacao tr = transacao;
                        ro_transacao.is_tipo = tr.getTransacao();
                        ro_transacao.in_sequencial_client = new VeSInteger(tr.getSequencialClient());
                        ro_transacao.in_sequencial = new VeSInteger(tr.getSequencial());
                        ro_transacao.in_perna = new VeSInteger(3L);
                        ro_transacao.is_rede = tr.getRede();
                        ro_transacao.in_valor = new VeSDecimal(tr.getValor());
                        ro_transacao.is_resposta = transacaoRespostaReversao;
                        ro_transacao.in_nsu = new VeSInteger(tr.getNsu());
                        ro_transacao.in_nsu_rede = new VeSInteger(tr.getNsuRede());
                        ro_transacao.id_transacao_inicio = new VBIDatetime();
                        this.io_client.LogGet().LogRecorder(ro_transacao);
                    }
                    if (li_retorno) {
                        LOGGER.info("Acao {} {}: {}", pendenteAcao, "realizada com sucesso para a transacao de sequencial", pendente.in_sequencial);
                    } else {
                        LOGGER.warn("Acao {} {}: {}", pendenteAcao, "nao realizada conforme esperado para a transacao de sequencial", pendente.in_sequencial);
                    }
                } catch (final Exception ex) {
                    LOGGER.error("Problema ao realizar a acao {} para a transacao de sequencial: {}", pendenteAcao, pendente.in_sequencial, ex);
                }
            } else {
                LOGGER.info("Acao {} {}", pendenteAcao, "nao realizada, transacao nao encontrada em modo contingencia.");
            }
            io_transacao.is_resposta_mensagem = new StringBuilder("Transação ").append(pendenteAcao).append(" pela aplicação comercial").toString();
        } else {
            LOGGER.info("Acao {} {}", pendenteAcao, "nao realizada, sem nsu da transacao.");
        }
        return li_retorno;
    }
    
    
    
    /**
     * Probes the candidates in parallel on up to five threads. The first PIN-pad that passes
     * PP_Teste_Comunicacao becomes the list's only element and the client PIN-pad, clears earlier
     * exceptions and cancels unfinished probes. The caller waits at most 30 seconds, and then the
     * pool is shut down.
     */
    private void detectarPinpadsConectado(final List<DalbeTorPinpad> ao_listaPinpads,
            final DalbeTorClient ao_client,
            final List<VeSPinpadCompartilhado.VeSPinpadCompartilhadoException> lo_exceptions) throws InterruptedException {
        LOGGER.debug(String.format("%s: %s %s", this.getTransactionId(), "Quantidade de portas pin-pads : ", ao_listaPinpads.size()));
        final CountDownLatch latch = new CountDownLatch(ao_listaPinpads.size());
        final ExecutorService executor = Executors.newFixedThreadPool(5);
        try {
            final List<Future<?>> futures = new ArrayList<>();
            // Iterates over a copy, since the probes change ao_listaPinpads while they run.
            for (final DalbeTorPinpad pinpad : new ArrayList<>(ao_listaPinpads)) {
                final Future<?> future = executor.submit(() -> {
                    Thread.currentThread().setName(String.format("%s-%s", pinpad, getTransactionId()));
                    // A probe that starts after another one already set the client PIN-pad does
                    // nothing.
                    if (ao_client.PinpadGet() == null) {
                        try {
                            pinpad.PP_Teste_Comunicacao();
                            ao_listaPinpads.clear();
                            ao_listaPinpads.add(pinpad);
                            ao_client.PinpadSet(pinpad);
                            lo_exceptions.clear();
                            LOGGER.info(String.format("Pin-Pad conectado e configurado na porta: %s", pinpad));
                            for (final Future<?> f : futures) {
                                if (!f.isDone() && !f.isCancelled()) {
                                    f.cancel(true);
                                    // Cancelled probes count the latch down here, so await does
                                    // not wait for them.
                                    latch.countDown();
                                }
                            }
                        } catch (final VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                            pinpad.Disconnect();
                            // A failure is recorded only when ao_listaPinpads is empty at that
                            // moment.
                            if (ao_listaPinpads.isEmpty()) {
                                lo_exceptions.add(ex);
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                futures.add(future);
            }
        } finally {
            // await returns false when 30 seconds pass before the count reaches zero. The timeout
            // is logged, and shutdownNow interrupts any probes still running.
            if (!latch.await(30, TimeUnit.SECONDS)) {
                LOGGER.info("Tempo maximo de 30 segundos expirou para a deteccao do pinpad");
            }
            executor.shutdownNow();
        }
    }
    
    
    /**
     * Returns false only for TRANSACAO_TIPO_DIGITAL_PAGAR. TransactionRequest's worker rethrows a
     * PIN-pad startup error only when this returns true.
     */
    private boolean isTransacaoPermitidaComErroNoPinpad(final DalbeTorTransacao transacao) {
        // Pagamento digital nao e permitido com erro no pinpad.
        if (transacao != null) {
            if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(transacao.is_tipo)) {
                return false;
            }
        }
        return true;
    }
}
