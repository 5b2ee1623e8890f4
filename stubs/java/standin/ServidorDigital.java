/*
 * Part of the payment-server stand-in (PaymentServerStandIn): the digital (QR code) payment.
 * Leg 1 of "Digital Pagar" approved by the server becomes a charge: the reply carries the charge
 * as text (a PIX-like "copia e cola" payload built from the terminal, amount and the server's
 * number), as a number and as a PNG image of the QR code (base64), with the time the customer has
 * to pay (setting digital_timeout, seconds). The client then sends "Digital Consultar" on the same
 * link and waits; the stand-in's payer pays after digital_pagamento_segundos (default 2) when the
 * amount fits the balance of its wallet (digital_saldo, default 1000.00; each payment lowers it),
 * and the final result is pushed on that link as a transaction reply with the charge's number. A
 * charge the payer cannot afford is never paid: the client's wait runs out and it undoes it.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import lib.comm.structure.VeSCommServiceExecuted;
import lib.type.VBIDatetime;
import lib.type.VeSInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalbetor.common.DalbeTorClientUtil;
import dalbetor.structure.DalbeTorTransacao;
import dalbetor.structure.DalbeTorTransacaoKeyword;

/**
 * Answers digital payments without asking any bank: a payer simulated in this process pays a
 * charge or not by comparing its amount with an in-memory wallet balance. The charges issued and
 * that balance live only in static fields, so a restart forgets unpaid charges and resets the
 * wallet to digital_saldo.
 */
final class ServidorDigital {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServidorDigital.class);
	/** Charges issued, by the server's number. */
	private static final Map<Long, DalbeTorTransacao> io_hmp_cobranca = new ConcurrentHashMap<Long, DalbeTorTransacao>();
	private static final ScheduledExecutorService io_pagador = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread lo_thread = new Thread(r, "PaymentServerStandIn-pagador");
		lo_thread.setDaemon(true);
		return lo_thread;
	});
	/** What is left in the payer's wallet. */
	private static BigDecimal in_saldo;

	private ServidorDigital() {
	}

	private static String Setting(java.util.Properties ao_settings, String as_key, String as_padrao) {
		String ls_valor = ao_settings.getProperty(as_key);
		return ls_valor == null || ls_valor.trim().isEmpty() ? as_padrao : ls_valor.trim();
	}

	/** Leg 1 answered "00" for a digital payment: the reply gets the charge and is recorded. */
	static void CobrancaCriar(DalbeTorTransacao ao_resposta, java.util.Properties ao_settings) {
		if (!DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_PAGAR.equals(ao_resposta.is_tipo) || !"00".equals(ao_resposta.is_resposta))
			return;
		String ls_id = String.format("%s%s%s%012d", ao_resposta.is_estabelecimento, ao_resposta.is_loja, ao_resposta.is_terminal, ao_resposta.in_sequencial.longValue());
		String ls_valor = ao_resposta.ValorTotalGet().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
		String ls_conta = Campo("00", "br.gov.bcb.pix") + Campo("01", "standin-" + ao_resposta.is_estabelecimento + "@pagamento.local");
		// The BR Code built here carries the same merchant category 0000 and city SAO PAULO for
		// every store, and a key made up under pagamento.local. In a public PIX BR Code these
		// fields hold the receiver's own registered key, category and city.
		String ls_texto = Campo("00", "01") + Campo("26", ls_conta) + Campo("52", "0000") + Campo("53", "986") + Campo("54", ls_valor) + Campo("58", "BR")
				+ Campo("59", "LOJA " + ao_resposta.is_loja) + Campo("60", "SAO PAULO") + Campo("62", Campo("05", ls_id)) + "6304";
		ao_resposta.is_codigo_barra = ls_texto + String.format("%04X", Crc16(ls_texto));
		ao_resposta.in_codigo_barra = new VeSInteger(ao_resposta.in_sequencial.longValue());
		ao_resposta.ih_codigo_barra = Base64.getEncoder().encodeToString(Png(ao_resposta.is_codigo_barra));
		ao_resposta.in_timeout = new VeSInteger(Integer.parseInt(Setting(ao_settings, "digital_timeout", "120")));
		ao_resposta.is_resposta_mensagem = ao_resposta.is_resposta_video = ao_resposta.is_resposta_video_cliente = "AGUARDANDO PAGAMENTO";
		io_hmp_cobranca.put(ao_resposta.in_sequencial.longValue(), ao_resposta.clone());
		LOGGER.info("cobrança digital {} de R$ {} emitida: {}", ao_resposta.in_sequencial, ls_valor, ao_resposta.is_codigo_barra);
	}

	/**
	 * A "Digital Consultar" request (leg 1; its leg 3 settles the record as any other): the payer is given the charge it names (by the server's number)
	 * and, if it pays, the result goes out on the link. Returns false for any other request.
	 */
	static boolean Consultar(String as_pedido, PaymentServerStandIn.Conexao ao_conexao, java.util.Properties ao_settings) {
		DalbeTorTransacao lo_consulta = new DalbeTorTransacaoKeyword(as_pedido).toTransaction();
		if (!DalbeTorClientUtil.TRANSACAO_TIPO_DIGITAL_CONSULTAR.equals(lo_consulta.is_tipo) || lo_consulta.in_perna != null && lo_consulta.in_perna.intValue() >= 2)
			return false;
		DalbeTorTransacao lo_cobranca = lo_consulta.in_sequencial == null ? null : io_hmp_cobranca.get(lo_consulta.in_sequencial.longValue());
		if (lo_cobranca == null) {
			LOGGER.info("consulta digital do sequencial {}: cobrança não encontrada", lo_consulta.in_sequencial);
			return true;
		}
		BigDecimal ln_valor = lo_cobranca.ValorTotalGet();
		synchronized (ServidorDigital.class) {
			if (in_saldo == null)
				in_saldo = new BigDecimal(Setting(ao_settings, "digital_saldo", "1000.00"));
			if (ln_valor.compareTo(in_saldo) > 0) {
				LOGGER.info("consulta digital do sequencial {}: R$ {} acima do saldo do pagador (R$ {}), a cobrança não será paga", lo_cobranca.in_sequencial, ln_valor, in_saldo);
				return true;
			}
			in_saldo = in_saldo.subtract(ln_valor);
		}
		LOGGER.info("consulta digital do sequencial {}: o pagador lê o QR code", lo_cobranca.in_sequencial);
		io_pagador.schedule(() -> Pagar(lo_cobranca, ao_conexao), Long.parseLong(Setting(ao_settings, "digital_pagamento_segundos", "2")), TimeUnit.SECONDS);
		return true;
	}

	/** The payer paid: the charge's result, with its receipts, pushed on the link of the consult. */
	private static void Pagar(DalbeTorTransacao ao_cobranca, PaymentServerStandIn.Conexao ao_conexao) {
		DalbeTorTransacao lo_resultado = ao_cobranca.clone();
		lo_resultado.id_periodo_online = new VBIDatetime();
		lo_resultado.in_transacao_pendente_dalbetor_codigo = null;
		lo_resultado.in_transacao_pendente_perna = null;
		lo_resultado.is_transacao_pendente_transacao_resposta = null;
		lo_resultado.is_resposta_mensagem = lo_resultado.is_resposta_video = lo_resultado.is_resposta_video_cliente = "PAGAMENTO APROVADO";
		lo_resultado.is_comprovante_primeira_via = Comprovante(lo_resultado, "VIA CLIENTE");
		lo_resultado.is_comprovante_segunda_via = Comprovante(lo_resultado, "VIA ESTABELECIMENTO");
		lo_resultado.is_comprovante_resumido = "PIX " + Valor(lo_resultado) + " NSU " + lo_resultado.in_nsu + " AUT " + lo_resultado.is_autorizacao + "\r\n";
		try {
			ao_conexao.Enviar(new VeSCommServiceExecuted(DalbeTorClientUtil.SERVICE_DALBETOR_TRANSACAO, new DalbeTorTransacaoKeyword(lo_resultado).toString(), null));
			io_hmp_cobranca.remove(ao_cobranca.in_sequencial.longValue());
			LOGGER.info("cobrança digital {} paga: resultado enviado ao cliente", ao_cobranca.in_sequencial);
		} catch (Exception ex) {
			LOGGER.warn("cobrança digital {} paga, resultado não enviado: {}", ao_cobranca.in_sequencial, ex.getMessage());
		}
	}

	private static String Valor(DalbeTorTransacao ao_transacao) {
		return "R$ " + ao_transacao.ValorTotalGet().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString().replace('.', ',');
	}

	private static String Comprovante(DalbeTorTransacao ao_transacao, String as_via) {
		return as_via + "\r\nESTAB " + ao_transacao.is_estabelecimento + " LOJA " + ao_transacao.is_loja + " TERM " + ao_transacao.is_terminal + "\r\n" + ao_transacao.id_periodo_online.toString("dd/MM/yyyy HH:mm:ss")
				+ "\r\nPAGAMENTO DIGITAL PIX " + ao_transacao.is_rede + "\r\nVALOR " + Valor(ao_transacao) + "\r\nNSU " + ao_transacao.in_nsu + " AUT " + ao_transacao.is_autorizacao + "\r\n";
	}

	/** An EMV-style field: id, two-digit length, value. */
	private static String Campo(String as_id, String as_valor) {
		return as_id + String.format("%02d", as_valor.length()) + as_valor;
	}

	/** CRC-16/CCITT-FALSE of the payload, as the PIX payload ends with. */
	private static int Crc16(String as_texto) {
		int ln_crc = 0xFFFF;
		for (byte lh_byte : as_texto.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			ln_crc ^= (lh_byte & 0xFF) << 8;
			for (int ln_1 = 0; ln_1 < 8; ln_1++)
				ln_crc = (ln_crc & 0x8000) != 0 ? (ln_crc << 1) ^ 0x1021 : ln_crc << 1;
		}
		return ln_crc & 0xFFFF;
	}

	/** PNG of the QR code (byte mode, level L) of the text, 4 pixels a module, with its quiet zone. */
	static byte[] Png(String as_texto) {
		boolean[][] lb_modulos = QrCode.Gerar(as_texto.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		int ln_tamanho = lb_modulos.length, ln_escala = 4, ln_lado = (ln_tamanho + 8) * ln_escala;
		BufferedImage lo_imagem = new BufferedImage(ln_lado, ln_lado, BufferedImage.TYPE_INT_RGB);
		for (int ln_y = 0; ln_y < ln_lado; ln_y++)
			for (int ln_x = 0; ln_x < ln_lado; ln_x++) {
				int ln_mx = ln_x / ln_escala - 4, ln_my = ln_y / ln_escala - 4;
				boolean lb_escuro = ln_mx >= 0 && ln_my >= 0 && ln_mx < ln_tamanho && ln_my < ln_tamanho && lb_modulos[ln_my][ln_mx];
				lo_imagem.setRGB(ln_x, ln_y, lb_escuro ? 0x000000 : 0xFFFFFF);
			}
		try {
			ByteArrayOutputStream lo_saida = new ByteArrayOutputStream();
			ImageIO.write(lo_imagem, "png", lo_saida);
			return lo_saida.toByteArray();
		} catch (java.io.IOException ex) {
			throw new java.io.UncheckedIOException(ex);
		}
	}

	/** QR code model 2, byte mode, error correction level L, versions 1 to 10, mask 0. */
	static final class QrCode {
		/**
		 * Only versions 1 to 10 at level L are tabled, while the QR standard goes up to version 40
		 * with four levels. At version 10, 274 data codewords less the 4-bit mode and 16-bit
		 * length leave room for 271 bytes, so a longer payload reaches the exception at the end of
		 * Gerar.
		 */
		private static final int[] EC_BLOCO = {0, 7, 10, 15, 20, 26, 18, 20, 24, 30, 18}, BLOCOS = {0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 4};
		private final int in_versao, in_tamanho;
		private final boolean[][] ib_modulo, ib_funcao;

		private QrCode(int an_versao) {
			in_versao = an_versao;
			in_tamanho = an_versao * 4 + 17;
			ib_modulo = new boolean[in_tamanho][in_tamanho];
			ib_funcao = new boolean[in_tamanho][in_tamanho];
		}

		private static int ModulosDados(int an_versao) {
			int ln_resultado = (16 * an_versao + 128) * an_versao + 64;
			if (an_versao >= 2) {
				int ln_alinhamentos = an_versao / 7 + 2;
				ln_resultado -= (25 * ln_alinhamentos - 10) * ln_alinhamentos - 55;
				if (an_versao >= 7)
					ln_resultado -= 36;
			}
			return ln_resultado;
		}

		static boolean[][] Gerar(byte[] ah_dados) {
			for (int ln_versao = 1; ln_versao <= 10; ln_versao++) {
				int ln_capacidade = ModulosDados(ln_versao) / 8 - EC_BLOCO[ln_versao] * BLOCOS[ln_versao];
				int ln_bits_tamanho = ln_versao < 10 ? 8 : 16;
				if (4 + ln_bits_tamanho + ah_dados.length * 8 > ln_capacidade * 8)
					continue;
				java.util.BitSet lo_bits = new java.util.BitSet();
				int[] ln_pos = {0};
				Acrescentar(lo_bits, ln_pos, 4, 4);
				Acrescentar(lo_bits, ln_pos, ah_dados.length, ln_bits_tamanho);
				for (byte lh_byte : ah_dados)
					Acrescentar(lo_bits, ln_pos, lh_byte & 0xFF, 8);
				Acrescentar(lo_bits, ln_pos, 0, Math.min(4, ln_capacidade * 8 - ln_pos[0]));
				Acrescentar(lo_bits, ln_pos, 0, (8 - ln_pos[0] % 8) % 8);
				byte[] lh_dados = new byte[ln_capacidade];
				for (int ln_1 = 0; ln_1 < ln_pos[0]; ln_1++)
					if (lo_bits.get(ln_1))
						lh_dados[ln_1 / 8] |= (byte) (0x80 >>> (ln_1 % 8));
				for (int ln_1 = ln_pos[0] / 8, ln_pad = 0xEC; ln_1 < ln_capacidade; ln_1++, ln_pad ^= 0xEC ^ 0x11)
					lh_dados[ln_1] = (byte) ln_pad;
				QrCode lo_qr = new QrCode(ln_versao);
				lo_qr.Desenhar(lo_qr.Intercalar(lh_dados));
				return lo_qr.ib_modulo;
			}
			throw new IllegalArgumentException("Texto longo demais para o QR code");
		}

		private static void Acrescentar(java.util.BitSet ao_bits, int[] an_pos, int an_valor, int an_bits) {
			for (int ln_1 = an_bits - 1; ln_1 >= 0; ln_1--)
				ao_bits.set(an_pos[0]++, ((an_valor >>> ln_1) & 1) != 0);
		}

		/** Splits the data in blocks, adds each block's Reed-Solomon codewords and interleaves them. */
		private byte[] Intercalar(byte[] ah_dados) {
			int ln_blocos = BLOCOS[in_versao], ln_ec = EC_BLOCO[in_versao], ln_brutos = ModulosDados(in_versao) / 8;
			int ln_curtos = ln_blocos - ln_brutos % ln_blocos, ln_curto = ln_brutos / ln_blocos;
			byte[] lh_divisor = Divisor(ln_ec);
			byte[][] lh_blocos = new byte[ln_blocos][];
			for (int ln_1 = 0, ln_k = 0; ln_1 < ln_blocos; ln_1++) {
				int ln_dados = ln_curto - ln_ec + (ln_1 < ln_curtos ? 0 : 1);
				byte[] lh_bloco = java.util.Arrays.copyOfRange(ah_dados, ln_k, ln_k + ln_dados);
				ln_k += ln_dados;
				byte[] lh_ec = Resto(lh_bloco, lh_divisor);
				lh_blocos[ln_1] = new byte[ln_curto + 1];
				System.arraycopy(lh_bloco, 0, lh_blocos[ln_1], 0, ln_dados);
				System.arraycopy(lh_ec, 0, lh_blocos[ln_1], ln_curto + 1 - ln_ec, ln_ec);
			}
			byte[] lh_resultado = new byte[ln_brutos];
			for (int ln_i = 0, ln_k = 0; ln_i < ln_curto + 1; ln_i++)
				for (int ln_j = 0; ln_j < ln_blocos; ln_j++)
					if (ln_i != ln_curto - ln_ec || ln_j >= ln_curtos)
						lh_resultado[ln_k++] = lh_blocos[ln_j][ln_i];
			return lh_resultado;
		}

		private static int Multiplicar(int an_x, int an_y) {
			int ln_z = 0;
			for (int ln_1 = 7; ln_1 >= 0; ln_1--) {
				ln_z = (ln_z << 1) ^ ((ln_z >>> 7) * 0x11D);
				ln_z ^= ((an_y >>> ln_1) & 1) * an_x;
			}
			return ln_z;
		}

		private static byte[] Divisor(int an_grau) {
			byte[] lh_resultado = new byte[an_grau];
			lh_resultado[an_grau - 1] = 1;
			for (int ln_1 = 0, ln_raiz = 1; ln_1 < an_grau; ln_1++, ln_raiz = Multiplicar(ln_raiz, 0x02))
				for (int ln_j = 0; ln_j < an_grau; ln_j++) {
					lh_resultado[ln_j] = (byte) Multiplicar(lh_resultado[ln_j] & 0xFF, ln_raiz);
					if (ln_j + 1 < an_grau)
						lh_resultado[ln_j] ^= lh_resultado[ln_j + 1];
				}
			return lh_resultado;
		}

		private static byte[] Resto(byte[] ah_dados, byte[] ah_divisor) {
			byte[] lh_resultado = new byte[ah_divisor.length];
			for (byte lh_byte : ah_dados) {
				int ln_fator = (lh_byte ^ lh_resultado[0]) & 0xFF;
				System.arraycopy(lh_resultado, 1, lh_resultado, 0, lh_resultado.length - 1);
				lh_resultado[lh_resultado.length - 1] = 0;
				for (int ln_1 = 0; ln_1 < lh_resultado.length; ln_1++)
					lh_resultado[ln_1] ^= (byte) Multiplicar(ah_divisor[ln_1] & 0xFF, ln_fator);
			}
			return lh_resultado;
		}

		private void Modulo(int an_x, int an_y, boolean ab_escuro) {
			ib_modulo[an_y][an_x] = ab_escuro;
			ib_funcao[an_y][an_x] = true;
		}

		private void Desenhar(byte[] ah_codigos) {
			for (int ln_1 = 0; ln_1 < in_tamanho; ln_1++) {
				Modulo(6, ln_1, ln_1 % 2 == 0);
				Modulo(ln_1, 6, ln_1 % 2 == 0);
			}
			for (int[] ln_centro : new int[][] {{3, 3}, {in_tamanho - 4, 3}, {3, in_tamanho - 4}})
				for (int ln_dy = -4; ln_dy <= 4; ln_dy++)
					for (int ln_dx = -4; ln_dx <= 4; ln_dx++) {
						int ln_d = Math.max(Math.abs(ln_dx), Math.abs(ln_dy)), ln_x = ln_centro[0] + ln_dx, ln_y = ln_centro[1] + ln_dy;
						if (ln_x >= 0 && ln_x < in_tamanho && ln_y >= 0 && ln_y < in_tamanho)
							Modulo(ln_x, ln_y, ln_d != 2 && ln_d != 4);
					}
			if (in_versao >= 2) {
				int ln_n = in_versao / 7 + 2, ln_passo = (in_versao * 8 + ln_n * 3 + 5) / (ln_n * 4 - 4) * 2;
				int[] ln_pos = new int[ln_n];
				ln_pos[0] = 6;
				for (int ln_1 = ln_n - 1, ln_p = in_tamanho - 7; ln_1 >= 1; ln_1--, ln_p -= ln_passo)
					ln_pos[ln_1] = ln_p;
				for (int ln_i = 0; ln_i < ln_n; ln_i++)
					for (int ln_j = 0; ln_j < ln_n; ln_j++)
						if (!(ln_i == 0 && ln_j == 0 || ln_i == 0 && ln_j == ln_n - 1 || ln_i == ln_n - 1 && ln_j == 0))
							for (int ln_dy = -2; ln_dy <= 2; ln_dy++)
								for (int ln_dx = -2; ln_dx <= 2; ln_dx++)
									Modulo(ln_pos[ln_i] + ln_dx, ln_pos[ln_j] + ln_dy, Math.max(Math.abs(ln_dx), Math.abs(ln_dy)) != 1);
			}
			Formato();
			if (in_versao >= 7) {
				int ln_resto = in_versao;
				for (int ln_1 = 0; ln_1 < 12; ln_1++)
					ln_resto = (ln_resto << 1) ^ ((ln_resto >>> 11) * 0x1F25);
				long ln_bits = (long) in_versao << 12 | ln_resto;
				for (int ln_1 = 0; ln_1 < 18; ln_1++) {
					boolean lb_bit = ((ln_bits >>> ln_1) & 1) != 0;
					int ln_a = in_tamanho - 11 + ln_1 % 3, ln_b = ln_1 / 3;
					Modulo(ln_a, ln_b, lb_bit);
					Modulo(ln_b, ln_a, lb_bit);
				}
			}
			int ln_i = 0;
			for (int ln_direita = in_tamanho - 1; ln_direita >= 1; ln_direita -= 2) {
				if (ln_direita == 6)
					ln_direita = 5;
				for (int ln_v = 0; ln_v < in_tamanho; ln_v++)
					for (int ln_j = 0; ln_j < 2; ln_j++) {
						int ln_x = ln_direita - ln_j, ln_y = ((ln_direita + 1) & 2) == 0 ? in_tamanho - 1 - ln_v : ln_v;
						if (!ib_funcao[ln_y][ln_x] && ln_i < ah_codigos.length * 8) {
							ib_modulo[ln_y][ln_x] = ((ah_codigos[ln_i >>> 3] >>> (7 - (ln_i & 7))) & 1) != 0;
							ln_i++;
						}
						// Every symbol uses mask 0, while the QR standard has the encoder score
						// all eight masks and keep the one with the lowest penalty. A reader still
						// decodes the symbol, since the format bits name mask 0.
						if (!ib_funcao[ln_y][ln_x] && (ln_x + ln_y) % 2 == 0)
							ib_modulo[ln_y][ln_x] ^= true;
					}
			}
		}

		/** Format bits of level L (01) with mask 0, both copies, and the dark module. */
		private void Formato() {
			int ln_dados = 1 << 3, ln_resto = ln_dados;
			for (int ln_1 = 0; ln_1 < 10; ln_1++)
				ln_resto = (ln_resto << 1) ^ ((ln_resto >>> 9) * 0x537);
			int ln_bits = (ln_dados << 10 | ln_resto) ^ 0x5412;
			for (int ln_1 = 0; ln_1 <= 5; ln_1++)
				Modulo(8, ln_1, Bit(ln_bits, ln_1));
			Modulo(8, 7, Bit(ln_bits, 6));
			Modulo(8, 8, Bit(ln_bits, 7));
			Modulo(7, 8, Bit(ln_bits, 8));
			for (int ln_1 = 9; ln_1 < 15; ln_1++)
				Modulo(14 - ln_1, 8, Bit(ln_bits, ln_1));
			for (int ln_1 = 0; ln_1 < 8; ln_1++)
				Modulo(in_tamanho - 1 - ln_1, 8, Bit(ln_bits, ln_1));
			for (int ln_1 = 8; ln_1 < 15; ln_1++)
				Modulo(8, in_tamanho - 15 + ln_1, Bit(ln_bits, ln_1));
			Modulo(8, in_tamanho - 8, true);
		}

		private static boolean Bit(int an_valor, int an_indice) {
			return ((an_valor >>> an_indice) & 1) != 0;
		}
	}
}
