package dalbetor.client.graphic;

import java.awt.Dimension;
import java.awt.event.FocusListener;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Interface dos componentes de transação do V$pague manipulados pelo gerente de transação.
 */
public abstract interface DalbeTorTransacaoComponenteManipular
{
	/**
	 * Method para ligar ou desligar o componente.
	 * 
	 * @param ab_enabled Se deve ligar (true) ou desligar (false).
	 */
	public abstract void setEnabled(boolean ab_enabled);
	
  /**
   * Retorna se o componente está estado desligado (false) ou ligado (true).
   * 
   * @return Retorna se o componente está estado desligado (false) ou ligado (true).
   */
  public abstract boolean isEnabled();
  
	/**
	 * Method para habilitar ou desabilitar a edição do componente.
	 * 
	 * @param ab_editable Se deve habilitar (true) ou desabilitar (false).
	 */
	public abstract void setEditable(boolean ab_editable);
	
	/**
	 * Method para obter se o componente está habilitado para edição.
	 * 
	 * @return Se o componente está habilitado para edição.
	 */
	public abstract boolean isEditable();
		
  /**
   * Request the focus for this component.
   */
	public abstract void requestFocus();

  /**
   * transfere foco ao próximo componente.
   */
	public abstract void transferFocus();
	
	/**
   * Define se o componente pode receber o foco.
   * 
   * @param ab_focusable Se pode (true) ou não (false) receber o foco.
   */
  public abstract void setFocusable(boolean ab_focusable);
  
  /**
   * Retorna se o componente pode receber o foco.
   * 
   * @return Retorna se o componente pode (true) ou não (false) receber o foco.
   */
  public abstract boolean isFocusable();
	
	/**
   * Set component visibility.
	 * 
	 * @param ab_visible Seta como visível ou não.
	 */
	public abstract void setVisible(boolean ab_visible);
	
  /**
   * Retorna se o componente está estado invisível (false) ou visível (true).
   * 
   * @return Retorna se o componente está estado invisível (false) ou visível (true).
   */
  public abstract boolean isVisible();
  
  /**
   * Retorna se o campo é coletado automaticamente.
   * 
   * @return Retorna se o campo é coletado automaticamente.
   */
	public abstract boolean isCollect();
	
  /**
   * Largura do campo.
   * 
   * @return Largura do campo.
   */
  public abstract int getWidth();

  /**
   * Retorna a altura do campo.
   * 
   * @return Altura do campo.
   */
  public abstract int getHeight();
  
  /**
   * Se o foco está no componente atual.
   * 
   * @return Se o foco está no componente atual.
   */
  public abstract boolean isFocusOwner();
	
  /**
   * Usado para obter o mapa de entradas do teclado. Usado para alterar o comportamento das teclas.
   * 
   * @param as_componente A condição usada em {@link JComponent#getInputMap(int)}.
   * @return o mapa de entradas.
   */
	public abstract InputMap getInputMap(int as_componente);
	
  /**
   * Obtém o mapa de ações, usado junto com getInputMap.
   */
	public abstract ActionMap getActionMap();
	
	/**
	 * Adiciona um ouvinte de foco.
	 * 
	 * @param acf O ouvinte de foco.
	 */
	public abstract void addFocusListener(FocusListener acf);
	
	/**
	 * Executa ações <b>antes</b> de exibir o campo.
	 * 
	 * @throws DalbeTorProcessamentoException
	 */
	public abstract void PreConsistenciaFazer() throws DalbeTorProcessamentoException;
	
	/**
	 * Restaura o estado salvo do datastore.
	 */
	public abstract void FluxoRetroceder();
	
	/**
	 * Salva o estado atual do datastore.
	 */
	public abstract void FluxoSalvar();
	
	/**
	 * Recebe o gerente a ser utilizado pelo componente.
	 * 
	 * @param ao_interface O gerente a ser recebido.
	 * @throws IllegalArgumentException Se {@code ao_interface} for null.
	 */
	public abstract void Configurar(DalbeTorClientTransactionManager ao_interface) throws IllegalArgumentException;
	
	/**
	 * Executa a consistência do dado informado no componente.
	 * 
	 * @throws Exception Indica um erro na consistência.
	 * @throws DalbeTorNoFocusChangeSign Indica que a mudança de foco deve ser cancelada.
	 */
	public abstract void DadoConsistir() throws Exception , DalbeTorNoFocusChangeSign;
	
	/**
	 * Grava o dado do componente.
	 *  
	 * @throws DalbeTorProcessamentoException 
	 */
	public abstract void DadoGravar() throws DalbeTorProcessamentoException;

	/**
	 * Solicita o reset de dados e componentes.
	 */
	public abstract void DadoReset();
	
	/**
	 * Para saber o campo pelo o qual o coletor está coletando dados.
	 * 
	 * @return Para saber o campo pelo o qual o coletor está coletando dados.
	 */
	public abstract String getName();
	
	/**
	 * Texto explicativo sobre o componente.
	 * 
	 * @return O texto explicativo, ou null.
	 */
	public abstract String HintGet();
	
	/**
	 * Obtém os componentes de interação com o usuário.
	 * 
	 * @return Os componentes de interação com o usuário.
	 */
	public abstract JComponent[] ComponenteUsuarioInteracaoGet();
	
	/**
	 * Define os componentes de interação com o usuário.
	 * 
	 * @param ao_componentes Os componentes.
	 * @return Se os componentes foram definidos.
	 */
	public abstract boolean ComponenteUsuarioInteracaoSet(JComponent[] ao_componentes);
	
	/**
	 * Tamanho do componente.
	 * 
	 * @return O tamanho do componente.
	 */
	public abstract Dimension getSize();
	
	/**
	 * Coleta geral do campo.
	 *  
	 * @throws DalbeTorProcessamentoException
	 */
	public abstract void coletar() throws DalbeTorProcessamentoException;
	
	/**
	 * Obtém o valor bruto do campo.
	 * 
	 * @return Valor bruto do componente.
	 */
	abstract String getCollectValue();
}
