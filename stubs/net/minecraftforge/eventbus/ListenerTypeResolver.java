// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.eventbus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Finds the event type a Consumer listener takes. A lambda or method reference is a hidden class
 * made for one invokedynamic site of the class that created it; that site's bytecode (read with
 * ASM) names the instantiated parameter type. The site is picked by the captured values' types
 * and, when the creator is the caller of addListener, by the caller's method and line.
 */
final class ListenerTypeResolver {

    private record Site(String method, String desc, int line, List<String> captured, String eventType) {
    }

    private static final Map<Class<?>, Class<?>> CACHE = new ConcurrentHashMap<>();

    private ListenerTypeResolver() {
    }

    /**
     * In this stub every failure to find the event type ends in IllegalArgumentException, whereas
     * Forge's addListener throws IllegalStateException when it cannot resolve a listener's event
     * type.
     */
    static Class<?> eventType(Consumer<?> consumer) {
        Class<?> cls = consumer.getClass();
        Class<?> cached = CACHE.get(cls);
        if (cached != null) return cached;
        Class<?> found = cls.getName().contains("$$Lambda") ? fromLambda(cls) : fromInterfaces(cls);
        CACHE.put(cls, found);
        return found;
    }

    /** A named class implementing Consumer<E>. */
    private static Class<?> fromInterfaces(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType pt && pt.getRawType() == Consumer.class
                        && pt.getActualTypeArguments()[0] instanceof Class<?> arg) {
                    return arg;
                }
            }
        }
        throw new IllegalArgumentException("Cannot resolve the event type of listener " + cls.getName());
    }

    private static Class<?> fromLambda(Class<?> lambda) {
        String name = lambda.getName();
        String creatorName = name.substring(0, name.indexOf("$$Lambda"));
        Class<?> creator;
        try {
            creator = Class.forName(creatorName, false, lambda.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot resolve the event type of listener " + name, e);
        }
        List<String> captured = new ArrayList<>();
        for (Field f : lambda.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) captured.add(org.objectweb.asm.Type.getDescriptor(f.getType()));
        }
        captured.sort(null);

        List<Site> sites = new ArrayList<>();
        for (Site s : readSites(creator)) {
            if (s.captured().equals(captured)) sites.add(s);
        }
        // The frame that called addListener (first frame outside the bus package).
        StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.filter(f -> !f.getDeclaringClass().getPackageName().equals("net.minecraftforge.eventbus"))
                        .findFirst().orElse(null));
        if (caller != null && caller.getDeclaringClass() == creator) {
            List<Site> inMethod = sites.stream().filter(s -> s.method().equals(caller.getMethodName())
                    && s.desc().equals(caller.getDescriptor())).toList();
            if (!inMethod.isEmpty()) {
                int line = caller.getLineNumber();
                // Same line first, else the nearest site before it, else the nearest after it.
                Site best = null;
                for (Site s : inMethod) if (s.line() == line) { best = s; break; }
                if (best == null) for (Site s : inMethod) if (s.line() < line && (best == null || s.line() > best.line())) best = s;
                if (best == null) for (Site s : inMethod) if (best == null || s.line() < best.line()) best = s;
                sites = List.of(best);
            }
        }
        if (sites.isEmpty() || sites.stream().map(Site::eventType).distinct().count() != 1) {
            throw new IllegalArgumentException("Cannot resolve the event type of listener " + name);
        }
        try {
            return Class.forName(sites.get(0).eventType(), false, creator.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot resolve the event type of listener " + name, e);
        }
    }

    /** Every LambdaMetafactory site in cls that makes a java.util.function.Consumer. */
    private static List<Site> readSites(Class<?> cls) {
        String resource = cls.getName().replace('.', '/') + ".class";
        ClassLoader loader = cls.getClassLoader() != null ? cls.getClassLoader() : ClassLoader.getSystemClassLoader();
        List<Site> sites = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalArgumentException("Cannot read class file of " + cls.getName());
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String mName, String mDesc, String signature, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9) {
                        private int line = -1;

                        @Override
                        public void visitLineNumber(int l, Label start) {
                            line = l;
                        }

                        @Override
                        public void visitInvokeDynamicInsn(String name, String desc, Handle bsm, Object... args) {
                            if (!bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory")) return;
                            if (!org.objectweb.asm.Type.getReturnType(desc).getInternalName().equals("java/util/function/Consumer")) return;
                            if (args.length < 3 || !(args[2] instanceof org.objectweb.asm.Type inst)) return;
                            List<String> cap = new ArrayList<>(Arrays.stream(org.objectweb.asm.Type.getArgumentTypes(desc))
                                    .map(org.objectweb.asm.Type::getDescriptor).toList());
                            cap.sort(null);
                            sites.add(new Site(mName, mDesc, line, cap, inst.getArgumentTypes()[0].getClassName()));
                        }
                    };
                }
            }, 0);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read class file of " + cls.getName(), e);
        }
        return sites;
    }
}
