/*
 * Number of days until the first installment, used when the window is hidden. The due date stored
 * in id_parcela_vencimento is the start of today plus that many days. Collection mirrors the
 * due-date list, and saving narrows the datastore search by the computed date.
 */
package dalbetor.client.graphic.transacao;

import lib.type.VBIDatetime;
import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Dias até o vencimento da 1ª parcela, informados pela automação; a data de vencimento é a de hoje mais os dias.
 * Com a janela visível, a data é escolhida em {@link DalbeTorListaTransacaoPrimeiraParcela}.
 */
public final class VSPagueCampoTransacaoPrimeiraParcelaDias extends DalbeTorCampoBaseNumericoGenerico
{
	private static final long DIA_MILISSEGUNDOS = 24L * 60 * 60 * 1000;

	public VSPagueCampoTransacaoPrimeiraParcelaDias()
	{
		super(30, 3, "Dias para a 1ª parcela", "");
	}

	@Override
	protected void DadoSet(VeSInteger an_dado)
	{
		// Due date = today's DateGet() time + days × 86,400,000 ms. For example, 30 days gives the
		// start of today plus 2,592,000,000 ms. Null clears the date.
		ParametersGet().id_parcela_vencimento = an_dado == null ? null
				: new VBIDatetime[] { new VBIDatetime(new VBIDatetime().DateGet().getDate().getTime() + an_dado.longValue() * DIA_MILISSEGUNDOS) };
	}

	@Override
	protected VeSInteger FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			// The !VISIBLE test keeps this field from being asked for alongside the due-date list,
			// and a date that is already set skips collection.
			return !DalbeTorClient.VISIBLE && ParametersGet().id_parcela_vencimento == null && io_transaction_manager.io_datastore.TransacaoDiasPrimeiraParcelaColetaVerificar();
		}
		catch (Exception ex)
		{
			LOGGER.warn("falha ao verificar a coleta dos dias da 1ª parcela", ex);
			return false;
		}
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		// A minimum of one day puts the earliest due date at the start of tomorrow.
		ValorMinimoSet(VeSInteger.ONE);
		ColetaPadraoFazer("transacao_parcela_vencimento");
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			// Runs after super.DadoGravar(), so the filter sees the date computed from the days,
			// or null.
			io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaFiltrar(ParametersGet().id_parcela_vencimento == null ? null : ParametersGet().id_parcela_vencimento[0]);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
