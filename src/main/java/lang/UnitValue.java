package lang;

/** The single "no value" result of a producer that is run only for its effect. */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }
}
