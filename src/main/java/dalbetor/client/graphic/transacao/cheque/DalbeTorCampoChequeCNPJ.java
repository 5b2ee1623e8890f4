/*
 * Collects the CNPJ or CPF document number for a cheque transaction. PreConsistenciaFazer decides
 * visibility from isCollect and the client's VISIBLE flag. When the field is collected but hidden
 * and the transaction holds no number yet, it calls DadoColetar with the key "transacao_cnpj_cpf"
 * and moves focus on. DadoConsistir passes the trimmed text through ValidadorCpfCnpj and raises
 * code 30106 when that yields nothing. FixedValueGet reads the same transaction field that DadoSet
 * writes, and preparation errors are not caught here but propagate to the caller.
 */
package dalbetor.client.graphic.transacao.cheque;

import lib.ValidadorCpfCnpj;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoPesquisar;

public final class DalbeTorCampoChequeCNPJ extends DalbeTorCampoBaseTextoGenerico
{
    public DalbeTorCampoChequeCNPJ(final String as_texto)
    {
        super(150, 11, 14, as_texto, TIPO_DOCUMENTO, ALINHAMENTO_ESQUERDA, "CNPJ / CPF ");
    }

    public DalbeTorCampoChequeCNPJ()
    {
        this("");
    }

    /**
     * Stores the text as given, with no conversion, so an empty string is kept rather than turned
     * into null.
     */
    protected void DadoSet(final String as_dado) { this.io_transaction_manager.TransactionGet( ).TransacaoChequeGet( ).is_cheque_cnpj_cpf = as_dado; }

    public void DadoConsistir( ) throws DalbeTorProcessamentoException
    {
        // The validator's result decides acceptance; an empty result, or wrong check digits,
        // means the number was rejected, which raises code 30106.
        String ls_cnpj_cpf = "";
        try
        {
            ls_cnpj_cpf = ValidadorCpfCnpj.cpfCnpjValidar(this.getText().trim());
        }
        catch(final IllegalArgumentException ignored){}
        // An IllegalArgumentException from the validator leaves ls_cnpj_cpf empty, so that input
        // is rejected with 30106 like any other invalid number.
        if (!ls_cnpj_cpf.isEmpty())
        {
            try
            {
                super.DadoConsistir( );
            }
            catch(final DalbeTorNoFocusChangeSign ignored){}
        }
        else
        {
            throw new DalbeTorProcessamentoException( "CNPJ/CPF invalido favor informar novamente ...", 30106 );
        }
    }

    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException
    {
        final boolean lb_coletar = this.isCollect( );

        this.setVisible( DalbeTorClient.VISIBLE ? lb_coletar :  false );

        if ( lb_coletar )
        {
            if ( !this.isVisible( ) && this.FixedValueGet( ) == null )
            {
                DadoColetar("transacao_cnpj_cpf", null);
                this.transferFocus( );
            }
            super.PreConsistenciaFazer( );
        }
    }

    /**
     * A number already placed in the transaction counts as fixed and skips the hidden-field
     * collection in PreConsistenciaFazer.
     */
    protected String FixedValueGet( ) { return this.io_transaction_manager.TransactionGet().TransacaoChequeGet().is_cheque_cnpj_cpf; }

    public boolean isCollect( )
    {
        boolean lb_cep_cnpj_coletar = false;
        try
        {
            lb_cep_cnpj_coletar = this.io_transaction_manager.io_datastore.TransacaoChequeCPFCNPJColetaVerificar( );
        }
        catch(final DalbeTorConfiguracaoPesquisar.DalbeTorConfiguracaoPesquisarException ex)
        {
            // A configuration lookup failure prints the trace and returns false, which hides the
            // field.
            ex.printStackTrace( );
        }

        return lb_cep_cnpj_coletar;
    }
}
