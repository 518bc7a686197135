package com.norrevia.travelbound.shop;

import java.util.List;

import org.bukkit.Material;

/** One shop category: its GUI icon and slot in the main menu, and its items in file order. */
public record ShopCategory(String id, String display, Material icon, int slot, List<ShopItem> items) {}
