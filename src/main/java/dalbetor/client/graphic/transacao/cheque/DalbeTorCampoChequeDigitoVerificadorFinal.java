/*
 * Handles the final check digit of a cheque as a one-character numeric field. PreConsistenciaFazer
 * uses isCollect and the client's VISIBLE flag to decide visibility. When the digit is collected
 * but the field is hidden and the parameters hold no preset digit, DadoColetar runs with nulls and
 * focus moves on. DadoConsistir rejects empty text and otherwise defers to the base check. DadoSet
 * stores the text as a VeSInteger in the transaction's cheque record, and failures while preparing
 * show an error and abort and close the window.
 */
package dalbetor.client.graphic.transacao.cheque;

import lib.type.VeSInteger;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.client.graphic.transacao.DalbeTorWindowProcessar;
import dalbetor.client.graphic.transacao.DalbeTorWindowTransacaoProcessar;
import dalbetor.client.lib.graphic.window.VBIWindowMessage;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public class DalbeTorCampoChequeDigitoVerificadorFinal extends DalbeTorCampoBaseTextoGenerico
{
    public DalbeTorCampoChequeDigitoVerificadorFinal()
    {
        super(36, 1, 1, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "D.V.");
    }

    /**
     * Null clears the stored digit; any other text is converted with the VeSInteger constructor.
     */
    protected void DadoSet(final String as_dado) { this.io_transaction_manager.TransactionGet( ).TransacaoChequeGet( ).in_cheque_digito_verificador_final = as_dado != null ? new VeSInteger( as_dado ) :  null; }

    /**
     * Metodo invocado para consistir o campo em questao
     */
    public void DadoConsistir() throws DalbeTorProcessamentoException
    {
        // Only the exact empty string fails here. Because the text is not trimmed, a single space
        // passes on to the base check, whose DalbeTorNoFocusChangeSign is swallowed.
        if (!this.getText().isEmpty())
        {
            try
            {
                super.DadoConsistir( );
            }
            catch(final DalbeTorNoFocusChangeSign ignored){}
        }
        else
        {
            throw new DalbeTorProcessamentoException( "Campo <D.V> não pode ser vazio." );
        }
    }

    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        try
        {
            final boolean lb_coletar = this.isCollect( );
            
            // With VISIBLE off the field is always hidden, which routes a collected field without
            // a preset into DadoColetar below.
            this.setVisible( DalbeTorClient.VISIBLE ? lb_coletar :  false );

            if ( lb_coletar )
            {
                if ( !this.isVisible( ) && this.FixedValueGet( ) == null )
                {
                    DadoColetar( null, null );
                    this.transferFocus( );
                }
                super.PreConsistenciaFazer( );
            }
        }
        catch(final Exception ex)
        {
            // Any exception from DadoColetar or the base preparation ends here. The message is
            // shown, then the abort-and-close command is sent to the field's window.
            VBIWindowMessage.ErrorShow(null, "Impossivel calcular o <Digito Verificador>\n\n" + ex.getMessage( ) );
            DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW );
        }
    }

    /**
     * The preset digit is turned into text by string concatenation; null means nothing is preset.
     */
    protected String FixedValueGet( ) { return this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_digito_verificador_final != null ? this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_digito_verificador_final + "" :  null; }

    public boolean isCollect( )
    {
        boolean lb_dv_final_coletar = false;
        try
        {
            lb_dv_final_coletar = io_transaction_manager.io_datastore.TransacaoChequeDVFinalColetaVerificar( );
        }
        catch(final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
        {
            // A configuration lookup failure prints the trace and returns false, so the field
            // stays hidden and unprepared.
            ex.printStackTrace( );
        }

        return lb_dv_final_coletar;
    }
}
