/*
 * Contract for screens shown through MainActivity.setContentFragment, with activity
 * back-reference.
 */
package nl.gardabex;

public interface ContentFragment {
    public String getName();
    public void setMain(MainActivity main);
    public MainActivity getMain();
}
