// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** A working event bus: listeners sorted by priority, then by registration order. */
public class EventBus implements IEventBus {

    private record Listener(Class<?> eventType, Type genericFilter, EventPriority priority,
                            boolean receiveCanceled, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        // A class or object registered twice gets its listeners added twice here, so each matching
        // event reaches them twice, unlike Forge's bus, which returns early for a target it
        // already holds.
        if (target instanceof Class<?> cls) {
            for (Method m : cls.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                    addMethod(m, null);
                }
            }
        } else {
            for (Method m : target.getClass().getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                    addMethod(m, target);
                }
            }
        }
    }

    private void addMethod(Method m, Object instance) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
            throw new IllegalArgumentException("@SubscribeEvent " + m + " must take one event and nothing else");
        }
        Type filter = null;
        if (GenericEvent.class.isAssignableFrom(params[0])
                && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
            filter = pt.getActualTypeArguments()[0];
            if (filter instanceof ParameterizedType inner) filter = inner.getRawType();
            if (filter instanceof WildcardType) filter = null;
        }
        m.setAccessible(true);
        SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
        insert(new Listener(params[0], filter, sub.priority(), sub.receiveCanceled(), event -> {
            try {
                m.invoke(instance, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) throw re;
                if (cause instanceof Error err) throw err;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = ListenerTypeResolver.eventType(consumer);
        if (GenericEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("addListener takes no generic events: " + type.getName());
        }
        insert(new Listener(type, null, EventPriority.NORMAL, false, (Consumer<Event>) consumer));
    }

    private synchronized void insert(Listener listener) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority().ordinal() <= listener.priority().ordinal()) i++;
        listeners.add(i, listener);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.eventType().isInstance(event)) continue;
            if (l.genericFilter() != null
                    && !(event instanceof GenericEvent<?> g && l.genericFilter().equals(g.getGenericType()))) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.action().accept(event);
        }
        return event.isCanceled();
    }
}
