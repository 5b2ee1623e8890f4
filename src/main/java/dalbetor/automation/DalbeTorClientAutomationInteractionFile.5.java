package dalbetor.automation;
import java.time.LocalDate;
import lib.type.VeSNumber;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;

public final class DalbeTorClientAutomationInteractionFile  extends DalbeTorClientAutomationInteraction  implements DalbeTorTransactionInteraction {

	private class TagsPadrao {
		public boolean confirmacaoTag27;
		public LocalDate dataHoraTag27;
		private String is_tipo_operacao = "";
		/**
		 * Unlike most fields here this one starts as null, not "", so readers must handle null.
		 */
		private String is_tipo_operacao_confirmacao = null;
		private String is_identificacao = "";
		private String is_documento_fiscal = "";
		private String is_valor_total = "";
		private String is_moeda = "";
		private String is_cmc7 = "";
		private String is_tipo_pessoa = "";
		private String is_documento_pessoa = "";
		private String is_data_cheque = "";
		/**
		 * The empty default for the network name must stay, as the inline note says, so reads
		 * before assignment see "" rather than null.
		 */
		private String is_rede_nome = ""; // Deve ser mantido o vazio inicializado 
		private int    in_rede_codigo = 0; // Deve ser mantido o 0 inicializado
		private String is_codigo_rede_autorizadora = "";
		private String codigoBandeira; 
		private String is_tipo_transacao = "";
		private String is_numero_nsu = "";
		private String is_autorizacao_codigo = "";
		private String paymentId = "";
		private String is_numero_lote_transacao = "";
		private String is_timestamp_host = "";
		private String is_timestamp_local = "";
		private String is_tipo_parcelamento = "";
		private String is_quantidade_parcelas = "";
		private String is_vencimento_parcelas = "";
		private String is_valor_parcelas = "";
		private String is_transacao_data = "";
		private String is_transacao_hora = "";
		private String is_data_pre_datado = "";
		private String is_nsu_cancelado = "";
		private String is_timestamp_transacao_cancelada = "";
		private String is_autenticacao = "";
		private String is_banco = "";
		private String is_agencia = "";
		private String is_agencia_dc = "";
		private String is_conta_corrente = "";
		private String is_conta_corrente_dc = "";
		private String is_numero_cheque = "";
		private String is_numero_cheque_dc = "";
		private String is_nome_administradora = "";
		private String is_cheque_compensacao = "";
		private String is_estabelecimento_codigo = "";
		private String is_ddd = "";
		private String is_telefone_numero = "";
		private String is_entrada_documento_numero = "";
		private String is_documento_numero = "";
		private String is_codigo_rede = "";
		private String is_tipo_consulta = "";
		private String is_numero_crm = "";
		private String is_cheque_quantidade_dias_consultado = "";
		private String is_cheque_quantidade_consulta = "";
		private String is_codigo_item_venda = "";
		private String is_ciclos_pular = "";
		private String is_codigo_plano = "";
		private String is_numero_cupom_fiscal = "";
		private String is_data_emissao_fiscal = "";
		private String is_valor_minimo_recarga_prepago = "";
		private String is_indicador_parametro_prepago = "";
		private String is_indicador_parametro_bonus = "";
		private String is_codigo_consulta = "";
		private String is_forma_saida_dados = "";
		private String is_dados_adicionais_cartao_prepago = "";
		private String is_numero_cartao_ccs = "";
		private String is_dados_adicionais_cartao_bonus = "";
		private String is_tipo_entrada_consulta = "";
		private String is_data_inicio_periodo_consulta = "";
		private String is_subfuncao_cartao_prepago = "";
		private String is_numero_matricula_autorizador = "";
		private String is_numero_contrato_ccs = "";
		private String is_indicacao_venda = "";
		private String is_indicador_tipo_parcelamento = "";
		private String is_data_pagamento_primeira_parcela = "";
		private String is_numero_local_ccs = "";
		private String is_dv_contrato = "";
		private String is_tipo_venda_efetuada = "";
		private String is_numero_matricula_vendedor = "";
		private String is_modalidade_generica = "";
		private String is_tipo_entrada_generica = "";
		private String is_escopo_consulta_generica = "";
		private String is_valor_minimo_venda_prepaga = "";
		private String is_versao_mapeamento = "";
		private String is_forma_pagamento = "";
		private String is_hora_cupom_fiscal = "";
		private String is_numero_matricula_operador = "";
		private String is_valor_maximo_recarga = "";
		private String is_cliente_nome = "";
		private String is_orgao_publico = "";
		private String is_estado_emisso_crm = "";
		private String is_data_expedicao_rg = "";
		private String is_data_nascimento_cliente = "";  
		private String is_cliente_definicao = "";
		private String is_cliente_nome_mae = "";
		private String is_cliente_endereco = "";
		private String is_cliente_bairro = "";
		private String is_cliente_cep = "";
		private String is_cliente_cidade = "";
		private String is_cliente_estado = "";
		private String is_cliente_telefone_comercial = "";
		private String is_cliente_ramal = "";
		private String is_funcionario_matricula = "";
		private String is_taxa_percentual_juro = "";
		private String is_valor_minimo_carga_bonus = "";
		private String is_numero_cheque_entrada = "";
		private String is_resposta_video = "";
		private String is_resposta_consulta_milha = "";
		private String is_forma_entrada_dados = "";
		private String is_indicador_acumulo_milha = "";
		private String is_valor_minimo_recarga = "";
		private String is_ramal_residencial = "";
		private String is_id_ocorrencia = "";
		private String is_codigo_ocorrencia = "";
		private String is_numero_pdv = "";
		private String is_numero_loja = "";
		private String is_valor_minimo_venda_bonus = "";
		private String is_valor_total_produto = "";
		private String is_valor_saldo_disponivel = "";
		private String is_valor_saldo_bloqueado = "";
		private String is_valor_aprovado = "";
		private String is_data_vencimento_cartao_ccs = "";
		private String is_controle_transacao_habilitada = "";
		private String is_controle_transacao_infocard_habilitada = "";
		private String is_controle_transacao_ems_habilitada = "";
		private String is_codigo_operadora = "";
		private String is_operadora_nome = "";
		private String is_controle_transacao_farmacia_habilitada = "";
		private String is_controle_pagamento = "";
		private String is_valor_codigo_barra = "";
		private String is_mensagem_erro_codigo_barra = "";
		private String is_odometro = "";
		private String is_codigo_medicamento = "";
		private String is_tipo_produto_embalagem = "";
		private String is_codigo_embalagem_produto = "";
		private String is_valor_unitario_produto = "";
		private String is_valor_total_pago_produto = "";
		private String is_quantidade_adquirida_produto = "";
		private String is_coleta_receita_medica = "";
		private String is_recnr_produto = "";
		private String is_data_vic_produto = "";
		private String is_valor_maximo_produto = "";
		private String is_valor_unitario_produto_adquiridos = "";
		private String is_valor_reembolso_produto = "";
		private String is_valor_reposicao_produto = "";
		private String is_valor_subsidio_convenio_produto = "";
		private String is_quantidade_devolvida_produto = "";
		private String is_quantidade_produto = "";
		private String is_codigo_cliente = "";
		private String is_valor_repasse = "";
		private String is_valor_aquisicao = "";
		private String is_valor_fabrica = "";
		private String is_quantidade_medicamento_autorizado = "";
		private String is_desconto_produto = "";
		private String is_status_produto = "";
		private String is_descricao_produto = "";
		private String is_dados_complementar = "";
		private String is_valor_pagamento_efetuado = "";
		private String is_receita_medica = "";
		private String is_produto_grupo = "";
		private String is_tipo_transacao_recarga = "";
		private String is_rede_cnpj = "";
		private String is_codigo_autorizacao_farmacia = "";
		private String is_quantidade_produtos_vendidos = "";
		private String is_numero_pdv_venda = "";
		private String is_escopo_cancelamento = "";
		private String is_quantidade_produto_devolvidos = "";
		private String is_forma_pagamento_encargo = "";
		private String is_data_vencimento_encargo = "";
		private String is_cnpj_convenio = "";
		private String is_codigo_desconto = "";
		private String is_data_pdv_comprovante = "";
		private String is_codigo_supervisor = "";
		private String is_retorno_multiplo = "";
		private String is_quantidade_linha_campo_livre = "";
		private String is_campo_livre = "";
		private String is_guarda_cupom = "";
		private String is_comprovantes = "";
		private String is_paygo_capacidade_automacao = "";
		private String is_paygo_nome_empresa_automacao = "";
		private String is_paygo_qntd_resumido = "";
		private String is_paygo_comprovante_resumido = "";
		private String is_paygo_qntd_comprovante_1via = "";
		private String is_paygo_comprovante_1via = "";
		private String is_paygo_comprovante_2via = "";
		private String is_paygo_qntd_comprovante_2via = "";
		private String is_paygo_valor_troco = "";
		private String is_paygo_valor_desconto = "";
		private String is_paygo_valor_original = "";
		private String is_paygo_tipo_cartao = "";
		private String fidelidadeCodigoFuncionario = "";
		private String fidelidadeCPFPortador = "";
		private String tagSplitPagamento = "";
	}
	private final class TagsATV {
		private String   is_atv_header = "";
		private String   is_atv_identificacao = "";
		/**
		 * The trailer line defaults to a zero-valued 999-999 entry.
		 */
		private String   is_atv_trailer = "999-999 = 0";
		private boolean  ib_atv = false;
	}
	private TagsPadrao   io_tag_padrao;

	/**
	 * Builds the PayGo tag set from the transaction. Due and adjusted values are always cleared to
	 * null.
	 */
	private TagsPadraoPayGo tagsPayGoMontar(DalbeTorTransacao transacao) {
		TagsPadraoPayGo padraoPayGo = new TagsPadraoPayGo();
		
		DalbeTorTransacao.TransacaoCartao cartao = transacao.TransacaoCartaoGet();
		// Holder name and masked number are set only when a card with a non-null number exists.
		// Otherwise these PayGo fields keep their defaults.
		if (cartao != null
			&& cartao.is_cartao_numero != null ) {
			padraoPayGo.setNomeCliente(cartao.is_nome);  // openST\IS\PayGO\TAG_NOME_CLIENTE_PAYGO
			padraoPayGo.setNomeCartaoPadronizado(cartao.is_nome); // openST\IS\PayGO\TAG_NOME_CARTAO_PADRONIZADO
			String cartaoMascara = TransactionManagerGet().DatastoreGet().CartaoNumeroMascaraGet();
			// A null mask, or the all-placeholder mask, falls back to the default pattern. Masked
			// digits are replaced by '*' in the output.
			String numeroCartaomascarado = DalbeTorClientUtil
					.CartaoNumeroEditar(
							cartao.is_cartao_numero,
							cartaoMascara != null && !cartaoMascara.equals("???????????????????") ? cartaoMascara : "ABCDEF?????WXYZ",
							"####################",
							'*');
			padraoPayGo.setNumeroCartao(numeroCartaomascarado);
		}
		// Card takes precedence: if a card is present the result is "1" even when a phone or
		// account is also set. The fallback is "2" for phone or last account, then "8" for digital
		// pay. Otherwise it is null and no payment form is set.
		String formaPagamento = 
			  transacao.TransacaoCartaoGet() != null ? "1" // cartao
			: transacao.TransacaoTelefoneGet() != null 
			|| transacao.TransacaoContaUltimoGet() != null  ? "2"
			: DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(transacao.is_tipo) ? "8"
			: null
			;
		if (formaPagamento != null)
			padraoPayGo.setFormaPagamento(formaPagamento);
		
		padraoPayGo.setNomeProduto(transacao.is_transacao_produto);
		if (DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(transacao.is_tipo)) {
			// This branch is only entered when is_tipo is digital pay, so the ternary always
			// yields "1" here and "128" is never chosen.
			String indentificacaoPortadorCarteira = 
					DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(transacao.is_tipo) 
						? "1"   // "1" 	TELEFONEMOVEL
						: "128" // "128 Carteira Digital"
					;
			padraoPayGo.setIdentificacaoCarteiraDigital(indentificacaoPortadorCarteira);
		}
		
		if (transacao.in_taxa_servico != null) {
			// Multiplying by 100 turns the fee into cents, padded to 12 digits, so 12.34 becomes
			// 000000001234.
			padraoPayGo.setTagTaxaServico(VeSNumber.format(transacao.in_taxa_servico.multiply(100L), "000000000000"));
		}
		
		if (transacao.in_taxa_embarque != null) {
			padraoPayGo.setTaxaEmbarque(VeSNumber.format(transacao.in_taxa_embarque.multiply(100L), "000000000000"));
		}
		
		padraoPayGo.setValorDevido(null); // openST\IS\PayGO\TAG_VALOR_DEVIDO 
		padraoPayGo.setValorReajustado(null); // openST\IS\PayGO\TAG_VALOR_REAJUSTADO 
		
		boolean viaAmbas = 
			transacao.is_comprovante_primeira_via != null      // ConstPayGo.openST\IS\PayGO\TAG_COMPROVANTE_1_VIA
			&& transacao.is_comprovante_segunda_via != null    // ConstPayGo.openST\IS\PayGO\TAG_COMPROVANTE_2_VIA
			;
		boolean viaEstabelecimento = 
			transacao.is_comprovante_primeira_via != null;
		boolean viaClient = 
			transacao.is_comprovante_segunda_via != null;
		// The flags give 3 when both receipt copies are present, 2 for only the first copy, 1 for
		// only the second, and 0 for none. The order of the checks matters, because both-present
		// must be tested before either single flag.
		padraoPayGo.setViasComprovantes(viaAmbas ? "3" : viaEstabelecimento ? "2" : viaClient ? "1" : "0"); // 3 comprovante cliente, estabelecimento
		return padraoPayGo;
	}

	@SuppressWarnings("unused")
	private String Tag030Montar(DalbeTorTransacao transacao) {
		String mensagem = "";
		if (DalbeTorClientUtil.TRANSACAO_RESPOSTA_OK_GRUPO.contains(transacao.is_resposta)) {
			mensagem = "030-000 = APROVADA\r\n";
		} else if (!TransactionManagerGet().isTefOculto()) {
			mensagem = "030-000 = NEGADA\r\n"; // -- Mensagem padrao - Vai até o ponto sem complementação do final da resposta
		}else {
			if (transacao.is_resposta_video != null) { 
				// The screen text is cut to at most 40 characters. The problem message is cut to
				// the same 40 characters below.
				String respostaAutomacao = transacao.is_resposta_video.length() < 40 ? transacao.is_resposta_video : transacao.is_resposta_video.substring(0, 40);
				mensagem = "030-000 = " + respostaAutomacao + "\r\n";
			}else if ((transacao.io_problem != null)  && (transacao.io_problem.getMessage() != null)  ) {
				String respostaAutomacao = transacao.io_problem.getMessage().length() < 40 ? transacao.io_problem.getMessage() : transacao.io_problem.getMessage().substring(0, 40);
				// This branch returns at once, while the other branches fall through to the shared
				// return. The result is the same either way.
				return "030-000 = " + respostaAutomacao + "\r\n";
			}
		}
		return mensagem;
	}
	

	
	/**
	 * Hands this interaction to the transaction manager. Any failure propagates to the caller as
	 * Exception.
	 */
	private final void Request() throws Exception {
		TransactionManagerGet()
		.TransactionRequest(this)
		;
	}
	
	@Override
	final void TraceAutomacao(DirecaoIntegracao direcaoIntegracao, String as_buffer) {
		// The arrow marks the direction: "-> " for outgoing buffers and "<- " for incoming ones.
		LOGGER.info((direcaoIntegracao == DirecaoIntegracao.ENVIA ? "-> " : "<- ") + as_buffer);
	}
	

	// Interpreta e quebra tags 
	private String ComprovanteAlimentar(String as_comprovante, String as_tag) {
		String[] ls_guarda_cupom = null;
		StringBuilder ls_comprovante = new StringBuilder();;	
		if ((as_comprovante != null) && (!as_comprovante.isEmpty()) ) {
			// A null or empty receipt yields an empty string. A trailing newline adds no empty
			// line, because split drops trailing empty strings.
			ls_guarda_cupom = as_comprovante.split("\n");
			for (int ln_1 = 0; ln_1 < ls_guarda_cupom.length ; ln_1++) {
				// After splitting on "\n", only "\r" can remain, so CRLF input leaves no stray
				// carriage return in a quoted line.
				ls_guarda_cupom[ln_1] = ls_guarda_cupom[ln_1].replace("\r", "");
				ls_guarda_cupom[ln_1] = ls_guarda_cupom[ln_1].replace("\n", "");
				// Each line is numbered from 1 with three digits, giving for example 029-001 =
				// "TEXT". The text is quoted verbatim, so a double quote inside it is not escaped.
				ls_comprovante.append(as_tag+"-"+VeSNumber.format(ln_1 + 1, "000")+" = \""+ls_guarda_cupom[ln_1]+"\""+"\r\n");
			}
		}
					
		int ln_columns = ls_guarda_cupom != null ? ls_guarda_cupom.length : 0;
		// The tag string must be numeric, because Integer.parseInt throws NumberFormatException
		// otherwise. The cases that are not listed only build the line block and record no count.
		switch (Integer.parseInt(as_tag)) {
			case 711://@"openST\IS\PayGO\TAG_QNT_COMPROVANTE_RESUMIDO"
				// The count is filed under the tag one below the line tag (711 lines, 710 count).
				// Empty or null input still writes a count of 0.
				io_tag_padrao.is_paygo_qntd_resumido = "710-000 = " + ln_columns + "\r\n";
				break;
			case 713://@"openST\IS\PayGO\TAG_QNT_COMPROVANTE_1_VIA"
				io_tag_padrao.is_paygo_qntd_comprovante_1via = "712-000 = " + ln_columns + "\r\n";
				break;
			case 715://@"openST\IS\PayGO\TAG_QNT_COMPROVANTE_2_VIA"
				io_tag_padrao.is_paygo_qntd_comprovante_2via = "714-000 = " + ln_columns + "\r\n";
				break;
	        case 29: // @"openST\IS\PayGO\TAG_QNT_DADOS_CUPOM
	        	io_tag_padrao.is_guarda_cupom = "028-000 = " + ln_columns + "\r\n";
	            break;			
			default:
				break;
		}				
		return ls_comprovante.toString();
}

}
