package dalbetor.structure;

import java.io.Serializable;

/**
 * Estado de ativacao do terminal trocado com o servidor, com a configuracao recebida.
 */
public class DalbeTorActivate implements Serializable
{
	/**
	 * Fixed at 1, so adding or renaming fields must stay compatible with copies already serialized
	 * under this value.
	 */
	private static final long serialVersionUID = 1L;

	public DalbeTorConfiguracaoData io_cfg_data;
	public boolean ib_active;
	public String is_application_version;

	public DalbeTorActivate()
	{
	}

	public DalbeTorActivate(DalbeTorConfiguracaoData ao_cfg_data, boolean ab_active, String as_application_version)
	{
		io_cfg_data = ao_cfg_data;
		ib_active = ab_active;
		is_application_version = as_application_version;
	}
}
