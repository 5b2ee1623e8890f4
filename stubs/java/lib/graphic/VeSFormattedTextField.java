/*
 * Stand-in for the maker's framework class lib.graphic.VeSFormattedTextField, written from its
 * callers: a JFormattedTextField placed by its bounds, formatted by a MaskFormatter mask ('#' a
 * digit, other MaskFormatter characters as documented there).
 */
package lib.graphic;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class VeSFormattedTextField extends JFormattedTextField {

	private static final long serialVersionUID = 1L;

	public VeSFormattedTextField(int an_x, int an_y, int an_width, int an_height) {
		setBounds(an_x, an_y, an_width, an_height);
	}

	public VeSFormattedTextField(int an_x, int an_y, int an_width, int an_height, String as_mask) {
		this(an_x, an_y, an_width, an_height);
		setMaskFormatter(as_mask);
	}

	public void setMaskFormatter(String as_mask) {
		try {
			setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(as_mask)));
		} catch (ParseException ex) {
			throw new IllegalArgumentException("Máscara inválida: " + as_mask, ex);
		}
	}

	/** A formatter given to a field already typed in formats what was typed (the mask applied after the digits). */
	@Override
	public void setFormatterFactory(AbstractFormatterFactory ao_factory) {
		String ls_texto = getText();
		super.setFormatterFactory(ao_factory);
		if (ls_texto != null && !ls_texto.isBlank())
			setText(ls_texto);
	}

	/** Typing replaces the character at the caret instead of pushing the rest along. */
	public void setOverwriteMode(boolean ab_overwrite) {
		if (getFormatter() instanceof DefaultFormatter)
			((DefaultFormatter) getFormatter()).setOverwriteMode(ab_overwrite);
	}

	public String getTextTrim() {
		return getText().trim();
	}
}
