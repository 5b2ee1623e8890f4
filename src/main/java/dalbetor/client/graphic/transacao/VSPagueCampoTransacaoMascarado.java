package dalbetor.client.graphic.transacao;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import lib.graphic.VeSPasswordField;
import lib.type.VeSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.DalbeTorComponentRetypeable;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.DalbeTorTransactionFieldUtil;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/** Componente genérico que tem por base o JPasswordField, mas com padrões pré definidos caso nada seja escolhido pelo usuário bem como uma 
 * capacidade de controle de tamanho "ad hoc".
 */
public abstract class VSPagueCampoTransacaoMascarado extends VeSPasswordField implements DalbeTorComponentRetypeable
{

  /**
	 * Logger.
	 */
	protected static final Logger LOGGER = LoggerFactory.getLogger(VSPagueCampoTransacaoMascarado.class);
	//
	public static final int HEIGHT_DEFAULT = 25;
	//
	public static Throwable lo_excecao = null;
	
	/**
	 * ver comentário em {@link #MinimoColunasGet()}.
	 */
  private int in_min_columns;
	/**
	 * Número máximo de colunas aceitas pelo documento do campo.
	 */
  private int in_max_columns;

	/**
	 * Armazena os estado do datastore, para quando se retroceder, recuperar, 
	 * mantendo a estrutura ordenada.
	 */
  private int in_datastore_estado = -1;
	//
	protected DalbeTorClientTransactionManager io_transaction_manager;
  /* hint da tarja explicativa sobre o componente.
   */
  protected String is_hint;

  /** Document que limita o número de colunas e converte o texto para maiúsculas.
   *
   */
	private final class LengthColoumnnDocument extends PlainDocument
  {
		/**
		 * an_length is the insertion offset; text that would take the document past
		 * in_max_columns is dropped.
		 */
		@Override
    public void insertString(int an_length, String as_character, AttributeSet ao_attribute) throws BadLocationException
    {
      int ln_free = in_max_columns - getLength();
      if (ln_free > 0)
      {
        // Text is upper-cased and cut to the columns still free, so the document never exceeds
        // in_max_columns.
        super.insertString(an_length, as_character.substring(0, Math.min(ln_free, as_character.length())).toUpperCase(), ao_attribute);
      }
    }
  } 
  
  /** Construtor.
   * 
   * @param an_min_columns O número mínimo de colunas que o campo deve ter.
   * @param an_width A largura do campo.
   * @param an_max_columns O número máximo de colunas que o campo pode ter.
   * @param as_name O nome do campo para apresentar mensagens amigáveis ao usuário.
   * @param as_mask O caractere de máscara para o campo.
   */
  public VSPagueCampoTransacaoMascarado(int an_min_columns, int an_width, int an_max_columns, String as_name, char as_mask)
  {
    // Position is 0,0 and the height fixed at HEIGHT_DEFAULT; only the width comes from the
    // caller.
    super(0,0,an_width,HEIGHT_DEFAULT,as_mask);
    setName(as_name);
    // The document is replaced after construction so every later setText goes through the column
    // limit and upper-casing.
    setDocument(new LengthColoumnnDocument());
    in_min_columns = an_min_columns;
    in_max_columns = an_max_columns;
  }
  
	@Override
	public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign
	{
			// Se o campo não possuir o mínimo de colunas:
			if 
			//
			(
				getText().length() < MinimoColunasGet()
			) 
			{
				// Message 30 is looked up per network and joined with message 6 filled with the
				// field name and minimum; code 30101 identifies this failure.
				throw new DalbeTorProcessamentoException
				(
					(
						io_transaction_manager.
							io_datastore.
							RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(30), true)
					+
						"\n\n" +
						DalbeTorMessageOld.MessageGet(6).
							toString
							(
								// Nome do campo:
								new Object [] { getName(), Integer.toString(MinimoColunasGet()) }
							)
					),
					30101
				);
			}
			
	}
	
	/**
	 * Obtém o mínimo de colunas.
	 * 
	 * @return O mínimo de colunas.
	 */
	public final int MinimoColunasGet()
	{
		return in_min_columns;
	}
	
	/**
	 * Seta um novo mínimo de colunas.
	 * 
   * @param an_novo_minimo O novo mínimo de colunas.
	 */
	public final void MinimoColunasSet(int an_novo_minimo)
	{
		in_min_columns = an_novo_minimo;
	}
	
	@Override
	public JComponent[] ComponenteUsuarioInteracaoGet()
	{
  	return new JComponent[] { this };
	}

	/**
	 * Para ser parte da interface. Solução nada elegante para poder
	 * ter uma interface, e ao mesmo tempo ser responsabilidade de um super, sendo transparente para o transação, tendo em vista
	 * que é chamado pelo gerente.
	 */
  public void Reset()
	{
		setText("");
	}

	@Override
	public final void FluxoRetroceder()
	{
		// in_datastore_estado stays -1 if FluxoSalvar never ran, and that value is passed to Back.
		try
		{
			// Restaura estado salvo
			io_transaction_manager.io_datastore.Back(in_datastore_estado);
		}
		catch (Exception ao_exception)
		{
			// Reporta exceção
			io_transaction_manager.io_client.new V$PagueClientWindowException(ao_exception);
		}
	}

	@Override
	public final void FluxoSalvar()
	{
		// Salva o estado atual
		in_datastore_estado = io_transaction_manager.io_datastore.UltimoEstadoSalvolGet();
	}

	@Override
	public final void Configurar(DalbeTorClientTransactionManager ao_interface) throws IllegalArgumentException
	{
		// Validações
		if(ao_interface == null) throw new IllegalArgumentException("ao_interface não pode ser null.");
		//
		io_transaction_manager = ao_interface;
	}

  /**
   * Método auxiliar para fixar valores definidos por padrão pelo objeto de configuração.
   */
  @Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
    // A fixed value wins over any typed text and locks the field.
    String ls_fixed_value = FixedValueGet();
    //
  	if (ls_fixed_value != null)
  	{
      // Exibindo o resultado:
      setText(ls_fixed_value);
      // Sem permitir edição:
      setEnabled(false);
  	}
    // Mantendo o estado de habilitação atual e usando o valor padrão:
  	else 
  	{
  		// Re-applies the current state; together with the next line the field keeps its text, or
  		// gets null when it is empty.
  		setEnabled(isEnabled());
  		setText(DefaultValueToDeterminate());
  	}
	}

  @Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
	  // Surrounding spaces are removed before the value is stored.
	  DadoSet(getText().trim());
	}

	@Override
	public void DadoReset()
	{
		DadoSet(null);
		Reset();
	}
	
  /** convenientemente seta o parametro no manager.
   * 
   * @param ao_parameters o parametro que pode conter conteúdo
   * de um campo anterior.
   */
  protected void ParametersSet(DalbeTorTransacao ao_parameters)
  {
    io_transaction_manager.TransactionSet(ao_parameters);
  }
  
  protected DalbeTorTransacao ParametersGet()
  {
   return io_transaction_manager.TransactionGet();  
  }
  
  @Override
	public void transferFocus()
	{
    // Focus moves only while the processing window is shown; otherwise the call does nothing.
    if (io_transaction_manager.isJanelaProcessarVisible()) DalbeTorTransactionFieldUtil.transferFocus(this);
	}
	
  @Override
	public String HintGet()
	{
		return is_hint;
	}
	
	@Override
  public boolean ComponenteUsuarioInteracaoSet(JComponent[] ao_componentes)
  {
  	return false;
  }
	
	/** Transfere o foco pelo comportamento padrão do componente.
	 * 
	 */
	protected final void InternalTransferFocus()
	{
		super.transferFocus();
	}
	
	/**
	 * Valor padrão do campo: o texto atual, ou null caso esteja vazio.
	 * 
	 * @return O texto atual, ou null.
	 */
	protected String DefaultValueToDeterminate()
	{
  	String ls_text = getText();
    //
		return ((ls_text != null) && (! ls_text.isEmpty())) ? ls_text : null; 
	}
	
	/** Coleta o dado pela aplicação comercial até que ele seja consistente. Em caso de erro, reporta-o e remove
	 * os componentes da janela de processamento.
	 * 
	 * @param as_keyword A palavra-chave.
	 * @param as_mask_default A máscara padrão.
	 * @throws DalbeTorProcessamentoException
	 */
	public void DadoColetar(String as_keyword, String as_mask_default) throws DalbeTorProcessamentoException
	{
		try
		{	  
		  boolean lb_coleta_finalizada = false;
      
			// The loop ends only on success; every failure path throws, so it runs at most once as
			// written.
			while(! lb_coleta_finalizada)
			{
	      DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation("");
	      DalbeTorClientToAutomation lo_automation_receive = new DalbeTorClientToAutomation("");
			  
				// Montando a mensagem com retorno de confirmação.
	      //
				lo_automation_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
				lo_automation_send.automacao_coleta_mensagem = new String [] { getName() };
	      lo_automation_send.automacao_coleta_tipo = "X";
	      /*
	       *  Enviando palavra-chave se não for igual ao nome do campo.
	       */
	      if (as_keyword != null)
	      {
          // Sending the field name as keyword is only logged, and no keyword is sent in that case.
          if (! as_keyword.equals(getName()))
          {
            lo_automation_send.automacao_coleta_palavra_chave = as_keyword;
          }
          else 
          {
            LOGGER.warn("Campo \"" + getClass().getCanonicalName() + "\" está passando novamente o título do campo ao invés da palavra-chave");
          }
	       }
        //
	      io_transaction_manager.io_client_to_server.io_client_automation_interaction.
          Send(lo_automation_send, 120000, true, null);
	      /*
	       *  Aguardando a resposta da aplicação comercial.
	       */
	      lo_automation_receive = 
	      	io_transaction_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir
            (lo_automation_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
	      /*
	       *  Erro caso não tenha recebido informação.
	       */
	      if(lo_automation_receive.automacao_coleta_informacao == null || lo_automation_receive.automacao_coleta_informacao.length() <= 0)
	      {
	        // An empty reply is treated like no reply and cancels the transaction.
	        throw new DalbeTorProcessamentoException
		        (
		          "Transação cancelada: " +
		          "Informação não recebida da Aplicação Comercial"
		        );
	      }
        // Desativando o campo e exibindo o valor recebido.
        setEnabled(false);
	      // The received text passes through the document, so it is cut at in_max_columns and
	      // upper-cased before being checked.
	      setText(lo_automation_receive.automacao_coleta_informacao);
				try
				{
				  // Consistindo o dado:
				  DadoConsistir();
				  // Finalizando o laço:
				  lb_coleta_finalizada = true;
				}
				catch (DalbeTorNoFocusChangeSign ex)
				{
					// Dado inválido cancela a transação:
					throw new DalbeTorProcessamentoException
					(
						"Transação cancelada: " +
	          "Dados inválidos recebidos pela aplicação comercial" 
					);
				}
			}
		}
		catch (Exception ao_exception)
		{ 
			// Reportando problema ao interagir com campo:
			io_transaction_manager.io_client.new V$PagueClientWindowException
			(
				null, 
				VeSException.MessageGet(ao_exception), 
				false, null
      );
      // Removendo os componentes para que a transação cancele.
			io_transaction_manager.io_wn_processar.TodosComponentesRemover();
		}
	}
	
	@Override
	public void coletar()
	{
	}
	
	@Override
	public String getCollectValue()
	{
		// Each character is masked, so the value never reaches the log.
		return new String(getPassword()).replaceAll(".", "*");
	}
	
	/**
	 * Nunca coleta.
	 */
 @Override
 public final boolean isCollect()
 {
   return false;
 }
 
 /**
  * Sem máscara.
  * 
  * @return null.
  */
 @Override
 public final String getMask()
 {
   return null;
 }
 
 /**
  * Para obter o valor fixo do campo. Caso não haja, permite-se a edição;
  * 
  * @return O valor fixo, ou null.
  */
 protected abstract String FixedValueGet();
 
 /**
  * Setando o dado no datastore.
  * 
  * @param as_dado
  */
 protected abstract void DadoSet(String as_dado);
}
