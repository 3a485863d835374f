package flow;

/**
 * Listener a host may hand to the liveness layout for the flow's progress.
 */
public interface LivenessFlowCallback {
}
