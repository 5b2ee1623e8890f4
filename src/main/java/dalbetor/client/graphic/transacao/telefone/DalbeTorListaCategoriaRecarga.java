/*
 * A selection list of recharge categories under the key transacao_telefone_categoria. It is
 * collected only once a recharge amount is present in ParametersGet() and the datastore check
 * allows it. The choice is written to the transaction's telephone data.
 */
package dalbetor.client.graphic.transacao.telefone;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

/**
 * Categoria da recarga, entre as das faixas de valor que contem o valor escolhido.
 */
@SuppressWarnings("serial")
public final class DalbeTorListaCategoriaRecarga extends DalbeTorListaBaseGenerica
{
	public DalbeTorListaCategoriaRecarga()
	{
		super("Categoria");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		try
		{
			// The category list is loaded from the datastore only when the field is collected;
			// otherwise null goes to the base. A lookup failure is rethrown here as a processing
			// error, while in isCollect the same kind of failure is only logged and turns
			// collection off.
			ColetaPadraoFazer("transacao_telefone_categoria", isCollect() ? io_transaction_manager.io_datastore.TransacaoTelefoneCategoriaRecargaCarregar() : null);
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		io_transaction_manager.TransactionGet().TransacaoTelefoneGet().is_telefone_categoria_recarga = as_dado;
	}

	@Override
	protected Object FixedValueGet()
	{
		return ParametersGet().TransacaoTelefoneGet().is_telefone_categoria_recarga;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			return ParametersGet().TransacaoTelefoneGet().in_telefone_valor_recarga != null
					&& io_transaction_manager.io_datastore.TransacaoTelefoneCategoriaRecargaColetaVerificar();
		}
		catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
		{
			LOGGER.error("coleta da categoria da recarga", ex);
			return false;
		}
	}
}
