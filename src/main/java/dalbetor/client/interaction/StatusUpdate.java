package dalbetor.client.interaction;

/**
 * Status of the configuration table update cycle with the host.
 */
public enum StatusUpdate
{    
    /**Tabelas desatualizadas, serão solicitadas ao host*/
    REQUEST_CONF,
    
    /**Tabelas desatualizadas, serão solicitadas ao host, é requerido obter o cartão*/
    REQUEST_CONF_GETCARD,
    
    /**Tabelas desatualizadas, serão solicitadas ao host e a transação não pode prosseguir*/
    REQUEST_CONF_FULL,
    
    /**Processando as tabelas atualizadas*/
    PROCESSING_CONF,
    
    /**Todas as tabelas foram atualizadas*/
    PROCESSED_CONF,
    
    /**Erro ao processar as tabelas atualizadas*/
    ERROR_PROCESSED_CONF,
    
    /**Erro ao solicitar as tabelas atualizadas*/
    ERROR_REQUEST_CONF,
    
    /**Tabelas passiveis de atualização não foram atualizadas, no caso de sugerir a atualização, mas processar a transação normalmente ou o usuário opta por prosseguir e não atualizar*/
    NOT_CONF,
    
    /**Sugere que nenhuma ação é tomada, seria o caso quando não alterado nenhum campo de alguma tabela*/
    NONE;
}
