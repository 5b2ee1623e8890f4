package dalbetor.structure;

/**
 * Marca o componente que le o cartao (numero digitado, trilha ou chip).
 */
public interface ICartaoLer
{
}
