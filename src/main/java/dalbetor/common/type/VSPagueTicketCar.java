/*
 * Serializable bag of public fleet-card fields that callers read and write directly, with no logic
 * of its own.
 */
package dalbetor.common.type;

import java.io.Serializable;

import lib.type.VeSInteger;

/**
 * Dados do cartao frota lidos do chip (tags do emissor) e da trilha.
 */
public class VSPagueTicketCar implements Serializable
{
	/**
	 * Fixed UID, so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Objects and arrays start null and the booleans start false until a caller sets them.
	 */
	public String is_CDOL1, is_CDOL2, is_application_version_number, is_card_holder, is_cartao_numero, is_nome_motorista, is_versao_parametro_cartao;
	public VeSInteger in_codigo_entidade, in_codigo_consolidador, in_codigo_grupo_cartao, in_codigo_motorista, in_codigo_servico;
	public VeSInteger in_rendimento, in_rendimentos_adicionais, in_valor_hodometro_horimetro;
	public VeSInteger[] in_capacidade_tanque, in_mercadoria_combustivel, in_unidade_medida;
	public boolean ib_cartao_magnetico, ib_hodometro_horimetro_invalido, ib_senha_motorista_digitar, ib_controla_autonomia;
	public boolean ib_controla_hodometro, ib_controla_horimetro, ib_controle_mercadoria;
	public byte[] ih_cartao_trilha1, ih_cartao_trilha2;
}
