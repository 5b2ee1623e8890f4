package dalbetor.client.device;

import java.util.ArrayList;
import java.util.List;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSInteger;
import dalbetor.client.interaction.DalbeTorClientTransactionManager;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public class DalbeTorPinpad extends VeSPinpadCompartilhado {
    protected DalbeTorClientTransactionManager io_transaction_manager;

 public  void PP_GetCardInternal(
            final String as_screen_message)
            throws VeSPinpadCompartilhadoException,
            Exception {
        Throwable lo_exception = null;

        // Carrega o EMV da rede da transação ou, sem rede definida, os EMVs de todos os adquirentes
        final VeSInteger[] lo_EMV = this.io_transaction_manager.TransactionGet().is_rede != null
                ? new VeSInteger[]{this.AcquirerEMVIdentifyGet(this.io_transaction_manager.TransactionGet().is_rede)}
                : this.AcquirerEMVIdentifyListGet();
        
        // Zero EMVs takes the no-chip path, one is used directly, and several are tried in turn
        // until one reads the card.
        switch (lo_EMV.length) {
            case 0:
                // Sem EMV, o tipo do cartão fica nulo para ser definido no processamento
                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo = null;
                // Any value other than 0 makes VendaContactlessVerificar return false, so setting
                // 9 keeps this no-chip read off the contactless route.
                in_cartao_contactless_situacao = 9;
                //Quando a transacao não contemplar EMV, significa que não há chip. Portanto, pode ler tarja 
                this.PP_GetCardProcessar(as_screen_message, VeSInteger.ZERO, null);
                break;
            case 1:
                this.PP_GetCardProcessar(as_screen_message, lo_EMV[0], null);
                break;
            default:
                for (final VeSInteger ln_index : lo_EMV) {
                    try {
                        this.PP_GetCardProcessar(as_screen_message, ln_index, null);
                        // Clears an error stored by an earlier acquirer, so a later success does
                        // not end in a rethrow after the loop.
                        lo_exception = null;
                        
                        // Só remove o fallback se o tipo do cartão não for tarja
                        if (!CARTAO_TIPO_MAGNETIC.equals(this.in_cartao_tipo)) {
                            this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackRemove();
                        }
                        
                        // Stops at the first acquirer that reads the card; the remaining EMVs are
                        // not tried.
                        break;
                    } catch (final Exception lo_e) {
                        // Verificar se a exceção refere-se ao acesso a uma aplicação não suportada
                        // Se a exceção referir-se a uma aplicação não suportada, tentar outro adquirente
                        // Repassar outras exceções
                        if (lo_e instanceof VeSPinpadCompartilhadoCardApplicationUnavailableException || lo_e instanceof VeSPinpadCompartilhadoCardApplicationUnauthorizedException) {
                            // Keeps the error and moves on to the next acquirer. Only the error
                            // from the last such attempt is rethrown after the loop, and only if
                            // no later acquirer succeeded.
                            lo_exception = lo_e;
                        } else if (lo_e instanceof VeSPinpadCompartilhadoIssuerPriorityException) {
                            //-- Identifica o roteamento correto (AID) para execução da transação
                            final String[] ls_cartao_prior = this.CartaoRoteamentoIdentificar(this.is_cartao_numero, this.in_cartao_rede_adquirente.intValue(), this.in_cartao_registro_indice.intValue());

                            //-- Tenta novamente processando com o AID correto
                            if (ls_cartao_prior != null) {
                                // Element 0 of the routing result is the acquirer network and
                                // element 1 is its register index. Both are parsed into
                                // VeSInteger.
                                final String ls_rede = ls_cartao_prior[0];
                                final String ls_rede_index = ls_cartao_prior[1];

                                // Binds the transaction to the network chosen by routing before
                                // the retry, so the retry runs against that acquirer.
                                this.io_transaction_manager.TransactionGet().is_rede = this.AcquirerGet(new VeSInteger(ls_rede), new VeSInteger(ls_rede_index));

                                lo_exception = null;

                                this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().FallbackRemove();
                                // This call sits inside the catch block, so any exception it
                                // throws leaves the method directly and is not collected in
                                // lo_exception.
                                this.PP_GetCardProcessar(as_screen_message, new VeSInteger(ls_rede), ls_cartao_prior);
                                break;

                            }else{
                                // Keeps a network the transaction already has and only fills it in
                                // from the card data when none is set.
                                if (this.io_transaction_manager.TransactionGet().is_rede == null) {
                                    this.io_transaction_manager.TransactionGet().is_rede = this.AcquirerGet(this.in_cartao_rede_adquirente, this.in_cartao_registro_indice);
                                }
                                break;
                            }
                        } else {
                           throw lo_e;
                        }
                    }
                }
        }
        // Relançar exceção capturada
        if (lo_exception != null)
            throw new Exception(lo_exception);
    }

    
    private final boolean VendaContactlessVerificar()
            throws Exception {
        // Contactless is allowed only when all three hold: the hardware supports it, the
        // contactless state is 0, and the datastore lists "Contactless" as an available entry
        // type.
        if (this.ib_pinpad_hardware_contactless
                && this.io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao == 0
                && this.io_transaction_manager.DatastoreGet().CartaoEntradaTipoDisponivel().contains("Contactless")) {
            return true;
        }
        return false;
    }

    
   private final List<DalbeTorValorLojaRedeConfiguracao.Chip> ConfiguracaoChipMontar(
            final VeSInteger an_rede_emv,
            final VeSInteger an_tipo_aplicacao,             
            Boolean ab_aid_especial) {
        
        List<DalbeTorValorLojaRedeConfiguracao.Chip> lo_chip = new ArrayList<DalbeTorValorLojaRedeConfiguracao.Chip>();

        // Redes do cliente
        final int[] ln_rede_index = this.io_transaction_manager.io_datastore.RedeIndexGet();

        final DalbeTorConfiguracaoData lo_cfg_data = this.io_transaction_manager.io_datastore.ConfiguracaoDataGet();

        // Loop para encontrar a rede por EMV
        for (int ln_rede = 0; ln_rede < ln_rede_index.length; ln_rede++) {
            if (lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao != null
                    && lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_configuracao.in_emv_identificacao.compareTo(an_rede_emv) == 0) {

                // Loop para montar o(s) roteamento(s)
                for (int ln_chip = 0; ln_chip < lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip.length; ln_chip++) {
                    // By operator precedence this reads (not special and AID not in the special
                    // list) or (special and AID in the list and type matches). The application
                    // type filter applies only to special AIDs, and a null type accepts every
                    // special AID.
                    if ((!ab_aid_especial && !this.io_transaction_manager.DatastoreGet().getAidsEspeciais().contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].is_application_identifier))
                            || (ab_aid_especial)
                            && this.io_transaction_manager.DatastoreGet().getAidsEspeciais().contains(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].is_application_identifier)
                            && (an_tipo_aplicacao == null || an_tipo_aplicacao.compareTo(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip].in_application_type) == 0)) {

                        lo_chip.add(lo_cfg_data.io_cfg_parametro[ln_rede_index[ln_rede]].io_valor_loja_rede.io_chip[ln_chip]);
                    }
                }
                // Returns after the first configured network whose EMV identifier matches. Later
                // networks with the same identifier are never examined.
                return lo_chip;
            }
        }
        // Empty list when no network matches an_rede_emv.
        return lo_chip;
    }
 
    /**
     * Debit maps to 2 and credit to 1, both compared case-insensitively. Any other or null card
     * type maps to 99.
     */
    private final VeSInteger TipoAplicacaoGet() {
        if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo)) {
            return new VeSInteger(2L);
        } else if (DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO.equalsIgnoreCase(this.io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo)) {
            return new VeSInteger(1L);
        } else {
            return new VeSInteger(99L);
        }
    }
    
    public void PP_GetCardProcessar(
            final String as_screen_message,
            final VeSInteger an_acquirer,
            final String[] as_acquirer_index_AID)
            throws VeSPinpadCompartilhadoException,
            Exception {
        
        // Only the automation name "EPICO", in any letter case, goes to
        // PP_GetCardProcessarInternal. A null or any other name goes to the debit path.
        if ((this.io_transaction_manager.TransactionGet().is_automacao_nome == null)
                || (this.io_transaction_manager.TransactionGet().is_automacao_nome != null
                && !this.io_transaction_manager.TransactionGet().is_automacao_nome.equalsIgnoreCase("EPICO"))) {
            this.PP_GetCardDebitMastecardProcessarInternal(as_screen_message, an_acquirer, as_acquirer_index_AID);
        } else {
            this.PP_GetCardProcessarInternal(as_screen_message, an_acquirer, as_acquirer_index_AID);
        }
    }
}
