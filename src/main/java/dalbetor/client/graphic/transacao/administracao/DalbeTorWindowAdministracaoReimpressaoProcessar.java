/*
 * Window for reprinting a receipt. It asks for configuration, network, original date and document
 * number, then a button sends the reprint request. When no original NSU is present, the request
 * asks for the last transaction; otherwise the navigation action is left unknown. When the window
 * is not visible or TEF is hidden, the window registers itself as the processing window.
 */
package dalbetor.client.graphic.transacao.administracao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorBotaoBaseProcessarGenerico;
import dalbetor.client.graphic.transacao.DalbeTorCampoDataTransacaoOriginal;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoDocumentoNumero;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.graphic.DalbeTorWindowNavigator;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Reimpressao de comprovante: sem documento informado pede a ultima transacao; o comprovante
 * recebido abre no navegador de reimpressao (ultima, anterior, proxima, primeira).
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowAdministracaoReimpressaoProcessar extends DalbeTorWindowTransacaoProcessar
{
	public DalbeTorWindowAdministracaoReimpressaoProcessar(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_transaction)
	{
		// Components are given in collection order, with the processing button last.
		super("Reimpressão de comprovante", 600, 50, 180, 10, ao_transaction_manager, ao_transaction, new DalbeTorTransacaoComponenteManipular[] {
			new VSPagueConfiguraTransacao(),
			new DalbeTorListaTransacaoRede(),
			new DalbeTorCampoDataTransacaoOriginal(),
			new DalbeTorCampoTransacaoDocumentoNumero(),
			new BotaoReimpressaoProcessar()
		});
	}

	@Override
	protected void Inicializar(DalbeTorTransacaoComponenteManipular[] ao_component_list) throws IllegalStateException
	{
		// Registering before super.Inicializar makes this window io_wn_processar while the base
		// initialization runs in hidden mode.
		if (!DalbeTorClient.VISIBLE || io_transaction_manager.isTefOculto())
			io_transaction_manager.io_wn_processar = this;
		super.Inicializar(ao_component_list);
	}

	/**
	 * Reprint-specific processing button, whose isCollect returns true unconditionally.
	 */
	private static final class BotaoReimpressaoProcessar extends DalbeTorBotaoBaseProcessarGenerico
	{
		@Override
		protected void TransactionToServerSendAndReceive() throws Exception
		{
			DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
			// NAVIGATOR_LAST when in_nsu_original is null, NAVIGATOR_UNKNOWN otherwise. It is set
			// before super.TransactionToServerSendAndReceive() so the base send reads it.
			lo_transaction.in_navigation_action = lo_transaction.in_nsu_original == null ? DalbeTorWindowNavigator.NAVIGATOR_LAST : DalbeTorWindowNavigator.NAVIGATOR_UNKNOWN;
			// Also set before the base send, so that call sees it set.
			ib_transaction_wait = true;
			super.TransactionToServerSendAndReceive();
		}

		/**
		 * Empty override, so the base class's handling at this step does not run for reprints.
		 */
		@Override
		protected void TransactionReceivedVerify() throws Exception
		{
		}

		@Override
		public boolean isCollect()
		{
			return true;
		}
	}
}
