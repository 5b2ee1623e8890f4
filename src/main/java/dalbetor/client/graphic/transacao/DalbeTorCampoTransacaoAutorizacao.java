/*
 * Stores the typed code in is_autorizacao, which is also returned as the fixed value, and asks the
 * datastore whether the code must be collected.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Código de autorização da pré-autorização a capturar ou cancelar.
 */
public final class DalbeTorCampoTransacaoAutorizacao extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTransacaoAutorizacao()
	{
		super(117, 1, 12, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Autorização");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().is_autorizacao = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().is_autorizacao;
	}

	@Override
	public boolean isCollect()
	{
		// Any failure of the datastore check is logged and read as not collected, so preparation
		// continues as for a field that is not collected instead of failing.
		try
		{
			return io_transaction_manager.io_datastore.TransacaoPreAutorizacaoCodigoColetaVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta da autorização", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_autorizacao");
	}
}
