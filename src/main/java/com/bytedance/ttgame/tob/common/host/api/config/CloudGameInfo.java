package com.bytedance.ttgame.tob.common.host.api.config;

/** The game's cloud-game launch details; its presence in InitConfig marks the "cloud_game_3rd" env. */
public class CloudGameInfo {
}
