/*
 * Collects the subseller identifier into the object returned by
 * VSPagueSplitPagamentoColeta.SubVendedorAtual, only when Coletar allows. The same object also
 * receives the subseller's value from the value field, and an identifier already stored is offered
 * back as the fixed value.
 */
package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;

/**
 * Identificador do subvendedor em coleta, na transação com pagamento split.
 */
@SuppressWarnings("serial")
public final class VSPagueCampoIdentificadorSubVendedorSplitPagamento extends DalbeTorCampoBaseTextoGenerico
{
	public VSPagueCampoIdentificadorSubVendedorSplitPagamento()
	{
		super(150, 1, 40, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "Identificador do subvendedor");
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		if (isCollect()) VSPagueSplitPagamentoColeta.SubVendedorAtual(ParametersGet()).setIdentificadorSubVendedor(as_dado);
	}

	@Override
	protected String FixedValueGet()
	{
		// Reading the stored identifier lets a subseller entered earlier show again instead of an
		// empty field.
		return isCollect() ? VSPagueSplitPagamentoColeta.SubVendedorAtual(ParametersGet()).getIdentificadorSubVendedor() : null;
	}

	@Override
	public boolean isCollect()
	{
		return VSPagueSplitPagamentoColeta.Coletar(ParametersGet());
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}
}
