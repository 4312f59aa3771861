// Stand-in for the player engine (Media3 Consumer).
package j;

public interface m_2 {
    void accept(Object value);
}
