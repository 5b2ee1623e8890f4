package dalbetor.automation.web;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Par de traducao de um valor: from e o valor no JSON, to o valor usado pelo client.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TranslateOption {
	// Compared without case; the matched side yields the other side exactly as declared.
	String from();
	String to();
}
