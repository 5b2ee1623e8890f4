/*
 * Date field (field 69, shown as dd/MM/yy) giving the day for the transaction statement. Before
 * validation it is shown only in a visible client. When hidden and without a fixed value, it asks
 * the commercial application for "transacao_data_extrato" in dd/MM/yyyy. An empty date is replaced
 * by a new VBIDatetime before the inherited validation. The chosen date is stored as the
 * transaction's only date, and only once.
 */
package dalbetor.client.graphic.transacao.administracao;

import lib.type.VBIDatetime;

import dalbetor.client.graphic.DalbeTorCampoBaseDataGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;

public final class DalbeTorCampoAdministracaoDataTransacaoExtrato extends DalbeTorCampoBaseDataGenerico {

    public DalbeTorCampoAdministracaoDataTransacaoExtrato() {
        super(69, "dd/MM/yy", "Data do extrato");
    }


    @Override
    protected void DadoSet (VBIDatetime ad_dado) {
        // Stores the date only when none is set yet and no report type was chosen, so an earlier
        // date or a report request is never overwritten.
        if (io_transaction_manager.TransactionGet().id_transacao_data == null &&
                this.ParametersGet().getTipoRelatorio() == null) {
            io_transaction_manager.TransactionGet().id_transacao_data = new VBIDatetime[]{ad_dado};
        }
    }

    @Override
    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
        // isCollect returns true and the class is final, so the collection branch below always
        // runs.
        boolean lb_coletar = this.isCollect ();

        if (DalbeTorClient.VISIBLE) {
            this.setVisible (lb_coletar);
        } else {
            this.setVisible (false);
        }

        if (lb_coletar) {
            // A hidden field with no fixed value must get its date from the commercial application
            // before the inherited checks.
            if (!this.isVisible () && this.FixedValueGet () == null) {
                this.DadoColetar ("transacao_data_extrato", "dd/MM/yyyy");
            }

            super.PreConsistenciaFazer ();
        }
    }

    @Override
    public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign {
        if (this.getDate() == null) {
            this.setDate(new VBIDatetime());
        }

        super.DadoConsistir();
    }

    @Override
    protected VBIDatetime FixedValueGet() {
        // Prefers the reference date. Only when that is null and a date array exists is the
        // array's first element used; otherwise the result is null.
        return ParametersGet().id_transacao_referencia == null &&
                ParametersGet().id_transacao_data != null
                        ? ParametersGet().id_transacao_data[0]
                        : ParametersGet().id_transacao_referencia;
    }


    @Override
    public boolean isCollect() {
        return true;
    }
}
