/*
 * Serializable configuration of one acquiring network in a store: general options in Configuracao,
 * chip application entries in Chip, products and messages in Produto, hardware cipher keys,
 * blacklist entries and connection flags. It is a plain tree of public fields and nested static
 * classes. Every class is Serializable, so the whole tree serializes together. A few nested fields
 * are private and can be read only through getters.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

/**
 * Configuracao de uma rede adquirente na loja: opcoes, tabelas de chip (AIDs), produtos, chaves.
 */
public class DalbeTorValorLojaRedeConfiguracao implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String is_rede, is_rede_versao;
	/**
	 * These arrays stay null until assigned, so code that walks them must check for null first.
	 */
	public String[] is_parametros_AID, is_chaves_publicas, is_certificados_revogados;
	public VeSInteger in_prioridade;
	public VeSInteger[] in_bins_fora_padrao;
	public Configuracao io_configuracao;
	public Chip[] io_chip;
	public Produto io_produto;
	public HardwareCipher[] io_hardware_cipher;
	public ListaNegra[] io_lista_negra;
	public Conexao[] io_conexao;
	/**
	 * Declared as Object, so any value stored here must itself be Serializable. Otherwise
	 * serializing the enclosing configuration throws NotSerializableException.
	 */
	public Object io_estabelecimento_issuer, io_mensagem, io_publickey, io_software_cipher;

	public static class Configuracao implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Every flag is a Boolean wrapper and can be true, false or null. A test such as if
		 * (ib_debito) throws NullPointerException when the flag is null.
		 */
		public Boolean ib_CDC, ib_air_company, ib_avs, ib_cartao_fatura_consultar, ib_cartao_fatura_pagar;
		public Boolean ib_cartao_numero_criptografar, ib_compra_saque, ib_conta_boleto_pagar, ib_conta_carne_pagar, ib_conta_pagar;
		public Boolean ib_crediario, ib_credito, ib_credito_parcelar, ib_credito_parcelar_juros, ib_debito;
		public Boolean ib_debito_especial, ib_debito_parcelar, ib_debito_predatado, ib_entrada_chip, ib_entrada_codigo_barras;
		public Boolean ib_entrada_contactless, ib_entrada_digitado, ib_entrada_magnetico, ib_plataforma_promocional, ib_preautorizacao_parcelada;
		public Boolean ib_private_label, ib_saldo_consultar, ib_telefone_recarregar, ib_transacao_crediario, ib_transacao_estatistica;
		public Boolean ib_transacao_troca_moeda, ib_voucher;
		public VBIDatetime id_data_expiracao_promocao, id_tabela_versao;
		public VeSInteger in_contactless_type_elo, in_criptografia_master_key_3des_index, in_criptografia_master_key_des_index, in_criptografia_master_key_dukpt_index, in_criptografia_tipo;
		public VeSInteger in_emv_identificacao, in_pais_codigo;
		public VeSDecimal in_saque_valor_limite;
		public VeSInteger in_timeout;
		public String is_cliente_tipo, is_identificacao, is_identificacao_rede;
		public Boolean isHabilitaSplit, isPagamentoCarteiraDigital, isPagamentoPIX, isPerguntaContinuarSemPontuarPinpad;
		public String nomePlataformaPromocional;
		/**
		 * Private with no setter. Outside code reads them through isDccIata and
		 * isEnableTagOpcionalContactless, which return null when the value was never set.
		 */
		private Boolean ib_dcc_iata, ib_tag_opcional_contactless;

		public Boolean isDccIata() { return ib_dcc_iata; }
		public Boolean isEnableTagOpcionalContactless() { return ib_tag_opcional_contactless; }
	}

	/**
	 * Entries of io_chip, each tied to the identifier in is_application_identifier. Tag lists are
	 * plain strings and are not parsed here. Limits come as separate contact, contactless and
	 * international fields, so a change must go to the right variant.
	 */
	public static class Chip implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String is_application_identifier, is_tipo_cartao, is_administradora, is_aid_index_abecs, is_produto;
		public String is_tags_mandatory, is_tags_optional, is_tags_finish_enable_to_go_online, is_tags_finish_enable_to_go_online_contactless, is_tags_finish_unable_to_go_online;
		public String is_tags_finish_unable_to_go_online_contactless, is_tags_mandatory_contactless, is_terminal_capabilities;
		public VeSInteger in_aid_index, in_application_type, in_biased_random_selection_target_percent, in_biased_random_selection_target_percent_max, in_biased_random_selection_target_percent_international;
		public VeSInteger in_biased_random_selection_target_percent_max_international;
		public Boolean ib_contactless, ib_rejeitada_host_enviar, ib_contactless_dcc_check_cvm_required, ib_dcc_permitir, ib_contactless_issuer_script_permitir;
		public Boolean ib_leitor_chip_habilitado;
		public VeSDecimal in_contactless_transaction_limit, in_contactless_transaction_limit_mobile, in_biased_random_selection_threshold_amount, in_biased_random_selection_threshold_amount_international, in_contactless_cvm_requered_limit;
		public VeSDecimal in_contactless_terminal_floor_limit, in_contactless_terminal_floor_limit_international, in_terminal_floor_limit, in_terminal_floor_limit_international;
		/**
		 * Private like the two Configuracao fields, and readable only through
		 * getTagsOpcionaisContactless and isColetarSenhaCancelamento, which may return null.
		 */
		private String is_tags_optional_contactless;
		private Boolean ib_coletar_senha_cancelamento;

		public String getTagsOpcionaisContactless() { return is_tags_optional_contactless; }
		public Boolean isColetarSenhaCancelamento() { return ib_coletar_senha_cancelamento; }
	}

	/**
	 * Entries of io_hardware_cipher. All fields are public references and nothing here checks
	 * them, so an entry may be only partly filled.
	 */
	public static class HardwareCipher implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public VeSInteger in_criptografia_tipo, in_master_key_index, in_chave_aplicacao;
		public String is_working_key, identificadorChave, is_check_values, is_pinpad_fabricante_nome;
	}

	/**
	 * Two-level tree: each ProdutoServico group can carry prompts for extra data
	 * (InformacaoAdicional) and subproduct codes, while MensagemInformativa entries stand apart
	 * from the groups.
	 */
	public static class Produto implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public ProdutoServico[] io_produto_servico;
		public MensagemInformativa[] io_mensagem_informativa;

		public static class ProdutoServico implements Serializable
		{
			private static final long serialVersionUID = 1L;
			public VeSInteger in_codigo_grupo, in_tipo_produto_servico;
			public String is_descricao_grupo, is_ramo_atividade;
			public Boolean ib_mensagem_pinpad, ib_mutiplos_produtos_coletar;
			public InformacaoAdicional[] io_informacao_adicional;
			public SubProduto[] io_sub_produto;

			public static class InformacaoAdicional implements Serializable
			{
				private static final long serialVersionUID = 1L;
				public String is_descricao_informacao;
				public VeSInteger in_tamanho_maximo;
				public Boolean ib_obrigatorio;
			}

			public static class SubProduto implements Serializable
			{
				private static final long serialVersionUID = 1L;
				public VeSInteger in_codigo_subproduto;
			}
		}

		public static class MensagemInformativa implements Serializable
		{
			private static final long serialVersionUID = 1L;
			public String is_mensagem;
			public Boolean ib_display_terminal;
		}
	}

	/**
	 * Entries of io_lista_negra. Each holds a BIN range (in_bin_de to in_bin_ate) and a card
	 * number, and any of them may be null.
	 */
	public static class ListaNegra implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public VeSInteger in_bin_de, in_bin_ate;
		public String is_cartao_numero;
	}

	/**
	 * Entries of io_conexao. Both flags are wrappers and may be null.
	 */
	public static class Conexao implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public Boolean ib_baixa_tecnica_habilitado, ib_teste_comunicacao_habilitado;
	}
}
