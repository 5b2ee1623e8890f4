/*
 * Transaction amount input stored in in_valor, with a fixed lower limit; the datastore decides
 * whether it is collected.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor da transação; precisa ser maior que zero.
 */
public final class DalbeTorCampoTransacaoValor extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTransacaoValor(String as_name)
	{
		super(null, as_name);
	}

	public DalbeTorCampoTransacaoValor()
	{
		this("Valor");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		ParametersGet().in_valor = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().in_valor;
	}

	@Override
	public boolean isCollect()
	{
		return io_transaction_manager.io_datastore.TransacaoValorColetaVerificar();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// Sets the lower limit at 0.01, the smallest two-decimal amount above zero, so zero is
		// below the limit.
		ValorMinimoSet(new VeSDecimal("0.01"));
		ColetaPadraoFazer("transacao_valor");
	}
}
