package dalbetor.client.device;

import java.util.ArrayList;

import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;
import dalbetor.client.emv.VSPagueEmvEdenred;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.type.VSPagueTicketCar;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfirmacaoPositiva;

public class DalbeTorPinpad extends VeSPinpadCompartilhado
{
    protected DalbeTorClientTransactionManager io_transaction_manager;
    private DalbeTorConfirmacaoPositiva io_chip_informacao_adicional[];
    /**
     * Coleta os ramos de atividades do terminal e compara com o ramo de atividade da transacao com cartao,
     * para exibirmos apenas os produtos correspondentes.
     *
     * @throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException
     * @throws Exception
     */
    private final void InformacaoProdutoEdenredColetar(VSPagueEmvEdenred ao_tag_emv) throws VeSPinpadCompartilhado.VeSPinpadCompartilhadoException, Exception{
        // Cleared before rebuilding so that a repeated card read does not keep products or
        // activities from an earlier one.
        io_transaction_manager.ProdutosGet().clear();
        io_transaction_manager.RamoAtividadeGet().clear();

        // Holds up to 99 extra questions collected from the chip. The running counter below
        // decides which slot each question goes into, and its in_codigo value in the fixed
        // questions.
        io_chip_informacao_adicional = new DalbeTorConfirmacaoPositiva[99];
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        ArrayList lo_arl_produto_principal = null;
        ArrayList lo_arl_sub_produto = null;
        int[] ln_rede_index = io_transaction_manager.io_datastore.RedeIndexGet();
        int ln_indice_informacao_adicional = 0;
        int ln_index = 0;
        // A fresh single ticket record for every call. All card data below is written into element
        // 0.
        io_transaction_manager.TransactionGet().io_transacao_ticket_car = new VSPagueTicketCar[1];
        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0] = new VSPagueTicketCar();
        boolean[] lb_mercadoria_permitida =  null;
        // Each position matches the position of a flag in the DF74 activity array, so the order
        // must not change. The DF74 array must have no more than 12 flags. The comparison trims
        // both sides, so the trailing spaces in one entry do not matter.
        final String[] ls_ramo_atividade = new String[]{"POSTO DE COMBUST", "LAVA RAPIDO", "MANUT E PECAS   ", "BORRACHARIA", "HOTEL", "ESTACIONAMENTO", "EST.INT - POSTO",
                "EST.INT - OFICIN", "EST.INT - ALMOXA", "EST.INT - OUTROS", "TAXI", "ASSISTENCIA"};
        // Runs once per configured network. The card fields are rewritten with the same values on
        // each pass, while product and fuel data build up across networks.
        for ( int ln_rede = 0 ; ln_rede < ln_rede_index.length ; ++ln_rede)
        {
            if(ao_tag_emv.io_tag_DF60 != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_consolidador = ao_tag_emv.io_tag_DF60.CodigoIdentificadorClienteGet(); }
            if(ao_tag_emv.io_tag_DF62 != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_entidade = ao_tag_emv.io_tag_DF62.CodigoEntidade(); }
            if(ao_tag_emv.io_tag_DF63 != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_grupo_cartao = ao_tag_emv.io_tag_DF63.CodigoGrupoCartaoGet(); }
            if(ao_tag_emv.io_tag_DF5E != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_motorista = ao_tag_emv.io_tag_DF5E.CodigoMotoristaGet();}
            if(ao_tag_emv.io_tag_5F20 != null){io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_card_holder = ao_tag_emv.io_tag_5F20.CardHolderNameGet();}
            if(ao_tag_emv.io_tag_DF5D != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_nome_motorista = ao_tag_emv.io_tag_DF5D.NomeMotoristaGet();}
            if(ao_tag_emv.io_tag_DF6E != null){ io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_nome = ao_tag_emv.io_tag_DF6E.getConsolidador(); }
            if(ao_tag_emv.io_tag_9F08 != null){ io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_application_version_number = ao_tag_emv.io_tag_9F08.ApplicationVersionNumberGet();
            }
            if(ao_tag_emv.io_tag_DF61 != null){io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_versao_parametro_cartao = ao_tag_emv.io_tag_DF61.ScriptNumeroSerie();
            }
            if(ao_tag_emv.io_tag_DF66 != null){
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_controla_autonomia = ao_tag_emv.io_tag_DF66.ControleAutonomia();
                // as perguntas adicionais nao sao feitas na consulta de saldo
                if(ao_tag_emv.io_tag_DF66 != null && ao_tag_emv.io_tag_DF67 != null) {
                    // A balance inquiry asks none of the driver, plate, odometer or hour-meter
                    // questions.
                    if(!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(io_transaction_manager.TransactionGet().is_tipo)) {
                        if(ao_tag_emv.io_tag_DF66.DigitacaoCodigo() || ao_tag_emv.io_tag_DF66.DigitacaoCodigoComSenha()) {
                            io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                            // The question code is its slot position, so codes follow the order in
                            // which the questions were added.
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger(ln_indice_informacao_adicional );
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = 	"DIGITE O CODIGO DO MOTORISTA";
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = new VeSInteger (12L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger (6L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                            ln_indice_informacao_adicional ++;
                            // A code-with-password setting also requires the driver's password
                            // later.
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_senha_motorista_digitar = ao_tag_emv.io_tag_DF66.DigitacaoCodigoComSenha();
                        }
                        // Plate is asked only when the card is also of the vehicle/equipment type.
                        if(ao_tag_emv.io_tag_DF66.VerificaPlaca() && ao_tag_emv.io_tag_DF67.CartaoTipoVeiculoEquipamento()) {
                            io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger(ln_indice_informacao_adicional);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = "DIGITE A PLACA DO VEICULO";
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = new VeSInteger(8L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger(6L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                            ln_indice_informacao_adicional++;
                        }
                        // DF6C and DF70 are read here without a null check. A card that requests
                        // odometer entry must carry both of them.
                        if(ao_tag_emv.io_tag_DF66.SolicitaHodometro() && ao_tag_emv.io_tag_DF6C.ControleMercadoria()) {
                            io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger(ln_indice_informacao_adicional);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = "DIGITE A QUILOMETRAGEM";
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                            // The maximum number of digits comes from the card, not from a fixed
                            // constant.
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = ao_tag_emv.io_tag_DF70.QuantidadeDigitoHodometro();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger(6L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_controla_hodometro = ao_tag_emv.io_tag_DF66.ControlaHodometro();
                            // Both the odometer and hour-meter branches set this same flag, and
                            // the later one overwrites the earlier.
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_hodometro_horimetro_invalido = ao_tag_emv.io_tag_DF66.PermiteKmHrIncorreta();
                            ln_indice_informacao_adicional++;
                        }
                        if(ao_tag_emv.io_tag_DF66.SolicitaHorimetro() && ao_tag_emv.io_tag_DF6C.ControleMercadoria())  {
                            io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger (ln_indice_informacao_adicional);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = "DIGITE O VALOR DO HORIMETRO";
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = ao_tag_emv.io_tag_DF70.QuantidadeDigitoHorimetro();
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger (6L);
                            io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_controla_horimetro = ao_tag_emv.io_tag_DF66.ControlaHorimetro();
                            io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_hodometro_horimetro_invalido = ao_tag_emv.io_tag_DF66.PermiteKmHrIncorreta();
                            ln_indice_informacao_adicional++;
                        }
                    }
                }
                // Checked even on a balance inquiry, because it sits outside the inquiry test.
                // DF67 must be present whenever DF66 is.
                if(ao_tag_emv.io_tag_DF67.PortadorCartaoPessoa() && ao_tag_emv.io_tag_DF67.VerificaCodigoVeiculo()) {
                    io_chip_informacao_adicional[ln_indice_informacao_adicional] = new  DalbeTorConfirmacaoPositiva();
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = new VeSInteger(ln_indice_informacao_adicional);
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = "DIGITE O CODIGO DO VEICULO OU EQUIPAMENTO";
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = VeSInteger.ONE;
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = new VeSInteger(12L);
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = new VeSInteger(6L);
                    io_chip_informacao_adicional[ln_indice_informacao_adicional].is_tipo_mascara = "";
                    ln_indice_informacao_adicional ++;
                }
                if(ao_tag_emv.io_tag_DF69 != null  ){
                    // The additional yields are read only when a base yield exists.
                    io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_rendimento = ao_tag_emv.io_tag_DF69.Rendimento();
                    if(ao_tag_emv.io_tag_DF57 != null) {
                        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_rendimentos_adicionais = ao_tag_emv.io_tag_DF57.InformacaoRendimento();
                    }
                }
                if(ao_tag_emv.io_tag_DF73 != null){io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_valor_hodometro_horimetro =  ao_tag_emv.io_tag_DF73.QuilometragemHorimetro();}
                // A magnetic card with password overrides any driver-password choice made above.
                if(ao_tag_emv.io_tag_DF66.CiuMagnetico() ||  ao_tag_emv.io_tag_DF66.CiuMagneticoComSenha() ){
                    io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_cartao_magnetico = true;
                    io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_senha_motorista_digitar = ao_tag_emv.io_tag_DF66.CiuMagneticoComSenha();
                }
            }
            if (ao_tag_emv.io_tag_DF77 != null )
            {
                if(!DalbeTorClientUtil.TRANSACAO_TIPO_CARTAO_CONSULTAR_SALDO.equals(io_transaction_manager.TransactionGet().is_tipo)) {
                    // Free-data questions come from the card. All of the card's arrays (codes,
                    // messages, capture types, sizes) are read at the same index, so they must
                    // have equal lengths.
                    for (int ln_indice_dado_livre = 0; ln_indice_dado_livre < ao_tag_emv.io_tag_DF77.MensagemDadoLivreGet().length; ln_indice_dado_livre++) {
                        ln_indice_informacao_adicional ++;
                        io_chip_informacao_adicional[ln_indice_informacao_adicional] = new DalbeTorConfirmacaoPositiva();
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo = ao_tag_emv.io_tag_DF77.CodigoDadoLivreGet()[ln_indice_dado_livre];
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta = ao_tag_emv.io_tag_DF77.MensagemDadoLivreGet()[ln_indice_dado_livre];
                        // Capture type 7 offers a fixed yes/no choice instead of free input.
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].is_pergunta_lista = ( ao_tag_emv.io_tag_DF77.TipoCaptura()[ln_indice_dado_livre].compareTo( 7L ) == 0 ? "SIM;NAO" : null );
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].in_codigo_mascara = ao_tag_emv.io_tag_DF77.TipoCaptura()[ln_indice_dado_livre];
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_minimo = ao_tag_emv.io_tag_DF77.TamanhoMinimoGet()[ln_indice_dado_livre];
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].in_tamanho_maximo = ao_tag_emv.io_tag_DF77.TamanhoMaximoGet()[ln_indice_dado_livre];
                        // Every card-defined free-data question must be answered.
                        io_chip_informacao_adicional[ln_indice_informacao_adicional].ib_campo_obrigatorio = true;
                    }
                }
            }
            if (ao_tag_emv.io_tag_DF6A != null && ao_tag_emv.io_tag_DF6A.MercadoriaUsada() != null){
                // These arrays start at the card's lengths with every slot null. Fuel entries
                // found later are appended after those slots, and the null removal at the end of
                // this block leaves only the appended ones. For example, 4 card slots plus 2
                // matches gives 6 entries before removal and 2 after.
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel = new VeSInteger[ao_tag_emv.io_tag_DF6A.MercadoriaUsada().length];
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque = new VeSInteger[ao_tag_emv.io_tag_DF6A.CapacidadeTanque().length];
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida = new VeSInteger[ao_tag_emv.io_tag_DF6A.UnidadeMedida().length];
                lb_mercadoria_permitida = ao_tag_emv.io_tag_DF6A.MercadoriaUsada();
            }
            // Both the DF74 activities and the DF6C service data are needed before any product
            // selection starts.
            if (ao_tag_emv.io_tag_DF74 != null && ao_tag_emv.io_tag_DF6C != null){
                if(ao_tag_emv.io_tag_DF6C.CodigoServico() != null){io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_codigo_servico = ao_tag_emv.io_tag_DF6C.CodigoServico();}
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].ib_controle_mercadoria =  ao_tag_emv.io_tag_DF6C.ControleMercadoria();
                // Products are collected only while the card enables goods control. When it does
                // not, no product or activity is registered for this network.
                for ( int ln_indice_atividade = 0 ; ln_indice_atividade < ao_tag_emv.io_tag_DF74.RamoAtividadeGet().length && ao_tag_emv.io_tag_DF6C.ControleMercadoria(); ++ln_indice_atividade)
                {
                    //Produtos
                    if ( ao_tag_emv.io_tag_DF74.RamoAtividadeGet()[ln_indice_atividade] )
                    {
                        lo_arl_produto_principal = new ArrayList();
                        for ( int ln_produto_principal = 0 ; ln_produto_principal < ao_tag_emv.io_tag_DF75.TipoMercadoria().length ; ++ln_produto_principal )
                        {
                            if ( lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico != null )
                            {
                                // The configured product list is indexed with the DF75 position.
                                // The configuration must therefore hold at least as many products
                                // as DF75 has entries, and each product needs a non-null activity
                                // string separated by ";".
                                String[] ls_ramo_atividade_produto = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].is_ramo_atividade.split(";");
                                for ( int ln_1 = 0 ; ln_1 < ls_ramo_atividade_produto.length ; ++ln_1 )
                                    if (    ( ao_tag_emv.io_tag_DF75.TipoMercadoria()[ln_produto_principal] )&&
                                            ( ls_ramo_atividade_produto[ln_1].trim().contains( ls_ramo_atividade[ln_indice_atividade].trim()) ) )
                                    {
                                        // This writes into the shared configuration entry itself,
                                        // not into a copy, so the multiple-product flag stays set
                                        // on it after this call.
                                        lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].ib_mutiplos_produtos_coletar = ao_tag_emv.io_tag_DF6C.MultiploProduto();
                                        lo_arl_produto_principal.add( lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal] );
                                        // Registers the same list object that keeps growing for
                                        // this activity, so later products appended to it are also
                                        // seen under this key.
                                        io_transaction_manager.RamoAtividadeSet(ls_ramo_atividade_produto[ln_1], lo_arl_produto_principal);
                                        //Sub-Produtos
                                        if ( lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto != null )
                                        {
                                            lo_arl_sub_produto = new ArrayList();
                                            int ln_sub_produto_tamanho = 0;
                                            // Walks only as many sub-products as both the
                                            // configuration and the card's permitted-goods flags
                                            // cover. For example, 10 configured sub-products and 6
                                            // card flags gives 6, so neither array is read past
                                            // its end.
                                            if(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto.length > ao_tag_emv.io_tag_DF6D.MercadoriaPermitida().length){
                                                ln_sub_produto_tamanho = ao_tag_emv.io_tag_DF6D.MercadoriaPermitida().length;}else{ln_sub_produto_tamanho = lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto.length;}
                                            for(int ln_sub_produto = 0; ln_sub_produto < ln_sub_produto_tamanho;ln_sub_produto++){
                                                if(ao_tag_emv.io_tag_DF6D.MercadoriaPermitida()[ln_sub_produto]){
                                                    lo_arl_sub_produto.add( lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto[ln_sub_produto] );
                                                    // Registered again on every accepted sub-product
                                                    // with the same growing list, keyed by the product's
                                                    // string form.
                                                    io_transaction_manager.ProdutosSet(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].toString(), lo_arl_sub_produto);
                                                    // The card's goods-used flags are indexed by
                                                    // sub-product position. Only fuels the card marks as
                                                    // used get a capacity and unit entry.
                                                    if(lb_mercadoria_permitida != null && lb_mercadoria_permitida[ln_sub_produto]) {
                                                        // The tank capacity and unit arrays can be shorter
                                                        // than the sub-product list. Past their end the last
                                                        // entry is reused: with 3 capacities, sub-product 5
                                                        // reads index 2.
                                                        int ln_indice_autonomia = ln_sub_produto >= ao_tag_emv.io_tag_DF6A.CapacidadeTanque().length ? ao_tag_emv.io_tag_DF6A.CapacidadeTanque().length - 1 : ln_sub_produto;
                                                        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel = (VeSInteger[]) VeSUtil.ArrayConcatenate(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel, new VeSInteger[]{lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_produto.io_produto_servico[ln_produto_principal].io_sub_produto[ln_sub_produto].in_codigo_subproduto});
                                                        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque = (VeSInteger[]) VeSUtil.ArrayConcatenate(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque, new VeSInteger[]{ao_tag_emv.io_tag_DF6A.CapacidadeTanque()[ln_indice_autonomia]});
                                                        io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida = (VeSInteger[]) VeSUtil.ArrayConcatenate(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida, new VeSInteger[] {ao_tag_emv.io_tag_DF6A.UnidadeMedida()[ln_indice_autonomia]});
                                                        ln_index ++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                            }
                        }
                    }
                }
                // Strips the null slots left from the initial sizing, so only the appended fuel
                // codes, capacities and units remain. All three arrays stay aligned by position.
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel = (VeSInteger[])VeSUtil.ArrayNullRemove(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_mercadoria_combustivel);
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque = (VeSInteger[])VeSUtil.ArrayNullRemove(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_capacidade_tanque);
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida = (VeSInteger[])VeSUtil.ArrayNullRemove(io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].in_unidade_medida);
            }
            // The CDOL lists are copied as-is whenever the card provides them, independent of the
            // product logic.
            if(ao_tag_emv.io_tag_8C != null){
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL1 =  ao_tag_emv.io_tag_8C.CDOL1Get();
            }
            if(ao_tag_emv.io_tag_8D != null){
                io_transaction_manager.TransactionGet().io_transacao_ticket_car[0].is_CDOL2 =  ao_tag_emv.io_tag_8D.CDOL2Get();
            }
        }
    }
}
