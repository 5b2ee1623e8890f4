/*
 * Parameters of one network for a BIN range in one store: accepted payments, installment limits,
 * card entry and verification options, amount limits, periods and phone top-up values. The
 * constructor fills the object from XML through DalbeTorXml.Ler, and XmlGet writes it back through
 * DalbeTorXml.Escrever. Both work by reflection, so each XML child element carries a field's exact
 * name. Every field is a reference type, so anything missing from the XML stays null.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.type.VBIPeriod;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.xml.VBIXmlException;

/**
 * Parametros de uma rede para uma faixa de cartoes (BIN) na loja: pagamentos, parcelamento,
 * limites, coleta de dados e recarga de telefone.
 */
public class DalbeTorValorLojaParametroConfiguracao implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Renaming or retyping a field changes the XML element it is read from and written to. Stored
	 * configuration would then stop filling that field without any error.
	 */
	public String is_rede, is_produto, is_cartao_tipo;
	public VeSInteger in_bin_de, in_bin_ate, in_taxa_servico_percentual_min, in_taxa_servico_percentual_max;
	public String is_administradora, is_concessionaria, is_trilha_formato, is_rede_versao, is_cartao_validacao_tipo;
	public String is_estabelecimento, is_loja, is_telefone_recarga_mensagem;
	/**
	 * Read as one child element per entry, whatever the child's name. Each entry becomes a
	 * TelefoneValor created through its no-argument constructor.
	 */
	public TelefoneValor[] io_telefone_valores;
	public VeSInteger in_parcelado_adm_max, in_parcelado_loja_max, in_parcelado_adm_min, in_parcelado_loja_min, in_prioridade;
	public VeSInteger in_sequencial, in_telefone_digito_verificador_quantidade, in_venda_consulta_CDC_parcela_max, in_crediario_parcela_max, in_crediario_parcela_min;
	public VeSInteger in_venda_consulta_CDC_parcela_min, in_criptografia_tipo, in_cartao_numero_max, in_cartao_numero_min;
	/**
	 * When read from XML, these are true only for the text true, 1 or S in any case. Any other
	 * non-empty text gives false, and an empty element gives null.
	 */
	public Boolean ib_parcelado_adm, ib_parcelado_loja, ib_cartao_validade_chip_verificar, ib_cartao_validade_lido_verificar, ib_pagamento_dinheiro;
	public Boolean ib_pagamento_cartao, ib_pagamento_cheque, ib_transacao_venda_cdc, ib_crediario, ib_preautorizar;
	public Boolean ib_predatar, ib_a_vista, ib_garantia, ib_pagamento_cartao_credito, ib_pagamento_cartao_debito;
	public Boolean ib_service_code_2_verificar, ib_service_code_3_verificar;
	public Boolean ib_transacao_senha_obrigatorio, ib_predatado_garantia, ib_service_code_1_verificar, ib_cartao_digitado_senha_digitar, ib_cartao_numero_digitar;
	public Boolean ib_cartao_validade_digitado_verificar, ib_chip, ib_fallback_chip, ib_parcelado_adm_consultar, ib_preautorizacao_parcelar;
	public Boolean ib_produto_especifico, ib_taxa_servico, ib_transacao_cancelamento_senha_capturar, ib_transacao_venda_dcc, ib_parcelado_loja_entrada_digitar;
	public Boolean ib_pinpad_obrigatorio, ib_taxa_embarque, ib_cancelar, ib_cartao_chip, ib_cartao_chip_prompt;
	public Boolean ib_cartao_chip_validade_digitar, ib_cartao_digitado_prompt, ib_cartao_digitado_validade_digitar, ib_cartao_lido_prompt, ib_cartao_lido_senha_digitar;
	public Boolean ib_cartao_lido_validade_digitar, ib_contactless, ib_fallback_tarja, ib_imprimir, ib_lista_negra_pesquisar;
	public Boolean ib_parcelado_adm_entrada_digitar, ib_preautorizacao_avista, ib_preautorizacao_consulta_moeda, ib_predatado_1parcela_digitar, ib_reimprimir;
	public Boolean ib_transacao_emv_offline, ib_transacao_venda_saque;
	public VeSDecimal io_pagamento_dinheiro_valor_max, io_pagamento_dinheiro_valor_min, io_parcelado_adm_parcela_valor_max, io_parcelado_adm_parcela_valor_min;
	public VeSDecimal io_parcelado_loja_entrada_valor_max, io_parcelado_loja_parcela_valor_max, io_parcelado_loja_parcela_valor_min, io_parcelado_adm_entrada_valor_min, io_parcelado_loja_entrada_valor_min;
	public VeSDecimal io_parcelado_adm_entrada_valor_max, io_saque_valor_max, io_prompt_valor_max, io_prompt_valor_min;
	public VeSDecimal io_saque_valor_min;
	/**
	 * An element with no child elements reads as a zero-length array. On writing, each entry
	 * becomes an item element and null entries are left out.
	 */
	public VeSInteger[] in_telefone_codigo_area, in_grupo_codigo, in_prompt_max;
	public VBIPeriod io_predatado_periodo_max, io_predatado_periodo_min, io_parcelado_adm_1parcela_periodo_max, io_parcelado_adm_1parcela_periodo_min, io_parcelado_loja_1parcela_periodo_max;
	public VBIPeriod io_parcelado_loja_1parcela_periodo_min, io_cancelar_periodo_min, io_capturar_periodo_min, io_reimprimir_periodo_min;
	public Boolean ib_cartao_lido_cvv2_digitar, ib_cartao_recarregar, ib_cartao_trilha_1_utilizar, ib_dias_parcelado_adm_1parcela_digitar, ib_dias_parcelado_loja_1parcela_digitar;
	public Boolean ib_dias_venda_cdc_1parcela_predatar, ib_endereco_consultar, ib_parcelado_adm_1parcela_digitar, ib_parcelado_loja_1parcela_digitar, ib_parcelado_loja_consultar;
	public Boolean ib_transacao_saque, ib_venda_cdc_1parcela_predatar, ib_cartao_chip_cvv2_digitar, ib_cartao_chip_senha_digitar, ib_cartao_digitado_cvv2_digitar;
	/**
	 * Parsed with Short.valueOf, so text outside -32768 to 32767, such as 40000, makes the whole
	 * constructor fail with VBIXmlException.
	 */
	public Short in_prompt_digitos_max;

	/**
	 * Null or blank XML returns without touching any field. Malformed XML or an unparsable value
	 * throws VBIXmlException. An element named DalbeTorValorLojaParametroConfiguracao is used
	 * wherever it appears; if there is none, the root element is used.
	 */
	public DalbeTorValorLojaParametroConfiguracao(String as_xml) throws VBIXmlException
	{
		DalbeTorXml.Ler(this, as_xml);
	}

	/**
	 * Null fields produce no element, so reading this output back leaves them null too.
	 */
	public String XmlGet()
	{
		return DalbeTorXml.Escrever(this);
	}

	/**
	 * Must keep a no-argument constructor, because DalbeTorXml creates each entry through it
	 * before filling the fields.
	 */
	public static class TelefoneValor implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String is_telefone_recarga_valor_categoria, is_telefone_recarga_valor_chave;
		public VeSInteger in_telefone_recarga_tamanho_numero;
		public VeSDecimal io_telefone_recarga_valor_min, io_telefone_recarga_valor_max;
		public VeSInteger io_telefone_recarga_valor_bonus;
	}
}
