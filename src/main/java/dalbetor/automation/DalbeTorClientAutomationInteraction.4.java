package dalbetor.automation;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Observer;

import lib.VeSUtil;
import lib.type.VBIDatetime;
import lib.type.VeSInteger;
import lib.type.VeSString;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.client.interaction.DalbeTorTransactionInteraction;
import dalbetor.common.VSPagueTipoDesfazimentoClient;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.DalbeTorMessageOld;
import dalbetor.exception.DalbeTorClientException;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.splitpagamento.TransacaoSplitPagamento;

public abstract class DalbeTorClientAutomationInteraction implements DalbeTorTransactionInteraction, Runnable, Observer {
	private VeSInteger in_sequencial_administracao_pendente 	= null;
	private final DalbeTorClientTransactionManager io_transaction_manager;
	protected DalbeTorTransacao io_transaction_receive;
	protected int in_sequencial_incrementar;
	public String[] is_transacao_opcao;
	private String is_automacao_nome;
	private String is_automacao_nome_pinpad;
	private String is_automacao_versao;
	private String is_automation_transaction;
	
	/**
	 * Translates one automation request into a fresh transaction in io_transaction_receive,
	 * validating tags along the way. Any exception, including the final RequestCheck, is reported
	 * through ParametrosInvalidosRetornar with the invalid-parameters code rather than thrown. If
	 * the transaction is already on leg 2, it is also undone.
	 */
	protected void ServicoExecutar(DalbeTorClientToAutomation ao_automation) throws DalbeTorClientException {
		try  {
			// Only when retorno is 1, this waits in 500 ms steps while the client is in mode 2 and
			// a processing window still exists. There is no timeout, so the caller blocks until
			// one of those conditions changes.
			if(ao_automation.retorno.compareTo(1L) == 0) {
				while( (this.io_transaction_manager.io_client.in_mode == 2) && (this.io_transaction_manager.io_wn_processar != null) ) {
					Thread.sleep(500L);
				}
			}
			// A new transaction and counter are created on every call, so nothing from a previous
			// request leaks into this one.
			this.io_transaction_receive = new DalbeTorTransacao();
			this.in_sequencial_incrementar = 0;
			this.setException(false);
			// The client UI is hidden in modes 3 and 6 and shown in every other mode. The
			// background pending branch below can still force it off afterwards.
			DalbeTorClient.VISIBLE = (this.io_transaction_manager.io_client.in_mode != 3) && (this.io_transaction_manager.io_client.in_mode != 6);
			if(ao_automation.transacao_rede != null) {
				// The assignment inside the condition replaces transacao_rede with its
				// compatibility-mapped name. Later code, including is_rede, sees that mapped
				// value. A name that maps outside TRANSACAO_REDE_GRUPO is rejected.
				if( (ao_automation.transacao_rede == null) || (! DalbeTorClientUtil.TRANSACAO_REDE_GRUPO.containsKey(ao_automation.transacao_rede=this.io_transaction_manager.CompatibilidadeTransacaoRedeGet(ao_automation.transacao_rede))) ) {
					throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_rede>"));
				}
			}
			// transacao must hold at least one element, because only transacao[0] selects the
			// operation.
			if( (ao_automation.transacao == null) || (ao_automation.transacao.length <= 0) ) {
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao>"));
			}
			DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = this.io_transaction_receive.TransacaoCartaoInstanciar();
			this.is_automation_transaction = ao_automation.transacao[0];
			// Incoming names are compared with the accent-stripped form of each constant, so the
			// request must send them without accents. The stored is_tipo is always the constant
			// itself, accents included.
			if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR).equals(ao_automation.transacao[0])) {
				this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR;
				this.io_transaction_receive.setModalidadePagamento(ao_automation.transacao_modalidade_pagamento);
				if(ao_automation.abort_qrcode_pinpad != null) {
					this.io_transaction_receive.setAbortQrCodePinpad(ao_automation.abort_qrcode_pinpad.compareTo(1L) == 0);
				}
				// A digital payment carries no card sub-object in the transaction.
				this.io_transaction_receive.TransacaoCartaoRemove();
			} else {
				if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_VENDER;
					// The loyalty block is created only when an employee code or a holder CPF was
					// sent.
					if((ao_automation.transacao_fidelidade_codigo_funcionario!=null) || (ao_automation.transacao_fidelidade_cpf_portador!=null)) {
						this.io_transaction_receive.TransacaoFidelidadeAdd();
						this.io_transaction_receive.TransacaoFidelidadeGet().is_codigo_funcionario = ao_automation.transacao_fidelidade_codigo_funcionario;
						this.io_transaction_receive.TransacaoFidelidadeGet().is_cpf_portador = ao_automation.transacao_fidelidade_cpf_portador;
					}
					this.io_transaction_receive.is_transacao_vendedor = ao_automation.transacao_vendedor;
					// Each seller entry is one ';'-separated record with nine fields read in
					// order. These are seller id, sale id, sub-seller id, sub-seller value, item
					// id, item description, item value, item fee value and item fee percentage.
					// For example, "V1;S1;SUB1;10.00;IT1;Desc;10.00;;2.5" leaves the fee value
					// null. A short record, an unparsable number or any other failure in an entry
					// becomes an invalid <transacao_vendedor> error.
					if((ao_automation.transacao_vendedor != null) && (ao_automation.transacao_vendedor.length > 0)) {
						TransacaoSplitPagamento transacaoSplit = new TransacaoSplitPagamento();
						for (String transacaoVendedor : this.io_transaction_receive.is_transacao_vendedor) {
							try {
								String[] valoresTransacaoSplit = VeSString.Split(transacaoVendedor, ';');
								// Seller and sale ids are overwritten by each entry, so the last
								// entry's values are the ones kept.
								transacaoSplit.setIdentificadorVendedor(valoresTransacaoSplit[0]);
								transacaoSplit.setIdentificadorVenda(valoresTransacaoSplit[1]);
								TransacaoSplitPagamento.SubVendedorSplitPagamento novoSubvendedor = new TransacaoSplitPagamento.SubVendedorSplitPagamento();
								novoSubvendedor.setIdentificadorSubVendedor(valoresTransacaoSplit[2]);
								// Sub-sellers are unique by id. A repeated id reuses the existing
								// sub-seller, and its items accumulate in entry order.
								if(transacaoSplit.getSubVendedor() == null) {
									transacaoSplit.setSubVendedor(new TransacaoSplitPagamento.SubVendedorSplitPagamento[] { novoSubvendedor });
								}else if(Arrays.stream(transacaoSplit.getSubVendedor())
										.filter(v -> v.getIdentificadorSubVendedor().equals(valoresTransacaoSplit[2])).count() == 0) {
									transacaoSplit.setSubVendedor(VeSUtil.ArrayConcatenate(transacaoSplit.getSubVendedor(), new TransacaoSplitPagamento.SubVendedorSplitPagamento[] { novoSubvendedor }));
								}
								TransacaoSplitPagamento.SubVendedorSplitPagamento subvendedorAtual = Arrays.stream(transacaoSplit.getSubVendedor())
								.filter(s -> s.getIdentificadorSubVendedor().equals(valoresTransacaoSplit[2])).findFirst().get();
								String valorSubvendedor  = valoresTransacaoSplit[3];
								// A blank amount becomes null instead of zero. Its value is
								// replaced by whichever entry for that sub-seller comes last.
								subvendedorAtual.setValorSubVendedor(valorSubvendedor.trim().isEmpty()? null : new BigDecimal(valorSubvendedor));
								TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento itemAtual = new TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento();
								itemAtual.setIdentificadorItem(valoresTransacaoSplit[4]);
								itemAtual.setDescricaoItem(valoresTransacaoSplit[5]);
								String valorItem = valoresTransacaoSplit[6];
								itemAtual.setValorItem(valorItem.trim().isEmpty() ? null : new BigDecimal(valorItem));
								String valorTaxa = valoresTransacaoSplit[7];
								itemAtual.setValorTaxaItem(valorTaxa.trim().isEmpty() ? null : new BigDecimal(valorTaxa));
								String porcentagemTaxa = valoresTransacaoSplit[8];
								itemAtual.setPorcentagemTaxaItem(porcentagemTaxa.trim().isEmpty() ? null : new BigDecimal(porcentagemTaxa));
								if(subvendedorAtual.getItemSubVendedor()==null) {
									subvendedorAtual.setItemSubVendedor(new TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento[] { itemAtual });
								}else {
									subvendedorAtual.setItemSubVendedor(VeSUtil.ArrayConcatenate(subvendedorAtual.getItemSubVendedor(), new TransacaoSplitPagamento.SubVendedorSplitPagamento.ItemSubVendedorSplitPagamento[] { itemAtual }));								
								}
							} catch (Exception ex) {
								throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_vendedor>"));
							}
						}
						// The split object is attached only after every entry parsed, so a bad
						// entry leaves no partial split on the transaction.
						this.io_transaction_receive.setTransacaoSplitPagamento(transacaoSplit);
					}
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SACAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_RECARREGAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR).equals(ao_automation.transacao[0]) || "Administracao Boleto Cancelar".equals(ao_automation.transacao[0])) {// Alias
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CANCELAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CANCELAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR;
					// Consultation does not need later confirmation, so the request's return code
					// is switched to success without confirmation.
					ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_REIMPRIMIR;
					// Reprinting likewise needs no confirmation.
					ao_automation.retorno = DalbeTorClientUtil.RETURN_CODE_SUCESS_NOT_CONFIRMATION;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_SOLICITAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_TELEFONE_RECARREGAR;
					// The phone recharge reuses the generic DDD, number, administrator and amount
					// tags for its own fields.
					DalbeTorTransacao.TransacaoTelefone lo_transacao_telefone = this.io_transaction_receive.TransacaoTelefoneAdd();
					lo_transacao_telefone.is_telefone_ddd = ao_automation.transacao_telefone_ddd;
					lo_transacao_telefone.is_telefone_numero = ao_automation.transacao_telefone_numero;
					lo_transacao_telefone.is_telefone_operadora = ao_automation.transacao_administradora;
					lo_transacao_telefone.in_telefone_valor_recarga = ao_automation.transacao_valor;
					this.io_transaction_receive.TransacaoTelefoneaRelacaoSet(new DalbeTorTransacao.TransacaoTelefone[] {lo_transacao_telefone});
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PREAUTORIZACAO_CAPTURAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_FINANCIADO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_ENDERECO;
					this.io_transaction_receive.is_endereco_numero 			= ao_automation.transacao_endereco_numero;
					this.io_transaction_receive.is_endereco_complemento 	= ao_automation.transacao_endereco_complemento;
					this.io_transaction_receive.is_endereco_cep 			= ao_automation.transacao_endereco_cep;
					this.io_transaction_receive.is_endereco_apto			= ao_automation.transacao_endereco_apartamento;
					this.io_transaction_receive.is_endereco_bloco			= ao_automation.transacao_endereco_bloco;
					this.io_transaction_receive.is_endereco_bairro			= ao_automation.transacao_endereco_bairro;
					this.io_transaction_receive.is_cpf						= ao_automation.transacao_cnpj_cpf;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR).equals(ao_automation.transacao[0]) || "Conta Boleto Pagar".equals(ao_automation.transacao[0])) {// Alias
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_PAGAR;
					DalbeTorTransacao.TransacaoConta lo_transacao_conta = this.io_transaction_receive.TransacaoContaAdd();
					lo_transacao_conta.is_codigo_barra = ao_automation.transacao_codigo_barras;
					lo_transacao_conta.is_banco = ao_automation.transacao_banco;
					lo_transacao_conta.in_valor = ao_automation.transacao_valor;
					lo_transacao_conta.id_vencimento_data = ao_automation.transacao_vencimento;
					this.io_transaction_receive.TransacaoContaRelacaoSet(new DalbeTorTransacao.TransacaoConta[] {lo_transacao_conta});
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARNE_PAGAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_PAGAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CONTA_CARTAO_CONSULTAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_EXTRATO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_EXTRATO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CONSULTAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE_BACKGROUND).equals(ao_automation.transacao[0])) {
					// The background variant is rewritten to the plain pending name in the request
					// itself. The check further down then records its sequence number, and the UI
					// is forced hidden.
					ao_automation.transacao[0] = VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE);
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE;
					DalbeTorClient.VISIBLE = false;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CARTAO_CONSULTAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_MANUTENCAO_CARTAO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_CADASTRAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ACUMULAR;
					// Accumulating and redeeming points both take the operation amount from
					// transacao_valor.
					this.io_transaction_receive.TransacaoFidelidadeAdd();
					this.io_transaction_receive.TransacaoFidelidadeGet().in_valor_operacao = ao_automation.transacao_valor;
					this.io_transaction_receive.TransacaoFidelidadeGet().is_codigo_funcionario = ao_automation.transacao_fidelidade_codigo_funcionario;
					this.io_transaction_receive.TransacaoFidelidadeGet().is_cpf_portador = ao_automation.transacao_fidelidade_cpf_portador;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_ESTORNAR;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_FIDELIDADE_PONTOS_RESGATAR;
					this.io_transaction_receive.TransacaoFidelidadeAdd();
					this.io_transaction_receive.TransacaoFidelidadeGet().in_valor_operacao = ao_automation.transacao_valor;
					this.io_transaction_receive.TransacaoFidelidadeGet().is_codigo_funcionario = ao_automation.transacao_fidelidade_codigo_funcionario;
					this.io_transaction_receive.TransacaoFidelidadeGet().is_cpf_portador = ao_automation.transacao_fidelidade_cpf_portador;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR).equals(ao_automation.transacao[0])) {
					this.io_transaction_receive.is_tipo = DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_SENHA_TROCAR;
				} else {
					// Unknown operation names fail with message 19 formatted with the received
					// name.
					throw new RuntimeException(this.io_transaction_manager.io_datastore.RedeMensagemEspecificaGet(DalbeTorMessageOld.MessageGet(19), new Object[] {ao_automation.transacao[0]}, false));
				}
			}
			// An absent or empty card type leaves the card type unset. Any other unmatched value
			// is rejected.
			if( (ao_automation.transacao_tipo_cartao != null) && (! ao_automation.transacao_tipo_cartao.isEmpty()) ) {
				if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO).equals(ao_automation.transacao_tipo_cartao)) {
					lo_transacao_cartao.is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO).equals(ao_automation.transacao_tipo_cartao)) {
					lo_transacao_cartao.is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_MULTIPLO).equals(ao_automation.transacao_tipo_cartao)) {
					lo_transacao_cartao.is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_MULTIPLO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER).equals(ao_automation.transacao_tipo_cartao)) {
					lo_transacao_cartao.is_tipo = DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER;
				} else {
					throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_tipo_cartao>"));
				}
			}
			if( (ao_automation.transacao_pagamento != null) && (! ao_automation.transacao_pagamento.isEmpty()) ) {
				if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA).equals(ao_automation.transacao_pagamento)) {
					this.io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_A_VISTA;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO).equals(VeSString.AcentoTirar(ao_automation.transacao_pagamento))) {
					this.io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PRE_DATADO;
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO).equals(ao_automation.transacao_pagamento)) {
					this.io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO;
					this.io_transaction_receive.is_financiado = ao_automation.transacao_financiado;
					this.io_transaction_receive.in_parcela_valor = ao_automation.transacao_parcela_valor;
					this.io_transaction_receive.in_parcelas = ao_automation.transacao_parcela;
					// Installment due dates are copied one by one into a new array of the same
					// length.
					if(ao_automation.transacao_parcela_vencimento !=null) {
						int ln_quantidade_vencimento = ao_automation.transacao_parcela_vencimento.length;
						this.io_transaction_receive.id_parcela_vencimento = new VBIDatetime[ln_quantidade_vencimento];
						for (int ln_vencimento = 0; ln_vencimento < ln_quantidade_vencimento; ln_vencimento++) {
							this.io_transaction_receive.id_parcela_vencimento[ln_vencimento] = ao_automation.transacao_parcela_vencimento[ln_vencimento];
						}
					}
				} else if(VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO).equals(ao_automation.transacao_pagamento)) {
					this.io_transaction_receive.is_pagamento = DalbeTorClientUtil.TRANSACAO_PAGAMENTO_CREDIARIO;
					this.io_transaction_receive.in_parcelas = ao_automation.transacao_parcela;
				} else {
					throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_pagamento>"));
				}
			}
			// cartao_numero wins whenever it is non-null, even if empty. transacao_cartao_numero
			// is used only when cartao_numero is absent and the fallback is non-empty. Either way
			// the entry mode is "Digitado".
			if(ao_automation.cartao_numero != null) {
				lo_transacao_cartao.is_cartao_numero = ao_automation.cartao_numero;
				// The byte form is taken from the trimmed number using the platform default
				// charset, while is_cartao_numero keeps the text as received.
				lo_transacao_cartao.ih_cartao_numero = ao_automation.cartao_numero.trim().getBytes();
				lo_transacao_cartao.is_entrada = "Digitado";
			} else if( (ao_automation.transacao_cartao_numero != null) && (! ao_automation.transacao_cartao_numero.isEmpty()) ) {
				lo_transacao_cartao.is_cartao_numero = ao_automation.transacao_cartao_numero;
				lo_transacao_cartao.ih_cartao_numero = ao_automation.transacao_cartao_numero.trim().getBytes();
				lo_transacao_cartao.is_entrada = "Digitado";
			}
			if(ao_automation.cartao_validade != null) {
				// Expiry with a slash is parsed as MM/yy, for example "12/29". Without a slash it
				// is parsed as MMyy, for example "1229".
				lo_transacao_cartao.id_validade = ao_automation.cartao_validade.contains("/") ? new VBIDatetime(ao_automation.cartao_validade, "MM/yy"): new VBIDatetime(ao_automation.cartao_validade, "MMyy");
			} else if( (ao_automation.transacao_cartao_validade != null) && (! ao_automation.transacao_cartao_validade.isEmpty()) ) {
				lo_transacao_cartao.id_validade = ao_automation.transacao_cartao_validade.contains("/") ? new VBIDatetime(ao_automation.transacao_cartao_validade, "MM/yy"): new VBIDatetime(ao_automation.transacao_cartao_validade, "MMyy");
			}
			// is_rede is set only from a non-empty value, which is already the
			// compatibility-mapped name.
			if( (ao_automation.transacao_rede != null) && (! ao_automation.transacao_rede.isEmpty()) ) {
				this.io_transaction_receive.is_rede = ao_automation.transacao_rede;
			}
			// For the general statement, transacao_vencimento becomes the single report date and
			// takes priority over transacao_data. For every other type, it is a reference date
			// instead.
			if(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_EXTRATO_GERAL.equals(this.io_transaction_receive.is_tipo)) {
				if(ao_automation.transacao_vencimento != null) {
					this.io_transaction_receive.id_transacao_data = new VBIDatetime[] {ao_automation.transacao_vencimento};
				} else {
					this.io_transaction_receive.id_transacao_data = ao_automation.transacao_data;
				}
				this.io_transaction_receive.setTipoRelatorio(ao_automation.tipo_extrato);
			} else if (ao_automation.transacao_vencimento != null) {
				this.io_transaction_receive.id_transacao_referencia = ao_automation.transacao_vencimento;
			}
			// The sequence number is remembered only for pending administration, which also covers
			// the background variant rewritten above.
			if( (ao_automation.transacao != null) && VeSString.AcentoTirar(DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_PENDENTE).equals(ao_automation.transacao[0])) {
				this.in_sequencial_administracao_pendente = ao_automation.sequencial;
			}
			// The cheque block is built only for cheque types. It reuses the generic value,
			// CNPJ/CPF, phone and CEP tags.
			if(DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_CONSULTAR.equalsIgnoreCase(this.io_transaction_receive.is_tipo)
					|| DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_BLOQUEAR.equalsIgnoreCase(this.io_transaction_receive.is_tipo)
					|| DalbeTorClientUtil.TRANSACAO_TIPO_CHEQUE_GARANTIR.equalsIgnoreCase(this.io_transaction_receive.is_tipo)) {
				DalbeTorTransacao.TransacaoCheque lo_transacao_cheque = this.io_transaction_receive.TransacaoChequeInstanciar();
				lo_transacao_cheque.is_cheque_cmc7 = ao_automation.transacao_cheque_cmc7;
				lo_transacao_cheque.in_cheque_valor = ao_automation.transacao_valor;
				lo_transacao_cheque.id_cheque_vencimento = ao_automation.transacao_cheque_vencimento;
				lo_transacao_cheque.is_cheque_cnpj_cpf = ao_automation.transacao_cnpj_cpf;
				lo_transacao_cheque.is_cheque_telefone_ddd = ao_automation.transacao_telefone_ddd;
				lo_transacao_cheque.is_cheque_telefone  = ao_automation.transacao_telefone_numero;
				lo_transacao_cheque.is_cheque_cep = ao_automation.transacao_endereco_cep;
				this.io_transaction_receive.TransacaoChequeAdd(lo_transacao_cheque);
			}
			lo_transacao_cartao.is_administradora = ao_automation.transacao_administradora;
			// The transacao_ security code takes precedence over cartao_codigo_seguranca, even
			// when it is empty.
			lo_transacao_cartao.is_cvv2 = (ao_automation.transacao_cartao_codigo_seguranca != null ? ao_automation.transacao_cartao_codigo_seguranca : ao_automation.cartao_codigo_seguranca);
			// transacao_processar may be absent. When present it must lie between 0 and 60
			// inclusive.
			if( (ao_automation.transacao_processar != null) && ((ao_automation.transacao_processar.compareTo(0L) < 0) || (ao_automation.transacao_processar.compareTo(60L) > 0))) {
				throw new RuntimeException("Tag <TAG_INVALIDA> inexistente ou seu conteudo \u00e9 inv\u00e1lido".replace("<TAG_INVALIDA>", "<transacao_processar>")+": O valor deve estar entre 0 e 60");
			}
			this.TransactionManagerGet().TransacaoProcessarSet(ao_automation.transacao_processar);
			// The options array is shared by reference between this object and the transaction.
			this.is_transacao_opcao = this.io_transaction_receive.is_transacao_opcao = ao_automation.transacao_opcao;
			this.io_transaction_receive.in_valor_ajuste = ao_automation.transacao_valor_ajuste;
			this.io_transaction_receive.in_valor_saque = ao_automation.transacao_valor_saque;
			this.io_transaction_receive.in_taxa_embarque = ao_automation.transacao_valor_taxa_embarque;
			this.io_transaction_receive.in_taxa_servico = ao_automation.transacao_valor_taxa_servico;
			this.io_transaction_receive.in_nsu_original = ao_automation.transacao_nsu;
			this.io_transaction_receive.is_transacao_informacao = ao_automation.transacao_informacao;
			// The original value and the working value start equal, so later adjustments can be
			// measured against the original.
			this.io_transaction_receive.in_valor_original = this.io_transaction_receive.in_valor = ao_automation.transacao_valor;
			this.io_transaction_receive.in_valor_maximo = ao_automation.transacao_valor_maximo;
			this.io_transaction_receive.is_administracao_usuario = ao_automation.transacao_administracao_usuario;
			this.io_transaction_receive.is_administracao_senha = ao_automation.transacao_administracao_senha;
			// The credentials are cleared from the request once copied, so they survive only on
			// the transaction.
			ao_automation.transacao_administracao_senha = null;
			ao_automation.transacao_administracao_usuario = null;
			this.io_transaction_receive.is_comprovante_email = ao_automation.transacao_comprovante_email;
			this.io_transaction_receive.is_comprovante_sms = ao_automation.transacao_comprovante_sms;
			// When dates are sent, only the first one is used as the original transaction date.
			this.io_transaction_receive.id_transacao_original = (ao_automation.transacao_data == null ? null : ao_automation.transacao_data[0]);
			this.io_transaction_receive.is_transacao_produto = ( (ao_automation.transacao_produto != null) && (! ao_automation.transacao_produto[0].isEmpty()) ? ao_automation.transacao_produto[0] : null);
			if(this.io_transaction_receive.is_transacao_produto != null) {
				if( (ao_automation.transacao_rede == null) || (ao_automation.transacao_rede.isEmpty()) ) {
					// When no network was sent, a product of the form "name-network" with exactly
					// one hyphen yields the network from the part after the hyphen, capitalized by
					// CapitalLetterInitiateSet. Products with no hyphen or with several hyphens
					// leave is_rede untouched.
					String[] ls_produto_rede = this.io_transaction_receive.is_transacao_produto.split("-");
					if(ls_produto_rede.length == 2) {
						this.io_transaction_receive.is_rede = VeSString.CapitalLetterInitiateSet(ls_produto_rede[1]);
					}
				}
			}
			this.io_transaction_receive.in_sequencial_client = ao_automation.sequencial;
			// The automation name, pinpad name and version come from this instance, not from the
			// request.
			this.io_transaction_receive.is_automacao_nome = this.is_automacao_nome;
			this.io_transaction_receive.is_automacao_nome_pinpad = this.is_automacao_nome_pinpad;
			this.io_transaction_receive.is_automacao_versao = this.is_automacao_versao;
			this.io_transaction_receive.is_automacao_soft_descriptor = ao_automation.automacao_soft_descriptor;
			this.io_transaction_receive.is_automacao_mcc_dinamico = ao_automation.automacao_mcc_dinamico;
			this.io_transaction_receive.is_automacao_pagamento_fracionado = ao_automation.automacao_pagamento_fracionado;
			this.io_transaction_receive.is_autenticacao_xid = ao_automation.autenticacao_xid;
			this.io_transaction_receive.is_autenticacao_ucaf = ao_automation.autenticacao_ucaf;
			this.io_transaction_receive.is_autenticacao_eci = ao_automation.autenticacao_eci;
			this.io_transaction_receive.is_identificador_facilitador_pagamento = ao_automation.identificador_facilitador_pagamento;
			this.io_transaction_receive.is_carteira_digital = ao_automation.carteira_digital;
			this.io_transaction_receive.is_identificador_carteira_digital = ao_automation.identificador_carteira_digital;
			this.io_transaction_receive.is_transacao_subadquirente_mcc = ao_automation.transacao_subadquirente_mcc;
			this.io_transaction_receive.is_transacao_subadquirente_identificacao = ao_automation.transacao_subadquirente_identificacao;
			this.io_transaction_receive.is_transacao_subadquirente_cnpj_cpf = ao_automation.transacao_subadquirente_cnpj_cpf;
			this.io_transaction_receive.is_transacao_subadquirente_nome = ao_automation.transacao_subadquirente_nome;
			this.io_transaction_receive.is_transacao_subadquirente_endereco = ao_automation.transacao_subadquirente_endereco;
			this.io_transaction_receive.is_transacao_subadquirente_cidade = ao_automation.transacao_subadquirente_cidade;
			this.io_transaction_receive.is_transacao_subadquirente_estado = ao_automation.transacao_subadquirente_estado;
			this.io_transaction_receive.is_transacao_subadquirente_pais = ao_automation.transacao_subadquirente_pais;
			this.io_transaction_receive.is_transacao_subadquirente_cep = ao_automation.transacao_subadquirente_cep;
			this.io_transaction_receive.is_transacao_subadquirente_logradouro = ao_automation.transacao_subadquirente_logradouro;
			this.io_transaction_receive.setTransacaoSubadquirenteRazaoSocial(ao_automation.transacao_subadquirente_razao_social);
			this.io_transaction_receive.setTransacaoSubadquirenteTelefone(ao_automation.transacao_subadquirente_telefone);
			this.io_transaction_receive.setTransacaoSubadquirenteBairro(ao_automation.transacao_subadquirente_bairro);
			this.io_transaction_receive.setTransacaoSubadquirenteComplemento(ao_automation.transacao_subadquirente_complemento);
			this.io_transaction_receive.setTransacaoSubadquirenteEnderecoNumero(ao_automation.transacao_subadquirente_endereco_numero);
			this.io_transaction_receive.setTransacaoSubadquirenteIdentificacaoFacilitador(ao_automation.transacao_subadquirente_identificacao_facilitador);
			this.io_transaction_receive.setTransacaoSubadquirenteUrl(ao_automation.transacao_subadquirente_url);

			this.io_transaction_receive.is_transacao_submerchant_endereco = ao_automation.transacao_submerchant_endereco;
			this.io_transaction_receive.is_transacao_submerchant_cep = ao_automation.transacao_submerchant_cep;
			this.io_transaction_receive.is_transacao_submerchant_cnpj = ao_automation.transacao_submerchant_cnpj;
			this.io_transaction_receive.is_transacao_submerchant_endereco = ao_automation.transacao_submerchant_endereco;
			this.io_transaction_receive.is_transacao_submerchant_estado = ao_automation.transacao_submerchant_estado;
			this.io_transaction_receive.is_transacao_submerchant_identificacao = ao_automation.transacao_submerchant_identificacao;
			this.io_transaction_receive.is_transacao_submerchant_mcc = ao_automation.transacao_submerchant_mcc;
			this.io_transaction_receive.is_automacao_loja_cnpj_cpf = ao_automation.automacao_loja_cnpj_cpf;
			// The card object is attached last, after every branch above has had the chance to
			// fill it.
			this.io_transaction_receive.TransacaoCartaoSet(lo_transacao_cartao);
			// Checa os dados
			this.RequestCheck(ao_automation);
		} catch (Exception ex) {
			// Every parsing or validation error is reported to the caller with the
			// invalid-parameters code instead of being thrown.
			this.ParametrosInvalidosRetornar(ex, DalbeTorClientUtil.RETURN_CODE_ERROR_INVALID_PARAMETERS);
			if( (this.io_transaction_receive != null) && (this.io_transaction_receive.in_perna != null) ) {
				// A failure on leg 2 also undoes the transaction with type DCX. The message
				// carries the exception text when there is one.
				if(this.io_transaction_receive.in_perna.compareTo(2L) == 0) {
					this.TransacaoDesfazer(null, "Transação cancelada: Problema ao desmontar o serviço executar recebido da aplicação comercial"+( ex.getMessage() == null ? "" : ": "+ex.getMessage() ), ao_automation, VSPagueTipoDesfazimentoClient.DCX.name());
				}
			}
		}
	}

}
