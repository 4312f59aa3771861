// Stand-in for the player engine (a Media3 IOException subclass a seek callback declares).
package l;

public class a_2 extends java.io.IOException {
}
