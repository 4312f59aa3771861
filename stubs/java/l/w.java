// Stand-in for the player engine (a Media3 IOException subclass a seek callback declares).
package l;

public class w extends java.io.IOException {
}
