package detection;

/**
 * Stages of a liveness run. The presenter picks stage timeouts by ordinal: 1 and 2 take the first
 * and second stage timeouts, 3 to 5 the action timeout, so keep this order.
 */
public enum LivenessStage {
    INIT,
    DISTANT,
    NEAR,
    BLINK,
    MOUTH,
    POS_YAW,
    FINAL
}
