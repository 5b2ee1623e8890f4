package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Forma de pagamento (à vista, parcelado, pré-datado...) entre as disponíveis para o cartão e a rede.
 */
public final class DalbeTorListaTransacaoPagamento extends DalbeTorListaBaseGenerica
{
	public DalbeTorListaTransacaoPagamento()
	{
		super("Forma de Pagamento");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_pagamento = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().is_pagamento;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		Object[] lo_formas;
		try
		{
			lo_formas = io_transaction_manager.io_datastore.TransacaoPagamentoFormaDisponivelGet();
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
		// Same collection key as VSPagueListaPagamentoTipo.
		ColetaPadraoFazer("transacao_pagamento", lo_formas);
	}

	/**
	 * Grava a forma escolhida como a pesquisa a normaliza e deixa só as configurações que a aceitam.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		// Does not call super.DadoGravar; with no selection, is_pagamento keeps its previous
		// value.
		Object lo_selecionado = io_lt_list.getSelectedValue();
		if (lo_selecionado == null) return;
		try
		{
			Object lo_forma = io_transaction_manager.io_datastore.TransacaoPagamentoFormaFiltrar(lo_selecionado);
			// When the filter returns null, the selected item's text is stored instead.
			DadoSet((lo_forma != null ? lo_forma : lo_selecionado).toString());
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
