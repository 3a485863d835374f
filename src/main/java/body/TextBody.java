package body;

/** A text body, sent the way a JSON body is. */
public final class TextBody extends JsonRequestBody {
    public TextBody(TextBodyBuilder builder) {
        super(builder.text);
    }
}
