package dalbetor.automation.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Traducao dos valores de um campo entre o JSON e o client. As opcoes valem primeiro; sem
 * opcao correspondente aplica-se a traducao padrao ("cartao_vender" <-> "Cartao Vender"), a menos
 * que ignoreDefaultTranslation a desligue.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TranslateValue {
	/**
	 * Options are tried in declared order and the first match wins.
	 */
	TranslateOption[] options() default {};
	/**
	 * When true, a value matching no option is returned unchanged in both directions.
	 */
	boolean ignoreDefaultTranslation() default false;
}
