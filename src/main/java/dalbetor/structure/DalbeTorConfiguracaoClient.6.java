package dalbetor.structure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Arrays;
import lib.VeSUtil;
import lib.device.pinpad.VeSPinpadCompartilhado;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSNumber;
import lib.type.VeSString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.client.device.VSPaguePinpadAbecs;
import dalbetor.client.device.DalbeTorPinpad;
import dalbetor.client.device.criptograph.picpay.EncData;
import dalbetor.common.DalbeTorClientUtil;
import dalbetor.common.DalbeTorUtil;

public class DalbeTorConfiguracaoClient extends DalbeTorConfiguracaoPesquisar {

    private static final Logger LOGGER = LoggerFactory.getLogger(DalbeTorConfiguracaoClient.class);

    // Criptografa no pinpad os dados do cartão conforme a rede da transação.
    private final void CartaoDadosCriptografar(DalbeTorPinpad ao_dv_pinpad) throws DalbeTorConfiguracaoPesquisarException {
        if (DalbeTorUtil.TRANSACAO_REDE_TRICARD.equals(io_transaction.is_rede) && "0210".equals(io_transaction.is_rede_versao)) {
            final DalbeTorTransacao.TransacaoCartao transacaoCartao = io_transaction.TransacaoCartaoGet();

            DalbeTorValorLojaRedeConfiguracao.HardwareCipher workingKey = null;
            final DalbeTorValorLojaRedeConfiguracao valorLojaRedeConfiguracao = io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede;
            boolean isChaveDados = false;

            if (ao_dv_pinpad != null && valorLojaRedeConfiguracao.io_configuracao.ib_cartao_numero_criptografar != null && valorLojaRedeConfiguracao.io_configuracao.ib_cartao_numero_criptografar) {
                if (valorLojaRedeConfiguracao.io_hardware_cipher != null) {
                    for (int ln_1 = 0; ln_1 < valorLojaRedeConfiguracao.io_hardware_cipher.length && !isChaveDados; ln_1++) {
                        isChaveDados = valorLojaRedeConfiguracao.io_hardware_cipher[ln_1].in_chave_aplicacao.intValue() == 1;
                    }
                }

                // Tem chave para criptografar dados de cartão
                if (isChaveDados) {
                    // Verificar sempre o numero do cartão, caso exista.
                    if (transacaoCartao.ih_cartao_numero != null) {
                        try {
                            // Extrair do PINPad o tipo de encriptação que é suportado na versção disponivel da PINPad.
                            final DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] hardwareCipherFiltrado = PinpadHardwareCipherRetornar(0, 1, ao_dv_pinpad.ib_chave_mapa, ao_dv_pinpad);
                            workingKey = CryptographGetNew(1, ao_dv_pinpad.ib_chave_mapa, hardwareCipherFiltrado, ao_dv_pinpad instanceof VSPaguePinpadAbecs, null);
                            // Extrair o tipo de criptografia que será utilizada.
                            ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = workingKey.in_master_key_index;
                            ao_dv_pinpad.in_transacao_cryptograph_mode = workingKey.in_criptografia_tipo;

                            ao_dv_pinpad.ih_transacao_workingkey = workingKey.is_working_key != null ? VeSUtil.HexaToByte(workingKey.is_working_key) : null;
                            final String cartaoNumero = new String(transacaoCartao.ih_cartao_numero);
                            final String cartaoNumeroFinal = VeSString.Align(cartaoNumero != null ? cartaoNumero.substring(6) : "", 16, 1, "F");

                            if (cartaoNumeroFinal.length() >= 16) {
                                try {
                                    ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, VeSUtil.HexaToByte(cartaoNumeroFinal));
                                    // Se criptografado
                                    switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                        case 1:
                                            if (workingKey.identificadorChave != null) {
                                                transacaoCartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                                transacaoCartao.in_data_encript_type = new VeSInteger(1L);
                                                io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, VeSUtil.HexaToByte(workingKey.identificadorChave));
                                            }
                                            break;
                                        case 3:
                                            transacaoCartao.is_tipo_criptografia = "DUKPT_3DES";
                                            transacaoCartao.in_data_encript_type = new VeSInteger(3L);
                                            io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, ao_dv_pinpad.ih_transacao_chave_criptografica_identificacao[ao_dv_pinpad.in_transacao_masterkey_dukpt_indice.intValue()][ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() - 2]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                                    throw new DalbeTorConfiguracaoPesquisarException(ex);
                                }
                            }
                        } catch (DalbeTorConfiguracaoPesquisarException ex) {
                            LOGGER.warn("Erro na criptografia. ", ex);
                        }
                    }
                }
            }
        } else if (DalbeTorClientUtil.TRANSACAO_REDE_PAGBANK.equals(io_transaction.is_rede)) {
            final DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = io_transaction.TransacaoCartaoGet();

            DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = null;
            boolean ab_chave_dados = false;
            if (ao_dv_pinpad != null && io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar) {
                if (io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher != null) {
                    for (int ln_1 = 0; ln_1 < io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher.length && !ab_chave_dados; ln_1++) {
                        final DalbeTorValorLojaRedeConfiguracao.HardwareCipher cipher = io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher[ln_1];
                        final Boolean mapaChaves = ao_dv_pinpad.ib_chave_mapa[cipher.in_criptografia_tipo.intValue()][1][cipher.in_master_key_index.intValue()];
                        if (mapaChaves != null && mapaChaves) {
                            ab_chave_dados = cipher.in_chave_aplicacao.intValue() == 1;
                        }
                    }
                }

                if (ab_chave_dados && lo_transacao_cartao.ih_cartao_numero != null) {
                    DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] lo_cipher_data_habilitados = PinpadHardwareCipherRetornar(0,
                            1,
                            ao_dv_pinpad.ib_chave_mapa,
                            ao_dv_pinpad
                    );
                    // Buscar as chaves que realmente estão disponiveis na pinpad para realizar a criptografia.
                    lo_cipher_data_habilitados = Arrays.stream(lo_cipher_data_habilitados).
                            filter(value -> ao_dv_pinpad.ib_chave_mapa[value.in_criptografia_tipo.intValue()][1][value.in_master_key_index.intValue()]).
                            toArray(DalbeTorValorLojaRedeConfiguracao.HardwareCipher[]::new);

                    try {
                        lo_transacao_cartao.in_data_encript_type = lo_cipher_data_habilitados.length > 0 ?
                                // Usa DUKPT 3DES quando houver chave habilitada desse tipo.
                                Arrays.stream(lo_cipher_data_habilitados).anyMatch(value -> value.in_criptografia_tipo.compareTo(3L) == 0) ?
                                        new VeSInteger(3L) : new VeSInteger(1L)
                                : new VeSInteger(1L);

                        final DalbeTorValorLojaRedeConfiguracao.HardwareCipher[] lo_cipher_data_disponiveis = getChavesDesafioOk(lo_cipher_data_habilitados, ao_dv_pinpad, 1);

                        lo_wk = CryptographGetNew(1, ao_dv_pinpad.ib_chave_mapa, lo_cipher_data_disponiveis, ao_dv_pinpad instanceof VSPaguePinpadAbecs, null);
                        ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = lo_wk.in_master_key_index;
                        ao_dv_pinpad.in_transacao_cryptograph_mode = lo_wk.in_criptografia_tipo;
                        ao_dv_pinpad.ih_transacao_workingkey = lo_wk.is_working_key != null ? VeSUtil.HexaToByte(lo_wk.is_working_key) : null;

                        byte[] lh_vetor_inicial = VeSUtil.CompareXORResults(VeSUtil.HexaToByte(VeSUtil.StringToHexa(ao_dv_pinpad.is_pinpad_numero_serie.substring(0, 8))), VeSUtil.HexaToByte(VeSUtil.StringToHexa(io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.is_identificacao.substring(0, 8))));
                        lh_vetor_inicial = VeSUtil.CompareXORResults(lh_vetor_inicial, VeSUtil.HexaToByte(new String(lo_transacao_cartao.ih_cartao_numero).substring(0, 6) + VeSNumber.format(io_transaction.is_tipo != null && DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(io_transaction.is_tipo) ? VeSDecimal.ZERO : io_transaction.ValorTotalGet().multiply(100L), "0000000000")));

                        StringBuilder ls_encriptar = new StringBuilder();
                        if ("Digitado".equals(lo_transacao_cartao.is_entrada)) {
                            String ls_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
                            ls_encriptar.append(VeSString.Align((lo_transacao_cartao.id_validade != null ? VeSUtil.StringToHexa(lo_transacao_cartao.id_validade.toString("yyMM")) : ""), 16, 2, "F"));
                            ls_encriptar.append(VeSUtil.StringToHexa("#"));
                            ls_encriptar.append(VeSString.Align(!DalbeTorUtil.TRANSACAO_TIPO_ADMINISTRACAO_CANCELAR.equals(io_transaction.is_tipo) && lo_transacao_cartao.is_cvv2 != null && VeSUtil.Decimal(lo_transacao_cartao.is_cvv2) ? lo_transacao_cartao.is_cvv2 : "", 5, 2, "F"));
                            ls_encriptar.append(VeSString.Align(ls_cartao_numero.substring(6, ls_cartao_numero.length() - 4), 11, 1, "0"));

                        } else if ("Magnético".equals(lo_transacao_cartao.is_entrada) &&
                                (io_transaction.is_tipo == null || !DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(io_transaction.is_tipo)) &&
                                lo_transacao_cartao.ih_cartao_trilha1 != null &&
                                lo_transacao_cartao.ih_cartao_trilha2 != null) {
                            String ls_trilha_2 = new String(lo_transacao_cartao.ih_cartao_trilha2);
                            String ls_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
                            ls_encriptar.append(VeSUtil.StringToHexa(ls_trilha_2.substring(ls_cartao_numero.length() + 1, ls_trilha_2.length())));
                            ls_encriptar.append(VeSUtil.StringToHexa("#"));
                            ls_encriptar.append(VeSString.Align(((lo_transacao_cartao.is_cvv2 != null && VeSUtil.Decimal(lo_transacao_cartao.is_cvv2)) ? lo_transacao_cartao.is_cvv2 : ""), 5, 2, "F"));
                            ls_encriptar.append(VeSString.Align(ls_cartao_numero.substring(6, ls_cartao_numero.length() - 4), 11, 1, "0"));
                            ls_encriptar.append(VeSUtil.ByteToHexa(lo_transacao_cartao.ih_cartao_trilha1));

                        } else if (lo_transacao_cartao.ih_cartao_trilha2 != null) {
                            String ls_trilha_2 = new String(lo_transacao_cartao.ih_cartao_trilha2);
                            String ls_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
                            ls_encriptar.append(VeSUtil.StringToHexa(ls_trilha_2.substring(ls_cartao_numero.length() + 1, ls_trilha_2.length())));
                            ls_encriptar.append(VeSUtil.StringToHexa("#"));
                            ls_encriptar.append(VeSString.Align(((lo_transacao_cartao.is_cvv2 != null && VeSUtil.Decimal(lo_transacao_cartao.is_cvv2) && (io_transaction.is_tipo == null || !DalbeTorUtil.TRANSACAO_TIPO_REDE_STATUS_CONSULTAR.equals(io_transaction.is_tipo))) ? lo_transacao_cartao.is_cvv2 : ""), 5, 2, "F"));
                            ls_encriptar.append(VeSString.Align(ls_cartao_numero.substring(6, ls_cartao_numero.length() - 4), 11, 1, "0"));

                        }
                        if (ls_encriptar.length() > 0) {
                            try {
                                ao_dv_pinpad.PP_EncryptBuffer_Extends(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, DalbeTorClientUtil.ByteToPKCS5Byte(VeSUtil.HexaToByte(ls_encriptar.toString())), lh_vetor_inicial);

                                switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                    case 1:
                                        if (lo_wk.identificadorChave != null) {
                                            lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                            lo_transacao_cartao.in_data_encript_type = new VeSInteger(1L);
                                            io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, VeSUtil.HexaToByte(lo_wk.identificadorChave));
                                        }
                                        break;
                                    case 3:
                                        lo_transacao_cartao.is_tipo_criptografia = "DUKPT_3DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(3L);
                                        io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, ao_dv_pinpad.ih_transacao_chave_criptografica_identificacao[ao_dv_pinpad.in_transacao_masterkey_dukpt_indice.intValue()][ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() - 2]);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                                throw new DalbeTorConfiguracaoPesquisarException(ex);
                            }
                        }
                    } catch (DalbeTorConfiguracaoPesquisarException ex) {
                        LOGGER.info("Erro ao criptografar dados. continua transacao aberta.", ex);
                    }
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_REDE_REDECARD.equals(TransacaoGet().is_rede) || DalbeTorUtil.TRANSACAO_REDE_USEREDE.equals(TransacaoGet().is_rede)) {
            DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = TransacaoGet().TransacaoCartaoGet();

            DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = null;
            boolean ab_chave_dados = false;

            if (ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher != null) {
                for (int ln_1 = 0; ln_1 < ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher.length && !ab_chave_dados; ln_1++) {
                    ab_chave_dados = ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher[ln_1].in_chave_aplicacao.intValue() == 1;
                }
            }

            if (ao_dv_pinpad != null) {
                if (ab_chave_dados) {
                    lo_wk = CryptographGetNew(0, 1, ao_dv_pinpad.ib_chave_mapa, ao_dv_pinpad instanceof VSPaguePinpadAbecs);
                    ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = lo_wk.in_master_key_index;
                    ao_dv_pinpad.in_transacao_cryptograph_mode = lo_wk.in_criptografia_tipo;

                    ao_dv_pinpad.ih_transacao_workingkey = lo_wk.is_working_key != null ? VeSUtil.HexaToByte(lo_wk.is_working_key) : null;
                    try {
                        if ((ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar)) {
                            boolean lb_encripted = false;
                            if (ao_dv_pinpad.StatisticalDataSectionGet() == null && lo_transacao_cartao != null) {
                                try {
                                    ao_dv_pinpad.PP_Open();
                                } catch (Exception ao_ex) {
                                    throw new DalbeTorConfiguracaoPesquisarException(ao_ex);
                                }
                                ao_dv_pinpad.is_cartao_numero = new String(lo_transacao_cartao.ih_cartao_numero);
                            }
                            if (lo_transacao_cartao.ih_cartao_numero != null) {
                                final int TAMANHO_CRIPTOGRAFADO = 16;

                                String ls_ascii = new String(lo_transacao_cartao.ih_cartao_numero);
                                if (ls_ascii.length() < TAMANHO_CRIPTOGRAFADO) {
                                    ls_ascii = VeSString.Align(ls_ascii, TAMANHO_CRIPTOGRAFADO, 1, "F");
                                }

                                final byte[] lh_tamanho = Integer.toString(Math.max(lo_transacao_cartao.ih_cartao_numero.length, TAMANHO_CRIPTOGRAFADO)).getBytes();
                                final byte[] lh_resto = ls_ascii.substring(TAMANHO_CRIPTOGRAFADO).getBytes();

                                byte[] lh_alvo = VeSUtil.HexaToByte(ls_ascii.substring(0, TAMANHO_CRIPTOGRAFADO));
                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_alvo);

                                lh_alvo = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                lo_transacao_cartao.ih_cartao_numero = (byte[]) VeSUtil.ArrayConcatenate(lh_alvo, lh_resto);
                                lb_encripted = true;
                            }
                            if (lo_transacao_cartao.ih_cartao_trilha2 != null) {
                                final int TAMANHO_CRIPTOGRAFADO = 16;

                                String ls_ascii = new String(lo_transacao_cartao.ih_cartao_trilha2);
                                if (ls_ascii.length() < TAMANHO_CRIPTOGRAFADO) {
                                    ls_ascii = VeSString.Align(ls_ascii, TAMANHO_CRIPTOGRAFADO, 1, "F");
                                }

                                final byte[] lh_tamanho = Integer.toString(Math.max(lo_transacao_cartao.ih_cartao_trilha2.length, TAMANHO_CRIPTOGRAFADO)).getBytes();
                                final byte[] lh_resto = ls_ascii.substring(TAMANHO_CRIPTOGRAFADO).getBytes();

                                byte[] lh_alvo = VeSUtil.HexaToByte(ls_ascii.substring(0, TAMANHO_CRIPTOGRAFADO).replace('=', 'D'));
                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_alvo);

                                lh_alvo = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                lo_transacao_cartao.ih_cartao_trilha2 = (byte[]) VeSUtil.ArrayConcatenate(lh_alvo, lh_resto);
                                lb_encripted = true;
                            }
                            if (lo_transacao_cartao.ih_cartao_trilha1 != null) {
                                final int INICIO_CRIPTOGRAFADO = 3;
                                final int FIM_CRIPTOGRAFADO = Math.min(11, lo_transacao_cartao.ih_cartao_trilha1.length);

                                String ls_ascii = new String(lo_transacao_cartao.ih_cartao_trilha1);

                                final byte[] lh_tamanho = Integer.toString(lo_transacao_cartao.ih_cartao_trilha1.length).getBytes();
                                final byte[] lh_inicio = ls_ascii.substring(0, INICIO_CRIPTOGRAFADO).getBytes();
                                byte[] lh_alvo = VeSUtil.AsciiToEbcdic(ls_ascii.substring(INICIO_CRIPTOGRAFADO, FIM_CRIPTOGRAFADO).getBytes());
                                final byte[] lh_resto = ls_ascii.substring(FIM_CRIPTOGRAFADO).getBytes();

                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_alvo);
                                lh_alvo = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                lo_transacao_cartao.ih_cartao_trilha1 = (byte[]) VeSUtil.ArrayConcatenate(lh_inicio, lh_alvo);
                                lo_transacao_cartao.ih_cartao_trilha1 = (byte[]) VeSUtil.ArrayConcatenate(lo_transacao_cartao.ih_cartao_trilha1, lh_resto);
                                lb_encripted = true;
                            }
                            if (lo_transacao_cartao.is_cvv2 != null && VeSUtil.Decimal(lo_transacao_cartao.is_cvv2)) {
                                // Encriptar o CVV

                                final int TAMANHO_CRIPTOGRAFADO = 16;
                                String ls_ascii = VeSNumber.format(lo_transacao_cartao.is_cvv2.length(), "00") + lo_transacao_cartao.is_cvv2;
                                if (ls_ascii.length() < TAMANHO_CRIPTOGRAFADO) {
                                    ls_ascii = VeSString.Align(ls_ascii, TAMANHO_CRIPTOGRAFADO, 1, "F");
                                }

                                byte[] lh_buffer = VeSUtil.HexaToByte(ls_ascii);
                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_buffer);

                                lo_transacao_cartao.ih_codigo_seguranca = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                lb_encripted = true;
                            }
                            if (DalbeTorUtil.TRANSACAO_TIPO_CARTAO_PAGAR.equals(TransacaoGet().is_tipo) && TransacaoGet().is_tipo_original == null && TransacaoGet().io_transacao_confirmacao_positiva_tela != null && TransacaoGet().io_transacao_confirmacao_positiva_tela.length > 1 && TransacaoGet().io_transacao_confirmacao_positiva_tela[1] != null && TransacaoGet().io_transacao_confirmacao_positiva_tela[1].ih_resposta != null) {
                                // Alterar a confirmação para criptografada.
                                final int INICIO_CRIPTOGRAFADO = 0;
                                final int FIM_CRIPTOGRAFADO = Math.min(16, TransacaoGet().io_transacao_confirmacao_positiva_tela[1].ih_resposta.length);
                                final int TAMANHO_MAXIMO_CRIPTOGRAFADO = 16;

                                final String ls_ascii = new String(TransacaoGet().io_transacao_confirmacao_positiva_tela[1].ih_resposta);
                                byte[] lh_alvo = VeSUtil.HexaToByte(VeSString.Align(ls_ascii.substring(INICIO_CRIPTOGRAFADO, FIM_CRIPTOGRAFADO), TAMANHO_MAXIMO_CRIPTOGRAFADO, 1, "F"));
                                final byte[] lh_resto = ls_ascii.substring(FIM_CRIPTOGRAFADO).getBytes();

                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_alvo);
                                lh_alvo = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                                TransacaoGet().io_transacao_confirmacao_positiva_tela[1].ih_resposta = (byte[]) VeSUtil.ArrayConcatenate(lh_alvo, lh_resto);
                                lb_encripted = true;
                            }

                            if (lb_encripted) {
                                switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                    case 0:
                                        lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(0L);
                                        break;
                                    case 1:
                                        lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(1L);
                                        break;
                                    case 2:
                                        lo_transacao_cartao.is_tipo_criptografia = "DUKPT_DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(2L);
                                        break;
                                    case 3:
                                        lo_transacao_cartao.is_tipo_criptografia = "DUKPT_3DES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(2L);
                                        break;
                                    case 4:
                                        lo_transacao_cartao.is_tipo_criptografia = "NEWDES";
                                        lo_transacao_cartao.in_data_encript_type = new VeSInteger(4L);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                        throw new DalbeTorConfiguracaoPesquisarException(ex);
                    }
                } else {
                    // Não tem chave encriptação de dados de cartão
                    if ((ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar)) {
                        throw new DalbeTorConfiguracaoPesquisarException("Não encontrada chave para criptografia dos dados do cartão");
                    }
                }
            } else {
                if ((ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar != null && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.ib_cartao_numero_criptografar)) {
                    if (!ab_chave_dados) {
                        throw new DalbeTorConfiguracaoPesquisarException("Não encontrada chave para criptografia dos dados do cartão");
                    }
                    if (ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.is_cliente_tipo != null
                            && !DalbeTorUtil.CLIENTE_TIPO_INTERNET.equals(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.is_cliente_tipo)
                            && !DalbeTorUtil.CLIENTE_TIPO_TELEFONE.equals(ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_configuracao.is_cliente_tipo)) {
                        throw new DalbeTorConfiguracaoPesquisarException("Não é possível criptografar os dados do cartão");
                    }
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_REDE_GLOBALPAY.equals(TransacaoGet().is_rede)) {
            final DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = TransacaoGet().TransacaoCartaoGet();
            if (ao_dv_pinpad != null) {
                DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = CryptographGetNew(0, 1, ao_dv_pinpad.ib_chave_mapa);
                if (lo_wk == null) {
                    throw new DalbeTorConfiguracaoPesquisarException("Não encontrada chave para criptografia dos dados do cartão");
                }
                ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = lo_wk.in_master_key_index;
                ao_dv_pinpad.in_transacao_cryptograph_mode = lo_wk.in_criptografia_tipo;
                ao_dv_pinpad.ih_transacao_workingkey = lo_wk.is_working_key != null ? VeSUtil.HexaToByte(lo_wk.is_working_key) : null;

                if (lo_transacao_cartao.ih_cartao_numero != null) {
                    final int TAMANHO_CRIPTOGRAFADO = 16;

                    String ls_buffer = new String(lo_transacao_cartao.ih_cartao_numero);
                    ls_buffer = VeSString.Align(ls_buffer.substring(6), 16, 1, "F");
                    final byte[] lh_byffer = VeSUtil.HexaToByte(ls_buffer);
                    try {
                        ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, lh_byffer);
                    } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                        LOGGER.info("Falha no encriptBuffer.", ex);
                    }

                    lo_transacao_cartao.ih_cartao_numero = VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada).getBytes();
                    lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_3DES";
                    lo_transacao_cartao.in_data_encript_type = new VeSInteger(1L);
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_REDE_VERO.equals(TransacaoGet().is_rede)) {
            final DalbeTorTransacao.TransacaoCartao lo_transacao_cartao = TransacaoGet().TransacaoCartaoGet();
            boolean lb_chave_dados = false;
            DalbeTorValorLojaRedeConfiguracao.HardwareCipher lo_wk = null;
            if (ao_dv_pinpad != null && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher != null) {
                lo_wk = CryptographGetNew(0, 1, ao_dv_pinpad.ib_chave_mapa, ao_dv_pinpad instanceof VSPaguePinpadAbecs);
                for (int ln_1 = 0; ln_1 < ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher.length && !lb_chave_dados; ln_1++) {
                    lb_chave_dados = ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher[ln_1].in_chave_aplicacao.intValue() == 1 && ConfiguracaoDataGet().io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede.io_hardware_cipher[ln_1].in_criptografia_tipo.compareTo(lo_wk.in_criptografia_tipo) == 0;
                }
            }
            if (lb_chave_dados && ao_dv_pinpad != null) {
                ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = lo_wk.in_master_key_index;
                ao_dv_pinpad.in_transacao_cryptograph_mode = lo_wk.in_criptografia_tipo;

                ao_dv_pinpad.ih_transacao_workingkey = lo_wk.is_working_key != null ? VeSUtil.HexaToByte(lo_wk.is_working_key) : null;
                {
                    int ln_quantidade_dados = 0;
                    String ls_dados_sensivel = "";
                    if (lo_transacao_cartao.is_cartao_numero != null) {
                        ls_dados_sensivel += "Digitado".equals(lo_transacao_cartao.is_entrada) && DalbeTorUtil.TRANSACAO_CARTAO_TIPO_DEBITO.equals(lo_transacao_cartao.is_tipo) ? "TKN" + VeSNumber.format(lo_transacao_cartao.is_cartao_numero.length(), "000") + lo_transacao_cartao.is_cartao_numero : "PAN" + VeSNumber.format(lo_transacao_cartao.is_cartao_numero.length(), "000") + lo_transacao_cartao.is_cartao_numero;
                        ln_quantidade_dados++;
                    }
                    if (lo_transacao_cartao.ih_cartao_trilha2 != null) {
                        ls_dados_sensivel += "TR2" + VeSNumber.format(lo_transacao_cartao.ih_cartao_trilha2.length, "000") + new String(lo_transacao_cartao.ih_cartao_trilha2);
                        ln_quantidade_dados++;
                    }
                    if (lo_transacao_cartao.id_validade != null) {
                        ls_dados_sensivel += "DTV" + "004" + lo_transacao_cartao.id_validade.toString("yyMM");
                        ln_quantidade_dados++;
                    }
                    if (lo_transacao_cartao.is_cvv2 != null) {
                        ls_dados_sensivel += "CVV" + VeSNumber.format(lo_transacao_cartao.is_cvv2.length(), "000") + ("I".equalsIgnoreCase(lo_transacao_cartao.is_cvv2) ? "1" : ("N".equalsIgnoreCase(lo_transacao_cartao.is_cvv2) ? "0" : lo_transacao_cartao.is_cvv2));
                        ln_quantidade_dados++;
                    }

                    int in_tamanho = ls_dados_sensivel.length() % 8;
                    if (in_tamanho != 0) {
                        ls_dados_sensivel = VeSString.Align(ls_dados_sensivel.toString(), ls_dados_sensivel.length() + (8 - in_tamanho), 1, "F");
                    }

                    StringBuilder ls_buffer_encriptado = new StringBuilder();
                    try {
                        if (!(ao_dv_pinpad instanceof VSPaguePinpadAbecs)) {
                            for (int ln_1 = 0; ln_1 < ls_dados_sensivel.length(); ln_1 += 8) {
                                ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, ls_dados_sensivel.substring(ln_1, ln_1 + 8).getBytes());
                                ls_buffer_encriptado.append(VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada));
                            }
                        } else {
                            ao_dv_pinpad.PP_EncryptBuffer(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, ls_dados_sensivel.getBytes());
                            ls_buffer_encriptado.append(VeSUtil.ByteToHexa(ao_dv_pinpad.ih_transacao_informacao_criptografada));
                        }
                    } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                        LOGGER.info("Falha no encriptBuffer.", ex);
                    }

                    if (ls_buffer_encriptado.length() > 0) {
                        lo_transacao_cartao.in_data_encript_index = ao_dv_pinpad.in_transacao_masterkey_dukpt_indice;
                        switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                            case 0:
                                lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_DES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(0L);
                                break;
                            case 1:
                                lo_transacao_cartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(1L);
                                break;
                            case 2:
                                lo_transacao_cartao.is_tipo_criptografia = "DUKPT_DES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(2L);
                                break;
                            case 3:
                                lo_transacao_cartao.is_tipo_criptografia = "DUKPT_3DES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(2L);
                                break;
                            case 4:
                                lo_transacao_cartao.is_tipo_criptografia = "NEWDES";
                                lo_transacao_cartao.in_data_encript_type = new VeSInteger(4L);
                                break;
                            default:
                                break;
                        }

                        String ls_buffer = VeSNumber.format(ln_quantidade_dados, "00") + VeSNumber.format(ls_buffer_encriptado.length(), "000") + ls_buffer_encriptado.toString();
                        TransacaoGet().DadosCriptografadosSet(ls_buffer.getBytes(), ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() == 2 || ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() == 3 ? ao_dv_pinpad.ih_transacao_chave_criptografica_identificacao[ao_dv_pinpad.in_transacao_masterkey_dukpt_indice.intValue()][ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() - 2] : null);
                    }
                }
            }
        } else if (DalbeTorUtil.TRANSACAO_REDE_PICPAY.equals(TransacaoGet().is_rede)) {
            final DalbeTorTransacao.TransacaoCartao transacaoCartao = io_transaction.TransacaoCartaoGet();

            DalbeTorValorLojaRedeConfiguracao.HardwareCipher hardwareCipher = null;
            boolean temChaveDados = false;
            final DalbeTorValorLojaRedeConfiguracao configuracaoRede = io_cfg_data.io_cfg_parametro[RedeIndexGet()[0]].io_valor_loja_rede;

            if (ao_dv_pinpad != null && configuracaoRede.io_configuracao.ib_cartao_numero_criptografar != null && configuracaoRede.io_configuracao.ib_cartao_numero_criptografar) {
                if (configuracaoRede.io_hardware_cipher != null) {
                    temChaveDados = Arrays.stream(configuracaoRede.io_hardware_cipher)
                            .filter(cipher -> ao_dv_pinpad.ib_chave_mapa[cipher.in_criptografia_tipo.intValue()][1][cipher.in_master_key_index.intValue()])
                            .anyMatch(cipher -> cipher.in_chave_aplicacao.intValue() == 1);
                }

                // Tem chave para criptografar dados de cartão - CVV, numero e trilhas
                if (temChaveDados) {
                    // Verificar sempre o numero do cartão, caso exista.
                    if (transacaoCartao.ih_cartao_numero != null) {

                        try {
                            boolean pinpadAbecs = ao_dv_pinpad.is_pinpad_especificacao_versao.charAt(0) > '1';

                            //Configurar ambiente para criptografar
                            hardwareCipher = CryptographGetNew(1, ao_dv_pinpad.ib_chave_mapa, configuracaoRede.io_hardware_cipher, pinpadAbecs, null);
                            ao_dv_pinpad.in_transacao_masterkey_dukpt_indice = hardwareCipher.in_master_key_index;
                            ao_dv_pinpad.in_transacao_cryptograph_mode = hardwareCipher.in_criptografia_tipo;
                            ao_dv_pinpad.ih_transacao_workingkey = hardwareCipher.is_working_key != null ? VeSUtil.HexaToByte(hardwareCipher.is_working_key) : null;

                            final EncData encData = new EncData();

                            if ("Digitado".equals(transacaoCartao.is_entrada)) {
                                final String numerocartao = new String(transacaoCartao.ih_cartao_numero);
                                encData.setPan(numerocartao);
                            } else if (("Magnético".equals(transacaoCartao.is_entrada)
                                    || ("Contactless".equals(transacaoCartao.is_entrada)
                                    && transacaoCartao.in_cartao_tipo_leitura != null
                                    && transacaoCartao.in_cartao_tipo_leitura.intValue() != VeSPinpadCompartilhado.CARTAO_TIPO_CHIP_CONTACTLESS_MAGNETIC_SIMULATOR.intValue()))
                                    && transacaoCartao.ih_cartao_trilha1 != null) {
                                encData.setTrack1(new String(transacaoCartao.ih_cartao_trilha1));
                            }

                            if (transacaoCartao.ih_cartao_trilha2 != null) {
                                encData.setTrack2(new String(transacaoCartao.ih_cartao_trilha2));
                            }

                            if (transacaoCartao.is_cvv2 != null) {
                                final String cvv = "I".equalsIgnoreCase(transacaoCartao.is_cvv2) ?
                                        "IL" :
                                        "N".equalsIgnoreCase(transacaoCartao.is_cvv2) ?
                                                "NP" :
                                                transacaoCartao.is_cvv2;
                                encData.setCvv(cvv);
                            }

                            final Gson gson = new GsonBuilder().create();
                            String dadosCriptografar = gson.toJson(encData);

                            if (!dadosCriptografar.isEmpty()) {
                                try {

                                    int tamanho = dadosCriptografar.length() % 8;
                                    if (tamanho != 0) {
                                        dadosCriptografar = VeSString.Align(dadosCriptografar, dadosCriptografar.length() + (8 - tamanho), 1, " ");
                                    }

                                    if (pinpadAbecs && 3 == ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                        ao_dv_pinpad.PP_EncryptBufferAbecs(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, dadosCriptografar.getBytes(), null);
                                    } else {
                                        ao_dv_pinpad.PP_EncryptBuffer_Extends(ao_dv_pinpad.in_transacao_cryptograph_mode, ao_dv_pinpad.in_transacao_masterkey_dukpt_indice, ao_dv_pinpad.ih_transacao_workingkey, dadosCriptografar.getBytes(), null);
                                    }

                                    // Se criptografado
                                    switch (ao_dv_pinpad.in_transacao_cryptograph_mode.intValue()) {
                                        case 1:
                                            if (hardwareCipher.identificadorChave != null) {
                                                transacaoCartao.is_tipo_criptografia = "MASTERKEY_3DES";
                                                transacaoCartao.in_data_encript_type = new VeSInteger(1L);
                                                io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, VeSUtil.HexaToByte(hardwareCipher.identificadorChave));
                                            }
                                            break;
                                        case 3:
                                            transacaoCartao.is_tipo_criptografia = "DUKPT_3DES";
                                            transacaoCartao.in_data_encript_type = new VeSInteger(3L);
                                            io_transaction.DadosCriptografadosSet(ao_dv_pinpad.ih_transacao_informacao_criptografada, ao_dv_pinpad.ih_transacao_chave_criptografica_identificacao[ao_dv_pinpad.in_transacao_masterkey_dukpt_indice.intValue()][ao_dv_pinpad.in_transacao_cryptograph_mode.intValue() - 2]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (VeSPinpadCompartilhado.VeSPinpadCompartilhadoException ex) {
                                    throw new DalbeTorConfiguracaoPesquisarException(ex);
                                }
                            }
                        } catch (DalbeTorConfiguracaoPesquisarException ex) {
                            LOGGER.info("Erro ao criptografar dados. continua transacao aberta.", ex);
                        }
                    }
                }
            }
        }
    }

}
