/*
 * Stand-in for the maker's framework class lib.graphic.VBITrayIcon, written from its callers: the
 * application's icon in the system tray (java.awt.SystemTray), with its tooltip, popup menu and
 * balloon messages. Where the desktop has no tray, the icon is not shown and its calls do
 * nothing but keep the tooltip.
 */
package lib.graphic;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.util.Arrays;

import image.VBIImage;

public class VBITrayIcon {

	public enum TYPE {
		ERROR(TrayIcon.MessageType.ERROR), WARNING(TrayIcon.MessageType.WARNING), INFO(TrayIcon.MessageType.INFO), NONE(TrayIcon.MessageType.NONE);

		private final TrayIcon.MessageType io_type;

		TYPE(TrayIcon.MessageType ao_type) {
			io_type = ao_type;
		}
	}

	private final TrayIcon io_tray_icon;
	private final PopupMenu io_menu;
	private String is_tooltip;

	/** Where the desktop has no tray, no TrayIcon is made; the tooltip is still kept. */
	public VBITrayIcon(VBIImage ao_image, String as_tooltip, PopupMenu ao_menu) {
		is_tooltip = as_tooltip;
		io_menu = ao_menu;
		io_tray_icon = TrayIconSupported() ? new TrayIcon(ao_image.getImage(), as_tooltip, ao_menu) : null;
		if (io_tray_icon != null)
			io_tray_icon.setImageAutoSize(true);
	}

	/** The icon's popup menu, kept also where the desktop has no tray. */
	public PopupMenu PopupMenuGet() {
		return io_menu;
	}

	public boolean TrayIconSupported() {
		return SystemTray.isSupported();
	}

	public void AddTray() {
		try {
			if (io_tray_icon != null && !Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(io_tray_icon))
				SystemTray.getSystemTray().add(io_tray_icon);
		} catch (AWTException ex) {
			throw new IllegalStateException("Ícone não incluído na bandeja do sistema: " + ex.getMessage(), ex);
		}
	}

	public void RemoveTray() {
		if (io_tray_icon != null)
			SystemTray.getSystemTray().remove(io_tray_icon);
	}

	public void ImageSet(VBIImage ao_image) {
		if (io_tray_icon != null)
			io_tray_icon.setImage(ao_image.getImage());
	}

	public String ToolTipGet() {
		return is_tooltip;
	}

	public void ToolTipSet(String as_tooltip) {
		is_tooltip = as_tooltip;
		if (io_tray_icon != null)
			io_tray_icon.setToolTip(as_tooltip);
	}

	public void MessageShow(String as_caption, String as_text, TYPE ao_type) {
		if (io_tray_icon != null)
			io_tray_icon.displayMessage(as_caption, as_text, ao_type.io_type);
	}
}
