/*
 * Collects the account's mora amount under conta_valor_mora, prefilled when the account already
 * has one. It is shown when a value exists or ib_mora_alterar allows editing, and only that flag
 * turns the fixed value off. Non-null entries are written to the account and recompute the
 * transaction total.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Mora da conta: vem da consulta da conta e so e editada quando a conta permite (ib_mora_alterar).
 */
@SuppressWarnings("serial")
public final class VSPagueCampoMoraValor extends DalbeTorCampoBaseDinheiroGenerico
{
	private final DalbeTorTransacao.TransacaoConta io_conta;

	public VSPagueCampoMoraValor(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(null, "Mora");
		io_conta = ao_conta;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		if (io_conta.in_valor_mora != null)
			setVeSDecimal(io_conta.in_valor_mora);
		ColetaPadraoFazer("conta_valor_mora");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		io_conta.in_valor_mora = an_dado;
		if (an_dado != null)
			io_transaction_manager.TransactionGet().in_valor = io_conta.ValorTotalGet();
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return io_conta.ib_mora_alterar ? null : io_conta.in_valor_mora;
	}

	@Override
	public boolean isCollect()
	{
		// A null mora with editing not allowed hides the field entirely.
		return io_conta != null && (io_conta.in_valor_mora != null || io_conta.ib_mora_alterar);
	}
}
