/*
 * Numeric field for the document number of the points transaction being reversed. It is always
 * asked, and its value goes into the original NSU of the current transaction.
 */
package dalbetor.client.graphic.transacao.fidelidade.pontos.estornar;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Numero do documento (NSU) da transacao de pontos a estornar.
 */
@SuppressWarnings("serial")
public final class V$PagueCampoFidelidadeDocumentoNumero extends DalbeTorCampoBaseNumericoGenerico
{
	public V$PagueCampoFidelidadeDocumentoNumero()
	{
		super(117, 12, "Documento", "");
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// A minimum of one is set before the standard collection runs.
		ValorMinimoSet(VeSInteger.ONE);
		ColetaPadraoFazer("transacao_nsu");
	}

	@Override
	protected void DadoSet(VeSInteger an_dado)
	{
		io_transaction_manager.TransactionGet().in_nsu_original = an_dado;
	}

	@Override
	protected VeSInteger FixedValueGet()
	{
		return ParametersGet().in_nsu_original;
	}

	@Override
	public boolean isCollect()
	{
		return true;
	}
}
