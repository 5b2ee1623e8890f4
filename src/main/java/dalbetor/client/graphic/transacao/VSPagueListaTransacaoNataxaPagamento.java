/*
 * Handles the list field for the payment form under Nataxa routing, stored in the transaction's
 * is_pagamento. The options are fetched from the datastore by the card type in the parameters. In
 * visible mode the base list handles selection. In headless mode DadoColetar either applies the
 * fixed parameter value or asks the commercial application under "transacao_pagamento".
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;

public class VSPagueListaTransacaoNataxaPagamento
    extends DalbeTorListaBaseGenerica
{


    public VSPagueListaTransacaoNataxaPagamento() {
        super("Forma de Pagamento");
    }


    @Override
    public void DadoGravar()
        throws DalbeTorProcessamentoException
    {
        Object lo_selecionado = io_lt_list.getSelectedValue();
        // With nothing selected, is_pagamento keeps its earlier value.
        if (lo_selecionado != null) DadoSet(lo_selecionado.toString());
    }


    @Override
    protected void DadoSet(String as_dado) {
        io_transaction_manager.TransactionGet().is_pagamento = as_dado;
    }


    @Override
    protected final Object FixedValueGet() {
        return ParametersGet().is_pagamento;
    }




    @Override
    public void DadoConsistir()
        throws DalbeTorProcessamentoException,
               DalbeTorNoFocusChangeSign
    {
    }


    @Override
    public final void PreConsistenciaFazer()
        throws DalbeTorProcessamentoException
    {
        if (isCollect()) {
            // When the parameters hold no card, null is passed as the card type to the datastore
            // lookup.
            Object[] listaPagamento = findListaPagamento(
                ParametersGet().TransacaoCartaoGet() != null
                    ? ParametersGet().TransacaoCartaoGet().is_tipo : null
            );
            io_lt_list.setListData(listaPagamento);
            if(DalbeTorClient.VISIBLE) {
                super.PreConsistenciaFazer();
            }else {
                setVisible(false);
                if(isCollect())
                    DadoColetar("transacao_pagamento", null);
            }
        }else {
            setVisible(false);
        }
    }


    private Object[] findListaPagamento(String cartaoTipo)
    {
        return io_transaction_manager.DatastoreGet().findListaPagamento(cartaoTipo);
    }


    @Override
    public final void DadoColetar(String as_keyword, String as_mask_default)
        throws DalbeTorProcessamentoException
    {
        // A payment form already given in the parameters is applied directly, without any request
        // to the commercial application.
        Object lo_fixed_value = FixedValueGet();
        if (lo_fixed_value == null) {
            super.DadoColetar(as_keyword, as_mask_default);
        } else {
            super.FixedValueSet();
        }
    }
    

    @Override
    public boolean isCollect() {
        // Both the Nataxa routing flag and the datastore's payment-collection flag must be true.
        if (
               (io_transaction_manager.DatastoreGet().isRoteamentoNataxa()) &&
               (io_transaction_manager.DatastoreGet().isColetaTransacaoPagamento())
           ) 
        {
            return true;
        }
        return false;
    }

}
