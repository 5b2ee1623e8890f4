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

public final class DalbeTorClientTransactionManager {

  /**
   * Maps a network name to the transaction network constants it accepts. A TreeMap keeps the keys
   * sorted. A name may map to more than one constant, as REDE does with two.
   */
  private final SortedMap<String, ArrayList<String>> REDES_COMPATIBILIDADE = new TreeMap<String, ArrayList<String>>();
  public final HashMap<String, Boolean> io_hmp_informacao;
  public final HashMap<String, ArrayList<Object>> io_hmp_produtos;
  public final HashMap<String, ArrayList<Object>> io_hmp_ramo_atividade;

  private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);

  public final DalbeTorClient io_client;
  public DalbeTorClientToServer io_client_to_server;
  public ConfigurationInstance configurationInstance;

  public final ArrayList<DalbeTorPinpad> io_arl_pinpad = new ArrayList<DalbeTorPinpad>();

  public static final byte STATE_WAITING_FOR_REQUEST = 0,
    STATE_PROCESSING = 1,
    STATE_PROCESS_FINISHING = 2;
  public String is_authorization_message = null;
  private final HashMap<String, Runnable> io_group_transaction_type = new HashMap<String, Runnable>();
  private DalbeTorTransacao io_transaction_temp = null;
  public DalbeTorWindowProcessar io_wn_processar;
  public Throwable io_excecao = null;
  private DalbeTorTransacao io_transaction;
  private DalbeTorTransactionInteraction io_interaction_application;
  private byte in_state;
  private DalbeTorWindowLoteColetar io_wn_lote_processar;

  public DalbeTorConfiguracaoClient io_datastore;
  public ServerWindowProcess io_wn_progress;
  public DeviceProgressCallback deviceProgressCallback;
  public VeSWindowResponse io_wn_child;
  private Thread io_th_process = null;
  private Thread io_thd_shutdown_hook;
  private VeSInteger in_transacao_processar = null;
  public boolean ib_falha_pinpad = false;
  private boolean checkConfigurationError = true;

  // Processamento generico: abre a janela de processamento de cartao para o tipo da transacao atual
  private final Runnable io_ra_transaction_type_generic = new Runnable() {
    @Override
    public void run() {
      DalbeTorWindowProcessar lo_wnd_cartao_processar = new DalbeTorWindowTransacaoCartaoProcessar(DalbeTorClientTransactionManager.this.io_transaction.is_tipo,
        DalbeTorClientTransactionManager.this);
      DalbeTorClientTransactionManager.this.WindowProcessarExecute(lo_wnd_cartao_processar);
    }
  };

  public DalbeTorClientTransactionManager(DalbeTorClient ao_client, DalbeTorClientToServer ao_client_to_server, ConfigurationInstance configurationInstance) throws
    Throwable {
    // Each list is created and stored before anything is added, because get on a missing key would
    // return null.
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

    // PAGSEGURO and PAGBANK map to each other's constant, so either name resolves to the other
    // network.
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
   * The transaction id is the client id, so every transaction from one client returns the same
   * value.
   */
  public String getTransactionId() {
    return io_client.getClientId();
  }

  /**
   * Startup order: transaction types are registered first, then the connection is marked as having
   * connected, then configuration is loaded, and only after that are the progress window and the
   * shutdown hook created.
   */
  public final void Start() throws DalbeTorClientException {
    TipoTransacaoAdicionar();
    io_client_to_server.setStatusReceivedEverConnected(true);
    boolean isFilesConf = false;
    // A failure to read the local configuration files is only logged. The flag then stays false,
    // so startup falls back to a full connection that requests the configuration download.
    if (io_client.isLoadFilesConfigurationOnStart()) {
      try {
        io_client_to_server.arquivosConfiguracaoCarregar();
        // Set only after arquivosConfiguracaoCarregar returns without throwing. A partial load
        // that throws still takes the ConnectionStart path.
        isFilesConf = true;
      } catch (Exception exception) {
        LOGGER.warn("nao foi possivel abrir arquivos de configuracao, sera solicitado download de .conf");
      }
    }
    // With local files loaded, the server connection is skipped. Configuration is pushed from the
    // local copy and automation starts directly.
    if (isFilesConf) {
      configurationToServerStart();
      io_client_to_server.initAutomation();
    } else {
      ConnectionStart();
    }
    WindowProgressInstanciar();
    // The shutdown hook is installed only in foreground runs; background runs never register one.
    if (!io_client.ArgumentsClientGet().isBackground()) {
      ShutdownHook();
    }
  }
}
