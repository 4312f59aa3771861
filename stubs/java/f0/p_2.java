// Stand-in for the player engine (Media3 ExtractorInput); a type only.
package f0;

public interface p_2 {
}
