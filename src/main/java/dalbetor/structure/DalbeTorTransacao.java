/*
 * Holds one transaction as public fields plus private sub-records reached through Get, Set, Add
 * and Instanciar methods. Card, currency conversion, crediario, original, QR code and
 * administration are single references. Cheques, accounts, phones and loyalty entries are arrays
 * grown one element at a time by Adicionar, and their single getters return the last element.
 * Fleet-card helpers take driver, vehicle and odometer data first from answers to confirmation
 * questions, then from the first VSPagueTicketCar entry. The copy constructor is shallow, while
 * clone makes a deep copy through Java serialization.
 */
package dalbetor.structure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import dalbetor.common.type.VSPagueProdutoConsultaFidelidade;
import dalbetor.common.type.VSPagueTicketCar;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento;
import lib.type.VBIDatetime;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;

/**
 * Transacao trocada entre o client, a automacao e o servidor.
 */
public class DalbeTorTransacao implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String is_tipo, is_resposta, is_rede, is_resposta_video, is_financiado, is_transacao_produto;
	public String is_comprovante_primeira_via, is_pagamento, is_comprovante_segunda_via, is_tipo_original, is_resposta_mensagem, is_comprovante_resumido;
	public String is_resposta_video_cliente, is_rede_versao, is_resposta_original, is_estabelecimento, is_loja, is_terminal;
	public String is_automacao_nome, is_autorizacao, is_codigo_barra, is_transacao_submerchant_endereco, is_automacao_nome_pinpad, is_automacao_versao;
	public String is_transacao_submerchant_cnpj, is_administracao_senha, is_administracao_usuario, is_automacao_loja_cnpj_cpf, is_autenticacao_eci, is_autenticacao_ucaf;
	public String is_autenticacao_xid, is_automacao_mcc_dinamico, is_automacao_soft_descriptor, is_carteira_digital, is_cpf, is_endereco_apto;
	public String is_endereco_bairro, is_endereco_bloco, is_endereco_cep, is_endereco_complemento, is_endereco_numero, is_garantia;
	public String is_identificacao, is_identificador_carteira_digital, is_identificador_facilitador_pagamento, is_transacao_informacao, is_transacao_submerchant_cep, is_transacao_submerchant_estado;
	public String is_transacao_submerchant_identificacao, is_transacao_submerchant_mcc, is_documento_fiscal, is_endereco_completo;
	public VBIDatetime id_data_nascimento;
	public Produto[] io_produtos;
	public Throwable io_problem;
	public VeSDecimal in_valor, in_valor_original, in_valor_ajuste, in_valor_saque, in_taxa_embarque, in_taxa_servico;
	public VeSDecimal in_valor_entrada, in_valor_maximo, in_transacao_valor_dinheiro, in_valor_minimo, in_preautorizacao_valor, in_transacao_taxa;
	public VeSInteger in_sequencial_client, in_perna, in_nsu_original, in_parcelas, in_sequencial, in_nsu;
	public VeSInteger in_nsu_rede, in_parametro_sequencial, in_timeout, contraSenha, in_moeda, in_navigation_action;
	public VeSInteger in_sequencia, in_codigo_barra;
	public VSPagueTicketCar[] io_transacao_ticket_car;
	public DalbeTorConfirmacaoPositiva[] io_transacao_confirmacao_positiva_tela, io_transacao_confirmacao_positiva_pinpad;
	public VBIDatetime id_transacao_original, id_transacao_inicio, id_periodo_online, id_server_enviado_data_hora, id_transacao_referencia, id_client_recebido_data_hora;
	public VBIDatetime id_pre_datado, id_server_recebido_data_hora;
	public DalbeTorTerminalInfo io_terminal_info;
	public VBIDatetime[] id_transacao_data, id_parcela_vencimento;
	public byte[][][] ih_dados_criptografia_DUKPT;
	public VeSDecimal[] in_parcela_valor;
	public String ih_codigo_barra;
	public byte[] ih_bit55, ih_senha, ih_issuer_script_result, ih_generic_cmd_data, ih_nova_senha;
	public VeSInteger[] in_transacao_pendente_dalbetor_codigo, in_transacao_pendente_perna, is_comprovante_sms;
	public Promocao io_promocao;
	public String[] is_transacao_pendente_transacao_resposta, is_transacao_opcao, is_rede_cnpj, is_transacao_vendedor, is_automacao_pagamento_fracionado, is_comprovante_email;
	public String[] is_transacao_subadquirente_cep, is_transacao_subadquirente_cidade, is_transacao_subadquirente_cnpj_cpf, is_transacao_subadquirente_endereco, is_transacao_subadquirente_estado, is_transacao_subadquirente_identificacao;
	public String[] is_transacao_subadquirente_logradouro, is_transacao_subadquirente_mcc, is_transacao_subadquirente_nome, is_transacao_subadquirente_pais;
	public DalbeTorParametroInfo io_parametros_info;
	public Question io_resposta_pergunta;
	public boolean ib_tem_resposta;
	public Integer in_bits_sequencial;
	public DalbeTorPinpadStatistical io_estatistica_pinpad;

	/**
	 * Private sub-records are reached only through the accessor methods below, yet the copy
	 * constructor still copies them because it reads declared fields directly.
	 */
	private TransacaoCartao io_cartao;
	private TransacaoCheque[] io_cheque;
	private TransacaoConta[] io_conta;
	private TransacaoTelefone[] io_telefone;
	private TransacaoFidelidade[] io_fidelidade;
	private TransacaoConversaoMoeda io_conversao_moeda;
	private TransacaoCrediario io_crediario;
	private TransacaoOriginal io_original;
	private TransacaoQrCode io_qrcode;
	private TransacaoAdministracao io_administracao;
	private NextTransactionData io_next_transaction_data;
	private TransacaoSplitPagamento io_split_pagamento;
	/**
	 * Each encrypted array is paired with its ksn array. DadosCriptografadosSet,
	 * DataEncryptSenhaSet and DataEncryptConfirmacaoPositivaSet each replace both halves of a pair
	 * in one call, so a new value is never left beside an old ksn.
	 */
	private byte[] ih_dados_criptografados, ih_dados_criptografados_ksn, ih_senha_criptografada, ih_senha_ksn, ih_confirmacao_positiva_criptografada, ih_confirmacao_positiva_ksn;
	private int in_senha_criptografia_tipo;
	private VeSDecimal in_quantidade_mercadoria;
	private String is_ramo_atividade_codigo;
	private String is_tipo_desfazimento, is_modalidade_pagamento, is_payment_id, is_tipo_relatorio;
	private String is_subadquirente_bairro, is_subadquirente_complemento, is_subadquirente_endereco_numero, is_subadquirente_identificacao_facilitador, is_subadquirente_razao_social, is_subadquirente_telefone, is_subadquirente_url;
	private String[] is_redes_pinpad;
	private boolean ib_dcc, ib_abort_qrcode_pinpad, ib_baixa_tecnica_processar, ib_coletar_dados_split_pagamento;
	private Boolean ib_baixar_conf, ib_filtrar_produto_mapa_cancelamento;

	/**
	 * Leaves every field at its default: references null, booleans false and ints zero.
	 */
	public DalbeTorTransacao()
	{
	}

	public DalbeTorTransacao(String as_tipo)
	{
		is_tipo = as_tipo;
	}

	/**
	 * Sets only the type and the client sequential; everything else stays at its default.
	 */
	public DalbeTorTransacao(String as_tipo, VeSInteger an_sequencial_client)
	{
		is_tipo = as_tipo;
		in_sequencial_client = an_sequencial_client;
	}

	/** Copia os campos da transacao informada (os objetos internos sao compartilhados). */
	public DalbeTorTransacao(DalbeTorTransacao ao_transacao)
	{
		// Starts at this class and walks up to Object. Since the class extends Object directly,
		// only its own declared fields are visited. Static fields such as serialVersionUID are
		// skipped. Each instance field, public or private, is assigned by reference, so arrays and
		// sub-records are shared: changing a field inside TransacaoCartaoGet() on either object
		// shows in both.
		for (Class<?> lo_class = DalbeTorTransacao.class; lo_class != Object.class; lo_class = lo_class.getSuperclass())
			for (Field lo_field : lo_class.getDeclaredFields())
				if (!Modifier.isStatic(lo_field.getModifiers()))
					try {
						// The reflective access runs inside the declaring class, so private fields
						// are read and written without setAccessible. An IllegalAccessException is
						// rethrown as IllegalStateException.
						lo_field.set(this, lo_field.get(ao_transacao));
					} catch (IllegalAccessException ex) {
						throw new IllegalStateException(ex);
					}
	}

	/** Copia profunda da transacao. */
	@Override
	public DalbeTorTransacao clone()
	{
		try {
			// Writes the whole object graph to an in-memory buffer and reads it back, which
			// creates new instances of every reachable object, nested arrays and sub-records
			// included. Any failure, such as a field value that cannot be serialized, comes out as
			// IllegalStateException wrapping the cause.
			ByteArrayOutputStream lo_out = new ByteArrayOutputStream();
			// The try-with-resources closes, and so flushes, the ObjectOutputStream before
			// toByteArray is read. Reading the buffer earlier could miss bytes still held in the
			// stream's internal block buffer.
			try (ObjectOutputStream lo_oos = new ObjectOutputStream(lo_out)) {
				lo_oos.writeObject(this);
			}
			try (ObjectInputStream lo_ois = new ObjectInputStream(new ByteArrayInputStream(lo_out.toByteArray()))) {
				return (DalbeTorTransacao) lo_ois.readObject();
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Valor da compra somado ao valor do saque (zero sem valor). */
	public VeSDecimal ValorTotalGet()
	{
		// With no purchase value, the saque alone is returned, or VeSDecimal.ZERO when that is
		// null too.
		if (in_valor == null)
			return in_valor_saque == null ? VeSDecimal.ZERO : in_valor_saque;
		// With no saque, the in_valor instance itself is returned. With both set, for example
		// 100.00 and 20.00, a new VeSDecimal of 120.00 is built from add.
		return in_valor_saque == null ? in_valor : new VeSDecimal(in_valor.add(in_valor_saque));
	}

	private static <T> T Ultimo(T[] ao_array)
	{
		// Gives null both for a null array and for an empty one, so the single getters never throw
		// on missing lists.
		return ao_array == null || ao_array.length == 0 ? null : ao_array[ao_array.length - 1];
	}

	@SuppressWarnings("unchecked")
	private static <T> T[] Adicionar(T[] ao_array, T ao_item, Class<T> ao_class)
	{
		// Array.newInstance with the element class builds a real TransacaoCheque[] or
		// TransacaoConta[]. The unchecked cast alone would not, and storing a plain Object[] in
		// those typed fields would throw ClassCastException.
		T[] lo_array = (T[]) java.lang.reflect.Array.newInstance(ao_class, ao_array == null ? 1 : ao_array.length + 1);
		// A null array turns into a one-element array. Otherwise the old elements are copied and
		// the item goes last, so [a, b] plus c gives [a, b, c]. The input array is never modified,
		// so callers must store the returned array.
		if (ao_array != null)
			System.arraycopy(ao_array, 0, lo_array, 0, ao_array.length);
		lo_array[lo_array.length - 1] = ao_item;
		return lo_array;
	}

	public TransacaoCartao TransacaoCartaoGet() { return io_cartao; }
	public void TransacaoCartaoSet(TransacaoCartao ao_cartao) { io_cartao = ao_cartao; }
	public void TransacaoCartaoRemove() { io_cartao = null; }
	/**
	 * Replaces any existing card record with a new empty one and returns it for filling.
	 */
	public TransacaoCartao TransacaoCartaoInstanciar() { return io_cartao = new TransacaoCartao(); }

	/**
	 * Returns the most recently added cheque, or null when none was added.
	 */
	public TransacaoCheque TransacaoChequeGet() { return Ultimo(io_cheque); }
	/** Cria o cheque sem liga-lo a transacao (ver TransacaoChequeAdd). */
	public TransacaoCheque TransacaoChequeInstanciar() { return new TransacaoCheque(); }
	/**
	 * A cheque from TransacaoChequeInstanciar is seen by TransacaoChequeGet only after this call.
	 */
	public void TransacaoChequeAdd(TransacaoCheque ao_cheque) { io_cheque = Adicionar(io_cheque, ao_cheque, TransacaoCheque.class); }

	public TransacaoConta TransacaoContaUltimoGet() { return Ultimo(io_conta); }
	/**
	 * Returns the internal array itself, not a copy, so writes into it change this transaction.
	 */
	public TransacaoConta[] TransacaoContaRelacaoGet() { return io_conta; }
	/**
	 * Stores the caller's array as given. A later TransacaoContaAdd copies it into a new array and
	 * leaves the caller's array unchanged.
	 */
	public void TransacaoContaRelacaoSet(TransacaoConta[] ao_contas) { io_conta = ao_contas; }
	/**
	 * Appends a new empty account and returns it for filling; it then becomes what
	 * TransacaoContaUltimoGet returns.
	 */
	public TransacaoConta TransacaoContaAdd()
	{
		TransacaoConta lo_conta = new TransacaoConta();
		io_conta = Adicionar(io_conta, lo_conta, TransacaoConta.class);
		return lo_conta;
	}
	/** Substitui a ultima conta pela informada (ou a adiciona, se nao ha contas). */
	public void TransacaoContaUltimoAtualizar(TransacaoConta ao_conta)
	{
		// Writes into the existing array in place, so an array obtained from
		// TransacaoContaRelacaoGet or shared through the copy constructor also sees the change.
		if (io_conta == null || io_conta.length == 0)
			io_conta = new TransacaoConta[] {ao_conta};
		else
			io_conta[io_conta.length - 1] = ao_conta;
	}

	/**
	 * Both telephone getters return the last entry, or null when there is none.
	 */
	public TransacaoTelefone TransacaoTelefoneGet() { return Ultimo(io_telefone); }
	public TransacaoTelefone TransacaoTelefoneUltimoGet() { return Ultimo(io_telefone); }
	/**
	 * Stores the caller's array as given, with no copy.
	 */
	public void TransacaoTelefoneaRelacaoSet(TransacaoTelefone[] ao_telefones) { io_telefone = ao_telefones; }
	public TransacaoTelefone TransacaoTelefoneAdd()
	{
		TransacaoTelefone lo_telefone = new TransacaoTelefone();
		io_telefone = Adicionar(io_telefone, lo_telefone, TransacaoTelefone.class);
		return lo_telefone;
	}

	public TransacaoFidelidade TransacaoFidelidadeGet() { return Ultimo(io_fidelidade); }
	public TransacaoFidelidade TransacaoFidelidadeAdd()
	{
		TransacaoFidelidade lo_fidelidade = new TransacaoFidelidade();
		io_fidelidade = Adicionar(io_fidelidade, lo_fidelidade, TransacaoFidelidade.class);
		return lo_fidelidade;
	}
	/**
	 * Returns the entry that TransacaoFidelidadeGet hands out, which is always the last one.
	 */
	public void TransacaoFidelidadeRemove(int an_index)
	{
		// A null array or an index outside 0..length-1 leaves everything unchanged, with no
		// exception.
		if (io_fidelidade == null || an_index < 0 || an_index >= io_fidelidade.length)
			return;
		TransacaoFidelidade[] lo_array = new TransacaoFidelidade[io_fidelidade.length - 1];
		System.arraycopy(io_fidelidade, 0, lo_array, 0, an_index);
		// With three entries and an_index 1, the first copy moves entry 0, and this one moves
		// entry 2 into slot 1 with a count of 2 - 1 = 1.
		System.arraycopy(io_fidelidade, an_index + 1, lo_array, an_index, lo_array.length - an_index);
		// Removing the only entry sets the field to null instead of an empty array, matching what
		// Ultimo expects.
		io_fidelidade = lo_array.length == 0 ? null : lo_array;
	}

	public TransacaoConversaoMoeda TransacaoConversaoMoedaGet() { return io_conversao_moeda; }
	public void TransacaoConversaoMoedaSet(TransacaoConversaoMoeda ao_conversao) { io_conversao_moeda = ao_conversao; }
	public TransacaoCrediario TransacaoCrediarioGet() { return io_crediario; }
	public void TransacaoCrediarioSet(TransacaoCrediario ao_crediario) { io_crediario = ao_crediario; }
	public TransacaoOriginal TransacaoOriginalGet() { return io_original; }
	public void TransacaoOriginalSet(TransacaoOriginal ao_original) { io_original = ao_original; }
	public TransacaoQrCode TransacaoQrCodeGet() { return io_qrcode; }
	public void TransacaoQrCodeSet(TransacaoQrCode ao_qrcode) { io_qrcode = ao_qrcode; }
	public TransacaoAdministracao TransacaoAdministracaoGet() { return io_administracao; }
	/**
	 * Replaces any existing administration record with a new empty one and returns it.
	 */
	public TransacaoAdministracao TransacaoAdministracaoInstanciar() { return io_administracao = new TransacaoAdministracao(); }
	public NextTransactionData NextTransactionDataGet() { return io_next_transaction_data; }
	public TransacaoSplitPagamento getTransacaoSplitPagamento() { return io_split_pagamento; }
	public void setTransacaoSplitPagamento(TransacaoSplitPagamento ao_split) { io_split_pagamento = ao_split; }
	public boolean isColetarDadosSplitPagamento() { return ib_coletar_dados_split_pagamento; }
	public void setColetarDadosSplitPagamento(boolean ab_coletar) { ib_coletar_dados_split_pagamento = ab_coletar; }
	public void setRamoAtividadeCodigo(String as_codigo) { is_ramo_atividade_codigo = as_codigo; }

	public void DadosCriptografadosSet(byte[] ah_dados, byte[] ah_ksn)
	{
		ih_dados_criptografados = ah_dados;
		ih_dados_criptografados_ksn = ah_ksn;
	}

	public void DataEncryptSenhaSet(int an_tipo, byte[] ah_senha, byte[] ah_ksn)
	{
		in_senha_criptografia_tipo = an_tipo;
		ih_senha_criptografada = ah_senha;
		ih_senha_ksn = ah_ksn;
	}

	public void DataEncryptConfirmacaoPositivaSet(byte[] ah_dados, byte[] ah_ksn)
	{
		ih_confirmacao_positiva_criptografada = ah_dados;
		ih_confirmacao_positiva_ksn = ah_ksn;
	}

	private VSPagueTicketCar TicketCarGet()
	{
		// Only the first ticket entry is used; later entries are ignored by CodigoServico,
		// MercadoriaConsumida, CodigoMotorista and HodometroHorimetro.
		return io_transacao_ticket_car == null || io_transacao_ticket_car.length == 0 ? null : io_transacao_ticket_car[0];
	}

	/** Resposta digitada para a primeira das perguntas informadas (PIN-pad ou tela). */
	private String RespostaGet(String... as_perguntas)
	{
		// Searches the PIN-pad list first and the screen list second. Within a list, questions are
		// tried in argument order, and the text must match exactly, case included. So any PIN-pad
		// answer wins over any screen answer. Entries with a null answer are skipped. A found
		// answer is decoded with the platform default charset and trimmed, so an answer of only
		// spaces gives an empty string, not null.
		for (DalbeTorConfirmacaoPositiva[] lo_lista : new DalbeTorConfirmacaoPositiva[][] {io_transacao_confirmacao_positiva_pinpad, io_transacao_confirmacao_positiva_tela})
			if (lo_lista != null)
				for (String ls_pergunta : as_perguntas)
					for (DalbeTorConfirmacaoPositiva lo_confirmacao : lo_lista)
						if (lo_confirmacao != null && ls_pergunta.equals(lo_confirmacao.is_pergunta) && lo_confirmacao.ih_resposta != null)
							return new String(lo_confirmacao.ih_resposta).trim();
		return null;
	}

	/**
	 * Null when the transaction has no ticket entry.
	 */
	public VeSInteger CodigoServico() { return TicketCarGet() == null ? null : TicketCarGet().in_codigo_servico; }
	/** Mercadorias lidas do cartao (vazio quando nao ha). */
	public VeSInteger[] MercadoriaConsumida() { return TicketCarGet() == null || TicketCarGet().in_mercadoria_combustivel == null ? new VeSInteger[0] : TicketCarGet().in_mercadoria_combustivel; }
	/**
	 * Defaults to VeSDecimal.ZERO while no quantity is stored.
	 */
	public VeSDecimal QuantidadeMercadoria() { return in_quantidade_mercadoria == null ? VeSDecimal.ZERO : in_quantidade_mercadoria; }
	public String CodigoRamoAtividade() { return is_ramo_atividade_codigo; }

	/** Codigo digitado pelo motorista; sem ele, o gravado no cartao. */
	public String CodigoMotorista()
	{
		String ls_codigo = RespostaGet("DIGITE O CODIGO DO MOTORISTA");
		// The card value is used only when no matching answer exists. A typed answer that trims to
		// empty still wins and is returned as an empty string.
		if (ls_codigo == null && TicketCarGet() != null && TicketCarGet().in_codigo_motorista != null)
			ls_codigo = TicketCarGet().in_codigo_motorista.toString();
		return ls_codigo;
	}

	public String CodigoIdentificacaoVeiculo()
	{
		// The vehicle-code question is checked before the plate question within each list, but a
		// plate typed on the PIN-pad still beats a vehicle code typed on screen.
		return RespostaGet("DIGITE O CODIGO DO VEICULO OU EQUIPAMENTO", "DIGITE A PLACA DO VEICULO");
	}

	/** Quilometragem ou horimetro digitado; sem ele, o valor gravado no cartao. */
	public VeSInteger HodometroHorimetro()
	{
		String ls_valor = RespostaGet("DIGITE A QUILOMETRAGEM", "DIGITE O VALOR DO HORIMETRO");
		// Only all-digit answers are converted. After trimming, " 012345 " passes, while "12 345",
		// "12a" or an empty answer fall back to the card value, which may itself be null.
		if (ls_valor != null && ls_valor.matches("\\d+"))
			return new VeSInteger(ls_valor);
		return TicketCarGet() == null ? null : TicketCarGet().in_valor_hodometro_horimetro;
	}

	public String getTipoDesfazimento() { return is_tipo_desfazimento; }
	public void setTipoDesfazimento(String as_tipo) { is_tipo_desfazimento = as_tipo; }
	public String getModalidadePagamento() { return is_modalidade_pagamento; }
	public void setModalidadePagamento(String as_modalidade) { is_modalidade_pagamento = as_modalidade; }
	public String getPaymentId() { return is_payment_id; }
	public void setPaymentId(String as_payment_id) { is_payment_id = as_payment_id; }
	public String getTipoRelatorio() { return is_tipo_relatorio; }
	public void setTipoRelatorio(String as_tipo) { is_tipo_relatorio = as_tipo; }
	public void setDcc(boolean ab_dcc) { ib_dcc = ab_dcc; }
	public boolean isAbortQrCodePinpad() { return ib_abort_qrcode_pinpad; }
	public void setAbortQrCodePinpad(boolean ab_abort) { ib_abort_qrcode_pinpad = ab_abort; }
	public void setBaixaTecnicaProcessar(boolean ab_processar) { ib_baixa_tecnica_processar = ab_processar; }
	/**
	 * Null until setBaixarConf is called. The setter takes a primitive, so once it has been called
	 * the result is never null.
	 */
	public Boolean getBaixarConf() { return ib_baixar_conf; }
	public void setBaixarConf(boolean ab_baixar) { ib_baixar_conf = ab_baixar; }
	public Boolean isFiltrarProdutoMapaCancelamento() { return ib_filtrar_produto_mapa_cancelamento; }
	public void setRedesPinpad(String[] as_redes) { is_redes_pinpad = as_redes; }
	public void setTransacaoSubadquirenteBairro(String as_valor) { is_subadquirente_bairro = as_valor; }
	public void setTransacaoSubadquirenteComplemento(String as_valor) { is_subadquirente_complemento = as_valor; }
	public void setTransacaoSubadquirenteEnderecoNumero(String as_valor) { is_subadquirente_endereco_numero = as_valor; }
	public void setTransacaoSubadquirenteIdentificacaoFacilitador(String as_valor) { is_subadquirente_identificacao_facilitador = as_valor; }
	public void setTransacaoSubadquirenteRazaoSocial(String as_valor) { is_subadquirente_razao_social = as_valor; }
	public void setTransacaoSubadquirenteTelefone(String as_valor) { is_subadquirente_telefone = as_valor; }
	public void setTransacaoSubadquirenteUrl(String as_valor) { is_subadquirente_url = as_valor; }

	public static class TransacaoCartao implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Kinds passed to FallbackSet; the value 0 means no fallback is in effect.
		 */
		public static final int FALLBACK_CHIP = 1, FALLBACK_CONTACTLESS = 2, FALLBACK_MAGNETICO = 3;
		public String is_entrada, is_tipo, is_cartao_numero, is_cvv2, is_aid, is_tipo_criptografia;
		public String is_administradora, is_tag_chip, is_nome, is_entrada_original, is_cartao_aplicacao_titulo, is_cartao_rede_adquirente_informacao;
		public String is_criptograma;
		public byte[] ih_cartao_numero, ih_cartao_trilha2, ih_cartao_trilha1, ih_codigo_seguranca;
		public Boolean ib_status_off_line, ib_senha_digitada;
		public VeSInteger in_data_encript_type, in_password_encript_type, in_cartao_tipo_leitura, in_password_encript_index, in_cartao_country_issuer, in_pan_sequence_number;
		public VeSInteger codigoBandeira, in_cartao_tipo_dispositivo, in_cartao_service_code, in_criptografia_tipo, in_data_encript_index;
		public VBIDatetime id_validade;
		public VeSInteger in_cartao_via, in_private_label_plano, in_private_label_ciclos, in_private_label_numero_item;
		public String is_cartao_titularidade;
		public boolean ib_offline_rejeitada_enviar, ib_comprovante_assinar, ib_comprovante_cvm_assinar, ib_on_line_original, ib_senha_offline_bloqueada;
		/**
		 * in_fallback holds the current kind, with 0 meaning none. in_fallback_quantidade counts
		 * FallbackSet calls since the last FallbackRemove.
		 */
		private int in_fallback, in_fallback_quantidade;
		private String is_tipo_cartao_original;
		private Boolean ib_verificacao_dispositivo_movel;

		/** Registra mais um fallback; o tipo informado passa a ser o atual. */
		public void FallbackSet(int an_tipo)
		{
			// Calling FallbackSet(FALLBACK_CHIP) and then FallbackSet(FALLBACK_MAGNETICO) leaves
			// the kind at 3 and the count at 2.
			in_fallback = an_tipo;
			in_fallback_quantidade++;
		}
		public void FallbackSet() { FallbackSet(FALLBACK_CHIP); }
		/**
		 * Clears the kind and the count together, so HasFallback turns false and FallbackGet
		 * returns 0.
		 */
		public void FallbackRemove() { in_fallback = in_fallback_quantidade = 0; }
		/**
		 * Tests the kind, not the count, so a FallbackSet(0) call raises the count but still
		 * reports no fallback.
		 */
		public boolean HasFallback() { return in_fallback != 0; }
		/** Quantidade de fallbacks registrados. */
		public int FallbackGet() { return in_fallback_quantidade; }
		public String getTipoCartaoOriginal() { return is_tipo_cartao_original; }
		public void setTipoCartaoOriginal(String as_tipo) { is_tipo_cartao_original = as_tipo; }
		public void setVerificacaoEfetuadaDispositivoMovel(Boolean ab_verificada) { ib_verificacao_dispositivo_movel = ab_verificada; }
	}

	/**
	 * Plain data; a cheque joins the transaction only through TransacaoChequeAdd.
	 */
	public static class TransacaoCheque implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public VeSInteger in_cheque_conta, in_cheque_agencia, in_cheque_banco, in_cheque_numero, in_cheque_digito_verificador_final, in_cheque_digito_verificador_inicial;
		public VeSInteger in_cheque_quantidade;
		public String is_cheque_cnpj_cpf, is_cheque_cmc7, is_cheque_cep, is_cheque_telefone, is_cheque_cidade, is_cheque_consultar_estado;
		public String is_cheque_nome, is_cheque_telefone_ddd;
		public VBIDatetime id_cheque_vencimento, id_cheque_nascimento;
		public VeSDecimal in_cheque_valor;
	}

	public static class TransacaoConta implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * ValorTotalGet returns in_valor alone. The mora, multa, desconto, acrecimo and deducao
		 * amounts are kept apart and are not combined there.
		 */
		public VeSDecimal in_valor, in_valor_mora, in_valor_multa, in_valor_desconto, in_valor_acrecimo, in_valor_deducao;
		public String is_valor_pagamento_tipo, is_banco, is_concessionaria, is_codigo_barra, is_cpf_cnpj_pagador, is_nome_cedente;
		public String is_tipo;
		public boolean ib_desconto_alterar, ib_mora_alterar, ib_multa_alterar, ib_conta_consultar;
		public Boolean ib_valor_pagamento_alterar, ib_valor_alterar;
		public VBIDatetime id_vencimento_data;

		/** Valor a cobrar da conta. */
		public VeSDecimal ValorTotalGet() { return in_valor; }
	}

	public static class TransacaoConversaoMoeda implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String is_cliente_aceitou_troca_moeda, is_operador_display;
		public Boolean ib_cartao_vender_dcc;
		public MensagemConversao[] io_mensagem_pinpad;
		public VeSInteger in_codigo_moeda;
		public VeSDecimal in_valor_convertido;

		public static class MensagemConversao implements Serializable
		{
			private static final long serialVersionUID = 1L;
			public byte[] ih_teclas_resposta;
			public String is_portador_display, is_operador_display;
			public VeSInteger in_timeout;
		}
	}

	public static class TransacaoCrediario implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public Informacoes[] io_informacao;

		public static class Informacoes implements Serializable
		{
			private static final long serialVersionUID = 1L;
			public String is_informacao, is_descricao;
			public VeSInteger in_quantidade_parcela;
		}
	}

	public static class TransacaoFidelidade implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String is_cpf_portador, is_codigo_funcionario, is_telefone_portador, is_local;
		public VeSDecimal in_valor_operacao;
		private String is_codigo_produto, is_tipo_produto, is_nome_plataforma_promocional;
		private VSPagueProdutoConsultaFidelidade[] io_produto_disponivel_resgate;

		public String getCodigoProduto() { return is_codigo_produto; }
		public String getTipoProduto() { return is_tipo_produto; }
		public void setCodigoProduto(String as_codigo) { is_codigo_produto = as_codigo; }
		public void setTipoProduto(String as_tipo) { is_tipo_produto = as_tipo; }
		public String getNomePlataformaPromocional() { return is_nome_plataforma_promocional; }
		public void setNomePlataformaPromocional(String as_nome) { is_nome_plataforma_promocional = as_nome; }
		public VSPagueProdutoConsultaFidelidade[] getProdutoDisponivelResgate() { return io_produto_disponivel_resgate; }
		public void setProdutoDisponivelResgate(VSPagueProdutoConsultaFidelidade[] ao_produtos) { io_produto_disponivel_resgate = ao_produtos; }
	}

	/**
	 * Values are set only by the constructor and there are no setters, so changing any value needs
	 * a new instance set through TransacaoOriginalSet.
	 */
	public static class TransacaoOriginal implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private Integer in_bits_sequencial;
		private VeSInteger in_parametro_sequencial, in_sequencial_original;

		public TransacaoOriginal(Integer an_bits_sequencial, VeSInteger an_parametro_sequencial, VeSInteger an_sequencial_original)
		{
			in_bits_sequencial = an_bits_sequencial;
			in_parametro_sequencial = an_parametro_sequencial;
			in_sequencial_original = an_sequencial_original;
		}
		public Integer BitsSequencialGet() { return in_bits_sequencial; }
		public VeSInteger ParametrosSequencialGet() { return in_parametro_sequencial; }
		public VeSInteger SequencialOriginalGet() { return in_sequencial_original; }
	}

	public static class TransacaoQrCode implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String is_resposta_retentar;
		public VeSInteger in_tempo_exibicao, in_quantidade_tentativas, in_tempo_entre_envio_venda;
		public Boolean ib_trocar_time_out, ib_utilizar_nsu_consulta;
		private byte[] ih_qrcode;
		private String is_checksum;

		/**
		 * Returns the stored array itself, so a caller's writes into it change this record.
		 */
		public byte[] QrCodeGet() { return ih_qrcode; }
		public String CheckSumGet() { return is_checksum; }
	}

	public static class TransacaoTelefone implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public VeSDecimal in_telefone_valor_recarga;
		public String is_telefone_pagamento_tipo, is_telefone_categoria_recarga, is_telefone_ddd, is_telefone_numero, is_telefone_operadora, is_telefone_concessionaria;
		public String is_telefone_chave, is_telefone_digito_verificador;
		public VeSInteger in_telefone_bonus;
	}

	public static class TransacaoAdministracao implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public VeSInteger in_banco_codigo, in_agencia_codigo, in_conta_codigo;
		public String is_os_numero, is_tecnico_identificacao, is_ocorrencia_codigo, is_eps_credenciada;
	}

	public static class NextTransactionData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public VeSInteger in_next_cryptograph_mode, in_next_masterkey_dukpt_index;
	}

	public static class Promocao implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String is_codigo_resposta, is_mensagem_resposta, is_mensagem_display;
		public VeSInteger in_quantidade, in_quantidade_total;
		/** Quantidade disponivel de cada promocao da consulta, na ordem das opcoes da transacao. */
		public VeSInteger[] in_quantidade_opcao;
	}

	/** Produto de uma venda com cartao de frota. */
	public static class Produto implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public VeSInteger in_codigo, in_codigo_grupo;
		public VeSDecimal in_quantidade, in_valor_unitario, in_percentual_imposto, in_valor_total;
	}

	/** Pergunta enviada pelo servidor ao operador, com as respostas possiveis. */
	public static class Question implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String is_pergunta;
		public Answer[] io_respostas;
		private Answer io_resposta_escolhida;

		/**
		 * Returns the internal options array, not a copy.
		 */
		public Answer[] AnswerGet() { return io_respostas; }
		/**
		 * True once ChosenAnswerSet gets a non-null answer; passing null marks the question
		 * unanswered again.
		 */
		public boolean Answered() { return io_resposta_escolhida != null; }
		public void ChosenAnswerSet(Answer ao_resposta) { io_resposta_escolhida = ao_resposta; }
		/**
		 * String conversion yields the question text, or null when unset.
		 */
		@Override
		public String toString() { return is_pergunta; }

		public static class Answer implements Serializable
		{
			private static final long serialVersionUID = 1L;
			public String is_resposta;
			/** 0 desfaz a transacao, 2 a mantem. */
			public int in_action;

			/**
			 * String conversion yields the answer text, or null when unset.
			 */
			@Override
			public String toString() { return is_resposta; }
		}
	}
}
