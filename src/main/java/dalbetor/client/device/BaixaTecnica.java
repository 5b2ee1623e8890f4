package dalbetor.client.device;

import java.io.Serializable;
import java.util.Objects;

/**
 * Value type compared on all four fields, with nulls equal to nulls; hashCode is derived from the
 * same fields, so equal instances land in the same hash bucket.
 */
public class BaixaTecnica implements Serializable{

	private final String numeroSerie;
	private final String modelo;
	private final String versaoSoftware;
	private final String versaoFirmware;
	
	public BaixaTecnica(final String numeroSerie,final String modelo,final String versaoSoftware,final String versaoFirmware) {
		this.numeroSerie=numeroSerie;
		this.modelo = modelo;
		this.versaoSoftware=versaoSoftware;
		this.versaoFirmware=versaoFirmware;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof BaixaTecnica))
			return false;
		final BaixaTecnica baixaTecnica = (BaixaTecnica)obj;
		if(Objects.equals(baixaTecnica.modelo,this.modelo) && Objects.equals(baixaTecnica.numeroSerie, this.numeroSerie) && 
		   Objects.equals(baixaTecnica.versaoSoftware,this.versaoSoftware) && Objects.equals(baixaTecnica.versaoFirmware,this.versaoFirmware)) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(modelo, numeroSerie, versaoSoftware, versaoFirmware);
	}
}
