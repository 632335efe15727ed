// Stand-in for Minecraft's PackType: client assets, under their own folder.
package net.minecraft.server.packs;

public enum PackType {
    /**
     * Only client assets. The game also has a server data type.
     */
    CLIENT_RESOURCES("assets");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
