/*
 * Date input for a post-dated payment, kept in the shared transaction parameters as id_pre_datado.
 * Before collection it loads the allowed minimum and maximum dates from the datastore. After
 * saving, it narrows the datastore search to configurations that accept the date.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VBIDatetime;

import dalbetor.client.graphic.DalbeTorCampoBaseDataGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Data do pagamento pré-datado, entre as datas mínima e máxima configuradas.
 */
public final class DalbeTorCampoTransacaoPredatadoData extends DalbeTorCampoBaseDataGenerico
{
	public DalbeTorCampoTransacaoPredatadoData(String as_name)
	{
		super(69, "dd/MM/yy", as_name);
	}

	public DalbeTorCampoTransacaoPredatadoData()
	{
		this("Data pré-datado");
	}

	@Override
	protected void DadoSet(VBIDatetime ad_dado)
	{
		// DadoSet and FixedValueGet write and read the same field, so a date set here is what
		// FixedValueGet later returns.
		ParametersGet().id_pre_datado = ad_dado;
	}

	@Override
	protected VBIDatetime FixedValueGet()
	{
		return ParametersGet().id_pre_datado;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			// A failing check is logged and counts as "do not collect", so the transaction is not
			// stopped.
			return io_transaction_manager.io_datastore.TransacaoPredatadoDataColetaVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta da data pré-datada", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		DataMinimaSet(io_transaction_manager.io_datastore.TransacaoPredatadoDataMinimaGet());
		DataMaximaSet(io_transaction_manager.io_datastore.TransacaoPredatadoDataMaximaGet());
		ColetaPadraoFazer("transacao_vencimento");
	}

	/**
	 * Grava a data e deixa na pesquisa só as configurações que a aceitam.
	 */
	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			// This filter runs after super.DadoGravar(), so it reads whatever date that call has
			// left in id_pre_datado. Any failure is rethrown as DalbeTorProcessamentoException.
			io_transaction_manager.io_datastore.TransacaoPredatadoDataFiltrar(ParametersGet().id_pre_datado);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
