/*
 * Offers a one-time choice between the card's application type and voucher for contactless cards
 * whose AID is configured as both PAT and voucher. isCollect requires a pinpad, a contactless
 * entry, a type other than voucher and no recorded original type. PreConsistenciaFazer records the
 * original type, so the list is not offered again for the same card. The choice then flows through
 * DadoConsistir and DadoSet. When DadoConsistir sees the selection equal to the transaction's
 * current type, FluxoRetroceder clears the card data and moves back to the card-type list.
 */
package dalbetor.client.graphic.transacao;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;

import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.cartao.VSPagueListaTransacaoTipoCartao;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.VSPagueCartaoBandeiraAid;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;

public class VSPagueListaTransacaoTipoCartaoMultiplo
    extends DalbeTorListaBaseGenerica
{

    public VSPagueListaTransacaoTipoCartaoMultiplo() {
        super("Cartão Múltiplo");
    }


    @Override
    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
        boolean isCollect = isCollect();
        setVisible(isCollect);

        if (isCollect) {
            // The horizontal scroll bar is turned off for the list.
            setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            DalbeTorTransacao.TransacaoCartao card = io_transaction_manager
                    .TransactionGet()
                    .TransacaoCartaoGet();

            // Recording the original type here makes isCollect false from now on, because it needs
            // getTipoCartaoOriginal() to be null.
            card.setTipoCartaoOriginal(card.is_tipo);

            // Pinpad application type 1 maps to credit and any other value to debit. The list
            // always has two entries: that type and voucher.
            String applicationType =
                    io_transaction_manager.io_client.PinpadGet().in_cartao_aplicacao_tipo == 1
                            ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_CREDITO : DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO;

            io_lt_list.setListData(new String[]{applicationType, DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER});
            if (!DalbeTorClient.VISIBLE) {
                // FixedValueGet always returns null in this class, so headless mode asks the
                // commercial application under "transacao_tipo_cartao".
                if (FixedValueGet() == null) {
                    DadoColetar("transacao_tipo_cartao", null);
                } else {
                    FixedValueSet();
                }
            } else {
                super.PreConsistenciaFazer();
            }
        }
    }


    @Override
    protected Object FixedValueGet() {
        return null;
    }


    @Override
    protected void DadoSet(String as_dado) {
        // Choosing voucher stores debit as the card type; choosing the type already held leaves
        // the transaction unchanged.
        if (!io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo.equals(as_dado)) {
            io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo = as_dado.equals(DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER)
                ? DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_DEBITO
                : as_dado;
        }
    }


    @Override
    public void FluxoRetroceder() {
        // A failure while resetting pinpad communication is logged and ignored, so the rest of the
        // cleanup still runs.
        try {
            if (io_transaction_manager.io_client.PinpadGet() != null) {
                io_transaction_manager.io_client.PinpadGet().resetaComunicacao();
            }
        } catch (Exception e) {
            LOGGER.error("erro ao fechar comunicacao com o pinpad", e);
        }

        // Clears the card number fields and sets the contactless situation to 0, then resets the
        // windows without the transaction before moving back.
        ParametersGet().TransacaoCartaoGet().is_cartao_numero = null;
        ParametersGet().TransacaoCartaoGet().ih_cartao_numero = null;
        io_transaction_manager.io_client.PinpadGet().in_cartao_contactless_situacao = 0;
        DalbeTorWindowProcessar.ComponentSendCommandToItsWindow(
            io_lt_list,
            DalbeTorWindowProcessar.COMMAND_COMPONENT_RESET_WINDOWS_WITHOUT_TRANSACAO
        );

        // Visible mode jumps back to the index of the card-type list, while headless mode steps
        // back to it.
        if (DalbeTorClient.VISIBLE) {
            io_transaction_manager.io_wn_processar.ComponentBackToIndex(VSPagueListaTransacaoTipoCartao.class);
        } else {
            io_transaction_manager.io_wn_processar.ComponenteRetroceder(VSPagueListaTransacaoTipoCartao.class);
        }
    }


    @Override
    public void DadoConsistir()
        throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign 
    {
        super.DadoConsistir();
        // requireNonNull throws a NullPointerException when nothing is selected. Choosing the same
        // type the transaction holds, for example credit when the card is credit, triggers
        // FluxoRetroceder.
        String select = Objects.requireNonNull(io_lt_list.getSelectedItem()).toString();
        if (io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo.equals(select)) {
            this.FluxoRetroceder();
        }
    }


    @Override
    public boolean isCollect() {
        if (
            io_transaction_manager.io_client.PinpadGet() != null
            && io_transaction_manager.TransactionGet().TransacaoCartaoGet() != null
            && "Contactless".equals(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_entrada)
            && !DalbeTorClientUtil.TRANSACAO_CARTAO_TIPO_VOUCHER.equals(io_transaction_manager.TransactionGet().TransacaoCartaoGet().is_tipo)
            && io_transaction_manager.TransactionGet().TransacaoCartaoGet().getTipoCartaoOriginal() == null
        ){
            String aid = getAid();
            // Returns true only when an AID was found and it is in the PAT-and-voucher list; a
            // null AID returns false.
            if(aid != null && getAidsPatAndVoucher().contains(aid)) {
                return true;
            }
        }
        return false;
    }


    private String getAid() {
        DalbeTorPinpad pinpad = io_transaction_manager.io_client.PinpadGet();

        try {
            // The acquirer network and record index from the pinpad are turned into an acquirer
            // slot in the configuration, and then into the position of the chip entry whose AID
            // string is returned.
            int acquirerIndex = io_transaction_manager
                    .DatastoreGet()
                    .EMVIndexToNet(
                            pinpad.in_cartao_rede_adquirente.intValue(), pinpad.in_cartao_registro_indice.intValue()
                    );
            int aidIndex = io_transaction_manager
                    .DatastoreGet()
                    .AIDIndexToArrayIndex(
                            acquirerIndex,
                            pinpad.in_cartao_registro_indice.intValue()
                    );
            DalbeTorValorLojaRedeConfiguracao acquirerConfiguration = io_transaction_manager
                    .DatastoreGet()
                    .ConfiguracaoDataGet().io_cfg_parametro[acquirerIndex].io_valor_loja_rede;
            return acquirerConfiguration.io_chip[aidIndex].is_application_identifier;
        } catch (DalbeTorProcessamentoException e) {
            // A lookup failure is logged and null is returned, which makes isCollect return false.
            LOGGER.error("erro ao buscar aid", e);
            return null;
        }
    }


    private List<String> getAidsPatAndVoucher() {
        // Keeps only configured AIDs for which both isPat() and isVoucher() are true; an AID that
        // is only one of the two is left out.
        Predicate<VSPagueCartaoBandeiraAid> isPatAndVoucher = aid -> aid.isPat() && aid.isVoucher();
        VSPagueCartaoBandeiraAid[] aids = io_transaction_manager
                .DatastoreGet()
                .ConfiguracaoDataGet().io_cfg_application_identifier;
        return Arrays.stream(aids)
                .filter(isPatAndVoucher)
                .map(VSPagueCartaoBandeiraAid::ApplicationIdentifierGet)
                .collect(Collectors.toList());
    }

}
