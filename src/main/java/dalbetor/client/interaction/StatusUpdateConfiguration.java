package dalbetor.client.interaction;

/**
 * Configuration tables that can be marked for update.
 */
public enum StatusUpdateConfiguration
{
    ESTABELECIMENTO,
    
    LOJA,
    
    TERMINAL,
    
    REDE,
    
    CARGA_TABELA,
    
    AIDS,
    
    AIDS_ESPECIAIS,
    
    COMUNICACAO_AUTOMACAO,
    
    /**Lista dos Pinpads conhecidos*/
    PINPAD_LISTA,
    
    /**Lista dos parâmetros a serem gerados na tabela*/
    TABELA_PARAMETROS,
            
    CONCILIACAO,
    
    MENOR_TAXA;
}
