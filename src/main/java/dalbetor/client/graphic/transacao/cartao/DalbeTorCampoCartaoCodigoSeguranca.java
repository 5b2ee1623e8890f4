/*
 * Collects the card security code into the card part of the transaction. It is collected only when
 * that part exists and the datastore reports the code as needed. The value is logged masked, and
 * collection runs under the name transacao_cartao_codigo_seguranca.
 */
package dalbetor.client.graphic.transacao.cartao;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Código de segurança (CVV2) impresso no cartão, de 3 ou 4 dígitos, quando a rede o pede.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoCartaoCodigoSeguranca extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoCartaoCodigoSeguranca()
	{
		super(45, 3, 4, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Código de segurança");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().TransacaoCartaoGet().is_cvv2 = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoCartaoGet() != null ? ParametersGet().TransacaoCartaoGet().is_cvv2 : null;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			// If the check throws, a warning is logged and the field is skipped, so the
			// transaction goes on without it.
			return ParametersGet().TransacaoCartaoGet() != null && io_transaction_manager.io_datastore.CodigoSegurancaNecessidadeVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta do código de segurança", ex);
			return false;
		}
	}

	/** O código vai ao log mascarado. */
	@Override
	public String getCollectValue()
	{
		// Every character becomes an asterisk, so 123 is logged as *** and only the length shows.
		return getText().replaceAll(".", "*");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer("transacao_cartao_codigo_seguranca");
	}
}
