package dalbetor.client.graphic.transacao.telefone;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Numero do telefone da recarga, sem o DDD, com o tamanho que a configuracao da operadora pede.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoTelefone extends DalbeTorCampoBaseTextoGenerico
{
	public DalbeTorCampoTelefone()
	{
		super(117, 8, 9, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "Telefone");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		try
		{
			int ln_tamanho = io_transaction_manager.io_datastore.TransacaoTelefoneTamanhoNumeroColetar();
			if (ln_tamanho > 0)
				MinimoColunasSet(ln_tamanho);
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
		ColetaPadraoFazer("transacao_telefone_numero");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoTelefoneGet().is_telefone_numero = as_dado;
	}

	@Override
	protected String FixedValueGet()
	{
		return ParametersGet().TransacaoTelefoneGet().is_telefone_numero;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return io_transaction_manager.io_datastore.TransacaoTelefoneNumeroColetaVerificar();
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			LOGGER.error("coleta do telefone", ex);
			return false;
		}
	}
}
