/*
 * Collects the account's fine under conta_valor_multa, starting from any fine already on the
 * account. The field is shown when a fine exists or ib_multa_alterar is set. With that flag the
 * value is open for entry; without it the stored fine is fixed. A non-null entry replaces the
 * account's fine and refreshes the transaction total from ValorTotalGet.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Multa da conta: vem da consulta da conta e so e editada quando a conta permite (ib_multa_alterar).
 */
@SuppressWarnings("serial")
public final class VSPagueCampoMultaValor extends DalbeTorCampoBaseDinheiroGenerico
{
	private final DalbeTorTransacao.TransacaoConta io_conta;

	public VSPagueCampoMultaValor(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(null, "Multa");
		io_conta = ao_conta;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		if (io_conta.in_valor_multa != null)
			setVeSDecimal(io_conta.in_valor_multa);
		ColetaPadraoFazer("conta_valor_multa");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		io_conta.in_valor_multa = an_dado;
		if (an_dado != null)
			io_transaction_manager.TransactionGet().in_valor = io_conta.ValorTotalGet();
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		// Example: a fine of 10.00 with the flag false is returned here and stays fixed.
		return io_conta.ib_multa_alterar ? null : io_conta.in_valor_multa;
	}

	@Override
	public boolean isCollect()
	{
		return io_conta != null && (io_conta.in_valor_multa != null || io_conta.ib_multa_alterar);
	}
}
