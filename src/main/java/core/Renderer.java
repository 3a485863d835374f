package core;

/** Draws its content again on refresh. */
public interface Renderer {
    void refresh();
}
