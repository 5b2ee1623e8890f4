/*
 * Shows the account's deduction and keeps the transaction total in step with it. It is collected
 * only when the account carries a deduction, and FixedValueGet then returns that non-null value,
 * so the shown amount stays as received. The standard collection gets no configuration key.
 */
package dalbetor.client.graphic.transacao.conta;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Deducao da conta, informada pela consulta da conta; so e mostrada.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoContaValorDeducao extends DalbeTorCampoBaseDinheiroGenerico
{
	private final DalbeTorTransacao.TransacaoConta io_conta;

	public VSPagueCampoContaValorDeducao(DalbeTorTransacao.TransacaoConta ao_conta)
	{
		super(null, "Dedução");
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
		io_conta.in_valor_deducao = an_dado;
		// Only a non-null value recomputes the transaction total from ValorTotalGet.
		if (an_dado != null)
			io_transaction_manager.TransactionGet().in_valor = io_conta.ValorTotalGet();
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return io_conta.in_valor_deducao;
	}

	@Override
	public boolean isCollect()
	{
		return io_conta != null && io_conta.in_valor_deducao != null;
	}
}
