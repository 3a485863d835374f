/*
 * Abstract base keeping an uncaught-exception handler in one public field.
 */
package ai.advance.event;

public abstract class ExceptionHandlerHolder {

    public Thread.UncaughtExceptionHandler defaultHandler;

}
