package engine;

/** Starts the engine; its loader's native side can fetch the default font manager ahead of use. */
public final class EngineStarter {
    public final Loader loader;

    public EngineStarter(Loader loader) {
        this.loader = loader;
    }

    /** Loads the engine's native side. */
    public static final class Loader {
        public final Native jni;

        public Loader(Native jni) {
            this.jni = jni;
        }
    }

    /** The engine's native calls. */
    public interface Native {
        void prefetchDefaultFontManager();
    }
}
