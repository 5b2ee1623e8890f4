/*
 * Serializable payment split in three levels. The top level holds seller, sale, payment and
 * transaction identifiers plus an array of SubVendedorSplitPagamento. Each of those holds its own
 * identifier, an amount and an array of ItemSubVendedorSplitPagamento with value, fee and fee
 * percentage. All values sit in private fields behind getters and setters.
 */
package dalbetor.structure.splitpagamento;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Divisao do pagamento entre subvendedores e seus itens.
 */
public class TransacaoSplitPagamento implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String is_identificador_vendedor, is_identificador_venda, is_identificador_pagamento, is_identificador_transacao;
	/**
	 * Arrays are stored and returned by reference, not copied. Changes made to an array after
	 * setSubVendedor or getSubVendedor show up in this object.
	 */
	private SubVendedorSplitPagamento[] io_sub_vendedor;

	public SubVendedorSplitPagamento[] getSubVendedor() { return io_sub_vendedor; }
	public void setSubVendedor(SubVendedorSplitPagamento[] ao_sub_vendedor) { io_sub_vendedor = ao_sub_vendedor; }
	public void setIdentificadorVendedor(String as_identificador) { is_identificador_vendedor = as_identificador; }
	public void setIdentificadorVenda(String as_identificador) { is_identificador_venda = as_identificador; }
	public String getIdentificadorPagamento() { return is_identificador_pagamento; }
	public String getIdentificadorTransacao() { return is_identificador_transacao; }

	public static class SubVendedorSplitPagamento implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String is_identificador_sub_vendedor;
		/**
		 * BigDecimal keeps its scale, so equals treats 10.0 and 10.00 as different values while
		 * compareTo treats them as equal.
		 */
		private BigDecimal in_valor_sub_vendedor;
		private ItemSubVendedorSplitPagamento[] io_item_sub_vendedor;

		public String getIdentificadorSubVendedor() { return is_identificador_sub_vendedor; }
		public void setIdentificadorSubVendedor(String as_identificador) { is_identificador_sub_vendedor = as_identificador; }
		public BigDecimal getValorSubVendedor() { return in_valor_sub_vendedor; }
		public void setValorSubVendedor(BigDecimal an_valor) { in_valor_sub_vendedor = an_valor; }
		public ItemSubVendedorSplitPagamento[] getItemSubVendedor() { return io_item_sub_vendedor; }
		public void setItemSubVendedor(ItemSubVendedorSplitPagamento[] ao_itens) { io_item_sub_vendedor = ao_itens; }

		public static class ItemSubVendedorSplitPagamento implements Serializable
		{
			private static final long serialVersionUID = 1L;

			private String is_identificador_item, is_descricao_item;
			/**
			 * Value, fee and fee percentage are independent: nothing here derives one from
			 * another, so callers must set each one.
			 */
			private BigDecimal in_valor_item, in_valor_taxa_item, in_porcentagem_taxa_item;

			public void setIdentificadorItem(String as_identificador) { is_identificador_item = as_identificador; }
			public String getDescricaoItem() { return is_descricao_item; }
			public void setDescricaoItem(String as_descricao) { is_descricao_item = as_descricao; }
			public BigDecimal getValorItem() { return in_valor_item; }
			public void setValorItem(BigDecimal an_valor) { in_valor_item = an_valor; }
			public void setValorTaxaItem(BigDecimal an_valor) { in_valor_taxa_item = an_valor; }
			public void setPorcentagemTaxaItem(BigDecimal an_porcentagem) { in_porcentagem_taxa_item = an_porcentagem; }
		}
	}
}
