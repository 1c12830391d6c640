/*
 * Holds one URL string, set once when constructed.
 */
package nl.gardabex.model;

public class Icon {
    public String url;

    public Icon(String _url){
        url = _url;
    }
}
