/*
 * Serializable carrier for files sent in chunks, such as client updates and log uploads.
 * io_resources holds one ResourceToUpdate per file, describing the chunk that starts at
 * in_resource_position out of in_resource_total_size, with its bytes and an MD5 digest.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.type.VBIDatetime;

/**
 * Transferencia de arquivos em partes (atualizacao do client e envio de logs).
 */
public class DalbeTorUpdate implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ResourceToUpdate[] io_resources;

	/** Um arquivo: a parte atual (ih_resource_data) a partir de in_resource_position. */
	public class ResourceToUpdate implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String is_resource_path;
		public int in_resource_total_size, in_resource_position;
		public byte[] ih_resource_data, ih_resource_md5;
		public boolean ib_only_verify;
		private String is_resource_version;
		private VBIDatetime id_resource_modified;
		private int in_resource_tipo;
		private String[] is_terminal_endereco;

		/**
		 * ResourceToUpdate is a non-static inner class, so it is built as outer.new
		 * ResourceToUpdate(...), and serializing it also writes its enclosing DalbeTorUpdate. The
		 * arrays are kept by reference, not copied.
		 */
		public ResourceToUpdate(String as_path, String as_version, VBIDatetime ad_modified, int an_total_size, int an_position, byte[] ah_data, int an_tipo, boolean ab_only_verify, byte[] ah_md5, String[] as_terminal_endereco)
		{
			is_resource_path = as_path;
			is_resource_version = as_version;
			id_resource_modified = ad_modified;
			in_resource_total_size = an_total_size;
			in_resource_position = an_position;
			ih_resource_data = ah_data;
			in_resource_tipo = an_tipo;
			ib_only_verify = ab_only_verify;
			ih_resource_md5 = ah_md5;
			is_terminal_endereco = as_terminal_endereco;
		}
	}
}
