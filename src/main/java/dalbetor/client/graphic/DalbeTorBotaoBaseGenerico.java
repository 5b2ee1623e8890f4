/*
 * Abstract Swing button that takes part in a transaction flow through a
 * DalbeTorClientTransactionManager and always starts at 90x25 at position 0,0. Configurar must run
 * before FluxoSalvar, FluxoRetroceder, ParametersSet, ParametersGet or mensagemOperador, because
 * each of them dereferences io_transaction_manager. FluxoSalvar records the datastore's last saved
 * state and FluxoRetroceder later rolls the datastore back to it. "Editable" simply means enabled,
 * and PreConsistenciaFazer disables the button so it cannot be pressed again while its transaction
 * is processed.
 */
package dalbetor.client.graphic;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

import lib.graphic.button.VBIButtonTimer;

import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.IVBIMensagem;
import dalbetor.structure.VBIMensagem;
import dalbetor.structure.DalbeTorTransacao;

public abstract class DalbeTorBotaoBaseGenerico extends VBIButtonTimer implements DalbeTorTransacaoComponenteManipular, IVBIMensagem {
	public static final int HEIGHT_DEFAULT = 25;
	public static final int WIDTH_DEFAULT = 90;
	
	/**
	 * Datastore state captured by FluxoSalvar and replayed by FluxoRetroceder; it stays 0 if
	 * FluxoRetroceder runs before any save.
	 */
	private int in_datastore_estado;	
	protected DalbeTorClientTransactionManager io_transaction_manager;
	
	/** Mensagem a ser exibida na dica deste botão quando ativado */
	protected String is_hint;
	
	@Override
	public synchronized void addKeyListener(KeyListener ao_key_listener) {
		super.addKeyListener(ao_key_listener);
		
		// A next-field key listener also has its io_action registered as an action listener, so
		// pressing the button runs the same move-to-next-field action as the key.
		if (ao_key_listener instanceof DalbeTorTransactionFieldUtil.KeyToGoNextFieldListener)
			addActionListener(((DalbeTorTransactionFieldUtil.KeyToGoNextFieldListener) ao_key_listener).io_action);
	}
	
	public DalbeTorBotaoBaseGenerico(String as_text, ActionListener ao_evento) {
		super(0, 0, WIDTH_DEFAULT, HEIGHT_DEFAULT, as_text, null, ao_evento);
	}
	
	public DalbeTorBotaoBaseGenerico(String as_text) {
		this(as_text, null);
		
		// The component name is the button text, which is null-safe only if as_text is not null.
		this.setName(as_text);
	}
	
	@Override
	public final JComponent[] ComponenteUsuarioInteracaoGet() {
		// Por padrão, um botão SEMPRE está presente na interface com o usuário
		return new JComponent[]{this};
	}
	
	@Override
	public final boolean ComponenteUsuarioInteracaoSet(JComponent[] ao_componentes) {
		// Por padrão, interface com o usuário de um botão é inalterável
		return false;
	}

	@Override
	public void DadoReset() {
		// Nada a fazer...
	}
	
	@Override
	public void FluxoRetroceder() {
		try	 {
			// Back receives the state saved by the last FluxoSalvar, so the save must come first
			// for the rollback to target the right point.
			this.io_transaction_manager.io_datastore.Back(this.in_datastore_estado);
		} catch(Exception ao_exception) {
			// Failures are not rethrown; they are handed to a new V$PagueClientWindowException
			// built on the client and not stored here.
			this.io_transaction_manager.io_client.new V$PagueClientWindowException(ao_exception);
		}
	}
	
	@Override
	public void FluxoSalvar() {
		this.in_datastore_estado = io_transaction_manager.io_datastore.UltimoEstadoSalvolGet();
	}
	
	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
		// Bloqueia botão para não permitir que o usuário o utilize novamente
		this.setEnabled(false);
	}
	
	/**
	 * Por padrão, a consistência de um botão nada valida.
	 */
	@Override
	public void DadoConsistir() throws Exception, DalbeTorNoFocusChangeSign {
    // Não faz consistência alguma
  }
	
	@Override
	public boolean isEditable() {
		// Editable mirrors enabled, so setEditable(false) has the same effect as
		// PreConsistenciaFazer.
		return isEnabled();
	}
	
	@Override
	public void setEditable(boolean ab_editable) {
		setEnabled(ab_editable);
	}
	
	@Override
	public final void Configurar(DalbeTorClientTransactionManager ao_interface) throws IllegalArgumentException {
		if (ao_interface == null)
			throw new IllegalArgumentException("ao_interface não pode ser null.");
		
		io_transaction_manager = ao_interface;
	}
	
	protected void ParametersSet(DalbeTorTransacao ao_parameters) {
		this.io_transaction_manager.TransactionSet(ao_parameters);
	}
	
	protected DalbeTorTransacao ParametersGet() {
		return this.io_transaction_manager.TransactionGet();
	}
	
	@Override
	public String HintGet() {
		return is_hint;
	}
	
	@Override
	public Object mensagemOperador(VBIMensagem mensagem) {
		return this.io_transaction_manager.io_client_to_server.getAutomationInteraction().mensagemOperador(mensagem);
	}
	
	@Override
	public void coletar() {
	}

	@Override
	public String getCollectValue() {
		// A button has nothing to collect, so its collected value is always the empty string.
		return "";
	}

}
