/*
 * Stand-in for the maker's framework class lib.type.VeSMethod, written from its callers: a method
 * of an object, found by name and by its parameter types (or by sample arguments), to be invoked
 * later.
 */
package lib.type;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VeSMethod {

	private final Object io_alvo;
	private final Method io_metodo;

	/** ao_tipos holds the parameter classes, or sample arguments from which they are taken. */
	public VeSMethod(Object ao_alvo, String as_nome, Object[] ao_tipos) {
		io_alvo = ao_alvo;
		io_metodo = Find(ao_alvo.getClass(), as_nome, ao_tipos == null ? new Object[0] : ao_tipos);
		io_metodo.setAccessible(true);
	}

	private static Method Find(Class<?> ao_classe, String as_nome, Object[] ao_tipos) {
		for (Class<?> lo_classe = ao_classe; lo_classe != null; lo_classe = lo_classe.getSuperclass()) {
			for (Method lo_metodo : lo_classe.getDeclaredMethods()) {
				if (lo_metodo.getName().equals(as_nome) && Fits(lo_metodo.getParameterTypes(), ao_tipos))
					return lo_metodo;
			}
		}
		throw new IllegalArgumentException("Metodo nao encontrado: " + ao_classe.getName() + "." + as_nome);
	}

	private static boolean Fits(Class<?>[] ao_parametros, Object[] ao_tipos) {
		if (ao_parametros.length != ao_tipos.length)
			return false;
		for (int ln_1 = 0; ln_1 < ao_tipos.length; ln_1++) {
			Object lo_tipo = ao_tipos[ln_1];
			Class<?> lo_parametro = ao_parametros[ln_1].isPrimitive() ? java.lang.invoke.MethodType.methodType(ao_parametros[ln_1]).wrap().returnType() : ao_parametros[ln_1];
			if (lo_tipo instanceof Class ? !lo_parametro.isAssignableFrom((Class<?>) lo_tipo) && lo_parametro != lo_tipo && !ao_parametros[ln_1].equals(lo_tipo) : lo_tipo != null && !lo_parametro.isInstance(lo_tipo))
				return false;
		}
		return true;
	}

	/** Calls the method; an exception it throws comes out as itself. */
	public Object Invoke(Object[] ao_argumentos) throws Exception {
		try {
			return io_metodo.invoke(io_alvo, ao_argumentos == null ? new Object[0] : ao_argumentos);
		} catch (InvocationTargetException ex) {
			if (ex.getCause() instanceof Exception)
				throw (Exception) ex.getCause();
			throw ex;
		}
	}
}
