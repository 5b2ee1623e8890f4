/*
 * Stand-in for the maker's framework class lib.graphic.field.VeSFieldMoney, written from its
 * callers: a field placed by its bounds for an amount of money. Typed digits enter from the right,
 * as on a cash register, and the text always reads as "#.##0,00" ("0,00" when empty).
 */
package lib.graphic.field;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import lib.graphic.VeSFormattedTextField;
import lib.type.VeSDecimal;

public class VeSFieldMoney extends VeSFormattedTextField {

	private static final long serialVersionUID = 1L;

	private static final int DIGITOS_MAXIMO = 15;

	public VeSFieldMoney(int an_x, int an_y, int an_width, int an_height) {
		super(an_x, an_y, an_width, an_height);
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected Document createDefaultModel() {
		return new Valor();
	}

	public VeSDecimal getVeSDecimal() {
		return new VeSDecimal(new BigDecimal(new BigInteger(((Valor) getDocument()).is_digitos), 2));
	}

	private static final class Valor extends PlainDocument {

		private static final long serialVersionUID = 1L;

		private String is_digitos = "0";

		private Valor() {
			Mostrar();
		}

		@Override
		public void insertString(int an_offset, String as_text, AttributeSet ao_attributes) throws BadLocationException {
			String ls_digitos = (is_digitos + (as_text == null ? "" : as_text.replaceAll("[^0-9]", ""))).replaceFirst("^0+(?=.)", "");
			if (ls_digitos.length() <= DIGITOS_MAXIMO) {
				is_digitos = ls_digitos;
				Mostrar();
			}
		}

		@Override
		public void remove(int an_offset, int an_length) throws BadLocationException {
			if (an_length == getLength())
				is_digitos = "0";
			else
				is_digitos = is_digitos.length() > 1 ? is_digitos.substring(0, is_digitos.length() - 1) : "0";
			Mostrar();
		}

		@Override
		public void replace(int an_offset, int an_length, String as_text, AttributeSet ao_attributes) throws BadLocationException {
			if (an_length > 0)
				remove(an_offset, an_length);
			insertString(an_offset, as_text, ao_attributes);
		}

		private void Mostrar() {
			try {
				String ls_texto = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "BR"))).format(new BigDecimal(new BigInteger(is_digitos), 2));
				super.remove(0, getLength());
				super.insertString(0, ls_texto, null);
			} catch (BadLocationException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}
}
