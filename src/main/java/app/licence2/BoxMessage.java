package app.licence2;

/** An opened box message: id, four-digit check code and text. */
public final class BoxMessage {
    public final String id, code, text;

    public BoxMessage(String id, String code, String text) {
        this.id = id;
        this.code = code;
        this.text = text;
    }
}
