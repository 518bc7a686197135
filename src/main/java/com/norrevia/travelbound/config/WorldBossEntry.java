/*
 * Immutable record holding one configured world boss's reward and stats settings.
 */
package com.norrevia.travelbound.config;

public record WorldBossEntry(String id, long xp, int shards, boolean announce, int statsTier) {}
