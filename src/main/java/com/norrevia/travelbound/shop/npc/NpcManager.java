/*
 * Spawns living entities as shop NPCs, tags each one with its lowercase shop id in persistent
 * data, and keeps a UUID-keyed index of them saved to npcs.yml. The tag is what identifies an NPC:
 * isShopNpc, shopIdFor, nearest and remove read it from the entity, while the records map only
 * mirrors position and shop id for persistence. The constructor loads the file, and spawn, remove
 * and reindexWorld each rewrite the whole file through save after changing the map.
 */
package com.norrevia.travelbound.shop.npc;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.shop.NpcTemplate;
import com.norrevia.travelbound.shop.ShopCategory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Spawns + tracks shop-NPC entities. Persists the set of (uuid -> shopId,
 * world, x, y, z) into npcs.yml in the plugin's data folder.
 */
public final class NpcManager {

    private final TravelboundPlugin plugin;
    private final File indexFile;
    /**
     * Insertion order is kept so save writes entries in the order they were added.
     */
    private final Map<UUID, NpcRecord> records = new LinkedHashMap<>();

    public NpcManager(TravelboundPlugin plugin) {
        this.plugin = plugin;
        this.indexFile = new File(plugin.getDataFolder(), "npcs.yml");
        load();
    }

    /**
     * Spawns a new shop-NPC at the player's location and binds it to {@code cat}.
     * Returns null if the entity type isn't living or the spawn didn't survive.
     */
    public LivingEntity spawn(Player at, ShopCategory cat) {
        NpcTemplate tmpl = plugin.shop().npcTemplate(cat.id());
        // Without a template the NPC is a villager; a non-living type makes spawn return null
        // before anything is spawned.
        EntityType type = (tmpl == null) ? EntityType.VILLAGER : tmpl.type();
        Class<? extends Entity> cls = type.getEntityClass();
        if (cls == null || !LivingEntity.class.isAssignableFrom(cls)) return null;
        Class<? extends LivingEntity> liveCls = cls.asSubclass(LivingEntity.class);

        Location loc = at.getLocation();

        // Resolve everything the configure callback needs.
        final String shopName = cat.display();
        LivingEntity ent;
        try {
            // The consumer runs before the entity is added to the world, so it appears already
            // configured and tagged.
            ent = at.getWorld().spawn(loc, liveCls, CreatureSpawnEvent.SpawnReason.COMMAND,
                    e -> configure(e, cat, tmpl, shopName));
        } catch (IllegalArgumentException ex) {
            // spawn() with the consumer threw; fall back to a plain spawn
            // and configure afterwards.
            ent = (LivingEntity) at.getWorld().spawnEntity(loc, type);
            configure(ent, cat, tmpl, shopName);
        }

        // Other event handlers may cancel or remove the spawn; in that case no record is written
        // and nothing is saved.
        if (ent == null || !ent.isValid() || ent.isDead()) {
            plugin.getLogger().warning("Shop-NPC spawn for '" + cat.id() + "' was cancelled or removed immediately. Most likely " +
                "WorldGuard 'mob-spawning' deny in this region. Try: /rg flag <region> mob-spawning allow, or move outside the region.");
            return null;
        }

        // Stores the player's position at spawn time and the lowercased id, the same value that
        // configure writes into the tag.
        NpcRecord rec = new NpcRecord(ent.getUniqueId(),
                at.getWorld().getName(),
                loc.getX(), loc.getY(), loc.getZ(),
                cat.id().toLowerCase());
        records.put(ent.getUniqueId(), rec);
        save();
        return ent;
    }

    /**
     * Disables AI and sound, makes the entity invulnerable and persistent so it is not despawned,
     * names it from the template or from "&d" plus the shop display name, and writes the shop tag
     * last.
     */
    private void configure(LivingEntity ent, ShopCategory cat, NpcTemplate tmpl, String shopName) {
        ent.setAI(false);
        ent.setSilent(true);
        ent.setInvulnerable(true);
        ent.setCollidable(true);
        ent.setRemoveWhenFarAway(false);
        ent.setPersistent(true);
        // Keep gravity so the NPC sits on the ground rather than floating.
        ent.setGravity(true);
        if (ent instanceof Villager v) {
            // Apply the template's profession (defaulting to TOOLSMITH) at
            // level 5; failures are ignored.
            try {
                Villager.Profession prof = (tmpl != null && tmpl.profession() != null)
                        ? tmpl.profession() : Villager.Profession.TOOLSMITH;
                v.setProfession(prof);
                v.setVillagerLevel(5);
            } catch (Exception ignored) { }
        }
        String name = (tmpl != null && tmpl.name() != null) ? tmpl.name() : "&d" + shopName;
        ent.customName(Text.parse(name));
        ent.setCustomNameVisible(true);
        // Tag the entity with its shop id.
        ent.getPersistentDataContainer().set(
                plugin.shopNpcKey(), PersistentDataType.STRING, cat.id().toLowerCase());
    }

    /** Closest tracked NPC within radius, or null. */
    public LivingEntity nearest(Player p, double radius) {
        // Because the start value is radius squared, only entities strictly inside the sphere can
        // win, even though getNearbyEntities searches a cube; with radius 5, an entity 4 blocks
        // away on each axis (about 6.9) is skipped.
        LivingEntity best = null;
        double bestSq = radius * radius;
        for (Entity e : p.getNearbyEntities(radius, radius, radius)) {
            if (!(e instanceof LivingEntity le)) continue;
            if (!isShopNpc(le)) continue;
            double dsq = le.getLocation().distanceSquared(p.getLocation());
            if (dsq < bestSq) { bestSq = dsq; best = le; }
        }
        return best;
    }

    /** Removes the NPC entity + the persisted record. */
    public boolean remove(LivingEntity ent) {
        // Untagged entities are refused, so ordinary mobs are never removed here.
        if (ent == null || !isShopNpc(ent)) return false;
        records.remove(ent.getUniqueId());
        ent.remove();
        save();
        return true;
    }

    /** Returns the shop id bound to {@code ent} or null if it isn't ours. */
    public String shopIdFor(LivingEntity ent) {
        if (ent == null) return null;
        PersistentDataContainer pdc = ent.getPersistentDataContainer();
        // Returns null when the tag is absent, which is how callers tell shop NPCs apart.
        return pdc.get(plugin.shopNpcKey(), PersistentDataType.STRING);
    }

    public boolean isShopNpc(LivingEntity ent) {
        if (ent == null) return false;
        return ent.getPersistentDataContainer().has(plugin.shopNpcKey(), PersistentDataType.STRING);
    }

    public List<NpcRecord> all() {
        // Returns a copy, so callers can iterate while the map changes.
        return new ArrayList<>(records.values());
    }

    /** Called by NpcListener on WorldLoadEvent; records untracked shop NPCs. */
    public synchronized void reindexWorld(World w) {
        // Only entities currently loaded in this world are scanned, and existing records are never
        // overwritten or removed; the file is saved even if nothing was added.
        for (Entity e : w.getEntities()) {
            if (!(e instanceof LivingEntity le)) continue;
            if (!isShopNpc(le)) continue;
            if (records.containsKey(le.getUniqueId())) continue;
            String id = shopIdFor(le);
            if (id == null) continue;
            records.put(le.getUniqueId(), new NpcRecord(le.getUniqueId(),
                    w.getName(), le.getLocation().getX(), le.getLocation().getY(), le.getLocation().getZ(),
                    id));
        }
        save();
    }

    // ---- Persistence ----

    private void load() {
        // No file means the manager starts with an empty index.
        if (!indexFile.exists()) return;
        try {
            var y = YamlConfiguration.loadConfiguration(indexFile);
            var list = y.getMapList("npcs");
            for (Object rawObj : list) {
                if (!(rawObj instanceof Map<?, ?> raw)) continue;
                try {
                    // A bad UUID or a missing coordinate throws inside this inner try, so only
                    // that entry is skipped and the rest still load.
                    UUID uuid = UUID.fromString(String.valueOf(raw.get("uuid")));
                    String world = String.valueOf(raw.get("world"));
                    double x = ((Number) raw.get("x")).doubleValue();
                    double posY = ((Number) raw.get("y")).doubleValue();
                    double z = ((Number) raw.get("z")).doubleValue();
                    String shop = String.valueOf(raw.get("shop"));
                    records.put(uuid, new NpcRecord(uuid, world, x, posY, z, shop));
                } catch (Exception ignored) { /* skip malformed entry */ }
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("npcs.yml unreadable: " + ex.getMessage());
        }
    }

    public synchronized void save() {
        try {
            File parent = indexFile.getParentFile();
            // Creates the data folder if it is missing, so the first save can write the file.
            if (parent != null && !parent.exists()) parent.mkdirs();
            YamlConfiguration y = new YamlConfiguration();
            List<Map<String, Object>> list = new ArrayList<>();
            for (NpcRecord r : records.values()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("uuid", r.uuid().toString());
                m.put("world", r.world());
                m.put("x", r.x());
                m.put("y", r.y());
                m.put("z", r.z());
                m.put("shop", r.shopId());
                list.add(m);
            }
            y.set("npcs", list);
            // Overwrites the file with the full current map, so an entry removed from records also
            // disappears from disk.
            y.save(indexFile);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to write npcs.yml: " + ex.getMessage());
        }
    }
}
