/*
 * Stand-in for the maker's framework class image.VBIImage, written from its callers: an icon
 * (ImageIcon) with the framework's named icons, blank images of the size their names give, and the
 * making of an image from the bytes of an image file (a QR code, for example).
 */
package image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class VBIImage extends ImageIcon {

	private static final long serialVersionUID = 1L;

	public static final VBIImage alterar_16x16 = Blank(16), novo_16x16 = Blank(16), sair_16x16 = Blank(16), limpar_campo_16x16 = Blank(16), v$pague_red_16x16 = Blank(16);
	public static final VBIImage alterar_22x22 = Blank(22), cancelar_22x22 = Blank(22), confirmar_22x22 = Blank(22), imprimir_22x22 = Blank(22), salvar_22x22 = Blank(22);
	public static final VBIImage dialog_error_48x48 = Blank(48), dialog_information_48x48 = Blank(48), dialog_security_48x48 = Blank(48);
	public static final VBIImage V$Pague = Blank(64);

	public VBIImage(Image ao_image) {
		super(ao_image);
	}

	private static VBIImage Blank(int an_size) {
		return new VBIImage(new BufferedImage(an_size, an_size, BufferedImage.TYPE_INT_ARGB));
	}

	/** Reads the bytes of an image file (PNG, JPEG, GIF, BMP) and scales it to an_width x an_height. */
	public static VBIImage ImageCreate(byte[] ah_image, int an_width, int an_height) throws IOException {
		BufferedImage lo_image = ImageIO.read(new ByteArrayInputStream(ah_image));
		if (lo_image == null)
			throw new IOException("Formato de imagem não reconhecido");
		return new VBIImage(Scale(lo_image, an_width, an_height));
	}

	public static VBIImage resize(VBIImage ao_image, int an_width, int an_height) {
		return ao_image == null ? null : new VBIImage(Scale(ao_image.getImage(), an_width, an_height));
	}

	private static BufferedImage Scale(Image ao_image, int an_width, int an_height) {
		BufferedImage lo_image = new BufferedImage(an_width, an_height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D lo_graphics = lo_image.createGraphics();
		lo_graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		lo_graphics.drawImage(ao_image, 0, 0, an_width, an_height, null);
		lo_graphics.dispose();
		return lo_image;
	}

	/** The image as the bytes of a PNG file. */
	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream lo_out = new ByteArrayOutputStream();
			ImageIO.write(Scale(getImage(), getIconWidth(), getIconHeight()), "png", lo_out);
			return lo_out.toByteArray();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
