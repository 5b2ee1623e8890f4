package dalbetor.client.graphic.transacao.cartao.splitpagamento;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento.SubVendedorSplitPagamento;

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
		if (isCollect()) SubVendedorAtual().setIdentificadorSubVendedor(as_dado);
	}

	@Override
	protected String FixedValueGet()
	{
		return isCollect() ? SubVendedorAtual().getIdentificadorSubVendedor() : null;
	}

	@Override
	public boolean isCollect()
	{
		return ParametersGet().isColetarDadosSplitPagamento() && ParametersGet().getTransacaoSplitPagamento() != null;
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		ColetaPadraoFazer(null);
	}

	/**
	 * O subvendedor em coleta: o último da lista.
	 */
	private SubVendedorSplitPagamento SubVendedorAtual()
	{
		SubVendedorSplitPagamento[] lo_sub_vendedor = ParametersGet().getTransacaoSplitPagamento().getSubVendedor();
		return lo_sub_vendedor[lo_sub_vendedor.length - 1];
	}
}
