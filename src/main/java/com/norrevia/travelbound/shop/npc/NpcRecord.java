package com.norrevia.travelbound.shop.npc;

import java.util.UUID;

/**
 * In-memory view of an npcs.yml entry.
 */
public record NpcRecord(UUID uuid, String world, double x, double y, double z, String shopId) {}
