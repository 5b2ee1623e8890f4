/*
 * Stand-in for the maker's framework class lib.graphic.window.VBIWindowMain, written from its
 * callers: the application's main frame. It keeps the arguments and icon of the application for
 * everyone (statics), builds its menu bar from entry paths (MenuInsert), and holds an application
 * lock, a file lock that keeps a second instance with the same name and port from running. The four
 * flags read as: shown at once, closable (closing ends the application), resizable, decorated.
 */
package lib.graphic.window;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import image.VBIImage;
import lib.VBIApplication;
import lib.VBIMain;
import lib.graphic.menu.VBIMenuAbstract;
import lib.type.VeSInteger;
import lib.version.VBIVersion;

public class VBIWindowMain extends JFrame {

	private static final long serialVersionUID = 1L;

	protected static final Logger LOGGER = LoggerFactory.getLogger(VBIWindowMain.class);
	protected static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();

	private static final String ORDEM = "VBIWindowMain.ordem";

	private static String[] is_arguments = new String[0];
	private static VBIImage io_image;

	protected final Container io_ctn;
	private final Map<String, JMenu> io_menus = new HashMap<>();
	private RandomAccessFile io_lock_file;
	private FileLock io_lock;

	public VBIWindowMain(int an_x, int an_y, int an_width, int an_height, VBIApplication ao_application, String[] as_arguments, boolean ab_visible, boolean ab_closable, boolean ab_resizable, boolean ab_decorated, VBIImage ao_image, JToolBar ao_toolbar) {
		super(ao_application == null ? "" : ao_application.is_title);
		if (as_arguments != null)
			is_arguments = as_arguments.clone();
		io_ctn = getContentPane();
		if (ao_toolbar != null)
			io_ctn.add(ao_toolbar, BorderLayout.NORTH);
		if (ao_image != null)
			ImageSet(ao_image);
		setBounds(an_x, an_y, an_width, an_height);
		setDefaultCloseOperation(ab_closable ? EXIT_ON_CLOSE : DO_NOTHING_ON_CLOSE);
		setResizable(ab_resizable);
		setUndecorated(!ab_decorated);
		setAlwaysOnTop(VBIWindow.AlwaysOnTopGet());
		setVisible(ab_visible && Graphic());
	}

	/** The application as text: name and version. */
	public static String ApplicationGet() {
		return String.valueOf(VBIMain.ApplicationGet());
	}

	public static String ApplicationNameGet() {
		return VBIMain.ApplicationNameGet();
	}

	public static VBIVersion ApplicationVersionGet() {
		return VBIMain.ApplicationVersionGet();
	}

	public static String[] ArgumentsGet() {
		return is_arguments.clone();
	}

	public static VBIImage ImageGet() {
		return io_image;
	}

	public static boolean Graphic() {
		return VBIMain.Graphic();
	}

	public String ApplicationHomeGet() {
		return VBIMain.ApplicationPathGet();
	}

	public JFrame VBIWindowMainGet() {
		return this;
	}

	public void ImageSet(VBIImage ao_image) {
		io_image = ao_image;
		setIconImage(ao_image == null ? null : ao_image.getImage());
	}

	public boolean Visible() {
		return super.isVisible();
	}

	public void Visible(boolean ab_visible) {
		setVisible(ab_visible);
	}

	/**
	 * Moves the application lock to the given port: releases the one held and takes the lock of
	 * this name and port, failing when another instance holds it.
	 */
	public synchronized void ApplicationLockChange(VeSInteger an_port) throws IOException {
		ApplicationUnlock();
		File lo_file = new File(System.getProperty("java.io.tmpdir"), (ApplicationNameGet() + "_" + an_port).replaceAll("[^A-Za-z0-9_.-]", "_") + ".lock");
		io_lock_file = new RandomAccessFile(lo_file, "rw");
		try {
			io_lock = io_lock_file.getChannel().tryLock();
		} catch (OverlappingFileLockException ex) {
			io_lock = null;
		}
		if (io_lock == null) {
			ApplicationUnlock();
			throw new IOException("Aplicação " + ApplicationNameGet() + " já em execução na porta " + an_port);
		}
	}

	public synchronized void ApplicationUnlock() {
		try {
			if (io_lock != null)
				io_lock.release();
			if (io_lock_file != null)
				io_lock_file.close();
		} catch (IOException ex) {
			LOGGER.warn("Falha ao liberar a trava da aplicação", ex);
		}
		io_lock = null;
		io_lock_file = null;
	}

	/**
	 * Adds entries to the menu bar. An entry goes into the submenu last inserted with the path that
	 * precedes its last number, or into the bar when its path has one number; among its siblings it
	 * takes its place by that last number, after those with the same number.
	 */
	public void MenuInsert(VBIMenuAbstract[] ao_entries) {
		JMenuBar lo_bar = getJMenuBar();
		if (lo_bar == null)
			setJMenuBar(lo_bar = new JMenuBar());
		for (VBIMenuAbstract lo_entry : ao_entries) {
			int[] ln_path = lo_entry.PathGet();
			int ln_order = ln_path[ln_path.length - 1];
			JMenu lo_parent = ln_path.length == 1 ? null : io_menus.get(Arrays.toString(Arrays.copyOf(ln_path, ln_path.length - 1)));
			if (ln_path.length > 1 && lo_parent == null)
				throw new IllegalArgumentException("Menu sem o menu que o contém: " + Arrays.toString(ln_path));
			JComponent lo_component = lo_entry.ComponentCreate();
			lo_component.putClientProperty(ORDEM, ln_order);
			Component[] lo_siblings = lo_parent == null ? lo_bar.getComponents() : lo_parent.getMenuComponents();
			int ln_index = 0;
			while (ln_index < lo_siblings.length && Order(lo_siblings[ln_index]) <= ln_order)
				ln_index++;
			if (lo_parent == null)
				lo_bar.add(lo_component, ln_index);
			else
				lo_parent.getPopupMenu().insert(lo_component, ln_index);
			if (lo_component instanceof JMenu)
				io_menus.put(Arrays.toString(ln_path), (JMenu) lo_component);
		}
		lo_bar.revalidate();
		lo_bar.repaint();
	}

	private static int Order(Component ao_component) {
		Object lo_order = ao_component instanceof JComponent ? ((JComponent) ao_component).getClientProperty(ORDEM) : null;
		return lo_order instanceof Integer ? (Integer) lo_order : Integer.MAX_VALUE;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		ApplicationUnlock();
	}
}
