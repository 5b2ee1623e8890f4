/*
 * Keeps the client's link to its remote server on top of VeSCommClient: it sends services, waits
 * for their replies, and applies the configuration the server pushes back. Start, or
 * starConfigurationToServer followed by startProcessReceiveFromServer, creates one reply queue per
 * service name in io_received and the background threads; every wait and send afterwards depends
 * on those queues existing. Send connects on demand and records the service in io_sended; the
 * receive thread drops each executed service into its queue, where ReceiveWait and
 * transactionReceiveWait block for it. A separate parameter thread waits on the activate queue,
 * applies new configuration through setConf, and rebuilds the automation listener (socket, driver
 * or file modes). Stop interrupts the threads and disconnects.
 */
package dalbetor.client.interaction;

import image.VBIImage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lib.VBIMain;
import lib.VeSUtil;
import lib.comm.VBICommInterface;
import lib.comm.VeSComm;
import lib.comm.VeSCommSocket;
import lib.comm.structure.VBICommWebsocketConfiguration;
import lib.comm.structure.VeSCommService;
import lib.comm.structure.VeSCommServiceExecuted;
import lib.comm.structure.VeSCommServiceExecuting;
import lib.comm.structure.VeSCommSocketConfiguration;
import lib.file.VBIFile;
import lib.graphic.VBITrayIcon;
import lib.graphic.window.VBIWindow;
import lib.graphic.window.VBIWindowApplicationUpdate;
import lib.security.VBISecurity;
import lib.thread.VBIThread;
import lib.thread.VBIThreadGroup;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSString;
import lib.version.VBIVersion;
import lib.xml.VBIXmlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.automation.VSPagueClientAutomationInteractionBackground;
import dalbetor.automation.VSPagueClientAutomationInteractionDriver;
import dalbetor.automation.VSPagueClientAutomationInteractionForeground;
import dalbetor.automation.DalbeTorClientAutomationInteraction;
import dalbetor.automation.DalbeTorClientAutomationInteractionFile;
import dalbetor.client.VSPagueClientMainInstance;
import dalbetor.client.active.ActiveDataIntegration;
import dalbetor.client.device.BaixaTecnica;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.ClientTrayIcon;
import dalbetor.client.graphic.VSPagueClient;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.lib.comm.VSPagueClientCommAplicacaoComercial;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.client.util.BaixaTecnicaUtil;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;
import dalbetor.common.comm.VeSCommClient;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.ClientDisconnectedServer;
import dalbetor.exception.VSPagueClientException;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.exception.DalbeTorServerException;
import dalbetor.structure.VSPagueConfiguracaoChavesCriptograficas;
import dalbetor.structure.VSPagueConfiguracaoClient;
import dalbetor.structure.VSPagueFileLogGet;
import dalbetor.structure.DalbeTorActivate;
import dalbetor.structure.DalbeTorAuthenticate;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoEstabelecimento;
import dalbetor.structure.DalbeTorConfiguracaoParametro;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorConfiguracaoTerminal;
import dalbetor.structure.DalbeTorOSConsult;
import dalbetor.structure.DalbeTorParametroComunicacao;
import dalbetor.structure.DalbeTorParametroInfo;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransacaoKeyword;
import dalbetor.structure.DalbeTorTransactionConsult;
import dalbetor.structure.DalbeTorUpdate;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public class DalbeTorClientToServer extends VeSCommClient {

	private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientToServer.class);

	/**
	 * Marker byte placed on a queue instead of a service: the receive thread adds it when an
	 * executed service has no io_executed payload, or on the transaction queue after a receive
	 * failure; on the activate queue ThreadParametrosAtualizar reads it as a server request to
	 * refresh parameters.
	 */
	private static final byte SYN = 0x16;

	/**
	 * Static and reassigned by every constructor to the runtime class's simple name, so it holds
	 * the name of whichever instance was created last.
	 */
	static String		CLASS_NAME;
	/**
	 * This client's identity (host name, addresses, port, store identifiers, CNPJ/CPF, layout,
	 * parameter version), rebuilt by ConnectionIdentifierSet and sent with identify and activate
	 * requests; setConf and configuraTransacao update its parameter version and layout.
	 */
	private DalbeTorParametroInfo			io_parametro_information;    
	private DalbeTorClientTransactionManager	io_transaction_manager;    
	/**
	 * Current automation listener (foreground, background, driver or file), created by
	 * AutomacaoIniciar and finalized by AutomacaoComunicacaoFinalizar before being replaced.
	 */
	public DalbeTorClientAutomationInteraction	io_client_automation_interaction; 
	final VBIThreadGroup							io_thd_group;
	/**
	 * Each of the three worker threads loops only while its field is non-null and not interrupted,
	 * so Stop ends a loop by interrupting it and nulling the field.
	 */
	Thread											io_th_receive;
	Thread											io_th_parametro_atualizar;
	private Thread									io_th_getlog;
	/**
	 * Last activation state; its ib_active flag decides whether TransactionSend may send at all,
	 * and isActive reports it.
	 */
	DalbeTorActivate								io_activate;
	/**
	 * Reply queue per service name; keys are created in Start or starConfigurationToServer, and
	 * entries can be VeSCommServiceExecuted objects, SYN bytes, Throwables or
	 * ClientDisconnectedServer markers even though the declared type is narrower.
	 */
	protected Hashtable<String, LinkedBlockingQueue<VeSCommServiceExecuted>>			io_received = new Hashtable<String, LinkedBlockingQueue<VeSCommServiceExecuted>>();
	/**
	 * Maps a service name to the same queue object held in io_received, registered by Send; its
	 * presence shows which services were sent, and error paths push markers into it to wake
	 * waiting code.
	 */
	Hashtable<String, LinkedBlockingQueue<VeSCommServiceExecuted>>			io_sended = new Hashtable<String, LinkedBlockingQueue<VeSCommServiceExecuted>>();
	/**
	 * Parsed automation communication settings; AutomacaoConfigurar compares the new XML with the
	 * previous one to decide whether to reapply the display and mode settings.
	 */
	DalbeTorParametroComunicacao					io_parametro_cfg;  

	/**
	 * Terminal configuration, loaded from the local .conf file or produced from an activation;
	 * null until one of those succeeds, and several methods do nothing without it.
	 */
	DalbeTorConfiguracaoData						io_cfg_data;
	/**
	 * Ports that already have a socket listener, so AutomacaoIniciar opens at most one listener
	 * per port for the life of this object.
	 */
	private final List<VeSInteger>  				io_arl_socket = new ArrayList<VeSInteger>();

	private static final String						SERIAL_VERSION_ERROR            = "serialVersion";

	/**
	 * Timeouts are in milliseconds, so 1000 * 10 is ten seconds for the identify request.
	 */
	static final int								SERVICE_IDENTIFY_TIMEOUT        = 1000 * 10;
	private static final int						SERVICE_AUTHENTICATION_TIMEOUT  = 1000 * 30;
	/**
	 * Three minutes; used for the maintenance order query and also for each chunk request of the
	 * application update download.
	 */
	private static final int						SERVICE_OS_CONSULT_TIMEOUT		= 1000 * 180;
	private static final int						SERVICE_TRANSACTION_CONSULT_TIMEOUT = 1000 * 30;
	private static final int						SERVICE_PENDING_CONSULT_UPDATE_TIMEOUT = 1000 * 30;
	private static final int						SERVICE_PASSWORD_CHANGE_TIMEOUT = 1000 * 30;
	private static final int						SERVICE_MELHOR_TAXA_TIMEOUT = 1000 * 15;
	private static final int						SERVICE_ROTEAMENTO_TIMEOUT = 1000 * 15;
	private static final int						RECONNECTION_TIMEOUT = 1000 * 3;

	static final int								DECORATION_TIMEOUT					= 1000 * 5; 

	private boolean 								ativacaoProcessar;
	/**
	 * Records the stage of configuration handling (processing, processed, error, no configuration)
	 * for readers of getStatusUpdateControler; the parameter thread also reads it to stop waiting
	 * for a running transaction.
	 */
	private final IUpdateConfiguration statusUpdateControler;

	public DalbeTorClientToServer(ActiveDataIntegration activeDataIntegration, String as_identifier, String[] as_xml) {

		super(as_identifier, as_xml);

		CLASS_NAME              = this.getClass().getSimpleName();
		io_thd_group            = new VBIThreadGroup(this.getClass().getSimpleName());
		statusUpdateControler = new StatusUpdateControler();

		// The VSPagueClientToServerMain subclass skips identity setup and starts already active
		// with the application version; every other instance starts inactive and builds its
		// identity here.
		if(!(this instanceof VSPagueClientToServerMain)) {
			io_activate = new DalbeTorActivate();

			if(activeDataIntegration != null) {
				// The MAC list comes from getMacAdressList, but when the integration supplies a
				// host MAC it replaces the whole list with that single address.
				String[] listMacAddress = DalbeTorClient.getMacAdressList(activeDataIntegration.getHostMac()).toArray(new String[0]);

				if( activeDataIntegration.getHostMac() != null ) {
					listMacAddress = new String[] { activeDataIntegration.getHostMac() };
				}

				// as_identifier is parsed as the port number, so it must be numeric when given;
				// null leaves the port empty.
				ConnectionIdentifierSet(IdentifierGet(), VBIMain.HOST_NAME, listMacAddress, as_identifier != null ? new VeSInteger(as_identifier) : null, activeDataIntegration.getEstabelecimento(), activeDataIntegration.getLoja(), activeDataIntegration.getTerminal(), activeDataIntegration.getIdentificador());
			} else {
				// Without integration data the identity uses the host's own hardware addresses and
				// leaves establishment, store, terminal and CNPJ/CPF empty.
				ConnectionIdentifierSet(IdentifierGet(), VBIMain.HOST_NAME, VBIMain.HOST_HARDWARE_ADDRESS, as_identifier != null ? new VeSInteger(as_identifier) : null, null, null, null, null);
			}

		}
		else {
			io_activate = new DalbeTorActivate(null, true, VBIMain.ApplicationVersionGet().toString());
		}

	}

	/**
	 * Prepares queues and threads without connecting or starting anything;
	 * startProcessReceiveFromServer, or a later Send that finds the link uninitialized, starts
	 * them. Putting a new queue under each name discards any replies still pending in the old
	 * queues.
	 */
	public void starConfigurationToServer(DalbeTorClientTransactionManager ao_transaction_manager){
		io_transaction_manager  = ao_transaction_manager;

		io_received.put(DalbeTorClientUtil.SERVICO_NOME_ATIVAR, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_AUTENTICAR, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_TRANSACTION_CONSULT, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_PENDENTE_UPDATE, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_SENHA_ALTERAR, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_OSCONSULT, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_RESOLVE_TRANSACTION, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_ATUALIZAR, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.DALBETOR_TRANSACAO, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_IDENTIFY, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_LOG_GET, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.VSPAGUE_CONFIGURA_TRANSACAO, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.VSPAGUE_TRATAMENTO_TIMEOUT_CLIENT, new LinkedBlockingQueue<VeSCommServiceExecuted>());

		if (ClientTrayIcon.getTrayIcon() != null && ClientTrayIcon.getTrayIcon().TrayIconSupported()) {
			if (io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet() != null) {
				String ls_tip_message = ClientTrayIcon.getTrayIcon().ToolTipGet();
				// Drops the tooltip's last character and appends the port and a closing
				// parenthesis, so a tooltip "Client (host)" with port 60906 becomes "Client
				// (host,60906)".
				ClientTrayIcon.getTrayIcon().ToolTipSet(ls_tip_message.substring(0, ls_tip_message.length() - 1) + "," + io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet() + ")");
			}
		}

		if (io_th_receive == null) {
			this.io_th_receive = ThreadReceive();
			io_th_receive.setDaemon(true);
		} else {
			// An existing receive thread is not recreated; notify only wakes something waiting on
			// that thread's monitor.
			synchronized (io_th_receive) {
				io_th_receive.notify();
			}
		}

		if (io_th_getlog == null) {
			io_th_getlog = ThreadGetLog();
		}
	}

	/**
	 * Thread.start throws IllegalThreadStateException when called twice on the same thread, so
	 * this must run once per thread created in starConfigurationToServer.
	 */
	public void startProcessReceiveFromServer() {
		if(this.io_th_receive != null) {
			this.io_th_receive.start();
		}

		if(this.io_th_getlog != null) {
			this.io_th_getlog.start();
		}

	}

	/**
	 * Same queue setup as starConfigurationToServer, but it also connects and starts the receive
	 * and log threads immediately. The parameter thread can call it again to recover from a
	 * runtime failure.
	 */
	public void Start(DalbeTorClientTransactionManager ao_transaction_manager) throws Exception {
		io_transaction_manager  = ao_transaction_manager;

		io_received.put(DalbeTorClientUtil.SERVICO_NOME_ATIVAR, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_AUTENTICAR, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_TRANSACTION_CONSULT, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_PENDENTE_UPDATE, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_SENHA_ALTERAR, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_OSCONSULT, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_RESOLVE_TRANSACTION, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_ATUALIZAR, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.DALBETOR_TRANSACAO, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_IDENTIFY, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO_NOME_LOG_GET, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.SERVICO, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.VSPAGUE_CONFIGURA_TRANSACAO, new LinkedBlockingQueue<VeSCommServiceExecuted>());
		io_received.put(DalbeTorClientUtil.VSPAGUE_TRATAMENTO_TIMEOUT_CLIENT, new LinkedBlockingQueue<VeSCommServiceExecuted>());

		// The port is added to the tooltip only when not yet connected.
		if (!this.Connected() && ClientTrayIcon.getTrayIcon() != null && ClientTrayIcon.getTrayIcon().TrayIconSupported()) {
			if (io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet() != null) {
				String ls_tip_message = ClientTrayIcon.getTrayIcon().ToolTipGet();
				ClientTrayIcon.getTrayIcon().ToolTipSet(ls_tip_message.substring(0, ls_tip_message.length() - 1) + "," + io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet() + ")");
			}
		}

		this.Connect();

		if (io_th_receive == null) {
			this.io_th_receive = ThreadReceive();
			// A thread returned by ThreadReceive has never been started, so isAlive is false and
			// start always runs on this path.
			if (!io_th_receive.isAlive()) {
				io_th_receive.setDaemon(true);
				io_th_receive.start();
			}
		} else {
			synchronized (io_th_receive) {
				io_th_receive.notify();
			}
		}

		if (io_th_getlog == null) {
			io_th_getlog = ThreadGetLog();
			if (!io_th_getlog.isAlive()) {
				io_th_getlog.start();
			}
		}
	}

	public final DalbeTorClientTransactionManager ManagerGet() {
		return this.io_transaction_manager;
	}

	/**
	 * Convenience form that always drops the server connection after the reply or failure.
	 */
	public final Object SendReceive(VeSCommService ao_service, Serializable ao_serializable, int an_timeout) throws Exception {
		return this.SendReceive(ao_service, ao_serializable, an_timeout, true);
	}

	/**
	 * The finally block drops the connection whether the reply arrived, timed out or failed;
	 * configuraTransacao passes false to keep the link open. A timeout of zero makes ReceiveWait
	 * block with take until something arrives.
	 */
	public final Object SendReceive(VeSCommService ao_service, Serializable ao_serializable, int an_timeout, boolean disconnectOnReceive) throws Exception {
		this.Send(ao_service, ao_serializable);

		Object lo_receive = null;
		try {
			lo_receive = this.ReceiveWait(an_timeout, ao_service);
		} finally {
			if (disconnectOnReceive) {
				io_transaction_manager.breakConnectionWithServer();
			}
		}
		return lo_receive;
	}

	/**
	 * Waits on the transaction queue, drops the connection, and parses the keyword string; the log
	 * entry for the same leg and client sequence is removed before the reply is recorded, so the
	 * log keeps one entry for that transaction.
	 */
	public final DalbeTorTransacao transactionReceiveDigitalConsultar(String tipoTransacao, VeSCommService ao_service, int an_timeout) throws Exception {
		Object lo_receive = this.transactionReceiveWait(tipoTransacao, an_timeout, ao_service);
		io_transaction_manager.breakConnectionWithServer();
		DalbeTorTransacao lo_transacao = null;

		if (lo_receive != null) {
			lo_transacao = new DalbeTorTransacaoKeyword((String) lo_receive).toTransaction();

			int ln_transacao_pendente = 0;
			io_transaction_manager.io_client.LogGet().removeTransaction(lo_transacao.in_perna, lo_transacao.in_sequencial_client);
			io_transaction_manager.io_client.LogGet().LogRecorder(lo_transacao);

			//LogGet pendente
			if (lo_transacao.in_transacao_pendente_dalbetor_codigo != null && (ln_transacao_pendente = lo_transacao.in_transacao_pendente_dalbetor_codigo.length) > 0) {

				// For each pending code the logged status is looked up; a found status gives leg 3
				// and a missing one leaves null, so codes [A, B] with only A in the log give legs
				// [3, null].
				lo_transacao.in_transacao_pendente_perna = new VeSInteger[ln_transacao_pendente];
				lo_transacao.is_transacao_pendente_transacao_resposta = new String[ln_transacao_pendente];
				for (int ln_indice = 0; ln_indice < ln_transacao_pendente; ln_indice++) {
					lo_transacao.is_transacao_pendente_transacao_resposta[ln_indice] = io_transaction_manager.io_client.LogGet().LogStatusGet(lo_transacao.in_transacao_pendente_dalbetor_codigo[ln_indice]);
					lo_transacao.in_transacao_pendente_perna[ln_indice] = lo_transacao.is_transacao_pendente_transacao_resposta[ln_indice] == null ? null : new VeSInteger(3L);
				}

				return lo_transacao;
			}
		}

		return lo_transacao;
	}

	/**
	 * Uses the ten second identify timeout; a file input/output failure while loading the
	 * configuration deletes the local configuration file and is not rethrown, so the next identify
	 * starts without that file.
	 */
	public void ServicoIdentificarEnviar() throws Exception {
		try {
			this.ServicoIdentificarEnviar(SERVICE_IDENTIFY_TIMEOUT);
		}
		catch(VBIFile.VBIFileInputOutputException ex) {

			LOGGER.info( new StringBuilder().append( "Deletando o arquivo " ).append( io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar() ).append( " para solicitar um novo: " ).append( VeSException.MessageGet( ex ) ).toString() );
			VBIFile.FileDelete(io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar());

		}
	}

	/**
	 * Needs at least seven entries in the identify reply after nulls are removed; entries 3, 6, 4
	 * and 5 are hex-decoded and passed to configureWorkingKeys in that order, otherwise the method
	 * fails with an exception.
	 */
	public void carregarChavesCriptograficas() throws Exception {
		String[] lo_identify = (String[]) VeSUtil.ArrayNullRemove(this.SendReceive(DalbeTorClientUtil.SERVICE_IDENTIFY,
			ConnectionIdentifierGet(), SERVICE_IDENTIFY_TIMEOUT));
		if(lo_identify.length >= 7){
		ManagerGet().io_client.configureWorkingKeys(VeSUtil.HexaToByte(lo_identify[3]), VeSUtil.HexaToByte(lo_identify[6]),
			VeSUtil.HexaToByte(lo_identify[4]), VeSUtil.HexaToByte(lo_identify[5]));
	}else{
		throw new VSPagueClientException("Não foi possivel carregar as chaves criptograficas");
	}
	}

	/**
	 * Reply entries 0, 1 and 2 are the establishment, store and terminal; they are validated
	 * against the integration data and stored on the client before the reply is checked for
	 * completeness.
	 */
	public String[] ServicoIdentificarEnviar(int an_timeout) throws Exception {
		String[] lo_identify = (String[]) this.SendReceive(DalbeTorClientUtil.SERVICE_IDENTIFY, this.ConnectionIdentifierGet(), an_timeout);

		io_transaction_manager.io_client.validateActiveDataIntegration(lo_identify[0], lo_identify[1], lo_identify[2]);
		io_transaction_manager.io_client.setEstabelecimento(lo_identify[0]);
		io_transaction_manager.io_client.setLoja(lo_identify[1]);
		io_transaction_manager.io_client.setTerminal(lo_identify[2]);

		io_transaction_manager.io_client.clientIdentificado();

		// Reports an unknown terminal with code 30002 when the first three entries are missing,
		// null or empty, naming the computer and its addresses.
		if (lo_identify.length < 3 || Arrays.asList(lo_identify).subList(0, 3).contains(null) || io_transaction_manager.io_client.getEstabelecimento().isEmpty() || io_transaction_manager.io_client.getLoja().isEmpty() || io_transaction_manager.io_client.getTerminal().isEmpty()) {
			throw new DalbeTorClientException(new StringBuilder().append( "Terminal desconhecido (" ).append( io_parametro_information.is_computador_nome ).append( '/' ).append( VeSUtil.ArrayToString( io_parametro_information.is_computador_endereco, ";" ) ).append( ")." ).append( "\n" ).append( "Registre-o no servidor primeiro." ).toString(), 30002);
		}

		// versao de layout
		try {

			// Entry 7, when present, carries the server's layout number; a non-numeric value
			// raises NumberFormatException, which the outer handler treats like any other failure
			// and moves the configuration file aside.
			if(lo_identify.length >= 8 && lo_identify[7] != null && !lo_identify[7].isEmpty()) {
				int layoutServer = Integer.parseInt(lo_identify[7]);
				if(io_parametro_information.getLayout() != layoutServer) {
					io_parametro_information.setLayout(layoutServer);
				}
			}

			// Working keys are installed only when entries 3 through 6 are all present.
			if(lo_identify.length >= 7 && !Arrays.asList(lo_identify).subList(3, 7).contains(null)) {
				ManagerGet().io_client.configureWorkingKeys(VeSUtil.HexaToByte(lo_identify[3]), VeSUtil.HexaToByte(lo_identify[6]),
					VeSUtil.HexaToByte(lo_identify[4]), VeSUtil.HexaToByte(lo_identify[5]));
			}

			// A missing configuration file is tolerated here; any other load failure goes to the
			// outer handler.
			try {
				this.arquivosConfiguracaoCarregar();
				io_transaction_manager.io_client.ApplicationNameExternalSet(io_transaction_manager.io_datastore.ConfiguracaoDataGet().is_cfg_estabelecimento, null);
			}
			catch(Exception ex) {
				if(!(ex instanceof VBIFile.VBIFileFileNotFoundException)) {
					throw ex;
				}
			}
		}
		catch(Exception ex) {
			// Missing file or missing class is only shown in an error window; input/output
			// failures are rethrown so the no-argument caller deletes the file; anything else
			// renames the file to "<name>.corrupted(yyyyMMddHHmmss)" so it is not loaded again.
			if((ex instanceof VBIFile.VBIFileFileNotFoundException) || (ex instanceof ClassNotFoundException)) {
				io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
			}
			else {
				if(ex instanceof VBIFile.VBIFileInputOutputException) {
					throw ex;
				}

				VBIFile.FileRename("", io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar(), new StringBuilder().append( io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar() ).append( ".corrupted(" ).append( new VBIDatetime().toString( "yyyyMMddHHmmss" ) ).append( ")" ).toString());
			}
		}

		// Replies with more than ten entries are returned whole as store data; shorter replies
		// give null.
		String[] ls_dados_loja = lo_identify.length > 10 ? lo_identify : null;
		return ls_dados_loja;
	}

	/**
	 * Loads the terminal configuration first, then the pending-transaction resolve state from the
	 * log file; a missing log file is silent, other log file errors are only logged.
	 */
	public void arquivosConfiguracaoCarregar() throws Exception {

		this.loadConfiguracaoData();

		try {
			io_transaction_manager.io_client.LogGet().TransactionResolveSet((DalbeTorUtil.TransactionResolve) VBIFile.FileToObject(io_transaction_manager.io_client.NomeArquivoLogCriar(), true));
		}
		catch(VBIFile.VBIFileException e) {
			if(! ((Object) e instanceof VBIFile.VBIFileFileNotFoundException)) {
				LOGGER.error("arquivo de .log corrompido, nao foi possivel carregar", e);
			}
		}
	}

	/**
	 * Skipped while a transaction exists, so the configuration used by a running transaction is
	 * not swapped out; only a warning is logged then.
	 */
	public void loadConfiguracaoData() throws Exception {

		if (io_transaction_manager.TransactionGet() == null) {

			LOGGER.debug( new StringBuilder( ).append( "iniciando carregamento de .conf em memória(" ).append( io_transaction_manager.io_client.getClientId( ) ).append( "): " ).append( io_transaction_manager.io_client.getEstabelecimento( ) ).append( "\\" ).append( io_transaction_manager.io_client.getLoja( ) ).append( "\\" ).append( io_transaction_manager.io_client.getTerminal( ) ).toString( ) );

			io_cfg_data = (DalbeTorConfiguracaoData) VBIFile.FileToObject(io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar(), false);

			// Files written with layout 1 or lower are converted with toReplaceLayout before the
			// datastore is built.
			if(io_cfg_data.getLayout() <= 1) {
				UnmountServiceActivate.toReplaceLayout(io_cfg_data, io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar());
			}

			LOGGER.debug( new StringBuilder( ).append( ".conf carregado(" ).append( io_transaction_manager.io_client.getClientId( ) ).append( "): " ).append( io_transaction_manager.io_client.getEstabelecimento( ) ).append( "\\" ).append( io_transaction_manager.io_client.getLoja( ) ).append( "\\" ).append( io_transaction_manager.io_client.getTerminal( ) ).toString( ) );

			io_transaction_manager.io_datastore = createConfiguracaoPesquisar(io_cfg_data);

			DalbeTorConfiguracaoTerminal configuracaoTerminal = io_transaction_manager.io_datastore.getConfiguracaoTerminal();

			// The terminal named inside the file must match the integration data, which is checked
			// after the datastore is built.
			io_transaction_manager.io_client.validateActiveDataIntegration(configuracaoTerminal.is_estabelecimento, configuracaoTerminal.is_loja, configuracaoTerminal.is_terminal);

			LOGGER.info("{} iniciando {}-{}-{}", new Object[] {
					io_transaction_manager.io_client.getClientId(),
					io_transaction_manager.io_client.getEstabelecimento(),
					io_transaction_manager.io_client.getLoja(),
					io_transaction_manager.io_client.getTerminal()});
		}
		else {
			LOGGER.warn( "transacao em andamento, nao carregou .conf" );
		}
	}

	/**
	 * Chooses the datastore class by the file's layout: layout 0 or 1 gives
	 * DalbeTorConfiguracaoClient, layout 2 or higher gives VSPagueConfiguracaoClient.
	 */
	protected DalbeTorConfiguracaoClient createConfiguracaoPesquisar(final DalbeTorConfiguracaoData dalbeTorConfiguracaoData) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException {
		if(dalbeTorConfiguracaoData.getLayout() <= 1) {
			return new DalbeTorConfiguracaoClient(dalbeTorConfiguracaoData);
		}else {
			return new VSPagueConfiguracaoClient(dalbeTorConfiguracaoData);
		}
	}

	/**
	 * Tempo de espera usado pela thread de recebimento de servicos.
	 */
	public long getTimeoutThreadReceive() {
		return 0;
	}

	/**
	 * Receive loop: each executed service is routed to the queue named by its service; a service
	 * with no payload is queued as SYN, and a service name without a registered queue is logged
	 * and dropped.
	 */
	Thread ThreadReceive() {
		return new Thread(this.io_thd_group, new Runnable() {
			@Override
			public void run() {
				VeSCommServiceExecuted lo_service = null;

				while (io_th_receive != null && !io_th_receive.isInterrupted()) {
					LinkedBlockingQueue lo_arl_service = null;
					try {
						try {
							// The wait passed to ServiceExecuted comes from
							// getTimeoutThreadReceive, which subclasses can override.
							if ((lo_service = DalbeTorClientToServer.this.ServiceExecuted(getTimeoutThreadReceive())) != null) {
								if ((lo_arl_service = io_received.get(lo_service.io_service.is_service)) != null) {
									lo_arl_service.add(lo_service.io_executed != null  ? lo_service : SYN);
									LOGGER.info("servico recebido {}", lo_service.io_service.is_service);
								}
								else {
									LOGGER.error("{}", new StringBuilder("Serviço recebido (").append(lo_service.io_service.is_service).append(") inexistente").toString());
								}
							}

						} catch (VeSComm.VeSCommException ex) {
							// An InvalidClassException cause means the serialized classes differ
							// between client and server; the user is told and an application
							// update starts in the background. Any other communication error is
							// rethrown to the general handler below.
							if (ex.getCause() != null && ex.getCause() instanceof InvalidClassException) {
								io_transaction_manager.io_client.new V$PagueClientWindowException(new Throwable("Versão do sistema desatualizada. Atualizando o aplicativo...", ex));
								Update();
							} else {
								Throwable ex2 = new Throwable(
										"Conexão com o V$PagueServer interrompida. Verifique suas conexões de rede e se o V$PagueServer está em execução.", ex);
								throw ex2;
							}
						}
					} catch (InterruptedException e) {
					} catch (Throwable ex) {
						// Outside a transaction, or when the transaction service was never sent,
						// the error is only shown and the loop goes on; otherwise the last
						// received service, or SYN when there is none, is pushed onto the
						// transaction queue so the waiting transaction wakes up.
						if (io_transaction_manager.TransactionGet() == null || !io_sended.containsKey(DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO.is_service)) {
							io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
							continue;
						}
						LinkedBlockingQueue lo_service_executed = null;
						if ((lo_service_executed = io_sended.get(DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO.is_service)) != null) {
							lo_service_executed.add(lo_service != null ? lo_service : SYN);
						}
					}
				}

				LOGGER.info(new StringBuilder("ThreadReceive finalizada (").append(is_address).append(")").toString());
			}
		}, new StringBuilder("ThreadReceive-").append(ManagerGet().io_client.getClientId()).toString());
	}

	/**
	 * Parameter thread: blocks indefinitely on the activate queue and processes each activation in
	 * turn. It is created and started the first time StatusUpdate is called.
	 */
	Thread ThreadParametrosAtualizar() {
		return new Thread(this.io_thd_group, new Runnable() {
			@Override
			public void run() {
				try {

					while (io_th_parametro_atualizar != null && !io_th_parametro_atualizar.isInterrupted()) {

						try {

							Object lo_return = DalbeTorClientToServer.this.ReceiveWait(0, DalbeTorClientUtil.SERVICE_ACTIVE);
							// A SYN on the activate queue is a refresh request; when a
							// configuration is loaded and no download is pending, an activate
							// request with a null active flag is sent, and the loop waits again.
							if (lo_return instanceof Byte && ((Byte) lo_return).byteValue() == SYN) {
								if (!isAtivacaoProcessar()) {
									LOGGER.info("{}: {}", io_transaction_manager.getTransactionId()
											, "Atualização de parâmetros solicitada pelo V$PagueServer...");
									StatusUpdate(null);
								}
								continue;
							}


							// Before applying a new configuration it waits in five second steps
							// while a transaction is processing, unless the status controller has
							// been set to REQUEST_CONF_GETCARD.
							while(lo_return != null && io_transaction_manager.isProcessingTransaction() && statusUpdateControler.getStatusUpdate() != StatusUpdate.REQUEST_CONF_GETCARD) {
								if (io_transaction_manager.TransactionGet() != null) {
									LOGGER.info("{}: {}", io_transaction_manager.getTransactionId()
											, "Atualização de parâmetros solicitada pelo V$PagueServer, aguardando finalização de transação em andamento.");
									Thread.sleep(5000);
								}
							}

							// The server connection is dropped before processing, then the
							// automation listener is rebuilt from the resulting configuration; a
							// missing configuration is treated as a server failure.
							io_transaction_manager.breakConnectionWithServer();
							ServicoAtivarProcessar(lo_return);

							if(io_cfg_data != null) {
								AutomacaoConfigurar(io_cfg_data.is_cfg_comunicacao,
									io_cfg_data.io_cfg_terminal.XmlComunicacaoGet());
								AutomacaoIniciar();
								LOGGER.debug("finalizada a ativacao da configuracao: {}-{}-{}", io_transaction_manager.io_client.getEstabelecimento()
										, io_transaction_manager.io_client.getLoja()
										, io_transaction_manager.io_client.getTerminal());
							} else {
								throw new RuntimeException("Configuração não recebida. Problemas no V$PagueServer.");
							}


						} catch (DalbeTorClientException ex) {
							// Client exceptions, such as an incompatible version or an unusable
							// configuration, mark the request as failed, show a tray message if
							// there is a tray icon, and the loop keeps waiting.
							statusUpdateControler.statusUpdate(StatusUpdate.ERROR_REQUEST_CONF);
							if (ClientTrayIcon.getTrayIcon() != null) {
								ClientTrayIcon.getTrayIcon().MessageShow(DalbeTorClient.ApplicationGet(), VeSException.MessageGet(ex), VBITrayIcon.TYPE.ERROR);
							}

							io_transaction_manager.io_client.clientException("Problemas no processamento do serviço ativar", ex);
						} catch (RuntimeException ex) {
							// A runtime failure restarts the communication with Start, recreating
							// all reply queues, and pauses one second before waiting again.
							io_transaction_manager.io_client.new V$PagueClientWindowException("Falha no processamento do serviço ativar", ex);
							Start(io_transaction_manager);
							Thread.sleep(1000);
						}
					}
				} catch (InterruptedException ex) {
					// An interrupt from Stop ends the thread; any other exception, including one
					// thrown by Start during recovery, also ends it after the error window is
					// shown.
					LOGGER.info("ThreadParametrosAtualizar interrompida");
				} catch (Exception ex) {
					io_transaction_manager.io_client.new V$PagueClientWindowException("Problemas no processamento do serviço ativar", ex);
				}
			}
		}, new StringBuilder("ThreadParametrosAtualizar-").append(ManagerGet().io_client.getClientId()).toString());
	}

	/**
	 * An activation payload replaces io_activate and is applied through setConf; any other payload
	 * only resends the activate request with the current active flag.
	 */
	public final void ServicoAtivarProcessar(Object ao_activate) throws DalbeTorClientException {

		if (ao_activate instanceof DalbeTorActivate) {

			DalbeTorActivate lo_activate = (DalbeTorActivate) ao_activate;
			io_activate = lo_activate;

			LOGGER.info("{}",new StringBuilder().append( "Terminal " ).append( io_activate.ib_active ? "ativado" : "desativado" ).toString());

			if( lo_activate.is_application_version != null ) {

				LOGGER.info("{}",new StringBuilder().append( "Versão do V$PagueServer: " ).append( lo_activate.is_application_version ).toString());

				// The version check compares only the major part of the client version with the
				// server's; a positive MajorCompare result rejects the activation before any
				// configuration is applied.
				if( DalbeTorClient.ApplicationVersionGet().MajorCompare( new VBIVersion( lo_activate.is_application_version ) ) > 0 ) {
					throw new DalbeTorClientException( new StringBuilder().append( "Versão incompatível (V$PagueServer " ).append( lo_activate.is_application_version ).append(" e ").append( DalbeTorClient.ApplicationNameGet() ).append( " " ).append( DalbeTorClient.ApplicationVersionGet() ).append( ")" ).toString() );
				}

			}

			setConf( lo_activate );

			// setConf leaves io_cfg_data null when no configuration was ever loaded or received,
			// which is reported as a processing error.
			if( io_cfg_data == null ) {
				statusUpdateControler.statusUpdate(StatusUpdate.ERROR_PROCESSED_CONF);
				throw new DalbeTorClientException( "Não foi possivel carregar o terminal, tente novamente." );
			}

		} else {
			StatusUpdate(isActive());
		}
	}

	/**
	 * Applies the configuration carried by an activation, or handles its absence; both paths clear
	 * a pending download flag and then refresh the parameter version and the tray icon.
	 */
	private void setConf(DalbeTorActivate activate) {
		if(activate.io_cfg_data != null){

			this.statusUpdateControler.statusUpdate(StatusUpdate.PROCESSING_CONF);

			LOGGER.info("Novo arquivo de configuração recebido: {}", io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar());

			io_transaction_manager.io_client.ib_servico_consultar = true;

			try {

				// The received terminal must match the client's current establishment, store and
				// terminal; otherwise the exception below renames the local file and returns.
				if( ! ManagerGet().io_client.isValidateEstabelecimentoLojaTerminal(activate.io_cfg_data.io_cfg_terminal) ) {
					throw new Exception("Configuracao recebida inválida, contacte o suporte.");
				}

				// For layout 2 or higher the current file is reread so that unmount works from
				// what is on disk; read failures keep the data already in memory.
				if(activate.io_cfg_data.getLayout() > 1
					&& this.io_cfg_data != null) {

					try {
						this.io_cfg_data = (DalbeTorConfiguracaoData) VBIFile.FileToObject(io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar(), false);
					}
					catch(Exception ex) {
					}
				}

				// unmount builds the resulting configuration from the previous data and the
				// activation, using the received layout and the configuration file name, and
				// reports progress through the status controller.
				this.io_cfg_data = UnmountServiceActivate.unmount(this.io_cfg_data, activate, activate.io_cfg_data.getLayout(), io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar(), this.statusUpdateControler);
				io_transaction_manager.initDataStoreTransaction(this.io_cfg_data);

				this.statusUpdateControler.statusUpdate(StatusUpdate.PROCESSED_CONF);
			}
			catch(Exception ex) {
				io_transaction_manager.io_client.new V$PagueClientWindowException(new StringBuilder().append( "Não foi possível gravar o arquivo de configuração: " ).append( VeSException.MessageGet( ex ) ).toString(), ex);
				LOGGER.warn("{}: {}", io_transaction_manager.getTransactionId() , "Arquivo de configuração corrompido. Renomeando ....");
				// On any failure the file is renamed to
				// "<name>.activate_corrupted(yyyyMMddHHmmss)" and the method returns early, so the
				// parameter version and tray icon are not updated.
				VBIFile.FileRename("", io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar(), new StringBuilder().append( io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar() ).append( ".activate_corrupted(" ).append( new VBIDatetime().toString( "yyyyMMddHHmmss" ) ).append( ")" ).toString());
				return;
			}

			DalbeTorUtil.TransactionResolve transactionResolve = io_transaction_manager.io_client.LogGet().TransactionResolveGet();
			// After a successful download the pending download flag is cleared and saved; a failed
			// disk save is ignored, so the flag is cleared only in memory until the next save.
			if (transactionResolve.getBaixarConf()) {
				transactionResolve.setBaixarConf(false);
				LOGGER.info("realizado download de arquivo .conf, desmarcando indicacao.");
				io_transaction_manager.io_client.LogGet().TransactionResolveSet(transactionResolve);
				try {
					io_transaction_manager.io_client.LogGet().saveLogDisk(transactionResolve);
				} catch (VBIFile.VBIFileFileNotFoundException | VBIFile.VBIFileInputOutputException ignored) {
				}
			}

			if (io_transaction_manager.io_datastore.ConfiguracaoDataGet().is_cfg_estabelecimento != null) {
				io_transaction_manager.io_client.ApplicationNameExternalSet(io_transaction_manager.io_datastore.ConfiguracaoDataGet().is_cfg_estabelecimento, null);
			}
		}else{
			// No configuration in the activation: when the server expects layout 2 or higher but
			// the local data is layout 1 or lower, the local file is converted in place; file
			// errors are rethrown unchecked and reach the parameter thread's runtime handler.
			this.statusUpdateControler.statusUpdate(StatusUpdate.NOT_CONF);

			if(io_parametro_information.getLayout() >= 2
				&& this.io_cfg_data != null
				&& this.io_cfg_data.getLayout() <= 1) {
				try {
					UnmountServiceActivate.toReplaceLayout(this.io_cfg_data, this.io_transaction_manager.io_client.NomeArquivoConfiguracaoCriar());
				} catch (VBIFile.VBIFileFileNotFoundException e) {
					throw new RuntimeException(e);
				} catch (VBIFile.VBIFileInputOutputException e) {
					throw new RuntimeException(e);
				}
			}

			DalbeTorUtil.TransactionResolve transactionResolve = io_transaction_manager.io_client.LogGet().TransactionResolveGet();
			if (transactionResolve.getBaixarConf()) {
				transactionResolve.setBaixarConf(false);
				LOGGER.info("desmarcando indicacao de baixar .conf.");
				io_transaction_manager.io_client.LogGet().TransactionResolveSet(transactionResolve);
				try {
					io_transaction_manager.io_client.LogGet().saveLogDisk(transactionResolve);
				} catch (VBIFile.VBIFileFileNotFoundException | VBIFile.VBIFileInputOutputException ignored) {
				}
			}
		}

		// Without a datastore the reported parameter version becomes null.
		io_parametro_information.is_parametro_versao = io_transaction_manager.DatastoreGet() != null ? io_transaction_manager.DatastoreGet().ParametroVersionGet() : null;
		LOGGER.info("Versao do arquivo de configuracao: {}", io_parametro_information.is_parametro_versao);

		if(this.io_cfg_data != null && ClientTrayIcon.getTrayIcon() != null) {
			DalbeTorConfiguracaoEstabelecimento lo_xml_estabelecimento = null;

			try {
				lo_xml_estabelecimento = new DalbeTorConfiguracaoEstabelecimento(this.io_cfg_data.is_cfg_estabelecimento);
			} catch (Exception ex) {
				LOGGER.error("Não foi possivel abrir o Xml de configuração do Estabelecimento", ex);
			}

			// The tray icon is removed only when the establishment configuration explicitly sets
			// ib_trayicon_exibir to false; a null flag or an unreadable establishment XML keeps it
			// shown.
			if (lo_xml_estabelecimento != null
					&& lo_xml_estabelecimento.ib_trayicon_exibir != null
					&& !lo_xml_estabelecimento.ib_trayicon_exibir) {
				ClientTrayIcon.getTrayIcon().RemoveTray();
			} else {
				ClientTrayIcon.getTrayIcon().AddTray();
			}

		}

	}

	/**
	 * Log thread: blocks indefinitely for log requests and answers each one with LogGet; a request
	 * without a file starts a new transfer. Any exception, including the one ReceiveWait raises on
	 * interrupt, ends the thread.
	 */
	Thread ThreadGetLog() {
		return new Thread(this.io_thd_group, new Runnable() {
			@Override
			public void run() {
				
				try {

					while(io_th_getlog != null && ! io_th_getlog.isInterrupted()) {
						Object lo_return = ReceiveWait(0, DalbeTorClientUtil.SERVICE_LOG_GET);
						VSPagueFileLogGet lo_getlog = (VSPagueFileLogGet) lo_return;
						DalbeTorUpdate lo_update = lo_getlog.FileGet() == null ? new DalbeTorUpdate() : lo_getlog.FileGet();

						LogGet(lo_getlog, lo_update);
					}
				} 
				catch(Exception ex) {
					LOGGER.info("ThreadGetLog finalizada");
				}
			}
		}, new StringBuilder("ThreadGetLog-").append(ManagerGet().io_client.getClientId()).toString());
	}

	/**
	 * Builds a digital-consult transaction that copies the identification, sequence, NSU and
	 * network fields of the original plus the given response, and sends it without waiting; the
	 * reply is collected later from the transaction queue.
	 */
	public void consultarDigitalPagar( DalbeTorTransacao dalbeTorTransacao, String resposta ) throws DalbeTorException {

		DalbeTorTransacao transacaoConsulta = new DalbeTorTransacao( DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_CONSULTAR );

		transacaoConsulta.is_estabelecimento = dalbeTorTransacao.is_estabelecimento;
		transacaoConsulta.is_loja = dalbeTorTransacao.is_loja;
		transacaoConsulta.is_terminal = dalbeTorTransacao.is_terminal;
		transacaoConsulta.in_sequencial = dalbeTorTransacao.in_sequencial;
		transacaoConsulta.in_nsu = dalbeTorTransacao.in_nsu;
		transacaoConsulta.is_rede = dalbeTorTransacao.is_rede;
		transacaoConsulta.is_rede_versao = dalbeTorTransacao.is_rede_versao ;
		transacaoConsulta.io_parametros_info = dalbeTorTransacao.io_parametros_info;
		transacaoConsulta.in_sequencial_client = dalbeTorTransacao.in_sequencial_client;
		transacaoConsulta.is_resposta = resposta;

		TransactionSend(transacaoConsulta);
	}

	/**
	 * Replies still queued from earlier transactions are discarded first, so the next wait cannot
	 * pick up a stale answer.
	 */
	public void TransactionSend(DalbeTorTransacao ao_transaction) throws DalbeTorException {
		LinkedBlockingQueue listReceive = io_received.get(DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO.is_service);

		//limpa a queue se existir comandos
		if (listReceive.size() > 0) {
			listReceive.clear();
		}

		// The transaction is logged before encryption, so the log keeps the plain fields.
		io_transaction_manager.io_client.LogGet().LogLastTransactionRecorder(ao_transaction);
		io_transaction_manager.io_client.LogGet().LogRecorder(ao_transaction);

		// Parameter info is replaced by the current identity only when the transaction already
		// carries some; a null value stays null.
		if (ao_transaction.io_parametros_info != null) {
			ao_transaction.io_parametros_info = ParameterInformationGet();
		}

		String ls_word                  = null;

		// Sending requires an active terminal; otherwise code 30002 is thrown and nothing is sent.
		if (io_activate.ib_active) {

			DalbeTorClientUtil.TransactionEncript(ao_transaction);

			// Receipt texts are removed before the keyword string is built, so they never travel
			// to the server.
			ao_transaction.is_comprovante_resumido = null;
			ao_transaction.is_comprovante_segunda_via = null;
			ao_transaction.is_comprovante_primeira_via = null;
			ao_transaction.id_server_enviado_data_hora = new VBIDatetime();

			DalbeTorTransacaoKeyword lo_keyword_in = new DalbeTorTransacaoKeyword(ao_transaction);
			ls_word = lo_keyword_in.toString();

			ao_transaction.TransacaoCartaoGet();

			// Idle break time in seconds: leg 3 gets 5, a digital consult with a positive timeout
			// gets that timeout times 1.15 rounded (60 becomes 69), everything else gets 200.
			if (ao_transaction.in_perna != null && ao_transaction.in_perna.intValue() == 3) {
				configureBreakIdleTime(5);
			} else if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_CONSULTAR.equals(ao_transaction.is_tipo) &&
					ao_transaction.in_timeout != null &&
					ao_transaction.in_timeout.intValue() > 0) {

				configureBreakIdleTime((int) Math.round(ao_transaction.in_timeout.doubleValue()*1.15));

			} else {
				configureBreakIdleTime(200);
			}

			Send(DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO, ls_word);
		} else {
			throw new DalbeTorClientException("Terminal não está ativo",  30002);
		}
	}

	/**
	 * Sends the client timeout handling service with the transaction as a keyword string and a
	 * five second idle break; no reply is awaited and send errors are only logged.
	 */
	public void sendResolverPendenciaClient(DalbeTorTransacao dalbeTorTransacao) {
		DalbeTorTransacaoKeyword keyword = new DalbeTorTransacaoKeyword(dalbeTorTransacao);
		String stringTransacao = keyword.toString();
		configureBreakIdleTime(5);

		LOGGER.info("Enviando servico de tratamento de time-out do client. Sequencial Client {}", dalbeTorTransacao.in_sequencial_client);

		try {
			Send(DalbeTorClientUtil.SERVICE_TRATAMENTO_TIMEOUT_CLIENT, stringTransacao);
		} catch (DalbeTorClientException e) {
			LOGGER.error("Erro ao enviar o servico de tratamento de time-out", e);
		}
	}

	/**
	 * Connects and starts the worker threads when the link is not yet initialized; connection
	 * errors become a client exception with the connection message.
	 */
	public void Send(VeSCommService ao_service, Serializable ao_object) throws DalbeTorClientException {

		try {
			if(! this.Initialized()) {
				this.Connect();
				startProcessReceiveFromServer();
			}
		} catch (VeSComm.VeSCommException e) {
			LOGGER.error("Erro ao conectar ao servidor", e);
			throw new DalbeTorClientException(ClientMensagem.erroConexaoVSPagueServer.mensagem());
		}

		LOGGER.info("enviando servico {}", ao_service.is_service);

		try {
			// Hashtable rejects null values, so a service without a queue in io_received makes
			// this put throw NullPointerException; every service sent must be registered in Start
			// or starConfigurationToServer.
			io_sended.put(ao_service.is_service, io_received.get(ao_service.is_service));

			ServiceExecuting(new VeSCommServiceExecuting(new String[] { IdentifierGet() }, ao_service, ao_object));
		}
		catch(VeSComm.VeSCommException ex) {
			// Failures while sending are reported with code 30006.
			throw new VSPagueClientException( ClientMensagem.erroConexaoVSPagueServer.mensagem(), 30006);
		}
	}

	/**
	 * Sends a transaction and waits for the reply whose client sequence matches the one sent;
	 * replies for other sequences are logged and the wait repeats. Card hardware data is checked
	 * first when terminal info is present.
	 */
	public DalbeTorTransacao TransactionSendReceive(DalbeTorTransacao ao_transaction) throws Exception {
		DalbeTorTransacao lo_transaction = null;

		DalbeTorTransacaoKeyword lo_keyword_out = null;
		String ls_transaction = "";
		ao_transaction.id_server_enviado_data_hora = new VBIDatetime();
		boolean recebeu = false;

		try {

			if(ao_transaction.io_terminal_info != null) {
				verificaNecessidadebaixaTecnica(ao_transaction);
			}

			this.TransactionSend(ao_transaction);
			boolean sequencialDiferente = true;

			do {
				// Wait time: the transaction's timeout in seconds times 1000 when positive,
				// otherwise the terminal timeout plus 15 seconds, so a terminal timeout of 60
				// gives 75000 ms.
				ls_transaction = (String) this.transactionReceiveWait(ao_transaction.is_tipo, ao_transaction.in_timeout != null && ao_transaction.in_timeout.intValue() > 0 ? ao_transaction.in_timeout.multiply(1000L).intValue() : (this.TimeOutTerminalGet() * 1000) + 15000, DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO);

				//marca que houve resposta do servidor
				recebeu = true;

				if (ls_transaction != null) {
					lo_keyword_out = new DalbeTorTransacaoKeyword(ls_transaction);
					lo_transaction = lo_keyword_out.toTransaction();
					lo_transaction.id_client_recebido_data_hora = new VBIDatetime();
					io_transaction_manager.io_client.TransactionStatisticRecorder();
					io_transaction_manager.io_client.LogGet().LogRecorder(lo_transaction);

					//LogGet pendente
					int ln_transacao_pendente = 0;
					if (lo_transaction.in_transacao_pendente_dalbetor_codigo != null && (ln_transacao_pendente = lo_transaction.in_transacao_pendente_dalbetor_codigo.length) > 0) {

						lo_transaction.in_transacao_pendente_perna = new VeSInteger[ln_transacao_pendente];
						lo_transaction.is_transacao_pendente_transacao_resposta = new String[ln_transacao_pendente];
						for (int ln_indice = 0; ln_indice < ln_transacao_pendente; ln_indice++) {
							lo_transaction.is_transacao_pendente_transacao_resposta[ln_indice] = io_transaction_manager.io_client.LogGet().LogStatusGet(lo_transaction.in_transacao_pendente_dalbetor_codigo[ln_indice]);
							lo_transaction.in_transacao_pendente_perna[ln_indice] = lo_transaction.is_transacao_pendente_transacao_resposta[ln_indice] == null ? null : new VeSInteger(3L);
						}

					}
				}

				//Verifica o sequencial client para conferir se o client recebeu a transacao desejada
				sequencialDiferente = ls_transaction != null && lo_transaction.in_sequencial_client.compareTo(ao_transaction.in_sequencial_client) != 0;

				if (sequencialDiferente) {
					LOGGER.warn("{} Sequencial client recebido diferente do esperado.", io_transaction_manager.io_client.getClientId());
				} else {
					LOGGER.debug("{} Transacao com sequencial client recebido {}", io_transaction_manager.io_client.getClientId(), ao_transaction.in_sequencial_client);
				}

			} while (sequencialDiferente);

		}
		catch(DalbeTorException ex) {
			// On failure the response code becomes "TO" when the server never assigned a sequence,
			// "to" when it did but no response was set, and is kept otherwise.
			ao_transaction.is_resposta = ao_transaction.in_sequencial == null ? "TO" : ao_transaction.is_resposta == null ? "to" : ao_transaction.is_resposta;

			//se porventura entrou a excecao antes de receber a resposta do servidor tem de enviar a resolucao de time-out para o server.
			if (!recebeu && ex.in_code == 30001) {
				//enviar a resolucao de time-out para o server.

				DalbeTorTransacao transacao = ao_transaction.clone();
				new Thread(()-> sendResolverPendenciaClient(transacao)).start();
			}

			io_transaction_manager.io_client.LogGet().LogRecorder(ao_transaction);
			// The transaction is logged and then decrypted in place before the exception is
			// rethrown; code 3 first triggers an activate request.
			DalbeTorClientUtil.TransactionDecript(ao_transaction, true);


			switch(ex.in_code) {
				case 3:
					this.StatusUpdate();
					break;
			}

			throw ex;
		}

		// Without a parsed reply the sent transaction itself is returned, marked "TO" and carrying
		// a timeout problem with code 30001.
		if(lo_transaction == null) {
			ao_transaction.is_resposta = "TO";
			io_transaction_manager.io_client.LogGet().LogRecorder(ao_transaction);
			lo_transaction = ao_transaction;
			DalbeTorClientUtil.TransactionDecript(lo_transaction, true);
			ao_transaction.io_problem = new VSPagueClientException(ClientMensagem.tempoExcedidoRespostaTransacao.mensagem(), 30001);
		}
		else {

			if(lo_transaction.io_problem != null) {

				// A client-side timeout reported inside the reply is handled like a local timeout:
				// the reply is logged, its response code and message are copied into the sent
				// transaction, and the sent transaction is returned instead.
				if(lo_transaction.io_problem instanceof DalbeTorClientException && ((DalbeTorClientException) lo_transaction.io_problem).in_code == 30001) {
					ao_transaction.is_resposta = ao_transaction.in_sequencial == null ? "TO" : ao_transaction.is_resposta == null ? "to" : ao_transaction.is_resposta;
					io_transaction_manager.io_client.LogGet().LogRecorder(lo_transaction);
					ao_transaction.is_resposta = lo_transaction.is_resposta;
					ao_transaction.is_resposta_mensagem = lo_transaction.is_resposta_mensagem;
					ao_transaction.io_problem = new VSPagueClientException(ClientMensagem.tempoExcedidoRespostaTransacao.mensagem(), 30001);

					lo_transaction = ao_transaction;
				}
				else if(lo_transaction.io_problem instanceof DalbeTorServerException) {
					// Server exceptions default the response code to "EX"; code 3 sends an
					// activate request with active set to true, and code 20019 only logs that the
					// terminal was deactivated.
					ao_transaction.is_resposta = ao_transaction.is_resposta == null ? "EX" : ao_transaction.is_resposta;

					io_transaction_manager.io_client.LogGet().LogRecorder(lo_transaction);

					switch(((DalbeTorServerException) lo_transaction.io_problem).in_code) {
						case 3:
							this.StatusUpdate(Boolean.TRUE);
							break;
						case 20019:
							LOGGER.warn("{}: {}", io_transaction_manager.getTransactionId()
									, "TERMINAL DESATIVADO\nAguarde a reconexão automatica. Isso poderá levar alguns minutos...\nPara maiores detalhes, consulte o arquivo: C:\\DalbeTor\\Client\\DalbeTorClient - Error.txt");
							break;
					}

				}

				DalbeTorClientUtil.TransactionDecript(lo_transaction, true);
			}
			else {
				DalbeTorClientUtil.TransactionDecript(lo_transaction, true);
			}
		}
		return lo_transaction;
	}

	/**
	 * Verifica os dados de baixa tecnica do pinpad e, se mudaram, atualiza o arquivo.
	 */
	private void verificaNecessidadebaixaTecnica(DalbeTorTransacao dalbeTorTransacao) {

		// The stored record is per establishment, store and terminal; when none exists its
		// directory is created first.
		BaixaTecnica baixaTecnica = BaixaTecnicaUtil.get(dalbeTorTransacao.is_estabelecimento, dalbeTorTransacao.is_loja, dalbeTorTransacao.is_terminal);

		if (baixaTecnica == null) {
			BaixaTecnicaUtil.createDir(dalbeTorTransacao.is_estabelecimento, dalbeTorTransacao.is_loja, dalbeTorTransacao.is_terminal);
		}

		// All four pinpad fields are needed to build the record; if any is missing, the file is
		// left untouched.
		if(dalbeTorTransacao.io_terminal_info.is_pinpad_serial_number != null
				&& dalbeTorTransacao.io_terminal_info.is_pinpad_model != null
				&& dalbeTorTransacao.io_terminal_info.is_pinpad_specification_version != null
				&& dalbeTorTransacao.io_terminal_info.is_pinpad_firmware_version != null
		) {
			BaixaTecnica baixaTecnicaNew = new BaixaTecnica(dalbeTorTransacao.io_terminal_info
					.is_pinpad_serial_number
					, dalbeTorTransacao.io_terminal_info
					.is_pinpad_model
					, dalbeTorTransacao.io_terminal_info
					.is_pinpad_specification_version
					, dalbeTorTransacao.io_terminal_info
					.is_pinpad_firmware_version
			);

			// A record that differs from the stored one, including the first one ever seen, is
			// saved and the transaction is flagged for processing.
			if (!baixaTecnicaNew.equals(baixaTecnica)) {
				BaixaTecnicaUtil.save(dalbeTorTransacao.is_estabelecimento
						, dalbeTorTransacao.is_loja
						, dalbeTorTransacao.is_terminal
						, baixaTecnicaNew);
				LOGGER.info("atualizando arquivo de baixa tecnica com as novas informacoes de equipamento");

				dalbeTorTransacao.setBaixaTecnicaProcessar(true);
			}
		} else {
			LOGGER.warn("campo obrigatorio para geracao de baixa tecnica nao prenchido, arquivo nao atualizado");
		}

	}

	public DalbeTorTransacao TransactionReceive(VeSInteger an_transaction_sequencial) throws DalbeTorException {
		return (DalbeTorTransacao) this.transactionReceiveDigitalConsultar(an_transaction_sequencial);
	}

	public void StatusUpdate() throws DalbeTorException{
		StatusUpdate(isActive());
	}

	/**
	 * Sends the activate request with the NONE status.
	 */
	public void StatusUpdate(Boolean ab_active) throws DalbeTorClientException {
		this.StatusUpdate(StatusUpdate.NONE, ab_active);
	}

	public void StatusUpdate(StatusUpdate statusUpdate, Boolean ab_active) throws DalbeTorClientException {
		// The parameter thread is created and started on the first activate request, so replies to
		// it have a consumer.
		if (io_th_parametro_atualizar == null) {
			this.io_th_parametro_atualizar = ThreadParametrosAtualizar();
			io_th_parametro_atualizar.start();
		}

		String versaoParametrosTerminal = null;

		// A full request sends a null parameter version so the server is not told which version
		// the terminal holds; otherwise the datastore's current version is sent, or null when
		// there is no datastore.
		if (statusUpdate == StatusUpdate.REQUEST_CONF_FULL){
			versaoParametrosTerminal = null;
		} else if (io_transaction_manager.io_datastore != null) {
			versaoParametrosTerminal = io_transaction_manager.io_datastore.ParametroVersionGet();
		}

		DalbeTorParametroInfo parametroInfo = new DalbeTorParametroInfo(ab_active, this.io_parametro_information.is_computador_nome,
				this.io_parametro_information.is_computador_endereco, this.io_parametro_information.in_computador_porta, io_transaction_manager.io_client.getEstabelecimento(), io_transaction_manager.io_client.getLoja(), io_transaction_manager.io_client.getTerminal(), versaoParametrosTerminal, this.io_parametro_information.is_client_version, this.io_parametro_information.is_cnpj_cpf);

		// The layout is copied separately because the parameter info constructor does not receive
		// it.
		parametroInfo.setLayout(this.io_parametro_information.getLayout());

		this.Send(DalbeTorClientUtil.SERVICE_ACTIVE, parametroInfo);

		// The status controller is updated only after the send succeeds.
		this.statusUpdateControler.statusUpdate(statusUpdate);
	}

	/**
	 * Uploads log files from the working directory whose names end in .log, .bt or .txt and
	 * contain the requested transaction id, restricted to one name when the request gives one.
	 */
	public void LogGet(VSPagueFileLogGet ao_file_log_get, DalbeTorUpdate ao_update) throws DalbeTorClientException, VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {

		File[] lo_files = new File(System.getProperty("user.dir")).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return (name != null && (name.endsWith(".log") || name.endsWith(".bt") || name.endsWith(".txt")) && ao_file_log_get.TransactionIdGet() != null && name.contains(ao_file_log_get.TransactionIdGet()) && (ao_file_log_get.FileNameGet() == null || ao_file_log_get.FileNameGet().equals(name)));
			}
		});

		for(int ln_1 = 0; ln_1 < lo_files.length; ln_1++) {
			byte[] lh_data          = null;
			// A transfer resumes from the last resource in the request when it has the same file
			// name; otherwise it starts with unknown size and position -1.
			DalbeTorUpdate.ResourceToUpdate lo_resource = ao_update.io_resources == null || !ao_update.io_resources[ao_update.io_resources.length - 1].is_resource_path.equals(lo_files[ln_1].getName()) ? ao_update.new ResourceToUpdate(lo_files[ln_1].getName(), "1.0", new VBIDatetime(), -1, 0, null, 0, false, null, null) : ao_update.new ResourceToUpdate(lo_files[ln_1].getName(), "1.0", new VBIDatetime(), ao_update.io_resources[ao_update.io_resources.length - 1].in_resource_total_size, ao_update.io_resources[ao_update.io_resources.length - 1].in_resource_position, null, 0, false, null, null);
			VBIFile lo_file = new VBIFile(lo_files[ln_1].getName());

			try {
				if(VBIFile.FileExists(lo_files[ln_1].getName())) {
					lo_file.Open();
					VBIDatetime ld_data_modified = new VBIDatetime(new File(lo_files[ln_1].getName()).lastModified());

					if(!lo_resource.ib_only_verify) {
						// The total size from the request is used when positive, otherwise the
						// current file size.
						int ln_file_size = (int) (lo_resource.in_resource_total_size > 0 ? lo_resource.in_resource_total_size : VBIFile.FileSizeGet(lo_resource.is_resource_path));
						ArrayList lo_resources = new ArrayList(lo_files.length);

						if(ln_file_size > -1) {

							// Chunks are 16384 bytes. With a 40000-byte file at position 32768,
							// 32768 + 16384 = 49152 reaches the size, so the remaining 7232 bytes
							// are sent, marked complete with an MD5; otherwise one chunk is sent
							// with the position advanced by 16384.
							if(lo_resource.in_resource_position + 16384 >= ln_file_size) {
								lh_data = lo_file.Read( (int) lo_file.LengthGet( ) - ( lo_resource.in_resource_position == -1 ? 0 : lo_resource.in_resource_position ), lo_resource.in_resource_position == -1 ? 0 : lo_resource.in_resource_position );
								lo_resources.add(ao_update.new ResourceToUpdate(lo_resource.is_resource_path, "1.0", ld_data_modified, ln_file_size, ln_file_size, lh_data, 0, true, VBISecurity.MD5Compute(lo_resource.is_resource_path), null));
							}
							else {
								lh_data = lo_file.Read(16384L, lo_resource.in_resource_position == -1 ? 0 : lo_resource.in_resource_position);
								lo_resources.add(ao_update.new ResourceToUpdate(lo_resource.is_resource_path, "1.0", ld_data_modified, ln_file_size, (lo_resource.in_resource_position == -1 ? 0 : lo_resource.in_resource_position) + 16384, lh_data, 0, false, null, null));
							}

							if(lo_resources.size() > 0) {
								ao_update.io_resources = new DalbeTorUpdate.ResourceToUpdate[lo_resources.size()];
								lo_resources.toArray(ao_update.io_resources);

								// Each call sends at most one chunk per file; further chunks need
								// another request carrying the returned position.
								this.Send(DalbeTorClientUtil.SERVICE_LOG_GET, new VSPagueFileLogGet(ao_update, lo_files[ln_1].getName(), ao_file_log_get.TerminalLocationGet()));
							}
						}
					}
				}

			}catch (Exception ex){
				// Errors for one file are printed and the loop continues with the next file; the
				// finally block closes the file in every case.
				ex.printStackTrace();
			}finally {
				if( lo_file != null && lo_file.Opened( ) ) {
					lo_file.Close( );
				}
			}
		}
	}

	/**
	 * Polls the queue under this key once without waiting: returns null when it is empty, returns
	 * the entry otherwise, and throws when the entry is a Throwable after waking anything waiting
	 * on the matching io_sended queue. The key must have a queue, or the lookup fails with
	 * NullPointerException.
	 */
	public final Object transactionReceiveDigitalConsultar(Object ao_key) throws DalbeTorException {
		Object lo_return = null;

		if (!this.io_received.get(ao_key).isEmpty() && (lo_return = this.io_received.get(ao_key).poll()) != null && lo_return instanceof Throwable) {
			if (this.io_sended.containsKey(ao_key)) {
				synchronized(this.io_sended.get(ao_key)) {
					this.io_sended.get(ao_key).notify();
				}
			}

			throw new DalbeTorException((Throwable) lo_return);
		} else {
			return lo_return;
		}
	}

	public final DalbeTorConfiguracaoData ConfiguracaoDataGet() {
		return io_cfg_data;
	}

	protected final void ConfiguracaoDataSet(DalbeTorConfiguracaoData ao_cfg_data) {
		io_cfg_data = ao_cfg_data;
	}

	/**
	 * Marks the terminal active from the already loaded configuration without asking the server,
	 * then sets up the automation listener; does nothing when no configuration is loaded.
	 */
	public void initAutomation(){
		if(io_cfg_data != null) {
			io_activate = new DalbeTorActivate(io_cfg_data, true, VBIMain.ApplicationVersionGet().toString());
			ParameterInformationGet().ib_active = true;
			ParameterInformationGet().is_parametro_versao = io_cfg_data.io_cfg_terminal.is_parametros_versao;

			AutomacaoConfigurar(io_cfg_data.is_cfg_comunicacao, io_cfg_data.io_cfg_terminal.XmlComunicacaoGet());
			AutomacaoIniciar();
		}
	}

	/**
	 * Offline start: runs only when no configuration is loaded and there is no integration data,
	 * and needs exactly one .conf file in the working directory, one whose name contains the
	 * command-line port when a port was given.
	 */
	public void loadInteractionOffline() throws Exception {

		if(io_cfg_data == null && io_transaction_manager.io_client.getActiveDataIntegration() == null) {

			final VeSInteger applicationPort = this.ManagerGet().io_client.ArgumentsClientGet().ApplicationPortGet();

			File[] listFiles = new File(System.getProperty("user.dir")).listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (( name != null && name.endsWith(".conf") && (applicationPort == null ? true : name.contains(applicationPort.toString())) )) {
						return true;
					}
					return false;
				}
			});

			if (listFiles.length == 1) {
				// The name is split on underscores, with parts 1, 2 and 3 as establishment, store
				// and terminal; with exactly four parts the extension is stripped, so
				// "cfg_001_002_003.conf" gives terminal "003", while with more parts part 3 is
				// taken whole.
				String[] fileName = listFiles[0].getName().split("_");

				io_transaction_manager.io_client.setEstabelecimento(fileName[1]);
				io_transaction_manager.io_client.setLoja(fileName[2]);

				if(fileName.length == 4){
					io_transaction_manager.io_client.setTerminal(fileName[3].substring(0, fileName[3].indexOf(".")));
				}else{
					io_transaction_manager.io_client.setTerminal(fileName[3]);
				}

				loadConfiguracaoData();

				io_activate = new DalbeTorActivate(io_cfg_data, true, VBIMain.ApplicationVersionGet().toString());
				ParameterInformationGet().is_parametro_versao = io_cfg_data.io_cfg_terminal.is_parametros_versao;

				AutomacaoConfigurar(io_cfg_data.is_cfg_comunicacao, io_cfg_data.io_cfg_terminal.XmlComunicacaoGet());
				AutomacaoIniciar();
			}else{
				LOGGER.error("Nenhum ou mais de um .conf encontrado no diretorio.");
			}
		}
	}

	public DalbeTorActivate getActivate() {
		return this.io_activate;
	}

	/**
	 * Terminal-specific XML is applied first; the general XML replaces it only when the terminal
	 * XML gave nothing or its interface mode is null or zero.
	 */
	public final void AutomacaoConfigurar(String as_cfg_comunicacao, String as_cfg_terminal_comunicacao) {
		try {

			DalbeTorParametroComunicacao lo_comunicacao_anterior = io_parametro_cfg;

			if(as_cfg_terminal_comunicacao != null && ! as_cfg_terminal_comunicacao.isEmpty()) {
				io_parametro_cfg = new DalbeTorParametroComunicacao( AutomacaoXmlFormatar( as_cfg_terminal_comunicacao ) );
			}

			if(as_cfg_comunicacao != null && ! as_cfg_comunicacao.isEmpty() && (io_parametro_cfg == null || io_parametro_cfg.DalbeTorAutomationConfiguracao.in_interface == null || io_parametro_cfg.DalbeTorAutomationConfiguracao.in_interface.intValue() == 0)) {
				io_parametro_cfg = new DalbeTorParametroComunicacao( AutomacaoXmlFormatar( as_cfg_comunicacao ) );
			}

			// Global display flags and the mode are reapplied only when the resulting XML differs,
			// ignoring case, from the previous one, or there was none.
			if(io_parametro_cfg != null && (lo_comunicacao_anterior == null || ! lo_comunicacao_anterior.XmlGet().equalsIgnoreCase(io_parametro_cfg.XmlGet()))) {

				if(io_parametro_cfg.DalbeTorAutomationConfiguracao.in_interface == null) {
					throw new DalbeTorProcessamentoException( "Modo de processamento indefinido\n\n" );
				}

				DalbeTorClient.ALWAYS_ON_TOP = io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_always_on_top != null && io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_always_on_top;

				// While a VSPagueClient instance map exists, the mode is forced to 3 and the
				// window hidden; otherwise the configured mode is used and the window is visible
				// except in modes 3, 5 and 6.
				if(VSPagueClient.io_hmp_instance != null ) {
					io_transaction_manager.io_client.in_mode = 3;
					DalbeTorClient.VISIBLE = false;
				}
				else {
					this.io_transaction_manager.io_client.in_mode = io_parametro_cfg.DalbeTorAutomationConfiguracao.in_interface;
					DalbeTorClient.VISIBLE = this.io_transaction_manager.io_client.in_mode != 3 && this.io_transaction_manager.io_client.in_mode != 5 && this.io_transaction_manager.io_client.in_mode != 6;
				}

				// A missing receipt separator falls back to the fixed default separator.
				DalbeTorClient.COMPROVANTE_SEPARADOR = io_parametro_cfg.DalbeTorAutomationConfiguracao.is_comprovante_separador != null ? io_parametro_cfg.DalbeTorAutomationConfiguracao.is_comprovante_separador : "/\\";
				DalbeTorClient.COMPROVANTE_NULO = io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_comprovante_nulo;
			}

			if(io_transaction_manager.io_client.getTrayIcon() != null) {
				if( io_transaction_manager.io_client.getTrayIcon().isMenuVisible() ) {
					// The tray menu is enabled only in modes 0 and 1; with the toolbar visible but
					// not enabled in the terminal configuration, the client switches to shortcuts
					// and is shown.
					boolean lb_visible = io_transaction_manager.io_client.in_mode == 0 || io_transaction_manager.io_client.in_mode == 1;
					boolean lb_toolbar_habilitar = io_cfg_data != null && io_cfg_data.io_cfg_terminal.ib_toolbar_habilitar && DalbeTorClient.VISIBLE; 

					io_transaction_manager.io_client.getTrayIcon().enableMenu( lb_visible );

					if( ! io_transaction_manager.io_client.ToolbarGet().isVisible() ) {
						io_transaction_manager.io_client.Visible( lb_visible );
					}
					else {
						if( ! lb_toolbar_habilitar ) {
							io_transaction_manager.io_client.ShortCutGet().CreateComponents();
							io_transaction_manager.io_client.ShortCutGet().EnableSet( true );
							io_transaction_manager.io_client.ToolbarGet().VisibleSet( false );
							io_transaction_manager.io_client.Visible( true );
						}
					}
				}

				io_transaction_manager.io_client.getTrayIcon().configureAlwaysOnTop(DalbeTorClient.ALWAYS_ON_TOP);
			}

			if( DalbeTorClient.VISIBLE ) {
				VBIWindow.AlwaysOnTopSet(DalbeTorClient.ALWAYS_ON_TOP);
			}

			// The progress window is set up on both the normal and the error path, so later
			// transactions have one.
			io_transaction_manager.WindowProgressInstanciar();

			if( ! io_transaction_manager.io_client.ToolbarGet().isVisible() ) {
				io_transaction_manager.io_client.ShortCutGet().EnableSet( true );
			}
		}
		catch(Exception ex) {
			io_transaction_manager.WindowProgressInstanciar();
			io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
		}
	}

	/**
	 * Rewraps the section that VeSString.Substring finds between the automation header tag and its
	 * trailer as XMLRoot, then a DalbeTorParametroComunicacao element, then the automation
	 * element. Text before an existing XMLRoot is kept, and input without the section is returned
	 * unchanged.
	 */
	private final String AutomacaoXmlFormatar(String as_xml_comunicacao) {
		String ls_xml_nome = DalbeTorParametroComunicacao.class.getSimpleName();
		String ls_xml_informacao_header = "<DalbeTorAutomationConfiguracao>";
		// Documents containing io_cfg_sap end the extracted section at that element's closing tag
		// instead of the automation closing tag.
		String ls_xml_informacao_trailer = as_xml_comunicacao.contains("io_cfg_sap") ? "</io_cfg_sap>" : "</DalbeTorAutomationConfiguracao>";
		String ls_xml_header = "<XMLRoot>";
		String ls_xml_trailer = "</XMLRoot>";
		String ls_xml_estrutura = VeSString.Substring(as_xml_comunicacao, ls_xml_informacao_header, 1, ls_xml_informacao_trailer, 1);

		return ls_xml_estrutura == null ? as_xml_comunicacao : new StringBuilder().append( as_xml_comunicacao.indexOf( ls_xml_header ) >= 0 ? as_xml_comunicacao.substring( 0, as_xml_comunicacao.indexOf( ls_xml_header ) ) : "" ).append( ls_xml_header ).append( "<" ).append( ls_xml_nome ).append( ">" ).append( ls_xml_informacao_header ).append( ls_xml_estrutura ).append( ls_xml_informacao_trailer ).append( "</" ).append( ls_xml_nome ).append( ">" ).append( ls_xml_trailer ).toString();
	}

	public void AutomacaoIniciar() {

		try {
			if(io_parametro_cfg == null) {
				throw new DalbeTorProcessamentoException( "Não foi possível abrir a porta de comunicação. Automação inoperante.\n\n" );
			}

			// Port choice: the command-line port when given, else the configured port when greater
			// than 1, else the fixed default 60906.
			VeSInteger ln_port = io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet() != null ? io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet() : (io_parametro_cfg.DalbeTorAutomationConfiguracao.in_port != null && io_parametro_cfg.DalbeTorAutomationConfiguracao.in_port.compareTo(Integer.valueOf(1)) > 0 ? new VeSInteger(io_parametro_cfg.DalbeTorAutomationConfiguracao.in_port.intValue()) : new VeSInteger(60906L));
			boolean lb_trace = io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_trace || io_transaction_manager.io_client.ArgumentsClientGet().ApplicationTraceEnable();

			String ls_modo_processamento = null;

			switch(io_transaction_manager.io_client.in_mode) {
			// Mode 0 is an error, mode 1 closes any listener, modes 2, 3 and 6 open a socket
			// listener, and mode 4 uses file exchange; other modes configure nothing.
			case 0:
				throw new DalbeTorProcessamentoException( new StringBuilder().append( "Modo de processamento (" ).append( io_transaction_manager.io_client.in_mode ).append( ") indefinido" ).append( "\n" ).append( "\n" ).toString() );

			case 1:
				ls_modo_processamento = "Standalone";

				AutomacaoComunicacaoFinalizar();

				break;

			case 2:
			case 3:
			case 6:

				boolean lb_same_object = false;
				int               ln_array_size;


				if((ln_array_size = this.io_arl_socket.size()) > 0) {

					// The empty loop stops at the first port equal to ln_port, so ports [60906,
					// 60907] and port 60907 give a match at index 1 and no second listener.
					for(int ln_indice_socket = 0; ln_indice_socket < ln_array_size && ! (lb_same_object = ln_port.compareTo(this.io_arl_socket.get(ln_indice_socket)) == 0); ln_indice_socket++) {
					}
				}

				if( ! lb_same_object) {
					io_arl_socket.add(ln_port);

					if( io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet() != null && ! io_transaction_manager.io_client.ArgumentsClientGet().ApplicationPortGet( ).equals( ln_port ) ) {
						throw new DalbeTorProcessamentoException( "Porta de comunicação com a automação difere da configurada no servidor\n\n" );
					}

					AutomacaoComunicacaoFinalizar();

					VeSCommSocketConfiguration lo_socket = new VeSCommSocketConfiguration();

					// A websocket configuration replaces the plain socket one when the flag is
					// set; the fields below are set the same way for both.
					if ( this.io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_websocket != null && this.io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_websocket ) {
						lo_socket = new VBICommWebsocketConfiguration();
					}

					lo_socket.is_host = io_parametro_cfg.DalbeTorAutomationConfiguracao.is_host != null ? io_parametro_cfg.DalbeTorAutomationConfiguracao.is_host : "";
					lo_socket.in_port = ln_port;
					lo_socket.ib_secure_socket_layer = io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_secure_socket_layer;
					// Automatic reconnection every second is enabled only when a host is
					// configured.
					lo_socket.in_reconnect_automatic_delay = io_parametro_cfg.DalbeTorAutomationConfiguracao.is_host != null ? Long.valueOf(1000L) : null;
					lo_socket.ib_trace = lb_trace;

					VeSComm lo_com_listen = VeSComm.Factory(lo_socket.XmlGet());

					if(this.io_transaction_manager.io_client.in_mode == 2) {
						ls_modo_processamento = "Foreground";

						io_client_automation_interaction = new VSPagueClientAutomationInteractionForeground( this.io_transaction_manager , lo_com_listen );
					}
					else if ( this.io_transaction_manager.io_client.in_mode == 6) {
						ls_modo_processamento = "Driver";

						// Driver mode uses its own communication object built from the socket
						// settings and is then recorded as mode 3.
						io_client_automation_interaction = new VSPagueClientAutomationInteractionDriver( this.io_transaction_manager, new VSPagueClientCommAplicacaoComercial( io_transaction_manager.io_client.getClientId( ), lo_socket ), null );

						io_transaction_manager.io_client.in_mode = 3;
					}
					else if( this.io_transaction_manager.io_client.in_mode == 3 ) {
						ls_modo_processamento = io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_websocket != null && io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_websocket.booleanValue() ? "Websocket" : "Background";

						io_client_automation_interaction = new VSPagueClientAutomationInteractionBackground( this.io_transaction_manager , lo_com_listen, null );
					}
				}

				break;

			case 4:
				ls_modo_processamento = "File";
				// The file listener is created only when the current listener is not already a
				// file one, so repeated calls keep the existing one.
				if (io_client_automation_interaction == null || !(io_client_automation_interaction instanceof DalbeTorClientAutomationInteractionFile)){

					LOGGER.info("configurando modo de integracao {}", ls_modo_processamento);

					this.AutomacaoComunicacaoFinalizar();
					io_client_automation_interaction = new DalbeTorClientAutomationInteractionFile(this.io_transaction_manager, io_parametro_cfg.DalbeTorAutomationConfiguracao.is_path_request, io_parametro_cfg.DalbeTorAutomationConfiguracao.is_path_response, io_parametro_cfg.DalbeTorAutomationConfiguracao.is_impressao_via, io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_tags_validar, io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_tag_proprietaria,io_parametro_cfg.DalbeTorAutomationConfiguracao.ib_solicitar_confirmacao_desfazimento, lb_trace);
				}
				break;
			}

			if( ls_modo_processamento != null )
				LOGGER.info("{}", new StringBuilder().append( "aplicacao configurada com modo de processamento \"" ).append( ls_modo_processamento ).append( "\"" ).toString() );
		}
		catch(Exception ex) {
			io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
		}
	}

	/**
	 * Finalizes and forgets the current listener; a null listener is skipped.
	 */
	private void AutomacaoComunicacaoFinalizar() throws DalbeTorProcessamentoException {
		if(io_client_automation_interaction != null) {
			io_client_automation_interaction.Finalize();
			io_client_automation_interaction = null;
		}
	}

	/**
	 * Starts the download on a daemon thread and returns immediately.
	 */
	public void Update() {
		new UpdateProcess().start();
	}

	/**
	 * Falls back to the client's own transaction interaction while no automation listener exists.
	 */
	public DalbeTorTransactionInteraction getAutomationInteraction() {
		return this.io_client_automation_interaction != null ? this.io_client_automation_interaction : io_transaction_manager.io_client.TransactionInteractionGet();
	}

	public void setManager(DalbeTorClientTransactionManager dalbeTorClientTransactionManager) {
		this.io_transaction_manager = dalbeTorClientTransactionManager;
	}

	/**
	 * Downloads the new application in chunks into a temporary file and renames it to the final
	 * name once its MD5 matches; progress is shown in an update window created with the thread.
	 */
	private final class UpdateProcess extends Thread {
		private VBIWindowApplicationUpdate 		io_window_update = new VBIWindowApplicationUpdate(new StringBuilder().append(DalbeTorClient.ApplicationNameGet()).append(" - Atualização de versão").toString(), new StringBuilder().append("VBI").append(VBIFile.NAME_SEPARATOR).append("V$Pague").append(VBIFile.NAME_SEPARATOR).append("Client").append(VBIFile.NAME_SEPARATOR).toString(), DalbeTorClient.ApplicationNameGet(), 490, 215, VBIImage.dialog_information_48x48, DalbeTorClient.VISIBLE);

		private UpdateProcess() {
			super("Update Process");

			setDaemon(true);
			setPriority(VBIThread.ThreadPriorityPercentageGet(20.0));
		}

		@Override
		public void run() {

			// Nothing is downloaded when a downloaded version is already waiting; the window only
			// reports it.
			if(! VBIFile.FileExists("V$PagueClient.NEW")) {
				try {
					VBIDatetime ld_data_modified = new VBIDatetime(new File("V$PagueClient.jar").lastModified());
					// The temporary file is deleted first so chunks are appended to an empty file.
					VBIFile.FileDelete("V$PagueClient.TMP");
					int ln_old_position = 0;
					DalbeTorUpdate lo_update = new DalbeTorUpdate();
					String[] ls_terminal_endereco = ConnectionIdentifierGet();

					lo_update.io_resources       = new DalbeTorUpdate.ResourceToUpdate[]{lo_update.new ResourceToUpdate("V$PagueClient.NEW", DalbeTorClient.ApplicationVersionGet().toString(), ld_data_modified, -1, ln_old_position, null, 0, false, null, ls_terminal_endereco)};

					do {
						// Each chunk is a separate request with the three minute timeout, and
						// SendReceive drops the connection after each one.
						lo_update = (DalbeTorUpdate) SendReceive(DalbeTorClientUtil.SERVICE_UPDATE, lo_update, SERVICE_OS_CONSULT_TIMEOUT);

						if(lo_update.io_resources == null) {
							throw new DalbeTorClientException("Atualização indisponível. Habilite-a no servidor primeiro.");
						}
						else {
							VBIFile.ByteToFile("V$PagueClient.TMP", lo_update.io_resources[0].ih_resource_data, true);

							if(ClientTrayIcon.getTrayIcon() != null) {
								// Integer percentage of position over total, so 32768 of 131072
								// bytes shows 25.
								io_window_update.ProgressValueSet(lo_update.io_resources[0].in_resource_position * 100 / lo_update.io_resources[0].in_resource_total_size);
							}

							// When the position equals the total, the MD5 from the server must be
							// present and equal to the temporary file's MD5; anything else cancels
							// the update.
							if(lo_update.io_resources[0].in_resource_position == lo_update.io_resources[0].in_resource_total_size) {

								if(lo_update.io_resources[0].ih_resource_md5 != null) {
									if(Arrays.equals(lo_update.io_resources[0].ih_resource_md5, VBISecurity.MD5Compute("V$PagueClient.TMP"))) {
										VBIFile.FileRename("", "V$PagueClient.TMP", "V$PagueClient.NEW");

										break;
									}
									else {
										throw new DalbeTorClientException("Atualização cancelada - Falha na verificação do arquivo recebido");
									}
								}
								else {
									throw new DalbeTorClientException("Atualização cancelada - Falha na verificação do arquivo recebido");
								}
							}
							else {
								// The next request carries the total size and position returned by
								// the server so the download resumes there.
								lo_update.io_resources = new DalbeTorUpdate.ResourceToUpdate[]{lo_update.new ResourceToUpdate("V$PagueClient.NEW", DalbeTorClient.ApplicationVersionGet().toString(), ld_data_modified, lo_update.io_resources[0].in_resource_total_size, lo_update.io_resources[0].in_resource_position, null, 0, false, null, ls_terminal_endereco)};
							}
						}

					} while(true);
				}
				catch(Exception ex) {

					ex.printStackTrace();

					// Client exceptions stop the window animation and show their message with an
					// error icon; every failure is also reported in an error window.
					if(ex instanceof DalbeTorClientException) {
						io_window_update.io_thd_theme.interrupt();
						io_window_update.LegendSet(ex.getMessage());
						io_window_update.IconSet(VBIImage.dialog_error_48x48);
					}

					io_transaction_manager.io_client.new V$PagueClientWindowException(ex);
				}
			}
			else {
				io_window_update.io_thd_theme.interrupt();
				io_window_update.LegendSet(new StringBuilder().append( "Já existe uma versão atualizada no diretório (VBI" ).append( VBIFile.NAME_SEPARATOR ).append( "V$Pague" ).append( VBIFile.NAME_SEPARATOR ).append( "Client" ).append( VBIFile.NAME_SEPARATOR ).append( ")" ).toString());
				io_window_update.IconSet(VBIImage.dialog_error_48x48);
			}
		}
	}

	/**
	 * The server's Boolean reply is unboxed, so a non-Boolean reply fails with ClassCastException.
	 */
	public boolean EmployeeAuthentication(String as_user, String as_password) throws Exception {
		Object lo_receive = this.SendReceive(DalbeTorClientUtil.SERVICE_AUTHENTICATION, new DalbeTorAuthenticate(io_transaction_manager.io_client.getEstabelecimento(), io_transaction_manager.io_client.getLoja(), io_transaction_manager.io_client.getTerminal(), as_user, as_password, DalbeTorClientUtil.USUARIO_LOJISTA), SERVICE_AUTHENTICATION_TIMEOUT);
		return ((Boolean) lo_receive);
	}

	public final DalbeTorOSConsult ManutencaoRedeConsultar(VeSInteger[] an_sequencial) throws Exception {

		DalbeTorOSConsult lo_consult_os = null;

		// Without sequences, the query is built from the current terminal configuration and the
		// datastore transaction's network; otherwise only by the given sequences.
		if(an_sequencial == null) {
			lo_consult_os = new DalbeTorOSConsult(TerminalConfiguracaoGet(io_transaction_manager.io_datastore).is_estabelecimento, TerminalConfiguracaoGet(io_transaction_manager.io_datastore).is_loja, TerminalConfiguracaoGet(io_transaction_manager.io_datastore).is_terminal, io_transaction_manager.io_datastore.TransacaoGet().is_rede, io_transaction_manager.io_datastore.TransacaoGet().is_rede_versao, null, null, null, null);
		}
		else {
			lo_consult_os = new DalbeTorOSConsult(an_sequencial);
		}

		return (DalbeTorOSConsult) this.SendReceive(DalbeTorClientUtil.SERVICE_CONSULTAR_OS, lo_consult_os, SERVICE_OS_CONSULT_TIMEOUT);
	}

	public DalbeTorTransactionConsult TransacaoConsultar(DalbeTorTransactionConsult ao_pending) throws Exception {

		// A null request becomes an empty one; identifiers are always overwritten with the
		// client's, and the type comes from the datastore transaction when it has one.
		if(ao_pending == null) {
			ao_pending = new DalbeTorTransactionConsult();
		}

		ao_pending.is_estabelecimento = io_transaction_manager.io_client.getEstabelecimento();
		ao_pending.is_loja = io_transaction_manager.io_client.getLoja();
		ao_pending.is_terminal = io_transaction_manager.io_client.getTerminal();
		ao_pending.is_tipo_transacao = this.io_transaction_manager.io_datastore.TransacaoGet().is_tipo != null ? io_transaction_manager.io_datastore.TransacaoGet().is_tipo : ao_pending.is_tipo_transacao;

		return (DalbeTorTransactionConsult) this.SendReceive(DalbeTorClientUtil.SERVICE_TRANSACTION_CONSULT, ao_pending, SERVICE_TRANSACTION_CONSULT_TIMEOUT);
	}

	public boolean TransacaoPendenteConsultar(Object[] ao_dados_transacao) throws Exception {
		Object lo_receive = this.SendReceive(DalbeTorClientUtil.SERVICE_CONSULT_PENDING_UPDATE, ao_dados_transacao, SERVICE_PENDING_CONSULT_UPDATE_TIMEOUT);
		return ((Boolean) lo_receive);
	}

	public final ArrayList PasswordChange(ArrayList<String> ao_valor_usuario) throws Exception {
		return (ArrayList) this.SendReceive(DalbeTorClientUtil.SERVICE_PASSWORD_CHANGE, ao_valor_usuario, SERVICE_PASSWORD_CHANGE_TIMEOUT);
	}


	/**
	 * Blocks on the service's queue for the wait in milliseconds, or indefinitely for zero; a null
	 * result means the wait expired.
	 */
	public Object transactionReceiveWait(String tipoTransacao, long waitTime, VeSCommService veSCommService) throws Exception {
		Object lo_return = null;
		LinkedBlockingQueue lo_lbq_service = io_received.get(veSCommService.is_service);

		try {

			if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(tipoTransacao)
				|| DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_CONSULTAR.equals(tipoTransacao)) {

				// Digital payment and consult types wait once, so a disconnect marker reaches the
				// check below and fails the wait.
				lo_return = waitTime == 0 ? lo_lbq_service.take() : lo_lbq_service.poll(waitTime, TimeUnit.MILLISECONDS);

			} else {

				// Other types skip disconnect markers and keep waiting, so a reconnect during the
				// wait does not abort the transaction; the connection is dropped afterwards.
				do {
					lo_return = waitTime == 0 ? lo_lbq_service.take() : lo_lbq_service.poll(waitTime, TimeUnit.MILLISECONDS);
				} while (lo_return instanceof ClientDisconnectedServer);
				io_transaction_manager.breakConnectionWithServer();
			}

			// testa se houve perda de conexao durante a espera da resposta
			if(lo_return instanceof ClientDisconnectedServer) {
				lo_lbq_service.clear();
				throw new Exception((ClientDisconnectedServer) lo_return);
			}

			// A queued Throwable is rethrown as a client exception after the service descriptor is
			// put onto its io_sended queue, which is the same queue object Send took from
			// io_received.
			if(lo_return instanceof Throwable) {
				LOGGER.error("servico de excecao recebido ", lo_return);
				if(io_sended.containsKey(veSCommService.is_service)) {
					LinkedBlockingQueue lo_arl = io_sended.get(veSCommService.is_service);
					lo_arl.add(veSCommService);
				}

				throw new DalbeTorClientException((Throwable) lo_return);
			}
			else if(lo_return instanceof VeSCommServiceExecuted) {
				VeSCommServiceExecuted lo_service_executed = (VeSCommServiceExecuted) lo_return;

				if(lo_service_executed.io_exception != null) {
					throw new DalbeTorClientException(lo_service_executed.io_exception);
				}

				// Executed services are unwrapped to their payload, and a carried exception is
				// thrown instead.
				lo_return = lo_service_executed.io_executed;
			}
		}
		catch(InterruptedException ex) {
			// An interrupt drops the connection and becomes code 30007.
			io_transaction_manager.breakConnectionWithServer();
			throw new DalbeTorClientException("Transação interrompida inesperadamente.", 30007);

		}

		// An expired wait drops the connection and becomes a timeout with code 30001.
		if(lo_return == null) {
			io_transaction_manager.breakConnectionWithServer();
			throw new VSPagueClientException(ClientMensagem.tempoExcedidoRespostaTransacao.mensagem(), 30001);
		}

		return lo_return;
	}

	/**
	 * Same unwrapping as transactionReceiveWait without the disconnect handling and without
	 * dropping the connection: zero waits indefinitely, expiry gives code 30001, interrupt gives
	 * code 30007.
	 */
	protected Object ReceiveWait(long an_time, VeSCommService ao_service) throws Exception {
		Object lo_return                = null;
		LinkedBlockingQueue lo_lbq_service = io_received.get(ao_service.is_service);

		try {

			lo_return = an_time == 0 ? lo_lbq_service.take() : lo_lbq_service.poll(an_time, TimeUnit.MILLISECONDS);

			if(lo_return instanceof Throwable) {
				LOGGER.error("servico de excecao recebido ", lo_return);
				if(io_sended.containsKey(ao_service.is_service)) {
					LinkedBlockingQueue lo_arl = io_sended.get(ao_service.is_service);
					lo_arl.add(ao_service);
				}

				throw new DalbeTorClientException((Throwable) lo_return);
			}
			else if(lo_return instanceof VeSCommServiceExecuted) {
				VeSCommServiceExecuted lo_service_executed = (VeSCommServiceExecuted) lo_return;

				if(lo_service_executed.io_exception != null) {
					throw new DalbeTorClientException(lo_service_executed.io_exception);
				}

				lo_return = lo_service_executed.io_executed;
			}
		}
		catch(InterruptedException ex) {


			throw new DalbeTorClientException("Transação interrompida inesperadamente.", 30007);

		}

		if(lo_return == null) {
			throw new VSPagueClientException(ClientMensagem.tempoExcedidoRespostaTransacao.mensagem(), 30001);
		}

		return lo_return;
	}

	/**
	 * Interrupts and forgets each worker thread that is still alive, then disconnects; disconnect
	 * errors are ignored.
	 */
	public void Stop() {
		if(this.io_th_receive != null && this.io_th_receive.isAlive()) {
			this.io_th_receive.interrupt();
			this.io_th_receive = null;
		}

		if(this.io_th_getlog != null && this.io_th_getlog.isAlive()) {
			this.io_th_getlog.interrupt();
			this.io_th_getlog = null;
		}

		if(io_th_parametro_atualizar != null && io_th_parametro_atualizar.isAlive()) {
			io_th_parametro_atualizar.interrupt();

			io_th_parametro_atualizar                = null;
		}

		try {
			Disconnect();
			LOGGER.info("Desconectado do V$PagueServer");
		}
		catch(VeSComm.VeSCommException e) { }
	}

	/**
	 * Sempre retorna falso.
	 */
	@Deprecated
	public final boolean isUpdating() {
		return false;
	}

	/**
	 * Returns a boxed value that is never null, false when there is no activation.
	 */
	public Boolean isActive() {
		if(io_activate != null && io_activate.ib_active) {
			return true;
		}
		return false;
	}

	public DalbeTorConfiguracaoTerminal TerminalConfiguracaoGet(DalbeTorConfiguracaoPesquisar ao_configuracao) {
		return ao_configuracao.ConfiguracaoDataGet().io_cfg_terminal;
	}

	/**
	 * Terminal timeout in seconds, 60 when the configuration does not set one.
	 */
	private final int TimeOutTerminalGet() throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException{
		return io_transaction_manager.io_datastore.ConfiguracaoDataGet() != null && io_transaction_manager.io_datastore.ConfiguracaoDataGet().io_cfg_terminal != null && io_transaction_manager.io_datastore.ConfiguracaoDataGet().io_cfg_terminal.in_timeout != null ? io_transaction_manager.io_datastore.ConfiguracaoDataGet().io_cfg_terminal.in_timeout.intValue() : 60;
	}

	/**
	 * Three entries (computer name, addresses joined with "-" after null entries are removed, port
	 * or null), plus the CNPJ/CPF as a fourth entry when known.
	 */
	public final String[] ConnectionIdentifierGet() {
		String[] ls_identificar = { io_parametro_information.is_computador_nome, VeSUtil.ArrayToString((String[]) VeSUtil.ArrayNullRemove(io_parametro_information.is_computador_endereco), "-"), io_parametro_information.in_computador_porta == null ? null : io_parametro_information.in_computador_porta.toString() };

		if( io_parametro_information.is_cnpj_cpf != null )
			ls_identificar = ( String[] ) VeSUtil.ArrayConcatenate( ls_identificar, new String[] {io_parametro_information.is_cnpj_cpf} );

		return ls_identificar;
	}

	/**
	 * Rebuilds the identity as inactive, with the parameter version of the loaded configuration if
	 * any and the server layout; the connection identifier reads
	 * name(addresses)/application(host)/(identifier), followed by "/port" and "/CNPJ-CPF" when
	 * present.
	 */
	public final void ConnectionIdentifierSet(String as_identifier, String as_hostname, String[]  as_mac_address, VeSInteger an_port, String as_estabelecimento, String as_loja, String as_terminal, String as_cnpj_cpf) {
		String parametroVersao = null;
		if(io_cfg_data != null){
			parametroVersao = io_cfg_data.io_cfg_terminal.is_parametros_versao;
		}

		io_parametro_information = new DalbeTorParametroInfo(false, as_hostname, as_mac_address, an_port, as_estabelecimento, as_loja, as_terminal, parametroVersao, DalbeTorClient.ApplicationVersionGet().toString(), as_cnpj_cpf);
		io_parametro_information.setLayout(DalbeTorClientUtil.LAYOUT_CONF.CONFIGURACAO_SERVER.layout());

		IdentifierSet(new StringBuilder()
			.append( io_parametro_information.is_computador_nome )
			.append( "(" ).append( VeSUtil.ArrayToString( io_parametro_information.is_computador_endereco ) ).append( ")" ).append( "/" )
			.append( VBIMain.ApplicationGet() ).append( "(" ).append( VBIMain.HOST_NAME ).append( ")" ).append( "/" )
			.append( "(" ).append( as_identifier ).append( ")" ).append( io_parametro_information.in_computador_porta == null ? "" : new StringBuilder().append( "/" ).append( io_parametro_information.in_computador_porta ).toString() )
			.append( io_parametro_information.is_cnpj_cpf == null ? "" : new StringBuilder().append( "/" ).append( io_parametro_information.is_cnpj_cpf ).toString() )
			.toString() );
	}

	public final void ConnectionIdentifierDriverSet(String as_identifier, String as_hostname, String[]  as_mac_address, VeSInteger an_port, String as_estabelecimento, String as_loja, String as_terminal, String as_cnpj_cpf) {
		String parametroVersao = null;
		if(io_cfg_data != null){
			parametroVersao = io_cfg_data.io_cfg_terminal.is_parametros_versao;
		}

		// The first call uses the server layout and stores it as the process-wide default; later
		// calls reuse that stored default.
		if(io_parametro_information == null){

			io_parametro_information = new DalbeTorParametroInfo(false, as_hostname, as_mac_address, an_port, as_estabelecimento, as_loja, as_terminal, parametroVersao, DalbeTorClient.ApplicationVersionGet().toString(), as_cnpj_cpf);
			io_parametro_information.setLayout(DalbeTorClientUtil.LAYOUT_CONF.CONFIGURACAO_SERVER.layout());

			VSPagueClientMainInstance.setDefaultLayoutConf(DalbeTorClientUtil.LAYOUT_CONF.CONFIGURACAO_SERVER.layout());
		}else{
			io_parametro_information = new DalbeTorParametroInfo(false, as_hostname, as_mac_address, an_port, as_estabelecimento, as_loja, as_terminal, parametroVersao, DalbeTorClient.ApplicationVersionGet().toString(), as_cnpj_cpf);
			io_parametro_information.setLayout(VSPagueClientMainInstance.getDefaultLayoutConf());
		}
		IdentifierSet(new StringBuilder()
			.append(io_parametro_information.is_computador_nome)
			.append("(")
			.append(VeSUtil.ArrayToString(io_parametro_information.is_computador_endereco))
			.append(")")
			.append("/")
			.append(VBIMain.ApplicationGet())
			.append("(")
			.append(VBIMain.HOST_NAME)
			.append(")")
			.append("/")
			.append("(")
			.append(as_identifier)
			.append(")")
			.append(io_parametro_information.in_computador_porta == null ? "" : new StringBuilder().append("/").append(io_parametro_information.in_computador_porta).toString())
			.append(io_parametro_information.is_cnpj_cpf == null ? "" : new StringBuilder().append("/").append(io_parametro_information.is_cnpj_cpf).toString())
			.toString());

	}

	public final DalbeTorParametroInfo ParameterInformationGet() {
		return io_parametro_information;
	}

	/**
	 * Only socket connections support an idle break time; with any other connection type the call
	 * does nothing.
	 */
	private void configureBreakIdleTime(Integer seconds) {
		if (this.getComm() instanceof VeSCommSocket) {
			VeSCommSocket veSCommSocket = (VeSCommSocket) this.getComm();
			veSCommSocket.configureBreakIdleTime(seconds);
		}
	}

	/**
	 * Activation has to be processed when no configuration is loaded or a configuration download
	 * is pending.
	 */
	public boolean isAtivacaoProcessar() {
		if(io_cfg_data != null && !io_transaction_manager.io_client.LogGet().TransactionResolveGet().getBaixarConf()) {
			return false;
		}
		return true;
	}


	/**
	 * Builds the connection with its own callback: connect does nothing, and a broken connection
	 * puts a ClientDisconnectedServer marker on the transaction queue only, so only transaction
	 * waits see it.
	 */
	@Override
	protected VeSComm createVeSComm(VBICommInterface vbiCommInterface, String[] xml) throws VBIXmlException {
		VBICommInterface vbiCommInterfaceLocal = new VBICommInterface() {
			@Override
			public void AfterConnect() {
			}

			@Override
			public void connectionBreak(VeSComm.VeSCommConnection appServerConnection, IOException e) {

				String serviceName = DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO.is_service;

				LinkedBlockingQueue receiveList = io_received.get(serviceName);
				receiveList.add(new ClientDisconnectedServer());
			}
		};

		return super.createVeSComm(vbiCommInterfaceLocal, xml);
	}

	public void configuraTransacao() throws Exception {
		configuraTransacao(true);
	}

	/**
	 * Runs the configuration request inside a progress window that is shown only when the client
	 * is visible and TEF is not hidden; an exception from the request is held in the
	 * AtomicReference and rethrown after the window closes.
	 */
	public void configuraTransacao(boolean disconnectOnReceive) throws Exception {

		DalbeTorPinpad dalbeTorPinpad = this.io_transaction_manager.io_client.PinpadGet();
		DalbeTorConfiguracaoClient vsPagueConfiguracaoClient = this.io_transaction_manager.DatastoreGet();
		DalbeTorTransacao dalbeTorTransacao = this.io_transaction_manager.TransactionGet();

		ServerWindowProcess veSWindowProgress = new ServerWindowProcess(ClientMensagem.configurandoTransacao.mensagem(), DalbeTorClient.VISIBLE && !io_transaction_manager.isTefOculto(), false );

		AtomicReference<Exception> exceptionServico = new AtomicReference<>();

		try {

			veSWindowProgress.ThreadExecute(() -> {
				try {
					configuraTransacao(dalbeTorTransacao, dalbeTorPinpad, vsPagueConfiguracaoClient, disconnectOnReceive);
				} catch (Exception e) {
					exceptionServico.set(e);
				}
			});

		} finally {
			veSWindowProgress.WindowClose();
		}

		if (exceptionServico.get() != null) {
			throw exceptionServico.get();
		}

	}

	private void configuraTransacao(DalbeTorTransacao dalbeTorTransacao,
									DalbeTorPinpad dalbeTorPinpad,
									DalbeTorConfiguracaoClient dalbeTorConfiguracaoClient,
									boolean disconnectOnReceive) throws Exception {

		// With a card read by an acquirer above zero, the pinpad's EMV index is mapped to a
		// parameter entry and AID slot, which set the card's AID and the transaction's network
		// before the request.
		if (dalbeTorPinpad != null && dalbeTorPinpad.in_cartao_rede_adquirente != null && dalbeTorPinpad.in_cartao_rede_adquirente.intValue() > 0) {
			int acquirerIndex = dalbeTorConfiguracaoClient.EMVIndexToNet(dalbeTorPinpad.in_cartao_rede_adquirente.intValue(), dalbeTorPinpad.in_cartao_registro_indice.intValue());
			int aidIndex = dalbeTorConfiguracaoClient.AIDIndexToArrayIndex(acquirerIndex, dalbeTorPinpad.in_cartao_registro_indice.intValue());
			DalbeTorValorLojaRedeConfiguracao acquirerConfiguration = dalbeTorConfiguracaoClient.ConfiguracaoDataGet().io_cfg_parametro[acquirerIndex].io_valor_loja_rede;
			dalbeTorTransacao.TransacaoCartaoGet().is_aid = acquirerConfiguration.io_chip[aidIndex].is_application_identifier;
			dalbeTorTransacao.is_rede = acquirerConfiguration.is_rede;
			dalbeTorTransacao.is_rede_versao = acquirerConfiguration.is_rede_versao;

			List<String> redesPinpad = dalbeTorPinpad.getRedes();
			if (!redesPinpad.isEmpty()) {
				dalbeTorTransacao.setRedesPinpad(redesPinpad.toArray(new String[]{}));
			}
		}

		// The configuration request waits 15 seconds for its reply.
		long timeoutService = TimeUnit.SECONDS.toMillis(15L);

		configureBreakIdleTime(200);

		//Inicializar os campos para fazer o roteamento
		dalbeTorTransacao.is_estabelecimento = io_transaction_manager.io_client.getEstabelecimento();
		dalbeTorTransacao.is_loja = io_transaction_manager.io_client.getLoja();
		dalbeTorTransacao.is_terminal = io_transaction_manager.io_client.getTerminal();
		dalbeTorTransacao.io_parametros_info = io_transaction_manager.io_client_to_server.io_parametro_information;

		// Only the copy sent to the server loses the card number, tracks, CVV and expiry; the
		// original transaction keeps them.
		DalbeTorTransacao transacaoConfiguraTransacao = dalbeTorTransacao.clone();

		//remove da copia os dados sensiveis do cartao
		if (transacaoConfiguraTransacao.TransacaoCartaoGet() != null) {
			transacaoConfiguraTransacao.TransacaoCartaoGet().is_cartao_numero = null;
			transacaoConfiguraTransacao.TransacaoCartaoGet().ih_cartao_trilha1 = null;
			transacaoConfiguraTransacao.TransacaoCartaoGet().ih_cartao_trilha2 = null;
			transacaoConfiguraTransacao.TransacaoCartaoGet().is_cvv2 = null;
			transacaoConfiguraTransacao.TransacaoCartaoGet().id_validade = null;
		}

		DalbeTorTransacaoKeyword dalbeTorTransacaoKeyword =  new DalbeTorTransacaoKeyword(transacaoConfiguraTransacao);

		// Earlier replies are cleared so the wait below only sees the answer to this request.
		try {
			//limparfila antes de solicitar
			this.io_received.get(DalbeTorClientUtil.VSPAGUE_CONFIGURA_TRANSACAO).clear();
		} catch (Exception e) {
			LOGGER.error("ocorreu erro ao apagar a fila de mensagem do servico {}", DalbeTorClientUtil.VSPAGUE_CONFIGURA_TRANSACAO, e);
		}

		DalbeTorConfiguracaoData receive = (DalbeTorConfiguracaoData) SendReceive(DalbeTorClientUtil.SERVICE_CONFIGURA_TRANSACAO, dalbeTorTransacaoKeyword.toString(), (int) timeoutService, disconnectOnReceive);

		if (receive == null) {
			throw new DalbeTorClientException("TO - TENTE NOVAMENTE");
		}

		// A download indication from the server is saved to disk once, and the identity's layout
		// is updated when the server reports a different one.
		if(receive.isBaixarConfiguracao()){
			DalbeTorUtil.TransactionResolve transactionResolve = io_transaction_manager.io_client.LogGet().TransactionResolveGet();

			if(receive.isBaixarConfiguracao() && !transactionResolve.getBaixarConf()) {
				LOGGER.info("recebeu indicativo para baixar .conf");
				transactionResolve.setBaixarConf(true);
				io_transaction_manager.io_client.LogGet().saveLogDisk(transactionResolve);
			}

			if( receive.getLayout() != io_transaction_manager.io_client_to_server.io_parametro_information.getLayout() ) {
				LOGGER.info( "mudanca de layout solicitada de {} para {}", io_transaction_manager.io_client_to_server.io_parametro_information.getLayout(), receive.getLayout() );

				io_transaction_manager.io_client_to_server.io_parametro_information.setLayout( receive.getLayout() );
			}

		}

		// An administrative general statement needs no parameters, and a card confirmation ignores
		// the ones it receives; both return without changing the configuration.
		if (receive.io_cfg_parametro == null && DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(dalbeTorTransacao.is_tipo)){
			return;
		}

		if (receive.io_cfg_parametro != null && DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR.equals(dalbeTorTransacao.is_tipo)){
			return;
		}

		if (receive.io_cfg_parametro == null || receive.io_cfg_parametro.length == 0){
			throw new DalbeTorClientException("Nenhuma configuração encontrada para a operação");
		}

		// Fails when every parameter entry has no bit values, even though the list itself is not
		// empty.
		boolean nenhumaConfiguracao = Arrays.stream(receive.io_cfg_parametro)
			.allMatch(dalbeTorConfiguracaoParametro -> dalbeTorConfiguracaoParametro.io_valor_loja_bits == null ||
				dalbeTorConfiguracaoParametro.io_valor_loja_bits.length == 0);

		if (nenhumaConfiguracao) {
			throw new DalbeTorClientException("Nenhuma configuração encontrada para a operação");
		}

		String redePinpad;

		// The pinpad's network is resolved before the parameters are replaced, using the card's
		// current acquirer and record index.
		if (dalbeTorPinpad != null && dalbeTorTransacao.TransacaoCartaoGet() != null && dalbeTorPinpad.in_cartao_rede_adquirente != null && dalbeTorPinpad.in_cartao_registro_indice.intValue() >= 0){
			redePinpad = dalbeTorPinpad.AcquirerGet(dalbeTorPinpad.in_cartao_rede_adquirente, dalbeTorPinpad.in_cartao_registro_indice);
		} else {
			redePinpad = null;
		}

		// Only the parameters and the two index lists are replaced in the current configuration;
		// the datastore is then rebuilt from it and filtered by transaction type.
		io_cfg_data.io_cfg_parametro = receive.io_cfg_parametro;
		io_cfg_data.in_bits_index = receive.in_bits_index;
		io_cfg_data.in_parametros_index = receive.in_parametros_index;

		io_transaction_manager.configureTransactionDataStore( io_transaction_manager.io_client_to_server.createConfiguracaoPesquisar(io_cfg_data) );
		io_transaction_manager.DatastoreGet().TransacaoTipoFiltrar(dalbeTorTransacao.is_tipo);

		if( receive.getChavesCriptograficas() != null){
			VSPagueConfiguracaoChavesCriptograficas chavesCriptograficas = receive.getChavesCriptograficas();

			this.ManagerGet().io_client.configureWorkingKeys(chavesCriptograficas.getPinWorkingKey()
				, chavesCriptograficas.getPinDesWorkingKey()
				, chavesCriptograficas.getWorkingKey()
				, chavesCriptograficas.getWorkingKeyCrypt());
		}

		if( receive.getValorTaxa() != null){
			dalbeTorTransacao.in_transacao_taxa = new VeSDecimal(receive.getValorTaxa());
		}

		// When the pinpad picked a network, the transaction's network may be moved to one the
		// server allowed, as long as it has a chip entry for the card's AID and card type.
		if (redePinpad != null) {

			if (io_cfg_data.io_cfg_parametro.length == 1){

				// With a single allowed network different from the pinpad's, the card's AID and
				// card type must match one of that network's chips; otherwise a message-based
				// runtime error stops the transaction.
				if (!io_cfg_data.io_cfg_parametro[0].io_valor_loja_rede.is_rede.equals(redePinpad)){

					DalbeTorConfiguracaoParametro dalbeTorConfiguracaoParametroReceive = io_cfg_data.io_cfg_parametro[0];

					if (dalbeTorTransacao.TransacaoCartaoGet() != null && dalbeTorPinpad.in_cartao_rede_adquirente != null && dalbeTorPinpad.in_cartao_rede_adquirente.intValue() > 0) {
						String ls_aid = dalbeTorTransacao.TransacaoCartaoGet().is_aid;
						String ls_tipo_cartao = dalbeTorTransacao.TransacaoCartaoGet().is_tipo;

						DalbeTorValorLojaRedeConfiguracao.Chip[] lo_lst_chip = dalbeTorConfiguracaoParametroReceive.io_valor_loja_rede.io_chip;

						int ln_chip;

						for(ln_chip = 0; ln_chip < lo_lst_chip.length && ! (lo_lst_chip[ln_chip].is_application_identifier.equals(ls_aid) && (lo_lst_chip[ln_chip].is_tipo_cartao.equals(ls_tipo_cartao))); ln_chip++) {
						}

						if(ln_chip >= lo_lst_chip.length) {
							DalbeTorMessageOld lo_message = DalbeTorMessageOld.MessageGet(118);
							throw new RuntimeException(new StringBuilder().append( "[" ).append( lo_message.CodeGet() ).append( "] " ).append( lo_message.toString( new Object[] { dalbeTorConfiguracaoParametroReceive.io_valor_loja_rede.is_rede, ls_aid } ) ).toString());
						}

						dalbeTorPinpad.in_cartao_rede_adquirente = dalbeTorConfiguracaoParametroReceive.io_valor_loja_rede.io_configuracao.in_emv_identificacao;
						dalbeTorPinpad.in_cartao_registro_indice = lo_lst_chip[ln_chip].in_aid_index;

						dalbeTorTransacao.is_rede = io_cfg_data.io_cfg_parametro[0].io_valor_loja_rede.is_rede;
						dalbeTorTransacao.is_rede_versao = io_cfg_data.io_cfg_parametro[0].io_valor_loja_rede.is_rede_versao;
					}
				}

			} else {

				// With several allowed networks, they are tried in priority order and the first
				// one with a chip matching AID and card type is taken; when none matches, pinpad
				// and transaction stay unchanged.
				VeSInteger[] redePrioridade = io_transaction_manager.DatastoreGet().getAcquirerEMVIdentifyList();

				if (redePrioridade.length > 0) {

					String ls_aid = dalbeTorTransacao.TransacaoCartaoGet().is_aid;
					String ls_tipo_cartao = dalbeTorTransacao.TransacaoCartaoGet().is_tipo;

					// percorre as redes por prioridade ate achar o primeiro chip compativel
					redes:
					for (VeSInteger redeEmv : redePrioridade) {

						for (int j = 0; j < io_cfg_data.io_cfg_parametro.length; j++) {
							if (io_cfg_data.io_cfg_parametro[j].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null) {
								if (redeEmv.intValue() == io_cfg_data.io_cfg_parametro[j].io_valor_loja_rede.io_configuracao.in_emv_identificacao.intValue()) {

									DalbeTorValorLojaRedeConfiguracao.Chip[] lo_lst_chip = io_cfg_data.io_cfg_parametro[j].io_valor_loja_rede.io_chip;

									for (DalbeTorValorLojaRedeConfiguracao.Chip chip : lo_lst_chip) {
										if (chip.is_application_identifier.equals(ls_aid)
											&& chip.is_tipo_cartao.equals(ls_tipo_cartao)) {

											dalbeTorPinpad.in_cartao_rede_adquirente = io_cfg_data.io_cfg_parametro[j].io_valor_loja_rede.io_configuracao.in_emv_identificacao;
											dalbeTorPinpad.in_cartao_registro_indice = chip.in_aid_index;

											dalbeTorTransacao.is_rede = io_cfg_data.io_cfg_parametro[j].io_valor_loja_rede.is_rede;
											dalbeTorTransacao.is_rede_versao = io_cfg_data.io_cfg_parametro[j].io_valor_loja_rede.is_rede_versao;

											break redes;
										}
									}
								}
							}
						}
					}
				}
			}

			// A known card number narrows the datastore further.
			if (dalbeTorTransacao.TransacaoCartaoGet() != null && dalbeTorTransacao.TransacaoCartaoGet().is_cartao_numero != null) {
				io_transaction_manager.DatastoreGet().CartaoNumeroFiltrar(dalbeTorTransacao.TransacaoCartaoGet().is_cartao_numero, true);
			}

		}

		if (DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(dalbeTorTransacao.is_tipo)) {
			io_transaction_manager.DatastoreGet().TransacaoCancelamentoFiltrarBits(dalbeTorTransacao);
		}



		// Bill, booklet and card payments filter account parameters when the configuration has
		// parameter indexes.
		if(io_cfg_data.in_parametros_index.length > 0
			&& (DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR.equals(io_transaction_manager.TransactionGet().is_tipo)
			|| DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR.equals(io_transaction_manager.TransactionGet().is_tipo)
			|| DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(io_transaction_manager.TransactionGet().is_tipo) )){
			io_transaction_manager.DatastoreGet().TransacaoTipoContaParametroFiltrar();
		}

	}

	public IUpdateConfiguration getStatusUpdateControler() {
		return statusUpdateControler;
	}
}
