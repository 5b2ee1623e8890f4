/*
 * Shows the quantity available for redemption, offered as the fixed value from the promotion
 * object and written back there. The field takes part only while that total exists, so it is
 * skipped until both the promotion object and its total are set.
 */
package dalbetor.client.graphic.transacao.cartao.promocao;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseNumericoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Quantidade disponível para resgate na promoção, devolvida pela consulta; mostrada sem edição.
 */
@SuppressWarnings("serial")
public final class DalbeTorCampoResgateTotalQuantidade extends DalbeTorCampoBaseNumericoGenerico
{
	public DalbeTorCampoResgateTotalQuantidade()
	{
		super(50, 6, "Quantidade disponível", "");
	}

	@Override
	protected void DadoSet(VeSInteger an_dado)
	{
		// This is guarded because the promotion object may not exist yet when the value is stored.
		if (ParametersGet().io_promocao != null) ParametersGet().io_promocao.in_quantidade_total = an_dado;
	}

	@Override
	protected VeSInteger FixedValueGet()
	{
		return ParametersGet().io_promocao != null ? ParametersGet().io_promocao.in_quantidade_total : null;
	}

	@Override
	public boolean isCollect()
	{
		// Collection depends on the fixed value, so the field appears only once a total is
		// present.
		return FixedValueGet() != null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}
}
