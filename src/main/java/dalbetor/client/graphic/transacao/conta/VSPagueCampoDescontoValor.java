/*
 * Collects the account discount under the conta_valor_desconto key, prefilled from the account.
 * The field appears when the account has a discount or allows changing it. When change is allowed,
 * FixedValueGet returns null and the value is open for entry; otherwise the stored discount is
 * fixed. Each non-null entry recomputes the transaction total.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Desconto da conta: vem da consulta da conta e so e editado quando a conta permite (ib_desconto_alterar).
 */
@SuppressWarnings("serial")
public final class VSPagueCampoDescontoValor extends DalbeTorCampoBaseDinheiroGenerico
{
	private final DalbeTorTransacao.TransacaoConta io_conta;

	public VSPagueCampoDescontoValor(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(null, "Desconto");
		io_conta = ao_conta;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		if (io_conta.in_valor_desconto != null)
			setVeSDecimal(io_conta.in_valor_desconto);
		ColetaPadraoFazer("conta_valor_desconto");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		io_conta.in_valor_desconto = an_dado;
		if (an_dado != null)
			io_transaction_manager.TransactionGet().in_valor = io_conta.ValorTotalGet();
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return io_conta.ib_desconto_alterar ? null : io_conta.in_valor_desconto;
	}

	@Override
	public boolean isCollect()
	{
		// Example: an account with no discount but with change allowed still shows an empty field.
		return io_conta != null && (io_conta.in_valor_desconto != null || io_conta.ib_desconto_alterar);
	}
}
