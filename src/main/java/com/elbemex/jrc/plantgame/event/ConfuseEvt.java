/*
 * Empty event posted on unlock; CatchAppService answers it by pausing its background check.
 */
package com.elbemex.jrc.plantgame.event;

public class ConfuseEvt {
}
