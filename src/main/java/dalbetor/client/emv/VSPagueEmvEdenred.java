/*
 * Decodes a hexadecimal string of BER-TLV data from a fleet card chip into typed tag objects.
 * TagUnmount walks the bytes and recurses into constructed tags. TagSet stores each primitive
 * value in the public io_tag_ field whose suffix matches the uppercase tag hex, and drops tags
 * with no such field. Each Tag subclass reads its raw bytes through the shared readers in Tag: BCD
 * digits, ISO-8859-1 text, hexadecimal, and bit flags counted from the high bit of the first byte.
 * A later call replaces only the tags present in its own input.
 */
package dalbetor.client.emv;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import lib.type.VeSInteger;

/**
 * Tags EMV do cartão frota lidas do chip, reunidas a cada {@link #TagUnmount(String)}.
 * <p>Formatos: numéricos em BCD (nibbles "F" de preenchimento ignorados), textos em ASCII, binários em
 * hexadecimal; indicadores e listas de bits a partir do bit mais alto do primeiro byte. DF6A: 4 bytes por
 * mercadoria (usada, capacidade do tanque em 2 bytes BCD, unidade de medida). DF77: por dado livre, código,
 * tipo de captura, tamanho mínimo, tamanho máximo, tamanho da mensagem (1 byte cada) e a mensagem.</p>
 */
public class VSPagueEmvEdenred {
	/**
	 * Uppercase output makes tag names come out as "DF6A" rather than "df6a", matching the field
	 * names that TagSet looks up.
	 */
	private static final HexFormat HEXA = HexFormat.of().withUpperCase();

	/**
	 * Each field name is io_tag_ plus the tag hex, and TagSet fills fields by that name, so
	 * renaming a field stops its tag from being stored.
	 */
	public Tag5F20 io_tag_5F20;
	public Tag8C io_tag_8C;
	public Tag8D io_tag_8D;
	public Tag9F08 io_tag_9F08;
	public TagDF57 io_tag_DF57;
	public TagDF5D io_tag_DF5D;
	public TagDF5E io_tag_DF5E;
	public TagDF60 io_tag_DF60;
	public TagDF61 io_tag_DF61;
	public TagDF62 io_tag_DF62;
	public TagDF63 io_tag_DF63;
	public TagDF66 io_tag_DF66;
	public TagDF67 io_tag_DF67;
	public TagDF69 io_tag_DF69;
	public TagDF6A io_tag_DF6A;
	public TagDF6C io_tag_DF6C;
	public TagDF6D io_tag_DF6D;
	public TagDF6E io_tag_DF6E;
	public TagDF70 io_tag_DF70;
	public TagDF73 io_tag_DF73;
	public TagDF74 io_tag_DF74;
	public TagDF75 io_tag_DF75;
	public TagDF77 io_tag_DF77;

	/** Lê os TLV (hexadecimal) e guarda as tags conhecidas; modelos construídos são abertos. */
	public final void TagUnmount(String as_tlv) {
		// parseHex throws IllegalArgumentException on an odd length or a non-hex character.
		final byte[] lh_tlv = HEXA.parseHex(as_tlv.trim());
		TagUnmount(lh_tlv, 0, lh_tlv.length);
	}

	/**
	 * Parses ah_tlv from an_inicio up to an_fim, exclusive, and serves both the whole buffer and
	 * the value of each constructed tag.
	 */
	private void TagUnmount(byte[] ah_tlv, int an_inicio, int an_fim) {
		int ln_1 = an_inicio;
		while (ln_1 < an_fim) {
			// Bytes 0x00 and 0xFF between objects are treated as padding and skipped.
			if (ah_tlv[ln_1] == 0x00 || ah_tlv[ln_1] == (byte) 0xFF) {
				ln_1++;
				continue;
			}
			final int ln_tag = ln_1;
			// Bit 0x20 of the first tag byte marks a constructed tag, whose value is itself TLV.
			final boolean lb_construida = (ah_tlv[ln_1] & 0x20) != 0;
			// When the low five bits are all set, more tag bytes follow, each with 0x80 set except
			// the last. For example, DF 6A is a two-byte tag because 0xDF & 0x1F is 0x1F and 0x6A
			// lacks 0x80.
			if ((ah_tlv[ln_1++] & 0x1F) == 0x1F)
				while (ln_1 < an_fim && (ah_tlv[ln_1++] & 0x80) != 0)
					continue;
			final String ls_tag = HEXA.formatHex(ah_tlv, ln_tag, ln_1);
			// Input that ends right after a tag stops the parse without storing that tag.
			if (ln_1 >= an_fim)
				return;
			int ln_tamanho = ah_tlv[ln_1++] & 0xFF;
			// A first length byte up to 0x80 is the length itself. Above that, its low seven bits
			// count the length bytes that follow, read big-endian, so 81 C8 gives 200.
			if (ln_tamanho > 0x80) {
				final int ln_bytes = ln_tamanho & 0x7F;
				ln_tamanho = 0;
				for (int ln_2 = 0; ln_2 < ln_bytes && ln_1 < an_fim; ln_2++)
					ln_tamanho = ln_tamanho << 8 | ah_tlv[ln_1++] & 0xFF;
			}
			// A length that runs past the end is clipped to the end, so truncated data yields a
			// shorter value instead of an exception.
			final int ln_fim = Math.min(ln_1 + ln_tamanho, an_fim);
			if (lb_construida)
				TagUnmount(ah_tlv, ln_1, ln_fim);
			else
				TagSet(ls_tag, Arrays.copyOfRange(ah_tlv, ln_1, ln_fim));
			// Parsing resumes after the value, so the content of a constructed tag is not read
			// again at this level.
			ln_1 = ln_fim;
		}
	}

	private void TagSet(String as_tag, byte[] ah_valor) {
		try {
			// Only tags with a matching field resolve; any other tag throws NoSuchFieldException,
			// which is ignored.
			final Field lo_field = VSPagueEmvEdenred.class.getField("io_tag_" + as_tag);
			// Each stored tag is a fresh instance from its subclass's no-arg constructor,
			// replacing any earlier one.
			final Tag lo_tag = (Tag) lo_field.getType().getDeclaredConstructor().newInstance();
			lo_tag.ih_valor = ah_valor;
			lo_field.set(this, lo_tag);
		} catch (NoSuchFieldException ex) {
			// tag sem uso
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Valor de uma tag e suas leituras. */
	public abstract static class Tag {
		/**
		 * The value is empty until TagSet fills it, so readers on a newly built tag see no data.
		 */
		protected byte[] ih_valor = new byte[0];

		protected final int ByteGet(int an_indice) {
			// An index past the end reads as 0, so short values give false bits and zero bytes
			// instead of exceptions.
			return an_indice < ih_valor.length ? ih_valor[an_indice] & 0xFF : 0;
		}

		protected final boolean BitGet(int an_bit) {
			// Bit 0 is the 0x80 bit of byte 0, and bit 8 is the 0x80 bit of byte 1. For example,
			// bit 10 tests byte 1 against 0x80 >> 2, which is 0x20.
			return (ByteGet(an_bit / 8) & 0x80 >> an_bit % 8) != 0;
		}

		protected final boolean[] BitsGet(int an_maximo) {
			// The length is capped by both an_maximo and the bits actually present, so BitsGet(12)
			// on a one-byte value returns 8 flags.
			final boolean[] lb_bits = new boolean[Math.min(an_maximo, ih_valor.length * 8)];
			for (int ln_1 = 0; ln_1 < lb_bits.length; ln_1++)
				lb_bits[ln_1] = BitGet(ln_1);
			return lb_bits;
		}

		protected final VeSInteger NumeroGet(int an_inicio, int an_fim) {
			// Formats the byte range as hex and drops every non-digit, so F padding nibbles vanish
			// and bytes 01 23 4F give 1234. An end past the value is clipped. An empty range, or a
			// value that is all padding, returns null.
			final String ls_digitos = an_inicio >= Math.min(an_fim, ih_valor.length) ? ""
					: HEXA.formatHex(ih_valor, an_inicio, Math.min(an_fim, ih_valor.length)).replaceAll("[^0-9]", "");
			return ls_digitos.isEmpty() ? null : new VeSInteger(ls_digitos);
		}

		protected final VeSInteger NumeroGet() {
			return NumeroGet(0, ih_valor.length);
		}

		protected final String TextoGet() {
			// ISO-8859-1 maps each byte to one char, so any byte decodes; surrounding spaces are
			// then trimmed.
			return new String(ih_valor, StandardCharsets.ISO_8859_1).trim();
		}

		protected final String HexaGet() {
			return HEXA.formatHex(ih_valor);
		}
	}

	public static final class Tag5F20 extends Tag { public String CardHolderNameGet() { return TextoGet(); } }

	public static final class Tag8C extends Tag { public String CDOL1Get() { return HexaGet(); } }

	public static final class Tag8D extends Tag { public String CDOL2Get() { return HexaGet(); } }

	public static final class Tag9F08 extends Tag { public String ApplicationVersionNumberGet() { return HexaGet(); } }

	public static final class TagDF57 extends Tag { public VeSInteger InformacaoRendimento() { return NumeroGet(); } }

	public static final class TagDF5D extends Tag { public String NomeMotoristaGet() { return TextoGet(); } }

	public static final class TagDF5E extends Tag { public VeSInteger CodigoMotoristaGet() { return NumeroGet(); } }

	public static final class TagDF60 extends Tag { public VeSInteger CodigoIdentificadorClienteGet() { return NumeroGet(); } }

	public static final class TagDF61 extends Tag { public String ScriptNumeroSerie() { return HexaGet(); } }

	public static final class TagDF62 extends Tag { public VeSInteger CodigoEntidade() { return NumeroGet(); } }

	public static final class TagDF63 extends Tag { public VeSInteger CodigoGrupoCartaoGet() { return NumeroGet(); } }

	public static final class TagDF69 extends Tag { public VeSInteger Rendimento() { return NumeroGet(); } }

	public static final class TagDF73 extends Tag { public VeSInteger QuilometragemHorimetro() { return NumeroGet(); } }

	public static final class TagDF6E extends Tag { public String getConsolidador() { return TextoGet(); } }

	/** Controles do cartão, bits 0 a 10. */
	public static final class TagDF66 extends Tag {
		public boolean ControleAutonomia() { return BitGet(0); }
		public boolean DigitacaoCodigo() { return BitGet(1); }
		public boolean DigitacaoCodigoComSenha() { return BitGet(2); }
		public boolean VerificaPlaca() { return BitGet(3); }
		public boolean SolicitaHodometro() { return BitGet(4); }
		public boolean ControlaHodometro() { return BitGet(5); }
		public boolean SolicitaHorimetro() { return BitGet(6); }
		public boolean ControlaHorimetro() { return BitGet(7); }
		public boolean PermiteKmHrIncorreta() { return BitGet(8); }
		public boolean CiuMagnetico() { return BitGet(9); }
		public boolean CiuMagneticoComSenha() { return BitGet(10); }
	}

	/** Tipo do portador, bits 0 a 2. */
	public static final class TagDF67 extends Tag {
		public boolean PortadorCartaoPessoa() { return BitGet(0); }
		public boolean CartaoTipoVeiculoEquipamento() { return BitGet(1); }
		public boolean VerificaCodigoVeiculo() { return BitGet(2); }
	}

	/** Mercadorias: 4 bytes cada (usada, capacidade do tanque, unidade de medida). */
	public static final class TagDF6A extends Tag {
		public boolean[] MercadoriaUsada() {
			// The entry count is length / 4, so trailing bytes short of a full entry are ignored.
			final boolean[] lb_usada = new boolean[ih_valor.length / 4];
			for (int ln_1 = 0; ln_1 < lb_usada.length; ln_1++)
				lb_usada[ln_1] = ByteGet(ln_1 * 4) != 0;
			return lb_usada;
		}

		public VeSInteger[] CapacidadeTanque() {
			final VeSInteger[] ln_capacidade = new VeSInteger[ih_valor.length / 4];
			for (int ln_1 = 0; ln_1 < ln_capacidade.length; ln_1++)
				ln_capacidade[ln_1] = NumeroGet(ln_1 * 4 + 1, ln_1 * 4 + 3);
			return ln_capacidade;
		}

		public VeSInteger[] UnidadeMedida() {
			final VeSInteger[] ln_unidade = new VeSInteger[ih_valor.length / 4];
			for (int ln_1 = 0; ln_1 < ln_unidade.length; ln_1++)
				ln_unidade[ln_1] = new VeSInteger(ByteGet(ln_1 * 4 + 3));
			return ln_unidade;
		}
	}

	/** Serviço: bit 0 controle de mercadoria, bit 1 múltiplos produtos; bytes seguintes, código do serviço. */
	public static final class TagDF6C extends Tag {
		public boolean ControleMercadoria() { return BitGet(0); }
		public boolean MultiploProduto() { return BitGet(1); }
		/**
		 * Both flags sit in byte 0, and the service code is read as BCD from byte 1 to the end.
		 */
		public VeSInteger CodigoServico() { return NumeroGet(1, ih_valor.length); }
	}

	/**
	 * Returns one flag for every bit of the value, in the BitGet order.
	 */
	public static final class TagDF6D extends Tag { public boolean[] MercadoriaPermitida() { return BitsGet(Integer.MAX_VALUE); } }

	/** Quantidade de dígitos do hodômetro (byte 0) e do horímetro (byte 1). */
	public static final class TagDF70 extends Tag {
		/**
		 * Each count is a raw unsigned byte, or 0 when the value is too short.
		 */
		public VeSInteger QuantidadeDigitoHodometro() { return new VeSInteger(ByteGet(0)); }
		public VeSInteger QuantidadeDigitoHorimetro() { return new VeSInteger(ByteGet(1)); }
	}

	/** Ramos de atividade permitidos: os 12 primeiros bits. */
	public static final class TagDF74 extends Tag { public boolean[] RamoAtividadeGet() { return BitsGet(12); } }

	public static final class TagDF75 extends Tag { public boolean[] TipoMercadoria() { return BitsGet(Integer.MAX_VALUE); } }

	/** Dados livres a perguntar ao portador. */
	public static final class TagDF77 extends Tag {
		/**
		 * Walks entries that each have a 5-byte header followed by a message whose length is
		 * header byte 4; the next entry starts 5 plus that length further on. Fields 0 to 3 read
		 * one header byte as a number, and field 4 reads the message, clipped to the bytes
		 * remaining. For example, 01 02 04 08 03 followed by "ABC" yields code 1, type 2, minimum
		 * 4, maximum 8 and message "ABC". A tail shorter than 5 bytes is ignored.
		 */
		private <T> T[] CampoGet(int an_campo, T[] ao_tipo) {
			final List<Object> lo_valores = new ArrayList<>();
			for (int ln_1 = 0; ln_1 + 5 <= ih_valor.length; ln_1 += 5 + ByteGet(ln_1 + 4))
				lo_valores.add(an_campo < 4 ? new VeSInteger(ByteGet(ln_1 + an_campo))
						: new String(ih_valor, ln_1 + 5, Math.min(ByteGet(ln_1 + 4), ih_valor.length - ln_1 - 5), StandardCharsets.ISO_8859_1).trim());
			// The caller's empty typed array makes the result a VeSInteger[] or a String[],
			// matching the values built for that field.
			return lo_valores.toArray(ao_tipo);
		}

		public VeSInteger[] CodigoDadoLivreGet() { return CampoGet(0, new VeSInteger[0]); }
		public VeSInteger[] TipoCaptura() { return CampoGet(1, new VeSInteger[0]); }
		public VeSInteger[] TamanhoMinimoGet() { return CampoGet(2, new VeSInteger[0]); }
		public VeSInteger[] TamanhoMaximoGet() { return CampoGet(3, new VeSInteger[0]); }
		public String[] MensagemDadoLivreGet() { return CampoGet(4, new String[0]); }
	}
}
