/*
 * A payment-type list for phone recharges that stores the chosen type in the transaction's
 * telephone data and reads a preset type from ParametersGet(). It is collected only for the
 * recharge transaction type, only when telephone data exists, and only when the datastore returns
 * at least one payment type.
 */
package dalbetor.client.graphic.transacao.telefone;

import dalbetor.client.graphic.transacao.VSPagueListaPagamentoTipo;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Meio de pagamento da recarga de celular (cartao ou dinheiro); so na recarga, nao na consulta.
 */
@SuppressWarnings("serial")
public final class DalbeTorListaTelefonePagamentoTipo extends VSPagueListaPagamentoTipo
{
	public DalbeTorListaTelefonePagamentoTipo()
	{
		super(130, "Pagamento com");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		// A null selection leaves any earlier type in place.
		if (as_dado != null)
			io_transaction_manager.TransactionGet().TransacaoTelefoneGet().is_telefone_pagamento_tipo = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().TransacaoTelefoneGet().is_telefone_pagamento_tipo;
	}

	@Override
	public boolean isCollect()
	{
		if (!DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR.equals(ParametersGet().is_tipo) || ParametersGet().TransacaoTelefoneGet() == null)
			return false;
		try
		{
			return io_transaction_manager.io_datastore.TransacaoPagamentoTipoValorGet().length > 0;
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			return false;
		}
	}
}
