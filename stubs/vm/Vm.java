/*
 * Loads the library's classes from target/classes and a program's from target/test-classes on the
 * host JVM, rewriting each with ASM before defining it; names beginning java. or vm. and classes
 * found in neither folder go to the parent loader. The rewrite moves the library's java.* classes,
 * except Object, under kvm/, makes the library's Object a subclass of the host's, and puts that
 * class in as superclass wherever a class had the host's Object. Each native method gets a body
 * that calls the static method here named after the class's simple name and the method, with the
 * receiver as first argument and library types passed as Object. Instance calls to getClass,
 * notify, notifyAll, wait and wait0 also come here, and host static fields and class constants of
 * library types pass through bridge. LIB_CLASS and HOST_CLASS pair each host class with one
 * library Class in both directions, so the Class methods answer from the host class, and resource
 * descriptors are int keys into FILES.
 */
package vm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Stand-in for the device VM, which is not part of this project: a class loader that runs the
 * library's own bytecode (target/classes) and a program's (target/test-classes) on the host JVM,
 * and the VM's side of the library's natives, done with the host's means.
 * The library's java.* classes are defined under the prefix "kvm/"; the library's Object, under
 * that prefix, becomes the superclass of every library and program class.
 * Run a program: java vm.Vm MainClass args...
 */
public class Vm extends ClassLoader {

	static final Path LIB = Paths.get("target/classes");
	static final Path PROG = Paths.get("target/test-classes");
	static final String OBJ = "kvm/java/lang/Object", CLASS = "kvm/java/lang/Class";
	public static final Vm VM = new Vm();

	private Vm() {
		super(Vm.class.getClassLoader());
	}

	public static void main(String[] args) throws Throwable {
		Method main = VM.loadClass(args[0]).getMethod("main", String[].class);
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		invoke(main, null, (Object) rest);
	}

	/** A class's name in the library, without the prefix. */
	static String own(String name) {
		return name.startsWith("kvm.") ? name.substring(4) : name;
	}

	static boolean has(Path dir, String name) {
		return Files.isRegularFile(dir.resolve(name.replace('.', '/') + ".class"));
	}

	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c != null) {
				return c;
			}
			String own = own(name);
			Path dir = name.startsWith("java.") || name.startsWith("vm.") ? null
					: has(LIB, own) ? LIB : has(PROG, own) ? PROG : null;
			if (dir == null) {
				return super.loadClass(name, resolve);
			}
			try {
				ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
				new ClassReader(Files.readAllBytes(dir.resolve(own.replace('.', '/') + ".class")))
						.accept(new ClassRemapper(new Patch(w), REMAPPER), 0);
				byte[] b = w.toByteArray();
				return defineClass(name, b, 0, b.length);
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}
	}

	/** The library's java.* classes, but Object, move under the prefix. */
	static final Remapper REMAPPER = new Remapper() {
		public String map(String name) {
			return name.startsWith("java/") && !name.equals("java/lang/Object") && has(LIB, name) ? "kvm/" + name
					: name;
		}
	};

	/** Calls the stand-in's static method for a native or a bridged call site. */
	static void callVm(MethodVisitor mv, String name, String desc) {
		Type ret = Type.getReturnType(desc);
		StringBuilder erased = new StringBuilder("(");
		for (Type t : Type.getArgumentTypes(desc)) {
			erased.append(erase(t));
		}
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "vm/Vm", name, erased.append(')').append(erase(ret)).toString(), false);
		if (ret.getSort() == Type.OBJECT) {
			mv.visitTypeInsn(Opcodes.CHECKCAST, ret.getInternalName());
		}
	}

	/** The library's own types, which the stand-in cannot name, pass as Object. */
	static String erase(Type t) {
		return t.getSort() == Type.OBJECT && !t.getInternalName().startsWith("java/") ? "Ljava/lang/Object;"
				: t.getDescriptor();
	}

	static class Patch extends ClassVisitor {
		String name;
		boolean object;

		Patch(ClassVisitor cv) {
			super(Opcodes.ASM9, cv);
		}

		public void visit(int version, int access, String name, String sig, String superName, String[] ifs) {
			object = name.equals("java/lang/Object");
			if (object) {
				name = OBJ;
				superName = "java/lang/Object";
			} else if ("java/lang/Object".equals(superName) && (access & Opcodes.ACC_INTERFACE) == 0) {
				superName = OBJ;
			}
			this.name = name;
			super.visit(version, access, name, sig, superName, ifs);
		}

		public MethodVisitor visitMethod(int access, String mname, String desc, String sig, String[] exc) {
			String key = name.substring(name.lastIndexOf('/') + 1) + "_" + mname;
			// The host's Object holds these final: the library's own take another name.
			boolean rename = object && mname.matches("getClass|notify|notifyAll|wait");
			MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, rename ? mname + "$" : mname, desc, sig, exc);
			if ((access & Opcodes.ACC_NATIVE) != 0) {
				String self = (access & Opcodes.ACC_STATIC) != 0 ? "(" : "(Ljava/lang/Object;";
				mv.visitCode();
				int slot = self.length() > 1 ? 1 : 0;
				if (slot > 0) {
					mv.visitVarInsn(Opcodes.ALOAD, 0);
				}
				for (Type t : Type.getArgumentTypes(desc)) {
					mv.visitVarInsn(t.getOpcode(Opcodes.ILOAD), slot);
					slot += t.getSize();
				}
				callVm(mv, key, self + desc.substring(1));
				mv.visitInsn(Type.getReturnType(desc).getOpcode(Opcodes.IRETURN));
				mv.visitMaxs(0, 0);
				mv.visitEnd();
				return null;
			}
			if (object && mname.equals("<init>")) {
				mv.visitCode();
				mv.visitVarInsn(Opcodes.ALOAD, 0);
				mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
			}
			return new MethodVisitor(Opcodes.ASM9, mv) {
				public void visitTypeInsn(int op, String type) {
					super.visitTypeInsn(op, op == Opcodes.NEW && type.equals("java/lang/Object") ? OBJ : type);
				}

				public void visitMethodInsn(int op, String owner, String m, String d, boolean itf) {
					if (op == Opcodes.INVOKESPECIAL && owner.equals("java/lang/Object") && m.equals("<init>")) {
						owner = OBJ;
					} else if (op != Opcodes.INVOKESTATIC && op != Opcodes.INVOKESPECIAL
							&& m.matches("getClass|notify|notifyAll|wait|wait0")) {
						callVm(mv, "Object_" + m, "(Ljava/lang/Object;" + d.substring(1));
						return;
					}
					super.visitMethodInsn(op, owner, m, d, itf);
				}

				public void visitFieldInsn(int op, String owner, String f, String d) {
					// A host field of a library type: System.out and err, Boolean.TYPE and the like.
					if (op == Opcodes.GETSTATIC && owner.startsWith("java/") && d.contains("kvm/")) {
						super.visitFieldInsn(op, owner, f, d.replace("kvm/", ""));
						callVm(mv, "bridge", "(Ljava/lang/Object;)" + d);
					} else {
						super.visitFieldInsn(op, owner, f, d);
					}
				}

				public void visitLdcInsn(Object value) {
					super.visitLdcInsn(value);
					if (value instanceof Type && ((Type) value).getSort() != Type.METHOD) {
						callVm(mv, "bridge", "(Ljava/lang/Object;)L" + CLASS + ";");
					}
				}
			};
		}
	}

	static Object invoke(Method m, Object self, Object... args) throws Throwable {
		try {
			m.setAccessible(true);
			return m.invoke(self, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** Calls a library method by name and argument count, on self or, where self is null, static. */
	static Object call(String cls, Object self, String name, Object... args) throws Throwable {
		for (Method m : VM.loadClass(cls).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return invoke(m, self, args);
			}
		}
		throw new NoSuchMethodError(name);
	}

	/** A new instance of a library class through its no-arg constructor, private or not. */
	static Object make(String cls) throws Throwable {
		Constructor<?> k = VM.loadClass(cls).getDeclaredConstructor();
		k.setAccessible(true);
		return k.newInstance();
	}

	static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	// Bridges: the library's Class for a host class, library PrintStreams over the host's.

	static final Map<Class<?>, Object> LIB_CLASS = new HashMap<>();
	static final Map<Object, Class<?>> HOST_CLASS = new IdentityHashMap<>();
	static final Map<Object, Object> STREAMS = new IdentityHashMap<>();

	static synchronized Object classOf(Class<?> c) throws Throwable {
		if (c == null) {
			return null;
		}
		if (c.getName().equals("kvm.java.lang.Object")) {
			c = Object.class;
		}
		Object k = LIB_CLASS.get(c);
		if (k == null) {
			LIB_CLASS.put(c, k = make("kvm.java.lang.Class"));
			HOST_CLASS.put(k, c);
		}
		return k;
	}

	static synchronized Class<?> host(Object libClass) {
		return HOST_CLASS.get(libClass);
	}

	public static synchronized Object bridge(Object o) throws Throwable {
		if (o instanceof Class) {
			return classOf((Class<?>) o);
		}
		Object s = STREAMS.get(o);
		if (s == null) {
			STREAMS.put(o, s = VM.loadClass("kvm.java.io.PrintStream").getConstructor(OutputStream.class).newInstance(o));
		}
		return s;
	}

	// Object: call sites of getClass, wait, notify, notifyAll and wait0 come here too.

	static boolean lib(Object o) throws Throwable {
		return VM.loadClass("kvm.java.lang.Object").isInstance(o);
	}

	public static Object Object_getClass(Object o) throws Throwable {
		return classOf(o.getClass());
	}

	public static int Object_hashCode(Object o) {
		return System.identityHashCode(o);
	}

	public static void Object_notify(Object o) {
		o.notify();
	}

	public static void Object_notifyAll(Object o) {
		o.notifyAll();
	}

	public static void Object_wait0(Object o, long millis) throws InterruptedException {
		o.wait(millis);
	}

	public static void Object_wait(Object o) throws Throwable {
		if (lib(o)) {
			call("kvm.java.lang.Object", o, "wait$");
		} else {
			o.wait();
		}
	}

	public static void Object_wait(Object o, long millis) throws Throwable {
		if (lib(o)) {
			call("kvm.java.lang.Object", o, "wait$", millis);
		} else {
			o.wait(millis);
		}
	}

	public static void Object_wait(Object o, long millis, int nanos) throws Throwable {
		if (lib(o)) {
			call("kvm.java.lang.Object", o, "wait$", millis, nanos);
		} else {
			o.wait(millis, nanos);
		}
	}

	// Class: each question is put to the host class behind it.

	public static String Class_getName(Object c) {
		return host(c).getName().replace("kvm.java.", "java.");
	}

	public static int Class_getModifiers(Object c) {
		return host(c).getModifiers();
	}

	public static boolean Class_isArray(Object c) {
		return host(c).isArray();
	}

	public static boolean Class_isInterface(Object c) {
		return host(c).isInterface();
	}

	public static boolean Class_isPrimitive(Object c) {
		return host(c).isPrimitive();
	}

	public static boolean Class_isInstance(Object c, Object o) {
		return host(c).isInstance(o);
	}

	public static boolean Class_isAssignableFrom(Object c, Object other) {
		return host(c).isAssignableFrom(host(other));
	}

	public static Object Class_getComponentType(Object c) throws Throwable {
		return classOf(host(c).getComponentType());
	}

	public static Object Class_getPrimitiveClass(String name) throws Throwable {
		for (Class<?> c : new Class<?>[] { boolean.class, byte.class, char.class, short.class, int.class,
				long.class, float.class, double.class, void.class }) {
			if (c.getName().equals(name)) {
				return classOf(c);
			}
		}
		return null;
	}

	// Reflection and runtime.

	public static Object Class_getConstructor(Object c) throws Throwable {
		Object comb = make("de.quarador.kangaroo.lang.reflect.CombReflect");
		Constructor<?>[] all = host(c).getDeclaredConstructors();
		int slot = -1;
		for (int i = 0; i < all.length; i++) {
			slot = all[i].getParameterCount() == 0 ? i : slot;
		}
		field(comb, "clazz").set(comb, c);
		field(comb, "slot").setInt(comb, slot);
		return comb;
	}

	public static Object CombReflect_newInstance(Object comb) throws Throwable {
		Object c = field(comb, "clazz").get(comb);
		int slot = field(comb, "slot").getInt(comb);
		if (slot < 0) {
			throw new InstantiationException(Class_getName(c));
		}
		try {
			return host(c).getDeclaredConstructors()[slot].newInstance();
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public static Object Array_newArray(Object componentType, int length) {
		return java.lang.reflect.Array.newInstance(host(componentType), length);
	}

	public static void Runtime_exitInternal(Object runtime, int status) {
		Runtime.getRuntime().exit(status);
	}

	public static long Runtime_freeMemory(Object runtime) {
		return Runtime.getRuntime().freeMemory();
	}

	public static long Runtime_totalMemory(Object runtime) {
		return Runtime.getRuntime().totalMemory();
	}

	public static void Runtime_gc(Object runtime) {
		Runtime.getRuntime().gc();
	}

	public static int URL_lookupHostAddr0(String host) throws IOException {
		return ByteBuffer.wrap(InetAddress.getByName(host).getAddress()).getInt();
	}

	// Class loading: the boot class path is the library's, then the platform's.

	static Object loaderOf(Class<?> c) throws Throwable {
		boolean program = c.getClassLoader() == VM && !has(LIB, own(c.getName()));
		return program ? call("kaffe.lang.AppClassLoader", null, "getSingleton") : null;
	}

	public static Object Class_forName(String name, boolean init, Object loader) throws Throwable {
		Object c = loader == null ? PrimordialClassLoader_findClass(null, name)
				: call("kvm.java.lang.ClassLoader", loader, "loadClass", name, false);
		if (init) {
			Class.forName(host(c).getName(), true, host(c).getClassLoader());
		}
		return c;
	}

	public static Object CallStack_getCallersClassLoader() throws Throwable {
		return loaderOf(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(s -> s.dropWhile(f -> !f.getMethodName().equals("forName")).skip(1).findFirst()).get()
				.getDeclaringClass());
	}

	public static Object Class_getClassLoader0(Object c) throws Throwable {
		return loaderOf(host(c));
	}

	public static Object PrimordialClassLoader_findClass(Object loader, String name) throws Throwable {
		return classOf(has(LIB, name) ? VM.loadClass(name.startsWith("java.") ? "kvm." + name : name)
				: ClassLoader.getPlatformClassLoader().loadClass(name));
	}

	public static Object AppClassLoader_findClass(Object loader, String name) throws Throwable {
		if (!has(PROG, name)) {
			throw new ClassNotFoundException(name);
		}
		return classOf(VM.loadClass(name));
	}

	public static void ClassLoader_resolveClass0(Object loader, Object c) {
		// The host links a class before its first use.
	}

	// The resource connection: resources open on the class path, the library's then the program's.

	static final Map<Integer, InputStream> FILES = new HashMap<>();
	static int lastFd;

	public static synchronized int ResourceConnection_open0(String name) throws IOException {
		for (Path dir : new Path[] { LIB, PROG }) {
			if (Files.isRegularFile(dir.resolve(name))) {
				FILES.put(++lastFd, new FileInputStream(dir.resolve(name).toFile()));
				return lastFd;
			}
		}
		throw new IOException("No resource " + name);
	}

	static synchronized InputStream file(int fd) throws IOException {
		InputStream in = FILES.get(fd);
		if (in == null) {
			throw new IOException("Bad descriptor " + fd);
		}
		return in;
	}

	public static int ResourceConnection_read0(int fd) throws IOException {
		return file(fd).read();
	}

	public static int ResourceConnection_readBytes0(int fd, byte[] b, int off, int len) throws IOException {
		return file(fd).read(b, off, len);
	}

	public static int ResourceConnection_available0(int fd) throws IOException {
		return file(fd).available();
	}

	public static synchronized void ResourceConnection_close0(int fd) throws IOException {
		file(fd).close();
		FILES.remove(fd);
	}

	// Thread: one library Thread for each host thread.

	static final ThreadLocal<Object> THREADS = new ThreadLocal<>();

	public static Object Thread_currentThread() throws Throwable {
		if (THREADS.get() == null) {
			THREADS.set(make("kvm.java.lang.Thread"));
		}
		return THREADS.get();
	}

	public static void Thread_destroy(Object thread) {
		throw new ThreadDeath();
	}
}
