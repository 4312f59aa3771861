package app.licence2;

/** An opened box message: id, four-digit check code and text. */
public final class BoxMessage {
    public final String id, count, name;

    public BoxMessage(String id, String count, String name) {
        this.id = id;
        this.count = count;
        this.name = name;
    }
}
