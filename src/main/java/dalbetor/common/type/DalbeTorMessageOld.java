/*
 * Maps numeric codes to Portuguese message templates held in a static map that is filled once when
 * the class loads, and renders them with arguments. MessageGet(int) pairs a code with its
 * template, or with a placeholder text for an unknown code. The toString overloads then fill the
 * template in two passes. The first keeps or drops each bracketed section depending on whether all
 * of its {n} arguments exist and are non-null. The second replaces every remaining {n} with the
 * formatted argument, or with empty text. Instances never change after construction.
 */
package dalbetor.common.type;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.type.VBIDatetime;
import lib.type.VeSDecimal;

/**
 * Catalogo numerado das mensagens do client. "{n}" recebe o n-esimo argumento de toString(...);
 * um trecho entre colchetes some quando falta argumento para algum "{n}" dentro dele.
 * Mensagens para o visor do PIN-pad tem linhas de ate 16 colunas.
 */
public class DalbeTorMessageOld
{
	/**
	 * Written only by the static block and read afterwards; lookups autobox the int code.
	 */
	private static final Map<Integer, String> MENSAGENS = new HashMap<>();
	/**
	 * OPCIONAL captures the text from '[' up to the first following ']', so sections cannot nest;
	 * ARGUMENTO captures the decimal index inside "{n}".
	 */
	private static final Pattern OPCIONAL = Pattern.compile("\\[([^\\]]*)\\]"), ARGUMENTO = Pattern.compile("\\{(\\d+)\\}");

	static {
		// Flat list of pairs: each even slot holds a code and the next slot its text, so the count
		// must stay even or the loop below reads past the end and class initialization fails.
		String[] ls_catalogo = {
			"1", "{0} fora dos limites permitidos.\nMínimo: {1}\nMáximo: {2}",
			"6", "{0} deve ter no mínimo {1} dígitos.",
			"7", "Retire o cartão.",
			"11", "{0} fora do prazo permitido.",
			"12", "Transação original não pode ser cancelada.",
			"14", "Deseja cancelar a operação?",
			"15", "Transação original não encontrada.",
			"16", "TRANSAÇÃO APROVADA",
			"17", "Processando a transação. Aguarde...",
			"18", "Operação cancelada pelo portador.",
			"19", "Transação {0} não disponível neste terminal.",
			"20", "PIN-pad indisponível para a confirmação do portador.",
			"22", "Falha de comunicação com o servidor. Transação não concluída.",
			"26", "Número de cartão não aceito.",
			"27", "Deseja cancelar a operação?\nEscolha Digitar para informar o número do cartão.",
			"30", "Número de cartão inválido.",
			"37", "Falha na comunicação com o {0}.",
			"39", "Consultando a transação. Aguarde...",
			"40", "Falha na conexão com o servidor",
			"41", "Erro na leitura do cartão.",
			"43", "Confirme o valor no PIN-pad.",
			"44", "Nome do portador inválido.",
			"45", "Cartão inválido.",
			"46", "Código de serviço inválido.",
			"47", "Operação não permitida para este cartão.",
			"50", "Tamanho do número do cartão inválido.",
			"51", "Trilha do cartão fora do padrão.",
			"52", "Nenhuma configuração encontrada para a transação {0}.",
			"53", "Cartão não aceito para esta operação.",
			"54", "Configuração do terminal inválida. Atualize a configuração.",
			"55", "Usuário ou senha inválidos.",
			"58", "TRANSAÇÃO NEGADA\n\nNÃO AUTORIZADA PELO EMISSOR",
			"59", "Transação a cancelar:\n{0}",
			"61", "INSIRA OU PASSE\nO CARTAO",
			"62", "Fallback não permitido. Utilize o leitor de chip.",
			"63", "Utilize o leitor de chip.",
			"64", "Leitura de chip não habilitada para este cartão.",
			"68", "Valor da parcela ({0}) fora dos limites.\nMínimo: {1}\nMáximo: {2}",
			"70", "PIN-pad obrigatório para esta transação.",
			"72", "TRANSAÇÃO NÃO AUTORIZADA",
			"73", "Forma de entrada do cartão não permitida.",
			"76", "DIGITE A SENHA",
			"77", "DIGITE OS DADOS\nNO PIN-PAD",
			"79", "Operação cancelada pelo operador.",
			"80", "Atualizando a configuração. Aguarde...",
			"81", "Ativando o terminal. Aguarde...",
			"82", "Desativando o terminal. Aguarde...",
			"83", "Autenticando o usuário. Aguarde...",
			"87", "TRANSAÇÃO APROVADA[\n{0}]",
			"90", "Data posterior à máxima permitida ({0}).",
			"91", "Impressão correta?",
			"92", "Aguarde! Imprimindo o comprovante...",
			"94", "Produto {0} não disponível para este cartão.",
			"96", "Transação pendente não confirmada pelo servidor[ (resposta {0}, sequencial {1})].",
			"97", "Transação {0} não permitida para cartão {1}.",
			"100", "DDD não confere. Digite novamente.",
			"102", "Dígito verificador não confere. Digite novamente.",
			"104", "Informação não confere. Digite novamente.",
			"107", "Falha na leitura do cartão sem contato.",
			"108", "APROXIME, INSIRA\nOU PASSE CARTAO",
			"109", "Valor excede o limite para transação sem contato.",
			"110", "Transação sem contato não permitida.",
			"111", "Forma de leitura do cartão não permitida para esta operação.",
			"114", "Transação cancelada.",
			"116", "Falha ao conectar ao serviço de automação.",
			"117", "Dados de identificação do terminal incompletos.",
			"118", "AID {1} não encontrado na tabela de chip da rede {0}.",
			"124", "Serviço da automação não iniciado.",
			"126", "Terminal {0} não corresponde ao terminal configurado.",
			"144", "APROXIME, INSIRA\nOU PASSE CARTAO",
			"145", "INSIRA OU PASSE\nO CARTAO",
			"147", "PASSE O CARTAO",
			"157", "Falha na carga de tabelas do PIN-pad.",
			"162", "Cartão sem contato não suportado.",
			"164", "Valor da parcela abaixo do mínimo permitido ({0}).",
			"165", "Quantidade de parcelas fora dos limites.\nMínimo: {0}\nMáximo: {1}",
		};
		// A repeated code would keep only its last text; equal texts under different codes, such
		// as 61 and 145, stay separate entries.
		for (int ln = 0; ln < ls_catalogo.length; ln += 2)
			MENSAGENS.put(Integer.valueOf(ls_catalogo[ln]), ls_catalogo[ln + 1]);
	}

	private final int in_code;
	private final String is_message;

	private DalbeTorMessageOld(int an_code, String as_message)
	{
		in_code = an_code;
		is_message = as_message;
	}

	public static DalbeTorMessageOld MessageGet(int an_code)
	{
		String ls_message = MENSAGENS.get(an_code);
		// Never returns null: code 999 yields "Mensagem 999 não cadastrada." with code 999, so any
		// int is accepted.
		return new DalbeTorMessageOld(an_code, ls_message != null ? ls_message : "Mensagem " + an_code + " não cadastrada.");
	}

	public int CodeGet()
	{
		return in_code;
	}

	/** Texto sem argumentos. */
	public String MessageGet()
	{
		// Renders with no arguments, so message 1 gives " fora dos limites permitidos.\nMínimo:
		// \nMáximo: ".
		return toString();
	}

	@Override
	public String toString()
	{
		return toString(new Object[0]);
	}

	public String toString(String as_argument)
	{
		// A null argument is wrapped as one null element; inside a bracket it counts as absent,
		// outside it prints "null" through String.valueOf.
		return toString(new Object[] {as_argument});
	}

	public String toString(Object[] ao_arguments)
	{
		Object[] lo_arguments = ao_arguments != null ? ao_arguments : new Object[0];
		StringBuilder lo_text = new StringBuilder();
		Matcher lo_opcional = OPCIONAL.matcher(is_message);
		while (lo_opcional.find()) {
			boolean lb_completo = true;
			// A section with no {n} stays complete, so its text is kept and only the brackets go.
			for (Matcher lo_arg = ARGUMENTO.matcher(lo_opcional.group(1)); lo_arg.find();) {
				int ln_index = Integer.parseInt(lo_arg.group(1));
				// One missing or null index drops the whole section; a very long digit run makes
				// parseInt throw NumberFormatException.
				lb_completo &= ln_index < lo_arguments.length && lo_arguments[ln_index] != null;
			}
			// Message 96 with {"05"} loses " (resposta {0}, sequencial {1})" because index 1 is
			// absent; with {"05", 12} it keeps it. quoteReplacement keeps '$' and '\' literal.
			lo_opcional.appendReplacement(lo_text, Matcher.quoteReplacement(lb_completo ? lo_opcional.group(1) : ""));
		}
		lo_opcional.appendTail(lo_text);
		StringBuilder lo_result = new StringBuilder();
		// Runs over the first pass's output, so {n} inside kept sections is filled here.
		Matcher lo_arg = ARGUMENTO.matcher(lo_text);
		while (lo_arg.find()) {
			int ln_index = Integer.parseInt(lo_arg.group(1));
			// An index beyond the array becomes empty text, while a null within range becomes
			// "null".
			lo_arg.appendReplacement(lo_result, Matcher.quoteReplacement(ln_index < lo_arguments.length ? Texto(lo_arguments[ln_index]) : ""));
		}
		lo_arg.appendTail(lo_result);
		return lo_result.toString();
	}

	/**
	 * Formats VeSDecimal with thousands grouping and two decimals, and VBIDatetime as
	 * day/month/year; anything else goes through String.valueOf.
	 */
	private static String Texto(Object ao_argument)
	{
		if (ao_argument instanceof VeSDecimal)
			return ((VeSDecimal) ao_argument).format("#,##0.00");
		if (ao_argument instanceof VBIDatetime)
			return ((VBIDatetime) ao_argument).toString("dd/MM/yyyy");
		return String.valueOf(ao_argument);
	}
}
