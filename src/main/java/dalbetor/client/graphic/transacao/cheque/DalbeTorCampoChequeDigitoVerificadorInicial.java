/*
 * Handles the initial check digit of a cheque as a one-character numeric field.
 * PreConsistenciaFazer shows it only when isCollect reports it collected and the client is
 * VISIBLE. A collected but hidden field with no preset digit in the parameters calls DadoColetar
 * with nulls and moves focus on. DadoConsistir rejects empty text, runs the base check and
 * replaces the message of a code 30101 failure. DadoSet stores the digit as a VeSInteger in the
 * transaction's cheque record, and preparation failures show an error and abort and close the
 * window.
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

public class DalbeTorCampoChequeDigitoVerificadorInicial extends DalbeTorCampoBaseTextoGenerico
{
    public DalbeTorCampoChequeDigitoVerificadorInicial()
    {
        super(30, 1, 1, TIPO_NUMERICO, ALINHAMENTO_ESQUERDA, "D.V.");
    }

    /**
     * Null clears the stored digit; any other text goes to the VeSInteger constructor.
     */
    protected void DadoSet(final String as_dado) { this.io_transaction_manager.TransactionGet().TransacaoChequeGet().in_cheque_digito_verificador_inicial = as_dado != null ? new VeSInteger(as_dado) : null;  }

    /**
     * Metodo invocado para consistir o campo em questao
     */
    public void DadoConsistir() throws DalbeTorProcessamentoException
    {
        if (!this.getText().isEmpty())
        {
            try
            {
                super.DadoConsistir();
            }
            catch(final DalbeTorProcessamentoException ex_1)
            {
                // Code 30101 from the base check is rethrown with a fixed message and the same
                // code; any other code is rethrown unchanged. A DalbeTorNoFocusChangeSign from the
                // base check is swallowed.
                if ( ex_1.in_code == 30101 )
                {
                    throw new DalbeTorProcessamentoException( "Este campo deve ser preenchido", 30101 );
                }
                else
                {
                    throw ex_1;
                }
            }
            catch(final DalbeTorNoFocusChangeSign ignored)
            {
            }
        }
        else
        {
            // Only the exact empty string reaches here, since the text is not trimmed. This
            // exception carries no code, unlike the 30101 case above.
            throw new DalbeTorProcessamentoException( "Campo <D.V> não pode ser vazio." );
        }
    }

    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        try
        {
            final boolean lb_coletar = this.isCollect( );

            // The field is visible only when both VISIBLE and the collection flag are true.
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
        catch(final Exception e)
        {
            // Exceptions from DadoColetar or the base preparation are shown with their message
            // before the abort-and-close command is sent.
            VBIWindowMessage.ErrorShow(null, "Impossivel calcular o <Digito Verificador>\n\n" + e.getMessage( ) );
            DalbeTorWindowTransacaoProcessar.ComponentSendCommandToItsWindow(this, DalbeTorWindowProcessar.COMMAND_ABORT_AND_CLOSE_WINDOW );
        }
    }

    /**
     * The preset digit is turned into text by concatenation; null means no digit is preset.
     */
    protected String FixedValueGet( ) { return this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_digito_verificador_inicial != null ? this.ParametersGet( ).TransacaoChequeGet( ).in_cheque_digito_verificador_inicial + "" :  null; }

    /**
     * Método verifica Cheque Digito Verificador Inicial Coletar
     * @return boolean
     */
    public boolean isCollect( )
    {
        boolean lb_dv_inicial_coletar = false;
        try
        {
            lb_dv_inicial_coletar = this.io_transaction_manager.io_datastore.TransacaoChequeDVInicialColetaVerificar();
        }
        catch(final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
        {
            // A configuration lookup failure prints the trace and returns false, leaving the field
            // hidden.
            ex.printStackTrace();
        }
        return lb_dv_inicial_coletar;
    }
}
