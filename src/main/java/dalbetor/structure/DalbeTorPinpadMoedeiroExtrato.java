package dalbetor.structure;

/**
 * Extrato do moedeiro do PIN-pad.
 */
public class DalbeTorPinpadMoedeiroExtrato
{
}
