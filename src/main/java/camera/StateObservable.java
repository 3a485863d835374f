package camera;

/** An observable of a state value. */
public class StateObservable extends BaseObservable {
}
