/*
 * Empty event that CatchAppService posts every tenth countdown tick while the plant grows.
 */
package com.elbemex.jrc.plantgame.event;

public class PandoraSayEvt {
}
