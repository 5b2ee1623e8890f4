/*
 * Shows the account's surcharge and feeds it into the transaction total. The field is collected
 * only when the account has a surcharge, and FixedValueGet then returns that same non-null value
 * as fixed. No configuration key is passed to the standard collection.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Acrescimo da conta, informado pela consulta da conta; so e mostrado.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoContaValorAcrecimo extends DalbeTorCampoBaseDinheiroGenerico
{
	private final DalbeTorTransacao.TransacaoConta io_conta;

	public VSPagueCampoContaValorAcrecimo(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(null, "Acréscimo");
		io_conta = ao_conta;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		// A null value is stored, but only a non-null one recomputes the transaction total.
		io_conta.in_valor_acrecimo = an_dado;
		if (an_dado != null)
			io_transaction_manager.TransactionGet().in_valor = io_conta.ValorTotalGet();
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return io_conta.in_valor_acrecimo;
	}

	@Override
	public boolean isCollect()
	{
		return io_conta != null && io_conta.in_valor_acrecimo != null;
	}
}
