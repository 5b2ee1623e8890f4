/*
 * Handles the list field for the financing party of an installment payment: it is used only when
 * Nataxa routing is enabled and the parameters' payment form is parcelado. PreConsistenciaFazer
 * fills the list from the datastore and then hands over to the visible list or to headless
 * collection. DadoGravar copies the selected entry into the transaction's is_financiado, and
 * DadoConsistir adds no checks.
 */
package dalbetor.client.graphic.transacao;

import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorListaBaseGenerica;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.exception.DalbeTorProcessamentoException;

public class VSPagueListaTransacaoNataxaFinanciado
    extends DalbeTorListaBaseGenerica
{

    public VSPagueListaTransacaoNataxaFinanciado() {
        super(200, "Financiado pelo");
    }


    @Override
    protected Object FixedValueGet() {
        return ParametersGet().is_financiado;
    }


    @Override
    public void DadoGravar()
        throws DalbeTorProcessamentoException
    {
        Object lo_selecionado = io_lt_list.getSelectedValue();
        // With nothing selected, is_financiado is left unchanged.
        if (lo_selecionado != null) DadoSet(lo_selecionado.toString());
    }


    @Override
    protected void DadoSet(String as_dado) {
        io_transaction_manager.TransactionGet().is_financiado = as_dado;
    }


    @Override
    public void PreConsistenciaFazer()
        throws DalbeTorProcessamentoException
    {
        // When not collected the field is only hidden and the list is not filled.
        if (isCollect()) {
            io_lt_list.setListData(
                io_transaction_manager.DatastoreGet().findListaFinanciado()
            );
            if (DalbeTorClient.VISIBLE) {
                super.PreConsistenciaFazer();
            } else {
                setVisible(false);
                // Headless mode uses the fixed value when given, otherwise asks the commercial
                // application for the value under this keyword instead of showing the list.
                if (FixedValueGet() != null) FixedValueSet();
                else if (isCollect()) DadoColetar("transacao_financiado", null);
            }
        } else {
            setVisible(false);
        }
    }


    @Override
    public void DadoConsistir()
        throws DalbeTorProcessamentoException,
               DalbeTorNoFocusChangeSign
    {
    }


    @Override
    public boolean isCollect() {
        boolean ib_collect = false;
        // The payment form is read from the input parameters, not from the transaction being
        // built.
        ib_collect = (
            (io_transaction_manager.DatastoreGet().isRoteamentoNataxa() == true) &&
            (DalbeTorClientUtil.TRANSACAO_PAGAMENTO_PARCELADO.equals(ParametersGet().is_pagamento))
        );
        return ib_collect;
    }

}
