package dalbetor.automation;

import dalbetor.automation.web.TranslateOption;
import dalbetor.automation.web.TranslateValue;
import dalbetor.automation.web.WebJsonAttribute;

/**
 * Keyword/value message exchanged between the client and the automation. Public fields are read
 * and cleared by reflection, so the field names themselves act as the wire keys, and the prefix
 * "automacao_coleta_" separates collection-dialog state from transaction state. Renaming a field
 * changes its key and may move it from one group to the other.
 */
public final class DalbeTorClientToAutomation extends lib.VeSKeywordValue
{
    /** Nome do aplicativo */
    public String aplicacao;

    /** Nome da tela de interface com usuario */
    public String aplicacao_tela;

    /** Sobrescreve MCC e identificacao para envio do extrato de transacao dinamico */
    public String automacao_mcc_dinamico;

    /** Sobrescreve o soft descriptor do submerchant para envio do extrato de transacao dinamico */
    public String automacao_soft_descriptor;

    /** Sobrescreve a identificacao da loja para envio do extrato de transacao dinamico */
    public String automacao_loja_cnpj_cpf;

    /** Solicita a DalbeTor que forneca as informacoes do estabelecimento e aplique o pagamento de acordo com as parcelas informadas
     *  ao inves da operacao do TEF da adquirente/subadquirente. Unicamente valido `cartao_vender`.
     *  Format: <cnpj>;<nome>;parc:<numero>,<cartao>,<gateway>,<gateway_parcial>,<nsu_rede>,<valor>,<autorizacao>;...;eoo=<sim|nao> */
    public String[] automacao_pagamento_fracionado;

    /** Informação de autenticação de pagamento online. */
    public String autenticacao_xid;

    /** Informação de autenticação de pagamento online. */
    public String autenticacao_ucaf;

    /** Informação de autenticação de pagamento online. */
    public String autenticacao_eci;

    /** Identifica o facilitador de pagamento, usado para transações PSP. */
    public String identificador_facilitador_pagamento;

    /** Identifica uma transacao ou conjunto de transacoes como sendo de "Google Pay" ou "Apple Pay" */
    public String carteira_digital;

    /** Identifica os dados de transacoes como "Google Pay" */
    public String identificador_carteira_digital;

    /** Numero de seguranca do cartao de portador */
    @Deprecated
    @WebJsonAttribute(ignore=true)
    public String cartao_codigo_seguranca;

    /** Numero do cartao do portador */
    @Deprecated
    @WebJsonAttribute(ignore=true)
    public String cartao_numero;

    /** Data da validade do cartao */
    @Deprecated
    @WebJsonAttribute(ignore=true)
    public String cartao_validade;

    /** Nome ou IP do computador que esta usando esta API */
    public String computador_nome;

    /** Endereco do computador que esta usando esta API */
    public String computador_endereco;

    /** Nome do estabelecimento a qual a venda pertence */
    public String estabelecimento;

    /** Codigo do estabelecimento a qual a venda pertence */
    @Deprecated
    @WebJsonAttribute(ignore=true)
    public String estabelecimento_codigo;

    /** Estado da aplicacao que esta usando este API */
    public lib.type.VeSInteger estado;

    /** Nome da loja a qual a operacao pertence */
    public String loja;

    /** Mensagens para ser exibidos ao operador */
    public String[] mensagem;

    /** Informacao PIN Pad */
    public String[] pinpad_informacao;

    /**
     * No description is given for this field. It is serialized by its own name like the other
     * public fields, with no annotation.
     */
    public String[] pinpad_rede;

    /** Tabelas EMV mandatorias para o conjunto de transacoes de pinpad de rede ecomerce
     * V<indice>;<rid><ic>:<expoente>:<modulo>:<sha1> */
    @WebJsonAttribute(ignore=true)
    public String[] pinpad_rede_emv_tag_mandatoria;

    /** Tabelas EMV opcionais para o conjunto de transacoes de pinpad de rede ecomerce
     * V<indice>;<rid><ic>:<expoente>:<modulo>:<sha1> */
    @WebJsonAttribute(ignore=true)
    public String[] pinpad_rede_emv_tag_opcional;

    /** Chave para master key para decriptografar a chave em working key */
    @WebJsonAttribute(ignore=true)
    public String[] pinpad_rede_master_key;

    /** Chave para encriptar dados sensiveise do portador de cartao */
    @WebJsonAttribute(ignore=true)
    public String[] pinpad_rede_working_key;

    /** Informacao de AIDs de cartoes */
    @WebJsonAttribute(ignore=true)
    public String[] pinpad_tabela_aid;

    /** Informacao de certificado digitais (lista de revocacao) */
    @WebJsonAttribute(ignore=true)
    public String[] pinpad_tabela_certificado_revogado;

    /** Informacao de certificado digitais (chave publica) */
    @WebJsonAttribute(ignore=true)
    public String[] pinpad_tabela_chave_publica;

    /** Informacao de versao da tabela EMV de cada bandeira;<bandeira>;<grupo>;<tabela>;<parametro>;<data_ultima_atualizacao> */
    @WebJsonAttribute(ignore=true)
    public lib.type.VBIDatetime pinpad_tabela_versao;

    /** Ultima resposta recebida por este codigo da aplicacao */
    public lib.type.VeSInteger retorno;

    /** Numero sequencial usado pelo ECR para identificar transacoes */
    public lib.type.VeSInteger sequencial;

    /** Nome do serviço */
    public String servico;

    /** Codigo do terminal que esta usando esta API */
    public String terminal;

    /** Conjunto de transacoes suportadas pelo ECR */
    @WebJsonAttribute(name="operacao",noArrayType=true,arrayTypeAlternativeName="transacoes_habilitadas")
    @TranslateValue(
        ignoreDefaultTranslation=true,
        options={
            @TranslateOption(from="cartao_vender",to="Cartao Vender"),
            @TranslateOption(from="digital_pagar",to="Digital Pagar"),
            @TranslateOption(from="cancelamento",to="Administracao Cancelar"),
            @TranslateOption(from="reimpressao",to="Administracao Reimprimir"),
            @TranslateOption(from="preautorizacao",to="Cartao Pre-autorizacao Solicitar"),
            @TranslateOption(from="captura_preautorizacao",to="Cartao Pre-autorizacao Capturar"),
            @TranslateOption(from="adicionar_preautorizacao",to="Cartao Pre-autorizacao Adicionar"),
            @TranslateOption(from="extrato_transacao",to="Administracao Extrato Transacao"),
            @TranslateOption(from="resolver_pendencia",to="Administracao Pendente")
        }
    )
    public String[] transacao;

    /** Senha do usuario de administracao */
    @WebJsonAttribute(ignore=true)
    public String transacao_administracao_senha;

    /** Nome do usuario de administracao */
    @WebJsonAttribute(ignore=true)
    public String transacao_administracao_usuario;

    /** Codigo da administradora para esta transacao */
    public String transacao_administradora;

    /** Codigo da bandeira do cartao para esta transacao<br>
    0 = indefinido <br>
    1 = Elo <br>
    2 = Visa <br>
    3 = Mastercard <br>
    4 = Maestro <br>
    5 = Diners<br>
    6 = American Express <br>
    7 = Hipercard */
    public lib.type.VeSInteger codigo_bandeira;

    /** Informacao de autorizao para esta transacao */
    public String transacao_autorizacao;

    /** Codigo do banco para essa transacao */
    public String transacao_banco;

    /**
     * Holds binary content for the transaction. transacao_binario_tipo is the companion array that
     * names the content type.
     */
    public String[] transacao_binario;

    /** Tipo de conteudo */
    public String[] transacao_binario_tipo;

    /** Codigo de barra do boleto */
    public String transacao_boleto;

    /** Numero de seguranca para o cartao de portador */
    public String transacao_cartao_codigo_seguranca;

    /** Nome impresso no cartao */
    public String transacao_cartao_nome;

    /** Numero para o cartao de portador */
    public String transacao_cartao_numero;

    /** Data da validade para o cartao */
    public String transacao_cartao_validade;

    /** Codigo de barra do cheque */
    public String transacao_cheque_cmc7;

    /** Data do vencimento do cheque */
    public lib.type.VBIDatetime transacao_cheque_vencimento;

    /** CNPJ/CPF da loja a qual a operacao pertence */
    public String transacao_cnpj_cpf;

    /** Codigo de barra da transacao */
    public String transacao_codigo_barras;

    /** DalbeTor Codigo TEF */
    @Deprecated
    @WebJsonAttribute(ignore=true)
    public lib.type.VeSInteger transacao_codigo_dalbetor;

    /** Codigo DalbeTor */
    public lib.type.VeSInteger transacao_codigo_vspague;

    /** Informacao para o envio do comprovante via e-mail;<email>[;<assunto_email>;<mensagem_email>;<nome_destinatario>] */
    public String[] transacao_comprovante_email;

    /** Texto do comprovante */
    public String transacao_comprovante_1via;

    /** Texto do comprovante */
    public String transacao_comprovante_2via;

    /** Texto resumido da transacao */
    public String transacao_comprovante_resumido;

    /** Informacao para o envio do comprovante via SMS [<pais><ddd><numero>] */
    public lib.type.VeSInteger[] transacao_comprovante_sms;

    /** Codigo do servico */
    public lib.type.VeSInteger[] transacao_concessionaria;

    /** Data da operacao */
    @WebJsonAttribute(noArrayType=true)
    public lib.type.VBIDatetime[] transacao_data;

    /** Data da ultima retirada realizada com o cartao de portador */
    public lib.type.VBIDatetime transacao_data_extrato;

    /** Documento fiscal (cupom fiscal, numero da NF-e, numero do orcamento) */
    public String transacao_documento_fiscal;

    /** Inforamcao de endereco para cobranca (numero do apartamento) */
    public String transacao_endereco_apartamento;

    /** Inforamcao de endereco para cobranca (nome do bairro) */
    public String transacao_endereco_bairro;

    /** Inforamcao de endereco para cobranca (numero do bloco) */
    public String transacao_endereco_bloco;

    /** Inforamcao de endereco para cobranca (numero do CEP) */
    public String transacao_endereco_cep;

    /** Inforamcao de endereco para cobranca (texto complementar) */
    public String transacao_endereco_complemento;

    /** Inforamcao de endereco para cobranca (texto completo) */
    public String transacao_endereco_completo;

    /** Inforamcao de endereco para cobranca (numero do endereco) */
    public String transacao_endereco_numero;

    /** Parcela mensal ou financiado com acrescimo */
    @WebJsonAttribute(translateValue=true)
    public String transacao_financiado;

    /** Inforamcao de identificacao customizada ou complementar de uma transacao para uso do ECR */
    public String transacao_identificacao;

    /** Campo auxiliar para qualquer informacao */
    public String transacao_informacao;

    /** Linha digitavel do boleto */
    public lib.type.VeSInteger transacao_linha_digitavel;

    /** CNPJ/CPF da loja a qual a operacao pertence sera substituido por este conteudo */
    public lib.type.VeSInteger[] transacao_loja_cnpj_cpf;

    /** Nome do beneficiario a qual a operacao pertence */
    public String transacao_nome;

    /** NSU da transacao gerado pelo DalbeTor */
    public lib.type.VeSInteger transacao_nsu;

    /** Expecificacao da resposta para esta transacao */
    public String transacao_resposta;

    /** NSU da transacao gerado pela operadora TEF */
    public lib.type.VeSInteger transacao_nsu_rede;

    /** Opcao de valor */
    public String[] transacao_opcao;

    /** Codigo da operadora para a transacao. (lote, parcela, numero de operacao da administradva, agencia, tabela de preco) */
    public String[] transacao_operadora;

    /** Informacao para identificar a parte do pagamento (a vista/pre data) */
    @WebJsonAttribute
    @TranslateValue(
        options={
            @TranslateOption(from="avista",to="A vista"),
            @TranslateOption(from="predatado",to="Pre-datado"),
        }
    )
    public String transacao_pagamento;

    /** Numero da parcela */
    public lib.type.VeSInteger transacao_parcela;

    /** Valor da parcela da transacao ajustado em BRL */
    public lib.type.VeSDecimal[] transacao_parcela_valor;

    /** Data do vencimento da parcela */
    public lib.type.VBIDatetime[] transacao_parcela_vencimento;

    /** Informacao sobre o tipo de configuracao de uma transacao (automatica, reimpressao, etc) */
    public lib.type.VeSInteger transacao_processar;

    /** Codigo do produto a ser vendido para esta transacao */
    @WebJsonAttribute(noArrayType=true)
    public String[] transacao_produto;

    /** Nome da rede a qual a operacao pertence */
    public String transacao_rede;

    /** Numero da versao da rede */
    public String transacao_rede_versao;

    /** CNPJ da filial rede */
    @WebJsonAttribute(noArrayType=true)
    public String[] transacao_rede_cnpj;

    /** Identificacao do subadquirente */
    public String[] transacao_subadquirente_identificacao;

    /** MCC do subadquirente */
    public String[] transacao_subadquirente_mcc;

    /** CNPJ/CPF do subadquirente */
    public String[] transacao_subadquirente_cnpj_cpf;

    /** Nome do subadquirente */
    public String[] transacao_subadquirente_nome;

    /** Endereco do subadquirente */
    public String[] transacao_subadquirente_endereco;

    /** Cidade do subadquirente */
    public String[] transacao_subadquirente_cidade;

    /** Estado do subadquirente */
    public String[] transacao_subadquirente_estado;

    /** Pais do subadquirente */
    public String[] transacao_subadquirente_pais;

    /** CEP do subadquirente */
    public String[] transacao_subadquirente_cep;

    /** Logradouro do subadquirente */
    public String[] transacao_subadquirente_logradouro;

    /** Razao social do subadquirente */
    public String transacao_subadquirente_razao_social;

    /** Telefone para contato com o subadquirente */
    public String transacao_subadquirente_telefone;

    /** Nome do bairro do endereco do subadquirente */
    public String transacao_subadquirente_bairro;

    /** Complemento do endereco do subadquirente */
    public String transacao_subadquirente_complemento;

    /** Numero do endereco do subadquirente */
    public String transacao_subadquirente_endereco_numero;

    /** Identificacao do facilitador do subadquirente */
    public String transacao_subadquirente_identificacao_facilitador;

    /** URL do subadquirente */
    public String transacao_subadquirente_url;

    /** MCC do submerchant */
    public String transacao_submerchant_mcc;

    /** Endereco do submerchant */
    public String transacao_submerchant_endereco;

    /** CEP do submerchant */
    public String transacao_submerchant_cep;

    /** CNPJ do submerchant */
    public String transacao_submerchant_cnpj;

    /** Identificao do submerchant */
    public String transacao_submerchant_identificacao;

    /** Estado do submerchant */
    public String transacao_submerchant_estado;

    /** Identificador de transacao para modalidades de pagamento PIX, BOLETO e CARTAO */
    public String transacao_modalidade_pagamento;

    /** Codigo do funcionario para programa de desconto */
    public String transacao_fidelidade_codigo_funcionario;

    /** CPF do portador para programa de desconto */
    public String transacao_fidelidade_cpf_portador;

    /** Informacao da taxa do pagamento */
    public String[] transacao_taxa;

    /** DDD do telefone */
    public String transacao_telefone_ddd;

    /** Numero do telefone */
    public String transacao_telefone_numero;

    /** Tipo do cartao */
    @WebJsonAttribute(translateValue=true)
    public String transacao_tipo_cartao;

    /** Valor da transacao ajustado em BRL */
    public lib.type.VeSDecimal transacao_valor;

    /** Valor do ajuste da transacao ajustado em BRL */
    public lib.type.VeSDecimal transacao_valor_ajuste;

    /** Valor maximo ajustado em BRL */
    public lib.type.VeSDecimal transacao_valor_maximo;

    /** Valor minimo ajustado em BRL */
    public lib.type.VeSDecimal transacao_valor_minimo;

    /** Valor do saque para a transacao */
    public lib.type.VeSDecimal transacao_valor_saque;

    /** Valor para taxa de embarque */
    public lib.type.VeSDecimal transacao_valor_taxa_embarque;

    /** Taxa de servico ajustado em BRL */
    public lib.type.VeSDecimal transacao_valor_taxa_servico;

    /** Data de vencimento da tarifa */
    public lib.type.VBIDatetime transacao_vencimento;

    /** Informacao da rede para identificar a transacao (PaymentID) */
    public String transacao_payment_id;

    /** Venda dividida por vendedor */
    public String[] transacao_vendedor;

    /** Codigo de identificao do vendedor (SubMerchantID) */
    public String transacao_vendedor_identificador_pagamento;

    /** Codigo de identificao do vendedor (Custom ou Additional String) */
    public String transacao_vendedor_identificador_transacao;

    /**
     * Positions inside one transacao_vendedor entry. TRANSACAO_VENDEDOR_LENGTH (12) is the element
     * count. It must stay one past the last index, because indices 0 to 11 are already taken.
     * These constants are static, so the parser skips them and TagTransacaoLimpar cannot null
     * them, since setting a static final field throws.
     */
    public static final int TRANSACAO_VENDEDOR = 0;
    public static final int TRANSACAO_VENDEDOR_VENDA_CODIGO = 1;
    public static final int TRANSACAO_VENDEDOR_PAGAMENTO_CODIGO = 2;
    public static final int TRANSACAO_VENDEDOR_TRANSACAO_CODIGO = 3;
    public static final int TRANSACAO_VENDEDOR_SUBVENDEDOR = 4;
    public static final int TRANSACAO_VENDEDOR_PRODUTO = 5;
    public static final int TRANSACAO_VENDEDOR_DESCRICAO = 6;
    public static final int TRANSACAO_VENDEDOR_VALOR = 7;
    public static final int TRANSACAO_VENDEDOR_JUROS_VALOR = 8;
    public static final int TRANSACAO_VENDEDOR_JUROS_PERCENTUAL = 9;
    public static final int TRANSACAO_VENDEDOR_TAXA_VALOR = 10;
    public static final int TRANSACAO_VENDEDOR_TAXA_PERCENTUAL = 11;
    public static final int TRANSACAO_VENDEDOR_LENGTH = 12;

    /** Versao da especificacao desta API */
    public String versao;

    /** Informacao coletada */
    public String automacao_coleta_informacao;

    /** Informacao de mascaramento. string_numerica:<nenhuma|cpf|cnpj|cpf/cnpj> */
    public String automacao_coleta_mascara;

    /** Mensagens para ser exibidos ao operador */
    public String[] automacao_coleta_mensagem;

    /** Tipo da mensagem (inserir|inserir-fim|inserir-continuar|remover). */
    public String[] automacao_coleta_mensagem_tipo;

    /** Opcao de valor solicitado */
    public String[] automacao_coleta_opcao;

    /** Nome referencia semantica do valor solicitado */
    public String automacao_coleta_palavra_chave;

    /** Ultima resposta recebida por este codigo da aplicacao */
    public lib.type.VeSInteger automacao_coleta_retorno;

    /** Numero sequencial usado pelo ECR para identificar requisicoes de automacao */
    public lib.type.VeSInteger automacao_coleta_sequencial;

    /** Tipo de validacao. string_numerica:<alfanumerico|numerico> */
    public String automacao_coleta_tipo;

    /** NSU da transacao a qual esta automacao depende */
    public String automacao_coleta_transacao_resposta;

    /** Tempo maximo em milisegundo que o aplicativo deve aguardar essa interacao */
    public String automacao_coleta_timeout;

    /** Formato do QR Code obtido com `pinpad_coleta` `automacao_coleta_formato:<valor>`:
        1: Padrao DalbeTor
        2: Compativel EMV
    */
    public lib.type.VeSInteger automacao_coleta_formato;

    /**
     * Tipo de emissão: 1 - Emissão normal 0 - Reimpressão P - Impressão de pendentes M - Reimpressão com senha gerencial
    */
    public String tipo_extrato;

    /**
     * Aplica no `pinpad_coleta`
     * Após digitar os 4 digitos o backEnd deve ser interrompido para começar um novo
     */
    public lib.type.VeSInteger abort_qrcode_pinpad;

    /**
     * Empty message. Every field starts as null, and the parser omits null fields.
     */
    public DalbeTorClientToAutomation()
    {
    }

    /**
     * Fills the fields by parsing a keyword/value string through the base class. It throws
     * IllegalArgumentException when the text cannot be parsed.
     */
    public DalbeTorClientToAutomation(String as_keyword_value) throws IllegalArgumentException
    {
        super.Set(as_keyword_value);
    }

    /**
     * Resets only the collection-dialog fields, that is, every declared field whose name starts
     * with "automacao_coleta_". Transaction fields keep their values. Any newly added field with
     * that prefix is cleared here automatically.
     */
    public final void TagAutomacaoColetaLimpar()
    {
        // getDeclaredFields covers only this class. Fields inherited from VeSKeywordValue are left
        // untouched.
        for(java.lang.reflect.Field lo_field: this.getClass().getDeclaredFields()) {
            if(lo_field.getName().startsWith("automacao_coleta_")) {
                try {
                    lo_field.set(this,null);
                }
                catch(Exception ex) {
                    // A field that cannot be set is logged and skipped, and the loop continues.
                    // The object may therefore end up partly cleared.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Complement of TagAutomacaoColetaLimpar. It nulls every declared field whose name does not
     * start with "automacao_coleta_", which includes the automacao_ fields outside the collection
     * group.
     */
    public final void TagTransacaoLimpar()
    {
        for(java.lang.reflect.Field lo_field: this.getClass().getDeclaredFields()) {
            // Static fields also match this test, and setting a static final field throws. The
            // loop does not stop, because each failure is caught below and only printed.
            if(!lo_field.getName().startsWith("automacao_coleta_")) {
                try {
                    lo_field.set(this,null);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
