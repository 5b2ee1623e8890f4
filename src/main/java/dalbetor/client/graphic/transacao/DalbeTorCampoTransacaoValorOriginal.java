package dalbetor.client.graphic.transacao;

import lib.type.VeSDecimal;

import dalbetor.client.graphic.DalbeTorCampoBaseDinheiroGenerico;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Valor da transação original, para localizá-la no cancelamento ou na confirmação.
 */
public final class DalbeTorCampoTransacaoValorOriginal extends DalbeTorCampoBaseDinheiroGenerico
{
	public DalbeTorCampoTransacaoValorOriginal()
	{
		super(null, "Valor original");
	}

	@Override
	protected void DadoSet(VeSDecimal an_dado)
	{
		ParametersGet().in_valor_original = an_dado;
	}

	@Override
	protected VeSDecimal FixedValueGet()
	{
		return ParametersGet().in_valor_original;
	}

	/**
	 * No cancelamento e na confirmação, com a data, o documento e o valor, a transação original é consultada no servidor; sem
	 * ela, o problema fica na transação e o número do cartão é pedido para nova consulta.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		// Returns unless the type is administration cancel or card confirm and the log lookup is
		// enabled; && binds before ||.
		if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(ParametersGet().is_tipo) && !DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONFIRMAR.equals(ParametersGet().is_tipo)
				|| !io_transaction_manager.io_datastore.TransacaoConsultaLogVerificar())
			return;
		try
		{
			// The log filter is switched on before the lookup runs.
			io_transaction_manager.io_datastore.TransacaoConsultaLogFiltrar(true);
			io_transaction_manager.TransactionLogConsult();
			// Only layouts above 1 reconfigure the transaction after the lookup.
			if (io_transaction_manager.DatastoreGet().ConfiguracaoDataGet().getLayout() > 1)
				io_transaction_manager.io_client_to_server.configuraTransacao();
		}
		catch (Exception ex)
		{
			// A lookup failure is kept in io_problem instead of being thrown, so the value is
			// still saved.
			LOGGER.info("transação original não encontrada: {}", ex.getMessage());
			ParametersGet().io_problem = ex;
		}
	}

	@Override
	public boolean isCollect()
	{
		return io_transaction_manager.io_datastore.TransacaoValorOriginalColetaVerificar();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// Same 0.01 minimum and collection key as the transaction value.
		ValorMinimoSet(new VeSDecimal("0.01"));
		ColetaPadraoFazer("transacao_valor");
	}
}
