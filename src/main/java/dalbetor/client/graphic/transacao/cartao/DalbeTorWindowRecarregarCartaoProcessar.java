package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValor;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoPagamento;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Recarga paga com cartao: a recarga de um cartao pre-pago e a recarga de celular paga com cartao.
 * O valor ja definido na transacao (o da recarga) e mantido pelo campo de valor.
 */
@SuppressWarnings("serial")
public final class DalbeTorWindowRecarregarCartaoProcessar extends DalbeTorWindowTransacaoCartaoProcessar
{
	public DalbeTorWindowRecarregarCartaoProcessar(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao ao_transaction) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		// The title depends on the original type. A phone recharge gives "Recarga de celular". A
		// null transaction or any other type gives "Recarga de cartão". Fields follow the list
		// order: network, card, product and payment come before expiry, code, value and the send
		// button.
		super(ao_transaction != null && DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(ao_transaction.is_tipo_original) ? "Recarga de celular" : "Recarga de cartão", new DalbeTorTransacaoComponenteManipular[] {
			new DalbeTorListaTransacaoRede(),
			new VSPagueCampoCartaoNumero(),
			new VSPagueConfiguraTransacao(),
			new DalbeTorListaTransacaoProduto(),
			new DalbeTorListaTransacaoPagamento(),
			new DalbeTorCampoCartaoValidade(),
			new DalbeTorCampoCartaoCodigoSeguranca(),
			new DalbeTorCampoTransacaoValor(),
			new DalbeTorBotaoCartaoProcessar()
		}, ao_transaction_manager, ao_transaction);
	}

	/**
	 * Na recarga de celular paga com cartao, com layout acima de 1, a transacao de pagamento e configurada no
	 * servidor antes da filtragem pelo tipo, como no pagamento de contas com cartao.
	 */
	@Override
	protected void Inicializar(DalbeTorTransacaoComponenteManipular[] ao_component_list) throws IllegalStateException
	{
		// Runs only for a phone recharge with a layout above 1. With layout 1, no server
		// configuration is made.
		if (io_parameters != null && DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(io_parameters.is_tipo_original)
				&& io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1)
		{
			try
			{
				// Called before the parent initialization, so the filtering sees the transaction
				// already configured by the server.
				io_transaction_manager.io_client_to_server.configuraTransacao();
			}
			catch (Exception ex)
			{
				// A server failure aborts building the window, with the original error kept as the
				// cause.
				throw new IllegalStateException(ex.getMessage(), ex);
			}
		}
		super.Inicializar(ao_component_list);
	}
}
