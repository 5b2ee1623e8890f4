package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Lista do meio de pagamento (cartão, dinheiro, cheque...) aceito para a transação; a subclasse diz onde gravar e
 * quando coletar.
 */
public abstract class VSPagueListaPagamentoTipo extends DalbeTorListaBaseGenerica
{
	public VSPagueListaPagamentoTipo(int an_width, String as_name)
	{
		super(an_width, as_name);
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		Object[] lo_tipos;
		try
		{
			lo_tipos = io_transaction_manager.io_datastore.TransacaoPagamentoTipoValorGet();
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
		// Same collection key as DalbeTorListaTransacaoPagamento.
		ColetaPadraoFazer("transacao_pagamento", lo_tipos);
	}

	@Override
	protected Object FixedValueGet()
	{
		// No fixed value is supplied unless a subclass overrides this.
		return null;
	}
}
