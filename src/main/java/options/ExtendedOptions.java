package options;

/** Init options that also carry the back values. */
public class ExtendedOptions extends InitOptions {
    public String backRaValue;
    public String backRaValueRetry;
}
