/*
 * Records selected results of the server-link superclass as files that a simulator can later
 * replay. TransacaoConsultar, EmployeeAuthentication, TransacaoPendenteConsultar and
 * TransactionSendReceive each call the superclass first. Each then writes the result with
 * VBIFile.ObjectToFile under the name VSPagueClientSimulator_ followed by a suffix, and returns
 * the same result. Every other override only forwards to the superclass.
 */
package dalbetor.client.interaction;

import lib.comm.VeSComm;
import lib.file.VBIFile;
import lib.type.VeSInteger;
import lib.type.VeSString;

import dalbetor.client.active.ActiveDataIntegration;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.structure.VSPagueFileLogGet;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorConfiguracaoTerminal;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransactionConsult;
import dalbetor.structure.DalbeTorUpdate;

public final class VSPagueClientToServerGenerateSimulatorFile extends DalbeTorClientToServer{

	//********************************************************************************************************
	//* construtores
	//*----------------------------------------------------------------------------------------------

	
	public VSPagueClientToServerGenerateSimulatorFile(ActiveDataIntegration activeDataIntegration
														, String as_identifier
														, String[] as_xml){
	
		super( activeDataIntegration
				, as_identifier
				, as_xml);
	}//construtor




	//********************************************************************************************************
	//* serviço com o servidor (cliente)
	//*----------------------------------------------------------------------------------------------


	@Override
	public final DalbeTorTransactionConsult TransacaoConsultar(DalbeTorTransactionConsult ao_pending) throws Exception {
		// The file is written after the superclass answers, so a failed consultation throws before
		// any file is written.
		DalbeTorTransactionConsult lo_pending= super.TransacaoConsultar(ao_pending);
		
		ObjectToFile("TransacaoConsultar", lo_pending );
		
		return lo_pending;
	}//TransacaoConsultar



	@Override
	public final boolean EmployeeAuthentication( String as_user, String as_password ) throws Exception{
		boolean lb_authenticated= super.EmployeeAuthentication( as_user, as_password );
		
		// The boolean is boxed to write it as an object. Each call uses the same file name,
		// EmployeeAuthentication.
		ObjectToFile("EmployeeAuthentication", lb_authenticated );
		
		return lb_authenticated;
	}//EmployeeAuthentication



	@Override
	public final boolean TransacaoPendenteConsultar(Object[] ao_dados_transacao ) throws Exception{
		// Records whether the pending transaction was resolved, under the fixed suffix
		// TransacaoPendenteConsultar.
		boolean lb_pending_resolve= super.TransacaoPendenteConsultar(ao_dados_transacao);
		
		ObjectToFile("TransacaoPendenteConsultar", lb_pending_resolve );
		
		return lb_pending_resolve;
	}//TransacaoPendenteConsultar


	
	
	@Override
	public final DalbeTorTransacao TransactionSendReceive( DalbeTorTransacao ao_transaction ) throws Exception{
		DalbeTorTransacao lo_transacao= super.TransactionSendReceive( ao_transaction );
		
		// The file suffix comes from the transaction type: its text passes through AcentoTirar,
		// and every space is then removed. For example, a type "Venda Credito" gives the file
		// VSPagueClientSimulator_VendaCredito. The result from the superclass must not be null, or
		// reading is_tipo throws a NullPointerException.
		String ls_archive_sufix= VeSString.Replace(VeSString.AcentoTirar( lo_transacao.is_tipo ), " " , "");
		
		ObjectToFile( ls_archive_sufix, lo_transacao );
		
		return lo_transacao;
	}//TransactionSendReceive



	
	
	/**
	 * Grava o objeto em arquivo, com o prefixo do simulador no nome.
	 */
	private final void ObjectToFile( String as_filename, Object ao_object ) throws DalbeTorException{
		// The VSPagueClientSimulator_ prefix keeps these files apart from the client's own
		// configuration and log files.
		try{
			// File errors are wrapped in DalbeTorException. The result has already been produced,
			// but the caller receives the exception instead of it.
			VBIFile.ObjectToFile( "VSPagueClientSimulator_"+as_filename, ao_object );
		}catch( Exception ex ){
			// File errors are rethrown wrapped in DalbeTorException. Because the server call has
			// already finished, its result is lost even though the call succeeded.
			throw new DalbeTorException( ex );
		}//try
	}//ObjectToFile




	//********************************************************************************************************
	//* nivel 3 - implementados
	//*----------------------------------------------------------------------------------------------


	@Override
	public void AutomacaoIniciar() {
		// From here to the end of the class, each override only calls the superclass method of the
		// same name, so only the four recording methods above differ from the superclass.
		super.AutomacaoIniciar();
	}



	@Override
	public void Connect() throws VeSComm.VeSCommAlreadyConnectedException, VeSComm.VeSCommException {
		super.Connect();
	}



	@Override
	public boolean Connected() {
		return super.Connected();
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
	public DalbeTorTransacao TransactionReceive(VeSInteger an_transaction_sequencial) throws DalbeTorException {
		return super.TransactionReceive(an_transaction_sequencial);
	}



	@Override
	public void TransactionSend(DalbeTorTransacao ao_transaction) throws DalbeTorException {
		super.TransactionSend(ao_transaction);
	}


}//VSPagueClientToServerGenerateSimulatorFile
