// Stand-in for the PLM host's web service host: the Axis provider that hands each call to
// ffMatrixService_mxJPO. Written from the callers in this project, not from the real host.
package host;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.axis.MessageContext;
import org.apache.axis.providers.java.RPCProvider;

import matrix.db.Context;
import matrix.util.WebServiceFacade;
import mxff.ffMatrixService_mxJPO;

// the service object of a session is one JPO object with one Context for the session's HTTP user;
// a call of mxff.FfMatrixService goes to the JPO's method of the same name with the Context put
// first, the MxffFfX beans of the call converted to mxff.ffX and the reply back
public class JpoProvider extends RPCProvider {

	protected Object makeNewServiceObject(MessageContext msgContext, String clsName) throws Exception {
		Context ctx = new Context(Host.served, msgContext.getUsername(), msgContext.getPassword());
		ctx.setWebServiceFacade(new WebServiceFacade(Host.serviceURL));
		return new Object[] { new ffMatrixService_mxJPO(ctx, new String[0]), ctx };
	}

	protected Object invokeMethod(MessageContext msgContext, Method method, Object obj, Object[] args) throws Exception {
		Object[] session = (Object[]) obj;
		for (Method m : ffMatrixService_mxJPO.class.getMethods()) {
			if (m.getName().equals(method.getName()) && m.getParameterTypes().length == args.length + 1) {
				Object[] jpoArgs = new Object[args.length + 1];
				jpoArgs[0] = session[1];
				for (int ix = 0; ix < args.length; ix++) {
					jpoArgs[ix + 1] = convert(args[ix], m.getParameterTypes()[ix + 1]);
				}
				try {
					return convert(m.invoke(session[0], jpoArgs), method.getReturnType());
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(method.getName());
	}

	// MxffFfX to ffX and back, property by property; the class of a bean is kept (an
	// ffBusinessObject becomes an MxffFfBusinessObject where an MxffFfBasics is expected)
	static Object convert(Object value, Class type) throws Exception {
		if (value != null && type.isArray()) {
			Object out = Array.newInstance(type.getComponentType(), Array.getLength(value));
			for (int ix = 0; ix < Array.getLength(value); ix++) {
				Array.set(out, ix, convert(Array.get(value, ix), type.getComponentType()));
			}
			return out;
		}
		String name = value == null ? "" : value.getClass().getName();
		if (!name.startsWith("mxff.MxffFf") && !name.startsWith("mxff.ff")) {
			return value;
		}
		Class to = Class.forName(name.startsWith("mxff.MxffFf") ? "mxff.ff" + name.substring(11) : "mxff.MxffFf" + name.substring(7));
		Object out = to.getDeclaredConstructor().newInstance();
		PropertyDescriptor[] sources = Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors();
		for (PropertyDescriptor target : Introspector.getBeanInfo(to).getPropertyDescriptors()) {
			for (PropertyDescriptor source : sources) {
				if (target.getWriteMethod() != null && source.getName().equals(target.getName()) && source.getReadMethod() != null) {
					target.getWriteMethod().invoke(out, convert(source.getReadMethod().invoke(value), target.getPropertyType()));
				}
			}
		}
		return out;
	}
}
