/*
 * Offers javax.sound one mixer built as a dynamic proxy. Every call on the mixer and on its clips
 * goes to invoke, which answers by method name and return type. getLine returns a new Clip proxy
 * and isLineSupported returns true; other booleans are false except equals on the same proxy. int,
 * long and float results are zero except hashCode; getMixerInfo gives the single info, toString
 * gives "silent", and all other calls return null, so void calls do nothing.
 */
package app.audio;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound device for test machines that have none (registered in META-INF/services): its clips accept
 * every format and play nothing, so MicroEmulator's players prepare and start as on a phone.
 */
public final class SilentMixers extends MixerProvider implements InvocationHandler {
    /**
     * An anonymous subclass, because the Mixer.Info constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "plays nothing", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /**
     * The requested info is ignored; each call builds a new proxy.
     */
    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) line(Mixer.class);
    }

    private Object line(Class type) {
        return Proxy.newProxyInstance(SilentMixers.class.getClassLoader(), new Class[] {type}, this);
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class type = method.getReturnType();
        if (name.equals("getLine")) {
            return line(Clip.class);
        }
        if (type == boolean.class) {
            // && binds before ||: isLineSupported is always true, equals only for the proxy
            // itself.
            return Boolean.valueOf(name.equals("isLineSupported") || name.equals("equals") && proxy == args[0]);
        }
        if (type == int.class) {
            // Identity hash, consistent with the identity equals above.
            return Integer.valueOf(name.equals("hashCode") ? System.identityHashCode(proxy) : 0);
        }
        if (type == long.class) {
            return Long.valueOf(0);
        }
        if (type == float.class) {
            return Float.valueOf(0);
        }
        return name.equals("getMixerInfo") ? (Object) INFO : name.equals("toString") ? "silent" : null;
    }
}
