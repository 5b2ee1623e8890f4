/*
 * Handles a text field for the payer's CPF/CNPJ on a boleto conta, accepting digits only. Whether
 * the field is collected depends on configuration bits read from the datastore. On consistency
 * checking, the non-empty input is passed to ValidadorCpfCnpj, and the returned mask is installed
 * as the formatter. The field is then locked, and the value is stored in the conta's
 * is_cpf_cnpj_pagador.
 */
package dalbetor.client.graphic.transacao.conta.boleto;

import java.text.ParseException;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import lib.ValidadorCpfCnpj;

import dalbetor.client.graphic.DalbeTorCampoBaseTextoGenerico;
import dalbetor.client.graphic.DalbeTorClient;
import dalbetor.client.graphic.DalbeTorNoFocusChangeSign;
import dalbetor.exception.DalbeTorProcessamentoException;
import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorTransacao;

public final class VSPagueCampoBoletoCpfCnpj extends DalbeTorCampoBaseTextoGenerico {

    private DalbeTorTransacao.TransacaoConta io_conta;
    /**
     * A single mask formatter is reused; PropriedadesHabilitar uninstalls it so the field goes
     * back to plain digit entry before being edited again.
     */
    MaskFormatter io_mask = new MaskFormatter();

    public VSPagueCampoBoletoCpfCnpj(DalbeTorTransacao.TransacaoConta ao_conta) {
        super(117, 11, 14, TIPO_TEXTO, ALINHAMENTO_ESQUERDA, "CPF/CNPJ");
        io_conta = ao_conta;
        is_hint = "(sem pontuação)";
        PropriedadesHabilitar();
    }

    @Override
    public void DadoConsistir() throws DalbeTorProcessamentoException, DalbeTorNoFocusChangeSign {
        try {
            // Empty input skips validation and formatting, but still reaches setEnabled(false)
            // below.
            if (!getText().trim().isEmpty()) {
                io_mask.setMask(ValidadorCpfCnpj.cpfCnpjValidar(getText().trim()));
                setFormatterFactory(new DefaultFormatterFactory(io_mask));
            }
        } catch (ParseException ex_1) {
            // A ParseException from setMask becomes DalbeTorNoFocusChangeSign. Any other failure,
            // including one from the validator, is wrapped as a processing error. In both cases
            // the field stays enabled.
            throw new DalbeTorNoFocusChangeSign();
        } catch (Exception ex_2) {
            throw new DalbeTorProcessamentoException(ex_2);
        }
        setEnabled(false);
    }

    @Override
    protected void DadoSet(String as_dado) {
        io_conta.is_cpf_cnpj_pagador = as_dado;
    }

    @Override
    public void PreConsistenciaFazer() throws DalbeTorProcessamentoException {
        PropriedadesHabilitar();
        final boolean lb_coletar = isCollect();
        // The field is shown only when the client is visible and collection is on; in non-visible
        // mode it is always hidden.
        setVisible(DalbeTorClient.VISIBLE ? lb_coletar : false);
        if (lb_coletar) {
            // A hidden field with no preset value gets its data through DadoColetar under the key
            // "transacao_cnpj_cpf", and focus then moves on.
            if (!isVisible() && FixedValueGet() == null) {
                DadoColetar("transacao_cnpj_cpf", null);
                transferFocus();
            }
            super.PreConsistenciaFazer();
        }
    }

    @Override
    protected String FixedValueGet() {
        return io_conta.is_cpf_cnpj_pagador;
    }

    @Override
    public boolean isCollect() {
        return ContaCPFCNPJColetaVerificar();
    }

    private final void PropriedadesHabilitar() {
        setValidCharacters("0123456789");
        setEnabled(true);
        io_mask.uninstall();
    }

    private boolean ContaCPFCNPJColetaVerificar() {
        int[][] ln_bits_index = io_transaction_manager.io_datastore.BitIndexGet();
        DalbeTorConfiguracaoData lo_cfg_data = io_transaction_manager.io_datastore.ConfiguracaoDataGet();
        boolean lb_collect = false;
        for (int ln_1 = 0; ln_1 < ln_bits_index.length; ln_1++) {
            // Each index row is a triple of parameter, store-bit and flow positions; the scan
            // stops at the first flow whose cpf.ib_collect is true, and an empty index yields
            // false.
            if (lb_collect = lo_cfg_data.io_cfg_parametro[ln_bits_index[ln_1][0]].io_valor_loja_bits[ln_bits_index[ln_1][1]].io_fluxos[ln_bits_index[ln_1][2]].cpf.ib_collect) {
                break;
            }
        }
        return lb_collect;
    }
}
