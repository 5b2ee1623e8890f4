/*
 * Builds the bill-generation window. A new account is added to the managed transaction and handed
 * to the payer document, amount and due-date fields, so all three write to that same account. The
 * configuration, network and product components come first, and the generic account button closes
 * the sequence. When the client is not visible, the window registers itself as the manager's
 * processing window right after construction.
 */
package dalbetor.client.graphic.transacao.conta.boleto;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.conta.DalbeTorBotaoContaBaseGenerico;
import dalbetor.client.graphic.transacao.conta.DalbeTorCampoContaValor;
import dalbetor.client.graphic.transacao.conta.DalbeTorCampoContaVencimento;
import dalbetor.client.graphic.transacao.conta.DalbeTorListaContaRede;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Geracao de boleto: pagador, valor e vencimento de uma nova conta; o botao de contas envia o
 * pedido e apresenta o boleto gerado em VSPagueWindowBoletoVisualizar.
 */
@SuppressWarnings("serial")
public final class VSPagueWindowBoletoGerarProcessar extends DalbeTorWindowTransacaoProcessar
{
	public VSPagueWindowBoletoGerarProcessar(DalbeTorClientTransactionManager ao_transaction_manager) throws DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException
	{
		// The account is created inside the this(...) argument, because no statement may run
		// before the constructor call.
		this(ao_transaction_manager, ao_transaction_manager.TransactionGet().TransacaoContaAdd());
	}

	private VSPagueWindowBoletoGerarProcessar(DalbeTorClientTransactionManager ao_transaction_manager, DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super("Geração de Boleto", 600, 50, 180, 10, ao_transaction_manager, null, new DalbeTorTransacaoComponenteManipular[] {
			new VSPagueConfiguraTransacao(),
			new DalbeTorListaContaRede(),
			new DalbeTorListaTransacaoProduto(),
			new VSPagueCampoBoletoCpfCnpj(ao_conta),
			new DalbeTorCampoContaValor(ao_conta),
			new DalbeTorCampoContaVencimento(ao_conta),
			new DalbeTorBotaoContaBaseGenerico()
		});
		// Unlike the cheque and cash windows, this check ignores isTefOculto.
		if (!DalbeTorClient.VISIBLE)
			io_transaction_manager.io_wn_processar = this;
	}
}
