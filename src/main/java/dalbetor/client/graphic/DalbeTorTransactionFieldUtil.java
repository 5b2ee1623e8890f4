package dalbetor.client.graphic;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.automation.DalbeTorClientToAutomation;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Rotinas comuns aos campos das janelas de transação.
 */
public final class DalbeTorTransactionFieldUtil
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorTransactionFieldUtil.class);

	private DalbeTorTransactionFieldUtil()
	{
	}

	/**
	 * Enter e Tab no componente executam a ação de ir ao próximo campo.
	 */
	public static void ActionKeysEnterAndTabSet(JComponent ao_component, Action ao_action)
	{
		// transferFocus finds this listener by its class to replay the action, so the action must
		// be added through this method.
		ao_component.addKeyListener(new KeyToGoNextFieldListener(ao_action));
	}

	/**
	 * Avança como se Enter fosse pressionado no componente; sem essa ação, passa o foco ao próximo componente da janela.
	 */
	public static void transferFocus(JComponent ao_component)
	{
		// Only the first matching listener's action runs, and the focus fallback below is then
		// skipped.
		for (KeyListener lo_listener : ao_component.getKeyListeners())
		{
			if (lo_listener instanceof KeyToGoNextFieldListener)
			{
				((KeyToGoNextFieldListener) lo_listener).io_action.actionPerformed(new ActionEvent(ao_component, ActionEvent.ACTION_PERFORMED, null));
				return;
			}
		}
		// With no focus cycle root, no traversal policy or no next component, the focus stays
		// where it is.
		Container lo_raiz = ao_component.getFocusCycleRootAncestor();
		if (lo_raiz != null && lo_raiz.getFocusTraversalPolicy() != null)
		{
			Component lo_proximo = lo_raiz.getFocusTraversalPolicy().getComponentAfter(lo_raiz, ao_component);
			if (lo_proximo != null) lo_proximo.requestFocusInWindow();
		}
	}

	/**
	 * Aplica ao campo a informação recebida da automação.
	 */
	public interface InformacaoAplicar
	{
		void Aplicar(String as_informacao) throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign;
	}

	/**
	 * Pede o dado do campo à aplicação comercial até que ele seja aceito. Um dado rejeitado pela consistência é
	 * devolvido com o código de parâmetros inválidos e pedido de novo.
	 */
	public static void AutomacaoColetar(DalbeTorClientTransactionManager ao_manager, Component ao_campo, String as_keyword, String as_tipo,
			String as_mascara, String[] as_opcoes, InformacaoAplicar ao_aplicar) throws DalbeTorProcessamentoException
	{
		try
		{
			// The loop ends only when a value is accepted or an exception is thrown. An
			// application that keeps sending rejected data keeps it running.
			while (true)
			{
				// A fresh message is built for every attempt, so nothing from the rejection reply
				// below carries into the next request.
				DalbeTorClientToAutomation lo_send = new DalbeTorClientToAutomation("");
				lo_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION;
				lo_send.automacao_coleta_mensagem = new String[] { ao_campo.getName() };
				lo_send.automacao_coleta_tipo = as_tipo;
				lo_send.automacao_coleta_mascara = as_mascara;
				lo_send.automacao_coleta_opcao = as_opcoes;
				if (as_keyword != null)
				{
					// The keyword goes out only when it differs from the field name, which is
					// already sent as the message.
					if (!as_keyword.equals(ao_campo.getName())) lo_send.automacao_coleta_palavra_chave = as_keyword;
					else LOGGER.warn("Campo \"" + ao_campo.getClass().getCanonicalName() + "\" está passando novamente o título do campo ao invés da palavra-chave");
				}
				ao_manager.io_client_to_server.io_client_automation_interaction.Send(lo_send, 120000, true, null);
				DalbeTorClientToAutomation lo_receive = ao_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
						lo_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
				// A null or empty answer cancels the transaction instead of asking again.
				if (lo_receive.automacao_coleta_informacao == null || lo_receive.automacao_coleta_informacao.isEmpty())
					throw new DalbeTorProcessamentoException("Transação cancelada: Informação não recebida da Aplicação Comercial");
				try
				{
					// Returning only here means the method succeeds only after the field accepts
					// the value.
					ao_aplicar.Aplicar(lo_receive.automacao_coleta_informacao);
					return;
				}
				catch (DalbeTorNoFocusChangeSign ex)
				{
					// This signal is not retried. Data the field refuses to leave cancels the
					// whole transaction.
					throw new DalbeTorProcessamentoException("Transação cancelada: Dados inválidos recebidos pela aplicação comercial");
				}
				catch (DalbeTorProcessamentoException | RuntimeException ex)
				{
					// A rejected value is reported on the same message with the invalid-parameters
					// code and the exception. The confirmation is awaited before the loop asks
					// again.
					lo_send.Reset();
					lo_send.automacao_coleta_retorno = DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS;
					ao_manager.io_client_to_server.io_client_automation_interaction.Send(lo_send, 0, true, null, ex);
					ao_manager.io_client_to_server.io_client_automation_interaction.RespostaAplicacaoComercialConsistir(
							lo_send.automacao_coleta_sequencial, DalbeTorClientUtil.RETURN_CODE_SUCESS_CONFIRMATION);
				}
			}
		}
		catch (DalbeTorClientException ex)
		{
			// Communication failures reach the caller as processing exceptions, like the
			// cancellations above.
			throw new DalbeTorProcessamentoException(ex);
		}
	}

	/**
	 * Coleta do dado do campo pela automação, como em {@code DadoColetar(as_keyword, as_mask_default)}.
	 */
	interface Coletor
	{
		void DadoColetar(String as_keyword, String as_mask_default) throws DalbeTorProcessamentoException;
	}

	/**
	 * Um valor fixo é mostrado no campo e o bloqueia.
	 */
	static <T> void ValorFixoAplicar(DalbeTorTransacaoComponenteManipular ao_campo, T ao_fixed_value, Consumer<T> ao_mostrar)
	{
		// A null fixed value leaves both the field's content and its enabled state untouched.
		if (ao_fixed_value != null)
		{
			ao_mostrar.accept(ao_fixed_value);
			ao_campo.setEnabled(false);
		}
	}

	/**
	 * Preparo comum dos campos: visível só quando coletado com a janela visível; oculto e sem valor fixo, o dado
	 * vem da automação pela palavra-chave; o valor fixo, se houver, é aplicado.
	 */
	static <T> void ColetaPadraoFazer(DalbeTorTransacaoComponenteManipular ao_campo, String as_keyword, Supplier<T> ao_fixed_value, Consumer<T> ao_mostrar,
			Coletor ao_coletor) throws DalbeTorProcessamentoException
	{
		boolean lb_coletar = ao_campo.isCollect();
		// A field that is not collected is always hidden, even when the client window is visible.
		ao_campo.setVisible(DalbeTorClient.VISIBLE && lb_coletar);
		if (lb_coletar)
		{
			// The supplier is read again after collection, so a value stored while collecting is
			// then shown and the field locked.
			if (!ao_campo.isVisible() && ao_fixed_value.get() == null) ao_coletor.DadoColetar(as_keyword, null);
			ValorFixoAplicar(ao_campo, ao_fixed_value.get(), ao_mostrar);
		}
	}

	/**
	 * O valor precisa estar entre os limites definidos (30101 abaixo do mínimo, 30102 acima do máximo).
	 */
	static <T extends Comparable<? super T>> void LimitesConsistir(Component ao_campo, T ao_valor, T ao_minimo, T ao_maximo, Function<T, String> ao_formato)
			throws DalbeTorProcessamentoException
	{
		// A null bound means no limit on that side. A value equal to a bound passes. The value
		// must be non-null whenever a bound is set.
		if (ao_minimo != null && ao_valor.compareTo(ao_minimo) < 0)
			throw new DalbeTorProcessamentoException("Campo <" + ao_campo.getName() + "> não pode ser inferior a " + ao_formato.apply(ao_minimo) + ".", 30101);
		if (ao_maximo != null && ao_valor.compareTo(ao_maximo) > 0)
			throw new DalbeTorProcessamentoException("Campo <" + ao_campo.getName() + "> não pode ser superior a " + ao_formato.apply(ao_maximo) + ".", 30102);
	}

	/**
	 * O gerente recebido pelo componente em {@code Configurar}, que não pode ser null.
	 */
	static DalbeTorClientTransactionManager ManagerConferir(DalbeTorClientTransactionManager ao_interface) throws IllegalArgumentException
	{
		// The argument is returned so the check can sit inside an assignment.
		if (ao_interface == null) throw new IllegalArgumentException("ao_interface não pode ser null.");
		return ao_interface;
	}

	/**
	 * Volta o datastore ao estado salvo pelo componente; uma falha é reportada ao operador.
	 */
	static void FluxoRetroceder(DalbeTorClientTransactionManager ao_manager, int an_estado)
	{
		try
		{
			ao_manager.io_datastore.Back(an_estado);
		}
		catch (Exception ao_exception)
		{
			// The failure is not rethrown, so the caller continues as if the rollback had
			// succeeded.
			ao_manager.io_client.new V$PagueClientWindowException(ao_exception);
		}
	}

	/**
	 * Enter ou Tab executam {@link #io_action}, que leva ao próximo campo.
	 */
	public static class KeyToGoNextFieldListener extends KeyAdapter
	{
		/**
		 * Public so transferFocus can run the same action without a key event.
		 */
		public final Action io_action;

		public KeyToGoNextFieldListener(Action ao_action)
		{
			io_action = ao_action;
		}

		@Override
		public void keyPressed(KeyEvent ao_event)
		{
			// Shift+Tab is left out so backward traversal keeps its usual behavior. Enter triggers
			// the action with any modifier.
			if (ao_event.getKeyCode() == KeyEvent.VK_ENTER || (ao_event.getKeyCode() == KeyEvent.VK_TAB && !ao_event.isShiftDown()))
			{
				// The key is consumed so the component's own handling skips it and only the action
				// moves on.
				ao_event.consume();
				io_action.actionPerformed(new ActionEvent(ao_event.getSource(), ActionEvent.ACTION_PERFORMED, null));
			}
		}
	}
}
