/*
 * Builds the window for card transactions by supplying a fixed, ordered list of field, list and
 * button components to the shared transaction-processing window. The short constructors chain down
 * to the four-argument one, which gets a fresh component array from ComponentesGet unless a caller
 * passes its own. Inicializar then makes sure the parameters carry a card sub-object and checks
 * for contactless support. Unless the transaction is an administrative cancel, it adds five more
 * components, calls Configurar on every component with the transaction manager, may register this
 * window with the manager, and only then hands the list to the base initialisation.
 */
package dalbetor.client.graphic.transacao.cartao;

import lib.VeSUtil;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorTransacaoComponenteManipular;
import dalbetor.client.graphic.transacao.VSPagueCampoTransacaoNataxaParcelas;
import dalbetor.client.graphic.transacao.VSPagueCampoTransacaoPrimeiraParcelaDias;
import dalbetor.client.graphic.transacao.VSPagueCampoTransacaoValorContactless;
import dalbetor.client.graphic.transacao.VSPagueConfiguraTransacao;
import dalbetor.client.graphic.transacao.VSPagueListaTransacaoNataxaFinanciado;
import dalbetor.client.graphic.transacao.VSPagueListaTransacaoNataxaPagamento;
import dalbetor.client.graphic.transacao.VSPagueListaTransacaoTipoCartaoMultiplo;
import dalbetor.client.graphic.transacao.DalbeTorBotaoJanelaTicketAbrir;
import dalbetor.client.graphic.transacao.DalbeTorCampoDataTransacaoOriginal;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoAutorizacao;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoCPF;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoDocumentoFiscal;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoDocumentoNumero;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoApto;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoBairro;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoBloco;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoCEP;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoComplemento;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoCompleto;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoEnderecoNumero;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoParcelas;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoPredatadoData;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoPrimeiraParcelaData;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoPrimeiraParcelaValor;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoSaqueValor;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoTaxaEmbarqueValor;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoTaxaServicoValor;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValor;
import dalbetor.client.graphic.transacao.DalbeTorCampoTransacaoValorEntrada;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoFinanciado;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoGarantia;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoPagamento;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoPrimeiraParcela;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoProduto;
import dalbetor.client.graphic.transacao.DalbeTorListaTransacaoRede;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueBotaoProdutoInformacaoAdicional;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueCampoProdutoQuantidade;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueCampoProdutoTransacaoValorTotal;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueCampoProdutoValorPercentualImposto;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueCampoProdutoValorTotal;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueCampoProdutoValorUnitario;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueListaOutroProduto;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueListaProdutoAtividade;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueListaProdutoPrincipal;
import dalbetor.client.graphic.transacao.cartao.produto.VSPagueListaProdutoSecundario;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoDescricaoItemSplitPagamento;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoIdentificadorItemSplitPagamento;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoIdentificadorSubVendedorSplitPagamento;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoIdentificadorVendaSplitPagamento;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoIdentificadorVendedorSplitPagamento;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoPorcentagemTaxaItemSubVendedor;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoValorItemSubVendedor;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoValorSubVendedor;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueCampoValorTaxaItemSubVendedor;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueListaOutroItemSubVendedor;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueListaOutroSubVendedor;
import dalbetor.client.graphic.transacao.cartao.splitpagamento.VSPagueListaTransacaoComPagamentoSplit;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;
import dalbetor.structure.DalbeTorTransacao;

/**
 * Window specialised for card transactions; the suppressed warnings cover members kept for the
 * base class or for subclasses.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class DalbeTorWindowTransacaoCartaoProcessar extends DalbeTorWindowTransacaoProcessar
{
    
    // Convenience constructor for opening the window with no preset transaction parameters.
    public DalbeTorWindowTransacaoCartaoProcessar(
            String as_title,
            final DalbeTorClientTransactionManager ao_transaction_manager
    )
    {
        // Passing null means Inicializar skips creating the card sub-object, because its check
        // requires non-null parameters.
        this(as_title, ao_transaction_manager, null);
    }
    
    // Constructor with preset parameters that uses the default card component set.
    public DalbeTorWindowTransacaoCartaoProcessar(
            String as_title,
            DalbeTorClientTransactionManager ao_transaction_manager,
            DalbeTorTransacao ao_parameters
    )
    {
        // ComponentesGet runs on each call, so every window gets its own new component instances
        // and none are shared between windows.
        this(as_title, ComponentesGet(), ao_transaction_manager, ao_parameters);
    }
    // Returns a new array on every call; callers may change it without touching another window's
    // list. The order matters, because Inicializar configures the components by walking the array
    // from first to last.
    protected static final DalbeTorTransacaoComponenteManipular[] ComponentesGet()
    {
        // The split-payment detail fields come near the end, and the card processing button is
        // last, so it is configured after every field it may read.
        return new DalbeTorTransacaoComponenteManipular[]{
                new DalbeTorListaTransacaoRede(),
                new VSPagueCampoCartaoNumero(),
                new VSPagueListaTransacaoTipoCartaoMultiplo(),
                new VSPagueConfiguraTransacao(),
                new DalbeTorListaTransacaoProduto(),
                
                //Split
                new VSPagueListaTransacaoComPagamentoSplit(),
                
                new DalbeTorCampoTransacaoCartaoVia(),
                new DalbeTorCampoTransacaoCartaoTitularidade(),
                new DalbeTorCampoCartaoValidade(),
                new DalbeTorCampoCartaoCodigoSeguranca(),
                new DalbeTorCampoTransacaoEnderecoCompleto(),
                new DalbeTorCampoTransacaoEnderecoNumero(),
                new DalbeTorCampoTransacaoEnderecoComplemento(),
                new DalbeTorCampoTransacaoEnderecoApto(),
                new DalbeTorCampoTransacaoEnderecoBloco(),
                new DalbeTorCampoTransacaoEnderecoCEP(),
                new DalbeTorCampoTransacaoEnderecoBairro(),
                new DalbeTorCampoTransacaoCPF(),
                new DalbeTorCampoTransacaoValor(),
                //Produtos
                new VSPagueListaProdutoAtividade(),
                new VSPagueListaProdutoPrincipal(),
                new VSPagueListaProdutoSecundario(),
                new VSPagueCampoProdutoQuantidade(),
                new VSPagueCampoProdutoValorUnitario(),
                new VSPagueCampoProdutoValorPercentualImposto(),
                new VSPagueCampoProdutoValorTotal(),
                new VSPagueListaOutroProduto(),
                new VSPagueCampoProdutoTransacaoValorTotal(),
                new VSPagueBotaoProdutoInformacaoAdicional(),
                new DalbeTorListaTransacaoPagamento(),
                new DalbeTorListaTransacaoFinanciado(),
                new DalbeTorCampoTransacaoParcelas(),
                new VSPagueClientTransacaoCartaoConsultaCrediario(),
                new VSPagueClientTransacaoCartaoConsultaCrediarioParcelas(),
                new DalbeTorCampoTransacaoTaxaEmbarqueValor(),
                new DalbeTorCampoTransacaoTaxaServicoValor(),
                new DalbeTorCampoTransacaoValorEntrada(),
                new DalbeTorCampoTransacaoPrimeiraParcelaValor(),
                new DalbeTorCampoTransacaoPrimeiraParcelaData(),
                new VSPagueCampoTransacaoPrimeiraParcelaDias(),
                new DalbeTorListaTransacaoPrimeiraParcela(),
                new DalbeTorCampoTransacaoPredatadoData(),
                new DalbeTorListaTransacaoGarantia(),
                new DalbeTorCampoTransacaoSaqueValor(),

                new DalbeTorCampoTransacaoPrivateLabelPlano(),
                new DalbeTorCampoTransacaoPrivateLabelCiclos(),
                new DalbeTorCampoTransacaoPrivateLabelNumeroItem(),
                new DalbeTorCampoDataTransacaoOriginal(),
                new DalbeTorCampoTransacaoAutorizacao(),
                new DalbeTorCampoTransacaoDocumentoNumero(),
                new DalbeTorCampoTransacaoDocumentoFiscal(),
                new DalbeTorBotaoJanelaTicketAbrir(),
                 new VSPagueCampoBotaoConsultarGenerico(),
                new VSPagueListaTransacaoOpcao(),
                new VSPagueBotaoTransacaoQrCodeConsultar(),
                new VSPagueClientTransacaoCartaoConversaoMoeda(),
				// Campo split pagamento
                new VSPagueCampoIdentificadorVendedorSplitPagamento(),
                new VSPagueCampoIdentificadorVendaSplitPagamento(),
                new VSPagueCampoIdentificadorSubVendedorSplitPagamento(),
                new VSPagueCampoValorSubVendedor(),
                new VSPagueCampoIdentificadorItemSplitPagamento(),
                new VSPagueCampoDescricaoItemSplitPagamento(),
                new VSPagueCampoValorItemSubVendedor(),
                new VSPagueCampoValorTaxaItemSubVendedor(),
                new VSPagueCampoPorcentagemTaxaItemSubVendedor(),
                new VSPagueListaOutroItemSubVendedor(),
                new VSPagueListaOutroSubVendedor(),
				// Botão que processa as compras
                new DalbeTorBotaoCartaoProcessar()
        };
    }
    
    // Main constructor; the other two end here, and subclasses can pass their own component array
    // instead of ComponentesGet.
    public DalbeTorWindowTransacaoCartaoProcessar(
            String as_title,
            DalbeTorTransacaoComponenteManipular[] ao_component,

            DalbeTorClientTransactionManager ao_transaction_manager,
            DalbeTorTransacao ao_parameters
    )
    {
        // The four numbers are passed unchanged to the base window. Their meaning is set by
        // DalbeTorWindowTransacaoProcessar.
        super(as_title, 600, 50, 180, 10, ao_transaction_manager, ao_parameters, ao_component);
    }

    // Prepares the card-specific state and the final component list, then hands over to the base
    // initialisation. Calling Configurar here means each component is configured before the base
    // class receives the list.
    @Override
    protected void Inicializar(DalbeTorTransacaoComponenteManipular[] componentList
    )
    throws IllegalStateException
    {
        // The current transaction is needed only for its type, which decides whether the extra
        // components are added.
        DalbeTorTransacao lo_transaction = io_transaction_manager.TransactionGet();
        DalbeTorTransacaoComponenteManipular[] lo_lista_componentes = componentList;

        // Creates the card sub-object only when parameters were supplied and it is missing, so
        // card data that is already present is kept.
        if(io_parameters != null && io_parameters.TransacaoCartaoGet() == null)
            io_parameters.TransacaoCartaoInstanciar();

        // Stays false when the configuration lookup below throws.
        boolean lb_contactless = false;
        try
        {
            // The null check on getPinpad comes first so that the short-circuit && never reads the
            // hardware flag from a missing PIN-Pad. The datastore is queried only when the
            // hardware supports contactless.
            lb_contactless
                    = (transactionClient.getPinpad() != null && transactionClient.getPinpad().ib_pinpad_hardware_contactless)
                    && io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Contactless");

            // The two conditions are logged apart, so the debug log shows which of the two
            // requirements is met even when the combined flag is false.
            if (transactionClient.getPinpad() != null && transactionClient.getPinpad().ib_pinpad_hardware_contactless)
                LOGGER.debug("O PIN-Pad tem hardware Contactless");

            // This call can throw the configuration exception even when the PIN-Pad has no
            // contactless hardware, because it is not behind the short circuit.
            if (io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Contactless"))
                LOGGER.debug("Há mapas de bits Contactless");
        }
        catch (DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex){ex.printStackTrace();}

        // equals is called on the constant, so a null is_tipo counts as "not a cancel" and the
        // extra components are added.
        if (!DalbeTorClientUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(lo_transaction.is_tipo))
        {
            // For every type other than administrative cancel, five contactless, card type and
            // payment-plan components are passed to ArrayConcatenate as the first array, ahead of
            // the supplied list. A cancel uses componentList unchanged.
            lo_lista_componentes = (DalbeTorTransacaoComponenteManipular[]) VeSUtil.ArrayConcatenate(new DalbeTorTransacaoComponenteManipular[]{
                            new VSPagueCampoTransacaoValorContactless(),
                            new VSPagueListaTransacaoTipoCartao(),
                            new VSPagueListaTransacaoNataxaPagamento(),
                            new VSPagueListaTransacaoNataxaFinanciado(),
                            new VSPagueCampoTransacaoNataxaParcelas()
                    }
                    , componentList);
        }

        // The loop body is empty, and the update clause both configures the current element and
        // moves the index on. With three components the check passes at 0, 1 and 2, so Configurar
        // runs on elements 0, 1 and 2 in order, and the loop stops at 3. An empty array configures
        // nothing.
        for(int ln_index = 0; ln_index < lo_lista_componentes.length ; lo_lista_componentes[ln_index++].Configurar(io_transaction_manager));


        // Com o cliente invisível ou o TEF oculto, o gerenciador de transação passa a referenciar esta janela.
        if  (!DalbeTorClient.VISIBLE || io_transaction_manager.isTefOculto())
            io_transaction_manager.io_wn_processar = this;

        // The base class receives the extended list, including any prepended components, which
        // have already been configured.
        super.Inicializar(lo_lista_componentes);

    }

    // Runs only the base initialisation on the given list. It skips card sub-object creation, the
    // contactless check, the extra components, the Configurar calls and registration with the
    // manager, so the caller must have done these steps if they are needed.
    protected void InicializarInterno(DalbeTorTransacaoComponenteManipular[] ao_lista_componentes
    )
    {
        super.Inicializar(ao_lista_componentes);
    }
}
