/*
 * Copies the five PIN-pad identity strings from a VeSPinpadCompartilhado at construction. Later
 * changes to that object's fields are not reflected here, and a null argument throws
 * NullPointerException.
 */
package dalbetor.structure;

import java.io.Serializable;

import lib.device.pinpad.VeSPinpadCompartilhado;

/**
 * Identificacao do PIN-pad enviada com a transacao.
 */
public class DalbeTorTerminalInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String is_pinpad_manufacturer_name, is_pinpad_model, is_pinpad_serial_number, is_pinpad_firmware_version, is_pinpad_specification_version;

	public DalbeTorTerminalInfo(VeSPinpadCompartilhado ao_pinpad)
	{
		is_pinpad_manufacturer_name = ao_pinpad.is_pinpad_fabricante_nome;
		is_pinpad_model = ao_pinpad.is_pinpad_hardware_modelo;
		is_pinpad_serial_number = ao_pinpad.is_pinpad_numero_serie;
		is_pinpad_firmware_version = ao_pinpad.is_pinpad_firmware_versao;
		is_pinpad_specification_version = ao_pinpad.is_pinpad_especificacao_versao;
	}
}
