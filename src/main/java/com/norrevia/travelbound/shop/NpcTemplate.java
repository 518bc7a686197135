package com.norrevia.travelbound.shop;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;

/** The npc section of a category file. Name and profession may be null (defaults apply at spawn). */
public record NpcTemplate(String name, EntityType type, Villager.Profession profession) {}
