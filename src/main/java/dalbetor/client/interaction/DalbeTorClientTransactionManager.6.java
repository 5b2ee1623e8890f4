package dalbetor.client.interaction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import lib.VBIMain;
import lib.comm.VeSComm;
import lib.comm.VeSComm.VBICommDisconnectedException;
import lib.file.VBIFile.VBIFileException;
import lib.graphic.window.VeSWindowAuthenticate;
import lib.graphic.window.VeSWindowAuthenticate.VeSWindowAuthenticateException;
import lib.type.VeSException;
import lib.type.VeSInteger;
import lib.type.VeSMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.lib.graphic.window.ServerWindowProcess;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorException;
import dalbetor.structure.DalbeTorConfiguracaoClient;
import dalbetor.structure.DalbeTorConfiguracaoParametro;
import dalbetor.structure.DalbeTorParametroInfo;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransactionConsult;
import dalbetor.structure.parameter.ParameterTable;

public final class DalbeTorClientTransactionManager {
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
  
  
  public static class DalbeTorClientTransactionManagerConnectionException extends DalbeTorClientTransactionManagerException {
    
    protected DalbeTorClientTransactionManagerConnectionException(String as_detail_message) {
      super(as_detail_message);
    }
    
    
    protected DalbeTorClientTransactionManagerConnectionException(Throwable ao_cause) {
      super(ao_cause);
    }
    
    
    protected DalbeTorClientTransactionManagerConnectionException(String as_detail_message, Throwable ao_th_cause) {
      super(String.valueOf(DalbeTorMessageOld.MessageGet(40).toString()) + 
          (as_detail_message != null ? (": " + as_detail_message) : "") + ".", ao_th_cause);
    }
  }

  public final DalbeTorClient io_client;
  public DalbeTorClientToServer io_client_to_server;
  public final ArrayList<DalbeTorPinpad> io_arl_pinpad = new ArrayList<DalbeTorPinpad>();
  private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorClientTransactionManager.class);

  private DalbeTorTransacao io_transaction;
  private DalbeTorTransactionInteraction io_interaction_application;
  
  public DalbeTorConfiguracaoClient io_datastore;
  
  public ServerWindowProcess io_wn_progress;

  private final HashMap io_mp_pending_transaction = new HashMap();

  
  
  /**
   * Transactions whose response is in the OK group are kept under their client sequence number
   * before the receipts are reformatted and sent. A transaction that has no response, or has a
   * non-OK response, is sent but not kept.
   */
  public final synchronized void AplicacaoTransacaoExecutar() throws DalbeTorClientTransactionManagerException {
    try {
      if (io_transaction != null) {
        if (io_transaction.ib_tem_resposta && io_transaction.is_resposta != null 
        && DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(io_transaction.is_resposta)) {
          this.io_mp_pending_transaction.put(io_transaction.in_sequencial_client, io_transaction);
        }
        
        // Receipts default to 38 columns. Column reformatting runs only when the terminal
        // configures a different printer width. The separator update always runs. For example, a
        // width of 48 gives ComprovanteColunasFormatar(ComprovanteSeparadorAtualizar(text), 48).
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
        
        io_interaction_application.Send(io_transaction);
      }
    }
    catch (VBIFileException ex) {
      // File errors from the receipt handling or from Send are reported as connection failures.
      throw new DalbeTorClientTransactionManagerConnectionException(ex);
    }
  }
  
  
  
  
  public final DalbeTorTransacao TransactionGet() {
    return io_transaction;
  }
  
  
  public final void TransactionSet(DalbeTorTransacao ao_transaction) {
    io_transaction = ao_transaction;
    if (io_datastore != null) {
      io_datastore.TransactionSet(io_client, ao_transaction, false);
    }
  }
  
  /**
   * Disconnects only when there is no main connection and the client arguments do not ask to stay
   * connected. Missing arguments count as not asking. Only the first connection is closed, and an
   * empty connection list is left alone.
   */
  public void breakConnectionWithServer() {
    try {
      if (io_client.ConnectionMainGet() == null && 
          (io_client.ArgumentsClientGet() == null || !io_client.ArgumentsClientGet().manterClientConectado())) {
          VeSComm comm = io_client_to_server.getComm();
          if (!comm.Disconnected()) {
              VeSComm.VeSCommConnection[] connections = comm.ConnectionGet();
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
  
  /**
   * The copy takes over as the current transaction. After TransactionSet, io_transaction refers to
   * the copy, so the fields set below change the copy and not the caller's original.
   */
  public final void TransactionLogConsult() throws DalbeTorException {
    DalbeTorTransacao lo_transaction = new DalbeTorTransacao(io_transaction);
    
    lo_transaction.id_transacao_original = io_transaction.id_transacao_original;
    lo_transaction.in_nsu_original = io_transaction.in_nsu_original;
    lo_transaction.in_valor = io_transaction.in_valor;
    lo_transaction.in_valor_original = io_transaction.in_valor_original;
    lo_transaction.is_rede = io_transaction.is_rede;
    lo_transaction.is_rede_versao = io_transaction.is_rede_versao;
    lo_transaction.is_transacao_opcao = io_transaction.is_transacao_opcao;
    
    // TransactionSet also stores the transaction in the datastore when one exists, so the
    // datastore points at this copy.
    TransactionSet(lo_transaction);
    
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
    ServerTransacaoExecutar(true, 
        io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(39), true));
    
  }
  
  /**
   * Authentication runs only when the terminal parameter
   * "configuracao.terminal.autenticacaolojista" is "S". A missing parameter counts as "N" and
   * skips authentication entirely.
   */
  public final void UserAuthenticate() throws VeSWindowAuthenticateException {
    
	ParameterTable param  = DatastoreGet().ConfiguracaoDataGet().getParameterTable();
	
	Boolean autenticacaoLojista = param.getOrDefault("configuracao.terminal.autenticacaolojista", "N").toString().equals("S");
	
	if(autenticacaoLojista) {
    // Without a visible window, the credentials are collected through the automation interface. A
    // visible client shows a login window instead.
    if (!DalbeTorClient.VISIBLE) {
      try {
        this.UserAuthenticateColetar();
      }
      catch (VeSWindowAuthenticateException ex) {
        // The automation interaction is marked as failed before the exception is rethrown, so
        // callers on that side can tell that authentication did not finish.
        this.io_client_to_server.io_client_automation_interaction.setException(true);
        
        // Code 8 is rewrapped with network message 79, and the original exception is kept as the
        // cause. Any other code is rethrown unchanged.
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
                    throw new VeSWindowAuthenticateException(VeSException.MessageGet(ex), 12);
                  }
                }
            };
      }
      catch (VeSWindowAuthenticateException ex) {
    	   
        // The on-screen keyboard process is killed whenever the login window fails, before the
        // code-8 message is rewritten.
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
   * Unboxing the Boolean throws a NullPointerException if the server call returns null.
   */
  public final boolean TransactionPendingConsultUpdate(Object[] ao_dados_transacao) throws Exception {
    return (Boolean)this.io_wn_progress.MethodExecute(
        new VeSMethod(this.io_client_to_server, "TransacaoPendenteConsultar", new Object[] {ao_dados_transacao}), 
        new Object[] {ao_dados_transacao});
  }
  
  
  
  /**
   * Only the values the transaction lacks are requested, in insertion order with the user before
   * the password, because the map is a LinkedHashMap. Values already on the transaction are sent
   * without prompting.
   */
  private final void UserAuthenticateColetar() throws VeSWindowAuthenticateException {
    this.io_client_to_server.io_client_automation_interaction.setException(false);
    
    final String USER = "Usuário de acesso";
    final String PASSWORD = "Senha de acesso";

    
    Map<String, String> lo_hmp_usuario_senha = new LinkedHashMap<String, String>();
    lo_hmp_usuario_senha.put(USER, this.io_transaction.is_administracao_usuario);
    lo_hmp_usuario_senha.put(PASSWORD, this.io_transaction.is_administracao_senha);
    Iterator<Map.Entry<String, String>> lo_key = lo_hmp_usuario_senha.entrySet().iterator();
    DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
    DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");
    
    // The first request reports success. After an empty reply, the same field is asked again with
    // the invalid-parameter code and a message naming the missing tag. This repeats until a
    // non-blank value arrives.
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
            lo_automation_send.automacao_coleta_palavra_chave = USER.equals(lo_entry.getKey()) ? "transacao_administracao_usuario" : "transacao_administracao_senha";
            
            this.io_client_to_server.io_client_automation_interaction.Send(lo_automation_send, 0, true, null);
            lo_automation_receive = this.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
                lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
            
            // This is an assignment inside the condition on purpose: lb_problem holds the
            // blank-reply result that drives the do-while loop.
            if (lb_problem = lo_automation_receive.automacao_coleta_informacao == null || lo_automation_receive.automacao_coleta_informacao.trim().length() == 0) {
              ln_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS;
              ls_mensagem = "Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "automacao_coleta_informacao");
            }
          } while (lb_problem);
          lo_entry.setValue(lo_automation_receive.automacao_coleta_informacao);
        }
        catch (DalbeTorClientException ex) {
          throw new VeSWindowAuthenticateException(VeSException.MessageGet(ex), 12);
        }
      }
    }
    
    
    this.ServicoAutenticacaoEnviar(lo_hmp_usuario_senha.get(USER), lo_hmp_usuario_senha.get(PASSWORD));
  }
  
  
  
  
  
  /**
   * A false result from the server becomes message 55 with that message's own code. Other failures
   * become code 12.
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
   * True only when a transaction exists and its type is reprint, general statement or pending, or
   * when it is a cancel whose product is PIX. Because && binds tighter than ||, the PIX check
   * applies only to the cancel case and not to the other three types.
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
  
  private int xxx = 0;
  /**
   * The pinpad is prepared only when one is installed with a known model and the transaction can
   * use it. That means there is no transaction, or no card data, or the entry mode is not
   * "Digitado", or the entry is "Digitado" and every configured network encrypts the card number.
   * In every case the transaction must also not be one of the pinpad-free types. Otherwise the
   * client's pinpad is cleared to null.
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
    		 // An already connected pinpad is closed first, so the connect attempt below always
    		 // starts from a fresh session.
    		 if (io_client.PinpadGet() != null && io_client.PinpadGet().Connected()) {
	            io_client.PinpadGet().PP_Close();
    		 }
    		 if (io_client.PinpadGet() != null) {
		            if (!io_client.PinpadGet().Connected()) {
		            	try {
		            		PinpadConectar();
		            	}catch(Exception ex) {
		            		LOGGER.error("Problema ao conectar no PIN-Pad: ", ex);
		            		io_client.PinpadSet(null);
		            		PinpadConfigurar();
		            		PinpadConectar();
		            	}
		            }	         
		       }
		       // This runs only when no pinpad was ever configured. If the list already holds
		       // pinpads, the first one is reused instead of configuring again.
		       if (io_client.PinpadGet() == null && io_arl_pinpad.size() == 0)
		       {
		         PinpadConfigurar();
		         PinpadConectar();
		       }
		       else if (io_client.PinpadGet() == null && io_arl_pinpad.size() > 0) {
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
  
}
