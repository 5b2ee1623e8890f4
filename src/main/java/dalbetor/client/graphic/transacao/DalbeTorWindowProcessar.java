package dalbetor.client.graphic.transacao;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import lib.VBIMain;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.graphic.ClientComponentMovement;
import dalbetor.client.graphic.IVSPagueClient;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.DalbeTorTransactionFieldUtil;
import dalbetor.client.graphic.transacao.cartao.VSPagueCampoCartaoNumero;
import dalbetor.client.graphic.transacao.cartao.DalbeTorCampoCartaoNumero;
import dalbetor.client.graphic.transacao.lote.DalbeTorWindowLoteColetar;
import dalbetor.client.lib.graphic.window.ClientGui;
import dalbetor.client.lib.graphic.window.VeSWindowDynamic;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Base window for a transaction that collects data through an ordered list of components, one at a
 * time, and ends in one of the ESTADO_* states.
 */
public abstract class DalbeTorWindowProcessar extends VeSWindowDynamic {

	protected final static Logger LOGGER = LoggerFactory.getLogger(DalbeTorWindowProcessar.class);

    protected final IVSPagueClient transactionClient;
    protected final int initialComponentX;
    protected final int initialComponentY;
    
	private int in_index_component = 0;
    protected boolean resetProcess;
    protected boolean backToIndex = false;
    protected boolean ib_transacao_data_reset = true;
    private boolean processamentoConcluir = true;
	private Object componentClass;
	
	
	public static final int ESTADO_INDEFINIDO = 0; 
	public static final int ESTADO_PROCESSANDO = 1;
	public static final int ESTADO_CONCLUIDO_COM_SUCESSO = 2;
	public static final int ESTADO_CANCELADO = 3;
	public static final int ESTADO_ERRO_DE_PROCESSAMENTO = 4;
	public static final int ESTADO_CANCELADO_PDV = 5;
	
	/**
	 * These are used only as keys in each component's ActionMap. Identity is what matters, so each
	 * key is a distinct Object.
	 */
	public static final Object COMMAND_RESET_WINDOW_PROCESS = new Object();
	public static final Object COMMAND_COMPONENT_BACK_TO_INDEX_PROCESS = new Object();
	public static final Object COMMAND_COMPONENT_RESET_WINDOWS_WITHOUT_TRANSACAO = new Object();
	public static final Object COMMAND_ABORT_AND_CLOSE_WINDOW = new Object();
	public static final Object COMMAND_CLOSE_WINDOW = new Object();
	private static final Object COMMAND_ENTER_KEY_BLOCK = new Object();
	private static final Object COMMAND_ENTER_KEY_UNBLOCK = new Object();
	
    /**
     * Indica o indice do componente corrente
     */
    private int indiceComponenteAtual = -1;

    /**
     * Componentes responsáveis pela interação com o usuário.
     */
    protected DalbeTorTransacaoComponenteManipular[] listaComponentes;
	
	private Process runningProcess = null;
	private final boolean graficoVisivel;
	
	private String transacaoNome;
	
    protected DalbeTorWindowProcessar(final IVSPagueClient client, final String title, final int firstComponentX,
			final int firstComponentY, final ThreadGroup runnableListStart) {
        this(client, title, 200, 40, firstComponentX, firstComponentY, runnableListStart);
    }
    
    protected DalbeTorWindowProcessar(final IVSPagueClient client, final String title, final int width, final int height,
			final int firstComponentX, final int firstComponentY, final ThreadGroup runnableListStart) {
        super(new ClientComponentMovement(true), title, true, true, ClientGui.dimensionWindowProcessarDefault.width,
				ClientGui.dimensionWindowProcessarDefault.height);
        
        transacaoNome = title;
        transactionClient = client;

        // The X position of the first component is fixed at 290. The firstComponentX argument is
        // not used.
        initialComponentX = 290;
        initialComponentY = firstComponentY;
        
        getContentPane().setSize(getWidth(), getHeight());
        
		// With the graphic off (TEF Oculto or no display), no keyboard process is started, no
		// task-queue thread is created, and no focus listener is installed. Every later branch on
		// graficoVisivel depends on this.
		this.graficoVisivel = DalbeTorClient.VISIBLE && VBIMain.Graphic() && !this.transactionClient.getTransactionManager().isTefOculto();
		if(graficoVisivel){
	        Inicializar();
	        RunnableListStart(runnableListStart);
	        onFocusChangeAdapter = new OnFocusChange();
		}else{
			// This stays null in hidden mode. InicializaComponente still passes it to
			// addFocusListener.
			onFocusChangeAdapter = null;
		}
    }
    
    /**
     * Inicializa a janela com configurações comuns a todos janelas de processamento.
     */
    private final void Inicializar() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // An empty set of forward traversal keys stops Tab from moving focus by itself. Enter and
        // Tab are instead bound to nextComponentAction for each component.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);

        // Atualiza a política de entrada de foco na tela.
        this.setFocusTraversalPolicy(new FocusTraversalPolicy() {
			// The window's previous policy is captured in the initializer, before
			// setFocusTraversalPolicy replaces it, so calls that are not overridden can fall back
			// to it.
			private final FocusTraversalPolicy io_original_focus_policy;
			
			{
				// Recupera o objeto de controle original.
				io_original_focus_policy = DalbeTorWindowProcessar.this.getFocusTraversalPolicy();
			}

			@Override
			public Component getLastComponent(final Container container) {
				// Forward traversal and the default component always resolve to the first
				// interaction control of the last component shown. Focus therefore stays on the
				// field currently being collected.
				return (DalbeTorWindowProcessar.this.io_components.getComponents().length > 0)
				? ((DalbeTorTransacaoComponenteManipular)DalbeTorWindowProcessar.this.io_components.getComponents()[
						DalbeTorWindowProcessar.this.io_components.getComponents().length - 1]).ComponenteUsuarioInteracaoGet()[0]
						:io_original_focus_policy.getLastComponent(container);
			}

			@Override
			public Component getFirstComponent(Container container) {
				return io_original_focus_policy.getLastComponent(container);
			}

			@Override
			public Component getDefaultComponent(Container container) {
				return getLastComponent(container);
			}

			@Override
			public Component getComponentBefore(Container container, Component component) {
				return io_original_focus_policy.getComponentBefore(container, component);
			}

			@Override
			public Component getComponentAfter(Container container, Component component) {
				return getLastComponent(container);
			}
        });
        
		RuntimeKeyBoard("VideoTeclado.exe");
    }
    
    /**
     * Configura a lista de componentes, finalizando a transação ao concluir o último componente.
     * 
     * @param componentList Lista dos componentes a serem processados.
     */
    protected void Inicializar(final DalbeTorTransacaoComponenteManipular[] componentList) {
    	Inicializar(componentList, true);
    }
    
    /**
     * Inicializa a transação.
     * @param componentList Lista dos componentes a serem processados.
     * @param isFinalized Caso <code>true</code>, a transação deve ser finalizada assim que o(ultimo) componente for concluído.
     * @throws IllegalStateException
     */
    protected void Inicializar(final DalbeTorTransacaoComponenteManipular[] componentList,
    		final boolean isFinalized) throws IllegalStateException
    {
        TodosComponentesRemover();
        listaComponentes = componentList;
        // Only element [0] of each component's interaction array gets the key bindings and the
        // focus listener.
        for(int ln_index = 0; ln_index < this.listaComponentes.length; ln_index++) {
            InicializaComponente(this.listaComponentes[ln_index].ComponenteUsuarioInteracaoGet()[0]);
        }
                
        processamentoConcluir = isFinalized;
        
        if(graficoVisivel){
	        // In graphic mode the first component is requested only after the window opens, so it
	        // exists on screen before focus is requested. The event thread is renamed
	        // "title-transactionId".
	        addWindowListener(new WindowAdapter() {
	            public void windowOpened(WindowEvent e) {
	            	Thread.currentThread().setName(String.format("%s-%s",
	            									transacaoNome,
	            									transactionClient.getTransactionManager().getTransactionId()));
	                ProximoComponentIr();
	            }
	        });
        }else{ // TEF Oculto
        	// In hidden mode there is no window event, so the whole collection loop runs right
        	// away on the calling thread.
        	ProximoComponentIr();
        }
    }

    /**
     * Adiciona um componente na tela e inicializa seus parametros de transação.
     * 
     * @param component Componente a ser adicionado e inicializado.
     * @throws DalbeTorProcessamentoException
     */
    public final void ComponentAdd(final DalbeTorTransacaoComponenteManipular component) throws DalbeTorProcessamentoException {
        int positionX;
        int positionY;
        
        // Valida posição coordenada X e Y do componente a ser adicionado.
        if(io_components.getComponents().length == 0) {
        	positionX = initialComponentX;
        	positionY = initialComponentY;
        }else if(indiceComponenteAtual == listaComponentes.length - 1) {
        	positionX = this.getWidth() - component.getWidth() - 40;
        	positionY = this.getHeight() - component.getHeight() - 20;
        }else{
        	positionX = 0;
        	positionY = -1;
        }
        
		// Prepara o nome do componente a ser adicionado.
		String ls_label = component.getName();
		if(ls_label != null) {
			// The label becomes "name :". When getName() is null the label stays null.
			ls_label += " :";
		}

		// Valida e prepara a dica para interação com o componente.
		String[] Labels = null;
		int[] Alinhamento = null;
		if(component.HintGet() != null) {
			// When a hint exists, the label uses alignment 8 and the hint uses 11. Otherwise there
			// is only the label.
			Labels = new String[2];
			Alinhamento = new int[2];
			Labels[0] = ls_label;
			Alinhamento[0] = 8;
			Labels[1] = component.HintGet();
			Alinhamento[1] = 11;
		}else{
			Labels = new String[1];
			Alinhamento = new int[1];
			Labels[0] = ls_label;
			Alinhamento[0] = 8;
		}
		
		// Define foco no componente inicial.
		if(component.isEnabled()) {
			component.setFocusable(true);
		}
		
		// The component != null test comes after component has already been dereferenced above, so
		// it never changes the outcome.
		if ((component != null && DalbeTorClient.VISIBLE)) {
		    if (component.getName() != null) {
		        LOGGER.info("coleta: {}", component.getName());
		    } else {
		        LOGGER.info("coleta: {}", component.getClass().getSimpleName());
		    }
		}
		
		// Coleta.
		component.coletar();
		
		// Adiciona o componente e seus respectivos 'LABEL` na tela.
		ComponentAdd((JComponent)component, positionX, positionY, Labels, Alinhamento);
    }
    
    public void InicializaComponente(final JComponent component){
        // Enter and Tab on the component trigger nextComponentAction. The command keys let the
        // component send commands back to this window through ComponentSendCommandToItsWindow.
        DalbeTorTransactionFieldUtil.ActionKeysEnterAndTabSet(component, nextComponentAction);
        component.getActionMap().put(COMMAND_RESET_WINDOW_PROCESS, actionResetWindow);
        component.getActionMap().put(COMMAND_COMPONENT_RESET_WINDOWS_WITHOUT_TRANSACAO, actionWithoutTransaction);
        component.getActionMap().put(COMMAND_COMPONENT_BACK_TO_INDEX_PROCESS, actionBackToIndex);
        component.getActionMap().put(COMMAND_ABORT_AND_CLOSE_WINDOW, actionAbortAndClose);
        component.getActionMap().put(COMMAND_CLOSE_WINDOW, closeWindowHandler);
        
        // Liga-desliga o controle para validação do Enter.
        component.getActionMap().put(COMMAND_ENTER_KEY_BLOCK, io_ac_enter_key_block);
        component.getActionMap().put(COMMAND_ENTER_KEY_UNBLOCK, io_ac_enter_key_unblock);
        
        component.addFocusListener(onFocusChangeAdapter);
    }
    
    /**
     * Procura o próximo componente habilitado que deve ser processado.
     * @return Retorna o componente caso encontrado, caso contrário, retorna <code>null</code>.
     * @throws DalbeTorProcessamentoException
     */
    protected DalbeTorTransacaoComponenteManipular ProximoGet() throws DalbeTorProcessamentoException {
		DalbeTorTransacaoComponenteManipular componenteAtual = null;
		
		// Procura o próximo componente disponível para processamento.
		indiceComponenteAtual++;
		// Skips forward until it finds a component that is visible after pre-consistency (graphic
		// mode) or one that isCollect (hidden mode). The search stops early if the state is
		// cancelled, error, or cancelled by PDV. If nothing qualifies, the index can end at
		// listaComponentes.length. The return value is then null.
		while(indiceComponenteAtual < listaComponentes.length &&
				(estadoProcesso != ESTADO_CANCELADO
					&& estadoProcesso != ESTADO_ERRO_DE_PROCESSAMENTO
					&& estadoProcesso != ESTADO_CANCELADO_PDV
				)
		) {
			componenteAtual = listaComponentes[indiceComponenteAtual];
			componenteAtual.setVisible(true);
			try {
				// Pré-consiste o componente.
				componenteAtual.PreConsistenciaFazer();
			}catch(final RuntimeException ex) {
			    LOGGER.error("erro ao processar componente {}", componenteAtual.getName(), ex);
				throw new DalbeTorProcessamentoException(ex.getMessage());
			}catch(final DalbeTorProcessamentoException ex) {
				componentNextProcessException(ex);
				throw ex;
			}
			
			if(graficoVisivel){
				if(componenteAtual.isVisible()) {
					componenteAtual.FluxoSalvar();
					break;
				}
			}else{
				if(componenteAtual.isCollect()){
					componenteAtual.FluxoSalvar();
					break;
				}
			}
			indiceComponenteAtual++;
		}
		
		if(indiceComponenteAtual >= listaComponentes.length) {
			componenteAtual = null;
		}
		
		// In hidden mode an enabled component would need user input, which cannot be given, so the
		// transaction fails and names the field.
		if(componenteAtual != null && componenteAtual.isEnabled() && transactionClient.getTransactionManager().isTefOculto()) {
			throw new DalbeTorProcessamentoException(String.format("%s precisa ser informado para TEF Oculto", componenteAtual.getName())); 
		}
		
		return componenteAtual;
    }
    
    protected void componentNextProcessException(final DalbeTorProcessamentoException ex) {
        // Steps back one component so the retry re-offers the same field. At index 0 there is
        // nothing before it, so the whole process is aborted.
        if(indiceComponenteAtual > 0) {
            indiceComponenteAtual--;
        }else{
            ProcessamentoAbortar();
        }
    }
    
    public final void TransacaoComponentesFinalizar() {
        // The next ProximoGet moves past the end, returns null, and so finishes the transaction.
        indiceComponenteAtual = listaComponentes.length - 1;
    }

    /**
     * Localiza o componente responsável pela interação com o próximo dado a ser coletado e ao validá-lo avança até o final
     * do ciclo de processamento do componente.
     * @return Retorna <code>false</code> caso a validação de algum componente falhe.
     */
    public final boolean ProximoComponentIr() {
    	boolean lb_ok = true;
    	
        try {
        	DalbeTorTransacaoComponenteManipular nextComponent = ProximoGet();
        	if(nextComponent != null) {
        		if(graficoVisivel){
        			ComponentAdd(nextComponent);
	            	// Disabled components need no user input. They are validated and saved
	            	// automatically while the loop moves on to the next component. The loop stops
	            	// at the first enabled component, which then receives focus.
	            	while (indiceComponenteAtual >= 0 
	            			&& !nextComponent.isEnabled()
	            			&& indiceComponenteAtual < listaComponentes.length
	            		)
	            	{
	            		if (!DadoConsistirGravar()) {
	            			lb_ok = false;
	            			break;
	            		}
	            		nextComponent = ProximoGet();
	            		if (nextComponent == null) break;
	            		ComponentAdd(nextComponent);
	            	}        		
	            	updateLayout();
	            	if(indiceComponenteAtual < listaComponentes.length) {
	            		// The focus request is deferred to the event thread because this method
	            		// can run on a worker thread started by nextComponentAction; the component is
	            		// taken now, while the index is known to be in range.
	            		SwingUtilities.invokeLater(listaComponentes[indiceComponenteAtual]::requestFocus);
	            	}
        		}else{
        			do{
        				// Hidden mode: every component is added, validated and saved in turn until
        				// ProximoGet returns null or validation fails.
        				if(indiceComponenteAtual < 0 || indiceComponenteAtual >= listaComponentes.length) break;
        				ComponentAdd(nextComponent);
        				if (!DadoConsistirGravar()) {
	            			lb_ok = false;
	            			break;
	            		}
        				nextComponent = ProximoGet();
        			}while(nextComponent != null);
        		}
            }
            
        	// A null next component means the list is exhausted. When processamentoConcluir is
        	// true, the transaction completes through ProcessamentoConcluir, queued in graphic
        	// mode. Otherwise the state is set to success and the window is disposed without
        	// closing the PIN-pad.
        	if(nextComponent == null && estadoProcesso != ESTADO_ERRO_DE_PROCESSAMENTO) {
        		if(processamentoConcluir) {
        			if(graficoVisivel) {
        				RunnableListAdd(() -> ProcessamentoConcluir());
        			}else{
        				ProcessamentoConcluir();
        			}
        		}else{
        			EstadoAtualSet( DalbeTorWindowProcessar.ESTADO_CONCLUIDO_COM_SUCESSO);
        			InternalDispose(false);
        		}
        	}
        }catch(final DalbeTorProcessamentoException ex) {
        	transactionClient.clientException(ex);
        	lb_ok = false;
        	// In graphic mode the failure is handled by aborting the window, so the method reports
        	// true. Only hidden mode returns false to the caller.
        	if(graficoVisivel) {
        		lb_ok = true;
        		AbortAndClose();
        	}
		}
        return lb_ok;
    }

    
    /**
     * Validates and saves the current component. It returns true only when DadoGravar ran. A
     * pending reset request (resetProcess) replaces the save with removal of components and a
     * restart of collection.
     */
    protected final boolean DadoConsistirGravar() {
        boolean lb_ok = false;
        DalbeTorTransacaoComponenteManipular lo_componente = listaComponentes[indiceComponenteAtual];
        
        try {
            componentClass = lo_componente.getClass();
            
            // The field is made unfocusable while it is validated, so focus listeners cannot react
            // in the middle of validation. The finally block always makes it focusable again.
            lo_componente.setFocusable(false); // Remove o foco do componente atual.
            
            lo_componente.DadoConsistir();
            
            if (!resetProcess) {
                lo_componente.DadoGravar();
                lb_ok = true;
            } else {
                try {
                    // Back-to-index removes the displayed components and resets the index to
                    // in_index_component, which ComponentBackToIndex set earlier. A full reset
                    // removes everything and goes back to -1.
                    if (backToIndex) {
                        ComponentesRemover(in_index_component);
                    	backToIndex = false;
                        resetProcess = false;
                        ib_transacao_data_reset = true;
                    } else {
                        TodosComponentesRemover(true);
                    }
                    ProximoComponentIr();
                } finally {
                    // resetProcess is cleared even if the restart throws. Otherwise every later
                    // Enter would trigger the reset again.
                    resetProcess = false;
                }
            }
        } catch (final Exception ex) {
            transactionClient.clientException(null, null, ex);
            if (!graficoVisivel) {
            	TodosComponentesRemover();
            } else {
	            // When the error happens on the third component (index 2), that component is
	            // removed and the index moves back one before the step back.
	            if (indiceComponenteAtual == 2) {
	                ComponentRemove();
	                indiceComponenteAtual = indiceComponenteAtual- 1;
	            }
	            
	            // A non-null lote type marks a batch transaction. A failure there aborts the
	            // window instead of stepping the current component back.
	            if (DalbeTorWindowLoteColetar.is_tipo_transacao_lote != null) {
	            	AbortAndClose();
	            } else {
	            	listaComponentes[indiceComponenteAtual].FluxoRetroceder();
	            }
            }
            
            if(graficoVisivel && ex instanceof RuntimeException) {
                AbortAndClose();
            }
        } catch(final DalbeTorNoFocusChangeSign ex) {
            if(graficoVisivel) {
                listaComponentes[indiceComponenteAtual].FluxoRetroceder();
            }
            lo_componente.setFocusable(true); // Força troca de foco.
            lo_componente.requestFocus(); // Força troca de foco.
        } finally {
            lo_componente.setFocusable(true); // Força troca de foco.

            if ((lo_componente != null && DalbeTorClient.VISIBLE)) {
                if (lo_componente.getCollectValue() != null && !lo_componente.getCollectValue().isEmpty()) {
                    LOGGER.info("coletado: {}", lo_componente.getCollectValue());
                }else{
                    LOGGER.info("processado");
                }
            }
        }
        
        return lb_ok;
    }
    
    /**
	 * Remove todos os componentes dinamicos da aplicação.
	 * 
	 * @param componentBack Indica se é para retroceder ou não dados no componentes.
	 * @throws IllegalStateException
	 */
	public final void TodosComponentesRemover(final boolean componentBack) {
		// Removal goes from the last displayed component to the first. Data is rolled back and
		// reset only while resetProcess is set.
		for(int i = io_components.getComponents().length - 1; i >= 0; i--) {
		    if(resetProcess) {
		        final DalbeTorTransacaoComponenteManipular dalbeTorTransacaoComponenteManipular = 
		                (DalbeTorTransacaoComponenteManipular)io_components.getComponents()[i];
                dalbeTorTransacaoComponenteManipular.FluxoRetroceder();
                dalbeTorTransacaoComponenteManipular.DadoReset();
		    }
            ComponentRemove();
		}
		
        // After a plain removal the index is put past the end, so the next ProximoGet returns null
        // and the transaction completes. With componentBack the index goes to -1 and collection
        // restarts from the first component.
        if (listaComponentes != null && !componentBack) {
            indiceComponenteAtual = listaComponentes.length;
        }else{
            indiceComponenteAtual = -1;
        }
	}
	
	public final void TodosComponentesRemover() {
	    TodosComponentesRemover(false);
	}
	
	public final void ComponentesRemover(final int an_index_component) {
		for(int i = io_components.getComponents().length - 1; i >= 0; i--) {
		    // Each displayed component is always stepped back. Its data is reset only when
		    // ib_transacao_data_reset is set; the "without transaction" reset clears that flag.
		    if(backToIndex){
		        DalbeTorTransacaoComponenteManipular componenteManipular = 
                        (DalbeTorTransacaoComponenteManipular) io_components.getComponents()[i];
		        componenteManipular.FluxoRetroceder();
		        if(ib_transacao_data_reset){
		            componenteManipular.DadoReset();
		        }
		    }
            ComponentRemove();
		}
		updateLayout();
		indiceComponenteAtual = an_index_component;
	}

	public final void TodosComponentesRetroceder() {
		for(int i = io_components.getComponents().length - 1; i >= 0; i--) {
			DalbeTorTransacaoComponenteManipular componenteManipular = (DalbeTorTransacaoComponenteManipular)io_components.getComponents()[i];
			componenteManipular.FluxoRetroceder();
			componenteManipular.DadoReset();
			ComponentRemove();
		}
		indiceComponenteAtual = -1;
	}
	
	@Deprecated
	public final void FidelidadeComponentesRetroceder() throws DalbeTorProcessamentoException {
		for(int i = io_components.getComponents().length - 1; i >= 0; i--) {
		    if(resetProcess) {
    			final DalbeTorTransacaoComponenteManipular componenteManipular = (DalbeTorTransacaoComponenteManipular)io_components.getComponents()[i];
    			componenteManipular.FluxoRetroceder();
    			componenteManipular.FluxoSalvar();
		    }
			ComponentRemove();
		}
    	// Unlike the other removers, this one restarts from index 0, so the next ProximoGet starts
    	// at index 1.
    	indiceComponenteAtual = 0;
	}

	public final void ComponenteRetroceder(final Class componentClass) {
		boolean isComponentMatched = false;
		
		// The loop runs downward until a match is found or every displayed component has been
		// removed.
		for(int i = io_components.getComponents().length - 1; i >= 0 && !isComponentMatched; i--) {
			DalbeTorTransacaoComponenteManipular componenteManipular = (DalbeTorTransacaoComponenteManipular)io_components.getComponents()[i];
			try {
				// The two card-number field classes are matched as one, whichever of the two names
				// is passed.
				if(componentClass.getSimpleName().equals("DalbeTorCampoCartaoNumero")
						|| componentClass.getSimpleName().equals("VSPagueCampoCartaoNumero")){
					isComponentMatched = VSPagueCampoCartaoNumero.class.equals(componenteManipular.getClass())
							|| DalbeTorCampoCartaoNumero.class.equals(componenteManipular.getClass());
				}else {
					isComponentMatched = componentClass.equals(componenteManipular.getClass());
				}
				
				componenteManipular.FluxoRetroceder();
				if(ib_transacao_data_reset){
					componenteManipular.DadoReset();
				}
				ComponentRemove();
			}catch(final ArrayIndexOutOfBoundsException ex) {
				LOGGER.warn("erro ao retroceder componente", ex);
			}
		}
		
		isComponentMatched = false;
		// Finds the last position of componentClass in the list and sets the index just before it,
		// so ProximoGet offers that component again. Index 0 is never checked. Without a match the
		// index ends at 0.
		for(int i = listaComponentes.length - 1; i > 0 && !isComponentMatched; i--) {
			isComponentMatched = componentClass.equals(listaComponentes[i].getClass());
			indiceComponenteAtual = (i - 1);
		}
	}

	/**
	 * Starts as ESTADO_INDEFINIDO. EstadoAtualSet accepts only values from 0 (ESTADO_INDEFINIDO)
	 * to 5 (ESTADO_CANCELADO_PDV).
	 */
	private int estadoProcesso = ESTADO_INDEFINIDO;

	public final int EstadoAtualGet() {
		return estadoProcesso;
	}

	public final void EstadoAtualSet(final int novoEstado) {
		if (
				novoEstado >= ESTADO_INDEFINIDO
				&& novoEstado <= ESTADO_CANCELADO_PDV
				) {
			estadoProcesso = novoEstado;
		}else{
			throw new IllegalArgumentException("Valor incorreto para 'novoEstado'.");
		}
	}

	/**
	 * Finaliza o processamento com estado 'CONCLUÍDO COM SUCESSO'.
	 * @return Retorna <code>true</code> caso consiga concluir,
	 * caso contrário, retorna <code>false</code>.
	 */
	public final boolean ProcessamentoConcluir() {
	    // The virtual keyboard is closed whatever the outcome. A completion that follows an error
	    // keeps the error state and leaves the window open.
	    RuntimeKeyBoard("taskkill /f /im VideoTeclado.exe");
		
	    if(estadoProcesso == ESTADO_ERRO_DE_PROCESSAMENTO){
	        return false;
	    }else{
	        EstadoAtualSet(ESTADO_CONCLUIDO_COM_SUCESSO);
	        InternalDispose();
	        return true;
	    }
	}
	
	/**
	 * Cancela o processamento com Estado 'CANCELADO'.
	 * @return Retorna <code>true</code> se sucesso ao efetuar o
	 * cancelamento, caso contrário, retorna <code>false</code>
	 * 
	 */
	public final boolean ProcessamentoCancelar() {
		RuntimeKeyBoard("taskkill /f /im VideoTeclado.exe");
		EstadoAtualSet(ESTADO_CANCELADO);
		InternalDispose();
		return true;
	}
	
	/**
	 * Cancela o processamento com Estado 'ERRO' de processamento.
	 * @return Retorna <code>true</code> se sucesso ao efetuar o
	 * cancelamento, caso contrário, retorna <code>false</code>
	 */
	public final boolean ProcessamentoAbortar() {
	    RuntimeKeyBoard("taskkill /f /im VideoTeclado.exe");
		EstadoAtualSet(ESTADO_ERRO_DE_PROCESSAMENTO);
		InternalDispose();
		return true;
	}
	
	/**
	 * Inicia o processamento com Estado 'ESTADO_PROCESSANDO'.
	 * @return Retorna <code>true</code> se sucesso ao efetuar o
	 * processamento, caso contrário, retorna <code>false</code>
	 */
	public final boolean ProcessamentoIniciar() {
		EstadoAtualSet(ESTADO_PROCESSANDO);
		InternalDispose();
		return true;
	}
	
	/**
	 * Define o estado como 'PROCESSANDO' e exibe a janela quando o modo gráfico está ativo.
	 */
	public void InternalShow() {
		EstadoAtualSet(ESTADO_PROCESSANDO);
		setVisible(graficoVisivel);
	}
	
    protected void InternalDispose() throws IllegalStateException {
        InternalDispose(true);
    }
    
	protected void InternalDispose(final boolean shouldClose) throws IllegalStateException {
		// The PIN-pad is touched only when closing and connected. If a card is still inserted, in
		// hidden mode the automation is first sent a "RETIRE O CARTAO" prompt with a 5000 ms
		// argument, and failures of that prompt are ignored.
		if(shouldClose && transactionClient.getPinpad() != null && transactionClient.getPinpad().Connected()) {
			if(transactionClient.getPinpad().CartaoRemoverVerificar()) {
				if (!DalbeTorClient.VISIBLE) {
					final DalbeTorClientToAutomation lo_automation_send = new DalbeTorClientToAutomation();
					
					lo_automation_send.automacao_coleta_retorno = new VeSInteger(0L);
					lo_automation_send.automacao_coleta_mensagem = new String[] { "RETIRE O CARTAO" };
					
					try {
						transactionClient.getTransactionManager().io_client_to_server.io_client_automation_interaction.Send(
								lo_automation_send,
										Integer.valueOf(5000),
										true,
										null,
										true);
						transactionClient.getTransactionManager().io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
								lo_automation_send.automacao_coleta_sequencial,
								lo_automation_send.automacao_coleta_retorno);
					} catch(final Exception ex) {
						// Despreza a exceção.
					}
				}
				
				try {
					transactionClient.getPinpad().PP_RemoveCard();
				}catch(final Exception ex) {
					LOGGER.error("erro ao executar funcao para remocao do cartao do PIN-Pad.");
				}
			}

			try {
				transactionClient.getPinpad().PP_Close();
			}catch(final Exception ex) {
				LOGGER.error("Falha ao executar a função CLO na troca de informação com o PIN-Pad.\r\nDetalhes", ex);
			}
		}

		// A window disposed while still processing is recorded as cancelled, so callers never see
		// PROCESSANDO after disposal.
		if (EstadoAtualGet() == ESTADO_PROCESSANDO) {
			EstadoAtualSet(ESTADO_CANCELADO);
		}
		
		if(isVisible()) {
			nextComponentAction.setEnabled(false);
		}
		
		// Interrupting the monitor thread ends its loop. Pending tasks are then flushed to the
		// event thread.
		if (monitoringThread != null) {
		    monitoringThread.interrupt();
		}
		
		super.dispose();
	}
	
	@Override
	public void dispose() {
		InternalDispose();
	}
	
	public static final void ComponentSendCommandToItsWindow(final JComponent component, final Object commandKey) throws NullPointerException {
		final Action action = component.getActionMap().get(commandKey);
		// The action must already be registered by InicializaComponente. An unknown key gives a
		// null action and a NullPointerException.
		action.actionPerformed(null);
	}
	
	public final void ComponentBackToIndex(final Class componentClass) {
		int ln_1 = 0;
		for(;ln_1 < this.listaComponentes.length; ln_1++) {
			// Stores the index one before the first matching class. A match at index 1 gives 0,
			// which looks the same as no match, so the search keeps going. A match at index 0
			// gives -1, which stops the search.
			this.in_index_component = componentClass.equals(this.listaComponentes[ln_1].getClass())
					?(ln_1 - 1):0; if(this.in_index_component != 0) { break; }
		}
	}

	@Override
	public final void setFocusable(final boolean focusableState) {
		super.setFocusable(focusableState);
		// Turning window focus off also disables Enter/Tab advancement. Focusability is applied to
		// every displayed component while io_components is locked.
		synchronized (this.io_components) {
			this.nextComponentAction.setEnabled(focusableState);
			final Component[] lo_component = this.io_components.getComponents();
	        for(int ln_index = 0; ln_index < lo_component.length; lo_component[ln_index++].setFocusable(focusableState));
		}
	}
	
	protected final void ResetTransaction() {
       resetProcess = true;
	}
	
	public final synchronized void Block() {
		this.RunnableListPause();
		this.setFocusable(false);
	}

	public final synchronized void Unblock() {
        // In hidden mode Unblock does nothing, so processing stays paused once Block has been
        // called.
        if (graficoVisivel) {
            this.RunnableListResume();
            this.setFocusable(true);
        }
	}

	public final synchronized void RunnableListPause() {
		this.isProcessingPaused = true;
	}
	
	public final synchronized void RunnableListResume() {
		this.isProcessingPaused = false;
		if(graficoVisivel) {
			// Inicia processamento da fila de execução.
			synchronized (this.taskQueue) {
				this.taskQueue.notifyAll();
			}
		}
	}
	
	public final synchronized void RunnableListAdd(final Runnable runnable) {
	    // In hidden mode tasks are dropped, because no monitor thread runs. Callers run the work
	    // directly in that case.
	    if (graficoVisivel) {
    		synchronized (this.taskQueue) {
    			this.taskQueue.add(runnable);
    			// Inicia processamento da fila de execução.
    			this.taskQueue.notifyAll();
    		}
	    }
	}
	
    public final void AbortAndClose() {
        if (graficoVisivel) {
            actionAbortAndClose.actionPerformed(null);
        } else {
            ProcessamentoAbortar();
        }
    }
    
    public final void ResetAndProcess() {
		actionResetWindow.actionPerformed(null);
	}

    /**
     * Indica se o processamento de tarefas do monitor pode ser aguardado.
     */
	private boolean isProcessingPaused = false;

	private final ArrayList taskQueue = new ArrayList();

	protected final ThreadGroup threadGroup = new ThreadGroup("DalbeTorWindowProcessar.THREAD_GROUP_RUNNABLE_LIST_DEFAULT");
	
	private Thread monitoringThread;

	/**
	 * Inicia a monitoração da execução de tarefas de processamento estáticas.
	 * @param threadGroup Grupo da thread de monitoração; caso nulo, usa o grupo padrão da janela.
	 */
	private final void RunnableListStart(final ThreadGroup threadGroup) {
	    // Instancia a Thread de monitoração das tarefas.
		monitoringThread = new Thread(threadGroup != null?threadGroup:this.threadGroup, "DalbeTorWindowProcessar.RunnableListStart()") {
			public void run() {
				do {
					synchronized (taskQueue) {
						// Força aguardo até que uma tarefa seja adicionada na fila de execução.
						try {
							// Waits while the queue is empty or paused. Each wake-up moves every
							// pending task to the event thread.
							while ((isProcessingPaused || taskQueue.isEmpty()) && !monitoringThread.isInterrupted()) {
								taskQueue.wait();
							}
						} catch (final InterruptedException ao_ex_interrupted) {
							// The interrupt flag is set again so the loop condition sees it and
							// the thread exits.
							monitoringThread.interrupt();
						}
						
						// Valida se a execução não está suspensa e se há alguma tarefa pendente a ser executada.
						while(!isProcessingPaused && !taskQueue.isEmpty()) {
							SwingUtilities.invokeLater((Runnable)taskQueue.remove(0)); // Agenda a execução da tarefa na thread de eventos.
						}
					}
				}while (!monitoringThread.isInterrupted());
				synchronized (taskQueue) {
					// Agenda a execução de todas as tarefas pendentes.
					int size = taskQueue.size();
					for (int i=0; i < size; i++) {
						SwingUtilities.invokeLater((Runnable)taskQueue.remove(0)); // Agenda a execução da tarefa na thread de eventos.
					}
				}
				
			}
		};
		monitoringThread.start();
	}
    
    protected final Action nextComponentAction = new AbstractAction(){
    	private boolean isValidating = false;
    	
        public void actionPerformed(final ActionEvent ao_event) {
        	// The guard drops a second Enter while a validation is running or while advancing is
        	// disabled.
        	if(isValidating || !isEnabled()) return;
            if(graficoVisivel) {
                // In graphic mode validation runs on the event thread. Advancing then runs on a
                // new thread, so it does not block painting while ProximoGet and pre-consistency
                // run. The flag is cleared before that thread starts.
                SwingUtilities.invokeLater(() -> {
                    isValidating = true;
                    try {
                    	if(DadoConsistirGravar()) {
                    		isValidating = false; // Evita dualidade de processador nesta linha.
                    		new Thread(() -> ProximoComponentIr()).start();
                    	}
                    }finally {
                    	isValidating = false;
                    }
                });
            }else {
            	isValidating = true;
                try {
                	if(DadoConsistirGravar()) {
                        ProximoComponentIr();
                    }
                }finally {
                	isValidating = false;
                }
            }
        }
    };

    protected final ActionComponentBackToIndex actionBackToIndex = new ActionComponentBackToIndex();
    protected final ActionResetProcessWindow actionResetWindow = new ActionResetProcessWindow();
    protected final ActionResetProcessWindowWithoutTransaction actionWithoutTransaction = new ActionResetProcessWindowWithoutTransaction();
    protected final ActionAbortAndCloseWindow actionAbortAndClose = new ActionAbortAndCloseWindow();
    protected final ActionCloseWindow closeWindowHandler = new ActionCloseWindow();
    
    public final class ActionAbortAndCloseWindow extends AbstractAction {
        @Override
        public void actionPerformed(final ActionEvent evento) {
            ProcessamentoAbortar();
        }
    }

    public final class ActionResetProcessWindow extends AbstractAction {
        @Override
        public void actionPerformed(final ActionEvent evento) {
            ResetTransaction();
        }
    }
    
    public final class ActionComponentBackToIndex extends AbstractAction {
    	@Override
		public void actionPerformed(final ActionEvent evento) {
			// These actions only set flags. The reset happens on the next DadoConsistirGravar, in
			// place of saving.
			backToIndex = true;
			resetProcess = true;
		}
	}
    
    public final class ActionResetProcessWindowWithoutTransaction extends AbstractAction {
        @Override
        public void actionPerformed(final ActionEvent evento) {
        	backToIndex = true;
            resetProcess = true;
            ib_transacao_data_reset = false;
        }
    }

    public final class ActionCloseWindow extends AbstractAction {
        @Override
        public void actionPerformed(final ActionEvent evento) {
           ProcessamentoConcluir();
        }
    }

	protected final FocusAdapter onFocusChangeAdapter;
	
	private final class OnFocusChange extends FocusAdapter {

		/**
		 * Indica se o processo de troca de foco na aplicação está sendo efetuado.
		 */
		private boolean componenteProsessando;

		/**
		 * Inicializa a classe de controle de troca de foco na aplicação.
		 */
		{
			componenteProsessando = false;
		}

		/**
		 * Remove o componente atual e reinsere o componente anterior
		 * para o seu processamento.
		 * Este método somente terá efeito caso exista algum componente que está
		 * sendo exibido na tela da transação.
		 * 
		 * @param focusEvent Indica o objeto de controle e referencia para troca 
		 * de foco do componente.
		 */
		@Override
		public void focusGained(final FocusEvent focusEvent) {
			// Re-entrancy guard. It is cleared later on the event thread, so focus events caused
			// by the removals below are ignored.
			if (!componenteProsessando) {
				try {
					if (indiceComponenteAtual < listaComponentes.length) {
						if (listaComponentes[indiceComponenteAtual].ComponenteUsuarioInteracaoGet()[0] instanceof JTextComponent) {
							// The cast is applied to the first interaction control, the one the
							// instanceof check tested.
							final JTextComponent jTextComponent = (JTextComponent) listaComponentes[indiceComponenteAtual].ComponenteUsuarioInteracaoGet()[0];
							jTextComponent.setCaretPosition(0);
						}

						// Sinaliza que o componente está sendo processado.
						componenteProsessando = true;

						// Executa a mudança de foco tendo a tabulação de foco 
						// como FORWARD.
						final java.awt.Component[] components = io_components.getComponents();

						int i = components.length - 1;
						// Focus moved back from the current field to an earlier one. Components
						// are popped and reset one at a time until the index reaches the field
						// that gained focus. That field is then stepped back so it can be
						// collected again.
						if (focusEvent.getOppositeComponent() == listaComponentes[indiceComponenteAtual].ComponenteUsuarioInteracaoGet()[0]) {
							for (; focusEvent.getSource() != listaComponentes[indiceComponenteAtual].ComponenteUsuarioInteracaoGet()[0];
									indiceComponenteAtual--) {

								if (components[i] == listaComponentes[indiceComponenteAtual]) {
									listaComponentes[indiceComponenteAtual].DadoReset();
									listaComponentes[indiceComponenteAtual].setVisible(false);
									ComponentRemove();
									i--;
								}
							}
							listaComponentes[indiceComponenteAtual].FluxoRetroceder();
						}
					}

				} finally {
					SwingUtilities.invokeLater(() -> componenteProsessando = false);
				}
			}
		}
	}

	private final Action io_ac_enter_key_block = new AbstractAction(){
		@Override
		public void actionPerformed(final ActionEvent e){
			// Desativa capturar da tecla Enter da ação de avançar
			// para o próximo componente de interação.
			nextComponentAction.setEnabled(false);
		}
	};

	private final Action io_ac_enter_key_unblock = new AbstractAction(){
		@Override
		public void actionPerformed(final ActionEvent e){
			// Ativa capturar da tecla Enter da ação de avançar
			// para o próximo componente de interação.
			nextComponentAction.setEnabled(true);
		}
	};

    @Override
    protected final String TitleFormat(final String title) {
        return (DalbeTorClient.ApplicationNameExternalGet() != null)?
                new StringBuilder("Paxoria").append(" - ").append(DalbeTorClient.ApplicationNameExternalGet()).
                toString()
                :
                "Paxoria";
    }
    
    private static String replaceVBIDestaxa(final String message) {
        if(message != null && message.contains("VBI")) {
            // The uppercase form is replaced first. The lowercase form is replaced only when no
            // uppercase match exists.
            return message.replace("VBI", "Paxoria");
        }else{
            if(message != null && message.contains("vbi")) {
                return message.replace("vbi", "Paxoria");
            }else{
                return message;
            }
        }
    }
    
    private static Object replaceVBIDestaxa(final Object messageObject) {
        if(messageObject instanceof String) {
            final String message = (String)messageObject;
            return replaceVBIDestaxa(message);
        }else{
            return messageObject;
        }
    }
    
	/**
	 * Abre ou encerra o teclado virtual executando o comando recebido.
	 * @param as_path Comando a ser executado; o teclado é aberto caso ainda não esteja em execução e
	 * encerrado quando o comando contém 'taskkill'.
	 */
	private void RuntimeKeyBoard(final String as_path) {
		if(graficoVisivel){
			try {
				// At most one keyboard process is tracked. Open requests while one is recorded are
				// ignored. Only a taskkill command clears the record, so it can be opened again.
				// Failures are ignored.
				if(runningProcess == null) {
					runningProcess = Runtime.getRuntime().exec(as_path);
				}else{
					if(as_path.contains("taskkill")) {
						Runtime.getRuntime().exec(as_path);
						runningProcess = null;
					}
				}
			}catch (final Exception ex){}
		}
	}
	
    @Override
    protected void WindowAdjustment() {
        if(ib_always_centered){
            final Container component = this.getContentPane();
            final Dimension io_dm_screen_size = Toolkit.getDefaultToolkit().getScreenSize();
            final int posX = (io_dm_screen_size.width - this.getWidth()) / 2;
            final int posY = (io_dm_screen_size.height - this.getHeight()) / 2;
            // The window is centred using its current height, but the height is then set to the
            // content height plus 50, so vertical centring can be off when the two heights differ.
            this.setBounds(posX, posY, this.getWidth(), component.getHeight() + 50);
        }
    }

    /**
     * Atualiza o layout da janela.
     */
    private void updateLayout() {
        this.repaint();
        this.validate();
    }

    public final JComponent ComponentAtualGet() {
        JComponent lo_component = null;
        
        // Returns null before the first component is taken or after the list is finished.
        if(this.indiceComponenteAtual > - 1 && this.listaComponentes.length > this.indiceComponenteAtual) {
            DalbeTorTransacaoComponenteManipular lo_componente = this.listaComponentes[this.indiceComponenteAtual];
            lo_component = lo_componente.ComponenteUsuarioInteracaoGet()[0];
        }
        
        return lo_component;
    }
}
