package com.elbemex.jrc.plantgame.data;

/**
 * 
 * 属于Tree的数据类型
 * 
 */
public class TreeWorldInfo {
}
