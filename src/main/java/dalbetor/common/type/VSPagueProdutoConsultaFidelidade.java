/*
 * Serializable holder for a loyalty product's code, type, description and value, exposed through
 * getters only.
 */
package dalbetor.common.type;

import java.io.Serializable;

import lib.type.VeSDecimal;

/**
 * Produto disponivel para resgate no programa de fidelidade.
 */
public class VSPagueProdutoConsultaFidelidade implements Serializable
{
	/**
	 * Fixed so that serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The class never assigns these, so the getters return null unless deserialization or
	 * reflection filled them.
	 */
	private String is_codigo_produto, is_tipo_produto, is_descricao_produto;
	private VeSDecimal in_valor;

	public String getCodigoProduto() { return is_codigo_produto; }
	public String getTipoProduto() { return is_tipo_produto; }
	public String getDescricaoProduto() { return is_descricao_produto; }
	public VeSDecimal getValor() { return in_valor; }
}
