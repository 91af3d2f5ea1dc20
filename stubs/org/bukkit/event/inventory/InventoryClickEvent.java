// Bukkit API stand-in (see README), not the real API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this event extends no Event class and has no handler list.
 */
public class InventoryClickEvent {
    private final HumanEntity who;
    private final InventoryView view;
    private final ItemStack current;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, InventoryView view, ItemStack current, ClickType click) {
        this.who = who;
        this.view = view;
        this.current = current;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return who; }
    public InventoryView getView() { return view; }
    public ItemStack getCurrentItem() { return current; }
    public ClickType getClick() { return click; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
