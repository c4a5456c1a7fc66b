/*
 * Holds a tone's display name and its asset file path.
 */
package ringtone;

public class Item {

    String name, file;

    public Item(String name, String file) {
        this.name = name;
        this.file = file;
    }
}
