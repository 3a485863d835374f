package menus;

/** Adds items to a menu. */
public interface MenuSource {
}
