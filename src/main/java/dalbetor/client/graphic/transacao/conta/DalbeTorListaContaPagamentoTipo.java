package dalbetor.client.graphic.transacao.conta;

import dalbetor.client.graphic.transacao.VSPagueListaPagamentoTipo;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * 
 * List to select type of payment of the account.
 * 
 */
public class DalbeTorListaContaPagamentoTipo extends VSPagueListaPagamentoTipo
{
	private final DalbeTorTransacao.TransacaoConta io_conta;

	/**
	 * Constructor of the class.
	 * 
	 * @param ao_conta
	 *            conta do TEF
	 */
	public DalbeTorListaContaPagamentoTipo(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		// Builds the list with the label "Pagamento com" and the number 130 handed to the parent
		// list.
		super(130, "Pagamento com");

		this.io_conta = ao_conta;
	}

	@Override
	/**
	 * Carrega o valor aceito no dado local.
	 * 
	 * @param as_valor_pagamento_tipo
	 *            tipo de pagamentoo a setar
	 */
	protected void DadoSet(String as_valor_pagamento_tipo)
	{
		if ( as_valor_pagamento_tipo != null)
		{
			io_conta.is_valor_pagamento_tipo = as_valor_pagamento_tipo;
		}
	}

	@Override
	public boolean isCollect()
	{
		// If the datastore lookup fails, the list stays empty and the field is skipped.
		Object[] listaPagamento =  new Object[0];
		
		try
		{
			listaPagamento = io_transaction_manager.DatastoreGet().TransacaoPagamentoTipoValorGet();
		}
		catch ( DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException e ) { }
		// Collects only when there is a current transaction with a last account entry and at least
		// one payment type exists.
		if ( io_transaction_manager.TransactionGet() != null
				&& io_transaction_manager.TransactionGet().TransacaoContaUltimoGet() != null && listaPagamento.length > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
