// Stand-in for the player engine (Media3 DataSource.Factory): a = createDataSource.
package l;

public interface g_2 {
    c_2 a();
}
