/*
 * Text field for the employee code of a loyalty transaction. The typed value is written into the
 * loyalty part of the manager's current transaction. A preset value is read from the same part of
 * the parameters. A datastore flag decides whether the field is asked at all.
 */
package dalbetor.client.graphic.transacao.fidelidade;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Codigo do funcionario que atende a transacao de fidelidade, quando a plataforma promocional o
 * pede.
 */
@SuppressWarnings("serial")
public final class V$PagueCampoFidelidadeCodigoFuncionario extends DalbeTorCampoBaseTextoGenerico
{
	public V$PagueCampoFidelidadeCodigoFuncionario()
	{
		super(70, 1, 8, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Código do funcionário");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_fidelidade_codigo_funcionario");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoFidelidadeGet().is_codigo_funcionario = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoFidelidadeGet().is_codigo_funcionario;
	}

	@Override
	public boolean isCollect()
	{
		// Only the datastore flag decides collection; the transaction type plays no part here.
		return io_transaction_manager.io_datastore.isColetaCartaoFidelidadeCodigoFuncionario();
	}
}
