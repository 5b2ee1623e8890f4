package dalbetor.structure;

import java.io.Serializable;

import lib.type.VeSInteger;

/**
 * Pergunta adicional feita ao portador (no PIN-pad ou na tela) e sua resposta.
 */
public class DalbeTorConfirmacaoPositiva implements Serializable
{
	private static final long serialVersionUID = 1L;

	public VeSInteger in_codigo, in_codigo_mascara, in_tamanho_minimo, in_tamanho_maximo, in_tabela_indicada;
	public String is_pergunta, is_pergunta_lista, is_tipo_mascara;
	public Boolean ib_mensagem_lista_resposta;
	public boolean ib_char_special, ib_campo_obrigatorio;
	/**
	 * Raw bytes of the answer. DalbeTorTransacao turns them into a trimmed String when it reads
	 * them.
	 */
	public byte[] ih_resposta;

	public DalbeTorConfirmacaoPositiva()
	{
	}

	/** Pergunta configurada no produto da rede: obrigatoria exige ao menos um caractere. */
	public DalbeTorConfirmacaoPositiva(DalbeTorValorLojaRedeConfiguracao.Produto.ProdutoServico.InformacaoAdicional ao_informacao)
	{
		is_pergunta = ao_informacao.is_descricao_informacao;
		in_tamanho_maximo = ao_informacao.in_tamanho_maximo;
		// A null ib_obrigatorio counts as optional, so the minimum length becomes zero.
		ib_campo_obrigatorio = ao_informacao.ib_obrigatorio != null && ao_informacao.ib_obrigatorio;
		in_tamanho_minimo = ib_campo_obrigatorio ? VeSInteger.ONE : VeSInteger.ZERO;
	}
}
