/*
 * Maps a short name "a-b" to "a/a-b"; without a hyphen parts[1] throws, and any third part is
 * dropped.
 */
package unearth.rooms;

public class RoomNameResolver {

    private String shortName;

    public RoomNameResolver(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        String[] parts = shortName.split("-");
        return String.format("%s/%s-%s", parts[0], parts[0], parts[1]);
    }
}
