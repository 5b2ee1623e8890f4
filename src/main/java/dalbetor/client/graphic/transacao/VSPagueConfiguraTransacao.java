package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Botão que solicita ao servidor a configuração da transação quando há layout a ser coletado.
 */
public class VSPagueConfiguraTransacao extends DalbeTorBotaoBaseProcessarGenerico
{
  @Override
  protected void TransactionReceivedVerify() throws Exception {}
  
	/**
	 * Construtor default.
	 */
  public VSPagueConfiguraTransacao()
	{
    super("Configurar");
	}
  
  /**
   * {@inheritDoc}<br><br>
   * 
   * Desabilita o componente e, no modo visível, exibe-o somente quando há coleta.
   */
  @Override
  public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
  {
    // The base handling runs first, then the button is disabled, overriding whatever it set.
    super.PreConsistenciaFazer();
    // Desabilitando o componente:
    setEnabled(false);
    
    // Modo visível:
    if (DalbeTorClient.VISIBLE)
    {
  		// Oculto quando não há layout a ser coletado.
      setVisible(isCollect());
    }
  }
  
	/**
	 * Solicita a configuração da transação ao servidor quando há coleta.
	 */
  @Override
  protected void TransactionToServerSendAndReceive() throws Exception
  {  
  	if (isCollect()) 
         
    {
      io_transaction_manager.
      	io_client_to_server.            
        	configuraTransacao();
    }
  }
  
  /**
   * {@inheritDoc}<br><br> 
   * 
   * Coleta quando o layout da configuração é maior que um; no cancelamento, somente quando
   * não há índices de BIT.
   */
  @Override 
  public boolean isCollect()
  {
    // A layout of 1 or less never needs configuration.
    int ln_layout = 
      io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().
        getLayout();
    //
    if 
    //
    (
      DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals
      (
        ParametersGet().is_tipo)
    )
    {
    	// For a cancellation, configuration also requires a non-null but empty BIT index list.
    	if 
      (
      	ln_layout > 1 && 
      	io_transaction_manager.DatastoreGet().BitIndexGet() != null &&
      	// Sem índices de BIT:
      	io_transaction_manager.DatastoreGet().BitIndexGet().length == 0) return true;
      else return false;
      
    }
    else if (ln_layout > 1) return true;
      
    return false;
  }
  
  @Override
  public void FluxoRetroceder()
  {
  	// Permitindo a edição:
  	setEnabled(true);
  	
  	try
		{
  	  // A reload failure is only logged; the transaction is still restored below.
  	  io_transaction_manager.initDataStoreTransaction();
  	}
		catch (Exception e)
		{
      LOGGER.error("Problema ao recarregar conf base", e);
    }

  	// Retornando ao estágio do transação.
		io_transaction_manager.
			DatastoreGet().TransactionSet(io_transaction_manager.io_client, ParametersGet(), false);  
  }
	
	@Override
	protected void TransactionResultOnVideoShow() {}
}
