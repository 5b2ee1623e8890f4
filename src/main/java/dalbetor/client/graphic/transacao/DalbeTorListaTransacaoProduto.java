/*
 * List choice of the network product, stored in is_transacao_produto. The options come from the
 * datastore for the current PIN pad. After a product is saved, the datastore search is narrowed
 * first by product bits, then by transaction type and product.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Produto da rede para a transação, entre os produtos que o cartão e a configuração permitem.
 */
public final class DalbeTorListaTransacaoProduto extends DalbeTorListaBaseGenerica
{
	public DalbeTorListaTransacaoProduto()
	{
		super("Produto");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_transacao_produto = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().is_transacao_produto;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		Object[] lo_produtos;
		try
		{
			lo_produtos = io_transaction_manager.io_datastore.ProdutoDisponivelGet(io_transaction_manager.io_client.PinpadGet());
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
		// A null product list is replaced by an empty array before collection.
		ColetaPadraoFazer("transacao_produto", lo_produtos != null ? lo_produtos : new Object[0]);
	}

	/**
	 * Grava o produto e deixa na pesquisa só as configurações dele.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		// When no product is chosen, no filter is applied.
		if (ParametersGet().is_transacao_produto == null) return;
		try
		{
			// The bits filter runs before the type filter, which takes both is_tipo and the chosen
			// product.
			io_transaction_manager.io_datastore.TransacaoProdutoBitsFiltrar(true);
			io_transaction_manager.io_datastore.TransacaoTipoFiltrar(ParametersGet().is_tipo, ParametersGet().is_transacao_produto);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
