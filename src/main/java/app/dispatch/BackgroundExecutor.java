/*
 * Marker type for an Executor; it adds no methods of its own.
 */
package app.dispatch;

import java.util.concurrent.Executor;

public interface BackgroundExecutor extends Executor {
}
