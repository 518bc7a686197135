/*
 * Immutable shop entry holding the material, amount, base price, enchantments and stock of one
 * purchasable item.
 */
package com.norrevia.travelbound.shop;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public record ShopItem(
        String id,
        Material material,
        String displayName,
        List<String> lore,
        int amount,
        int price,
        Map<Enchantment, Integer> enchants,
        int stock
) {}
