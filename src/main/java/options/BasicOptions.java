package options;

/** Init options of the basic SDK mode. */
public class BasicOptions extends InitOptions {
}
