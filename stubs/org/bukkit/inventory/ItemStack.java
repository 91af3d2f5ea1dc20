// Bukkit API stand-in (see README), not the real API.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }
    public Material getType() { return type; }
    /**
     * True after getItemMeta alone, unlike Bukkit.
     */
    public boolean hasItemMeta() { return meta != null; }

    /**
     * Gives the live meta, not a copy as in Bukkit, so edits stick without setItemMeta.
     */
    public ItemMeta getItemMeta() {
        if (meta == null) meta = new Meta();
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    /** One meta serves every material; only heads are ever read as skulls. */
    private static final class Meta implements SkullMeta {
        private String name;
        private List<String> lore = List.of();
        private OfflinePlayer owner;

        public boolean hasDisplayName() { return name != null; }
        public String getDisplayName() { return name; }
        public void setDisplayName(String name) { this.name = name; }
        public List<String> getLore() { return lore; }
        public void setLore(List<String> lore) { this.lore = lore; }
        public OfflinePlayer getOwningPlayer() { return owner; }

        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }
    }
}
