/*
 * Links the client to the server by reading each server reply, routing it to a per-service queue,
 * and letting callers wait on a queue with an optional timeout. ReceiveWait is the one place
 * replies are taken, and every reply, or null on timeout, goes to observers first. ThreadReceive
 * fills the queues in io_received. ThreadParametrosAtualizar blocks on the activation queue and,
 * for each activation, reloads configuration, the pending-transaction log and the automation link.
 * ServicoIdentificarEnviar stores the terminal identity and working keys, loads a configuration
 * saved on disk, and requests activation through StatusUpdate(null).
 */
package dalbetor.client.interaction;

import java.io.InvalidClassException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lib.VBIMain;
import lib.VeSUtil;
import lib.comm.VeSComm;
import lib.comm.structure.VeSCommService;
import lib.comm.structure.VeSCommServiceExecuted;
import lib.file.VBIFile;
import lib.thread.VBIThread;
import lib.type.VBIDatetime;
import lib.type.VeSInteger;
import lib.version.VBIVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.active.ActiveDataIntegration;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.common.ClientMensagem;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;
import dalbetor.exception.VSPagueClientException;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.structure.VSPagueFileLogGet;
import dalbetor.structure.DalbeTorActivate;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorConfiguracaoTerminal;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransactionConsult;
import dalbetor.structure.DalbeTorUpdate;

/**
 * Client side of the server link. Subclass of DalbeTorClientToServer that also observes itself, so
 * every reply taken in ReceiveWait is published to observers before it is returned or thrown.
 */
public class VSPagueClientToServer extends DalbeTorClientToServer implements Observer{

	private static final Logger LOGGER = LoggerFactory.getLogger(VSPagueClientToServer.class);

	VBIThread io_thd_upgrade;
	
	public VSPagueClientToServer(ActiveDataIntegration activeDataIntegration, String as_identified, String[] as_xml){
		super( activeDataIntegration , as_identified, as_xml);
	
		// Registers the instance as its own observer, so update is called with each reply object
		// that ReceiveWait publishes, including null when nothing arrived in time.
		addObserver (this);
	}

	//********************************************************************************************************
	//* método chamado pelo observer 
	//*----------------------------------------------------------------------------------------------

	@Override
	public void update(Observable o, Object arg) {
	
		
	}
	
	@Override
	public void Connect() throws VeSComm.VeSCommAlreadyConnectedException, VeSComm.VeSCommException {
		
		super.Connect();
	}

	//********************************************************************************************************
	//* método de alinhamento para espera de mensagem
	//* 
	//*----------------------------------------------------------------------------------------------
	

	
	@Override
	protected Serializable ReceiveWait(long an_time, VeSCommService ao_service) throws Exception{
		
		VeSCommServiceExecuted lo_executed= null;
		// io_received must already hold a queue for this service name; if it does not, the take or
		// poll call below fails with a NullPointerException, which is not caught here.
		LinkedBlockingQueue<VeSCommServiceExecuted> lo_lbq_executed= io_received.get(ao_service.is_service);

		try{
			// A time of 0 blocks until a reply arrives; any other value waits that many
			// milliseconds. For example, 5000 returns null after five seconds with no reply. An
			// interrupt is logged and also leaves the result null.
			lo_executed= an_time == 0 ? lo_lbq_executed.take() : lo_lbq_executed.poll( an_time, TimeUnit.MILLISECONDS );
		} catch( InterruptedException ex ){
			LOGGER.warn("interrompido processamento de servico ("+ao_service.is_service+") em "+an_time+" milissegundos", ex);
		}

		// setChanged must come before notifyObservers, or java.util.Observable skips the
		// notification. Observers are told before the outcome is decided, so they see timeouts
		// (null) and failed replies as well.
		setChanged();//notifica todos os observers
		notifyObservers(lo_executed);
		
		if( lo_executed == null ){
			// A null here means a timeout or an interrupted wait, and both are reported as error
			// 30001. A reply that carries an exception is rethrown as that exception rather than
			// returned.
			throw new VSPagueClientException(ClientMensagem.tempoExcedidoRespostaTransacao.mensagem(), 30001);
		}else if( lo_executed.io_exception != null ){
			throw lo_executed.io_exception;
		}else{
			return lo_executed.io_executed;
		}//if
	}

		
	@Override
	final Thread ThreadReceive(){
		return new Thread(
			io_thd_group,
			new Runnable(){
				@Override
				public final void run(){
					VeSCommServiceExecuted lo_service= null;
					// Runs until io_th_receive is interrupted. Each pass waits up to 1000 ms for
					// one reply and adds it to the io_received queue named by its service, where
					// ReceiveWait picks it up. Replies for a service with no queue are logged and
					// dropped.
					while( ! io_th_receive.isInterrupted() ){
						LinkedBlockingQueue<VeSCommServiceExecuted> lo_lbq_service= null;
						lo_service= null;
						try{
							try{
								if( (lo_service= ServiceExecuted( 1 * 1000 )) != null ){
									if( (lo_lbq_service= io_received.get(lo_service.io_service.is_service)) != null ){
										lo_lbq_service.add(lo_service);
									}else{
										LOGGER.error( "Serviço recebido ("+lo_service.io_service.is_service+") inexistente" );
									}//if
								}//if
							}catch( VeSComm.VeSCommException ex ){
								// A communication error caused by InvalidClassException, meaning a
								// received object could not be deserialized, leads to Update()
								// instead of ending the link. Any other communication error is
								// wrapped and handled by the outer catch below.
								if( ex.getCause() != null && ex.getCause() instanceof InvalidClassException ){
									Update();
								}else{
									throw new Throwable("Conexão com o V$PagueServer interrompida. Verifique suas conexões de rede e se o V$PagueServer está em execução.", ex);
								}//if
							}//try
						} catch( Throwable ex ){
							// When a transaction is in progress, the object received in this
							// iteration, if any, is pushed into the sent-transaction queue. The
							// loop then continues rather than exiting.
							LOGGER.error("erro no processamento", ex);
							// lo_service is null when the error came from ServiceExecuted itself,
							// so nothing is queued in that case. A reply is added to the
							// sent-transaction queue only if it was received before the failure
							// and a transaction is active.
							if( ManagerGet().TransactionGet() != null ){
								if( io_sended.containsKey(DalbeTorClientUtil .SERVICE_DALBETOR_TRANSACAO.is_service) ){
									LinkedBlockingQueue<VeSCommServiceExecuted> lo_service_executed= null;
									if( (lo_service_executed= io_sended.get(DalbeTorClientUtil .SERVICE_DALBETOR_TRANSACAO.is_service)) != null && lo_service != null ){
										lo_service_executed.add(lo_service);
									}//if
								}//if
							}//if
							try{
								// Pausing one second keeps a lasting fault from logging in a tight
								// loop. An interrupt during the pause is passed on to
								// io_th_receive, so the while test ends the thread.
								Thread.sleep( 1 * 1000 );
							}catch( InterruptedException ie ){
								io_th_receive.interrupt();
							}//try
						}//try
					}//while
				}//run
			}
			,CLASS_NAME+".ThreadReceive"+"-"+ManagerGet() .io_client.getClientId()
			);
	}//ThreadReceive
	
	/**
	 * Verifica se informações sobre o arquivo de parametrização foram modificadas.
	 * 
	 * @return Thread criada
	 */
	@Override
	final Thread ThreadParametrosAtualizar(){
		return new Thread(
			new Runnable(){
				@Override
				public void run(){
					while( ! Thread.currentThread().isInterrupted() ){
						try{
							// Waits with no time limit for the next activation message. Every
							// failure in one pass, including a version mismatch, is logged at the
							// end of the loop, and the thread goes back to waiting.
							DalbeTorActivate lo_activate= (DalbeTorActivate)ReceiveWait( 0, DalbeTorClientUtil.SERVICE_ACTIVE );
							// A null activation means the server asked for a parameter refresh, so
							// activation is requested again and the rest of the pass is skipped.
							if( lo_activate == null ){
								LOGGER.info("Atualização de parâmetros solicitada pelo V$PagueServer! Solicitando nova ativação...");
								StatusUpdate(null);
							}else{
								io_activate= lo_activate;
								// Only a difference found by MinorCompare counts as a mismatch.
								// When versions differ, Update() runs first and the exception then
								// stops this pass before any configuration is applied.
								if( lo_activate.is_application_version != null &&
									DalbeTorClient.ApplicationVersionGet() .MinorCompare(new VBIVersion(lo_activate.is_application_version)) != 0
									){
									Update();
									throw new DalbeTorClientException("Versão incompatível (V$PagueServer "+lo_activate.is_application_version+" e "+DalbeTorClient.ApplicationNameGet()+" "+DalbeTorClient.ApplicationVersionGet()+")");
								}//if
								LOGGER.info(((io_activate.ib_active) ? "TERMINAL ATIVADO" : "TERMINAL DESATIVADO"));
								
								// A configuration sent by the server replaces the one in memory
								// and is also written to disk through ConfiguracaoCriar. That is
								// the same file ServicoIdentificarEnviar reads back on a later
								// start.
								if( lo_activate.io_cfg_data != null ){
									LOGGER.info("Novo arquivo de configuração recebido do V$PagueServer!");
									
									io_cfg_data= lo_activate.io_cfg_data;
									
									ManagerGet().io_client.ib_servico_consultar= true;
									
									ConfiguracaoCriar(io_cfg_data);
									
									LOGGER.info("Arquivo "+ManagerGet() .io_client.NomeArquivoConfiguracaoCriar()+" criado. Carregando informações ...");
								}//if
								
								// io_cfg_data may hold configuration received earlier or loaded
								// from disk, so activation without new data still reloads from the
								// last known configuration.
								if( io_cfg_data != null ){
									// ler a configuração do arquivo
									try{
										ManagerGet().io_datastore= createConfiguracaoPesquisar( io_cfg_data );
									}catch( Exception ex ){
										ManagerGet().io_client.new V$PagueClientWindowException("Arquivo de configuração corrompido. Renomeando ...", ex);
										
										// The unreadable configuration file is moved aside under a
										// name ending in a yyyyMMddHHmmss timestamp, so the next
										// start does not load it again. The error is then
										// rethrown, which ends the pass.
										VBIFile.FileRename("", ManagerGet() .io_client.NomeArquivoConfiguracaoCriar(), ManagerGet() .io_client.NomeArquivoConfiguracaoCriar()+".activate_corrupted("+new VBIDatetime().toString("yyyyMMddHHmmss")+")");
										
										throw ex;
									}//try
									
									// ManagerGet().io_datastore was set just above; the name shown
									// for the external application is taken from its
									// cfg_estabelecimento field.
									ManagerGet().io_client.ApplicationNameExternalSet( ManagerGet().io_datastore.ConfiguracaoDataGet().is_cfg_estabelecimento, null );
									
									try{
										// le a LOG dos arquivos de transação pendentes
										ManagerGet().io_client.LogGet().TransactionResolveSet((DalbeTorUtil.TransactionResolve)VBIFile.FileToObject( ManagerGet().io_client.NomeArquivoLogCriar(), true ));

									}catch( Exception ex ){
										// A missing or unreadable log file does not stop
										// activation; the client simply continues without
										// pending-transaction data.
										LOGGER.warn("Arquivo de LOG não encontrado no disco ("+ManagerGet() .io_client.NomeArquivoLogCriar()+")");
									}//try
									
									LOGGER.info("Informações do arquivo de configuração carregadas com sucesso!");
									
									ManagerGet().io_client.PinpadConfiguracaoLimpar();
									
									LOGGER.info("Configurando a conexão com a aplicação comercial ...");
									
									// verificar as configuracoes de comunicacao 
									// é verificado no momento da configuracao 
									AutomacaoConfigurar( io_cfg_data.is_cfg_comunicacao, io_cfg_data.io_cfg_terminal.XmlComunicacaoGet() );
									// iniciar comunicação
									if( !ManagerGet() .io_client.ToolbarGet().isVisible() ){
										ManagerGet() .io_client.ShortCutGet() .EnableSet(true);
									}//if
									
									AutomacaoIniciar();
									
									// configurar PIN-Pad
									try{
										ManagerGet().ib_falha_pinpad= false;
										
									// caso haja problemas de comunicação com o PIN-Pad, não é abortada a operação
									}catch( Exception ex ){
										ManagerGet().io_client.new V$PagueClientWindowException("PIN-Pad desconectado, desligado ou configurado incorretamente", ex);
										
										ManagerGet().ib_falha_pinpad= true;
									}//try
									
									LOGGER.info("Configuração de conexão com aplicação comercial finalizada com sucesso!");
								}else{
									// Reached when the server sent no configuration and none was
									// loaded earlier. The message is logged by the loop's catch.
									throw new RuntimeException("Arquivo de configuração (.conf) não encontrado no disco e não recebido do V$PagueServer");
								}//if
							}//if
						}catch( Exception ex ){
							LOGGER.error("erro no processamento", ex);
						}//try
					}//while
				}//run
			}
			,CLASS_NAME+".ThreadParametrosAtualizar"+"-"+ManagerGet() .io_client.getClientId()
			);
	}//ThreadParametrosAtualizar

	
	/**
	 * Cria o arquivo de configuração.
	 * 
	 * @param ao_cfg_data Objeto com os dados para a configuração
	 * @throws VBIFile.VBIFileFileNotFoundException 
	 * @throws VBIFile.VBIFileInputOutputException 
	 */
	protected void ConfiguracaoCriar( DalbeTorConfiguracaoData ao_cfg_data ) throws VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException{
		// The final true is passed to DalbeTorClientUtil.ConfigurationToFile along with the file
		// name used both by the disk load and by the corrupted-file rename.
		DalbeTorClientUtil.ConfigurationToFile( ManagerGet() .io_client.NomeArquivoConfiguracaoCriar(), ao_cfg_data, true);
	}

	private final VBIThread ThreadApplicationUpgrade(){
		return new VBIThread(
			CLASS_NAME+".ThreadApplicationUpgrade"+"-"+ManagerGet() .io_client.getClientId()
			,true
			,false
			,true
			,true
			,new Runnable(){
				@Override
				public void run(){
					DalbeTorClient lo_view= ManagerGet() .io_client;
					VBIFile lo_file= null;
					String ls_archive_name= null;
					String ls_archive_home= lo_view.ApplicationHomeGet()+DalbeTorClientUtil.C_CLIENT_APPLICATION_STORAGE_UPGRADE;
					
					try{
						// The file name joins the client id, the fixed text V$PagueClient and the
						// current application version, plus VBIFile.C_FILE_EXTENSION_MANUAL. It is
						// placed under the upgrade storage folder in the application home.
						lo_file= new VBIFile( (ls_archive_name=ManagerGet() .io_client.getClientId()+"-"+"V$PagueClient"+"-"+DalbeTorClient.ApplicationVersionGet()).concat(".").concat(VBIFile.C_FILE_EXTENSION_MANUAL));
						lo_file.DirectorySet(ls_archive_home);
						lo_file.OpenInput();
						
						try{
							LOGGER.info("Aplicação ("+lo_view.ApplicationNameGet()+") online atualizada para "+DalbeTorClient.ApplicationVersionGet()+". Geração do arquivo .message ("+ls_archive_name+"). Atualizando a documentação ...");
							
							lo_file.ContentClose();
							lo_file.FileClose();
						}catch( Exception ex ){
							LOGGER.error("erro no processamento", ex);
							
							// ocorreu um erro, entao sera reinicializado o aplicativo
							// remover os arquivos recém baixados
							VBIFile.DirectoryDelete( ls_archive_home );
							
							LOGGER.info("Erro de documentação da aplicação ("+lo_view.ApplicationNameGet()+"). Reiniciando a aplicação ...");

							DalbeTorClientUtil.Restart(ManagerGet() .io_client.ApplicationHomeGet());
						}//try
					}catch( VBIFile.VBIFileFileExistsException e ){
						// arquivo de atualização já existente, caso seja verdade, entao a atualização será ignorada
					}catch( Exception ex ){
						LOGGER.error("erro no processamento", ex);
					}//try
				}//run
			}
		);
	}//ThreadApplicationUpgrade

	
	
	@Override
	public void ServicoIdentificarEnviar() throws Exception{
		// Asks the server for the identity of this connection with a 10 s timeout. The entries
		// keep their positions; the keys are taken only when all seven entries are present.
		String[] lo_identify= (String[])SendReceive( DalbeTorClientUtil.SERVICE_IDENTIFY, ConnectionIdentifierGet(), SERVICE_IDENTIFY_TIMEOUT );
		// estabelecimento/loja/terminal/chave_s/chave_n/chave_n_j/chave_a
		if( lo_identify == null || lo_identify.length < 3 ){
			// Fewer than three entries leaves no establishment, store and terminal to read, so
			// activation stops with code 30002.
			throw new DalbeTorClientException("Problemas na ativação do V$PagueClient. Parâmetros obrigatórios não recebidos", 30002);
		}//if
		
		ManagerGet() .io_client.setEstabelecimento( lo_identify[ 0 ] );
		ManagerGet() .io_client.setLoja( 			lo_identify[ 1 ] );
		ManagerGet() .io_client.setTerminal( 		lo_identify[ 2 ] );
		
		// Blank values are rejected as strictly as missing ones. The message names the host and
		// its hardware addresses, so the terminal can be registered on the server.
		if( 	ManagerGet() .io_client.getEstabelecimento() == null 
				|| 
				ManagerGet() .io_client.getEstabelecimento().isEmpty() 
				|| 
				ManagerGet() .io_client.getLoja() == null 
				|| 
				ManagerGet() .io_client.getLoja().isEmpty() 
				|| 
				ManagerGet() .io_client.getTerminal() == null 
				|| 
				ManagerGet() .io_client.getTerminal().isEmpty()){
			throw new DalbeTorClientException("Terminal desconhecido ("+VBIMain.HOST_NAME+"/"+VeSUtil .ArrayToString(VBIMain.HOST_HARDWARE_ADDRESS,";")+")."+"\n"+"Registre-o no servidor primeiro.", 30002);
		}//if
		
		// chaves
		if ( lo_identify.length == 7 && !Arrays.asList( lo_identify ).contains( null ) ) {
			// The arguments are passed in a different order from the array: indexes 3, 6, 4, then
			// 5.
			ManagerGet() .io_client.configureWorkingKeys(
					VeSUtil .HexaToByte( lo_identify[ 3 ] ) // chave_s
					,VeSUtil .HexaToByte( lo_identify[ 6 ] ) // chave_a
					,VeSUtil .HexaToByte( lo_identify[ 4 ] ) // chave_n
					,VeSUtil .HexaToByte( lo_identify[ 5 ] ) // chave_n_j
					);
		}//if
		
		// carregar a configuração do disco
		try{
			// The disk file is read only while no datastore exists. A datastore already built by
			// the activation thread is kept, and a missing file simply skips this step.
			if ( VBIFile .FileExists( ManagerGet() .io_client.NomeArquivoConfiguracaoCriar() ) && ManagerGet().io_datastore == null) {
				LOGGER.info("Carregando o arquivo de configuração do disco");

				io_cfg_data= (DalbeTorConfiguracaoData) VBIFile.FileToObject( ManagerGet() .io_client.NomeArquivoConfiguracaoCriar(), true );
				ManagerGet().io_datastore= createConfiguracaoPesquisar( io_cfg_data );
			}//  if
		}catch( Exception ex ){
			throw new DalbeTorClientException(ex);
		}//try
		
		// Activation is requested last, after identity, keys and any saved configuration are in
		// place; the reply is handled by ThreadParametrosAtualizar.
		StatusUpdate(null);
	}


	//********************************************************************************************************
	//* métodos já implementados na classe super
	//*----------------------------------------------------------------------------------------------

	@Override
	public void AutomacaoIniciar() {
		// From here to the end of the class, each override only calls the superclass method of the
		// same name with the same arguments.
		super.AutomacaoIniciar();
	}



	@Override
	public boolean Connected() {
		return super.Connected();
	}



	@Override
	public boolean EmployeeAuthentication(String as_user, String as_password) throws Exception {
		return super.EmployeeAuthentication(as_user, as_password);
	}



	@Override
	public void LogGet(VSPagueFileLogGet ao_file_log_get, DalbeTorUpdate ao_update) throws DalbeTorClientException, VBIFile.VBIFileFileNotFoundException, VBIFile.VBIFileInputOutputException {
		super.LogGet(ao_file_log_get, ao_update);
	}


	
	@Override
	public void Start(DalbeTorClientTransactionManager ao_transaction_manager) throws Exception {
		super.Start(ao_transaction_manager);
	}



	@Override
	public void StatusUpdate() throws DalbeTorException {
		super.StatusUpdate();
	}



	@Override
	public void StatusUpdate(Boolean ab_active) throws DalbeTorClientException {
		super.StatusUpdate(ab_active);
	}



	@Override
	public void Stop() {
		super.Stop();
	}



	@Override
	public Boolean isActive() {
		return super.isActive();
	}



	@Override
	public DalbeTorConfiguracaoTerminal TerminalConfiguracaoGet(DalbeTorConfiguracaoPesquisar ao_configuracao) {
		return super.TerminalConfiguracaoGet(ao_configuracao);
	}



	@Override
	Thread ThreadGetLog() {
		return super.ThreadGetLog();
	}



	@Override
	public DalbeTorTransactionConsult TransacaoConsultar(DalbeTorTransactionConsult ao_pending) throws Exception {
		return super.TransacaoConsultar(ao_pending);
	}



	@Override
	public boolean TransacaoPendenteConsultar(Object[] ao_dados_transacao)throws Exception {
		return super.TransacaoPendenteConsultar(ao_dados_transacao);
	}



	@Override
	public DalbeTorTransacao TransactionReceive(VeSInteger an_transaction_sequencial) throws DalbeTorException {
		return super.TransactionReceive(an_transaction_sequencial);
	}



	@Override
	public void TransactionSend(DalbeTorTransacao ao_transaction) throws DalbeTorException {
		super.TransactionSend(ao_transaction);
	}



	@Override
	public DalbeTorTransacao TransactionSendReceive(DalbeTorTransacao ao_transaction) throws Exception {
		return super.TransactionSendReceive(ao_transaction);
	}

	
}
