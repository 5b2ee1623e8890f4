/*
 * Numeric field for the original transaction's document number, kept in in_nsu_original and also
 * returned as the fixed value; the datastore decides whether it is collected.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Número do documento (NSU) da transação original, para cancelar, confirmar ou reimprimir.
 */
public final class DalbeTorCampoTransacaoDocumentoNumero extends DalbeTorCampoBaseNumericoGenerico
{
	public DalbeTorCampoTransacaoDocumentoNumero()
	{
		super(117, 12, "Documento", "");
	}

	@Override
	protected void DadoSet(VeSInteger an_dado)
	{
		ParametersGet().in_nsu_original = an_dado;
	}

	@Override
	protected VeSInteger FixedValueGet()
	{
		return ParametersGet().in_nsu_original;
	}

	@Override
	public boolean isCollect()
	{
		return io_transaction_manager.io_datastore.TransacaoNSUColetaVerificar();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// The minimum of zero is set on every preparation and before ColetaPadraoFazer, so the
		// bound exists before any value arrives.
		ValorMinimoSet(VeSInteger.ZERO);
		ColetaPadraoFazer("transacao_nsu");
	}
}
