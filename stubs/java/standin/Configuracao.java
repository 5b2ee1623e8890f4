/*
 * Part of the payment-server stand-in (standin.PaymentServerStandIn): builds the configuration it
 * hands out, on activation (ACTIVE) and before a transaction (CONFIGURA_TRANSACAO), from its data
 * file (read by ConfiguracaoArquivo) and the terminal asking.
 */
package standin;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import dalbetor.structure.DalbeTorConfiguracaoData;
import dalbetor.structure.DalbeTorConfiguracaoParametro;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorValorLojaBitsConfiguracao;
import dalbetor.structure.DalbeTorValorLojaRedeConfiguracao;
import dalbetor.structure.VSPagueConfiguracaoChavesCriptograficas;

final class Configuracao {

	private final File io_arquivo;

	Configuracao(File ao_arquivo) {
		io_arquivo = ao_arquivo;
	}

	File ArquivoGet() {
		return io_arquivo;
	}

	/** Version of the configuration a terminal holds: the digest of the data file and of the terminal. */
	String VersaoGet(PaymentServerStandIn.Terminal ao_terminal) throws Exception {
		MessageDigest lo_md5 = MessageDigest.getInstance("MD5");
		lo_md5.update(Files.readAllBytes(io_arquivo.toPath()));
		lo_md5.update((ao_terminal.is_estabelecimento + "/" + ao_terminal.is_loja + "/" + ao_terminal.is_terminal).getBytes("UTF-8"));
		return HexFormat.of().formatHex(lo_md5.digest(), 0, 8).toUpperCase();
	}

	/** The whole configuration for the terminal, in the layout the client asked for. */
	DalbeTorConfiguracaoData TerminalGet(PaymentServerStandIn.Terminal ao_terminal, int an_layout) throws Exception {
		DalbeTorConfiguracaoData lo_data = ConfiguracaoArquivo.Ler(io_arquivo);
		if (lo_data.io_cfg_terminal == null || lo_data.io_cfg_parametro == null)
			throw new IllegalArgumentException(io_arquivo + ": faltam io_cfg_terminal ou io_cfg_parametro");
		lo_data.io_cfg_terminal.is_estabelecimento = ao_terminal.is_estabelecimento;
		lo_data.io_cfg_terminal.is_loja = ao_terminal.is_loja;
		lo_data.io_cfg_terminal.is_terminal = ao_terminal.is_terminal;
		lo_data.io_cfg_terminal.is_parametros_versao = VersaoGet(ao_terminal);
		lo_data.setLayout(an_layout);
		Completar(lo_data.io_cfg_parametro);
		Indexar(lo_data);
		return lo_data;
	}

	/**
	 * The networks and bit maps for one transaction: those of its type, payment, financing and card
	 * type (and of its network and card AID when it has them), with their indexes and the
	 * terminal's working keys.
	 */
	DalbeTorConfiguracaoData TransacaoGet(PaymentServerStandIn.Terminal ao_terminal, DalbeTorTransacao ao_transacao) throws Exception {
		DalbeTorConfiguracaoData lo_data = ConfiguracaoArquivo.Ler(io_arquivo), lo_resposta = new DalbeTorConfiguracaoData();
		String ls_aid = ao_transacao.TransacaoCartaoGet() == null ? null : ao_transacao.TransacaoCartaoGet().is_aid;
		List<DalbeTorConfiguracaoParametro> lo_redes = new ArrayList<DalbeTorConfiguracaoParametro>();
		for (DalbeTorConfiguracaoParametro lo_parametro : lo_data.io_cfg_parametro) {
			DalbeTorValorLojaRedeConfiguracao lo_rede = lo_parametro.io_valor_loja_rede;
			if (ao_transacao.is_rede != null && !ao_transacao.is_rede.equals(lo_rede.is_rede) || ls_aid != null && !AidVerificar(lo_rede, ls_aid))
				continue;
			List<DalbeTorValorLojaBitsConfiguracao> lo_bits = new ArrayList<DalbeTorValorLojaBitsConfiguracao>();
			for (DalbeTorValorLojaBitsConfiguracao lo_bit : lo_parametro.io_valor_loja_bits == null ? new DalbeTorValorLojaBitsConfiguracao[0] : lo_parametro.io_valor_loja_bits)
				if (Confere(lo_bit.is_tipo_transacao, ao_transacao.is_tipo) && Confere(lo_bit.is_pagamento, ao_transacao.is_pagamento) && Confere(lo_bit.is_financiado, ao_transacao.is_financiado)
						&& Confere(lo_bit.is_tipo_cartao, ao_transacao.TransacaoCartaoGet() == null ? null : ao_transacao.TransacaoCartaoGet().is_tipo))
					lo_bits.add(lo_bit);
			if (lo_bits.isEmpty())
				continue;
			lo_parametro.io_valor_loja_bits = lo_bits.toArray(new DalbeTorValorLojaBitsConfiguracao[0]);
			lo_redes.add(lo_parametro);
		}
		lo_resposta.io_cfg_parametro = lo_redes.isEmpty() ? null : lo_redes.toArray(new DalbeTorConfiguracaoParametro[0]);
		lo_resposta.setLayout(ao_transacao.io_parametros_info == null ? 0 : ao_transacao.io_parametros_info.getLayout());
		lo_resposta.setParameterTable(lo_data.getParameterTable());
		if (lo_resposta.io_cfg_parametro != null) {
			Completar(lo_resposta.io_cfg_parametro);
			Indexar(lo_resposta);
		}
		VSPagueConfiguracaoChavesCriptograficas lo_chaves = new VSPagueConfiguracaoChavesCriptograficas();
		ConfiguracaoArquivo.CampoDefinir(lo_chaves, "ih_pin_working_key", Hex(ao_terminal.is_chave_s));
		ConfiguracaoArquivo.CampoDefinir(lo_chaves, "ih_working_key", Hex(ao_terminal.is_chave_n));
		ConfiguracaoArquivo.CampoDefinir(lo_chaves, "ih_working_key_crypt", Hex(ao_terminal.is_chave_n_j));
		ConfiguracaoArquivo.CampoDefinir(lo_chaves, "ih_pin_des_working_key", Hex(ao_terminal.is_chave_a));
		lo_resposta.setChavesCriptograficas(lo_chaves);
		return lo_resposta;
	}

	/** A bit map value fits the transaction when either of them leaves it open. */
	private static boolean Confere(String as_bits, String as_transacao) {
		return as_bits == null || as_transacao == null || as_bits.equals(as_transacao);
	}

	private static byte[] Hex(String as_hex) {
		return as_hex == null ? null : HexFormat.of().parseHex(as_hex);
	}

	private static boolean AidVerificar(DalbeTorValorLojaRedeConfiguracao ao_rede, String as_aid) {
		for (DalbeTorValorLojaRedeConfiguracao.Chip lo_chip : ao_rede.io_chip == null ? new DalbeTorValorLojaRedeConfiguracao.Chip[0] : ao_rede.io_chip)
			if (as_aid.equals(lo_chip.is_application_identifier))
				return true;
		return false;
	}

	/**
	 * A flow lists what is collected; each datum it leaves out is there as not collected. A flag of
	 * the parameters or bit maps that the file leaves out is false.
	 */
	private static void Completar(DalbeTorConfiguracaoParametro[] ao_parametros) throws IllegalAccessException {
		for (DalbeTorConfiguracaoParametro lo_parametro : ao_parametros) {
			for (Object lo_objeto : lo_parametro.io_valor_loja_parametro == null ? new Object[0] : lo_parametro.io_valor_loja_parametro)
				FlagsCompletar(lo_objeto);
			for (Object lo_objeto : lo_parametro.io_valor_loja_bits == null ? new Object[0] : lo_parametro.io_valor_loja_bits)
				FlagsCompletar(lo_objeto);
			for (DalbeTorValorLojaBitsConfiguracao lo_bits : lo_parametro.io_valor_loja_bits == null ? new DalbeTorValorLojaBitsConfiguracao[0] : lo_parametro.io_valor_loja_bits)
				for (DalbeTorValorLojaBitsConfiguracao.Fluxo lo_fluxo : lo_bits.io_fluxos == null ? new DalbeTorValorLojaBitsConfiguracao.Fluxo[0] : lo_bits.io_fluxos)
					for (Field lo_field : DalbeTorValorLojaBitsConfiguracao.Fluxo.class.getFields())
						if (lo_field.getType() == DalbeTorValorLojaBitsConfiguracao.Coleta.class && lo_field.get(lo_fluxo) == null)
							lo_field.set(lo_fluxo, new DalbeTorValorLojaBitsConfiguracao.Coleta());
		}
	}

	private static void FlagsCompletar(Object ao_objeto) throws IllegalAccessException {
		for (Field lo_field : ao_objeto.getClass().getFields())
			if (lo_field.getType() == Boolean.class && lo_field.get(ao_objeto) == null)
				lo_field.set(ao_objeto, Boolean.FALSE);
	}

	/** Search indexes: every [network, bit map, flow] and every [network, parameter]. */
	private static void Indexar(DalbeTorConfiguracaoData ao_data) {
		List<int[]> lo_bits = new ArrayList<int[]>(), lo_parametros = new ArrayList<int[]>();
		for (int ln_rede = 0; ln_rede < ao_data.io_cfg_parametro.length; ln_rede++) {
			DalbeTorConfiguracaoParametro lo_parametro = ao_data.io_cfg_parametro[ln_rede];
			for (int ln_bits = 0; lo_parametro.io_valor_loja_bits != null && ln_bits < lo_parametro.io_valor_loja_bits.length; ln_bits++)
				for (int ln_fluxo = 0; lo_parametro.io_valor_loja_bits[ln_bits].io_fluxos != null && ln_fluxo < lo_parametro.io_valor_loja_bits[ln_bits].io_fluxos.length; ln_fluxo++)
					lo_bits.add(new int[]{ln_rede, ln_bits, ln_fluxo});
			for (int ln_valor = 0; lo_parametro.io_valor_loja_parametro != null && ln_valor < lo_parametro.io_valor_loja_parametro.length; ln_valor++)
				lo_parametros.add(new int[]{ln_rede, ln_valor});
		}
		ao_data.in_bits_index = lo_bits.toArray(new int[0][]);
		ao_data.in_parametros_index = lo_parametros.toArray(new int[0][]);
	}
}
