package options;

/** Options of LivenessSdk.init: the region the SDK serves and whether passports are supported. */
public class InitOptions {
    public int regionCode;
    public boolean supportPassport;
}
