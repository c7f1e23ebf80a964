// Stand-in for the bundled search library's path helper.
package dg;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class g_2 {
    public static Path a(String path) {
        return Paths.get(path);
    }
}
