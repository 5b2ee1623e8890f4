package dalbetor.client.graphic.transacao.cartao.produto;

import java.util.ArrayList;
import java.util.List;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

/**
 * Produto (grupo) vendido com cartão de frota, entre os produtos do ramo de atividade escolhido; cada produto da
 * venda é um item da transação.
 */
@SuppressWarnings("serial")
public final class VSPagueListaProdutoPrincipal extends DalbeTorListaBaseGenerica
{
	/**
	 * Separates the group code from the description in the options. DadoSet cuts at it to get the
	 * code back.
	 */
	private static final String SEPARADOR = " - ";

	public VSPagueListaProdutoPrincipal()
	{
		super(250, "Produto");
	}

	/**
	 * Os produtos e serviços configurados na rede da transação (nenhum quando a rede não os tem).
	 */
	static DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico[] ProdutoServicoGet(DalbeTorClientTransactionManager ao_manager)
	{
		DalbeTorValorLojaRedeConfiguracao lo_rede = ao_manager.io_datastore.ValorLojaRedeConfiguracaoGet();
		// Returns an empty array instead of null, so callers can loop without checks.
		return lo_rede == null || lo_rede.io_produto == null || lo_rede.io_produto.io_produto_servico == null
				? new DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico[0] : lo_rede.io_produto.io_produto_servico;
	}

	/**
	 * O produto em coleta: o último da transação, criado quando ainda não há produtos.
	 */
	static DalbeTorTransacao.Produto ProdutoAtual(DalbeTorTransacao ao_transacao)
	{
		// This call changes the transaction: a null or empty list becomes one new product. Every
		// product field writes through here, so the item being filled is always the last.
		if (ao_transacao.io_produtos == null || ao_transacao.io_produtos.length == 0)
			ao_transacao.io_produtos = new DalbeTorTransacao.Produto[] { new DalbeTorTransacao.Produto() };
		return ao_transacao.io_produtos[ao_transacao.io_produtos.length - 1];
	}

	/**
	 * O grupo configurado do produto em coleta, ou null.
	 */
	static DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico GrupoAtual(DalbeTorClientTransactionManager ao_manager)
	{
		// Calling ProdutoAtual may create the first product as a side effect.
		VeSInteger ln_grupo = ProdutoAtual(ao_manager.TransactionGet()).in_codigo_grupo;
		for (DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico lo_servico : ProdutoServicoGet(ao_manager))
			if (ln_grupo != null && ln_grupo.equals(lo_servico.in_codigo_grupo)) return lo_servico;
		return null;
	}

	@Override
	protected void DadoSet(String as_dado)
	{
		DalbeTorTransacao.Produto lo_produto = ProdutoAtual(ParametersGet());
		// Only the text before the first " - " is kept. Example: "12 - Diesel" gives 12. Text
		// without the separator is parsed whole.
		lo_produto.in_codigo_grupo = as_dado == null ? null : new VeSInteger(as_dado.substring(0, as_dado.indexOf(SEPARADOR) < 0 ? as_dado.length() : as_dado.indexOf(SEPARADOR)).trim());
		// The item code starts as the group code. VSPagueListaProdutoSecundario overwrites it when
		// a subproduct is chosen.
		lo_produto.in_codigo = lo_produto.in_codigo_grupo;
	}

	@Override
	protected Object FixedValueGet()
	{
		return null;
	}

	@Override
	public boolean isCollect()
	{
		return ParametersGet().io_transacao_ticket_car != null && super.isCollect();
	}

	@Override
	public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
	{
		List<String> lo_produtos = new ArrayList<String>();
		for (DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico lo_servico : ProdutoServicoGet(io_transaction_manager))
			if (lo_servico.in_codigo_grupo != null && (ParametersGet().CodigoRamoAtividade() == null || ParametersGet().CodigoRamoAtividade().equals(lo_servico.is_ramo_atividade)))
				lo_produtos.add(lo_servico.in_codigo_grupo + SEPARADOR + lo_servico.is_descricao_grupo);
		ColetaPadraoFazer(null, lo_produtos.toArray());
	}
}
