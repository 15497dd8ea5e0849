// Stand-in for the device's OpenGL ES, which does not run here and is not rebuilt: it draws nothing,
// answers zero, false or null, hands out fresh ids from glGenTextures and keeps every call it got.
package com.fenrovo.tulipwindmillfull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLStandIn implements InvocationHandler {

	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args == null ? new Object[0] : args;
		}
	}

	public final List<Call> calls = new ArrayList<>();
	public int texturesMade;
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, this);

	public List<Call> calls(String name) {
		List<Call> found = new ArrayList<>();
		for (Call call : calls)
			if (call.name.equals(name))
				found.add(call);
		return found;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getDeclaringClass() == Object.class)
			return method.getName().equals("equals") ? proxy == args[0]
					: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "GLStandIn";
		calls.add(new Call(method.getName(), args));
		// Ids count up from 1 across all calls; real GL promises only unused nonzero names.
		if (method.getName().equals("glGenTextures")) {
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				texturesMade++;
				if (args[1] instanceof int[])
					((int[]) args[1])[(Integer) args[2] + i] = texturesMade;
				else
					((IntBuffer) args[1]).put(texturesMade);
			}
		}
		// Queries answer false, 0 or null, so glGetString gives null here, unlike real GL.
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0f;
		return null;
	}

}
