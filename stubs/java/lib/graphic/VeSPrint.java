/*
 * Stand-in for the maker's framework class lib.graphic.VeSPrint, written from its callers: prints a
 * text, line by line and page by page, on the default printer through javax.print. A failure comes
 * out as an IllegalStateException with the reason.
 */
package lib.graphic;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

public class VeSPrint {

	public VeSPrint(String as_text) {
		this(as_text, VeSGui.FONTE_FIXA);
	}

	public VeSPrint(String as_text, Font ao_font) {
		final String[] ls_lines = (as_text == null ? "" : as_text).split("\r?\n", -1);
		PrintService lo_service = PrintServiceLookup.lookupDefaultPrintService();
		if (lo_service == null)
			throw new IllegalStateException("Nenhuma impressora disponível");
		Printable lo_printable = (Graphics ao_graphics, PageFormat ao_format, int an_page) -> {
			ao_graphics.setFont(ao_font);
			FontMetrics lo_metrics = ao_graphics.getFontMetrics();
			int ln_per_page = Math.max(1, (int) (ao_format.getImageableHeight() / lo_metrics.getHeight()));
			if (an_page * ln_per_page >= ls_lines.length)
				return Printable.NO_SUCH_PAGE;
			int ln_y = (int) ao_format.getImageableY() + lo_metrics.getAscent();
			for (int ln_1 = an_page * ln_per_page; ln_1 < Math.min(ls_lines.length, (an_page + 1) * ln_per_page); ln_1++, ln_y += lo_metrics.getHeight())
				ao_graphics.drawString(ls_lines[ln_1], (int) ao_format.getImageableX(), ln_y);
			return Printable.PAGE_EXISTS;
		};
		DocPrintJob lo_job = lo_service.createPrintJob();
		try {
			lo_job.print(new SimpleDoc(lo_printable, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null), null);
		} catch (PrintException ex) {
			throw new IllegalStateException("Falha na impressão: " + ex.getMessage(), ex);
		}
	}
}
