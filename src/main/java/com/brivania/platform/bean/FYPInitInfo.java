package com.brivania.platform.bean;

/**
 * What a game passes to FYPlatform's start. The game's ids, key and look come from the settings
 * file (InitConfig reads them through core), so the start needs nothing more from the game yet.
 */
public class FYPInitInfo {
}
