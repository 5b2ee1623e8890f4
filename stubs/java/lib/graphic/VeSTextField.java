/*
 * Stand-in for the maker's framework class lib.graphic.VeSTextField, written from its callers: a
 * JTextField placed by its bounds, with an initial text or a maximum length.
 */
package lib.graphic;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class VeSTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public VeSTextField() {
		super();
	}

	public VeSTextField(int an_x, int an_y, int an_width, int an_height) {
		setBounds(an_x, an_y, an_width, an_height);
	}

	public VeSTextField(int an_x, int an_y, int an_width, int an_height, String as_text) {
		this(an_x, an_y, an_width, an_height);
		setText(as_text);
	}

	/** an_length_maximum bounds what can be typed; an_length_minimum and an_type are not read. */
	public VeSTextField(int an_x, int an_y, int an_width, int an_height, int an_length_maximum, int an_length_minimum, int an_type) {
		this(an_x, an_y, an_width, an_height);
		setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int an_offset, String as_text, AttributeSet ao_attributes) throws BadLocationException {
				if (as_text != null && getLength() + as_text.length() <= an_length_maximum)
					super.insertString(an_offset, as_text, ao_attributes);
			}
		});
	}
}
