// Stand-in for the player engine (Media3 DefaultExtractorsFactory); the stand-in only sniffs the container.
package f0;

public final class m_2 {
}
