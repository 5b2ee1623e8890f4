/*
 * Stand-in for the maker's framework class lib.VBIMain, written from its callers: what the running
 * program knows of its host (name, addresses, OS, Java) and of itself (application, version,
 * paths), plus the way out.
 */
package lib;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

import lib.version.VBIVersion;

public final class VBIMain {

	public static final String HOST_NAME = HostNameGet();
	/** Hardware (MAC) addresses of the network interfaces, as "AA:BB:CC:DD:EE:FF". */
	public static final String[] HOST_HARDWARE_ADDRESS = AddressesGet(true);
	/** IPv4 addresses of the network interfaces that are up, loopback excluded. */
	public static final String[] HOST_SOFTWARE_ADDRESS = AddressesGet(false);
	public static final String OS_NAME = System.getProperty("os.name");
	public static final String OS_ARCHITECTURE = System.getProperty("os.arch");
	public static final String JAVA_VERSION = System.getProperty("java.version");
	public static final String JAVA_VERSION_DETAIL = System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + " (" + System.getProperty("java.vendor") + ")";
	/** Maximum heap, in MB. */
	public static final long JAVA_MEMORY_MAXIMUM = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
	public static final String OPTIONAL_PACKAGE_DIRECTORY = System.getProperty("java.ext.dirs");

	private static volatile VBIApplication io_application = null;

	private VBIMain() {
	}

	private static String HostNameGet() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception ex) {
			return "localhost";
		}
	}

	private static String[] AddressesGet(boolean ab_hardware) {
		List<String> lo_enderecos = new ArrayList<>();
		try {
			for (NetworkInterface lo_interface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ab_hardware) {
					byte[] lh_mac = lo_interface.getHardwareAddress();
					if (lh_mac != null && lh_mac.length == 6)
						lo_enderecos.add(VeSUtil.ByteToHexa(lh_mac).replaceAll("(..)(?!$)", "$1:"));
				} else if (lo_interface.isUp() && !lo_interface.isLoopback()) {
					for (InetAddress lo_endereco : Collections.list(lo_interface.getInetAddresses()))
						if (lo_endereco instanceof Inet4Address)
							lo_enderecos.add(lo_endereco.getHostAddress());
				}
			}
		} catch (Exception ex) {
			LoggerFactory.getLogger(VBIMain.class).warn("Falha ao listar as interfaces de rede", ex);
		}
		return lo_enderecos.toArray(new String[0]);
	}

	/** The first hardware address, or the default given. */
	public static String HostHardwareAddressGet(String as_padrao) {
		return HOST_HARDWARE_ADDRESS.length > 0 ? HOST_HARDWARE_ADDRESS[0] : as_padrao;
	}

	/** The first IPv4 address, or the default given. */
	public static String HostSoftwareAddressGet(String as_padrao) {
		return HOST_SOFTWARE_ADDRESS.length > 0 ? HOST_SOFTWARE_ADDRESS[0] : as_padrao;
	}

	static void ApplicationSet(VBIApplication ao_application) {
		io_application = ao_application;
	}

	public static VBIApplication ApplicationGet() {
		return io_application;
	}

	public static String ApplicationNameGet() {
		return io_application == null ? "" : io_application.is_name;
	}

	public static String ApplicationTitleGet() {
		return io_application == null ? "" : io_application.is_title;
	}

	public static VBIVersion ApplicationVersionGet() {
		return io_application == null ? null : io_application.io_version;
	}

	/** The directory the program runs in. */
	public static String ApplicationPathGet() {
		return System.getProperty("user.dir");
	}

	/** Where the program's classes come from (a directory or a jar). */
	public static String ApplicationPathClassGet() {
		try {
			return new File(VBIMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (Exception ex) {
			return null;
		}
	}

	/** The jar the program runs from, or null when its classes are not in a jar. */
	public static File ApplicationJarfileGet() {
		String ls_caminho = ApplicationPathClassGet();
		return ls_caminho != null && ls_caminho.toLowerCase().endsWith(".jar") ? new File(ls_caminho) : null;
	}

	/** True when a display is available. */
	public static boolean Graphic() {
		return !GraphicsEnvironment.isHeadless();
	}

	public static void Exit(int an_codigo) {
		System.exit(an_codigo);
	}

	/** Reports an error that stops the application (log, and a window when there is a display), then ends it. */
	public static void ApplicationExecutionError(String as_aplicacao, Throwable ao_erro) {
		LoggerFactory.getLogger(VBIMain.class).error("Erro na execucao de " + as_aplicacao, ao_erro);
		if (Graphic())
			JOptionPane.showMessageDialog(null, "Erro na execução de " + as_aplicacao + ":\n" + ao_erro, as_aplicacao, JOptionPane.ERROR_MESSAGE);
		Exit(1);
	}
}
