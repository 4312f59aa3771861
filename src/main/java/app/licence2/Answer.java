/*
 * Immutable result holding an ok flag, a value string and a code string, with value-based equals,
 * hashCode and toString. The four-argument constructor can null out value or code by mask bits
 * before passing on to the three-argument one.
 */
package app.licence2;

public final class Answer {

    public final boolean ok;
    public final String value;
    public final String code;

    /**
     * Bit 2 of mask drops value and bit 4 drops code, so mask 6 gives an Answer with both null and
     * only ok kept, while mask 0 keeps both strings.
     */
    public Answer(int mask, String value, String code, boolean ok) {
        this((mask & 2) != 0 ? null : value, (mask & 4) != 0 ? null : code, ok);
    }

    @Override
    public final boolean equals(Object obj) {
        // Two Answers are equal when ok, value and code all match, with a null string equal only
        // to another null.
        if (this != obj) {
            if (obj instanceof Answer) {
                Answer answer = (Answer) obj;
                if (this.ok == answer.ok) {
                    String otherValue = answer.value;
                    String ownValue = this.value;
                    if (ownValue != null ? ownValue.equals(otherValue) : otherValue == null) {
                        String otherCode = answer.code;
                        String ownCode = this.code;
                        if (ownCode != null ? ownCode.equals(otherCode) : otherCode == null) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines ok, value and code with the usual 31 multiplier, null strings adding 0, so
        // equal Answers always hash alike.
        int i = Boolean.hashCode(this.ok) * 31;
        String value = this.value;
        int hashCode = (i + (value != null ? value.hashCode() : 0)) * 31;
        String code = this.code;
        return hashCode + (code != null ? code.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Answer(ok=" + this.ok + ", value=" + this.value + ", code=" + this.code + ")";
    }

    public Answer(String value, String code, boolean ok) {
        this.ok = ok;
        this.value = value;
        this.code = code;
    }
}
