/*
 * A contract for anything that can reload its content on request.
 */
package unnamed;

public interface Refreshable {
    void reload();
}
