/*
 * Mutable holder of the text that TextBody sends the way a JSON body is sent.
 */
package body;

public final class TextBodyBuilder {
    public String text;
}
