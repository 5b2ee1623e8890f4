/*
 * List of allowed first-installment due dates, one entry per day between the datastore's minimum
 * and maximum. It is collected only when the window is visible and no due date is set yet. The
 * chosen string is parsed back into id_parcela_vencimento, and the datastore search is narrowed by
 * that date.
 */
package dalbetor.client.graphic.transacao;

import java.util.ArrayList;
import java.util.List;

import lib.type.VBIDatetime;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Vencimento da 1ª parcela escolhido entre as datas permitidas, quando a configuração pede os dias até a 1ª parcela
 * e a janela está visível (oculta, os dias vêm de {@link VSPagueCampoTransacaoPrimeiraParcelaDias}).
 */
public final class DalbeTorListaTransacaoPrimeiraParcela extends DalbeTorListaBaseGenerica
{
	/**
	 * The same pattern formats the list entries and parses the chosen one, so both uses must stay
	 * in step.
	 */
	private static final String FORMATO = "dd/MM/yyyy";
	/**
	 * One day is 86,400,000 ms; the date loop steps by this amount.
	 */
	private static final long DIA_MILISSEGUNDOS = 24L * 60 * 60 * 1000;

	public DalbeTorListaTransacaoPrimeiraParcela()
	{
		super(150, "Vencimento da 1ª parcela");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		ParametersGet().id_parcela_vencimento = as_dado == null ? null : new VBIDatetime[] { new VBIDatetime(as_dado, FORMATO) };
	}

	@Override
	protected Object FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		try
		{
			// Requiring VISIBLE makes this the inverse of the day-count field, which requires
			// !VISIBLE, so both are never asked for together.
			return DalbeTorClient.VISIBLE && ParametersGet().id_parcela_vencimento == null && io_transaction_manager.io_datastore.TransacaoDiasPrimeiraParcelaColetaVerificar();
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
		List<String> lo_datas = new ArrayList<String>();
		VBIDatetime ld_minima = io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaDataMinimaGet();
		VBIDatetime ld_maxima = io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaDataMaximaGet();
		// If either bound is null, the list stays empty. Otherwise the loop starts at the
		// minimum's DateGet() time. For example, bounds at the start of the 10th and the 12th give
		// three entries: the 10th, 11th and 12th.
		if (ld_minima != null && ld_maxima != null)
			for (long ln_data = ld_minima.DateGet().getDate().getTime(); ln_data <= ld_maxima.getDate().getTime(); ln_data += DIA_MILISSEGUNDOS)
				lo_datas.add(new VBIDatetime(ln_data).toString(FORMATO));
		// The options are filled in before super.PreConsistenciaFazer(), so the base step sees the
		// full list.
		io_lt_list.setListData(lo_datas.toArray());
		super.PreConsistenciaFazer();
	}

	@Override
	public void DadoGravar() throws DalbeTorProcessamentoException
	{
		super.DadoGravar();
		try
		{
			// Sends element 0 of the stored array, or null when no date was chosen.
			io_transaction_manager.io_datastore.TransacaoPrimeiraParcelaFiltrar(ParametersGet().id_parcela_vencimento == null ? null : ParametersGet().id_parcela_vencimento[0]);
		}
		catch (Exception ex)
		{
			throw new DalbeTorProcessamentoException(ex);
		}
	}
}
